/*
 * Runs one stage as a frame-driven state machine. start() resets the turn state and selects state
 * 0; the caller then calls update() once per frame and draw() to paint the current state. States 0
 * to 3 load resources in the background, build the renderer, counters and menu, and fade in.
 * States 4 and 5 run the battle, and states 6 to 8 fade out and choose what follows. The outcome
 * is left in code for getCode(), and state changes only through enterState(), which also prepares
 * the fader or the round for the state entered.
 */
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

public final class StageFlow {

    /**
     * Current step of update() and draw(), from 0 to 8; changed only by enterState().
     */
    private int state;
    /**
     * Outcome of the stage: 14 when left by input, 15 when the battle ended with turn result 0,
     * and 16, 17, 12, 9 or 11 when chosen in state 8.
     */
    private int code;

    /**
     * States 3 and 7 both refresh the fader but with opposite indicator settings (-32, 255 versus
     * 32, 0), one for the fade after loading and one for the closing fade. State 4 starts the
     * round, and every other state only stores the number.
     */
    private void enterState(int newState) {
        if (newState != 3) {
            if (newState != 4) {
                if (newState == 7) {
                    Globals.fader.refresh();
                    Globals.fader.setIndicator(32, 0);
                }
            } else {
                Renderer renderer = Globals.renderer;
                int idx = Globals.scoreTracker.getIndex();
                ScoreTracker t = Globals.scoreTracker;
                // Only a turn type of 1 passes its count; for example, type 1 with count 4 passes
                // 4, while any other type passes -1.
                renderer.startRound(idx, ScoreTracker.isSpecialMode(), Globals.turnState.getType() == 1 ? Globals.turnState.getCount() : -1);
            }
        } else {
            Globals.fader.refresh();
            Globals.fader.setIndicator(-32, 255);
        }
        this.state = newState;
    }

    /**
     * Reloads the counter for one slot from resource buffer 15 and hands its sprite to the
     * renderer as that slot's player view. State 1 calls it for slots 0 and 1.
     */
    private static void refreshSlot(int slot) {
        Globals.counters[slot].load(Globals.resourceFactory.getBuffer(15));
        Globals.counters[slot].reset();
        Renderer renderer = Globals.renderer;
        AnimationBase sprite = Globals.counters[slot].getSprite();
        Player player = Globals.playerArray[slot].player;
        renderer.setPlayerView(slot, sprite);
    }

    /**
     * Turns the preview field, the menu layer and the renderer buffer at -1 on or off together.
     */
    public static void setEnabled(boolean enabled) {
        Globals.previewField.setEnabled(enabled);
        Globals.menuLayer.setEnabled(enabled);
        Globals.renderer.resetBuffer(-1, enabled);
    }

    public StageFlow() {
        // Stays -1 until update() reaches a path that sets an outcome.
        this.code = -1;
    }

    /**
     * Only works while the battle controller's type is 0. The input mask, touch area 2 of the
     * shared cache or force each set code 14. The sound plays only on a real press or touch, so a
     * forced exit stays silent.
     */
    private boolean tryAdvance(boolean force) {
        if (Globals.battleController.getType() != 0) {
            return false;
        }
        if (Globals.inputState.isPressed(1048576) || force || Globals.sharedCache.isTouched(2)) {
            this.code = 14;
            if (force) {
                return true;
            }
            Globals.audio.playSe(27);
            return true;
        }
        return false;
    }

