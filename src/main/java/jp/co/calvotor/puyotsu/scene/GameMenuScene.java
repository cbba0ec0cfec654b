/*
 * Runs the options menu as a Step whose state field sequences loading, fade-in, input and
 * fade-out. enter starts streamLoader; update polls it, seeds gamePanel from settings and
 * registers touch regions in sharedCache through buildItems. While taking input, keys move a
 * cursor over a BUTTON_MAP row, and touches are matched against TRANSITION_TABLE and the
 * sharedCache regions. Both paths change settings through applyOption and leave through
 * beginTransition. The cursor is mirrored to gamePanel every input frame, and exit saves settings.
 */
package jp.co.calvotor.puyotsu.scene;

import jp.co.calvotor.puyotsu.locallibrary.geom.Sprite;
import jp.co.calvotor.puyotsu.locallibrary.scene.Step;
import jp.co.calvotor.puyotsu.registry.Globals;
import jp.co.calvotor.puyotsu.ui.panel.GamePanel;

/**
 * Menu scene driven by state: 1 waits for streamLoader, 0 fades in, 2 takes key and touch input,
 * and 3 fades out and then loads pendingIndex. page picks the BUTTON_MAP row and which touch items
 * are live.
 */
public final class GameMenuScene implements Step {
    /**
     * Each row is one touch region, indexed as in sharedCache and items. Column 0 is a base level,
     * column 1 is passed to getPieceOffset as a flag by comparing it with 0, and column 2 is
     * passed as is. Columns 3 and 4 are subtracted from the level when not singlePlayer and when
     * hasOption. Row 17's values are not read, because buildItems uses the meter position for it.
     */
    private static final int[][] ITEM_TABLE = {
        {0, 0, 1, 0, 0},
        {0, 1, 1, 0, 0},
        {1, 0, 1, 0, 0},
        {1, 1, 1, 0, 0},
        {2, 0, 1, 0, 0},
        {2, 1, 1, 0, 0},
        {3, 0, 1, 0, 0},
        {3, 1, 1, 0, 0},
        {1, 0, 2, 1, 0},
        {1, 1, 2, 1, 0},
        {2, 0, 1, 1, 0},
        {2, 1, 1, 1, 0},
        {0, 0, 2, 0, 0},
        {0, 1, 2, 0, 0},
        {3, 0, 0, 1, 1},
        {4, 0, 0, 0, 0},
        {4, 0, 0, 0, 0},
        {5, 0, 0, 0, 0}
    };

    /**
     * Option handled at each cursor position, one row per page. Values 7 to 10 are actions rather
     * than settings: 7 leaves with pendingIndex 8, 8 shows page 0, 9 shows page 1, and 10 leaves
     * with pendingIndex 4. Column 5 is the meter position.
     */
    private static final int[][] BUTTON_MAP = {
        {0, 1, 2, 3, 9, 10},
        {6, 4, 5, 7, 8, 10}
    };

    /**
     * Maps each option to the cursor position that holds it in BUTTON_MAP, so a touch moves the
     * cursor onto what it changed; for example option 5 gives 2, and BUTTON_MAP[1][2] is 5.
     */
    private static final int[] COST_TABLE = {0, 1, 2, 3, 1, 2, 0, 3, 4, 4, 5};

    /**
     * Rows read as page, items index, option and direction, where direction 0 increases the
     * option. The touch loop scans them in order and stops at the first row whose item the touch
     * has newly entered. For example, a fresh touch inside items[3] on page 0 matches row 3 and
     * decreases option 1.
     */
    private static final int[][] TRANSITION_TABLE = {
        {0, 0, 0, 0},
        {0, 1, 0, 1},
        {0, 2, 1, 0},
        {0, 3, 1, 1},
        {0, 4, 2, 0},
        {0, 5, 2, 1},
        {0, 6, 3, 0},
        {0, 7, 3, 1},
        {1, 10, 5, 0},
        {1, 11, 5, 1}
    };

