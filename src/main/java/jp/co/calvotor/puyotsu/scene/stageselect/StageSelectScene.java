/*
 * Shows the stage list of the current course and lets the player pick the next stage with keys or
 * touch. The chosen stage id is stored in turnState, and the scene then leaves with a result code.
 * The course index is turnState.getCount() - 1 and selects a row of STAGE_TABLE. Entries for which
 * scoreTracker.containsType is true form a bit mask that the cursor skips, and only the first
 * length-1 entries of a row take part. update() steps through loading (0), fade (1), intro (2,
 * only when turnState reports a change), selection (3), the confirm animation (4) and fade-out
 * then enqueue (5).
 */
package jp.co.calvotor.puyotsu.scene.stageselect;

import jp.co.calvotor.puyotsu.game.progress.ScoreTracker;
import jp.co.calvotor.puyotsu.locallibrary.geom.Sprite;
import jp.co.calvotor.puyotsu.locallibrary.scene.Step;
import jp.co.calvotor.puyotsu.registry.Globals;

public final class StageSelectScene implements Step {

    // Stage ids of each course, one row per course.
    private static final int[][] STAGE_TABLE = {
        { 5, 6, 7, 8, 9, 10, 11, 12, 37 },
        { 13, 14, 15, 16, 17, 18, 19 },
        { 20, 21, 22, 23, 24, 25 },
        { 26, 27, 28, 29, 30 },
        { 31, 32, 33 },
        { 34, 35, 36, 37 },
    };

    /**
     * Values 0 to 5 as listed above; render also branches on this.
     */
    private int state;

    /**
     * Row index into STAGE_TABLE, 0 to 5. Row 5 gets no cursor movement and uses only touch area
     * 0.
     */
    private int currentStage;

    /**
     * Index within the row. It is 0..length-2 for selectable entries, or length-1 once countType
     * reports every entry done.
     */
    private int cursor;

    private int stageCount;

    /**
     * Bit i is set when entry i of the row passes containsType.
     */
    private int lockMask;

    /**
     * Taken from turnState.isChanged; when true, state 1 moves to the intro state 2 instead of
     * straight to 3.
     */
    private boolean isBonusStage;

    private int resultCode;

    /**
     * For course 5, returns the last index (3, stage 37) when type 35 is held and either score >=
     * 180000 with counter 0 or the target is already 37. For example, score 200000, counter 0 and
     * type 35 give 3; otherwise it returns countType(6). Other courses just use cursor.
     */
    private int computeCursorIndex(int stage, int score, int counter, boolean hasItem) {
        if (stage != 5) return this.cursor;
        if (hasItem && (score >= 180000 && counter == 0 || Globals.turnState.getTarget() == 37)) {
            return StageSelectScene.STAGE_TABLE[5].length - 1;
        }
        return Globals.scoreTracker.countType(stage + 1);
    }

    /**
     * Every cursor change from keys or touch goes through here, so each one plays the move sound.
     */
    private void setCursor(int index) {
        this.cursor = index;
        Globals.stageSelectView.setCursor(this.cursor);
        Globals.audio.playSe(1);
    }

    private static boolean isUnlocked(int stage, int index) {
        return Globals.scoreTracker.containsType(StageSelectScene.STAGE_TABLE[stage][index]);
    }

    private void confirmStage(int stage) {
        // Course 5 still sets its target from the computed index, but the view receives 0. State 4
        // then waits for the view's confirm animation.
        int index = this.computeCursorIndex(stage, Globals.scoreTracker.getScore(), Globals.scoreTracker.getCounter(), Globals.scoreTracker.containsType(35));
        Globals.stageSelectView.confirm(stage == 5 ? 0 : index);
        Globals.turnState.setTarget(StageSelectScene.STAGE_TABLE[stage][index]);
        this.state = 4;
        Globals.audio.playSe(2);
    }

    /**
     * true passes a step of -64 from 255, false a step of +64 from 0.
     */
    private static void fadeScreen(boolean fadeIn) {
        Globals.fader.refresh();
        if (fadeIn) {
            Globals.fader.setIndicator(-64, 255);
            return;
        }
        Globals.fader.setIndicator(64, 0);
    }

    private static int buildUnlockMask(int stage) {
        // Leaves out the row's last entry. For course 4 (31, 32, 33), only 31 and 32 are tested;
        // if both pass, the mask is 0b11.
        int count = StageSelectScene.STAGE_TABLE[stage].length - 1;
        int mask = 0;
        for (int index = 0; index < count; ++index) {
            if (!StageSelectScene.isUnlocked(stage, index)) continue;
            mask |= 1 << index;
        }
        return mask;
    }

    private int findFirstFreeCursor(int stage) {
        // Returns the lowest index whose bit is clear, or length-1 if every bit is set. The mask
        // comes from currentStage, and every caller passes currentStage as stage.
        int mask = StageSelectScene.buildUnlockMask(this.currentStage);
        int index = 0;
        while (index < StageSelectScene.STAGE_TABLE[stage].length - 1 && (1 << index & mask) != 0) {
            ++index;
        }
        return index;
    }

