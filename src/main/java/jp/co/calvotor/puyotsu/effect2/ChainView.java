/*
 * Shows a number as up to six cells that slide in and out, inside a parent sprite that can itself
 * slide between its first and last frame. clampPosition stores the value and picks an animation
 * mode, and update runs that mode each frame. Mode 1 splits the value into cells, mode 2 plays
 * each visible cell back to frame 0, mode 3 holds them there, and mode 4 plays them forward to
 * their last frame before the value is split again. subMode separately drives the parent slide and
 * picks which of two nine-position banks the count sprites use. init sets the sprite source for
 * all thirteen sprites and builds the parent, cell and count tree.
 */
package jp.co.calvotor.puyotsu.effect2;

import jp.co.calvotor.puyotsu.board.Attack;
import jp.co.calvotor.puyotsu.locallibrary.render.SlotBank;
import jp.co.calvotor.puyotsu.sprite.SpriteSheet;

public final class ChainView
    extends SlideSprite
{

    /**
     * Added to 567 to pick the parent's frame in init.
     */
    private final int columns;

    /**
     * One slide sprite per cell, each holding the count sprite of the same index.
     */
    private final SlideSprite[] children;

    /**
     * Per cell, the position picks the step shown; positions 9 and above form the second bank,
     * used while subMode is not 0.
     */
    private final SpriteSheet[] counts;

    /**
     * Last value passed to clampPosition; mode 1 of update splits it into cells.
     */
    private int phase;

    /**
     * 0 hidden, 1 split pending, 2 cells playing to frame 0, 3 at rest, 4 cells playing to their
     * last frame.
     */
    private int animMode;

    /**
     * Parent slide state: 0 parked at frame 0, 1 playing to the last frame, 2 parked at the last
     * frame, 3 playing back to 0.
     */
    private int subMode;

    /**
     * Builds the six cells and clears state; the sprite source is set later by init.
     */
    public ChainView(int i)
    {
        super(6);
        this.columns = i;
        this.children = new SlideSprite[6];
        this.counts = new SpriteSheet[6];
        for(int j = 0; j < 6; j++)
        {
            this.children[j] = new SlideSprite(1);
            this.counts[j] = new SpriteSheet();
        }

        clearItems();
    }

    /**
     * A count and its holder share visibility, so hiding a cell hides both.
     */
    private void setCell(int i, boolean flag)
    {
        this.counts[i].setVisible(flag);
        this.children[i].setVisible(flag);
    }

    /**
     * Moves every count between the two banks without changing the step it shows: false lifts
     * positions 0 to 8 by 9, and true drops positions 9 and up by 9. For example, position 4
     * becomes 13 with false and goes back to 4 with true, and a second call with the same flag
     * changes nothing.
     */
    private void distribute(boolean flag)
    {
        for(int i = 0; i < this.counts.length; i++)
        {
            int j = this.counts[i].getPosition();
            if(!flag && j < 9)
                this.counts[i].setPosition(j + 9);
            else
            if(flag && j >= 9)
                this.counts[i].setPosition(j - 9);
        }

    }

    /**
     * Enters an animation mode and primes only the visible cells for it; mode 0 instead hides all
     * six. The view itself is shown for every mode but 0, and a value outside 0 to 4 stores
     * animMode and visibility but touches no cell.
     */
    private void setMode(int i)
    {
        this.animMode = i;
        super.setVisible(i != 0);
        switch(i)
        {
        case 1:
            for(int j = 0; j < 6; j++)
                if(this.children[j].isVisible())
                {
                    // Mode 1 parks each visible cell, stopped, on its last frame, ready for update
                    // to split the value.
                    int k = this.children[j].getFrameCount() - 1;
                    this.children[j].setReverse(false);
                    this.children[j].setPosition(k);
                    this.children[j].setActive(false);
                }

            break;

        case 2:
            for(int k = 0; k < 6; k++)
                if(this.children[k].isVisible())
                {
                    // Mode 2 plays each cell backward from its current position to frame 0; a cell
                    // already at 0 is just stopped, so allIdle counts it as done.
                    int l = this.children[k].getPosition();
                    if(l > 0)
                        this.children[k].start(1, l, 0);
                    else
                        this.children[k].setActive(false);
                }

            break;

        case 3:
            for(int l = 0; l < 6; l++)
                if(this.children[l].isVisible())
                {
                    // Mode 3 holds the cells at frame 0 with reverse set and nothing running.
                    this.children[l].setReverse(true);
                    this.children[l].setPosition(0);
                    this.children[l].setActive(false);
                }

            break;

        case 4:
            for(int i1 = 0; i1 < 6; i1++)
                if(this.children[i1].isVisible())
                {
                    // Mode 4 plays each cell forward to its last frame; cells already there are
                    // stopped.
                    int j1 = this.children[i1].getPosition();
                    int k1 = this.children[i1].getFrameCount() - 1;
                    if(j1 < k1)
                        this.children[i1].start(1, j1, k1);
                    else
                        this.children[i1].setActive(false);
                }

            break;

        case 0:
            for(int i2 = 0; i2 < 6; i2++)
                setCell(i2, false);

            break;

        default:
            return;
        }
    }

    /**
     * Sets the parent slide and the count bank together: 1 and 2 use the upper bank and 0 the
     * lower one, while 3 keeps the current bank until it settles in 0. Any other value only stores
     * subMode.
     */
    private void setSubMode(int i)
    {
        this.subMode = i;
        switch(i)
        {
        case 1:
            // startWithDirection with false plays the parent from frame 0 up to its last frame.
            super.startWithDirection(1, false);
            distribute(false);
            break;

        case 3:
            // With true the parent plays from its last frame back to 0.
            super.startWithDirection(1, true);
            break;

        case 2:
            super.setPosition(super.getFrameCount() - 1);
            super.setActive(false);
            distribute(false);
            break;

        case 0:
            super.setPosition(0);
            super.setActive(false);
            distribute(true);
            break;

        default:
            return;
        }
    }

    /**
     * Clears the value, resets every cell and count, then hides the view and parks the parent at
     * frame 0 on the lower bank.
     */
    private void clearItems()
    {
        this.phase = 0;
        for(int i = 0; i < 6; i++)
        {
            this.children[i].reset();
            this.counts[i].reset();
        }

        setMode(0);
        setSubMode(0);
    }

    /**
     * True when no visible cell is still running; hidden cells never hold it back, so with all
     * cells hidden the result is true.
     */
    private boolean allIdle()
    {
        for(int i = 0; i < this.children.length; i++)
            if(this.children[i].isVisible() && this.children[i].isActive())
                return false;

        return true;
    }

    /**
     * Points every sprite at the bank and assigns frames: the parent gets columns + 567, cell i
     * gets 569 + i, and every count gets 576. Cell i goes on layer i, each count is nested in its
     * cell and each cell in the parent, and then everything is hidden and stopped.
     */
    public final void init(SlotBank slots)
    {
        super.setSource(slots);
        super.reset();
        super.setFrame(this.columns + 567);
        super.setActive(false);
        super.setVisible(false);
        for(int i = 0; i < 6; i++)
        {
            this.children[i].setSource(slots);
            this.children[i].reset();
            this.children[i].setFrame(i + 569);
            this.children[i].setLayer(i);
            this.children[i].setActive(false);
            this.children[i].setVisible(false);
            this.counts[i].setSource(slots);
            this.counts[i].reset();
            this.counts[i].setFrame(576);
            this.counts[i].setActive(false);
            this.counts[i].setVisible(false);
            this.children[i].add(this.counts[i]);
            super.add(this.children[i]);
        }

        setMode(0);
        setSubMode(0);
    }

    /**
     * Ignores a value equal to the stored one. From mode 0 a new value goes straight to the split,
     * in mode 1 the pending split picks it up, and in modes 2 to 4 the cells first play out to
     * their last frame in mode 4 and are split again once idle.
     */
    public final void clampPosition(int i)
    {
        if(this.phase == i)
            return;
        this.phase = i;
        if(this.animMode == 0 || this.animMode == 1)
        {
            if(this.animMode == 0)
                setMode(1);
            return;
        } else
        {
            setMode(4);
            return;
        }
    }

    @Override
    public final void reset() {
        super.reset();
        clearItems();
    }

    @Override
    public final void update() {
        switch(animMode)
        {
        case 1:
            // Mode 1: a value of 0 or less hides the view. Otherwise the value is capped at six
            // times the first step.
            int i = this.phase;
            if(i <= 0)
            {
                setMode(0);
                break;
            }
            if(i > Attack.scoreSteps[0] * 6)
                i = Attack.scoreSteps[0] * 6;
            // Split the value across up to six cells, largest step first.
            int j = 0;
            for(; j < 6 && i > 0; j++)
            {
                // For each cell the steps are scanned from the first, and the first one no larger
                // than what remains is taken. The count position is that step's index counted from
                // the end, plus 9 on the upper bank. For example, with steps 30, 5 and 1, a value
                // of 41 fills four cells with 30, 5, 5 and 1, at positions 2, 1, 1 and 0.
                for(int l = 0; l < Attack.scoreSteps.length;)
                {
                    if(i < Attack.scoreSteps[l])
                    {
                        l++;
                        continue;
                    }
                    i -= Attack.scoreSteps[l];
                    int i1 = Attack.scoreSteps.length - 1 - l;
                    if(subMode != 0)
                        i1 += 9;
                    counts[j].setPosition(i1);
                    setCell(j, true);
                    break;
                }
            }


            // Cells past the last one filled are hidden.
            while(j < 6)
            {
                setCell(j, false);
                j++;
            }
            // Every cell starts on its last frame, so mode 2 plays all visible cells back to 0.
            for(int k = 0; k < 6; k++)
            {
                int l = children[k].getFrameCount() - 1;
                children[k].setPosition(l);
            }

            setMode(2);
            break;

        case 2:
            // Mode 2 ends in the resting mode 3 once every visible cell has stopped.
            if(allIdle())
                setMode(3);
            break;

        case 4:
            // Mode 4 goes back to mode 1 once all cells are out, so the stored value is split
            // afresh.
            if(allIdle())
                setMode(1);
            break;

        default:
            break;
        }
        switch(subMode)
        {
        case 1:
        case 3:
            // A running parent slide ends when it wraps or stops: mode 1 settles in 2, and mode 3
            // settles in 0, which also drops the counts back to the lower bank.
            if(super.isWrapped() || !super.isActive())
            {
                int j = subMode != 3 ? 2 : 0;
                setSubMode(j);
            }
            break;

        default:
            break;
        }
        // The parent's own update runs last, after the modes have been handled for this frame.
        super.update();
    }
}
