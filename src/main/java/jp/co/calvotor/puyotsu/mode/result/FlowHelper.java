package jp.co.calvotor.puyotsu.mode.result;

import jp.co.calvotor.puyotsu.registry.Globals;

public final class FlowHelper {

    public static boolean isIdle() {
        // True when settings option 2 is 0.
        return Globals.settings.getOption(2) == 0;
    }

    public static boolean isActive() {
        return Globals.settings.getOption(0) == 1;
    }

    public static void resetScreen() {
        Globals.renderer.update();
        Globals.renderer.resetResult();
        // Unlike updateLayers(), this also resets the result and passes the current icon to the
        // garbage slot.
        Globals.renderer.setGarbageSlot(Globals.battleController.current);
        Globals.previewField.update();
    }

    public static void updateLayers() {
        Globals.renderer.update();
        Globals.previewField.update();
    }

    public static void drawLayers() {
        // Layers are written in a fixed order onto the same screen; previewField is bound last.
        Globals.renderer.draw(Globals.canvas);
        Globals.renderer.writeCounters(Globals.canvas);
        Globals.renderer.writeScores(Globals.canvas);
        Globals.renderer.writeAll(Globals.canvas, true);
        Globals.renderer.writeMarks(Globals.canvas);
        Globals.renderer.writeStage(Globals.canvas);
        Globals.previewField.draw(Globals.canvas);
    }

}
