/*
 * Reports that a context was touched, as a set of public flags and an int. Each can be read
 * directly or through a matching getter. The constructors set none of them, so all start false or
 * zero.
 */
package nlk.event.history;

import core.base.Module;
import core.event.ModuleEvt;

/**
  This event is posted when this happened: context touched.
 */
public class ContextTouchedEvt extends ModuleEvt {

	public ContextTouchedEvt() {
		super(null);
	}

	public ContextTouchedEvt(Module module) {
		super(module);
	}

	public boolean getNoForward() { return _noForward; }

	public int getNow() { return _now; }

	public boolean isBack() { return _back; }

	public boolean isBlind() { return _blind; }

	public boolean isClear() { return _clear; }

	public boolean isForward() { return _forward; }

	public boolean isJumped() { return _jumped; }

	public boolean _back;
	public boolean _blind;
	public boolean _clear;
	public boolean _forward;
	public boolean _jumped;
	public boolean _noForward;
	/**
	 * This value is not range-checked here, so getNow returns whatever the poster stored.
	 */
	public int _now;
}
