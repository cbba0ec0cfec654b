package jp.co.calvotor.puyotsu.locallibrary.scene;

/**
 * One screen on the SceneManager's stack. Only the top step is updated and rendered; suspend,
 * startLoading and loadStep reach every stacked step when the app pauses and resumes.
 */
public interface Step {
   void enter();

   void update(boolean reload);

   void exit();

   void restore();

   void render();

   void suspend();

   void startLoading();

   boolean loadStep();
}
