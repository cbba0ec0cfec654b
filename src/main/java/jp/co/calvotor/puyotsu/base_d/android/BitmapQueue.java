/*
 * Hands bitmaps from a producer to the GL thread. add collects bitmaps and markReady flags the
 * batch. uploadAll then pushes each bitmap into a BaseTexture and stores the resulting block at
 * the same index, where getBlocks exposes it. The synchronized methods share count, ready and both
 * arrays.
 */
package jp.co.calvotor.puyotsu.base_d.android;

import android.graphics.Bitmap;

import javax.microedition.khronos.opengles.GL10;

public final class BitmapQueue {
    private static final int MAX_FRAMES = 256;
    private Bitmap[] bitmaps;
    private TextureBlock[] blocks;
    private int count;
    private boolean ready;

    public BitmapQueue() {
        this.bitmaps = new Bitmap[MAX_FRAMES];
        this.blocks = new TextureBlock[MAX_FRAMES];
    }

    public final void clear() {
        for (int i = 0; i < MAX_FRAMES; i++) {
            this.bitmaps[i] = null;
            this.blocks[i] = null;
        }
        this.count = 0;
        this.ready = false;
    }

    public final synchronized void uploadAll(GL10 gl, BaseTexture screen) {
        for (int i = 0; i < this.count; i++) {
            // Stores null here when the atlas has no room, so blocks keeps the index order of the
            // bitmaps added.
            this.blocks[i] = screen.upload(gl, this.bitmaps[i]);
            this.bitmaps[i] = null;
        }
        this.count = 0;
        this.ready = false;
    }

    public final synchronized boolean add(Bitmap bitmap) {
        boolean ret;
        // Accepts at most 255 bitmaps between uploads or clears, and reports refusal as false.
        if (255 <= this.count) {
            ret = false;
        } else {
            int i = this.count;
            this.count = i + 1;
            this.bitmaps[i] = bitmap;
            ret = true;
        }
        return ret;
    }

    public final synchronized void markReady() {
        this.ready = true;
    }

    public final synchronized boolean isReady() {
        return this.ready;
    }

    public final synchronized void reset() {
        clear();
    }

    /**
     * Returns the internal array itself. Later uploads or clears change what the caller sees.
     */
    public final synchronized TextureBlock[] getBlocks() {
        return this.blocks;
    }
}
