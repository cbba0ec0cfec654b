/*
 * Turns Android MotionEvents into per-pointer GestureTracker objects and direction bits. Trackers
 * live in a map keyed by pointer id, plus a list in first-seen order that every scan walks; only
 * clearPointers removes them. For each event, the hit tester's values for the reported pointers
 * are ORed and passed to applyDirection, which feeds a KeyInput. releasePointers advances the
 * trackers and updates KeyInput, and the pressed, released and held masks, the swipe found by
 * findActivePointer and the getActive* positions are read from that state. setHitTester must be
 * called before the first touch event.
 */
package jp.co.calvotor.puyotsu.base_d.android;

import android.view.MotionEvent;

import jp.co.calvotor.puyotsu.app.BitMaskProvider;

import java.util.ArrayList;
import java.util.HashMap;

public final class TouchHandler {

	static final float SQRT_2 = (float)Math.sqrt(2f);
	private final DBaseForAndroid base;
    private final KeyInput tracker;
    private final HashMap pointerMap;
    private BitMaskProvider hitTester;
    private ArrayList pointerOrder;
    private int hitX;
    private int hitY;
    /**
     * Set by findActivePointer, or -1 when no pointer is active. It starts at 0, so before the
     * first findActivePointer, getActivePointer looks up pointer id 0.
     */
    private int activeId;
    
	TouchHandler(final DBaseForAndroid base){
		this.base = base;
		this.tracker = new KeyInput();
		this.pointerMap = new HashMap();
		this.pointerOrder = new ArrayList();
	}
	
	/**
	 * Creates a tracker the first time an id appears and feeds it the position; returns the hit
	 * tester's value for the point so the caller can OR it.
	 */
	private int pointerDown(int id, float x, float y, float p) {
		GestureTracker t = (GestureTracker)pointerMap.get(id);
		if(t==null){
			t = new GestureTracker(id);
			registerPointer(id, t);
		}
		t.onPointerMove(x, y, p);
		return hitTester.getCellIndex(x, y);
	}

	// direction bits: 2 up, 8 left, 16 right, 64 down, 0 none
	public static int directionBetween(TouchPoint start, TouchPoint end) {

		// Y grows downward. When dx is negative, atan(dy/dx) is moved into the left half-plane by
		// ±π, and the result is split at ±π/4 and ±3π/4. For start (0, 0) and end (-10, 1),
		// atan(-0.1) ≈ -0.10 becomes 3.04, which is at least 3π/4, so the result is 8. When dx is
		// 0, dy/dx is infinite and atan gives ±π/2, so vertical moves yield 64 or 2.
		int direction = 0;
		
		final double dx;
		final double dy;
		double rad;
		if(start.getX()==end.getX() && start.getY()==end.getY()){
			direction = 0;
		}
		else{
			dy = end.getY() - start.getY();
			dx = end.getX() - start.getX();
			rad = Math.atan(dy/dx);
			if(dx<0){
				if(rad<0){
					rad+=Math.PI;
				}
				else{
					rad-=Math.PI;
				}
			}
			if(rad < -Math.PI*3/4||Math.PI*3/4 <= rad ){
				direction = 8;
			}
			else if(rad < -Math.PI/4){
				direction = 2;
			}
			else if(rad < Math.PI/4){
				direction = 16;
			}
			else if(rad < Math.PI*3/4){
				direction = 64;
			}
			else{
				direction = 0;
			}
		}
		return direction;
	}

	/**
	 * Only a nonzero mask is added as pending, but keepMask always runs, including with 0 on
	 * release and cancel.
	 */
	private void applyDirection(int direction) {
		if(direction!=0){
			tracker.addPending(direction);
		}
	    tracker.keepMask(direction);
	}

	private void registerPointer(int id, GestureTracker t) {
		pointerMap.put(id, t);
		pointerOrder.add(id);
	}

	/**
	 * An unknown id, such as one whose down event was never seen, gets a tracker seeded with this
	 * position before the move is fed to it.
	 */
	private int pointerMove(int id, float x, float y, float p) {
		GestureTracker t = (GestureTracker)pointerMap.get(id);
		if(t==null){
			t = new GestureTracker(id);
			t.onPointerMove(x, y, p);
			registerPointer(id, t);
		}
		t.feedFlick(x, y, p);
		return hitTester.getCellIndex(x, y);
	}

