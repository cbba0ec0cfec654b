/*
 * Runs a four-item menu through states: 0 waits for opponentBoard's queued resources to stream in,
 * 1 waits for the opening fader, 2 reads key and touch input, and 3 waits for the decision
 * animation before enqueuing the next scene. Items 0, 1 and 2 lead to scenes 5, 6 and 7, while
 * item 3 opens an external page and leaves the menu open. The touch areas come from the character
 * sprites, so they are registered only after opponentBoard.setup has run. Suspend and resume go
 * through startLoading and loadStep, which stream the resources again.
 */
package jp.co.calvotor.puyotsu.scene.menu3;

import jp.co.calvotor.puyotsu.locallibrary.geom.Sprite;
import jp.co.calvotor.puyotsu.locallibrary.scene.Step;
import jp.co.calvotor.puyotsu.registry.Globals;

public final class MenuScene implements Step
{
	/**
	 * Appends the subscription ID from monthlySum as a query value and hands the finished address
	 * to urlOpener; no scene state changes.
	 */
	private static void openRedirectUrl()
	{
		StringBuffer url = new StringBuffer(113);
		url.append("http://");
		url.append("app-portal.example");
		url.append("/appli/puyo_tsu");
		url.append("/redirect_exp.jsp");
		url.append("?esubid=");
		url.append(Globals.monthlySum.getEncryptionSubID());
		Globals.urlOpener.handle(url.toString());
	}

	/**
	 * Keys move the cursor only among 0 to 2; value 3 is reached only by touching area 3.
	 */
	private int cursor;

	private int lastCursor;

	private int state;

	// A first tap moves the cursor to the item, a second tap on the same item confirms it.
	private boolean selectItem(int item)
	{
		if (cursor == item)
		{
			// Confirming item 3 returns without setting state to 3, so the menu stays in state 2.
			if (cursor == 3)
			{
				openRedirectUrl();
				return true;
			}
			Globals.opponentBoard.setPose(item);
			Globals.opponentBoard.startDecision();
			state = 3;
			Globals.audio.playSe(2);
			return true;
		}
		cursor = item;
		Globals.opponentBoard.setExpression(cursor);
		Globals.audio.playSe(1);
		return false;
	}

	@Override
	public final void enter()
	{
		state = 0;
		Globals.opponentBoard.draw(Globals.streamLoader);
		Globals.streamLoader.start();
		Globals.fader.refresh();
		Globals.fader.setIndicator(-64, 255);
		Globals.audio.setVolume(10);
		Globals.sceneRenderer.updateMatrices();
	}

	@Override
	public final void update(boolean suspended)
	{
		switch (state)
		{
		case 0:
		{
			if (!Globals.streamLoader.isActive())
			{
				Globals.opponentBoard.setup();
				Globals.opponentBoard.start();
				Globals.sharedCache.clear();
				Globals.sharedCache.reset();
				// Area index i equals item i, so touching a character's sprite selects that same
				// item.
				for (int i = 0; i < 4; i++)
				{
					Sprite face = Globals.opponentBoard.getCharacterSprite(i);
					Globals.sharedCache.setArea(i, face.x, face.y, face.width, face.height, null);
				}
				cursor = 0;
				state = 1;
				lastCursor = 0;
			}
			return;
		}
		case 1:
		{
			// Input is read only after the opening fader effect finishes.
			if (Globals.fader.allReady())
				state = 2;
			else
				Globals.fader.update();
			break;
		}
		case 2:
		{
			if (Globals.inputState.isPressed(1048576))
			{
				Globals.sceneManager.enqueue(3);
				Globals.audio.playSe(2);
			}
			else if (Globals.inputState.isPressed(4100)
					|| Globals.inputState.isPressed(33024));
			else if (Globals.inputState.isPressed(8208))
			{
				if (cursor != 3)
				{
					// Moving up from 0 gives (0 + 3 - 1) % 3 = 2, so the cursor wraps to item 2;
					// moving down from 2 gives (2 + 1) % 3 = 0.
					cursor = (cursor + 3 - 1) % 3;
					lastCursor = cursor;
					Globals.opponentBoard.setExpression(cursor);
					Globals.audio.playSe(1);
				}
			}
			else if (Globals.inputState.isPressed(16448))
			{
				if (cursor != 3)
				{
					cursor = (cursor + 1) % 3;
					lastCursor = cursor;
					Globals.opponentBoard.setExpression(cursor);
					Globals.audio.playSe(1);
				}
			}
			else if (Globals.inputState.isPressed(65568))
				if (cursor == 3)
				{
					openRedirectUrl();
					// Returning here skips updateSelection and opponentBoard.update for this
					// frame.
					return;
				}
				else
				{
					Globals.opponentBoard.setPose(cursor);
					Globals.opponentBoard.startDecision();
					state = 3;
					Globals.audio.playSe(2);
				}
			// Touches are checked unless a key has decided or left this frame; area 0 wins over 1,
			// 1 over 2 and 2 over 3.
			if (state != 2 || Globals.inputState.isPressed(1048576));
			else if (Globals.sharedCache.isTouched(0))
			{
				selectItem(0);
				lastCursor = cursor;
			}
			else if (Globals.sharedCache.isTouched(1))
			{
				selectItem(1);
				lastCursor = cursor;
			}
			else if (Globals.sharedCache.isTouched(2))
			{
				selectItem(2);
				lastCursor = cursor;
			}
			else if (Globals.sharedCache.isTouched(3))
			{
				selectItem(3);
				lastCursor = cursor;
			}
			Globals.opponentBoard.updateSelection();
			break;
		}
		case 3:
		{
			// Cursor 3 never reaches state 3, so only items 0 to 2 need a target scene.
			if (Globals.opponentBoard.isDecisionFinished())
				if (cursor == 0)
					Globals.sceneManager.enqueue(5);
				else if (cursor == 1)
					Globals.sceneManager.enqueue(6);
				else if (cursor == 2)
					Globals.sceneManager.enqueue(7);
			break;
		}
		}
		Globals.opponentBoard.update();
	}

	@Override
	public final void exit()
	{
		Globals.opponentBoard.reset(false);
		Globals.sharedCache.clear();
		Globals.sharedCache.reset();
		// Audio is paused on exit only when item 1 or 3 was current.
		if (cursor != 0 && cursor != 2)
			Globals.audio.pause();
		System.gc();
	}

	@Override
	public final void restore()
	{
	}

	@Override
	public final void render()
	{
		switch (state)
		{
		case 0:
		{
			Globals.sceneRenderer.draw2(Globals.canvas);
			break;
		}
		case 1:
		{
			Globals.opponentBoard.render(Globals.canvas);
			Globals.fader.draw(Globals.canvas);
			break;
		}
		case 2:
		case 3:
		{
			Globals.opponentBoard.render(Globals.canvas);
			break;
		}
		}
	}

	@Override
	public final void suspend()
	{
		Globals.opponentBoard.reset(true);
	}

	@Override
	public final void startLoading()
	{
		Globals.opponentBoard.requeueResources(Globals.streamLoader);
		Globals.streamLoader.start();
	}

	@Override
	public final boolean loadStep()
	{
		// Returning true makes the caller keep polling until streaming finishes.
		if (Globals.streamLoader.isActive())
			return true;
		Globals.opponentBoard.composeIfReady();
		return false;
	}
}
