package nlk.event.basic;

import core.base.Module;
import core.event.ModuleEvt;

/**
  This event is posted when this happened: user info changed.
 */
public class UserInfoChangedEvt extends ModuleEvt {

	public UserInfoChangedEvt() {
		super(null);
	}

	public UserInfoChangedEvt(Module module) {
		super(module);
	}


}