    private void enterResultState(int code) {
        // Starts the fade-out, and state 5 enqueues code once the fader is ready.
        StageSelectScene.fadeScreen(false);
        this.state = 5;
        this.resultCode = code;
    }

    private void loadStageList() {
        // Rebuilds the touch cache so that area id i matches view touch area i. The touch checks
        // in state 3 index the cache by those ids.
        Globals.sharedCache.reset();
        Globals.sharedCache.clear();
        this.stageCount = Globals.stageSelectView.getTouchAreaCount();
        for (int index = 0; index < this.stageCount; ++index) {
            Sprite area = Globals.stageSelectView.getTouchArea(index);
            Globals.sharedCache.setArea(index, area.x, area.y, area.width, area.height, null);
        }
    }

    /**
     * This also selects (1, 9) in sequence and requests scene 21. Callers return right after
     * it, which skips the view update for that frame.
     */
    private static void playSelectSound() {
        Globals.sequence.configure(1, 9);
        Globals.sceneManager.enqueueLoad(21);
        Globals.audio.playSe(2);
    }

    @Override
    public final void enter() {
        this.state = 0;
        Globals.stageSelectView.load(Globals.streamLoader);
        Globals.streamLoader.start();
        StageSelectScene.fadeScreen(true);
    }

    @Override
    public final void update(boolean flag) {
        switch (this.state) {
            case 0: {
                // The early returns in this state skip the view update at the end of update.
                if (Globals.streamLoader.isActive()) return;
                this.state = 1;
                this.resultCode = 0;
                this.currentStage = Globals.turnState.getCount() - 1;
                int stage = this.currentStage;
                // Course 5 starts at 0. When countType equals length-1, the cursor starts on the
                // last entry, e.g. course 2 with a count of 5 starts at 5. Otherwise it starts on
                // the first clear bit.
                this.cursor = stage == 5 ? 0 : (Globals.scoreTracker.countType(stage + 1) == StageSelectScene.STAGE_TABLE[stage].length - 1 ? StageSelectScene.STAGE_TABLE[stage].length - 1 : this.findFirstFreeCursor(stage));
                this.isBonusStage = Globals.turnState.isChanged();
                this.lockMask = StageSelectScene.buildUnlockMask(this.currentStage);
                Globals.stageSelectView.clear();
                int score = Globals.scoreTracker.getScore();
                int threshold = ScoreTracker.getThreshold(this.currentStage + 1);
                ScoreTracker tracker = Globals.scoreTracker;
                int remaining = tracker.getRemaining(Globals.turnState.getCount());
                int index = this.computeCursorIndex(this.currentStage, score, Globals.scoreTracker.getCounter(), Globals.scoreTracker.containsType(35));
                Globals.stageSelectView.setup(this.currentStage, index, score, threshold, remaining, this.lockMask, this.isBonusStage);
                this.loadStageList();
                Globals.audio.setVolume(10);
                return;
            }
            case 1: {
                // The fader is advanced only here and in state 5.
                if (!Globals.fader.allReady()) {
                    Globals.fader.update();
                    break;
                }
                this.state = this.isBonusStage ? 2 : 3;
                break;
            }
            case 2: {
                if (Globals.inputState.isPressed(1048576)) {
                    StageSelectScene.playSelectSound();
                    return;
                }
                // Waits for the view's intro to end, then allows selection.
                if (Globals.stageSelectView.isIntroPlaying()) break;
                this.state = 3;
                break;
            }
            case 3: {
                if (Globals.inputState.isPressed(1048576)) {
                    StageSelectScene.playSelectSound();
                    return;
                }
                // Cursor moves skip the stages whose bit is set in the course mask.
                if (Globals.inputState.isPressed(8208)) {
                    // Moves only outside course 5 and while the count is at most length-2. Below
                    // 0, the cursor wraps to the highest clear bit, scanning down from length-2.
                    // For example, in course 1 (7 entries) with bits 5 and 4 set, it lands on 3.
                    if (this.currentStage != 5 && Globals.scoreTracker.countType(this.currentStage + 1) <= StageSelectScene.STAGE_TABLE[this.currentStage].length - 2) {
                        int target = this.cursor;
                        int mask = StageSelectScene.buildUnlockMask(this.currentStage);
                        while (true) {
                            if (--target < 0) {
                                int stage = this.currentStage;
                                int top = StageSelectScene.STAGE_TABLE[stage].length - 2;
                                int wrapMask = StageSelectScene.buildUnlockMask(this.currentStage);
                                int steps = top;
                                int candidate = top;
                                while (steps >= 0 && (1 << candidate & wrapMask) != 0) {
                                    --steps;
                                    --candidate;
                                }
                                target = candidate;
                            } else if ((1 << target & mask) != 0) continue;
                            this.setCursor(target);
                            break;
                        }
                    }
                } else if (Globals.inputState.isPressed(16448)) {
                    // Stepping past length-2 wraps to the first clear bit; indexes with set bits
                    // are skipped on the way.
                    if (this.currentStage != 5 && Globals.scoreTracker.countType(this.currentStage + 1) <= StageSelectScene.STAGE_TABLE[this.currentStage].length - 2) {
                        int target = this.cursor;
                        int mask = StageSelectScene.buildUnlockMask(this.currentStage);
                        while (true) {
                            if (++target >= StageSelectScene.STAGE_TABLE[this.currentStage].length - 1) {
                                target = this.findFirstFreeCursor(this.currentStage);
                            } else if ((1 << target & mask) != 0) continue;
                            this.setCursor(target);
                            break;
                        }
                    }
                } else if (Globals.inputState.isPressed(65568)) {
                    // Confirming sets state to 4, so the touch handling below is skipped on the
                    // same frame.
                    this.confirmStage(this.currentStage);
                }
                // Touch is checked on the same frame, after any key handling that did not confirm.
                if (this.state != 3) break;
                if (this.currentStage == 5) {
                    if (!Globals.sharedCache.isTouched(0)) break;
                    this.confirmStage(this.currentStage);
                    break;
                }
                // Once every entry is counted, only touch area length-1 confirms.
                if (Globals.scoreTracker.countType(this.currentStage + 1) >= StageSelectScene.STAGE_TABLE[this.currentStage].length - 1) {
                    if (!Globals.sharedCache.isTouched(StageSelectScene.STAGE_TABLE[this.currentStage].length - 1)) break;
                    this.confirmStage(this.currentStage);
                    break;
                }
                // Only the first touched id is handled. Touching the cursor's entry confirms it,
                // touching another clear entry moves the cursor there, and touching a set entry
                // does nothing.
                for (int index = 0; index < StageSelectScene.STAGE_TABLE[this.currentStage].length - 1; ++index) {
                    if (!Globals.sharedCache.isTouched(index)) continue;
                    if (!StageSelectScene.isUnlocked(this.currentStage, index)) {
                        if (index == this.cursor) {
                            this.confirmStage(this.currentStage);
                            break;
                        }
                        this.setCursor(index);
                        break;
                    }
                    break;
                }
                break;
            }
            case 4: {
                if (Globals.inputState.isPressed(1048576)) {
                    StageSelectScene.playSelectSound();
                    return;
                }
                // Waits for the view's confirm animation, then fades out with result 13.
                if (Globals.stageSelectView.isConfirming()) break;
                this.enterResultState(13);
                break;
            }
            case 5: {
                // Enqueues the result code once the fade-out is ready.
                if (!Globals.fader.allReady()) {
                    Globals.fader.update();
                    break;
                }
                Globals.sceneManager.enqueue(this.resultCode);
                break;
            }
        }
        // Skipped on the frames that return early in state 0 or after playSelectSound.
        Globals.stageSelectView.update();
    }

