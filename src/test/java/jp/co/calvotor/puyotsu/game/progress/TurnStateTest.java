package jp.co.calvotor.puyotsu.game.progress;

import static org.junit.Assert.*;

import jp.co.calvotor.puyotsu.board.BattleController;
import jp.co.calvotor.puyotsu.board.GameContext;
import jp.co.calvotor.puyotsu.board.PlayerState;
import jp.co.calvotor.puyotsu.registry.Globals;
import org.junit.Before;
import org.junit.Test;

/** The mode rules: what a won stage records, which round, course or level comes next, when a mode ends. */
public class TurnStateTest {
    private TurnState turn;
    private ScoreTracker tracker;

    @Before
    public void setUp() {
        Globals.playerArray = new PlayerState[] { new PlayerState(0), new PlayerState(1) };
        Globals.gameContext = new GameContext();
        Globals.battleController = new BattleController();
        turn = Globals.turnState = new TurnState();
        tracker = Globals.scoreTracker = new ScoreTracker();
    }

    /** A won match as StageFlow settles it: the match's figures, then commit. */
    private void win(int target, int score, int frames) {
        turn.setTarget(target);
        Globals.battleController.cursor = 20;
        Globals.playerArray[0].status.endMatch(score, 20, frames);
        turn.commit();
    }

    @Test
    public void seriesCountsItsRoundsAndPicksTheNextSide() {
        turn.start(0);
        assertEquals(1, turn.getTarget());
        for (int round = 0; round < 3; round++) {
            assertEquals(round + 1, turn.computeValue());
            win(turn.getTarget(), 1000, 900);
            assertTrue(turn.tryAdvance());
            turn.setTarget(turn.getTarget() + 1);
        }
        // StageFlow ends the series once three rounds are recorded.
        assertEquals(3, tracker.getIndex());
        assertEquals(4, turn.getTarget());
    }

    @Test
    public void courseOpensTheNextCourseOnlyPastItsBand() {
        turn.start(1);
        // 1000 points in 140 seconds earn no time bonus: below the 15000 band of course 1, and
        // a bonus stage that does not open the next course ends the play.
        win(19, 1000, 140 * 30);
        assertFalse(turn.tryAdvance());
        assertEquals(1, turn.getCount());
        assertEquals(1000, tracker.getScore());
        // 10000 points in 20 seconds: 20 * 500 + 9500 time bonus, and 8 rank-1 stages counted
        // missing at 1000 each (the rank-2 stage first in the record stops the count).
        win(5, 10000, 20 * 30);
        assertTrue(turn.tryAdvance());
        assertEquals(2, turn.getCount());
        assertTrue(turn.isChanged());
        assertEquals(1000 + 10000 + 19500 + 8000, tracker.getScore());
        assertEquals(tracker.getScore(), Globals.playerArray[0].status.getScore());
    }

    @Test
    public void saveSlotLevelsAreRecordedByLevelAndTheLastOneEndsTheMode() {
        turn.start(2);
        win(3, 500, 900);
        assertEquals(3, tracker.getEntryType(2));
        assertEquals(3, tracker.getLastType());
        assertFalse(tracker.isFinished());
        win(36, 500, 900);
        assertTrue(tracker.isFinished());
        assertEquals(36, tracker.getLastType());
    }
}
