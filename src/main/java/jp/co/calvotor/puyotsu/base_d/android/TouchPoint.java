/*
 * Mutable three-component point. The static helpers copy values between instances, and
 * copyAndReset also zeroes the source.
 */
package jp.co.calvotor.puyotsu.base_d.android;

public final class TouchPoint {

	private float x;
	private float y;
	private float z;

	public TouchPoint(){
		reset();
	}
	public static void copy(final TouchPoint src, final TouchPoint dst) {
		dst.x = src.x;
		dst.y = src.y;
		dst.z = src.z;
	}

	public static void copyAndReset(final TouchPoint src, final TouchPoint dst) {
        copy(src, dst);
        src.reset();
    }

    public final void reset() {
        this.x = 0.0f;
		this.y = 0.0f;
		this.z = 0.0f;
    }

    public final void set(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * Treats xb and yb as width and height from (xa, ya), with inclusive edges, and ignores z:
     * contains(10, 20, 30, 40) accepts x in 10..40 and y in 20..60.
     */
    public final boolean contains(float xa, float ya, float xb, float yb) {
        return xa <= this.x && this.x <= xa + xb && ya <= this.y && this.y <= ya + yb;
    }

    /**
     * A point that really lies at the origin reads as zero, just like a reset one.
     */
    public final boolean isZero() {
    	return x == 0 && y == 0 && z == 0;
    }

    public final float getX() {
        return x;
    }

    public final float getY() {
        return y;
    }
}