    @Override
    public final void exit() {
        // Unlike the menu scene's exit, this also pauses audio.
        Globals.stageSelectView.release(false);
        Globals.sharedCache.reset();
        Globals.sharedCache.clear();
        Globals.audio.pause();
        System.gc();
    }

    @Override
    public final void restore() {
        // A pending sequence entry sends the scene out with result 3. Touch areas are
        // re-registered on every resume either way.
        if (Globals.sequence.getIndex() != -1) {
            this.enterResultState(3);
        }
        this.loadStageList();
    }

    @Override
    public final void render() {
        // State 0 draws only the fader, states 1 and 5 draw the view and the fader, and states 2
        // to 4 draw the view alone.
        switch (this.state) {
            case 0: {
                Globals.fader.draw(Globals.canvas);
                break;
            }
            case 1: 
            case 5: {
                Globals.stageSelectView.draw(Globals.canvas);
                Globals.fader.draw(Globals.canvas);
                break;
            }
            case 2: 
            case 3: 
            case 4: {
                Globals.stageSelectView.draw(Globals.canvas);
                break;
            }
        }
    }

    @Override
    public final void suspend() {
        // Passes true to release; startLoading reloads what was released.
        Globals.stageSelectView.release(true);
    }

    @Override
    public final void startLoading() {
        Globals.stageSelectView.reload(Globals.streamLoader);
        Globals.streamLoader.start();
    }

    @Override
    public final boolean loadStep() {
        boolean loading;
        // Returns true while the loader is busy; when it is idle, calls onLoadFinished and returns
        // false.
        if (Globals.streamLoader.isActive()) {
            loading = true;
            return loading;
        }
        Globals.stageSelectView.onLoadFinished();
        loading = false;
        return loading;
    }
}
