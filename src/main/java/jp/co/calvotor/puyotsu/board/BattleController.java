package jp.co.calvotor.puyotsu.board;

import jp.co.calvotor.puyotsu.engine.random.Rng;
import jp.co.calvotor.puyotsu.registry.Globals;
import jp.co.calvotor.puyotsu.tables.Tables;
import jp.co.calvotor.puyotsu.tables.TimingTable;
import jp.co.calvotor.puyotsu.tables.rank.RankTable;

/**
 * The match of player 0 against the CPU player 1: begin sets both players up, tick runs one frame
 * of both and reports the outcome.
 */
public final class BattleController {
    /** Rule flags of a match: garbage limit per turn, all clear, 13th row and lift. */
    private static final int RULES = 0x4A01C;

    /** Upper bound of a pending garbage slot. */
    public int cap = 999;
    /** Offsetting is switched off. */
    public boolean disabled;
    /** Piece gravity: 256 times this is added each frame (65536 per row). */
    public int fallRate;
    /** Pieces player 0 has placed in the match. */
    public int cursor;
    /** Frames since the match began. */
    public int current;
    private boolean danger;
    /** 0 while the match is playing (pause allowed), 1 once it is decided, 2 after. */
    private int type;
    /** 1 player 0 won, 2 player 0 lost. */
    private int choice;
    private int seed;
    private int wait;

    public final void setValue(int seed) {
        this.seed = seed;
    }

    public final boolean isDanger() {
        return danger;
    }

    public final void setDanger(boolean danger) {
        this.danger = danger;
    }

    public final int getType() {
        return type;
    }

    public final int getChoice() {
        return choice;
    }

    public final void begin() {
        GameRange range = Globals.gameContext.range;
        StageConfig config = TimingTable.rangeTable;
        int target = Globals.turnState.getTarget();
        Rng.setSeed(seed);
        fallRate = 8;
        cursor = 0;
        current = 0;
        danger = false;
        type = 0;
        choice = 0;
        for (int i = 0; i < 2; i++) {
            PlayerState p = Globals.playerArray[i];
            FallSpeed rules = p.padState;
            rules.reset();
            // Chain power in 1/32 units, as ScoreState.calcScore and the CPU read it.
            for (int c = 0; c < 24; c++) {
                rules.chainPower[c][0] = Tables.defaultSizes[c][0] << 5;
                rules.chainPower[c][1] = Tables.defaultSizes[c][1] << 5;
            }
            for (int m = 1; m < 32; m++) {
                rules.colorBonus[m] = config.columns[FallSpeed.colorTable[m] - 1];
            }
            for (int g = 0; g < 12; g++) {
                rules.groupBonus[g] = config.rows[g];
            }
            rules.tick = RULES;
            rules.popCount = range.shift;
            rules.minChain = 1;
            rules.baseSpeed = range.width;
            rules.level = range.offset;
            p.level = 0;
            rules.updateSpeed();

            p.isCpu = i == 1;
            p.rank = seed + i;
            p.chainStep = seed + i;
            p.gameOver = false;
            p.comboTimer = 0;
            p.spawnTimer = 0;
            p.lineClearCount = 0;
            p.hardDropCount = 0;
            p.disabledMask = 0;
            p.garbage.reset();
            // Rows 0 to 14 of columns 1 to 6 are the field; the walls and the floor stay.
            for (int row = 0; row < 15; row++) {
                for (int col = 1; col < 7; col++) {
                    PuyoPiece.resetPiece(p.garbage.cells[(row << 3) + col]);
                }
            }
            p.scoreBoard = new ScoreState(p);
            p.attackQueue.reset();
            p.attackQueue.count = 30;
            for (int k = 0; k < 2; k++) {
                p.sprites[k].refresh();
            }
            p.gameUi.showChain(0);
            p.input.reset();
            p.nextBuffer.reset();
            p.player.reset();
            p.player.spawnPair();
        }
        Globals.playerArray[1].opponentState.startGame(RankTable.values[target], target, Globals.playerArray[1].padState, target);
        wait = 1;
    }

    /**
     * Returns 1 on the frame the match is decided, 2 once the result has been shown, otherwise 0.
     */
    public final int tick() {
        PlayerState[] players = Globals.playerArray;
        if (wait == 0) {
            return 0;
        }
        if (type != 0) {
            for (int i = 0; i < 2; i++) {
                players[i].garbage.updateCells();
            }
            if (--wait > 0) {
                return 0;
            }
            type = 2;
            return 2;
        }
        current++;
        boolean over = true;
        for (int i = 0; i < 2; i++) {
            PlayerState p = players[i];
            p.level++;
            over &= GameStateMachine.advance(p);
            p.garbage.updateCells();
        }
        cursor = players[0].hardDropCount;
        // A player who tops out first makes the other one the winner.
        for (int i = 0; i < 2; i++) {
            int phase = players[i].garbage.getPhase();
            PuyoBoard other = players[1 - i].garbage;
            if ((phase == 34 || phase == 35) && other.getPhase() < 34) {
                other.score = 0;
                other.setPhase(37);
            }
        }
        if (!over) {
            return 0;
        }
        // Both topping out together counts as a loss.
        choice = players[0].garbage.getPhase() == 38 ? 1 : 2;
        players[0].status.endMatch(players[0].scoreBoard.getScore(), cursor, current);
        type = 1;
        wait = 60;
        return 1;
    }
}
