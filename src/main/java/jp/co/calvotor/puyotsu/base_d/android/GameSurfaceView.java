/*
 * A GLSurfaceView that owns the game's BaseRenderer and passes input to the activity. Key events
 * update the data store and frame timer, and touch goes to the input controller. Rendering runs in
 * when-dirty mode, so a frame is drawn only after requestRender. The override of requestRender
 * first starts the renderer's frame and swaps the helper's buffers. Pause releases Mc3dBase
 * graphics and pauses GlSurfaceManager.
 */
package jp.co.calvotor.puyotsu.base_d.android;

import android.opengl.GLSurfaceView;
import android.view.KeyEvent;
import android.view.MotionEvent;

import jp.co.calvotor.puyotsu.render.gl.GlSurfaceManager;

final class GameSurfaceView extends GLSurfaceView {
    private DBaseForAndroid activity;
    private BaseRenderer renderer;

    GameSurfaceView(DBaseForAndroid activity) {
        super(activity);
        this.activity = activity;
        setFocusable(true);
        setFocusableInTouchMode(true);
        this.renderer = new BaseRenderer(activity);
        // Mc3dBase.create runs after the renderer is built but before setRenderer, which starts the
        // GL thread.
        Mc3dBase.create(this);
        setRenderer(this.renderer);
        // Set after setRenderer, because the render mode applies to the GL thread that setRenderer
        // starts.
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    /**
     * Pushes a final frame update, then releases the Mc3dBase buffers.
     */
    public final void shutdown() {
        this.renderer.updateFrame();
        Mc3dBase.releaseBuffers();
    }

    final void setPaused(boolean paused) {
        this.renderer.endFrame(paused);
    }

    final void resumeRender() {
        this.renderer.beginFrame(false);
    }

    final boolean isRenderReady() {
        return this.renderer.isReady();
    }

    final void resetRender() {
        this.renderer.clearReady();
    }

    final GlRenderer getGraphics() {
        return this.renderer.getHelper();
    }

    final BitmapQueue getBitmapQueue() {
        return this.renderer.getFrameHandler();
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        this.activity.getDataStore().pressKey(keyCode);
        this.activity.getFrameTimer().keyDown(keyCode);
        // The back key is reported as handled, so the superclass never receives it. The key has
        // still been recorded above.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final boolean onKeyUp(int keyCode, KeyEvent event) {
        this.activity.getDataStore().releaseKey(keyCode);
        this.activity.getFrameTimer().keyDown(keyCode);
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public final void onPause() {
        // The superclass pause runs first, then the graphics are released, the renderer's frame is
        // ended as paused, and GlSurfaceManager is paused.
        super.onPause();
        Mc3dBase.releaseGraphics();
        this.renderer.endFrame(true);
        GlSurfaceManager.pause();
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        return this.activity.getInputController().onTouchEvent(event);
    }

    @Override
    public final void requestRender() {
        // The frame is opened and the buffers swapped before super.requestRender schedules the
        // draw on the GL thread.
        this.renderer.beginFrame(true);
        this.renderer.getHelper().swapBuffers();
        super.requestRender();
    }
}
