/*
 * Interprets a packed frame table. Bytes 0-1 hold the value parseFirstFrame returns and bytes 2-3
 * the frame count. From byte 4, five-byte records give each frame's entry offset (an int) and
 * entry count (a byte). drawFrame walks a frame's variable-length entries, drawing object cells
 * from the primary sheets, filled rectangles, or nested frames by recursion, while the static
 * helpers read the bounds of the first entry. index is an angle added to every drawn entry.
 */
package jp.co.calvotor.puyotsu.sprite;

import jp.co.calvotor.puyotsu.data.binary.ByteUtil;
import jp.co.calvotor.puyotsu.locallibrary.animation.FrameAnimation;
import jp.co.calvotor.puyotsu.locallibrary.render.Canvas;
import jp.co.calvotor.puyotsu.locallibrary.render.SlotBank;
import jp.co.calvotor.puyotsu.locallibrary.util.Angle;
import jp.co.calvotor.puyotsu.locallibrary.geom.Sprite;

// Animation drawn from a packed frame-table resource.
public class SpriteSheet extends FrameAnimation {
	
	// Fields
	protected int index = 0;
	
	// Constructor
	public SpriteSheet() {
	}
	
	// Public static methods
	public static int entryOffset(byte[] data, int frameIndex) {
		return ByteUtil.readInt(data, 4 + (frameIndex * 5));
	}
	
	/**
	 * The bounds come from the frame's first entry: x, y, width and height as signed shorts at
	 * offsets 4 to 10.
	 */
	public static void getFrameBounds(Sprite sprite, byte[] data, int frameIndex) {
		int offset = entryOffset(data, frameIndex);

		int xOrigin = ByteUtil.readShort(data, offset + 4);
		int yOrigin = ByteUtil.readShort(data, offset + 6);
		int cellWidth = ByteUtil.readShort(data, offset + 8);
		int cellHeight = ByteUtil.readShort(data, offset + 10);
		
		sprite.set(xOrigin, yOrigin, cellWidth, cellHeight);
	}

	/**
	 * Same as getFrameBounds, with 160 and 112 added to x and y.
	 */
	public static void getFrameBoundsCentered(Sprite sprite, byte[] data, int frameIndex) {
		int offset = entryOffset(data, frameIndex);

		int xOrigin = ByteUtil.readShort(data, offset + 4);
		int yOrigin = ByteUtil.readShort(data, offset + 6);
		int cellWidth = ByteUtil.readShort(data, offset + 8);
		int cellHeight = ByteUtil.readShort(data, offset + 10);
		
		sprite.set(xOrigin + 160, yOrigin + 112, cellWidth, cellHeight);
	}

	public static void getFrameBoundsOrEmpty(Sprite sprite, byte[] data, int frameIndex) {
		int offset = entryOffset(data, frameIndex);
		// The count byte is read signed here. Zero marks an empty frame, with width and height set
		// to -1 and x and y left as they were.
		int entryCount = data[4 + (frameIndex * 5) + 4];
		
		if (entryCount == 0) {
			sprite.width = -1;
			sprite.height = -1;
		} else {
			int xOrigin = ByteUtil.readShort(data, offset + 4);
			int yOrigin = ByteUtil.readShort(data, offset + 6);
			int cellWidth = ByteUtil.readShort(data, offset + 8);
			int cellHeight = ByteUtil.readShort(data, offset + 10);

			sprite.set(xOrigin, yOrigin, cellWidth, cellHeight);
		}
	}

	// Public methods
	@Override
	public final int parseFirstFrame(byte[] data) {
		int first = ByteUtil.readUnsignedShort(data, 0);
		return first;
	}
	
