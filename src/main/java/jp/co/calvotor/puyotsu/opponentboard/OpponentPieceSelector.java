package jp.co.calvotor.puyotsu.opponentboard;

import jp.co.calvotor.puyotsu.util.math.Random;
import jp.co.calvotor.puyotsu.locallibrary.entity.EntityList;
import jp.co.calvotor.puyotsu.locallibrary.geom.Sprite;
import jp.co.calvotor.puyotsu.sprite.SpriteSheet;

public final class OpponentPieceSelector {
    // animation ids of the 12 selectable pieces
    private static final int[] sizeTable = {3, 5, 7, 9, 11, 13, 15, 17, 19, 21, 23, 25};
    /**
     * A permutation of 0 to 11 that maps a table index to its mask bit, so four distinct picks
     * always set four distinct bits.
     */
    private static final int[] bitIndex = {0, 11, 2, 1, 8, 5, 10, 7, 6, 3, 9, 4};
    private SpriteSheet[] sprites = new SpriteSheet[6];
    private int[] chosen;

    public OpponentPieceSelector(OpponentBoard board) {
        for (int i = 0; i < 6; i++) {
            sprites[i] = new SpriteSheet();
            sprites[i].setSource(board.backdrop);
        }
        // Holds zeros until pickDistinct runs, so a layout built before then uses entry 0 for all
        // four pieces.
        chosen = new int[4];
    }

    // return total number of table entries
    public static int getSizeCount() {
        return sizeTable.length;
    }

    // select 4 distinct entries randomly from table
    public final int pickDistinct() {
        int usedMask = 0;
        int picked = 0;
        // The loop ends only because the table has at least 4 entries, and all 12 index bits fit
        // in an int. The returned mask holds the raw index bits, not the bitIndex mapping that
        // getMask uses.
        while (picked < 4) {
            int candidate = Random.nextInt(sizeTable.length);
            if ((usedMask & (1 << candidate)) == 0) {
                chosen[picked] = candidate;
                usedMask |= (1 << candidate);
                picked++;
            }
        }
        return usedMask;
    }

    // configure and position the piece sprites
    public final void applyLayout(OpponentBoard board) {
        // animation ids: base, the four chosen pieces (second and fourth use the next id), frame
        int[] layout = new int[] {
            27,
            sizeTable[chosen[0]],
            sizeTable[chosen[1]] + 1,
            sizeTable[chosen[2]],
            sizeTable[chosen[3]] + 1,
            2
        };

        // frame sprite, used for positioning
        sprites[5].reset();
        // The frame sprite's animation must be set before its data is read below. It is never
        // added to an entity list.
        sprites[5].setFrame(layout[5]);

        // base sprite (first entity slot)
        sprites[0].reset();
        sprites[0].setFrame(layout[0]);
        EntityList bottomEnt = board.entities[0];
        bottomEnt.reset();
        bottomEnt.add(sprites[0]);

        // all 4 piece sprites (2nd entity slot)
        EntityList midEnt = board.entities[1];
        midEnt.reset();
        for (int i = 1; i <= 4; i++) {
            SpriteSheet s = sprites[i];
            s.reset();
            s.setFrame(layout[i]);
            midEnt.add(s);

            // vertical offset from the piece's own first point
            byte[] pieceData = s.getSource().getSecondary(layout[i]);
            Sprite point = new Sprite();
            SpriteSheet.getFrameBoundsOrEmpty(point, pieceData, 0);
            int offsetY = -point.y;

            // minus point 2 of the frame sprite
            byte[] frameData = sprites[5].getSource().getSecondary(sprites[5].getFrameIndex());
            SpriteSheet.getFrameBoundsOrEmpty(point, frameData, 2);
            offsetY = offsetY - point.y;

            // place the piece at its own point of the frame sprite
            SpriteSheet.getFrameBoundsOrEmpty(point, frameData, i - 1);
            s.setOffset(point.x, offsetY + point.y);
        }
    }

    // return bitmask of the selected entries
    public final int getMask() {
        int m = 0;
        for (int i = 0; i < 4; i++) {
            // For example, chosen index 1 sets bit 11.
            m |= (1 << bitIndex[chosen[i]]);
        }
        return m;
    }
    
}
