/*
 * Shows an error report window for an exception and lets the user either continue or shut the
 * program down. The constructor builds a dialog owned by this frame. The dialog holds a button
 * row, option checkboxes, an optional read-only program message and a read-only area that
 * DebugWriter fills with the exception's stack trace. Every button and checkbox reports to
 * actionPerformed, which only records checkbox state until Continue or Terminate is pressed.
 * handleWindowClose then mails the report if asked, disposes the frame and, for Terminate, stops
 * the core.
 */
package core.util;

import core.base.Core;
import core.base.CoreImp;
import core.base.Module;
import core.exception.PrelimCleanupFailedXcp;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * Bug Reporter
 */
public class BugReport extends Frame implements ActionListener{
    /**
     * A null or empty moduleAuthor leaves out the mail checkbox, so a report can only be mailed
     * when there is an author to receive it. The exception must be non-null, because its stack
     * trace is always printed.
     */
    public BugReport(String headerFrom, String moduleAuthor, String subject, String programMessage ,String title, Exception exception, boolean allowContinue){
    	super(title);

        boolean hasModuleAuthor = false;
        JCheckBox jcbAppendRpt=null,jcbSendRpt=null;
    	JButton jbContinue = null, jbTerminate = null;

        _headerFrom=headerFrom;
        _moduleAuthor=moduleAuthor;
        _subject=subject;

		String strTrace=programMessage;

        if(_moduleAuthor!=null&&!_moduleAuthor.equals(""))
            hasModuleAuthor=true;

        // The frame is never made visible here; it only owns the dialog, so disposing the frame in
        // the listeners below also releases the dialog.
        _dialogBox=new JDialog(this,title);

        jbTerminate=new JButton(_strTerminate);
		JPanel jpButton = new JPanel();
		jpButton.add(jbTerminate);

        if(allowContinue) {
    		jbContinue=new JButton(_strContinue);
 			jpButton.add(jbContinue);
        }

        JPanel jpOption=new JPanel();
        jcbAppendRpt=new JCheckBox(_strAppendToLog,false);
 		jpOption.add(jcbAppendRpt);

        if(hasModuleAuthor) {
            jcbSendRpt=new JCheckBox(_strSendMail,false);
            jpOption.add(jcbSendRpt);
        }

        JPanel jpSend = new JPanel();



		_textArea=new TextArea("",5,40,TextArea.SCROLLBARS_BOTH);
		_textArea.setEditable(false);

        _dialogBox.getContentPane().add(jpButton, BorderLayout.NORTH);
        _dialogBox.getContentPane().add(jpOption, BorderLayout.SOUTH);

		// The program message area is built only for a non-empty message; otherwise _programText
		// stays null, and later code checks for that.
		if(strTrace!=null&&!strTrace.equals("")) {
            JPanel jpProgram = new JPanel();
            _programText = new TextArea("", 5, 40, TextArea.SCROLLBARS_BOTH);
            _programText.setEditable(false);
            _programText.append(strTrace);
            _dialogBox.getContentPane().add(jpProgram, BorderLayout.WEST);

        }

		JPanel jpEditor = new JPanel();
        jpEditor.setLayout(new BoxLayout(jpEditor,BoxLayout.Y_AXIS));
        // The program text area only exists when a program message was given
        if(_programText != null)
            jpEditor.add(_programText);
        jpEditor.add(_textArea);
        _dialogBox.getContentPane().add(jpEditor, BorderLayout.CENTER);

        // This has to run after _textArea is created: DebugWriter drops text while the area is
        // null, so moving this call earlier would lose the stack trace.
        exception.printStackTrace(new PrintWriter(new DebugWriter(this)));

		_dialogBox.addWindowListener(new WindowAdapter(){
			public void windowClosing(WindowEvent e){
				// _bugReport is used because this, inside the anonymous adapter, refers to the
				// adapter and not to the report frame.
				_bugReport.dispose();
			}
		});

        if(hasModuleAuthor)
            jcbSendRpt.addActionListener(this);

        jbTerminate.addActionListener(this);
		jcbAppendRpt.addActionListener(this);

        if(allowContinue)
    		jbContinue.addActionListener(this);

		_dialogBox.setSize(400,300);
		_dialogBox.show();
    }

