package jp.co.calvotor.puyotsu.mode.result;

import jp.co.calvotor.puyotsu.battle.hud.Renderer;
import jp.co.calvotor.puyotsu.util.math.Random;
import jp.co.calvotor.puyotsu.board.Player;
import jp.co.calvotor.puyotsu.game.Tag;
import jp.co.calvotor.puyotsu.game.progress.ScoreTracker;
import jp.co.calvotor.puyotsu.game.progress.TurnState;
import jp.co.calvotor.puyotsu.locallibrary.animation.AnimationBase;
import jp.co.calvotor.puyotsu.ranking.ContinueSlots;
import jp.co.calvotor.puyotsu.registry.Globals;
import jp.co.calvotor.puyotsu.tables.rank.SizeTable;

/**
 * Frame-driven stage sequence. update() advances at most one state per call, except 7, which falls
 * into 8. draw() renders whichever state update() left it in.
 */
public final class StageFlow {

    /**
     * 0 setup, 1 wait for sound, 2 result screen, 3 fade, 4 and 5 icon sequence, 6 early end, 7
     * fade, 8 final outcome.
     */
    private int state;
    /**
     * Outcome code read through getCode(); stays -1 until an exit path sets it.
     */
    private int code;

    /**
     * Side effects run before the state is stored. Fades in 3 and 7 start here, so stepping them
     * always begins from a fresh fade.
     */
    private void enterState(int newState) {
        if (newState != 3) {
            if (newState != 4) {
                if (newState == 7) {
                    Globals.saveDataA.refresh();
                    // Opposite direction to state 3, which starts at 255 and steps by -32.
                    Globals.saveDataA.setIndicator(32, 0);
                }
            } else {
                Renderer renderer = Globals.stageN;
                int idx = Globals.itemCatalogB.getIndex();
                ScoreTracker t = Globals.itemCatalogB;
                // The count is only passed for catalog type 1; every other type sends -1.
                renderer.startRound(idx, ScoreTracker.isSpecialMode(), Globals.itemCatalog.getType() == 1 ? Globals.itemCatalog.getCount() : -1);
            }
        } else {
            Globals.saveDataA.refresh();
            Globals.saveDataA.setIndicator(-32, 255);
        }
        this.state = newState;
    }

    private static void refreshSlot(int slot) {
        // Graphic is set and reset before the sprite is fetched, so the renderer receives the
        // reset sprite.
        Globals.stageArray[slot].load(Globals.resourceFactory.getBuffer(15));
        Globals.stageArray[slot].reset();
        Renderer renderer = Globals.stageN;
        AnimationBase sprite = Globals.stageArray[slot].getSprite();
        Player player = Globals.playerArray[slot].player;
        renderer.setPlayerView(slot, sprite);
    }

    public static void setEnabled(boolean enabled) {
        Globals.stageQ.setEnabled(enabled);
        Globals.stageP.setEnabled(enabled);
        // One flag drives all three layers, so they are always switched together.
        Globals.stageN.resetBuffer(-1, enabled);
    }

    public StageFlow() {
        this.code = -1;
    }

    /**
     * Sets code 14 and reports an early exit. Never fires unless the icon set's type is 0. A
     * forced exit skips sound 27.
     */
    private boolean tryAdvance(boolean force) {
        if (Globals.iconSet.getType() != 0) {
            return false;
        }
        if (Globals.fontCache.isPressed(1048576) || force || Globals.sharedCache.isTouched(2)) {
            this.code = 14;
            if (force) {
                return true;
            }
            Globals.settings.playSe(27);
            return true;
        }
        return false;
    }

    public static void initStage() {
        int i = 0;
        Globals.sharedCache.clear();
        // Rectangles come from row 1 of SizeTable; each entry needs at least four values.
        Globals.stageQ.setLayoutMode(FlowHelper.isIdle(), 2);
        // With isActive() false the shared cache is left empty after clear().
        if (FlowHelper.isActive()) {
            while (i < SizeTable.sizes[1].length) {
                Globals.sharedCache.setArea(i, SizeTable.sizes[1][i][0], SizeTable.sizes[1][i][1], SizeTable.sizes[1][i][2], SizeTable.sizes[1][i][3], Globals.stageQ.cursor);
                i++;
            }
        }
    }

