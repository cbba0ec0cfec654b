/*
 * Draws frames like its parent sheet, then calls playSe with x for every marker whose id equals
 * the frame number just drawn.
 */
package jp.co.calvotor.puyotsu.sprite;

import jp.co.calvotor.puyotsu.audio.AudioPresenter;
import jp.co.calvotor.puyotsu.locallibrary.render.Canvas;

// Frame animation that notifies its presenter when given frames are drawn.
public final class MarkerSprite extends SpriteSheet {
	
	// Fields
	private AudioPresenter target;
	private Marker[] markers;
	
	// Constructor
	public MarkerSprite(AudioPresenter target, int[][] markerData) {
		this.target = target;

		int numMarkers = markerData.length;
		this.markers = new Marker[numMarkers];
		for (int i = 0; i < numMarkers; i++) {
			// Each markerData row needs at least two ints: index 0 becomes x and index 1 the frame
			// id.
			this.markers[i] = new Marker(this, markerData[i][0], markerData[i][1]);
		}
	}
	
	// Protected methods
	@Override
	protected final void drawFrame(
			Canvas canvas,
			int offsetX,
			int offsetY,
			int zoom,
			int zoomY,
			int frameIndex,
			int frameOffset,
			int previousFrame
	) {
		super.drawFrame(canvas, offsetX, offsetY, zoom, zoomY, frameIndex, frameOffset, previousFrame);
		for (int i = 0; i < this.markers.length; i++) {
			// Compares the frame number as passed in, before the parent reduces it. Nested frames
			// drawn by the parent also come through here.
			if (this.markers[i].id == previousFrame) {
				this.target.playSe(this.markers[i].x);
			}
		}
	}
}
