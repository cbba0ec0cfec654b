/*
 * Holds a pixel rectangle and an optional TouchListener; notifyEvent forwards an action and its
 * coordinates to the listener, and drops them when the listener is null.
 */
package jp.co.calvotor.puyotsu.base_d.android;

import jp.co.calvotor.puyotsu.app.TouchListener;

public class ButtonRegion {
	protected int left;
	protected int top;
	protected int right;
	protected int bottom;
	protected TouchListener listener;

	public ButtonRegion(int left, int top, int right, int bottom, TouchListener listener) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
		this.listener = listener;
	}

	public final void notifyEvent(int action, int x, int y) {
		if(listener!=null){
			listener.onTouch(action, x, y);
		}
	}
 }
