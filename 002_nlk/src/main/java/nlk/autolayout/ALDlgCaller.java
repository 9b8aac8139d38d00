package nlk.autolayout;

import edu.cyverix.ds.graph.AutolayoutParameters;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

/** What the AutolayoutDialog asks of the module that opened it. */
public interface ALDlgCaller {

	/** runs the layout with the given parameters and shows it in the map */
	public void TryNewLayout(AutolayoutParameters params);

	/** puts the map back as it was before the dialog opened */
	public void RestoreOrigLayout();

	/** keeps the last layout tried */
	public void okayed();

	public JFrame getParentFrame();

	/** a view of the whole map, or null */
	public Object getNavTool();

	public ImageIcon[] getLineShapeIcons();
}
