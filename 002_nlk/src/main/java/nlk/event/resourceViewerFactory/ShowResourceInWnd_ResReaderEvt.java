package nlk.event.resourceViewerFactory;

import core.base.Module;
import core.util.CoreProgressDialog;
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

	public boolean _bSetVisible;
	public CoreProgressDialog progressReporter;
	public ResourceReader resReader;
	public String viewHints;
	public Hashtable viewObjects;
}
