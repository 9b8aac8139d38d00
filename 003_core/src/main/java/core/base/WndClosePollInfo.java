package core.base;

/**
 * A poll handler asked, with the CoreWnd, whether a window of its type may close.
 */
public class WndClosePollInfo extends MenuItemPollInfo
{
	public WndClosePollInfo(Module module, Object pollHandlerContainer, String pollHandlerMethodName)
	throws NoSuchMethodException
	{
		super(module, pollHandlerContainer, pollHandlerMethodName);
	}
}
