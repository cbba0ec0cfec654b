/*
 * Runs a stack of Step objects for a host: the Stage is entered and pushed first, and queued
 * transitions push and pop further steps. Loading is a separate pass: start sets RUNNING, and step
 * moves stepIndex up the stack, calling loadStep until each returns false, then sets FINISHED.
 * Transition holds one pending request, which enqueue, enqueueLoad and rewind overwrite and resume
 * applies before updating the top step. state is read and written only through synchronized
 * methods.
 */
package jp.co.calvotor.puyotsu.locallibrary.scene;

import jp.co.calvotor.puyotsu.app.SoundPlayer;
import jp.co.calvotor.puyotsu.app.ScreenHost;
import jp.co.calvotor.puyotsu.loader.StreamLoader;
import jp.co.calvotor.puyotsu.flags.DebugFlags;
import jp.co.calvotor.puyotsu.locallibrary.render.Canvas;
import jp.co.calvotor.puyotsu.locallibrary.util.collection.ObjectStack;

public final class SceneManager {

   /**
    * draw and resume's normal path need IDLE; only RUNNING lets step work; suspend sets
    * INTERRUPTED; resume turns FINISHED back into IDLE.
    */
   private static final int IDLE = 0;
   private static final int RUNNING = 2;
   private static final int INTERRUPTED = 1;
   private static final int FINISHED = 3;

   private final ScreenHost game;
   private final SoundPlayer listener;
   private final ObjectStack stack;
   private final Transition cursor;

   private int stepIndex;
   private int state;
   private Stage stage;
   private Step[] steps;

   public SceneManager(ScreenHost screenHost, SoundPlayer host,
         Stage stage, Step[] steps) {
      game = screenHost;
      listener = host;
      stack = new ObjectStack();
      cursor = new Transition(this);
      this.steps = steps;
      this.stage = stage;
      stage.enter();
      stack.push(stage);
      // The Stage stays at the bottom of the stack, under every step pushed later.
      setState(IDLE);
   }

   /**
    * Only one request is kept; a second post before resume replaces the first.
    */
   private void post(int transitionType, int index) {
      cursor.set(transitionType, index);
   }

   private void enterStep(int index) {
      steps[index].enter();
      stack.push(steps[index]);
   }

   private void runTransition() {
      // Type 2 pushes a step, type 1 pops the top step and then pushes, and type 3 pops and calls
      // restore on the step below. Any other type, including 0, does nothing.
      switch (cursor.type) {
      case 2:
         topStep().toString();
         topStep();
         enterStep(cursor.index);
         steps[cursor.index].toString();
         DebugFlags.update();
         break;

      case 1:
         topStep().toString();
         quit();
         enterStep(cursor.index);
         steps[cursor.index].toString();
         DebugFlags.update();
         break;

      case 3:
         topStep().toString();
         quit();
         topStep().restore();
         topStep().toString();
         DebugFlags.update();
         break;
      }
      // Resetting the cursor to type 0 makes later resume calls apply no transition until a new
      // one is posted.
      cursor.set(IDLE, -1);
   }

   private synchronized void setState(int value) {
      state = value;
   }

   private Step topStep() {
      return (Step) stack.peek();
   }

   private Step currentStep() {
      // Indexes from the bottom of the stack, so stepIndex 0 is the Stage; an out-of-range index
      // gives null.
      return stepIndex < stack.size() && stepIndex >= 0 ? (Step) stack
            .get(stepIndex) : null;
   }

   /**
    * resumeRender on the host runs before the popped step's exit.
    */
   private void quit() {
      game.resumeRender();
      ((Step) stack.pop()).exit();
   }

   private synchronized int getState() {
      return state;
   }

   private synchronized boolean isBusy() {
      // Any state other than IDLE counts as busy, which makes draw skip and resume wait.
      return state != IDLE ? true : false;
   }

   public final void start() {
      setState(RUNNING);
      stepIndex = 0;
      // stepIndex 0 is the bottom of the stack, so loading begins with the Stage.
      currentStep().startLoading();
   }

   public final void enqueue(int index) {
      post(1, index);
   }

   public final void suspend(StreamLoader streamLoader) {
      setState(INTERRUPTED);
      if (listener != null) {
         listener.destroy();
      }
      // Cancels the loader, then suspends every step from top to bottom, with the Stage last.
      streamLoader.cancel();
      for (int i = stack.size() - 1; i >= 0; --i) {
         ((Step) stack.get(i)).suspend();
      }
   }

   public final void draw(Canvas canvas) {
      if (!isBusy()) {
         // Calls finish on the stage, renders only the top step, then flushes the canvas.
         stage.finish();
         topStep().render();
         canvas.flush();
      }
   }

   public final void resume(boolean flag) {
      if (isBusy()) {
         // While busy, only FINISHED moves on: it returns to IDLE, reloads sound, applies the
         // pending transition and updates the top step with true. RUNNING and INTERRUPTED change
         // nothing.
         if (getState() == FINISHED) {
            setState(IDLE);
            if (listener != null) {
               listener.reload();
            }
            runTransition();
            topStep().update(true);
         }
      } else {
         runTransition();
         topStep().update(flag);
      }
   }

   public final void enqueueLoad(int index) {
      post(2, index);
   }

   public final boolean step() {
      if (getState() != RUNNING) {
         return false;
      }
      // Each call does one loadStep; when that returns false, the next stacked step starts
      // loading. With the Stage plus one step, the pass sets FINISHED after both have returned
      // false.
      if (!currentStep().loadStep()) {
         ++stepIndex;
         if (stack.size() <= stepIndex) {
            setState(FINISHED);
            return false;
         }
         currentStep().startLoading();
      }
      return true;
   }

   public final void rewind() {
      post(3, -1);
   }
}
