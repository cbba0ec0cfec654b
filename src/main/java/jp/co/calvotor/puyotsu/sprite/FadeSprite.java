/*
 * Draws a solid rectangle whose opacity moves toward a target by a fixed step on each advance,
 * clamped to 0..255. setColor, setStep, setTargetAlpha and setAlpha configure it, initScreen sizes
 * it, and initState reports whether the target has been reached.
 */
package jp.co.calvotor.puyotsu.sprite;

import jp.co.calvotor.puyotsu.locallibrary.animation.AnimationBase;
import jp.co.calvotor.puyotsu.locallibrary.render.Canvas;

public final class FadeSprite extends AnimationBase {
	
	// Fields
	private int red;
	private int green;
	private int blue;
	private int alpha;
	private int targetAlpha;
	private int step;
	private int width;
	private int height;
	
	// Constructor
	public FadeSprite() {
		resetState();
	}
	
	// Private methods
	private void resetState() {
		this.red = 0;
		this.green = 0;
		this.blue = 0;
		this.alpha = 0;
		this.targetAlpha = 0;
		this.step = 0;
		this.width = 0;
		this.height = 0;
	}
	
	// Public methods
	public final void setColor(int color) {
		this.red = (color >> 16) & 0xff;
		this.green = (color >> 8) & 0xff;
		this.blue = (color >> 0) & 0xff;
	}
	
	@Override
	public final void draw(Canvas canvas, int offsetX, int offsetY) {
		// Nothing is drawn at zero alpha; otherwise alpha is packed into the top byte above the
		// 0xRRGGBB color.
		if (this.alpha != 0) {
			int alphaMask = this.alpha << 24;
			int redMask = this.red << 16;
			int greenMask = this.green << 8;
			int blueMask = this.blue;
			canvas.fillRect(
					alphaMask | redMask | greenMask | blueMask,
					offsetX + this.getOffsetX(),
					offsetY + this.getOffsetY(),
					this.width,
					this.height
			);
		}
	}
	
	public final boolean initState() {
		return (this.alpha == this.targetAlpha);
	}
	
	public final void initScreen() {
		// Places the rectangle at offset 0,0 with a size of 320 by 224.
		this.setOffset(0, 0);
		this.width = 320;
		this.height = 224;
	}
	
	public final void setAlpha(int alpha) {
		this.alpha = alpha;
	}
	
	public final void setTargetAlpha(int targetAlpha) {
		this.targetAlpha = targetAlpha;
	}
	
	public final void setStep(int step) {
		this.step = step;
	}
	
	@Override
	public final void reset() {
		resetState();
		super.reset();
	}
	
	@Override
	public final void advance() {
		this.alpha += step;
		if (this.alpha < 0) {
			this.alpha = 0;
		} else if (this.alpha > 255) {
			this.alpha = 255;
		}
		// Overshoot in the step's direction snaps back to the target: alpha 100, step 16 and
		// target 110 give 116, then 110. A step of zero never moves alpha.
		if (this.step > 0 && this.alpha > this.targetAlpha) {
			this.alpha = this.targetAlpha;
		} else if (this.step < 0 && this.alpha < this.targetAlpha) {
			this.alpha = this.targetAlpha;
		}
	}
}
