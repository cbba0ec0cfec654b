/*
 * Collects pointer input and turns it into published points for tap tests, gesture directions and
 * swipes. onPointerDown, onPointerMove and feedFlick write working points under the object lock.
 * advance copies those points to the ones that hitTest, classifyGesture, detectSwipe and the
 * getters read, so results reflect input only up to the last advance. frameCount counts advance
 * calls since the last move, and each down stores that count in snapCount.
 */
package jp.co.calvotor.puyotsu.base_d.android;

public final class GestureTracker {
    private boolean canFlick;
    private int frameCount;
    private TouchPoint dragA;
    private TouchPoint dragB;
    private TouchPoint startA;
    private TouchPoint startB;
    private TouchPoint endA;
    private TouchPoint endB;
    private TouchPoint flickA;
    private TouchPoint flickB;
    private boolean dragging;
    /**
     * Set once detectSwipe reports a swipe; while it is set, a short movement yields 0 instead of
     * -1.
     */
    private boolean flickPending;
    private TouchPoint restA;
    private TouchPoint restB;
    private int snapCount;
    private int maxPointers;

    public GestureTracker(final int maxPointers) {
        super();
        this.maxPointers = maxPointers;
        this.startA = new TouchPoint();
        this.startB = new TouchPoint();
        this.dragA = new TouchPoint();
        this.dragB = new TouchPoint();
        this.flickA = new TouchPoint();
        this.snapCount = 0;
        this.frameCount = 0;
        this.endA = new TouchPoint();
        this.endB = new TouchPoint();
        this.restA = new TouchPoint();
        this.restB = new TouchPoint();
        this.flickB = new TouchPoint();
        this.dragging = false;
        this.canFlick = false;
        this.flickPending = false;
    }

    private synchronized void reset() {
        this.startA.reset();
        this.startB.reset();
        this.dragA.reset();
        this.dragB.reset();
        this.flickA.reset();
        this.snapCount = 0;
        this.frameCount = 0;
        this.endA.reset();
        this.endB.reset();
        this.restA.reset();
        this.restB.reset();
        this.flickB.reset();
        this.dragging = false;
        this.canFlick = false;
        this.flickPending = false;
    }

    /**
     * dragging is true only when flickA still holds a point from an earlier down or feedFlick with
     * no move since; snapCount keeps how many advances passed since the last move.
     */
    public final synchronized void onPointerDown(final float n, final float n2, final float n3) {
        this.startB.set(n, n2, n3);
        TouchPoint.copyAndReset(this.dragA, this.startA);
        this.snapCount = this.frameCount;
        this.dragging = !this.flickA.isZero();
        this.flickA.set(n, n2, n3);
    }

    /**
     * Clearing flickA means the next down is not treated as dragging.
     */
    public final synchronized void onPointerMove(final float n, final float n2, final float n3) {
        this.dragA.set(n, n2, n3);
        this.dragB.set(n, n2, n3);
        this.flickA.reset();
        this.frameCount = 0;
    }

    public final boolean isDone() {
        return this.restA.isZero() && this.endB.isZero();
    }

    /**
     * When neither dragA nor startB holds a point, all state is cleared and false is returned;
     * otherwise the working points are published, dragging becomes canFlick, and true is returned.
     */
    public final synchronized boolean advance() {
        ++this.frameCount;
        boolean reset = false;
        if (this.dragA.isZero() && this.startB.isZero()) {
            this.reset();
        }
        else {
            TouchPoint.copy(this.dragA, this.restA);
            TouchPoint.copy(this.flickA, this.flickB);
            TouchPoint.copy(this.dragB, this.restB);
            TouchPoint.copyAndReset(this.startA, this.endA);
            TouchPoint.copyAndReset(this.startB, this.endB);
            this.canFlick = this.dragging;
            reset = true;
        }
        return reset;
    }

