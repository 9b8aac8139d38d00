package nlk.spchker;

import javax.swing.JDialog;
import javax.swing.JFrame;

/**
 * What a Spchker reports to, and takes its dialogs' parent from.
 */
public interface SpchkerCaller {
	void SpchkerDone();
	void SpchkerCannotRun(String message);
	void centerSpchkDialog(JDialog dlg);
	JFrame getParentFrame();
}
