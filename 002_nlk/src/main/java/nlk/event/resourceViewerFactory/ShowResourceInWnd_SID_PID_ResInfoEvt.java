package nlk.event.resourceViewerFactory;

import core.base.Module;
import core.util.ProgressReporter;
import java.util.Hashtable;
import nlk.base.ResourceInfo;

/**
  This event is posted to ask for: show resource in wnd SID PID res info.
 */
public class ShowResourceInWnd_SID_PID_ResInfoEvt extends ShowResourceInWindowEvt {

	public ShowResourceInWnd_SID_PID_ResInfoEvt() {
		super(null);
	}

	public ShowResourceInWnd_SID_PID_ResInfoEvt(Module module) {
		super(module);
	}

	public boolean _bSetVisible = true;
	/** The object that reports the progress, or null. */
	public ProgressReporter progressReporter;
	public String projectId;
	/** The resource information. */
	public ResourceInfo resInfo;
	public String serverId;
	/** The title of the view. */
	public String viewHints;
	/** Further objects handed to the viewer. */
	public Hashtable viewObjects;
}
