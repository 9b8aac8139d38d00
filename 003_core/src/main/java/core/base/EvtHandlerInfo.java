package core.base;

import java.lang.reflect.Method;

/**
 * One registered handler: the module, the object holding the handler, the handler method (a
 * method of that name taking one argument, the event) and the execution type flags read by
 * CoreImp.executeEvtHandlers.
 */
public class EvtHandlerInfo implements Cloneable
{
	public EvtHandlerInfo(Module m, Object evtHandlerContainer, String evtHandlerMethodName, int executionType)
	throws NoSuchMethodException
	{
		_module = m;
		_evtHandlerContainer = evtHandlerContainer;
		_evtHandlerMethod = findMethod(evtHandlerContainer, evtHandlerMethodName);
		_executionType = executionType;
	}

	/**
	 * Finds the one-argument method of that name on the container's class or its superclasses;
	 * made accessible so that handlers on non-public classes can be invoked.
	 */
	static Method findMethod(Object container, String methodName) throws NoSuchMethodException
	{
		for(Class c = container.getClass(); c != null; c = c.getSuperclass()){

			Method[] methods = c.getDeclaredMethods();

			for(int i = 0; i < methods.length; i++){

				if(methods[i].getName().equals(methodName) && methods[i].getParameterTypes().length == 1){

					methods[i].setAccessible(true);

					return methods[i];
				}
			}
		}

		throw new NoSuchMethodException(container.getClass().getName() + "." + methodName);
	}

	public Module getModule() { return _module; }

	public Object getEvtHandlerContainer() { return _evtHandlerContainer; }

	public Method getEvtHandlerMethod() { return _evtHandlerMethod; }

	public int getExecutionType() { return _executionType; }

	public Object clone()
	{
		try{
			return super.clone();
		}catch(CloneNotSupportedException e){
			return null;
		}
	}

	private Module _module;
	private Object _evtHandlerContainer;
	private Method _evtHandlerMethod;
	private int _executionType;
}
