/*
 * Manages one square-grid texture atlas, baseWidth by baseHeight pixels and split into 32×32
 * blocks. Each uploaded bitmap gets a run of free blocks that starts at an aligned spot. create
 * must run first: it allocates the backing texture, either a GL texture or, when
 * Mc3dBase.isEnabled() is true, a Texture object. create also marks every block free. upload then
 * finds space, copies the bitmap in and marks its blocks used through TextureBlock. The uv helpers
 * turn pixel offsets inside a block into normalized texture coordinates for drawing.
 */
package jp.co.calvotor.puyotsu.base_d.android;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;

import com.norvovel.eruption.android.Texture;

import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public final class BaseTexture {
    public static final Bitmap.Config DEFAULT_CONFIG = Bitmap.Config.ARGB_8888;
    /**
     * Allocation granularity: a bitmap's size is rounded up to whole 32-pixel blocks, and uv
     * helpers divide pixel offsets by these sizes.
     */
    private static final int BLOCK_HEIGHT = 32;
    private static final int BLOCK_WIDTH = 32;

    private final int baseHeight;
    private final int baseWidth;
    /**
     * Row-major grid with one TextureBlock per cell, at index row * blocksX + col, so each block's
     * id equals its own index.
     */
    private TextureBlock[] blocks;
    private final int blocksX;
    private final int blocksY;
    private BitmapFactory.Options decodeOptions;
    /**
     * Set only on the GL10 path of create, which also sets gl. dispose treats a non-null gl as the
     * sign that this texture name exists.
     */
    private int glTexture;
    private GL10 gl;
    private Texture texture;
    /**
     * Width of one block in normalized coordinates. For example, baseWidth 256 gives 8 blocks, so
     * uStep is 0.125.
     */
    private final float uStep;
    private final float vStep;

    public BaseTexture(int baseWidth, int baseHeight) {
        this.decodeOptions = new BitmapFactory.Options();
        this.texture = null;
        if (baseWidth < BLOCK_WIDTH) {
            throw new IllegalArgumentException(new StringBuilder("baseWidth(=").append(baseWidth).append(") should be more equal BLOCK_WIDTH(=32)!").toString());
        } else if (baseHeight < BLOCK_HEIGHT) {
            throw new IllegalArgumentException(new StringBuilder("baseHeight(=").append(baseHeight).append(") should be more equal BLOCK_HEIGHT(=32)!").toString());
        } else if ((baseWidth & (baseWidth - 1)) != 0) {
            throw new IllegalArgumentException("baseWidth(=" + baseWidth + ") should be just 2^n!");
        } else if ((baseHeight & (baseHeight - 1)) != 0) {
            throw new IllegalArgumentException("baseHeight(=" + baseHeight + ") should be just 2^n!");
        } else {
            this.baseWidth = baseWidth;
            this.baseHeight = baseHeight;
            // Both sizes are powers of two of at least 32, so these divisions are exact and the
            // grid covers the whole texture.
            this.blocksX = this.baseWidth / BLOCK_WIDTH;
            this.blocksY = this.baseHeight / BLOCK_HEIGHT;
            this.uStep = 1.0f / ((float) this.blocksX);
            this.vStep = 1.0f / ((float) this.blocksY);
            this.blocks = new TextureBlock[(this.blocksX * this.blocksY)];
            int row = 0;
            while (row < this.blocksY) {
                int col = 0;
                while (col < this.blocksX) {
                    int index = indexOf(col, row);
                    this.blocks[index] = new TextureBlock(this, col, row, index);
                    col++;
                }
                row++;
            }
            this.decodeOptions.inPreferredConfig = DEFAULT_CONFIG;
        }
    }

    /**
     * Maps a grid cell to its slot in blocks. col must be below blocksX, or the index spills into
     * the next row.
     */
    private int indexOf(int col, int row) {
        return (this.blocksX * row) + col;
    }

    /**
     * With Mc3dBase enabled this only resets that state and makes no GL calls. Otherwise it
     * enables 2D texturing and applies nearest filtering, edge clamping and replace mode to the
     * bound texture.
     */
    private static void setupTexture(GL10 gl10, int texture) {
        if (Mc3dBase.isEnabled()) {
            Mc3dBase.resetTextureState();
            return;
        }
        gl10.glEnable(GL10.GL_TEXTURE_2D);
        // Zero means "use whatever is bound", so no bind is made.
        if (texture > 0) {
            gl10.glBindTexture(GL10.GL_TEXTURE_2D, texture);
        }
        gl10.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
        gl10.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_NEAREST);
        gl10.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
        gl10.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
        gl10.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_REPLACE);
    }

    /**
     * Returns the top-left block of the first blocksWide × blocksHigh area whose blocks are all
     * free, or null when none fits.
     */
    private TextureBlock findFreeBlock(int blocksWide, int blocksHigh) {
        int maxRow = this.blocksY - blocksHigh;
        int maxCol = this.blocksX - blocksWide;
        // Candidates step by the request size, so areas sit only at multiples of it. For example,
        // a 2×3 request on an 8×8 grid tries rows 0 and 3 and columns 0, 2, 4 and 6.
        for (int row = 0; row < maxRow + 1; row += blocksHigh) {
            for (int col = 0; col < maxCol + 1; col += blocksWide) {
                int rowLimit = row + blocksHigh;
                int colLimit = col + blocksWide;
                boolean isBusy = false;
                // The !isBusy test stops the scan at the first used block in the area.
                for (int r = row; !isBusy && r < rowLimit; r++) {
                    for (int c = col; !isBusy && c < colLimit; c++) {
                        if (this.blocks[indexOf(c, r)].isUsing()) {
                            isBusy = true;
                        }
                    }
                }
                if (!isBusy) {
                    return this.blocks[indexOf(col, row)];
                }
            }
        }
        return null;
    }

    /**
     * Each release clears that block's recorded span and resets it to 1×1, so after the loop every
     * cell is free.
     */
    private void releaseAll() {
        for (int i = 0; i < this.blocks.length; i++) {
            this.blocks[i].release();
        }
    }

    /**
     * Decodes PNG bytes, then copies the pixels into a new bitmap in the preferred config and
     * recycles the decoded one. If BitmapFactory cannot decode the bytes it returns null, and
     * getWidth then throws NullPointerException.
     */
    public final Bitmap decodeBitmap(byte[] pngFile) {
        Bitmap bmp = BitmapFactory.decodeByteArray(pngFile, 0, pngFile.length, this.decodeOptions);
        int bw = bmp.getWidth();
        int bh = bmp.getHeight();
        int[] pixels = new int[(bw * bh)];
        bmp.getPixels(pixels, 0, bw, 0, 0, bw, bh);
        bmp.recycle();
        return Bitmap.createBitmap(pixels, bw, bh, this.decodeOptions.inPreferredConfig);
    }

    /**
     * Offsets are pixels from the block's top-left corner and may exceed 32 for multi-block
     * images. u / 32 * uStep equals u / baseWidth. For example, col 2 and u1 = 16 on a 256-wide
     * base gives 0.0625 + 0.25 = 0.3125, which is pixel 80 / 256.
     */
    public final FloatBuffer uvRectBuffer(TextureBlock block, int u1, int v1, int u2, int v2) {
        float[] uv = new float[8];
        int tc = block.getCol();
        int tr = block.getRow();
        float x = ((float) tc) * this.uStep;
        float y = ((float) tr) * this.vStep;
        uv[0] = ((((float) u1) / BLOCK_WIDTH) * this.uStep) + x;
        uv[1] = ((((float) v1) / BLOCK_HEIGHT) * this.vStep) + y;
        uv[2] = x + ((((float) u2) / BLOCK_WIDTH) * this.uStep);
        // The four vertices go (u1,v1), (u2,v1), (u2,v2), (u1,v2), around the rectangle in order.
        uv[3] = uv[1];
        uv[4] = uv[2];
        uv[5] = ((((float) v2) / BLOCK_HEIGHT) * this.vStep) + y;
        uv[6] = uv[0];
        uv[7] = uv[5];
        return GlRenderer.toFloatBuffer(uv);
    }

    /**
     * u32 holds num triangles of three (u, v) pixel pairs, six ints each, and must have at least
     * num * 6 entries. Each pair is offset by the block's origin, as in uvRectBuffer.
     */
    public final FloatBuffer uvTrianglesBuffer(TextureBlock block, int num, int[] u32) {
        float[] uv = new float[(num * 6)];
        int tc = block.getCol();
        int tr = block.getRow();
        float x = ((float) tc) * this.uStep;
        float y = ((float) tr) * this.vStep;
        for (int i = 0; i < num; i++) {
            int ii = i * 6;
            for (int j = 0; j < 3; j++) {
                int jj = (j * 2) + ii;
                uv[jj] = ((((float) u32[jj]) / BLOCK_WIDTH) * this.uStep) + x;
                uv[jj + 1] = ((((float) u32[jj + 1]) / BLOCK_HEIGHT) * this.vStep) + y;
            }
        }
        return GlRenderer.toFloatBuffer(uv);
    }

    /**
     * u32 gives four (u, v) pixel pairs in the vertex order the caller wants. They are mapped one
     * by one, with no reordering.
     */
    public final FloatBuffer uvQuadBuffer(TextureBlock block, int[] u32) {
        int u0_ = u32[0];
        int v0_ = u32[1];
        int u1_ = u32[2];
        int v1_ = u32[3];
        int u2_ = u32[4];
        int v2_ = u32[5];
        int u3_ = u32[6];
        int v3_ = u32[7];
        float[] uv = new float[8];
        int tc = block.getCol();
        int tr = block.getRow();
        float x = ((float) tc) * this.uStep;
        float y = ((float) tr) * this.vStep;
        uv[0] = ((((float) u0_) / BLOCK_WIDTH) * this.uStep) + x;
        uv[1] = ((((float) v0_) / BLOCK_HEIGHT) * this.vStep) + y;
        uv[2] = ((((float) u1_) / BLOCK_WIDTH) * this.uStep) + x;
        uv[3] = ((((float) v1_) / BLOCK_HEIGHT) * this.vStep) + y;
        uv[4] = ((((float) u2_) / BLOCK_WIDTH) * this.uStep) + x;
        uv[5] = ((((float) v2_) / BLOCK_HEIGHT) * this.vStep) + y;
        uv[6] = ((((float) u3_) / BLOCK_WIDTH) * this.uStep) + x;
        uv[7] = ((((float) v3_) / BLOCK_HEIGHT) * this.vStep) + y;
        return GlRenderer.toFloatBuffer(uv);
    }

    /**
     * i is a block id, row * blocksX + col.
     */
    public final TextureBlock getBlock(int i) {
        return this.blocks[i];
    }

    /**
     * Throws if the bitmap is larger than the base in either dimension. It returns null when no
     * aligned free area fits, so callers must check the result.
     */
    public final TextureBlock upload(GL10 gl10, Bitmap bmp) {
        TextureBlock textureBlock;
        int bw = bmp.getWidth();
        int bh = bmp.getHeight();
        if (this.baseWidth < bw) {
            throw new IllegalArgumentException("Source Bitmap width is over size : " + " limit(=BaseWidth=" + this.baseWidth + ") < bitmap width(=" + bw + ")");
        } else if (this.baseHeight < bh) {
            throw new IllegalArgumentException("Source Bitmap height is over size : " + " limit(=BaseHeight=" + this.baseHeight + ") < bitmap height(=" + bh + ")");
        } else {
            // Rounds up to whole blocks. For example, a 40×70 bitmap needs 2 blocks wide and 3
            // high.
            int sbw = bw / BLOCK_WIDTH;
            if (sbw * BLOCK_WIDTH < bw) {
                sbw++;
            }
            int sbh = bh / BLOCK_HEIGHT;
            if (sbh * BLOCK_HEIGHT < bh) {
                sbh++;
            }
            TextureBlock block = findFreeBlock(sbw, sbh);
            if (block == null) {
                textureBlock = null;
            } else {
                // Pixel position of the chosen area inside the atlas.
                int x = block.getCol() * BLOCK_WIDTH;
                int y = block.getRow() * BLOCK_HEIGHT;
                // Binds glTexture on the GL path so that texSubImage2D below writes into this
                // atlas.
                setupTexture(gl10, this.glTexture);
                if (Mc3dBase.isEnabled()) {
                    try {
                        // If setImage throws, the block is still marked occupied below.
                        this.texture.setImage(Texture.MCE_PIXEL_FORMAT_RGBA, 0, x, y, bmp);
                    } catch (Exception e) {
                        new StringBuilder("BaseTexture.setImage error.").append(e).toString();
                    }
                    block.occupyTexture(this.texture, bw, bh, sbw, sbh);
                } else {
                    // Overwrites only the bitmap's own rectangle. Pixels in the rest of the
                    // rounded-up blocks keep their old contents.
                    GLUtils.texSubImage2D(GL10.GL_TEXTURE_2D, 0, x, y, bmp);
                    block.occupy(this.glTexture, bw, bh, sbw, sbh);
                }
                textureBlock = block;
            }
            return textureBlock;
        }
    }

    /**
     * On the Mc3dBase path it calls onSuspend before disposing the Texture, and does nothing if
     * there is none. On the GL path it deletes the texture name only if create ran that path.
     */
    public final void dispose() {
        if (Mc3dBase.isEnabled()) {
            if (this.texture != null) {
                Mc3dBase.onSuspend();
                this.texture.dispose();
                this.texture = null;
            }
            return;
        }
        if (this.gl != null) {
            this.gl.glDeleteTextures(1, new int[]{this.glTexture}, 0);
        }
    }

    /**
     * Must run on the GL thread before any upload. It ends with releaseAll, so every TextureBlock
     * handed out earlier counts as free afterwards.
     */
    public final void create(GL10 gl10) {
        Mc3dBase.checkBase();
        if (Mc3dBase.isEnabled()) {
            setupTexture(gl10, 0);
            Mc3dBase.checkBase();
            try {
                this.texture = new Texture(0, 2, this.baseWidth, this.baseHeight, false);
            } catch (Exception e) {
                new StringBuilder("mBaseTexture = new Texture error.").append(e).toString();
            }
            Mc3dBase.checkBase();
        } else {
            gl10.glEnable(GL10.GL_TEXTURE_2D);
            int[] textureNameWorkspace = new int[1];
            gl10.glGenTextures(1, textureNameWorkspace, 0);
            this.glTexture = textureNameWorkspace[0];
            this.gl = gl10;
            setupTexture(gl10, this.glTexture);
            Mc3dBase.checkBase();
            // A blank full-size bitmap gives the texture its storage, so later texSubImage2D calls
            // have a target of the right size.
            Bitmap initialBmp = Bitmap.createBitmap(this.baseWidth, this.baseHeight, Bitmap.Config.ARGB_8888);
            Mc3dBase.checkBase();
            GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, initialBmp, 0);
            Mc3dBase.checkBase();
            initialBmp.recycle();
            Mc3dBase.checkBase();
            // Unbinds and disables texturing so this setup leaves no GL state for the next draw.
            gl10.glBindTexture(GL10.GL_TEXTURE_2D, 0);
            gl10.glDisable(GL10.GL_TEXTURE_2D);
        }
        Mc3dBase.checkBase();
        releaseAll();
    }

    /**
     * Marks a blocksW × blocksH area from (col, row), clipped at the grid edges.
     * TextureBlock.occupy and release call this to change a whole allocation at once.
     */
    public final void setBlocksUsing(boolean using, int col, int row, int blocksW, int blocksH) {
        int tsx_ = col + blocksW;
        if (this.blocksX < tsx_) {
            tsx_ = this.blocksX;
        }
        int tsy_ = row + blocksH;
        if (this.blocksY < tsy_) {
            tsy_ = this.blocksY;
        }
        for (int tx = col; tx < tsx_; tx++) {
            for (int ty = row; ty < tsy_; ty++) {
                this.blocks[indexOf(tx, ty)].setUsing(using);
            }
        }
    }

    /**
     * Same mapping and vertex order as uvRectBuffer, but it writes into the caller's array, which
     * needs at least 8 entries, and allocates no buffer.
     */
    public final float[] fillRectUv(float[] uv, TextureBlock block, int u1, int v1, int u2, int v2) {
        int tc = block.getCol();
        int tr = block.getRow();
        float x = ((float) tc) * this.uStep;
        float y = ((float) tr) * this.vStep;
        uv[0] = ((((float) u1) / BLOCK_WIDTH) * this.uStep) + x;
        uv[1] = ((((float) v1) / BLOCK_HEIGHT) * this.vStep) + y;
        uv[2] = x + ((((float) u2) / BLOCK_WIDTH) * this.uStep);
        uv[3] = uv[1];
        uv[4] = uv[2];
        uv[5] = ((((float) v2) / BLOCK_HEIGHT) * this.vStep) + y;
        uv[6] = uv[0];
        uv[7] = uv[5];
        return uv;
    }

    /**
     * Same as uvQuadBuffer, written into the caller's array of at least 8 entries.
     */
    public final float[] fillQuadUv(float[] uv, TextureBlock block, int[] u32) {
        int u0_ = u32[0];
        int v0_ = u32[1];
        int u1_ = u32[2];
        int v1_ = u32[3];
        int u2_ = u32[4];
        int v2_ = u32[5];
        int u3_ = u32[6];
        int v3_ = u32[7];
        int tc = block.getCol();
        int tr = block.getRow();
        float x = ((float) tc) * this.uStep;
        float y = ((float) tr) * this.vStep;
        uv[0] = ((((float) u0_) / BLOCK_WIDTH) * this.uStep) + x;
        uv[1] = ((((float) v0_) / BLOCK_HEIGHT) * this.vStep) + y;
        uv[2] = ((((float) u1_) / BLOCK_WIDTH) * this.uStep) + x;
        uv[3] = ((((float) v1_) / BLOCK_HEIGHT) * this.vStep) + y;
        uv[4] = ((((float) u2_) / BLOCK_WIDTH) * this.uStep) + x;
        uv[5] = ((((float) v2_) / BLOCK_HEIGHT) * this.vStep) + y;
        uv[6] = ((((float) u3_) / BLOCK_WIDTH) * this.uStep) + x;
        uv[7] = ((((float) v3_) / BLOCK_HEIGHT) * this.vStep) + y;
        return uv;
    }

    /**
     * Batch form of uvQuadBuffer: u32 holds num quads of four (u, v) pairs, eight ints each.
     */
    public final FloatBuffer uvQuadsBuffer(TextureBlock block, int num, int[] u32) {
        float[] uv = new float[(num * 8)];
        int tc = block.getCol();
        int tr = block.getRow();
        float x = ((float) tc) * this.uStep;
        float y = ((float) tr) * this.vStep;
        for (int i = 0; i < num; i++) {
            int ii = i * 8;
            for (int j = 0; j < 4; j++) {
                int jj = (j * 2) + ii;
                uv[jj] = ((((float) u32[jj]) / BLOCK_WIDTH) * this.uStep) + x;
                uv[jj + 1] = ((((float) u32[jj + 1]) / BLOCK_HEIGHT) * this.vStep) + y;
            }
        }
        return GlRenderer.toFloatBuffer(uv);
    }
}
