/*
 * Request event to register a PartReader under a MIME type string. It also names the registrant,
 * the part names it covers and an int priority; the fields are public and are set by the full
 * constructor or directly.
 */
package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import java.util.Vector;
import nlk.base.PartReader;

/**
  This event is posted to ask for: part reader registration.
 */
public class PartReaderRegistrationEvt extends ModuleEvt {

	public PartReaderRegistrationEvt() {
		super(null);
	}

	public PartReaderRegistrationEvt(Module module) {
		super(module);
	}

	public PartReaderRegistrationEvt(Module module, String mimeType, String registrantName, PartReader partReader, Vector partNames, int priority) {
		super(module);
		_mimeType = mimeType;
		_registrantName = registrantName;
		_partReader = partReader;
		_partNames = partNames;
		_priority = priority;
	}

	/** The MIME type. */
	public String _mimeType;
	/**
	 * A raw Vector whose element type is not fixed here; the constructor stores the caller's
	 * object itself.
	 */
	public Vector _partNames;
	public PartReader _partReader;
	public int _priority;
	public String _registrantName;
}
