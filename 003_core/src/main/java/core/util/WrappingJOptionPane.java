package core.util;

import javax.swing.Icon;
import javax.swing.JOptionPane;

/**
 * An option pane that wraps long message lines instead of growing wider than the screen.
 */
public class WrappingJOptionPane extends JOptionPane
{
	public WrappingJOptionPane(Object message, int messageType, int optionType)
	{
		super(message, messageType, optionType);
	}

	public WrappingJOptionPane(Object message, int messageType, int optionType, Icon icon, Object[] options, Object initialValue)
	{
		super(message, messageType, optionType, icon, options, initialValue);
	}

	public int getMaxCharactersPerLineCount()
	{
		return 80;
	}
}
