/*
 * A Step with two more lifecycle calls, begin and finish.
 */
package jp.co.calvotor.puyotsu.locallibrary.scene;

public interface Stage extends Step {
   void begin();

   void finish();
}
