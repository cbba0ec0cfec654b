package jp.co.calvotor.puyotsu.opponentboard;

import jp.co.calvotor.puyotsu.util.math.Random;
import jp.co.calvotor.puyotsu.locallibrary.entity.EntityList;
import jp.co.calvotor.puyotsu.locallibrary.geom.Sprite;
import jp.co.calvotor.puyotsu.sprite.SpriteSheet;

public final class OpponentFaceView {
    // animation ids: [group][slot][state]
    // -1 means "no sprite" for that slot
    private static final int[][][] shapes = {
        {{31, 32, 33, 34}, {38, 39, 38, 40}, {45, 46, 47, 46}, {-1, -1, -1, -1}, {-1, -1, -1, -1}},
        {{31, 32, 33, 34}, {41, 42, 41, 43}, {45, 46, 47, 46}, {45, 46, 47, 46}, {-1, -1, -1, -1}},
        {{31, 32, 33, 34}, {35, 36, 35, 37}, {45, 46, 47, 46}, {45, 46, 47, 46}, {45, 46, 47, 46}}
    };
    // initial state per group
    private static final int[] shapeIndex = {0, 1, 1};
    
    private boolean ready;
    private SpriteSheet[] faces;
    private SpriteSheet[][] gridSprites;

    public OpponentFaceView(OpponentBoard board) {
        faces = new SpriteSheet[7];
        for (int i = 0; i < 7; i++) {
            faces[i] = new SpriteSheet();
            faces[i].setSource(board.backdrop);
        }
        
        // Null entries are never touched, because every access first checks the id for -1.
        gridSprites = new SpriteSheet[3][5];
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 5; j++) {
                // only create sprite for valid (non -1) slots
                if (shapes[i][j][0] == -1) {
                    gridSprites[i][j] = null;
                } else {
                    gridSprites[i][j] = new SpriteSheet();
                    gridSprites[i][j].setSource(board.backdrop);
                }
            }
        }
    }

    // activate layer group 7
    public static void activate(EntityList[] entities) {
        // setup hides group 7; this makes it active and visible again.
        entities[7].setActive(true);
        entities[7].setVisible(true);
    }

    // compute screen position of the given point of sprite 4
    public final Sprite getPortrait(int spriteIndex) {
        if (faces[4] == null) {
            return null;
        }
        // validate sprite index
        if (spriteIndex < 0 || spriteIndex >= 4) {
            return null;
        }

        // retrieve sprite frame data
        byte[] pixelData = faces[4].getSource().getSecondary(faces[4].getFrameIndex());
        Sprite dims = new Sprite();
        SpriteSheet.getFrameBoundsOrEmpty(dims, pixelData, spriteIndex);
        
        // add base offset
        dims.x = dims.x + 160;
        dims.y = dims.y + 112;
        return dims;
    }

    // randomly restart stopped or finished animations
    public final void playRandomBlink() {
        // first slot of each group, at most one restart
        for (int variant = 0; variant < 3; variant++) {
            // Slot 0 ids are never -1, so this sprite is never null.
            SpriteSheet sprite = gridSprites[variant][0];
            boolean valid = sprite.isActive();
            // if sprite not animating, try spawning new blink
            if (!valid || sprite.isWrapped()) {
                // 0x2000000 is 1/64 of 2^31, so each waiting slot gets about a 1 in 64 chance per
                // call. The break leaves the group loop, allowing at most one slot-0 restart per
                // call.
                if (Random.nextInt(0x7fffffff) < 0x2000000) {
                    sprite.setPosition(0);
                    sprite.setActive(true);
                    break;
                }
            }
        }
        
        // slots 2 to 4 of each group, at most one restart per group
        for (int variant = 0; variant < 3; variant++) {
            // Slot 1 is never restarted here. The break below leaves only the slot loop, so each
            // group may restart one of slots 2 to 4.
            for (int j = 2; j <= 4; j++) {
                SpriteSheet sprite = gridSprites[variant][j];
                if (sprite != null) {
                    boolean valid = sprite.isActive();
                    if (!valid || sprite.isWrapped()) {
                        if (Random.nextInt(0x7fffffff) < 0x2000000) {
                            sprite.setPosition(0);
                            sprite.setActive(true);
                            break;
                        }
                    }
                }
            }
        }
    }

    // configure all face pieces and set initial animation state
    final void setup(OpponentBoard board) {
        // build initial layout for all groups
        for (int variant = 0; variant < 3; variant++) {
            // Groups 0 to 2 go into entity groups 2 to 4, each sized 5, with one entry per valid
            // slot.
            EntityList entityList = board.entities[variant + 2];
            entityList.reset();
            for (int frame = 0; frame < 5; frame++) {
                int spriteId = shapes[variant][frame][shapeIndex[variant]];
                if (spriteId != -1) {
                    SpriteSheet sprite = gridSprites[variant][frame];
                    sprite.reset();
                    sprite.setFrame(spriteId);
                    entityList.add(sprite);
                    // The slot index becomes the sprite's priority within its group.
                    sprite.setLayer(frame);
                    // Sprites start stopped. playRandomBlink and setHighlight start them.
                    sprite.setActive(false);
                }
            }
        }
        
        // sprite 2 in layer group 6
        faces[2].reset();
        faces[2].setFrame(29);
        board.entities[6].reset();
        board.entities[6].add(faces[2]);
        
        // sprite 3 in layer group 7
        faces[3].reset();
        faces[3].setFrame(48);
        faces[3].setLayer(2);
        board.entities[7].reset();
        board.entities[7].add(faces[3]);
        // layer group 7 is hidden by default
        board.entities[7].setActive(false);
        board.entities[7].setVisible(false);
        
        // position sprites 5, 6 and 4
        faces[5].reset();
        faces[5].setFrame(28);
        faces[6].reset();
        faces[6].setFrame(44);
        faces[4].reset();
        faces[4].setFrame(30);
        
        ready = false;
        
        // position all face components
        SpriteSheet sprite5, sprite6;
        sprite5 = faces[5];
        // Reads the data for animations 28 and 44, which must be set above first.
        byte[] layer5 = sprite5.getSource().getSecondary(sprite5.getFrameIndex());
        sprite6 = faces[6];
        byte[] layer6 = sprite6.getSource().getSecondary(sprite6.getFrameIndex());
        
        // position each group
        for (int variant = 0; variant < 3; variant++) {
            Sprite dims = new Sprite();
            // Group v is offset to point v of animation 28, and point 3 offsets group 5 below.
            // Slots 2 to 4 sit at points 0 to 2 of animation 44; slots 0 and 1 are not positioned
            // here.
            SpriteSheet.getFrameBoundsOrEmpty(dims, layer5, variant);
            board.entities[variant + 2].setOffset(dims.x, dims.y);
            
            for (int frame = 2; frame <= 4; frame++) {
                SpriteSheet sprite = gridSprites[variant][frame];
                if (sprite != null) {
                    Sprite frameDims = new Sprite();
                    SpriteSheet.getFrameBoundsOrEmpty(frameDims, layer6, frame - 2);
                    sprite.setOffset(frameDims.x, frameDims.y);
                }
            }
        }
        
        // position layer group 5
        Sprite effectDims = new Sprite();
        SpriteSheet.getFrameBoundsOrEmpty(effectDims, layer5, 3);
        board.entities[5].setOffset(effectDims.x, effectDims.y);
    }

    // set active shape and value
    public final void select(int poseId) {
        // iterate all groups and slots
        for (int v = 0; v < 3; v++) {
            for (int f = 0; f < 5; f++) {
                // state 0 for the selected group, 1 otherwise
                int poseIndex = (v == poseId) ? 0 : 1;
                int resourceId = shapes[v][f][poseIndex];
                
                if (resourceId != -1) {
                    // change sprite resource
                    gridSprites[v][f].setFrame(resourceId);
                    // first slot stops playing
                    if (f == 0) {
                        // Slot 0 is stopped after the change, so playRandomBlink can restart it
                        // later.
                        gridSprites[v][f].setActive(false);
                    }
                }
            }
        }
        
        if (ready) {
            // poseId 3 sets faces[0] to animation 1, any other value to 0. This happens only while
            // ready is set.
            int exprIndex = poseId == 3 ? 1 : 0;
            faces[0].setFrame(exprIndex);
        }
    }

    // check if face animation is complete
    public final boolean isFinished() {
        SpriteSheet sprite = faces[3];
        return sprite.isWrapped();
    }

    // set current selected state
    public final void setHighlight(int poseId) {
        // iterate groups and slots
        for (int v = 0; v < 3; v++) {
            for (int f = 0; f < 5; f++) {
                // state 2 for the selected group, 3 otherwise
                int poseIndex = (poseId == v) ? 2 : 3;
                int resourceId = shapes[v][f][poseIndex];
                
                if (resourceId != -1) {
                    gridSprites[v][f].setFrame(resourceId);
                    gridSprites[v][f].setActive(true);
                }
            }
        }
    }
    
}