	/**
	 * zoom and zoomY are 12-bit fixed point, with 4096 meaning unscaled, and apply to each entry's
	 * offset and size. The requested frame number is reduced modulo the sheet's frame count, which
	 * must be nonzero.
	 */
	@Override
	protected void drawFrame(Canvas canvas, int offsetX, int offsetY, int zoom, int zoomY, int frameIndex, int frameOffset, int previousFrame) {
		SlotBank slots = this.getSource();
		byte[] data = slots.getSecondary(frameIndex);
		
		int entryCount = ByteUtil.readUnsignedShort(data, 2);
		int modulus = previousFrame % entryCount;
		previousFrame = modulus;
		int entryCount2 = (0x00ff & data[4 + (previousFrame * 5) + 4]);
		int entryOffset = entryOffset(data, previousFrame);
		
		for (int i = 0; i < entryCount2; i++) {
			int imageArrayIndex = ByteUtil.readShort(data, entryOffset + 0);
			if (imageArrayIndex >= 0) {
				byte[] objectSheetData = slots.getPrimary(imageArrayIndex);
				int objectIndex = ByteUtil.readUnsignedShort(data, entryOffset + 2);
				// Object records are 10 bytes each
				int objectOffset = objectIndex * 10;
				// Byte 14 splits into flip bits (the low two) and window bits (the upper six);
				// byte 15 is alpha.
				byte flipFlags = data[entryOffset + 12 + 2];
				
				int flipX = flipFlags & 0x03;
				int windowX = flipFlags & 0xfc;
				int alpha = 0x000000ff & data[entryOffset + 12 + 3];
				
				// Example: an entry x of 20 with zoom 2048 gives 10.
				int xOrigin = ((ByteUtil.readShort(data, entryOffset + 4) * zoom) >> 12);
				int yOrigin = ((ByteUtil.readShort(data, entryOffset + 6) * zoomY) >> 12);
				int cellWidth = ((ByteUtil.readUnsignedShort(data, entryOffset + 8) * zoom) >> 12);
				int cellHeight = ((ByteUtil.readUnsignedShort(data, entryOffset + 10) * zoomY) >> 12);
				// Rotation is the converted angle plus index, without normalizing.
				int rotation = Angle.convert(ByteUtil.readShort(data, entryOffset + 12)) + this.index;
				
				int objectSheetOffset = (objectOffset + 0);
				// Source x is read from the object record.
				int objectX = ByteUtil.readUnsignedShort(objectSheetData, objectSheetOffset);
				objectSheetOffset = (objectOffset + 2);
				int objectY = ByteUtil.readUnsignedShort(objectSheetData, objectSheetOffset);
				objectSheetOffset = (objectOffset + 4);
				int objectWidth = ByteUtil.readUnsignedShort(objectSheetData, objectSheetOffset);

				int objectHeight;
				// When the window bits equal 64, the record's last two fields are replaced by the
				// scaled cell width and height.
				if (windowX != 64) {
					objectSheetOffset = (objectOffset + 6);
					objectHeight = ByteUtil.readUnsignedShort(objectSheetData, objectSheetOffset);
				} else {
					objectHeight = cellWidth;
				}
				
				int srcHeight;
				if (windowX != 64) {
					objectSheetOffset = (objectOffset + 8);
					srcHeight = ByteUtil.readUnsignedShort(objectSheetData, objectSheetOffset);
				} else {
					srcHeight = cellHeight;
				}
				
				canvas.drawSprite(
						slots.getObjects(),
						objectX,
						objectY,
						objectWidth,
						objectHeight,
						srcHeight,
						offsetX + xOrigin,
						offsetY + yOrigin,
						cellWidth,
						cellHeight,
						rotation,
						flipX,
						windowX,
						alpha
				);
				// Object entries are 16 bytes. The other kinds use their own sizes, so each branch
				// must advance by the right amount or later entries are misread.
				entryOffset += 0x10;
			} else {
				// Negative image index: nested frame, filled rectangle or skipped entry
				int targetSlot = ByteUtil.readShort(data, entryOffset + 2);
				// A second field that is not negative names another sheet slot. Its frame is drawn
				// at this entry's scaled offset, with the entry's zoom values taken as they are
				// rather than multiplied by the current zoom.
				if (targetSlot >= 0) {
					int childOffsetX = offsetX + ((ByteUtil.readShort(data, entryOffset + 4) * zoom) >> 12);
					int childOffsetY = offsetY + ((ByteUtil.readShort(data, entryOffset + 6) * zoomY) >> 12);
					int childZoom = ByteUtil.readUnsignedShort(data, entryOffset + 8);
					int childZoomY = ByteUtil.readUnsignedShort(data, entryOffset + 0xa);
					int entryCount1 = ByteUtil.readUnsignedShort(data, 2);
					// Child frame = frame count times frameOffset plus the reduced frame. For
					// example, count 4, frameOffset 2 and frame 1 give 9, which the child then
					// reduces by its own count.
					int childFrame = (entryCount1 * frameOffset) + previousFrame;

					this.drawFrame(canvas, childOffsetX, childOffsetY, childZoom, childZoomY, targetSlot, 0, childFrame);
					entryOffset += 0xc;
				} else {
					// Values from -1 to -0x3f draw an opaque rectangle: RGB comes from bytes
					// 12-14, then the masked bytes 15 and 16 go to fillRect.
					if (targetSlot > -0x40) {
						int rectX = ((ByteUtil.readShort(data, entryOffset + 4) * zoom) >> 12);
						int rectY = ((ByteUtil.readShort(data, entryOffset + 6) * zoomY) >> 12);
						int rectWidth = ((ByteUtil.readUnsignedShort(data, entryOffset + 8) * zoom) >> 12);
						int rectHeight = ((ByteUtil.readUnsignedShort(data, entryOffset + 0xa) * zoomY) >> 12);
						int rgb = (
								0xff000000
								+ (
										0x00ff0000 & ((0x000000ff & data[entryOffset + 0x0c + 0]) << 16)
								)
								+ (
										0x0000ff00 & ((0x000000ff & data[entryOffset + 0x0c + 1]) << 8)
								)
								+ (
										0x000000ff & data[entryOffset + 0x0c + 2] << 0
								)
						);
						canvas.fillRect(
							rgb,
							offsetX + rectX,
							offsetY + rectY,
							rectWidth,
							rectHeight,
							0x000000fc & data[entryOffset + 0x0f],
							0x000000ff & data[entryOffset + 0x10]
						);
						entryOffset += 0x11;
					} else if (targetSlot > -0x80) {
						// Lower ranges draw nothing and only skip 12, 14 or 5 bytes.
						entryOffset += 0xc;
					} else if (targetSlot > -0x100) {
						entryOffset += 0xe;
					} else if (targetSlot > -0x200) {
						entryOffset += 5;
					}
				}
			}
		}
	}
	
	@Override
	public final int parseFrameCount(byte[] data) {
		int newCount = ByteUtil.readUnsignedShort(data, 2);
		return newCount;
	}

	/**
	 * Sets the angle added to every entry's rotation; reset returns it to 0.
	 */
	public final void setIndex(int index) {
		this.index = index;
	}
	
	@Override
	public void reset() {
		super.reset();
		this.index = 0;
	}

	public final int getIndex() {
		return this.index;
	}
}
