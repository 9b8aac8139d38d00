/*
 * Reports a change of scope as the old and new scope strings. Only the three-argument constructor
 * fills them; the other constructors leave both null.
 */
package nlk.event.placeManager;

import core.base.Module;
import core.event.ModuleEvt;

/**
  This event is posted when this happened: scope changed.
 */
public class ScopeChangedEvt extends ModuleEvt {

	public ScopeChangedEvt() {
		super(null);
	}

	public ScopeChangedEvt(Module module) {
		super(module);
	}

	public ScopeChangedEvt(Module module, String oldScope, String newScope) {
		super(module);
		_oldScope = oldScope;
		_newScope = newScope;
	}

	public String _newScope;
	public String _oldScope;
}