	/**
	 * Unknown ids are ignored and return 0; the release position is handed to the tracker's
	 * onPointerDown.
	 */
	private int pointerUp(int id, float x, float y, float p) {
		int hit = 0;
		GestureTracker t = (GestureTracker)pointerMap.get(id);
		if(t!=null){
			t.onPointerDown(x,y,p);
			hit = hitTester.getCellIndex(x,y);
		}
		return hit;
	}
	private GestureTracker getActivePointer(){
		return (activeId==-1)?null:(GestureTracker)pointerMap.get(activeId);
	}

    
	final void clearGestures(){
		tracker.setRepeatTiming();
	}

	final void setHitTester(BitMaskProvider hitTester){
		this.hitTester = hitTester;
	}

	final synchronized boolean onTouchEvent(MotionEvent event) {
		
	    // Collects the hit tester's values with OR, so two pointers over different cells both
	    // contribute their bits.
	    int xy = 0;
		int action = event.getAction();
		int action_masked = action & MotionEvent.ACTION_MASK;
		int id = (action & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
		int POINTER_COUNT = event.getPointerCount();
	    switch (action_masked) {
	        case MotionEvent.ACTION_DOWN: {
				for (int i = 0; i < POINTER_COUNT; i++) {
					id = event.getPointerId(i);
			        xy |= pointerDown(id, event.getX(i), event.getY(i), event.getPressure(i));
				}
				applyDirection(xy);
				return true;
		    }
	        // Reads only index 0 and passes 0 to applyDirection whatever that pointer was over.
	        case MotionEvent.ACTION_UP:{
				id = event.getPointerId(0);
			    pointerUp(id, event.getX(0), event.getY(0), event.getPressure(0));
				applyDirection(0);
				return true;
			}
	        case MotionEvent.ACTION_MOVE: {
				for (int i = 0; i < POINTER_COUNT; i++) {
					id = event.getPointerId(i);
			        xy |= pointerMove(id, event.getX(i), event.getY(i), event.getPressure(i));
				}
				applyDirection(xy);
			    return true;
		    }
	        case MotionEvent.ACTION_POINTER_DOWN: { 
            	// The index taken from the action is compared with the loop index, not the pointer
            	// id. The pointer at that index goes down, and the rest are fed as moves.
            	id = (action & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
				for (int i = 0; i < POINTER_COUNT; i++) {
					if(id==i){
						xy |= pointerDown(event.getPointerId(i), event.getX(i), event.getY(i), event.getPressure(i));
					}
					else{
						xy |= pointerMove(event.getPointerId(i), event.getX(i), event.getY(i), event.getPressure(i));
					}
				}
				applyDirection(xy);
    	    	return true;
            }
	        case MotionEvent.ACTION_CANCEL:{
				applyDirection(0);
				break;
			}
	        case MotionEvent.ACTION_POINTER_UP:{
            	id = (action & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
				for (int i = 0; i < POINTER_COUNT; i++) {
					if(id==i){
			            pointerUp(event.getPointerId(i), event.getX(i), event.getY(i), event.getPressure(i));
					}
					else{
				        xy |= pointerMove(event.getPointerId(i), event.getX(i), event.getY(i), event.getPressure(i));
					}
				}
				applyDirection(xy);
    	    	return true;
            }
	    }
	
		// Other actions are not consumed, nor is cancel, which only clears the held mask. Trackers
		// stay in the map until clearPointers.
		return false;
	}

	// only the first pointer that is still in progress is tested
	public final boolean hitTest(ButtonRegion button) {
		// Left and top are converted as positions, right and bottom with pixelsToWorld. On a hit,
		// the tracker's end point, converted back to screen pixels, is kept for getHitX and
		// getHitY.
		final float left = base.getRenderer().pixelToWorldX(button.left);
		final float top = base.getRenderer().pixelToWorldY(button.top);
		final float right = base.getRenderer().pixelsToWorld(button.right);
		final float bottom = base.getRenderer().pixelsToWorld(button.bottom);
		final int pointerCount = pointerOrder.size();
	    for(int i=0;i<pointerCount;i++) {
	    	final int targetId = (Integer)pointerOrder.get(i);
	    	GestureTracker target = (GestureTracker)pointerMap.get(targetId);
	    	if(target.isDone()) continue;
	    	if(target.hitTest(left, top, right, bottom)){
	    		TouchPoint endB = target.getEndB();
	    		hitX = base.getRenderer().toScreenX(endB.getX());
	    		hitY = base.getRenderer().toScreenY(endB.getY());
	    		return true;
	    	}
	    	break;
	    }
	    return false;
	}
	
    final int getPressedDirections() {
        return tracker.getCurrent();
    }

    final int getReleasedDirections() {
        return tracker.getPressed();
    }

    final int getHeldDirections() {
        return tracker.getRepeated();
    }

    public final void clearPointers() {
        pointerMap.clear();
        pointerOrder.clear();
    }

    /**
     * Advances every tracker, finished ones included, then updates KeyInput.
     */
    final synchronized void releasePointers() {
	    int pointerCount = pointerOrder.size();
	    for (int i = 0; i < pointerCount; ++i) {
	    	final int id = (Integer)pointerOrder.get(i);
	    	GestureTracker slot = (GestureTracker)pointerMap.get(id);
	    	slot.advance();
	    }
	    tracker.update();
    }

    public final int getHitX() {
        return hitX;
    }

    public final int getHitY() {
        return hitY;
    }

    /**
     * ORs classifyGesture over every tracker in first-seen order, finished ones included.
     */
    public final int getDirectionFlags() {
        BitMaskProvider provider = this.hitTester;
        int flags = 0;
        
	    int pointerCount = pointerOrder.size();
        for (int i = 0; i < pointerCount; ++i) {
            int id = (Integer)pointerOrder.get(i);
            GestureTracker slot1 = (GestureTracker)pointerMap.get(id);
            int gesture = slot1.classifyGesture();
            flags = gesture | flags;
        }
        return flags;
    }

    /**
     * Picks the first tracker in first-seen order whose detectSwipe is not -1, records its id for
     * the getActive* calls and returns that result; otherwise clears activeId and returns -1.
     */
    public final int findActivePointer() {
        BitMaskProvider provider = this.hitTester;
        int activePointer = -1;
	    int pointerCount = pointerOrder.size();
        for (int i = 0; i < pointerCount; ++i) {
            final int id = (Integer)pointerOrder.get(i);
            GestureTracker slot = (GestureTracker)pointerMap.get(id);
            if ((activePointer = slot.detectSwipe()) != -1) {
                activeId = id;
                return activePointer;
            }
        }
        activeId = -1;
        activePointer = -1;
        return activePointer;
    }

    /**
     * Returns -1 without an active pointer; otherwise the tracker's target X converted to screen
     * pixels.
     */
    public final int getActiveX() {
		final GestureTracker tracker = getActivePointer();
		int targetX = -1;
		if(tracker!=null){
			final float x = tracker.getTargetX();
			targetX = base.getRenderer().toScreenX(x);
		}
		return targetX;
    }

    public final int getActiveY() {
		final GestureTracker tracker = getActivePointer();
		int targetY = -1;
		if(tracker!=null){
			final float y = tracker.getTargetY();
			targetY = base.getRenderer().toScreenY(y);
		}
		return targetY;
    }

    /**
     * Unlike getActiveX, this uses the tracker's flick position.
     */
    public final int getActiveLeft() {
		final GestureTracker tracker = getActivePointer();
		int left = -1;
		if(tracker!=null){
			final float x = tracker.getFlickX();
			left = base.getRenderer().toScreenX(x);
		}
		return left;
    }

    public final int getActiveTop() {
		final GestureTracker tracker = getActivePointer();
		int top = -1;
		if(tracker!=null){
			final float y = tracker.getFlickY();
			top = base.getRenderer().toScreenY(y);
		}
		return top;
    }
}
