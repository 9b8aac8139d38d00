package core.base;

import core.event.ModuleEvt;

/**
 * Enumerates the events of a chain (see ModuleEvtChainEnumerator) that the given module posted.
 */
public class ModuleEvtSpecifEnumerator extends ModuleEvtChainEnumerator
{
	public ModuleEvtSpecifEnumerator(ModuleEvt evt, Module m)
	{
		super(evt);

		_module = m;

		skip();
	}

	public Object nextElement()
	{
		Object evt = super.nextElement();

		skip();

		return evt;
	}

	private void skip()
	{
		while(_next != null && _next.getOwnerModule() != _module){

			_next = _next.getOriginatingEvt();
		}
	}

	private Module _module;
}