    public final int getCode() {
        return this.code;
    }

    // Returns 0 while running, 1 when the stage has finished and 2 when it was left early.
    public final int update(boolean force) {
        switch (this.state) {
            case 0:
                Globals.stageN.loadBuffer(Globals.soundPlayer, 0, 0);
                Globals.stageN.loadBuffer(Globals.soundPlayer, 1, Globals.itemCatalog.getTarget());
                Globals.stageN.loadBuffer(Globals.soundPlayer, 2, 0);
                Globals.stageN.loadBuffer(Globals.soundPlayer, 3, Globals.itemCatalog.computeValue());
                Globals.stageN.loadBuffer(Globals.soundPlayer, 4, 0);
                Globals.stageP.bind(Globals.soundPlayer);
                Globals.stageQ.bind(Globals.soundPlayer);
                Globals.soundPlayer.start();
                enterState(1);
                Globals.sceneRenderer.fadeIn();
                return 0;
            case 1:
                // Waits for the loading started in state 0. The result screen still updates every
                // frame here, including the frame of the transition.
                if (!Globals.soundPlayer.isActive()) {
                    Globals.stageN.prepare();
                    Globals.stageN.init();
                    Globals.stageN.finishRound();
                    Globals.playerArray[0].status.setLevel(0);
                    refreshSlot(0);
                    refreshSlot(1);
                    Globals.iconSet.setValue(Random.nextInt(Integer.MAX_VALUE));
                    Globals.stageN.setPieceView(0, Globals.stageArray[0].getSprite());
                    Globals.stageN.setViewSprite(Globals.stageArray[0].getSprite(), 0);
                    Globals.stageN.startPlayerEffect(0);
                    Globals.stageN.setPieceView(1, Globals.stageArray[1].getSprite());
                    Globals.stageN.setViewSprite(Globals.stageArray[1].getSprite(), 1);
                    Globals.stageN.startPlayerEffect(1);
                    Globals.stageN.startRoundLoop();
                    Globals.stageN.startEnd();
                    Globals.stageN.startGarbage();
                    Globals.stageN.showResult();
                    Globals.stageN.showEnd();
                    Globals.stageN.hideEnd();
                    Globals.stageP.prepare();
                    Globals.stageP.start();
                    Globals.stageQ.start();
                    Globals.stageQ.setMode(FlowHelper.isIdle(), FlowHelper.isActive());
                    initStage();
                    Globals.sceneRenderer.fadeOut();
                    enterState(2);
                }
                Globals.sceneRenderer.isInState(0);
                return 0;
            case 2:
                // Stays in 2 until the result screen reports it has ended.
                if (!Globals.sceneRenderer.isInState(3)) {
                    enterState(3);
                }
                return 0;
            case 3:
                // Checked before stepping, so the frame that finds the fade done moves on without
                // another step.
                if (Globals.saveDataA.allReady()) {
                    enterState(4);
                    return 0;
                }
                Globals.saveDataA.update();
                return 0;
            case 4:
                // An early exit leaves the state unchanged and returns 2 with code 14.
                if (tryAdvance(force)) {
                    return 2;
                }
                if (Globals.stageN.advanceState()) {
                    Globals.stageN.showReady();
                    Globals.stageN.releaseBoard();
                    Globals.iconSet.begin();
                    Tag tag = Globals.storage;
                    enterState(5);
                    return 0;
                }
                Globals.iconSet.tick();
                FlowHelper.resetScreen();
                return 0;
            case 5:
                if (tryAdvance(force)) {
                    return 2;
                }
                Tag tag2 = Globals.storage;
                int a = Globals.iconSet.tick();
                // Tick result 3 ends the sequence with a fade; 1 refreshes and keeps going; 2
                // settles the round.
                if (a == 3) {
                    enterState(7);
                    return 0;
                }
                if (a == 1) {
                    Globals.sharedCache.clear();
                    Globals.itemCatalog.refreshState();
                }
                if (a == 2) {
                    // Result 0 commits and leaves early with code 15. State 6 then moves on to 8.
                    if (Globals.itemCatalog.getResult() == 0) {
                        Globals.itemCatalog.commit();
                        this.code = 15;
                        enterState(6);
                        return 2;
                    }
                    TurnState turnState = Globals.itemCatalog;
                    Globals.itemCatalogB.add(Globals.playerArray[0].status.getValue(), Globals.playerArray[0].status.getOffset());
                    enterState(7);
                    return 0;
                }
                FlowHelper.resetScreen();
                return 0;
            case 6:
                enterState(8);
                return 0;
            case 7:
                if (!Globals.saveDataA.allReady()) {
                    Globals.saveDataA.update();
                    return 0;
                }
                enterState(8);
                // falls through so the stage is finished in the same frame
            case 8:
                Tag tag3 = Globals.storage;
                // Captured before tryAdvance(), so the switch below uses the type the round was
                // played with.
                int previousType = Globals.itemCatalog.getType();
                if (Globals.itemCatalog.getResult() == 1) {
                    Globals.itemCatalog.update(false);
                    this.code = 16;
                } else {
                    int type = Globals.itemCatalog.getType();
                    int processed = Globals.itemCatalogB.getIndex();
                    int target = Globals.itemCatalog.getTarget();
                    int count = Globals.itemCatalog.getCount();
                    // Type 0 finishes after three processed; type 1 at target 36, or 37 with count
                    // 6 (37 with count 5 is not done); type 2 when finished; any other type never.
                    boolean done = type == 0 ? processed >= 3 : type == 1 ? (target == 36 || (target == 37 && count == 6)) ? true : type == 2 ? Globals.itemCatalogB.isFinished() : false : type == 2 ? Globals.itemCatalogB.isFinished() : false;
                    if (done) {
                        if (previousType == 2) {
                            ContinueSlots continueSlots = Globals.rankingCell;
                            ContinueSlots.saveContinue(Globals.itemCatalog.getLevel(), Globals.itemCatalogB);
                        }
                        Globals.itemCatalog.update(true);
                        this.code = 17;
                    } else if (!Globals.itemCatalog.tryAdvance()) {
                        Globals.itemCatalog.update(false);
                        this.code = 17;
                    } else {
                        switch (previousType) {
                            case 0:
                                // Type 0 moves to the next target before reporting code 12.
                                Globals.itemCatalog.setTarget(Globals.itemCatalog.getTarget() + 1);
                                this.code = 12;
                                break;
                            case 1:
                                this.code = 9;
                                break;
                            case 2:
                                ContinueSlots continueSlots2 = Globals.rankingCell;
                                ContinueSlots.saveContinue(Globals.itemCatalog.getLevel(), Globals.itemCatalogB);
                                this.code = 11;
                                break;
                            default:
                                this.code = 12;
                                break;
                        }
                    }
                }
                // State 8 always reports the stage finished; the outcome is in code.
                return 1;
            default:
                break;
        }
        return 0;
    }

    public final void start() {
        // The catalog is reset before state 0 reads its target and value.
        Globals.itemCatalog.resetState();
        enterState(0);
    }

    public final void draw() {
        switch (this.state) {
            case 0:
                Globals.screenHolder.fill(-16777216);
                return;
            case 1:
                Globals.screenHolder.fill(-16777216);
                Globals.sceneRenderer.drawFade(Globals.screenHolder);
                return;
            case 2:
                Globals.screenHolder.fill(-16777216);
                Globals.sceneRenderer.drawFade(Globals.screenHolder);
                return;
            case 3:
                // Fade states draw the overlay over the rendered board.
                FlowHelper.applyPalette();
                Globals.saveDataA.draw(Globals.screenHolder);
                return;
            case 4:
                FlowHelper.applyPalette();
                return;
            case 5:
                FlowHelper.applyPalette();
                return;
            case 6:
                FlowHelper.applyPalette();
                return;
            case 7:
                FlowHelper.applyPalette();
                Globals.saveDataA.draw(Globals.screenHolder);
                return;
            case 8:
                Globals.screenHolder.fill(-16777216);
                return;
            default:
                return;
        }
    }
}
