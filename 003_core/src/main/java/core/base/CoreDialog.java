package core.base;

import core.util.SysUtils;

import javax.swing.JDialog;

/**
 * A dialog over a CoreWnd (or over no window).
 */
public class CoreDialog extends JDialog
{
	public CoreDialog()
	{
	}

	public CoreDialog(CoreWnd parentWnd)
	{
		this(parentWnd, "", false);
	}

	public CoreDialog(CoreWnd parentWnd, boolean modal)
	{
		this(parentWnd, "", modal);
	}

	public CoreDialog(CoreWnd parentWnd, String title)
	{
		this(parentWnd, title, false);
	}

	public CoreDialog(CoreWnd parentWnd, String title, boolean modal)
	{
		super(parentWnd == null ? null : parentWnd.getDialogParentFrame(), title, modal);

		_parent = parentWnd;
	}

	/** A dialog over another dialog; it has no CoreWnd of its own. */
	public CoreDialog(CoreDialog parentDialog, String title, boolean modal)
	{
		super(parentDialog, title, modal);
	}

	/** Null when the dialog has no CoreWnd over which it opened. */
	public CoreWnd getParentWnd()
	{
		return _parent;
	}

	public void centerOnScreen()
	{
		SysUtils.centerDialog(this, null);
	}

	/** Centers the dialog over its CoreWnd, or on the screen when it has none. */
	public void centerOnCoreWnd()
	{
		SysUtils.centerDialog(this, _parent == null ? null : _parent.getDialogParentFrame());
	}

	protected CoreWnd _parent;
}
