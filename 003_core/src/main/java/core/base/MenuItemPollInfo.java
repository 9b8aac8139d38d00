package core.base;

import java.lang.reflect.Method;

/**
 * A module's poll handler: a method of the container taking one argument and answering with a
 * Boolean.
 */
public class MenuItemPollInfo
{
	public MenuItemPollInfo(Module module, Object pollHandlerContainer, String pollHandlerMethodName)
	throws NoSuchMethodException
	{
		_module = module;
		_pollHandlerContainer = pollHandlerContainer;
		_pollHandlerMethod = EvtHandlerInfo.findMethod(pollHandlerContainer, pollHandlerMethodName);
	}

	public Object getPollHandlerContainer() { return _pollHandlerContainer; }

	public Method getPollHandlerMethod() { return _pollHandlerMethod; }

	private Module _module;
	private Object _pollHandlerContainer;
	private Method _pollHandlerMethod;
}
