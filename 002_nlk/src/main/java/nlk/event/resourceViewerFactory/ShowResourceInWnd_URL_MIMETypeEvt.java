package nlk.event.resourceViewerFactory;

import core.base.Module;
import core.util.ProgressReporter;
import java.net.URL;
import java.util.Hashtable;
import nlk.base.MIMEType;

/**
  This event is posted to ask for: show resource in wnd URL MIME type.
 */
public class ShowResourceInWnd_URL_MIMETypeEvt extends ShowResourceInWindowEvt {

	public ShowResourceInWnd_URL_MIMETypeEvt() {
		super(null);
	}

	public ShowResourceInWnd_URL_MIMETypeEvt(Module module) {
		super(module);
	}

	public boolean _bSetVisible = true;
	public MIMEType mt;
	/** The object that reports the progress, or null. */
	public ProgressReporter progressReporter;
	public URL url;
	/** The title of the view. */
	public String viewHints;
	/** Further objects handed to the viewer. */
	public Hashtable viewObjects;
}
