package nlk.findTool;

import core.util.SysUtils;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

import nlk.util.GeneralUtils;

/**
 *  Non-modal 'Find' dialog used to search for text in the concepts and linking
 *  phrases of a nlk.cmap.CMapWnd
 */

@SuppressWarnings("serial")
public class FindToolDlg extends JDialog {

  protected JLabel _label;
  protected JTextField _findWhat;
  protected JButton _findNextButton;
  protected JButton _findAllButton;
  protected JButton _cancelButton;

  protected FindToolMod _mod;
  protected JFrame _pframe;

  public FindToolDlg ( JFrame parentFrame , FindToolMod mod ) {
    super ( parentFrame );
    _pframe = parentFrame;
    _mod = mod;
    initComponents ();
  }

  private void initComponents () {
    Insets insets = new Insets ( 1,12,1,12 );
    Font tahoma11 = GeneralUtils.FONT_TAHOMA_11;
    _label = new JLabel ( FindToolMod.intl("Find_what") + ": " );
    _findNextButton = new JButton ( FindToolMod.intl("Find_Next") );
    _findAllButton = new JButton ( FindToolMod.intl("Find_All") );
    _cancelButton = new JButton ( FindToolMod.intl("Cancel")   );

    _findNextButton.setMargin ( insets );
    _findAllButton.setMargin ( insets );
    _cancelButton.setMargin ( insets );

    _label.setFont ( tahoma11 );
    _findNextButton.setFont ( tahoma11 );
    _findAllButton.setFont ( tahoma11 );
    _cancelButton.setFont ( tahoma11 );

    _findWhat = new JTextField ( "" );
    _findWhat.setFont ( tahoma11 );
    _findWhat.setColumns ( 18 );
    _findWhat.setAutoscrolls ( true );
    _findNextButton.requestDefaultFocus ();

    _findNextButton.addActionListener ( new ActionListener () {
      public void actionPerformed ( ActionEvent e ) {
        _mod.doFind ( _mod.FIND_NEXT );
      }
    } );

    _findAllButton.addActionListener ( new ActionListener () {
      public void actionPerformed ( ActionEvent e ) {
        _mod.doFind ( _mod.FIND_ALL );
      }
    } );

    _cancelButton.addActionListener ( new ActionListener () {
      public void actionPerformed ( ActionEvent e ) {
        setVisible ( false );
      }
    } );

    _findWhat.addKeyListener ( new KeyListener () {
      public void keyTyped ( KeyEvent e ) {
        checkNullTextAndCtrlFG ( e , true );
      }
      public void keyPressed ( KeyEvent e ) {
        checkNullTextAndCtrlFG ( e , false );
      }
      public void keyReleased ( KeyEvent e ) {
        checkNullTextAndCtrlFG ( e , false );
      }
    } );

    // Layout
    JPanel buttonsPanel = new JPanel ();
    buttonsPanel.setLayout ( new BoxLayout ( buttonsPanel , BoxLayout.X_AXIS ) );
    buttonsPanel.add ( _findNextButton );
    JLabel spacer1 = new JLabel ( "" );
    JLabel spacer2 = new JLabel ( "" );
    spacer1.setBorder ( new EmptyBorder (0,12,0,0) );
    spacer2.setBorder ( new EmptyBorder (0,12,0,0) );
    buttonsPanel.add ( spacer1 );
    buttonsPanel.add ( _findAllButton );
    buttonsPanel.add ( spacer2 );
    buttonsPanel.add ( _cancelButton );
    buttonsPanel.setBorder ( new EmptyBorder ( 18 , 0 , 8 , 0 ) );

    JPanel panel = new JPanel ();
    GridBagConstraints constraints = new GridBagConstraints ();
    panel.setLayout ( new GridBagLayout () );
    constraints.anchor = GridBagConstraints.CENTER;
    constraints.fill = GridBagConstraints.BOTH;
    constraints.gridx = 0;
    constraints.gridy = 0;
    constraints.gridwidth = 1;    
    panel.add ( _label , constraints );
    constraints.gridx = 1;
    constraints.gridwidth = 3;    
    panel.add ( _findWhat , constraints );
    constraints.gridwidth = 1;
    constraints.gridy = 1;
    constraints.anchor = GridBagConstraints.EAST;
    constraints.fill = GridBagConstraints.NONE;
    panel.add ( buttonsPanel , constraints );
    panel.setBorder ( new EmptyBorder ( 18 , 12 , 0 , 12 ) );

    // Dialog
    setTitle ( FindToolMod.intl("Find") );
    setContentPane ( panel );
    setModal ( false );
    setResizable ( false );
    setLocationRelativeTo ( getParent() );
    getRootPane ().setDefaultButton ( _findNextButton );    
    pack ();
    SysUtils.centerDialog ( this , _pframe );
  }

  /**
   *  Handy method to avoid code repetition on the KeyListener handlers of <em>_findWhat</em>
   */

  private void checkNullTextAndCtrlFG ( KeyEvent e , boolean textIsBeingTyped ) {
    if ( _findWhat.getText().equals ( "" ) ) {
      _findNextButton.setEnabled ( false );
      return;
    } else
      _findNextButton.setEnabled ( true );
    if ( ! textIsBeingTyped ) return;
    char chr = e.getKeyChar();
    // Ctrl-F / Ctrl-G arrive as the control characters 0x06 / 0x07 while typing
    boolean PCctrlF = (
                       ( ( chr == '\u0006' ) ||
                         ( chr == '\u0007' )
                       ) &&
                       ( e.isControlDown() || e.isMetaDown() )
                       );
    if ( PCctrlF )
      _mod.doFind ( _mod.FIND_NEXT );
  }

  public void msg ( String str ) {
    FindToolMod.msg ( "(FindToolDlg): " + str );
  }

}
