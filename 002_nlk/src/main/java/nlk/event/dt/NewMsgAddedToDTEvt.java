package nlk.event.dt;

import core.base.Module;
import core.event.ModuleEvt;
import nlk.base.ResourceInfo;

/**
  This event is posted to ask for: new msg added to DT.
 */
public class NewMsgAddedToDTEvt extends ModuleEvt {

	public NewMsgAddedToDTEvt() {
		super(null);
	}

	public NewMsgAddedToDTEvt(Module module) {
		super(module);
	}

	public ResourceInfo _dtResourceInfo;
	public String _messageText;
	public String _msgId;
	public String _subject;
	public String _userId;
	public String _userName;
}
