package core.event;

/**
 * Posted to every module once all modules have gone through every initialization phase.
 */
public class CoreInitCompletedEvt extends ModuleEvt
{
	public CoreInitCompletedEvt()
	{
		super(null);
	}
}