    private int state;
    /**
     * Both flags are set only in setup; together they decide which page 1 positions moveCursor
     * skips and which options touches may change.
     */
    private boolean singlePlayer;
    private boolean hasOption;
    /**
     * Position 0 to 5 in the current BUTTON_MAP row, where 5 is the meter that confirmSelection
     * treats as the exit.
     */
    private int cursor;
    /**
     * Scene index handed to sceneManager when the fade-out ends; 8 goes through enqueueLoad, any
     * other value through enqueue.
     */
    private int pendingIndex;
    private int page;
    /**
     * items index the touch is currently on, or -1 after a frame without a usable touch; it keeps
     * a held touch from acting again every frame.
     */
    private int lastHit;
    /**
     * Same order as ITEM_TABLE; the touch loop tests these rectangles directly instead of asking
     * sharedCache.
     */
    private Sprite[] items;

    /**
     * fader is reset before each fade; states 0 and 3 wait on its isDone().
     */
    private static void setFade(boolean fadeIn) {
        Globals.fader.refresh();
        if (fadeIn) {
            Globals.fader.setIndicator(-64, 255);
            return;
        }
        Globals.fader.setIndicator(64, 0);
    }

    /**
     * Rebuilds every sharedCache region from gamePanel, and resume calls it again. The level is
     * clamped at 0. For example, row 14 {3,0,0,1,1} gives 3 - 1 - 1 = 1 when not singlePlayer and
     * hasOption.
     */
    private void buildItems() {
        // Clearing and resetting first means the regions set below replace whatever sharedCache
        // held before.
        Globals.sharedCache.clear();
        Globals.sharedCache.reset();
        this.items = new Sprite[ITEM_TABLE.length];
        for (int i = 0; i < ITEM_TABLE.length; i++) {
            Sprite spritePieceOffset;
            // Index 17 is the meter, whose rectangle does not depend on singlePlayer or hasOption.
            if (i == 17) {
                spritePieceOffset = Globals.gamePanel.getMeterPosition();
            } else {
                int level = ITEM_TABLE[i][0];
                if (!this.singlePlayer) {
                    level -= ITEM_TABLE[i][3];
                }
                if (this.hasOption) {
                    level -= ITEM_TABLE[i][4];
                }
                if (level < 0) {
                    level = 0;
                }
                spritePieceOffset = Globals.gamePanel.getPieceOffset(level, ITEM_TABLE[i][1] == 0, ITEM_TABLE[i][2]);
            }
            // The same rectangle goes to sharedCache for isTouched and to items for the hit test
            // in update, so both touch checks share one geometry.
            Globals.sharedCache.setArea(i, spritePieceOffset.x, spritePieceOffset.y, spritePieceOffset.width, spritePieceOffset.height, null);
            this.items[i] = spritePieceOffset;
        }
    }

    /**
     * Sets the cursor for a page switch or an exit, and plays effect 2 on every call. The value is
     * used as is, except for mode 1 with value 0 when not singlePlayer and hasOption, where the
     * cursor lands on 1 instead; BUTTON_MAP[1][0] is option 6, which touches change only when
     * singlePlayer. Mode 2 skips setMode, and state 3 sets mode 2 itself when pendingIndex is 8.
     */
    private void selectOption(int mode, int value) {
        int newCursor = (mode != 1 || value != 0 || this.singlePlayer || !this.hasOption) ? value : 1;
        this.cursor = newCursor;
        if (mode != 2) {
            Globals.gamePanel.setMode(mode, newCursor);
        }
        Globals.audio.playSe(2);
    }

    /**
     * Option 4 is left unchanged while hasOption. Otherwise gamePanel is told before settings
     * changes, and effect 1 plays only when something was applied.
     */
    private void applyOption(int option, boolean increase) {
        if (option != 4 || !this.hasOption) {
            Globals.gamePanel.setNext(option, increase);
            if (increase) {
                Globals.settings.increaseOption(option);
            } else {
                Globals.settings.decreaseOption(option);
            }
            Globals.audio.playSe(1);
        }
    }

    /**
     * Used by the touch paths: after applying, the cursor jumps to the option's own position and
     * the meter is switched off.
     */
    private void applyOptionAt(int option, boolean increase, int newCursor) {
        applyOption(option, increase);
        this.cursor = newCursor;
        Globals.gamePanel.setMeterActive(false);
    }

