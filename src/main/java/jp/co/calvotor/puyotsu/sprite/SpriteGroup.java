/*
 * Acts as a container sheet. On draw it reads the current frame's record table and scales the
 * position, size and angle of the entry at the frame's offset by its own origin and offset, then
 * renders each child there. update runs its own update and then each child's. reset empties the
 * list.
 */
package jp.co.calvotor.puyotsu.sprite;

import jp.co.calvotor.puyotsu.data.binary.ByteUtil;
import jp.co.calvotor.puyotsu.locallibrary.render.Canvas;
import jp.co.calvotor.puyotsu.locallibrary.render.SlotBank;
import jp.co.calvotor.puyotsu.locallibrary.util.Angle;
import jp.co.calvotor.puyotsu.locallibrary.util.collection.ObjectList;

// A SpriteSheet that positions and draws a list of child SpriteSheets from its current frame entry.
public class SpriteGroup extends SpriteSheet {
	
	// Fields
	private final ObjectList spriteList;
	private boolean scaled;
	
	// Constructor
	public SpriteGroup(int capacity) {
		// A capacity that is not positive is raised to 1 for the list.
		if (capacity <= 0) {
			capacity = 1;
		}
		
		this.spriteList = new ObjectList(capacity);
		this.clearItems();
	}
	
	// Private methods
	private void clearItems() {
		this.spriteList.clear();
		this.scaled = false;
	}
	
	// Public methods
	public final void add(Object item) {
		this.spriteList.add(item);
	}
	
	@Override
	protected final void draw(Canvas canvas, int offsetX, int offsetY) {
		SlotBank slotState = this.getSource();
		byte[] frameData = slotState.getSecondary(this.getFrameIndex());
		int frameIndex = this.getPosition();
		// The count byte is masked to read 0..255. When it is 0, the children are still iterated,
		// but none is positioned or drawn.
		int subEntryCount = (0x000000ff & frameData[4 + (frameIndex * 5) + 4]);
		int subEntryOffset = entryOffset(frameData, frameIndex);

		spriteList.refresh();
		spriteList.beginIteration();
		SpriteSheet sprite;
		
		while ((sprite = (SpriteSheet) spriteList.next()) != null) {
			if (subEntryCount > 0) {
				int xOrigin = ByteUtil.readShort(frameData, subEntryOffset + 4);
				int yOrigin = ByteUtil.readShort(frameData, subEntryOffset + 6);
				int cellWidth = ByteUtil.readShort(frameData, subEntryOffset + 8);
				int cellHeight = ByteUtil.readShort(frameData, subEntryOffset + 10);
				int originX;
				int originY;
				
				if (!scaled) {
					int oX = this.getOffsetX();
					int oY = this.getOffsetY();
					// Origin values are fixed point with 12 fraction bits: xOrigin 10 with
					// getOriginX 8192 gives 20, plus the group's own x offset.
					originX = ((xOrigin * getOriginX()) >> 12) + oX;
					originY = ((yOrigin * getOriginY()) >> 12) + oY;
				} else {
					int oX = this.getOffsetX();
					int oY = this.getOffsetY();
					int x = xOrigin;
					int w = cellWidth;
					// In scaled mode, the group's offset is multiplied by the entry's cell width
					// before the shift: x 10, origin 4096, offset 2 and width 2048 give
					// (40960+4096)>>12 = 11.
					originX = ((x * getOriginX()) + (oX * w)) >> 12;
					int y = yOrigin;
					int h = cellHeight;
					originY = ((y * getOriginY()) + (oY * h)) >> 12;
				}
				
				int targetWidth = (cellWidth * getOriginX()) >> 12;
				int targetHeight = (cellHeight * getOriginY()) >> 12;
				int objectIndex = Angle.convert(ByteUtil.readShort(frameData, subEntryOffset + 12));
				// The entry's angle is converted, offset by the group's index and normalized
				// before it is given to the child.
				objectIndex = Angle.normalize(objectIndex + this.getIndex());
				
				sprite.setOffset(originX, originY);
				sprite.setOrigin(targetWidth, targetHeight);
				sprite.setIndex(objectIndex);
				sprite.render(canvas, offsetX, offsetY);
			}
		}

		spriteList.endIteration();
	}
	
	@Override
	public void reset() {
		super.reset();
		this.clearItems();
	}
	
	@Override
	public void update() {
		super.update();
		this.spriteList.beginIteration();
		SpriteSheet sprite;
		while ((sprite = (SpriteSheet) this.spriteList.next()) != null) {
			sprite.update();
		}
		this.spriteList.endIteration();
	}
	
	public final void enableScaling() {
		this.scaled = true;
	}
}
