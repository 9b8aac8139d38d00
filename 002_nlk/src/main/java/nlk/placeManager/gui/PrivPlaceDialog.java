/*
 * Collects a host, a port and a WS port for a private place in a dialog, with labels in column 0
 * and fields in column 1. One key listener, shared by the three fields, enables OK only while all
 * three hold text. Cancel hides the dialog and resets OK to disabled. Showing the dialog centers
 * it and focuses the host field, and hiding it always calls PlacesPanel.disableButtonsPanel. OK
 * has no listener attached here.
 */
package nlk.placeManager.gui;

import core.base.CoreDialog;
import core.base.CoreWnd;
import core.util.I18N;
import core.util.SysUtils;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

import nlk.util.IntegerTextField;

public class PrivPlaceDialog extends CoreDialog {
	protected JTextField _hostTxtFld;

	protected IntegerTextField _portTxtFld;
	
	protected IntegerTextField _wsPortTxtFld;

	protected JButton _okBtn;

	protected JButton _cancelBtn;

	private PlacesPanel _pPanel;

	private I18N _i18N;

	public PrivPlaceDialog(CoreWnd parent, PlacesPanel pPanel, String title) {
		super(parent, title, true);
		_pPanel = pPanel;
		_i18N = _pPanel._i18N;

		JPanel jp = new JPanel();
		jp.setBorder(new EmptyBorder(new Insets(13, 13, 13, 13)));
		_okBtn = new JButton(_i18N.getString("okDlgBtn")); // $NON-NLS-1$
		_cancelBtn = new JButton(_i18N.getString("cancelDlgBtn")); // $NON-NLS-1$
		JLabel addrLbl = new JLabel(_i18N.getString("addressDlgLbl")); // $NON-NLS-1$
		JLabel portLbl = new JLabel(_i18N.getString("portDlgLbl")); // $NON-NLS-1$
		JLabel wsPortLbl = new JLabel(_i18N.getString("wsPortDlgLbl")); // $NON-NLS-1$
		_hostTxtFld = new JTextField();
		_portTxtFld = new IntegerTextField(_i18N, 0, 5);
		_wsPortTxtFld = new IntegerTextField(_i18N, 0, 5);

		// A single constraints object is reused for every add, so each component inherits any
		// setting that is not reassigned before it; for example, the note label keeps gridx 1,
		// weightx 1.0 and HORIZONTAL fill from the host field.
		GridBagConstraints gbc = new GridBagConstraints();

		jp.setLayout(new GridBagLayout());

		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.EAST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = new Insets(5, 0, 5, 5);
		// Labels go in column 0 at rows 0, 2 and 3. Row 1 is left for the note under the host
		// field.
		jp.add(addrLbl, gbc);

		gbc.anchor = GridBagConstraints.EAST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = new Insets(5, 0, 5, 5);
		gbc.gridy = 2;
		jp.add(portLbl, gbc);
		
		gbc.anchor = GridBagConstraints.EAST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = new Insets(5, 0, 5, 5);
		gbc.gridy = 3;
		jp.add(wsPortLbl, gbc);
		
		// Disable the OK button when text fields are empty
		KeyAdapter ka = new KeyAdapter() 
		{
		     public void keyReleased(KeyEvent evt)
		       {
		    	   // This runs after every key release in any of the three fields. Only truly
		    	   // empty text keeps OK disabled, so spaces alone count as input.
		    	   _okBtn.setEnabled(!_hostTxtFld.getText().equalsIgnoreCase("") &&
		    			   	!_portTxtFld.getText().equalsIgnoreCase("") &&
		    			   	!_wsPortTxtFld.getText().equalsIgnoreCase(""));
		       }
		};
		_hostTxtFld.addKeyListener(ka);

		gbc.weightx = 1.0;
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(0, 5, 0, 0);
		gbc.gridx = 1;
		gbc.gridy = 0;
		jp.add(_hostTxtFld, gbc);

		JLabel noteLbl = new JLabel(_i18N.getString("addrDlgNote")); // $NON-NLS-1$
		noteLbl.setFont(new Font("Tahoma", Font.PLAIN, 9)); // $NON-NLS-1$
		gbc.insets = new Insets(2, 5, 5, 0);
		gbc.gridy = 1;
		jp.add(noteLbl, gbc);

		_portTxtFld.addKeyListener(ka);

		gbc.anchor = GridBagConstraints.CENTER;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(5, 5, 5, 0);
		gbc.gridx = 1;
		gbc.gridy = 2;
		jp.add(_portTxtFld, gbc);
		
		_wsPortTxtFld.addKeyListener(ka);
		gbc.gridy = 3;
		jp.add(_wsPortTxtFld, gbc);

		// OK starts disabled because all three fields begin empty.
		_okBtn.setEnabled(false);
		// weightx is reset here so the button panel and its buttons do not take extra width.
		gbc.weightx = 0.0;

		JPanel bsp = new JPanel(new GridBagLayout());
		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.insets = new Insets(0, 0, 0, 5);
		gbc.gridy = 0;
		gbc.gridx = 0;
		bsp.add(_okBtn, gbc);

		gbc.gridx = 1;
		gbc.insets = new Insets(0, 5, 0, 0);
		bsp.add(_cancelBtn, gbc);

		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.EAST;
		gbc.insets = new Insets(5, 0, 0, 0);
		gbc.gridx = 1;
		gbc.gridy = 4;
		// The OK and Cancel panel sits in row 4, column 1, aligned to the right edge.
		jp.add(bsp, gbc);

		_cancelBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				PrivPlaceDialog.this.setVisible(false);
				// Disabling OK on cancel means that the next showing again requires typing before
				// OK can be used.
				_okBtn.setEnabled(false);
			}
		});

		setContentPane(jp);
		pack();
	}

	public void setVisible(boolean b) {
		if (b) {
			SysUtils.centerDialog(this);
			_hostTxtFld.requestFocus();
			// Puts the caret at the start with nothing selected.
			_hostTxtFld.select(0, 0);
		} else
			_pPanel.disableButtonsPanel();
		super.setVisible(b);
	}
}
