/*
 * Manages a one-layer sprite group whose slot bank is split into three tables of 2, 4 and 6
 * entries, all filled from a single 12-entry resource cache. submitBuffer writes a command
 * sequence into the cache and enqueues it on a StreamLoader. Once the cache reports commands,
 * refresh calls fillBuffer, which copies the cache into the three tables back to back. The built
 * flag lets each of these steps run only once until resetBuffers clears it. Animation is handed to
 * SequenceAnimator, which reads the package-visible sprites array and draws into the first entity
 * list.
 */
package jp.co.calvotor.puyotsu.nextdisplay;

import jp.co.calvotor.puyotsu.loader.CommandQueue;
import jp.co.calvotor.puyotsu.loader.ResourceCache;
import jp.co.calvotor.puyotsu.loader.StreamLoader;
import jp.co.calvotor.puyotsu.locallibrary.group.SpriteGroup;
import jp.co.calvotor.puyotsu.locallibrary.render.BufferSource;
import jp.co.calvotor.puyotsu.locallibrary.render.Canvas;
import jp.co.calvotor.puyotsu.locallibrary.render.ObjectTable;
import jp.co.calvotor.puyotsu.locallibrary.render.PrimaryByteTable;
import jp.co.calvotor.puyotsu.locallibrary.render.SecondaryByteTable;
import jp.co.calvotor.puyotsu.locallibrary.render.SlotBank;
import jp.co.calvotor.puyotsu.resource.Listener;

public final class NextPieceView extends SpriteGroup {
    private final ResourceCache[] buffers;
    final SlotBank[] sprites;
    private final PrimaryByteTable[] headPart;
    private final SecondaryByteTable[] bodyPart;
    private final ObjectTable[] tailPart;
    private boolean built;
    /**
     * Head, body and tail lengths for each layer; fillBuffer copies them one after another, so
     * layer 0 reads cache offsets 0, 2 and 6.
     */
    final static int[][] partSizes = {
        {2, 4, 6}
    };

    /**
     * Id under which each layer's slot bank is registered with the BufferSource.
     */
    final static int[] layerIds = {
        26
    };

    /**
     * First value pushed into the command queue by submitBuffer.
     */
    final static int[] flagValue = {
        17600
    };

    private final static int[] layerCounts = {
        1
    };
    private SequenceAnimator animator;

    public NextPieceView(BufferSource obp, Listener resourceLoader) {
        super(1, layerCounts);
        buffers = new ResourceCache[1];
        sprites = new SlotBank[1];
        headPart = new PrimaryByteTable[1];
        bodyPart = new SecondaryByteTable[1];
        tailPart = new ObjectTable[1];
        for (int i = 0; i <= 0; i++) {
            // Capacity is the sum of the three part sizes, 2 + 4 + 6 = 12, so every table slice
            // fits in one cache.
            buffers[i] =
                new ResourceCache(resourceLoader,
                              partSizes[i][0] + partSizes[i][1] + partSizes[i][2], 5);

            sprites[i] = new SlotBank(partSizes[i][0], partSizes[i][1], partSizes[i][2]);
            headPart[i] = sprites[i].newPrimaryTable();
            bodyPart[i] = sprites[i].newSecondaryTable();
            tailPart[i] = sprites[i].newObjectTable();
            obp.setBuffer(layerIds[i], sprites[i]);
        }
        for (int i = 0; i <= 0; i++) {
            entities[i].setActive(false);
        }
        built = false;
        // Created last because the SequenceAnimator constructor reads sprites[0], which must
        // already be assigned at this point.
        animator = new SequenceAnimator(this);
    }

    public final void fillBuffer() {
        if (!built) {
            int offset = 0;
            headPart[0].copyFrom(0, buffers[0], offset, partSizes[0][0]);
            offset += partSizes[0][0];
            bodyPart[0].copyFrom(0, buffers[0], offset, partSizes[0][1]);
            offset += partSizes[0][1];
            tailPart[0].copyFrom(0, buffers[0], offset, partSizes[0][2]);
            built = true;
        }
    }

    public final void submitBuffer(StreamLoader loader) {
        if (!built) {
            resetBuffers(false);
            CommandQueue cb = buffers[0].getCommands(true);
            // The three sizes are pushed in head, body, tail order, the same order in which
            // fillBuffer copies them.
            cb.push(4096, flagValue[0]);
            cb.push(12288, partSizes[0][0]);
            cb.push(12288, partSizes[0][1]);
            cb.push(12545, partSizes[0][2]);
            cb.push(8192, 0);
            loader.enqueue(buffers[0]);
        }
    }

    public final void resetBuffers(boolean obj) {
        for (int i = 0; i <= 0; i++) {
            headPart[i].clearAll();
            bodyPart[i].clearAll();
            tailPart[i].clearAll();
            buffers[i].clear(obj);
        }
        built = false;
    }

    public final void refresh() {
        for (int i = 0; i <= 0; i++) {
            if (buffers[i].hasCommands()) {
                fillBuffer();
            }
        }
    }

    /**
     * Unlike submitBuffer, this ignores built and enqueues the cache whenever it reports commands.
     */
    public final void appendIfReady(StreamLoader loader) {
        for (int i = 0; i <= 0; i++) {
            if (buffers[i].hasCommands()) {
                loader.enqueue(buffers[i]);
            }
        }
    }

    @Override
    public final void draw(Canvas gr) {
        gr.setDepth(0);
        entities[0].draw(gr);
    }

    public final void startAnimation() {
        animator.start(this);
    }

    public final boolean isAnimating() {
        return animator.nextFrame();
    }


}
