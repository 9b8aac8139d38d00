package core.base;

/**
 * A handler that, once queued for a post, ends the collection of further handlers.
 */
public class EvtInterceptorInfo extends EvtHandlerInfo
{
	public EvtInterceptorInfo(Module m, Object evtHandlerContainer, String evtHandlerMethodName, int executionType)
	throws NoSuchMethodException
	{
		super(m, evtHandlerContainer, evtHandlerMethodName, executionType);
	}
}
