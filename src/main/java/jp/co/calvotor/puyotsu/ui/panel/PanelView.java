/*
 * Contract for next-area panels, which NextView renders, updates, polls and hides.
 */
package jp.co.calvotor.puyotsu.ui.panel;

import jp.co.calvotor.puyotsu.locallibrary.entity.EntityList;

public interface PanelView {

	public abstract void stop();
		public abstract void render(EntityList aList, int aCount, int anIndex, int aMode);
	public abstract void setState(boolean aFlag);
	public abstract boolean isFinished();
}
