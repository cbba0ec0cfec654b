package jp.co.calvotor.puyotsu.opponentboard;

import jp.co.calvotor.puyotsu.loader.CommandQueue;
import jp.co.calvotor.puyotsu.loader.ResourceCache;
import jp.co.calvotor.puyotsu.loader.StreamLoader;
import jp.co.calvotor.puyotsu.locallibrary.entity.EntityList;
import jp.co.calvotor.puyotsu.locallibrary.group.SpriteGroup;
import jp.co.calvotor.puyotsu.locallibrary.geom.Sprite;
import jp.co.calvotor.puyotsu.locallibrary.render.BufferSource;
import jp.co.calvotor.puyotsu.locallibrary.render.Canvas;
import jp.co.calvotor.puyotsu.locallibrary.render.ObjectTable;
import jp.co.calvotor.puyotsu.locallibrary.render.PrimaryByteTable;
import jp.co.calvotor.puyotsu.locallibrary.render.SecondaryByteTable;
import jp.co.calvotor.puyotsu.locallibrary.render.SlotBank;
import jp.co.calvotor.puyotsu.resource.Listener;

/**
 * Eight entity groups sized {1, 4, 5, 5, 5, 1, 1, 1}. Group 0 holds the base, group 1 the four
 * pieces, groups 2 to 4 the face slot groups, and groups 6 and 7 one face sprite each.
 */
public final class OpponentBoard extends SpriteGroup {
    // entity list sizes for the 8 layer groups
    private static final int[] dLayerCounts = {1, 4, 5, 5, 5, 1, 1, 1};
    
    private final ResourceCache boardImage;
    final SlotBank backdrop;
    
    // layered tables
    private final PrimaryByteTable bodyLayer;
    private final SecondaryByteTable faceLayer;
    private final ObjectTable tailLayer;

    private boolean built;
    private OpponentPieceSelector selector;
    private OpponentFaceView faceView;

    public OpponentBoard(BufferSource graphics, Listener assetLoader) {
        super(8, dLayerCounts);
        
        // command queue: 3 + 49 + 15 slots, 18 commands
        boardImage = new ResourceCache(assetLoader, 67, 18);
        // These band sizes must match the offsets in compose: 0, 3 and 3 + 49 = 52.
        backdrop = new SlotBank(3, 49, 15);
        bodyLayer = backdrop.newPrimaryTable();
        faceLayer = backdrop.newSecondaryTable();
        tailLayer = backdrop.newObjectTable();
        graphics.setBuffer(7, backdrop);

        // set initial entity active state
        for (int i = 0; i < 8; i++) {
            entities[i].setActive(false);
        }

        // initialize state flags
        built = false;

        // initialize sub-controllers
        selector = new OpponentPieceSelector(this);
        // Both sub-controllers take backdrop as their sprite bank, so they must be created after
        // it.
        faceView = new OpponentFaceView(this);
    }

    // delegates to OpponentFaceView.getPortrait()
    public final Sprite getCharacterSprite(int spriteIndex) {
        // Returns null for an index outside 0 to 3.
        return faceView.getPortrait(spriteIndex);
    }

    // copy the loaded bands into the layer tables
    public final void setup() {
        // skip if already built
        if (built != false) {
            // Once built is set, setup and draw do nothing until reset clears it.
            return;
        }
        // The offsets follow the band order: 0 (3 slots), 3 (49 slots), 52 (15 slots).
        bodyLayer.copyFrom(0, boardImage, 0, 3);
        faceLayer.copyFrom(0, boardImage, 3, 49);
        tailLayer.copyFrom(0, boardImage, 52, 15);
        built = true;
    }

    // queue the build commands for the board image
    public final void draw(StreamLoader loader) {
        // skip if already built
        if (built != false) {
            return;
        }

        // prepare for rebuild
        reset(false);

        // pick 4 distinct table entries
        selector.pickDistinct();

        // create command queue for this board
        CommandQueue queue = boardImage.getCommands(true);

        queue.push(4096, 13100);

        queue.push(12288, 3);
        queue.push(12288, 49);
        queue.push(12545, 1);

        // one command per table entry, depending on the selection mask
        int selectedSizes = selector.getMask();
        // pickDistinct above must run first, because getMask reads the new picks.
        OpponentPieceSelector pieceSel = selector;
        int sizeCount = pieceSel.getSizeCount();
        // Pushes twelve commands, one per table entry: a set bit gives code 12545, a clear bit
        // 24576. getMask sets exactly four bits, so four entries get 12545. Counting the commands
        // before and after, 1 + 3 + 12 + 1 + 1 = 18, the cache's capacity.
        for (int i = 0; i < sizeCount; i++) {
            int sizeFlag = 1 << i;
            int tileType = 12545;
            if ((selectedSizes & sizeFlag) == 0) {
                tileType = 24576;
            }
            queue.push(tileType, 1);
        }

        queue.push(12545, 2);

        queue.push(8192, 0);

        // 発注
        loader.enqueue(boardImage);
    }

    // clear layers and reset composite
    public final void reset(boolean forceRefresh) {
        bodyLayer.clearAll();
        faceLayer.clearAll();
        tailLayer.clearAll();
        boardImage.clear(forceRefresh);
        // Clearing built lets the next draw and compose run again.
        built = false;
    }

    // compose if board has pending draw commands
    public final void composeIfReady() {
        // Calls setup only once the cache has commands.
        if (boardImage.hasCommands()) {
            setup();
        }
    }

    // change the animation state of the face groups
    public final void setExpression(int expressionIndex) {
        faceView.select(expressionIndex);
    }

    // execute deferred draw commands if queued
    public final void requeueResources(StreamLoader loader) {
        if (boardImage.hasCommands()) {
            // Sends the cache again as it is, without a reset or new commands.
            loader.enqueue(boardImage);
        }
    }

    // render layers
    public final void render(Canvas canvas) {
        // depth -200
        canvas.setDepth(-200);
        // Draws group 0 at depth -200, group 1 at -100, and groups 2 to 7 at 0, in index order.
        entities[0].draw(canvas);
        
        // depth -100
        canvas.setDepth(-100);
        entities[1].draw(canvas);
        
        // depth 0
        canvas.setDepth(0);
        entities[2].draw(canvas);
        entities[3].draw(canvas);
        entities[4].draw(canvas);
        entities[5].draw(canvas);
        entities[6].draw(canvas);
        entities[7].draw(canvas);
    }

    // begin animation by building the piece layout and configuring the face view
    public final void start() {
        // applyLayout uses the picks from the last pickDistinct, so draw should come first. setup
        // also hides group 7 again.
        selector.applyLayout(this);
        faceView.setup(this);
    }

    // set selection pose during animation
    public final void setPose(int poseIndex) {
        faceView.setHighlight(poseIndex);
    }

    // trigger random blink animation
    public final void updateSelection() {
        OpponentFaceView fv = faceView;
        EntityList[] el = entities;
        fv.playRandomBlink();
    }

    // make layer group 7 active and visible
    public final void startDecision() {
        OpponentFaceView fv2 = faceView;
        EntityList[] el2 = entities;
        // Shows group 7, which setup hid. Calling start afterwards hides it again.
        fv2.activate(el2);
    }

    // check if face view animation sequence complete
    public final boolean isDecisionFinished() {
        // Returns true once faces[3], the sprite in group 7, has finished.
        return faceView.isFinished();
    }
    
}
