package jp.co.calvotor.puyotsu.mode.result;

import jp.co.calvotor.puyotsu.registry.Globals;

public final class FlowHelper {

    public static boolean isIdle() {
        // True when the ranking has no entries of kind 2.
        return Globals.ranking.getOption(2) == 0;
    }

    public static boolean isActive() {
        return Globals.ranking.getOption(0) == 1;
    }

    public static void resetScreen() {
        Globals.stageN.update();
        Globals.stageN.resetResult();
        // Unlike hideLayers(), this also resets the result and passes the current icon to the
        // garbage slot.
        Globals.stageN.setGarbageSlot(Globals.iconSet.current);
        Globals.stageQ.update();
    }

    public static void hideLayers() {
        Globals.stageN.update();
        Globals.stageQ.update();
    }

    public static void applyPalette() {
        // Layers are written in a fixed order onto the same screen; stageQ is bound last.
        Globals.stageN.draw(Globals.screenHolder);
        Globals.stageN.writeCounters(Globals.screenHolder);
        Globals.stageN.writeScores(Globals.screenHolder);
        Globals.stageN.writeAll(Globals.screenHolder, true);
        Globals.stageN.writeMarks(Globals.screenHolder);
        Globals.stageN.writeStage(Globals.screenHolder);
        Globals.stageQ.draw(Globals.screenHolder);
    }

}
