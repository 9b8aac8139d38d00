package core.util;

import core.base.CoreDialog;
import core.base.CoreWnd;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * A dialog showing the progress of a long operation: an upper and a lower message, and a bar that
 * is busy (bar type 1) or filled by updateUnitsCompleted after setRange (bar type 2). It is not
 * modal, so the operation goes on while it shows; the operation asks checkAbort, which turns true
 * once the cancel button was pressed. Shown with a delay, it appears only if it is still wanted
 * when the delay has passed, so quick operations show nothing.
 */
public class CoreProgressDialog extends CoreDialog implements ProgressReporter
{
	/** A label whose text wraps at the dialog's width. */
	public static class ExtendedJWrappingLabel extends JLabel
	{
		public void setText(String text)
		{
			super.setText(text == null || text.startsWith("<html>") ? text
				: "<html>" + text.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll("\n", "<br>") + "</html>");
		}
	}

	public CoreProgressDialog(String title, String upperMsg, String lowerMsg, int barType, CoreWnd parent, boolean canCancel)
	{
		this(title, upperMsg, lowerMsg, barType, parent, canCancel, 0, 0, null);
	}

	public CoreProgressDialog(String title, String upperMsg, String lowerMsg, int barType, boolean canCancel,
		int buttonMode, int delaySecs, String buttonText, boolean delayed)
	{
		this(title, upperMsg, lowerMsg, barType, null, canCancel, buttonMode, delaySecs, buttonText);
	}

	/**
	 * buttonText, when given, labels a button that closes the dialog even where canCancel is
	 * false (a "Hide" or "Close" button); canCancel makes it a Cancel button that aborts.
	 */
	public CoreProgressDialog(String title, String upperMsg, String lowerMsg, int barType, CoreWnd parent, boolean canCancel,
		int buttonMode, int delaySecs, String buttonText)
	{
		super(parent, title, false);

		_bar.setIndeterminate(barType != 2);

		_bar.setStringPainted(barType == 2);

		JPanel panel = new JPanel(new BorderLayout(5, 5));

		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		_upper.setText(upperMsg);

		_lower.setText(lowerMsg);

		panel.add(_upper, BorderLayout.NORTH);

		panel.add(_bar, BorderLayout.CENTER);

		JPanel bottom = new JPanel(new BorderLayout());

		bottom.add(_lower, BorderLayout.CENTER);

		if(canCancel || buttonText != null){

			final boolean aborts = canCancel;

			_button = new JButton(buttonText != null ? buttonText : "Cancel");

			_button.addActionListener(new ActionListener(){

				public void actionPerformed(ActionEvent e)
				{
					if(aborts){

						_aborted = true;
					}

					dispose();
				}
			});

			JPanel buttons = new JPanel();

			buttons.add(_button);

			bottom.add(buttons, BorderLayout.SOUTH);
		}

		panel.add(bottom, BorderLayout.SOUTH);

		getContentPane().add(panel);

		setSize(380, 160);
	}

	/** Whether dialogs shown with a delay may appear; false shows none of them. */
	public static void setEnableDelayedDialogs(boolean enable)
	{
		_delayedDialogsEnabled = enable;
	}

	/**
	 * Shows the dialog now, or with delay true after delaySecs seconds if it is not disposed by
	 * then and delayed dialogs are enabled.
	 */
	public void showDialog(int delaySecs, boolean delay)
	{
		if(!delay || delaySecs <= 0){

			if(!delay || _delayedDialogsEnabled){

				appear();
			}

			return;
		}

		final long wait = delaySecs * 1000L;

		Thread t = new Thread(new Runnable(){

			public void run()
			{
				try{
					Thread.sleep(wait);
				}catch(InterruptedException e){
					return;
				}

				if(_delayedDialogsEnabled){

					appear();
				}
			}
		});

		t.setDaemon(true);

		t.start();
	}

	/** As showDialog(int, boolean); the last argument is accepted for the callers that give it. */
	public void showDialog(int delaySecs, boolean delay, int unused)
	{
		showDialog(delaySecs, delay);
	}

	private void appear()
	{
		SwingUtilities.invokeLater(new Runnable(){

			public void run()
			{
				if(!_disposed){

					centerOnCoreWnd();

					setVisible(true);
				}
			}
		});
	}

	public void dispose()
	{
		_disposed = true;

		super.dispose();
	}

	public boolean checkAbort()
	{
		return _aborted;
	}

	public void addCancelActionListener(ActionListener listener)
	{
		if(_button != null){

			_button.addActionListener(listener);
		}
	}

	public void updateUpperMessage(String msg)
	{
		_upper.setText(msg);
	}

	public void updateLowerMessage(String msg)
	{
		_lower.setText(msg);
	}

	public void setRange(int min, int max)
	{
		_bar.setMinimum(min);

		_bar.setMaximum(max);
	}

	public void updateUnitsCompleted(int completed, int total)
	{
		_bar.setMaximum(total);

		_bar.setValue(completed);
	}

	private static boolean _delayedDialogsEnabled = true;

	private ExtendedJWrappingLabel _upper = new ExtendedJWrappingLabel();
	private ExtendedJWrappingLabel _lower = new ExtendedJWrappingLabel();
	private JProgressBar _bar = new JProgressBar();
	private JButton _button;
	private volatile boolean _aborted;
	private volatile boolean _disposed;
}
