/*
 * Asks for one address and one port, with OK and Cancel buttons, laid out on a GridBagLayout. OK
 * stays disabled until both fields hold text. Key listeners on each field re-check that after
 * every key release, and Enter confirms only while OK is enabled. A caller presets the port with
 * setPort, calls showDialog, and on OK_OPTION reads getAddress and getPort. Only okClicked sets
 * that result, so Cancel or any other way of closing leaves it at -1.
 */
package nlk.placeManager.gui;

import core.base.CoreDialog;
import core.base.CoreWnd;
import core.util.I18N;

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

public class DADialog
   extends CoreDialog
{

   public DADialog(CoreWnd parentCoreWnd, I18N i18N)
   {
      super(parentCoreWnd, true);
      _i18N = i18N;
      
      setTitle(_i18N.getString("addDlgTitle"));
      setSize(300,152);
      
      initComponents();
      
      centerOnScreen();
   }

   private void initComponents()
   {
      JPanel cp = new JPanel();
      cp.setBorder(new EmptyBorder(new Insets(13, 13, 13, 13)));
      setContentPane(cp);

      _okBtn = new JButton(_i18N.getString("okDlgBtn"));
      _cancelBtn = new JButton(_i18N.getString("cancelDlgBtn"));
      JLabel addressLbl = new JLabel(_i18N.getString("addrDlgLbl"));
      JLabel portLbl = new JLabel(_i18N.getString("portDlgLbl"));
      _addrTxtFld = new JTextField();
      _portTxtFld = new IntegerTextField(_i18N, 0, 5);

      // One GridBagConstraints object serves every component, and setConstraints stores a copy, so
      // each field set here carries over to later components until it is changed. For example,
      // weightx 1.0 set for the address field also applies to the example label and the port
      // field.
      GridBagLayout layout = new GridBagLayout();
      GridBagConstraints constraints = new GridBagConstraints();
      getContentPane().setLayout(layout);

      // Creates and adds the "Address:" label
      constraints.weightx = 0.0;
      constraints.weighty = 0.0;
      constraints.anchor = GridBagConstraints.EAST;
      constraints.fill = GridBagConstraints.NONE;
      constraints.insets = new Insets(5, 0, 5, 5);
      layout.setConstraints(addressLbl, constraints);
      getContentPane().add(addressLbl);
      
      constraints.anchor = GridBagConstraints.EAST;
      constraints.fill = GridBagConstraints.NONE;
      constraints.insets = new Insets(5, 0, 5, 5);
      // gridy 2 puts the port label on the port field's row, which leaves row 1 under the address
      // field for the example label.
      constraints.gridy = 2;
      layout.setConstraints(portLbl, constraints);
      getContentPane().add(portLbl);
      
      // Creates and adds the address text field
      _addrTxtFld.addKeyListener(new KeyAdapter()
                              {
                                 public void keyReleased(KeyEvent e)
                                 {
                                    // Checked on key release rather than press, so getText already
                                    // includes the typed or deleted character; OK is enabled only
                                    // when neither field is empty. Text of spaces alone still
                                    // counts here, although getAddress trims it later.
                                    _okBtn.setEnabled(!_addrTxtFld.getText().equalsIgnoreCase("") && !_portTxtFld.getText().equalsIgnoreCase(""));
                                 }
                              });
      
      _addrTxtFld.addKeyListener(new KeyAdapter()
                              {
                                 public void keyPressed(KeyEvent e)
                                 {
                                    // Enter confirms directly, but only while OK is enabled, so it
                                    // cannot return OK_OPTION while a field is empty.
                                    if ((e.getKeyCode() == KeyEvent.VK_ENTER) &&
                                        (_okBtn.isEnabled() == true))
                                       okClicked();
                                 }
                              });
      
      constraints.weightx = 1.0;
      constraints.anchor = GridBagConstraints.CENTER;
      constraints.fill = GridBagConstraints.HORIZONTAL;
      constraints.insets = new Insets(0, 5, 0, 0);
      // Column 1 holds the editable controls, and weightx 1.0 lets them take the spare width while
      // the labels keep their natural size.
      constraints.gridx = 1;
      constraints.gridy = 0;
      layout.setConstraints(_addrTxtFld, constraints);
      getContentPane().add(_addrTxtFld);

      // Creates and adds the "Example" label
      JLabel addrExampleLbl = new JLabel(_i18N.getString("addrExampleLbl"));
      addrExampleLbl.setFont(new Font("Tahoma", Font.PLAIN, 9));
      constraints.insets = new Insets(2, 5, 5, 0);
      constraints.gridy = 1;
      layout.setConstraints(addrExampleLbl, constraints);
      getContentPane().add(addrExampleLbl);

	  // Creates and adds the port text field
      _portTxtFld.addKeyListener(new KeyAdapter()
                              {
                                 public void keyReleased(KeyEvent e)
                                 {
                                    // Same rule as for the address field, so typing in either
                                    // field updates OK.
                                    _okBtn.setEnabled(!_addrTxtFld.getText().equalsIgnoreCase("") && !_portTxtFld.getText().equalsIgnoreCase(""));
                                 }
                              });
      _portTxtFld.addKeyListener(new KeyAdapter()
                              {
                                 public void keyPressed(KeyEvent e)
                                 {
                                    if ((e.getKeyCode() == KeyEvent.VK_ENTER) &&
                                        (_okBtn.isEnabled() == true))
                                       okClicked();
                                 }
                              });
      constraints.anchor = GridBagConstraints.CENTER;
      constraints.fill = GridBagConstraints.HORIZONTAL;
      constraints.insets = new Insets(5, 5, 5, 0);
      constraints.gridx = 1;
      constraints.gridy = 2;
      layout.setConstraints(_portTxtFld, constraints);
      getContentPane().add(_portTxtFld);

      // Creates and adds the two buttons at the bottom of the dialog
      _okBtn.setEnabled(false);
      
      // weightx goes back to 0 so the buttons do not stretch. OK was disabled just above, and only
      // a key release in a field can enable it, even when setPort has already filled the port.
      constraints.weightx = 0.0;
      // The buttons share one panel, so the pair fills a single cell at gridx 1, gridy 3, aligned
      // to the right under the fields.
      JPanel buttonPnl = new JPanel(layout);
      constraints.fill = GridBagConstraints.NONE;
      constraints.anchor = GridBagConstraints.CENTER;
      constraints.insets = new Insets(0, 0, 0, 5);
      constraints.gridy = 0;
      constraints.gridx = 0;
      layout.setConstraints(_okBtn, constraints);
      buttonPnl.add(_okBtn);
      constraints.gridx = 1;
      constraints.insets = new Insets(0, 5, 0, 0);
      layout.setConstraints(_cancelBtn, constraints);
      buttonPnl.add(_cancelBtn);
      constraints.fill = GridBagConstraints.NONE;
      constraints.anchor = GridBagConstraints.EAST;
      constraints.insets = new Insets(5, 0, 0, 0);
      constraints.gridx = 1;
      constraints.gridy = 3;
      layout.setConstraints(buttonPnl, constraints);
      getContentPane().add(buttonPnl);

      // Adds a listener method to the buttons
      _okBtn.addActionListener(new ActionListener()
                              {
                                 public void actionPerformed(ActionEvent e)
                                 {
                                    okClicked();
                                 }
                              });
      _cancelBtn.addActionListener(new ActionListener()
                              {
                                 public void actionPerformed(ActionEvent e)
                                 {
                                    // Cancel only disposes, so _option keeps -1 and showDialog
                                    // reports no OK.
                                    dispose();
                                 }
                              });
   }
   
   /**
    * Returns what okClicked stored, or -1 when the dialog closed any other way.
    */
   public int showDialog()
   {
      show();
					
      return _option;
   }

   public void setAddress(String address)
   {
      // Trims before storing; a null address throws NullPointerException.
      _addrTxtFld.setText(address.trim());
   }

   public String getAddress()
   {
      return _addrTxtFld.getText().trim();
   }
   
   public void setPort(int port)
   {
      _portTxtFld.setValue(port);
   }
   
   public int getPort()
   {
      return _portTxtFld.getValue();
   }
   
   /**
    * Stores OK before disposing so that showDialog can return OK_OPTION. It is called from the OK
    * button and from Enter in either field.
    */
   final void okClicked()
   {
      _option = OK_OPTION;
      dispose();
   }
   
   // Class members
   JTextField _addrTxtFld;
   IntegerTextField _portTxtFld;
   JButton _okBtn;
   private JButton _cancelBtn;
   private I18N _i18N;
   
   /**
    * -1 means OK was never chosen.
    */
   private int _option = -1;
   public static final int OK_OPTION = 1;
}
