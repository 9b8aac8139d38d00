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

	public boolean _bSetVisible = true;
	/** The object that reports the progress, or null. */
	public ProgressReporter progressReporter;
	/** The resource information. */
	public ResourceInfo resInfo;
	public Resource resource;
	/** The title of the view. */
	public String viewHints;
	/** Further objects handed to the viewer. */
	public Hashtable viewObjects;
}
