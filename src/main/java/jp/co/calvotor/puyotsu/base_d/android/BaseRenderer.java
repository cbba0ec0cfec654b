/*
 * Drives GL drawing for the game view: each GLSurfaceView callback hands off to a GlRenderer, and
 * bitmaps queued in a BitmapQueue are uploaded to the engine's layer before drawing. A drawing
 * flag guarded by this object's monitor makes beginFrame wait until onDrawFrame or endFrame clears
 * it and calls notifyAll. When Mc3dBase is enabled, surface creation and size changes also suspend
 * and re-acquire or sync its 3D graphics. The ready flag turns true only at the end of
 * onSurfaceCreated and is turned off again by clearReady.
 */
package jp.co.calvotor.puyotsu.base_d.android;

import android.opengl.GLSurfaceView;

import jp.co.calvotor.puyotsu.render.gl.GlSurfaceManager;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public final class BaseRenderer implements GLSurfaceView.Renderer {
	private GlRenderer engine;
	private boolean ready;
	private boolean drawing;
	private BitmapQueue frameHandler;
	private DBaseForAndroid base;

	/**
	 * Creates a new BaseRenderer. Instantiates the GlRenderer helper.
	 */
	BaseRenderer(final DBaseForAndroid base) {
		engine = new GlRenderer(base);
		ready = false;
		frameHandler = new BitmapQueue();
		this.base = base;
	}

	public final void updateFrame() {
		if(Mc3dBase.isEnabled()){
			Mc3dBase.onSuspend();
			engine.release();
		}
	}

	/**
	 * The other way out of the handshake: it clears the flag and wakes any caller blocked in
	 * beginFrame, and releases GlSurfaceManager's cache only when asked.
	 */
	final synchronized void endFrame(boolean releaseCache) {
		engine.reset();
		drawing = false;
		if(releaseCache){
			GlSurfaceManager.release();
		}
		notifyAll();
	}

	/**
	 * Loops on wait until no frame is marked as drawing, and keeps waiting through interrupts. It
	 * then marks a frame only when the argument is true; with false, later callers don't block.
	 */
	final synchronized void beginFrame(boolean releaseCache) {
		while (drawing) {
			try {
				wait();
			} catch (InterruptedException ex) {
			}
		}
		drawing = releaseCache;
	}

	final synchronized boolean isReady() {
		return ready;
	}

	final synchronized void clearReady() {
		ready = false;
	}

	final GlRenderer getHelper() {
		return engine;
	}

	final BitmapQueue getFrameHandler() {
		return frameHandler;
	}

	/**
	 * Synchronized, so beginFrame and endFrame can't change the flag mid-frame; clearing it and
	 * calling notifyAll at the end releases a thread blocked in beginFrame.
	 */
	@Override
	public final synchronized void onDrawFrame(GL10 gl10) {
		engine.clearScreen(gl10);
		if (frameHandler.isReady()) {
			frameHandler.uploadAll(gl10, engine.getLayer());
		}
		engine.draw(gl10);
		engine.flush();
		drawing = false;
		notifyAll();
	}

	@Override
	public final void onSurfaceChanged(GL10 gl10, int width, int height) {
		if(Mc3dBase.isEnabled()){
			Mc3dBase.onSuspend();
			Mc3dBase.syncGraphics();
		}
		engine.resize(gl10, width, height);
	}

	@Override
	public final void onSurfaceCreated(GL10 gl, EGLConfig config) {
		if(Mc3dBase.isEnabled()){
			Mc3dBase.onSuspend();
			Mc3dBase.releaseGraphics();
			Mc3dBase.acquireGraphics();
		}
		engine.initGl(gl);
		
		GlSurfaceManager.setup(gl, engine);
		
		// This runs outside the monitor. While the game loop reports finished, pending bitmaps
		// keep being uploaded and the thread yields; then the scene is initialised.
		if (base.isLoaded()) {
			while (base.gameLoop.isFinished()) {
				if (frameHandler.isReady()) {
					frameHandler.uploadAll(gl, engine.getLayer());
				}
				Thread.yield();
			}
			base.gameLoop.initScene();
		}
		synchronized (this) {
			ready = true;
		}
	}
}
