/*
 * Mutable pending request shared with SceneManager: a type code and a step index that set
 * overwrites.
 */
package jp.co.calvotor.puyotsu.locallibrary.scene;

final class Transition {
   final SceneManager owner;
   int type;
   int index;
   
   Transition(SceneManager owner) {
      this.owner = owner;
   }
   
   final void set(int type, int index) {
      this.type = type;
      this.index = index;
   }
}
