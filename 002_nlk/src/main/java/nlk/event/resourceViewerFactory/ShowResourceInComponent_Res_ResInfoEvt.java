package nlk.event.resourceViewerFactory;

import core.base.Module;
import core.util.ProgressReporter;
import java.util.Hashtable;
import nlk.base.Resource;
import nlk.base.ResourceInfo;

/**
  This event is posted to ask for: show resource in component res res info.
 */
public class ShowResourceInComponent_Res_ResInfoEvt extends ShowResourceInComponentEvt {

	public ShowResourceInComponent_Res_ResInfoEvt() {
		super(null);
	}

	public ShowResourceInComponent_Res_ResInfoEvt(Module module) {
		super(module);
	}

	public ProgressReporter progressReporter;
	public ResourceInfo resInfo;
	public Resource resource;
	public String viewHints;
	public Hashtable viewObjects;
}