    /**
     * Steps through positions 0 to 5 with wraparound, turning the meter on when landing on 5 and
     * off when leaving it. On page 1, positions are skipped by how many of (not singlePlayer) and
     * hasOption hold: with one, position 3 is skipped; with both, 2 and 3 are. For example, with
     * both, moving up from 4 goes to 3 and then to 1, and moving down from 1 goes to 2 and then to
     * 4.
     */
    private void moveCursor(boolean up) {
        if (up) {
            this.cursor--;
            if (this.cursor < 0) {
                this.cursor = 5;
                Globals.gamePanel.setMeterActive(true);
            } else if (this.cursor == 3) {
                if (this.page == 1) {
                    int soloOffset = this.singlePlayer ? 0 : 1;
                    int optionOffset = this.hasOption ? 1 : 0;
                    if (soloOffset + optionOffset == 1) {
                        this.cursor = 2;
                    } else if (soloOffset + optionOffset == 2) {
                        this.cursor = 1;
                    }
                }
            } else if (this.cursor == 4) {
                Globals.gamePanel.setMeterActive(false);
            }
        } else {
            this.cursor++;
            if (this.cursor > 5) {
                this.cursor = 0;
                Globals.gamePanel.setMeterActive(false);
            } else if (this.cursor == 5) {
                Globals.gamePanel.setMeterActive(true);
            }
            if (this.page == 1) {
                int soloOffset = this.singlePlayer ? 0 : 1;
                int optionOffset = this.hasOption ? 1 : 0;
                if ((this.cursor == 3 && soloOffset + optionOffset == 1) || (this.cursor == 2 && soloOffset + optionOffset == 2)) {
                    this.cursor = 4;
                }
            }
        }
        Globals.audio.playSe(1);
    }

    /**
     * Two-step confirm: a first call moves the cursor onto the meter and activates it, and a call
     * while already on the meter leaves through beginTransition(4).
     */
    private void confirmSelection() {
        if (this.cursor != 5) {
            this.cursor = 5;
            Globals.gamePanel.setMeterActive(true);
            Globals.audio.playSe(1);
            return;
        }
        Globals.gamePanel.setMeterActive(false);
        beginTransition(4);
        Globals.audio.playSe(2);
    }

    /**
     * Starts the fade-out and stores the target; state 3 in update completes the exit once the
     * fader is ready.
     */
    private void beginTransition(int index) {
        setFade(false);
        this.state = 3;
        this.pendingIndex = index;
    }

    @Override
    public void enter() {
        // State 1 limits render to the fader and makes update wait on streamLoader; the fade-in
        // set here advances only once state 0 calls fader.update.
        this.state = 1;
        Globals.gamePanel.upload(Globals.streamLoader);
        Globals.streamLoader.start();
        setFade(true);
    }

