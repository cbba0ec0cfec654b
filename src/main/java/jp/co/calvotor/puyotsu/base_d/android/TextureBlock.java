/*
 * One 32×32 cell of a BaseTexture grid. When a cell heads an allocation, occupy records the
 * bitmap's pixel size and how many blocks it spans, and the owner marks every block in that span
 * as used. release clears the same span and shrinks the record back to 1×1, so later releases of
 * this block touch only itself. The Texture path also stores the Texture object.
 */
package jp.co.calvotor.puyotsu.base_d.android;

import com.norvovel.eruption.android.Texture;

public final class TextureBlock {
    private int blocksHigh;
    private int blocksWide;
    private final int col;
    /**
     * Equals the owner's row-major index, so owner.getBlock(getId()) returns this block.
     */
    private final int id;
    /**
     * Holds occupy's first argument. BaseTexture.upload passes its GL texture name here, and
     * occupyTexture passes 0.
     */
    private int originX;
    private final BaseTexture owner;
    private int pixelHeight;
    private int pixelWidth;
    private final int row;
    private Texture texture;
    private boolean using;

    public TextureBlock(BaseTexture owner, int col, int row, int id) {
        this.owner = owner;
        this.col = col;
        this.row = row;
        this.id = id;
        this.using = false;
        resetSize();
    }

    private void resetSize() {
        this.blocksWide = 1;
        this.blocksHigh = 1;
    }

    public final int getOriginX() {
        return this.originX;
    }

    public final void occupy(int originX, int pixelWidth, int pixelHeight, int blocksWide, int blocksHigh) {
        this.originX = originX;
        this.pixelWidth = pixelWidth;
        this.pixelHeight = pixelHeight;
        this.using = true;
        this.blocksWide = blocksWide;
        this.blocksHigh = blocksHigh;
        // Marks the whole span, this block included, through the owner, clipped at the grid edges.
        this.owner.setBlocksUsing(true, this.col, this.row, this.blocksWide, this.blocksHigh);
    }

    public final void occupyTexture(Texture texture, int pixelWidth, int pixelHeight, int blocksWide, int blocksHigh) {
        this.texture = texture;
        occupy(0, pixelWidth, pixelHeight, blocksWide, blocksHigh);
    }

    /**
     * Called by BaseTexture.setBlocksUsing for every block in a span. It changes only the flag and
     * leaves any recorded size alone.
     */
    public final void setUsing(boolean using) {
        this.using = using;
    }

    public final Texture getTexture() {
        return this.texture;
    }

    public final int getCol() {
        return this.col;
    }

    public final int getRow() {
        return this.row;
    }

    public final int getId() {
        return this.id;
    }

    public final boolean isUsing() {
        return this.using;
    }

    public final void release() {
        // Uses the recorded span, so it must run on the block that occupy was called on to free
        // the whole allocation.
        this.owner.setBlocksUsing(false, this.col, this.row, this.blocksWide, this.blocksHigh);
        resetSize();
    }

    @Override
    public final String toString() {
        StringBuilder buf = new StringBuilder();
        buf.append(super.toString());
        buf.append(": id=").append(this.id);
        buf.append(", isUsing=").append(this.using);
        buf.append(", (row,col)=(").append(this.row).append(",").append(this.col).append(")");
        buf.append(", (w,h)=(").append(this.pixelWidth).append(",").append(this.pixelHeight).append(")");
        buf.append(", blocks(").append(this.blocksHigh).append(",").append(this.blocksWide).append(")");
        return buf.toString();
    }
}
