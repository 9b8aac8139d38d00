/*
 * Request event to register a PartWriter under a MIME type string, with a registrant name and an
 * int priority. Unlike the part reader registration, it carries no list of part names.
 */
package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import nlk.base.PartWriter;

/**
  This event is posted to ask for: part writer registration.
 */
public class PartWriterRegistrationEvt extends ModuleEvt {

	public PartWriterRegistrationEvt() {
		super(null);
	}

	public PartWriterRegistrationEvt(Module module) {
		super(module);
	}

	/**
	 * Sets all four fields; the shorter constructors leave them null and 0.
	 */
	public PartWriterRegistrationEvt(Module module, String mimeType, String registrantName, PartWriter partWriter, int priority) {
		super(module);
		_mimeType = mimeType;
		_registrantName = registrantName;
		_partWriter = partWriter;
		_priority = priority;
	}

	/** The MIME type. */
	public String _mimeType;
	public PartWriter _partWriter;
	public int _priority;
	public String _registrantName;
}
