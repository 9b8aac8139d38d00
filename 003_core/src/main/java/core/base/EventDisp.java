package core.base;

import core.event.ModuleEvt;

/**
 * Trace of the events posted through the Core, printed under the display's title.
 */
public class EventDisp
{
	public EventDisp(String title)
	{
		_title = title;
	}

	public void printModuleEvt(ModuleEvt evt)
	{
		Module m = evt.getOwnerModule();

		printMsg(evt.getClass().getName() + (m == null ? "" : " from " + m.getName()));
	}

	public void printEvt(BaseEvt evt)
	{
		printMsg(evt.getClass().getName());
	}

	public void printMsg(String msg)
	{
		System.out.println(_title + ": " + msg);
	}

	private String _title;
}
