/*
 * Shows read-only text in a dialog with one OK button that disposes it. The label, when given,
 * sits above the text.
 */
package nlk.autolayout;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

/** A dialog that shows a message, under an optional label, with an OK button. */
public class MsgDialog extends JDialog {

	public MsgDialog(String title, String msg, boolean modal) {
		this(title, msg, null, modal);
	}

	public MsgDialog(String title, String msg, String label, boolean modal) {
		setTitle(title);
		setModal(modal);
		JPanel p = new JPanel(new BorderLayout(5, 5));
		p.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		// A null label leaves the top area empty.
		if (label != null)
			p.add(new JLabel(label), BorderLayout.NORTH);
		JTextArea ta = new JTextArea(msg);
		ta.setEditable(false);
		// Not opaque, so the text area takes the dialog's background instead of looking like an
		// input field.
		ta.setOpaque(false);
		p.add(ta, BorderLayout.CENTER);
		JButton ok = new JButton("OK");
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		JPanel bp = new JPanel(new FlowLayout(FlowLayout.CENTER));
		bp.add(ok);
		p.add(bp, BorderLayout.SOUTH);
		getContentPane().add(p);
		// Makes Enter press OK, closing the dialog.
		getRootPane().setDefaultButton(ok);
		pack();
		// With a null argument, the dialog is centred on the screen.
		setLocationRelativeTo(null);
	}
}
