/*
 * Holds the arguments for a bug report and builds the report window when the thread runs, so the
 * window is constructed on this thread rather than the caller's.
 */
package core.util;

/**
 *
 * Thread wrapper that shows a bug report
 */

public class BugReportThread extends Thread {

	private String _emailHeaderFrom;
	private String _emailHeaderTo;
	private String _emailHeaderSubject;
	private String _programmerMsg;
	private String _windowTitle;
	private Exception _exception;
	private boolean _allowContinue;

	public BugReportThread(String emailHeaderFrom,
						   String emailHeaderTo,
						   String emailHeaderSubject,
						   String programmerMsg,
						   String windowTitle,
						   Exception exception, boolean allowContinue) {
		_emailHeaderFrom = emailHeaderFrom;
		_emailHeaderTo = emailHeaderTo;
		_emailHeaderSubject = emailHeaderSubject;
		_programmerMsg = programmerMsg;
		_windowTitle = windowTitle;
		_exception = exception;
		_allowContinue = allowContinue;
	}

	/**
	 * emailHeaderTo becomes the report's module author, so a null or empty value leaves out the
	 * mail option.
	 */
	public void run() {
		new BugReport(_emailHeaderFrom,
					  _emailHeaderTo,
					  _emailHeaderSubject,
					  _programmerMsg,
					  _windowTitle,
					  _exception, _allowContinue);

	}
}
