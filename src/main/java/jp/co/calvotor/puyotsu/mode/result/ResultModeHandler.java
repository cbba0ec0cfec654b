package jp.co.calvotor.puyotsu.mode.result;

import jp.co.calvotor.puyotsu.locallibrary.scene.Step;
import jp.co.calvotor.puyotsu.registry.Globals;

/**
 * Phases: 0 runs the deck, 1 and 3 wait for sub-steps 14 and 15, 2 leaves for the scene picked in
 * sub-step 14.
 */
public final class ResultModeHandler
  implements Step
{
  private int phase;
  private int counter;
  
  private void setPhase(int newPhase)
  {
    phase = newPhase;
    counter = 0;
  }
  
  @Override
  public final void enter()
  {
    Globals.cardDeck.start();
    setPhase(0);
  }
  
  @Override
  public final void update(boolean showTransition)
  {
    counter += 1;
    if (phase == 2)
    {
      int characterType = Globals.bonusSet.getResult();
      Globals.systemLoader.enqueue(characterType);
    }
    else
    {
      switch (Globals.cardDeck.update(showTransition))
      {
      case 1: 
        Globals.systemLoader.enqueue(Globals.cardDeck.getCode());
        break;
      case 2: 
        int functionCode = Globals.cardDeck.getCode();
        switch (functionCode)
        {
          case 14: 
            setPhase(1);
            break;
          case 15: 
            setPhase(3);
            break;
          default: 
            return;
        }
        Globals.systemLoader.enqueueLoad(functionCode);
      }
    }
  }
  
  @Override
  public final void exit()
  {
    Globals.settings.resume();
    
    StageFlow deck = Globals.cardDeck;
    
    StageFlow.setEnabled(false);
    System.gc();
  }
  
  @Override
  public final void restore()
  {
    if (phase == 1)
    {
      // -1 means nothing was chosen: go back to the deck and reset its stage.
      if (Globals.bonusSet.getResult() != -1)
      {
        setPhase(2);
      }
      else
      {
        setPhase(0);
        
        StageFlow deck = Globals.cardDeck;
        
        StageFlow.initStage();
      }
    }
    else if (phase == 3) {
      setPhase(0);
    }
  }
  
  @Override
  public final void render()
  {
    // In phase 2 nothing is drawn until counter exceeds 1, that is until a second update in that
    // phase.
    if ((phase != 2) || (counter > 1))
    {
      Globals.cardDeck.draw();
      switch (phase)
      {
      case 2: 
        Globals.saveDataA.draw(Globals.screenHolder);
      }
    }
  }
  
  @Override
  public final void suspend()
  {
    StageFlow deck = Globals.cardDeck;
    
    StageFlow.setEnabled(true);
  }
  
  @Override
  public final void startLoading()
  {
    StageFlow deck = Globals.cardDeck;
    
    Globals.stageN.reload(Globals.soundPlayer);
    Globals.stageP.reload(Globals.soundPlayer);
    Globals.stageQ.reload(Globals.soundPlayer);
    
    Globals.soundPlayer.start();
  }
  
  @Override
  public final boolean loadStep()
  {
    if (Globals.soundPlayer.isActive()) {
      return true;
    }
    StageFlow deck = Globals.cardDeck;
    
    // Reinitialised in the reverse of the reload order in restore, before the deck stage is reset.
    Globals.stageQ.reinit();
    Globals.stageP.reinit();
    Globals.stageN.reinit();
    
    StageFlow.initStage();
    
    return false;
  }
}