    @Override
    public void update(boolean skipped) {
        switch (this.state) {
            case 0:
                // When the fader is ready, the state switches without another fader step, so input
                // is read from the next frame.
                if (Globals.fader.allReady()) {
                    this.state = 2;
                } else {
                    Globals.fader.update();
                }
                break;
            case 1:
                // Setup runs once, when streamLoader stops reporting active, the same signal
                // isLoading uses.
                if (!Globals.streamLoader.isActive()) {
                    // Every menu field is reset here on each completed load; restore does not pass
                    // through this branch and keeps the earlier cursor and flags.
                    this.state = 0;
                    this.singlePlayer = true;
                    this.hasOption = false;
                    this.cursor = 0;
                    this.pendingIndex = 0;
                    this.page = 0;
                    this.lastHit = -1;
                    Globals.gamePanel.rebuild();
                    GamePanel gamePanel = Globals.gamePanel;
                    boolean hasOption = this.hasOption;
                    boolean singlePlayer = this.singlePlayer;
                    // relayout gets ten values: options 0 to 6 from settings and zeros for the
                    // rest.
                    int[] values = new int[10];
                    for (int i = 0; i < values.length; i++) {
                        values[i] = i < 7 ? Globals.settings.getOption(i) : 0;
                    }
                    gamePanel.relayout(hasOption, singlePlayer, values);
                    Globals.gamePanel.setMode(0, 0);
                    buildItems();
                    return;
                }
                return;
            case 2:
                // keyPage records the page before keys act, so the touch checks can tell whether a
                // key turned the page this frame.
                int keyPage = this.page;
                if (this.page < 2) {
                    // Key masks are tested in a fixed order and only the first match acts, so at
                    // most one key action happens per frame.
                    if (Globals.inputState.isPressed(1048576)) {
                        beginTransition(4);
                        Globals.audio.playSe(2);
                    } else if (Globals.inputState.isPressed(4100)) {
                        moveCursor(true);
                    } else if (Globals.inputState.isPressed(33024)) {
                        moveCursor(false);
                    } else if (Globals.inputState.isPressed(8208)) {
                        // The increase and decrease keys skip the action entries 7 to 10.
                        int option = BUTTON_MAP[this.page][this.cursor];
                        if (option != 7 && option != 8 && option != 9 && option != 10 && option != -1) {
                            applyOption(option, true);
                        }
                    } else if (Globals.inputState.isPressed(16448)) {
                        int option = BUTTON_MAP[this.page][this.cursor];
                        if (option != 7 && option != 8 && option != 9 && option != 10 && option != -1) {
                            applyOption(option, false);
                        }
                    } else if (Globals.inputState.isPressed(65568)) {
                        int option = BUTTON_MAP[this.page][this.cursor];
                        // This key runs the action at the cursor; for options 0 to 6 it does
                        // nothing.
                        if (option == 7) {
                            selectOption(2, this.cursor);
                            beginTransition(8);
                            Globals.audio.playSe(2);
                        } else if (option == 8) {
                            this.page = 0;
                            selectOption(0, 0);
                            Globals.audio.playSe(2);
                        } else if (option == 9) {
                            this.page = 1;
                            selectOption(1, 0);
                            Globals.audio.playSe(2);
                        } else if (option == 10) {
                            beginTransition(4);
                            Globals.audio.playSe(2);
                        }
                    }
                }
                int touchX = Globals.sharedCache.getTouchX();
                int touchY = Globals.sharedCache.getTouchY();
                boolean hitAndNotConsumed = false;
                // A touch is processed only when both coordinates are set, no key has left the
                // menu and the page is unchanged. Any other frame clears lastHit, so the next
                // touch on the same item reacts again.
                if (touchX != -1 && touchY != -1 && this.state == 2 && this.page == keyPage) {
                    for (int row = 0; row < TRANSITION_TABLE.length; row++) {
                        if (this.page != TRANSITION_TABLE[row][0]) {
                            continue;
                        }
                        int itemIndex = TRANSITION_TABLE[row][1];
                        Sprite sprite = this.items[itemIndex];
                        boolean inside = touchX >= sprite.x && touchX < sprite.x + sprite.width && touchY >= sprite.y && touchY < sprite.y + sprite.height;
                        // React only when the touch moves onto an item it was not already on
                        if (!inside || this.lastHit == itemIndex) {
                            continue;
                        }
                        this.lastHit = itemIndex;
                        int option = TRANSITION_TABLE[row][2];
                        // Option 6 is ignored unless singlePlayer, and options 4 and 5 while
                        // hasOption; in both cases the loop still stops at this row.
                        if (this.singlePlayer || option != 6) {
                            if (this.hasOption && (option == 4 || option == 5)) {
                                break;
                            }
                            if (option != 10) {
                                // Direction 0 increases, and the cursor then moves to the option's
                                // own position through COST_TABLE. For example, row 9 decreases
                                // option 5 and puts the cursor on 2.
                                applyOptionAt(option, TRANSITION_TABLE[row][3] == 0, COST_TABLE[option]);
                                // Setting this stops the region checks below from applying the
                                // same touch a second time.
                                hitAndNotConsumed = true;
                                break;
                            }
                            confirmSelection();
                        }
                        break;
                    }
                } else if (this.lastHit != -1) {
                    this.lastHit = -1;
                }
                // Region 17 is the meter and is checked before any page item. Touches wait while a
                // key has left the menu or turned the page this frame.
                if (!hitAndNotConsumed && this.page != 2 && this.state == 2 && this.page == keyPage) {
                    if (Globals.sharedCache.isTouched(17)) {
                        confirmSelection();
                    } else if (this.page == 0) {
                        // Regions 0 to 7 come in pairs for options 0 to 3, even indexes increasing
                        // and odd ones decreasing, matching the first eight TRANSITION_TABLE rows.
                        if (Globals.sharedCache.isTouched(0)) {
                            applyOptionAt(0, true, COST_TABLE[0]);
                        } else if (Globals.sharedCache.isTouched(1)) {
                            applyOptionAt(0, false, COST_TABLE[0]);
                        } else if (Globals.sharedCache.isTouched(2)) {
                            applyOptionAt(1, true, COST_TABLE[1]);
                        } else if (Globals.sharedCache.isTouched(3)) {
                            applyOptionAt(1, false, COST_TABLE[1]);
                        } else if (Globals.sharedCache.isTouched(4)) {
                            applyOptionAt(2, true, COST_TABLE[2]);
                        } else if (Globals.sharedCache.isTouched(5)) {
                            applyOptionAt(2, false, COST_TABLE[2]);
                        } else if (Globals.sharedCache.isTouched(6)) {
                            applyOptionAt(3, true, COST_TABLE[3]);
                        } else if (Globals.sharedCache.isTouched(7)) {
                            applyOptionAt(3, false, COST_TABLE[3]);
                        } else if (Globals.sharedCache.isTouched(16)) {
                            this.page = 1;
                            selectOption(1, 0);
                        }
                    } else if (this.singlePlayer && Globals.sharedCache.isTouched(12)) {
                        applyOptionAt(6, true, COST_TABLE[6]);
                    } else if (this.singlePlayer && Globals.sharedCache.isTouched(13)) {
                        applyOptionAt(6, false, COST_TABLE[6]);
                    } else if (!this.hasOption && Globals.sharedCache.isTouched(8)) {
                        applyOptionAt(4, true, COST_TABLE[4]);
                    } else if (!this.hasOption && Globals.sharedCache.isTouched(9)) {
                        applyOptionAt(4, false, COST_TABLE[4]);
                    } else if (!this.hasOption && Globals.sharedCache.isTouched(10)) {
                        applyOptionAt(5, true, COST_TABLE[5]);
                    } else if (!this.hasOption && Globals.sharedCache.isTouched(11)) {
                        applyOptionAt(5, false, COST_TABLE[5]);
                    } else if (Globals.sharedCache.isTouched(14)) {
                        selectOption(2, COST_TABLE[7]);
                        beginTransition(8);
                    } else if (Globals.sharedCache.isTouched(15)) {
                        this.page = 0;
                        selectOption(0, 0);
                    }
                }
                // The panel mirrors cursor every input frame, after both keys and touches have
                // moved it.
                Globals.gamePanel.setMeter(this.cursor);
                Globals.gamePanel.advanceNext();
                break;
            case 3:
                // pendingIndex 8 switches the panel to mode 2 and goes through enqueueLoad; any
                // other index is enqueued directly.
                if (Globals.fader.allReady()) {
                    if (this.pendingIndex == 8) {
                        Globals.gamePanel.setMode(2, -1);
                        Globals.sceneManager.enqueueLoad(this.pendingIndex);
                        break;
                    } else {
                        Globals.sceneManager.enqueue(this.pendingIndex);
                        break;
                    }
                } else {
                    Globals.fader.update();
                    break;
                }
            default:
                break;
        }
        // Runs for states 0, 2 and 3; state 1 has already returned.
        Globals.gamePanel.update();
    }

