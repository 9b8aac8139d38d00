package nlk.event.resourceViewerFactory;

import core.base.Module;
import core.util.ProgressReporter;
import java.net.URL;
import java.util.Hashtable;
import nlk.base.ResourceInfo;

/**
  This event is posted to ask for: show resource in wnd URL res info.
 */
public class ShowResourceInWnd_URL_ResInfoEvt extends ShowResourceInWindowEvt {

	public ShowResourceInWnd_URL_ResInfoEvt() {
		super(null);
	}

	public ShowResourceInWnd_URL_ResInfoEvt(Module module) {
		super(module);
	}

	public boolean _bSetVisible = true;
	/** The object that reports the progress, or null. */
	public ProgressReporter progressReporter;
	/** The resource information. */
	public ResourceInfo resInfo;
	public URL url;
	/** The title of the view. */
	public String viewHints;
	/** Further objects handed to the viewer. */
	public Hashtable viewObjects;
}