    /**
     * Needs a published end point, and both endA and endB must pass contains with the same four
     * bounds.
     */
    public final boolean hitTest(final float n, final float n2, final float n3, final float n4) {
        return !this.endB.isZero() && this.endA.contains(n, n2, n3, n4) && this.endB.contains(n, n2, n3, n4);
    }

    public final TouchPoint getEndB() {
        return this.endB;
    }

    /**
     * Sets flickA directly, which the next advance publishes to flickB for detectSwipe.
     */
    public final synchronized void feedFlick(final float n, final float n2, final float n3) {
        this.flickA.set(n, n2, n3);
    }

    /**
     * Returns 0 unless an end point is published, canFlick is set, snapCount is at most 4 and the
     * distance fits. For example, offsets of 60 and 80 give 3600 + 6400 = 10000, which is inside
     * the range, so the direction is returned; offsets of 30 and 40 give 2500 and yield 0.
     */
    public final int classifyGesture() {
        int n = 0;
        if (this.endB.isZero());
        else if (!this.canFlick);
        else if (4 < this.snapCount);
        else {
            final float n2 = this.endA.getX() - this.endB.getX();
            final float n3 = this.endA.getY() - this.endB.getY();
            final double n4 = (double) n3 * n3 + (double) n2 * n2;
            // the squared distance has to lie between 56^2 and 128^2
            if (n4 < 3136.0);
            else if (16384.0 < n4);
            else {
                n = TouchHandler.directionBetween(this.endA, this.endB);
            }
        }
        return n;
    }

    /**
     * Returns -1 when there is no flick point, the code is unrecognised, or the movement from
     * restB is short with no swipe pending; a short movement while a swipe is pending gives 0.
     */
    public final int detectSwipe() {
        int directionBetween;
        if (this.flickB.isZero()) {
            this.flickPending = false;
            directionBetween = -1;
        }
        else {
            final TouchPoint restB = this.restB;
            final TouchPoint flickB = this.flickB;
            directionBetween = TouchHandler.directionBetween(restB, flickB);
            switch (directionBetween) {
                case 0:
                    if (!this.flickPending) {
                        return -1;
                    }
                    break;
                case 1:
                case 4:
                case 32:
                case 128: {
                    // diagonal directions use the combined distance along both axes
                    final float absX = Math.abs(flickB.getX() - restB.getX());
                    if (absX + Math.abs(flickB.getY() - restB.getY()) < 32.0f * TouchHandler.SQRT_2) {
                        if (!this.flickPending) {
                            return -1;
                        }
                        directionBetween = 0;
                    }
                    break;
                }
                // Codes 2 and 64 are tested on the Y offset only, and codes 8 and 16 on the X
                // offset; for example, code 8 with an X offset of 20 is under 32 and counts as
                // short.
                case 2:
                case 64:
                    if (Math.abs(flickB.getY() - restB.getY()) < 32.0f) {
                        if (!this.flickPending) {
                            return -1;
                        }
                        directionBetween = 0;
                    }
                    break;
                case 8:
                case 16:
                    if (Math.abs(flickB.getX() - restB.getX()) < 32.0f) {
                        if (!this.flickPending) {
                            return -1;
                        }
                        directionBetween = 0;
                    }
                    break;
                default:
                    this.flickPending = false;
                    return -1;
            }
            // Copying the flick point into dragB makes the next advance move it into restB, so the
            // following swipe is measured from where this one ended.
            synchronized (this) {
                this.flickPending = true;
                TouchPoint.copy(this.flickB, this.dragB);
            }
        }
        return directionBetween;
    }

    /**
     * Prefers the published drag point and falls back to endA when there is none; getTargetY
     * follows the same rule.
     */
    public final float getTargetX() {
        return this.restA.isZero() ? this.endA.getX() : this.restA.getX();
    }

    public final float getTargetY() {
        return this.restA.isZero() ? this.endA.getY() : this.restA.getY();
    }

    public final float getFlickX() {
        return this.flickB.getX();
    }

    public final float getFlickY() {
        return this.flickB.getY();
    }
}
