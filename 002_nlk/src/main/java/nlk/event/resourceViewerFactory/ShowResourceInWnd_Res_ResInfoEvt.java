package nlk.event.resourceViewerFactory;

import core.base.Module;
import core.util.ProgressReporter;
import java.util.Hashtable;
import nlk.base.Resource;
import nlk.base.ResourceInfo;

/**
  This event is posted to ask for: show resource in wnd res res info.
 */
public class ShowResourceInWnd_Res_ResInfoEvt extends ShowResourceInWindowEvt {

	public ShowResourceInWnd_Res_ResInfoEvt() {
		super(null);
	}

	public ShowResourceInWnd_Res_ResInfoEvt(Module module) {
		super(module);
	}

	public boolean _bSetVisible;
	public ProgressReporter progressReporter;
	public ResourceInfo resInfo;
	public Resource resource;
	public String viewHints;
	public Hashtable viewObjects;
}
