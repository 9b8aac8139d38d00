/*
 * Shows a message in a dialog over the given frame, with an optional second label of detail,
 * closed by an OK button.
 */
package nlk.spchker;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A message to the user, with an optional line of detail under it, closed by OK.
 */
public class MsgDialog extends JDialog {

	public MsgDialog(JFrame frame, String title, String msg, boolean modal) {
		this(frame, title, msg, null, modal);
	}

	public MsgDialog(JFrame frame, String title, String msg, String detail, boolean modal) {
		super(frame, title, modal);
		JPanel p = new JPanel(new BorderLayout(10, 10));
		p.add(new JLabel(msg), BorderLayout.NORTH);
		// With no detail, the centre of the layout stays empty and only the message and the button
		// row show.
		if (detail != null)
			p.add(new JLabel(detail), BorderLayout.CENTER);
		JButton ok = new JButton("OK");
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Disposing closes the dialog; a modal dialog also hands control back to the code
				// that showed it.
				dispose();
			}
		});
		JPanel b = new JPanel();
		b.add(ok);
		p.add(b, BorderLayout.SOUTH);
		getContentPane().add(p);
		pack();
		// Called after pack, so the dialog is centred on the frame at its final size.
		setLocationRelativeTo(frame);
	}
}
