/*
 * Holds per-pointer flags, state and start and end times, all zeroed at construction, plus the
 * pool that created it.
 */
package jp.co.calvotor.puyotsu.base_d.android;

final class PointerSlot
{
    int flags;
    int state;
    long startTime;
    long endTime;
    final PointerSlotPool owner;
    
    PointerSlot(final PointerSlotPool owner) {
    	super();
        this.owner = owner;
        this.startTime = 0L;
        this.endTime = 0L;
        this.state = 0;
        this.flags = 0;
    }
}
