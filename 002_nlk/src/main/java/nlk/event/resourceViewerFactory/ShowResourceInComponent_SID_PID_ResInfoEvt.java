package nlk.event.resourceViewerFactory;

import core.base.Module;
import core.util.ProgressReporter;
import java.util.Hashtable;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;

/**
  This event is posted to ask for: show resource in component SID PID res info.
 */
public class ShowResourceInComponent_SID_PID_ResInfoEvt extends ShowResourceInComponentEvt {

	public ShowResourceInComponent_SID_PID_ResInfoEvt() {
		super(null);
	}

	public ShowResourceInComponent_SID_PID_ResInfoEvt(Module module) {
		super(module);
	}

	/** The object that reports the progress, or null. */
	public ProgressReporter progressReporter;
	public ObjectId projectId;
	/** The resource information. */
	public ResourceInfo resInfo;
	public ObjectId serverId;
	/** The title of the view. */
	public String viewHints;
	/** Further objects handed to the viewer. */
	public Hashtable viewObjects;
}
