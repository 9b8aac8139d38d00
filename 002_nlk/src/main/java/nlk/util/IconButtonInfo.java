package nlk.util;

import javax.swing.ImageIcon;

/** One choice of an IconPickerButton: its icons, text, tool tip and the value it stands for. */
public class IconButtonInfo {

	/** icon shown on the button while this choice is selected */
	public ImageIcon buttonIcon = null;

	/** icon shown for this choice in the popup; the button icon when null */
	public ImageIcon popupIcon = null;

	public String text = null;

	public String toolTip = null;

	public Object value = null;
}
