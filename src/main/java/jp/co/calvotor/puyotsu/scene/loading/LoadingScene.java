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
		Globals.menuJ.queueResources(Globals.soundPlayer);
		Globals.soundPlayer.start();
		state = 0;
	}

	@Override
	public final void update(boolean suspended)
	{
		switch (state)
		{
		// Nothing is set up until the queued sound-player work finishes, and menuJ.update is
		// skipped while waiting.
		case 0:
		{
			if (!Globals.soundPlayer.isActive())
			{
				Globals.menuJ.setup();
				Globals.menuJ.start();
				loadStage();
				state = 1;
			}
			return;
		}
		case 1:
		{
			if (Globals.menuJ.isReady())
			{
				state = 2;
				return;
			}
			break;
		}
		case 2:
		{
			// A key press, a touch on area 0, or menuJ finishing on its own all enqueue the same
			// next step, 2.
			if (Globals.fontCache.isPressed(65568)
					|| Globals.sharedCache.isTouched(0))
			{
				Globals.systemLoader.enqueue(2);
				return;
			}
			else if (Globals.menuJ.isDone())
			{
				Globals.systemLoader.enqueue(2);
				return;
			}
			break;
		}
		}

		Globals.menuJ.update();
	}

	@Override
	public final void exit()
	{
		Globals.menuJ.release(false);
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
			Globals.screenHolder.fill(-1);
			break;
		}
		case 1:
		case 2:
		{
			Globals.menuJ.draw(Globals.screenHolder);
			break;
		}
		}
	}

	@Override
	public final void suspend()
	{
		Globals.menuJ.release(true);
	}

	@Override
	public final void startLoading()
	{
		Globals.menuJ.requeueResources(Globals.soundPlayer);
		Globals.soundPlayer.start();
	}

	@Override
	public final boolean loadStep()
	{
		// Reports that resume is still in progress until the requeued resources finish, then
		// restores menuJ and registers the touch area again.
		if (Globals.soundPlayer.isActive())
			return true;
		Globals.menuJ.restore();
		loadStage();
		return false;
	}
}