    /**
     * Clears the touch areas and sets the preview layout from settings option 2. When option 0 is
     * 1, it registers one touch area for each row of size table 1, using the row's four values and
     * the preview cursor.
     */
    public static void initStage() {
        int i = 0;
        Globals.sharedCache.clear();
        Globals.previewField.setLayoutMode(FlowHelper.isIdle(), 2);
        if (FlowHelper.isActive()) {
            while (i < SizeTable.sizes[1].length) {
                Globals.sharedCache.setArea(i, SizeTable.sizes[1][i][0], SizeTable.sizes[1][i][1], SizeTable.sizes[1][i][2], SizeTable.sizes[1][i][3], Globals.previewField.cursor);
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
                // Buffers 1 and 3 get values from the turn state, and the others get 0. They only
                // load once the loader starts, so all bindings are made before start().
                Globals.renderer.loadBuffer(Globals.streamLoader, 0, 0);
                Globals.renderer.loadBuffer(Globals.streamLoader, 1, Globals.turnState.getTarget());
                Globals.renderer.loadBuffer(Globals.streamLoader, 2, 0);
                Globals.renderer.loadBuffer(Globals.streamLoader, 3, Globals.turnState.computeValue());
                Globals.renderer.loadBuffer(Globals.streamLoader, 4, 0);
                Globals.menuLayer.bind(Globals.streamLoader);
                Globals.previewField.bind(Globals.streamLoader);
                Globals.streamLoader.start();
                enterState(1);
                Globals.sceneRenderer.fadeIn();
                return 0;
            case 1:
                // Waits for the loading started in state 0. The result screen still updates every
                // frame here, including the frame of the transition.
                if (!Globals.streamLoader.isActive()) {
                    Globals.renderer.prepare();
                    Globals.renderer.init();
                    Globals.renderer.finishRound();
                    Globals.playerArray[0].status.setLevel(0);
                    refreshSlot(0);
                    refreshSlot(1);
                    // Gives the battle controller a new random value from 0 up to but not
                    // including Integer.MAX_VALUE for each stage.
                    Globals.battleController.setValue(Random.nextInt(Integer.MAX_VALUE));
                    Globals.renderer.setPieceView(0, Globals.counters[0].getSprite());
                    Globals.renderer.setViewSprite(Globals.counters[0].getSprite(), 0);
                    Globals.renderer.startPlayerEffect(0);
                    Globals.renderer.setPieceView(1, Globals.counters[1].getSprite());
                    Globals.renderer.setViewSprite(Globals.counters[1].getSprite(), 1);
                    Globals.renderer.startPlayerEffect(1);
                    Globals.renderer.startRoundLoop();
                    Globals.renderer.startEnd();
                    Globals.renderer.startGarbage();
                    Globals.renderer.showResult();
                    Globals.renderer.showEnd();
                    Globals.renderer.hideEnd();
                    Globals.menuLayer.prepare();
                    Globals.menuLayer.start();
                    Globals.previewField.start();
                    Globals.previewField.setMode(FlowHelper.isIdle(), FlowHelper.isActive());
                    // The touch areas are set up only after the menu and preview field have
                    // started and had their modes set.
                    initStage();
                    Globals.sceneRenderer.fadeOut();
                    enterState(2);
                }
                Globals.sceneRenderer.isInState(0);
                return 0;
            case 2:
                // Waits until the scene renderer has left its state 3 before starting the fader.
                if (!Globals.sceneRenderer.isInState(3)) {
                    enterState(3);
                }
                return 0;
            case 3:
                if (Globals.fader.allReady()) {
                    enterState(4);
                    return 0;
                }
                Globals.fader.update();
                return 0;
            case 4:
                if (tryAdvance(force)) {
                    return 2;
                }
                // Until the renderer reports that its intro has finished, the battle controller
                // ticks and the screen is refreshed each frame. Once it finishes, the board is
                // released and the battle begins in state 5.
                if (Globals.renderer.advanceState()) {
                    Globals.renderer.showReady();
                    Globals.renderer.releaseBoard();
                    Globals.battleController.begin();
                    Tag tag = Globals.tag;
                    enterState(5);
                    return 0;
                }
                Globals.battleController.tick();
                FlowHelper.resetScreen();
                return 0;
            case 5:
                if (tryAdvance(force)) {
                    return 2;
                }
                Tag tag2 = Globals.tag;
                // The tick result selects the path: 3 goes straight to the closing fade, 1 clears
                // the touch areas and refreshes the turn state but keeps playing, and 2 ends the
                // battle.
                int a = Globals.battleController.tick();
                if (a == 3) {
                    enterState(7);
                    return 0;
                }
                if (a == 1) {
                    Globals.sharedCache.clear();
                    Globals.turnState.refreshState();
                }
                if (a == 2) {
                    // A turn result of 0 commits the turn and returns 2 at once, skipping the
                    // fade; otherwise player 0's value and offset are added to the score before
                    // fading.
                    if (Globals.turnState.getResult() == 0) {
                        Globals.turnState.commit();
                        this.code = 15;
                        enterState(6);
                        return 2;
                    }
                    TurnState turnState = Globals.turnState;
                    Globals.scoreTracker.add(Globals.playerArray[0].status.getValue(), Globals.playerArray[0].status.getOffset());
                    enterState(7);
                    return 0;
                }
                FlowHelper.resetScreen();
                return 0;
            case 6:
                // State 6 waits one more frame before making its decision in state 8, without a
                // fade.
                enterState(8);
                return 0;
            case 7:
                if (!Globals.fader.allReady()) {
                    Globals.fader.update();
                    return 0;
                }
                enterState(8);
                // falls through so the stage is finished in the same frame
            case 8:
                Tag tag3 = Globals.tag;
                int previousType = Globals.turnState.getType();
                // Turn result 1 ends with code 16. Otherwise the stage is either finished (code
                // 17), unable to advance (code 17), or advanced with a code that depends on the
                // turn type.
                if (Globals.turnState.getResult() == 1) {
                    Globals.turnState.update(false);
                    this.code = 16;
                } else {
                    int type = Globals.turnState.getType();
                    int processed = Globals.scoreTracker.getIndex();
                    int target = Globals.turnState.getTarget();
                    int count = Globals.turnState.getCount();
                    // Decides whether the series is complete. For type 0, the score index must
                    // reach 3, so index 3 is done and index 2 is not. For type 1, the target must
                    // be 36, or 37 with count 6. For type 2, the score tracker must be finished.
                    // Any other type is never done.
                    boolean done = type == 0 ? processed >= 3 : type == 1 ? (target == 36 || (target == 37 && count == 6)) ? true : type == 2 ? Globals.scoreTracker.isFinished() : false : type == 2 ? Globals.scoreTracker.isFinished() : false;
                    if (done) {
                        if (previousType == 2) {
                            ContinueSlots continueSlots = Globals.continueSlots;
                            // Type 2 saves the continue data both when the series is complete and
                            // when it advances.
                            ContinueSlots.saveContinue(Globals.turnState.getLevel(), Globals.scoreTracker);
                        }
                        Globals.turnState.update(true);
                        this.code = 17;
                    } else if (!Globals.turnState.tryAdvance()) {
                        Globals.turnState.update(false);
                        this.code = 17;
                    } else {
                        switch (previousType) {
                            case 0:
                                // Type 0 moves on by raising the target by one, so the loads in
                                // state 0 read the new target next time.
                                Globals.turnState.setTarget(Globals.turnState.getTarget() + 1);
                                this.code = 12;
                                break;
                            case 1:
                                this.code = 9;
                                break;
                            case 2:
                                ContinueSlots continueSlots2 = Globals.continueSlots;
                                ContinueSlots.saveContinue(Globals.turnState.getLevel(), Globals.scoreTracker);
                                this.code = 11;
                                break;
                            default:
                                this.code = 12;
                                break;
                        }
                    }
                }
                return 1;
            default:
                break;
        }
        return 0;
    }

    public final void start() {
        Globals.turnState.resetState();
        enterState(0);
    }

    /**
     * States 0 and 8 show only a filled screen, states 1 and 2 add the scene fade, and states 3 to
     * 7 draw the result layers. States 3 and 7 also draw the fader on top of the layers.
     */
    public final void draw() {
        switch (this.state) {
            case 0:
                Globals.canvas.fill(-16777216);
                return;
            case 1:
                Globals.canvas.fill(-16777216);
                Globals.sceneRenderer.drawFade(Globals.canvas);
                return;
            case 2:
                Globals.canvas.fill(-16777216);
                Globals.sceneRenderer.drawFade(Globals.canvas);
                return;
            case 3:
                FlowHelper.drawLayers();
                Globals.fader.draw(Globals.canvas);
                return;
            case 4:
                FlowHelper.drawLayers();
                return;
            case 5:
                FlowHelper.drawLayers();
                return;
            case 6:
                FlowHelper.drawLayers();
                return;
            case 7:
                FlowHelper.drawLayers();
                Globals.fader.draw(Globals.canvas);
                return;
            case 8:
                Globals.canvas.fill(-16777216);
                return;
            default:
                return;
        }
    }
}
