package jp.co.calvotor.puyotsu.scene.loading;

import jp.co.calvotor.puyotsu.locallibrary.scene.Step;
import jp.co.calvotor.puyotsu.registry.Globals;
import jp.co.calvotor.puyotsu.tables.rank.SizeTable;

public final class LoadingScene implements Step
{
	private int state;

	// Registers the single touch area taken from the size table.
	private static void loadStage()
	{
		Globals.sharedCache.clear();
		Globals.sharedCache.reset();
		int[] stageSize = SizeTable.sizes[0][0];
		Globals.sharedCache.setArea(0, stageSize[0], stageSize[1], stageSize[2], stageSize[3], null);
	}

	@Override
	public final void enter()
	{
		Globals.playerBoard.queueResources(Globals.streamLoader);
		Globals.streamLoader.start();
		state = 0;
	}

	@Override
	public final void update(boolean suspended)
	{
		switch (state)
		{
		// Nothing is set up until the queued sound-player work finishes, and playerBoard.update is
		// skipped while waiting.
		case 0:
		{
			if (!Globals.streamLoader.isActive())
			{
				Globals.playerBoard.setup();
				Globals.playerBoard.start();
				loadStage();
				state = 1;
			}
			return;
		}
		case 1:
		{
			if (Globals.playerBoard.isReady())
			{
				state = 2;
				return;
			}
			break;
		}
		case 2:
		{
			// A key press, a touch on area 0, or playerBoard finishing on its own all enqueue the same
			// next step, 2.
			if (Globals.inputState.isPressed(65568)
					|| Globals.sharedCache.isTouched(0))
			{
				Globals.sceneManager.enqueue(2);
				return;
			}
			else if (Globals.playerBoard.isDone())
			{
				Globals.sceneManager.enqueue(2);
				return;
			}
			break;
		}
		}

		Globals.playerBoard.update();
	}

	@Override
	public final void exit()
	{
		Globals.playerBoard.release(false);
		Globals.sharedCache.clear();
		Globals.sharedCache.reset();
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
			Globals.canvas.fill(-1);
			break;
		}
		case 1:
		case 2:
		{
			Globals.playerBoard.draw(Globals.canvas);
			break;
		}
		}
	}

	@Override
	public final void suspend()
	{
		Globals.playerBoard.release(true);
	}

	@Override
	public final void startLoading()
	{
		Globals.playerBoard.requeueResources(Globals.streamLoader);
		Globals.streamLoader.start();
	}

	@Override
	public final boolean loadStep()
	{
		// Reports that resume is still in progress until the requeued resources finish, then
		// restores playerBoard and registers the touch area again.
		if (Globals.streamLoader.isActive())
			return true;
		Globals.playerBoard.restore();
		loadStage();
		return false;
	}
}
