package nlk.event.folderBrowser;

import core.base.CoreWnd;
import core.event.WndEvt;

/**
  This event is posted by a Views window when another tab of its view pane is chosen.
 */
public class ChangedTabbedViewPaneEvt extends WndEvt {

	public ChangedTabbedViewPaneEvt() {
		super(null);
	}

	public ChangedTabbedViewPaneEvt(CoreWnd coreWnd) {
		super(coreWnd);
	}
}
