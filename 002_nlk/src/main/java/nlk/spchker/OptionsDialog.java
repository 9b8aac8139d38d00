/*
 * Lets the user change the Spchker's two pass options with check boxes that start from the
 * Spchker's current values. The values are written back only when OK is pressed.
 */
package nlk.spchker;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * Sets the Spchker's options: whether words in capitals and words holding digits are passed.
 */
public class OptionsDialog extends JDialog {
	protected Spchker _spchker;
	protected JCheckBox _upper, _digits;

	public OptionsDialog(JFrame frame, Spchker spchker) {
		super(frame, SpchkMod.i18n("spell_options"), true);
		_spchker = spchker;
		_upper = new JCheckBox(SpchkMod.i18n("opt_upper"), spchker._ignoreUpper);
		_digits = new JCheckBox(SpchkMod.i18n("opt_digits"), spchker._ignoreDigits);
		JButton ok = new JButton(SpchkMod.i18n("ok"));
		JButton cancel = new JButton(SpchkMod.i18n("cancel"));
		// The Spchker's public fields change only here; Cancel, or closing the window, leaves them
		// as they were.
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				_spchker._ignoreUpper = _upper.isSelected();
				_spchker._ignoreDigits = _digits.isSelected();
				dispose();
			}
		});
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		// Three rows: the two check boxes, then a row holding both buttons.
		JPanel p = new JPanel(new GridLayout(3, 1));
		p.add(_upper);
		p.add(_digits);
		JPanel b = new JPanel();
		b.add(ok);
		b.add(cancel);
		p.add(b);
		getContentPane().add(p);
		pack();
	}
}
