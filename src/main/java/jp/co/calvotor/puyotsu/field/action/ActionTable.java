/*
 * Maps action indices to shared Action instances; an action moves a piece on by storing
 * getAction(n) in its nextState.
 */
package jp.co.calvotor.puyotsu.field.action;

public final class ActionTable {

    private Action[] actions;

    /**
     * Throws until initActions has run, and for any index outside 0 to 9.
     */
    public final Action getAction(int index) {
        return actions[index];
    }

    public final void initActions() {

        // Index order matters: the falls switch to 6, HardDrop to 5, HoldWait to 8 and ChainStep
        // to 9.
        this.actions = new Action[10];
        this.actions[0] = new NoAction();
        this.actions[1] = new SlowFall();
        this.actions[2] = new AcceleratingFall();
        this.actions[3] = new PlacePiece();
        this.actions[4] = new HardDrop();
        this.actions[5] = new SettleCheck();
        this.actions[6] = new Settle();
        this.actions[7] = new HoldWait();
        this.actions[8] = new ChainStep();
        this.actions[9] = new Finish();
    }

}