    @Override
    public void exit() {
        // Frees panel state with invalidate(false), drops all touch regions and saves settings,
        // which applyOption changes directly; suspend instead passes true.
        Globals.gamePanel.invalidate(false);
        Globals.sharedCache.clear();
        Globals.sharedCache.reset();
        Globals.settings.save();
        System.gc();
    }

    @Override
    public void restore() {
        // Rebuilds the touch regions, then resumes input on page 1 with no loading or fade.
        buildItems();
        this.state = 2;
        this.page = 1;
        Globals.audio.setVolume(10);
    }

    @Override
    public void render() {
        // State 1 shows only the fader, states 0 and 3 draw the panel with the fader over it, and
        // state 2 draws the panel alone.
        switch (this.state) {
            case 0:
            case 3:
                Globals.gamePanel.drawAll(Globals.canvas);
                Globals.fader.draw(Globals.canvas);
                return;
            case 1:
                Globals.fader.draw(Globals.canvas);
                return;
            case 2:
                Globals.gamePanel.drawAll(Globals.canvas);
                return;
            default:
                return;
        }
    }

    @Override
    public void suspend() {
        Globals.gamePanel.invalidate(true);
    }

    @Override
    public void startLoading() {
        // Adds the panel's rendered data to streamLoader and starts it; loadStep then polls until
        // it stops.
        Globals.gamePanel.appendRendered(Globals.streamLoader);
        Globals.streamLoader.start();
    }

    @Override
    public boolean loadStep() {
        // Reports loading while streamLoader is active; every call that returns false also calls
        // finishLoading.
        if (Globals.streamLoader.isActive()) {
            return true;
        }
        Globals.gamePanel.finishLoading();
        return false;
    }
}