	/**
	 * Button and checkbox action commands default to their labels, so the label constants serve as
	 * command keys. A checkbox click only updates its flag, and handleWindowClose then does
	 * nothing. For example, ticking the mail box and then pressing Terminate mails the report
	 * before the core is stopped.
	 */
	public void actionPerformed(ActionEvent event) {
		String command = event.getActionCommand();

		boolean booleanContinue=false;
        boolean booleanTerminate=false;

        if(command.equals(_strSendMail)){
			if(((JCheckBox)event.getSource()).isSelected())
				_sendReportToAuthor = true;
			else
				_sendReportToAuthor = false;
		}else if(command.equals(_strAppendToLog)){
      		if(((JCheckBox)event.getSource()).isSelected())
        		_appendReportToLog = true;
      		else
        		_appendReportToLog = false;
      	}else if(command.equals(_strContinue)){
      		booleanContinue=true;
		}else if(command.equals(_strTerminate)) {
      		booleanTerminate=true;
		}

        handleWindowClose(booleanContinue, booleanTerminate);
	}

    private void handleWindowClose(boolean booleanContinue,boolean booleanTerminate){
		if(booleanContinue||booleanTerminate) {

      		// Wait cursors cover the send, which runs on the calling thread. The body is the
      		// program message, a blank line, then the stack trace; with no program message it is
      		// just the blank line and the trace.
      		if(_sendReportToAuthor) {
                _dialogBox.setCursor(new Cursor(Cursor.WAIT_CURSOR));
                _textArea.setCursor(new Cursor(Cursor.WAIT_CURSOR));
                String programText = _programText != null ? _programText.getText() : "";
                CoreMailMsg newMessage = new CoreMailMsg(_headerFrom, _moduleAuthor, _subject, programText + "\n\n" +
                    _textArea.getText());
                Mailer mailer = new Mailer();
                mailer.sendMsg(newMessage);
                _dialogBox.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                _textArea.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            }

            if(_appendReportToLog)
            	;

			// The frame is disposed before terminate is called, so the window is gone whether or
			// not termination succeeds. A PrelimCleanupFailedXcp is printed, not rethrown.
			_bugReport.dispose();

            if(booleanTerminate){
            	try{
                	CoreImp.getCore().terminate();
            	}catch(PrelimCleanupFailedXcp xcp){
                	xcp.printStackTrace();
            	}
            }
        }
	}

    /**
     * Writer that appends each written chunk to the report's text area, so printStackTrace fills
     * the dialog; flush and close have nothing to release.
     */
    static class DebugWriter extends Writer {
        private final BugReport report;

        DebugWriter(BugReport r) {
            report = r;
        }


    	public void write(final char[] cbuf, final int off, final int len) throws IOException {
            if(report._textArea != null) {
                String out = String.valueOf(cbuf, off, len);
                report._textArea.append(out);
            }
    	}

    	public void flush() throws IOException { }
    	public void close() throws IOException { }
    }

    private boolean _appendReportToLog=false;
    private boolean _sendReportToAuthor=false;
	BugReport _bugReport = this;
	private Core _core;
	private JDialog _dialogBox=null;
	private TextArea _textArea=null;
    private String _headerFrom=null;
	private String _moduleAuthor=null;
	private String _subject=null;
	private TextArea _programText=null;
    private Module _module = null;

	/**
	 * These labels are also the commands that actionPerformed compares against, so renaming a
	 * label changes the command it must match.
	 */
	private static String _strContinue="Continue";
	private static String _strTerminate="Terminate";
	private static String _strAppendToLog="Append To Log";
	private static String _strSendMail="Notify developer via E-mail";
}
