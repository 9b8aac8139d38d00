package nlk.event.folderBrowser;

import core.base.CoreWnd;
import core.event.WndEvt;

import nlk.folderBrowser.ViewNode;

/**
  This event is posted by a Views window when the label of a node was edited, so that the
  resource behind the node is renamed.
 */
public class ChangeViewNodeLabelEvt extends WndEvt {

	public ChangeViewNodeLabelEvt() {
		super(null);
	}

	public ChangeViewNodeLabelEvt(CoreWnd coreWnd, ViewNode viewNode, String newLabel) {
		super(coreWnd);
		_viewNode = viewNode;
		_newLabel = newLabel;
	}

	/** The node whose label was edited. */
	public ViewNode _viewNode;

	/** The label typed in. */
	public String _newLabel;
}
