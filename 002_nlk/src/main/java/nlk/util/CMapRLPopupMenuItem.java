package nlk.util;

import javax.swing.JMenuItem;

import nlk.base.DrawingContext;
import nlk.base.GraphicalResourceLink;
import nlk.base.ResourceLink;

/** A menu item standing for one resource link of a resource group, with its name and type icon. */
public class CMapRLPopupMenuItem extends JMenuItem {

	protected GraphicalResourceLink _grl;

	public CMapRLPopupMenuItem(GraphicalResourceLink grl, DrawingContext dc) {
		_grl = grl;
		ResourceLink rl = grl.getResourceLinkRef();
		String name = rl.getResourceName();
		if (name == null)
			name = rl.getCachedResourceName();
		setText(name);
		if (grl.getMIMETypeRef() != null)
			setIcon(IconMapper.getAssociatedIcon(grl.getMIMETypeRef()));
	}

	public GraphicalResourceLink getGraphicalResourceLinkRef() {
		return _grl;
	}
}
