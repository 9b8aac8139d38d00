package nlk.event.resourceViewerFactory;

import core.base.Module;
import core.event.ModuleEvt;
import javax.swing.JComponent;
import nlk.base.ResourceInfo;

/**
  This event is posted when this happened: resource comp shown.
 */
public class ResourceCompShownEvt extends ModuleEvt {

	public ResourceCompShownEvt() {
		super(null);
	}

	public ResourceCompShownEvt(Module module) {
		super(module);
	}

	/** The exception that kept the change from being done, or null. */
	public Exception _xcp;
	public JComponent component;
	/** The resource information. */
	public ResourceInfo resInfo;
}
