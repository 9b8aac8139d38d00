package nlk.event.resourceViewerFactory;

import core.base.Module;
import core.util.ProgressReporter;
import java.util.Hashtable;
import nlk.base.ResourceReader;

/**
  This event is posted to ask for: show resource in wnd res reader.
 */
public class ShowResourceInWnd_ResReaderEvt extends ShowResourceInWindowEvt {

	public ShowResourceInWnd_ResReaderEvt() {
		super(null);
	}

	public ShowResourceInWnd_ResReaderEvt(Module module) {
		super(module);
	}

	public boolean _bSetVisible = true;
	/** The object that reports the progress, or null. */
	public ProgressReporter progressReporter;
	public ResourceReader resReader;
	/** The title of the view. */
	public String viewHints;
	/** Further objects handed to the viewer; callers put into it. */
	public Hashtable viewObjects = new Hashtable();
}
