package jp.co.calvotor.puyotsu.locallibrary.input;

import jp.co.calvotor.puyotsu.app.ScreenHost;
import jp.co.calvotor.puyotsu.app.TouchListener;
import jp.co.calvotor.puyotsu.base_d.android.ButtonRegion;
import jp.co.calvotor.puyotsu.base_d.android.TouchHandler;
import jp.co.calvotor.puyotsu.locallibrary.geom.Sprite;

/**
 * The touch areas of the current screen. Areas by id are tested for a tap through the host's
 * touch handler; key areas give the key bits that a touch at a point stands for.
 */
public final class SharedCache {
    private final ScreenHost host;
    private final ButtonRegion[] areas = new ButtonRegion[32];
    private final int[][] keyAreas = new int[32][];
    private int keyAreaCount;
    /** Set by clear(): the key pad's areas stay until the pad registers its areas anew. */
    private boolean keyAreasStale;

    public SharedCache(ScreenHost host) {
        this.host = host;
    }

    /** Drops every touch area; the key areas go when the next ones are added. */
    public final void clear() {
        for (int i = 0; i < areas.length; i++) {
            areas[i] = null;
        }
        keyAreasStale = true;
    }

    /** Forgets the touches so far, so a tap on the last screen does not reach the next. */
    public final void reset() {
        host.getInputController().clearPointers();
    }

    public final void setArea(int id, int x, int y, int width, int height, TouchListener listener) {
        areas[id] = new ButtonRegion(x, y, width, height, listener);
    }

    public final void setArea(int id, Sprite area) {
        setArea(id, area.x, area.y, area.width, area.height, null);
    }

    public final void addKeyArea(int x, int y, int width, int height, int flag) {
        if (keyAreasStale) {
            keyAreaCount = 0;
            keyAreasStale = false;
        }
        keyAreas[keyAreaCount++] = new int[] { x, y, width, height, flag };
    }

    /** The key bits of every key area that holds the point. */
    public final int cellAt(int x, int y) {
        int mask = 0;
        for (int i = 0; i < keyAreaCount; i++) {
            int[] area = keyAreas[i];
            if (x >= area[0] && x < area[0] + area[2] && y >= area[1] && y < area[1] + area[3]) {
                mask |= area[4];
            }
        }
        return mask;
    }

    /** A tap ended in area id this frame; the area's listener hears of it with the point. */
    public final boolean isTouched(int id) {
        ButtonRegion area = areas[id];
        TouchHandler touch = host.getInputController();
        if (area == null || !touch.hitTest(area)) {
            return false;
        }
        area.notifyEvent(id, touch.getHitX(), touch.getHitY());
        return true;
    }

    public final int getTouchX() {
        return host.getInputController().getHitX();
    }

    public final int getTouchY() {
        return host.getInputController().getHitY();
    }

    /** The swipe direction (8 left, 16 right, 64 down, 2 up), or -1. */
    public final int getKeyCode() {
        return host.getInputController().findActivePointer();
    }

    /** A quick flick down. */
    public final boolean isDropHeld() {
        return (host.getInputController().getDirectionFlags() & 64) != 0;
    }

    public final int getStartX() {
        return host.getInputController().getActiveX();
    }

    public final int getStartY() {
        return host.getInputController().getActiveY();
    }

    public final int getEndX() {
        return host.getInputController().getActiveLeft();
    }

    public final int getEndY() {
        return host.getInputController().getActiveTop();
    }
}
