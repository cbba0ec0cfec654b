/*
 * Draws an integer from right to left, one glyph frame per decimal digit, with glyph 10 inserted
 * as a separator every spacing digits. setup must run first: it picks the sheet and measures the
 * digit size. clampPosition sets the value, and the align flags or an anchor frame place the
 * rightmost digit.
 */
package jp.co.calvotor.puyotsu.sprite;

import jp.co.calvotor.puyotsu.locallibrary.render.Canvas;
import jp.co.calvotor.puyotsu.locallibrary.geom.Sprite;

// Renders a number digit by digit using glyph frames of one sheet.
public final class NumberSprite extends SpriteSheet {
	
	// Fields
	private int value;
	private int digitCount;
	private boolean padZero;
	private int alignFlags;
	private int digitWidth;
	private int digitHeight;
	private int spacing;
	private int imageIndex;
	private int frameIndex2;
	private int baseShift;
	private Sprite bounds;
	
	// Constructor
	public NumberSprite() {
		this.bounds = new Sprite();
		this.reset();
	}
	
	// Public methods
	public final void setup(
			int slot,
			int imageIndex,
			int frameIndex2,
			int digitCount,
			int alignFlags
	) {
		super.setFrame(slot);
		this.imageIndex = imageIndex;
		this.frameIndex2 = frameIndex2;
		// Reads the sheet only after setFrame, so getFrameIndex refers to the new slot. The bounds
		// of frame 0 give the width and height of every digit.
		byte[] sheet = this.getSource().getSecondary(getFrameIndex());
		getFrameBounds(this.bounds, sheet, 0);
		this.digitWidth = this.bounds.width;
		this.digitHeight = this.bounds.height;
		this.digitCount = digitCount;
		this.padZero = false;
		this.alignFlags = alignFlags;
	}

	@Override
	protected final void draw(Canvas canvas, int offsetX, int offsetY) {
		// The start point is 160,112 plus the offsets, the same amounts getFrameBoundsCentered
		// adds.
		int x = 0x000000a0 + this.getOffsetX() + offsetX;
		int y = 0x00000070 + this.getOffsetY() + offsetY;

		// With an anchor image, the rightmost digit sits at the center of that frame's bounds.
		// Flag 0x04 then pushes it right by digitCount-1 widths.
		if (imageIndex >= 0) {
			byte[] sheet = this.getSource().getSecondary(this.imageIndex);
			getFrameBounds(this.bounds, sheet, this.frameIndex2);
			x += (this.bounds.x + (this.bounds.width >> 1));
			y += (this.bounds.y + (this.bounds.height >> 1));
			if ((alignFlags & 0x00000004) != 0) {
				x += (this.digitWidth * (this.digitCount - 1));
			}
		} else {
			if ((alignFlags & 0x00000020) != 0) {
				y -= (this.digitHeight >> 1);
			} else if ((alignFlags & 0x00000010) != 0) {
				y += (this.digitHeight >> 1);
			}
			if ((alignFlags & 0x00000008) != 0) {
				x -= (this.digitWidth >> 1);
			} else if ((alignFlags & 0x00000004) != 0) {
				if (this.spacing <= 0) {
					x += ((this.digitWidth * this.digitCount) - this.digitWidth);
				} else {
					// segmentCount counts digits plus separators, rounding up: digitCount 6 and
					// spacing 3 give 6 + 8/3 = 8, so x moves by 7w - w = 6w.
					int segmentCount = this.digitCount + ((this.digitCount + this.spacing - 1) / this.spacing);
					x += ((this.digitWidth * (segmentCount - 1)) - this.digitWidth);
				}
			} else if ((alignFlags & 0x00000001) != 0) {
				if (this.spacing <= 0) {
					x += (((this.digitWidth * this.digitCount) >> 1) - this.digitWidth);
				} else {
					int segmentCount = this.digitCount + ((this.digitCount + this.spacing - 1) / this.spacing);
					x += (((this.digitWidth * (segmentCount - 1)) >> 1) - this.digitWidth);
				}
			}
		}

		// shiftUp sets baseShift to -4, which moves the whole number four digit widths left.
		x = x + (this.digitWidth * baseShift);
		int remainingValue = this.value;

		int separatorCount = 0;
		for (int digitIndex = 0; digitIndex < this.digitCount; ) {
			// Without zero padding, the loop stops once the value runs out, but the first digit is
			// still drawn, so 0 shows as a single 0.
			if (remainingValue <= 0 && !this.padZero) {
				if (digitIndex != 0) {
					break;
				}
			}

			// Example with spacing 3 and value 1234: digits 4, 3 and 2 go at x, x-w and x-2w, the
			// separator at x-3w, then 1 at x-4w.
			if (this.spacing > 0 && digitIndex > 0 && (digitIndex % this.spacing) == 0) {
				drawFrame(
						canvas,
						x - (this.digitWidth * separatorCount) - (this.digitWidth * digitIndex),
						y,
						this.getOriginX(),
						this.getOriginY(),
						getFrameIndex(),
						0x00000000,
						0x0000000a
				);
				++separatorCount;
			}

			int digitValue = remainingValue % 10;
			drawFrame(
					canvas,
					x - (this.digitWidth * separatorCount) - (this.digitWidth * digitIndex),
					y,
					this.getOriginX(),
					this.getOriginY(),
					getFrameIndex(),
					0x00000000,
					digitValue
			);
			remainingValue /= 10;
			digitIndex++;
		}
	}

	public final void clampPosition(int newValue) {
		this.value = newValue;
	}
	
	@Override
	public final void reset() {
		super.reset();
		this.value = 0;
		this.digitCount = 1;
		this.padZero = false;
		this.imageIndex = -1;
		this.frameIndex2 = 0;
		this.baseShift = 0;
		this.spacing = 0;
	}
	
	@Override
	protected final void advance() {
	}

	public final int getDigitWidth() {
		return this.digitWidth;
	}

	public final void shiftUp() {
		this.baseShift = -4;
	}
}
