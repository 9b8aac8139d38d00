/*
 * Shows an undecorated, movable and resizable note dialog holding a wrapped text area and two
 * single-line fields, with accessors for their text and a read-only switch. Each constructor ends
 * in initComponent, which stores the colors and close-button flag first, because the nested
 * MyTopPanel and MyResizePanel read those note fields while building themselves. MyTopPanel forms
 * the title bar: dragging it moves the dialog, and its buttons set the close status and dispose
 * the dialog. MyResizePanel hosts the two fields and lets a drag from its bottom-right 13-pixel
 * corner resize the dialog, while read-only mode stops editing, moving and resizing.
 */
package nlk.annotate;

import core.base.CoreDialog;
import core.base.CoreWnd;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

/** Undecorated post-it style note dialog with a text area and two
    text fields.
*/
public class PostItNote extends core.base.CoreDialog
{
	/**
	 * Values for getCloseStatus; CS_MINIMIZE is both the initial value and the minimize button's
	 * result, so only the close button yields CS_CANCEL.
	 */
	public static final int CS_CANCEL   = 0;
	public static final int CS_MINIMIZE = 1;

	public
	PostItNote(
		CoreWnd wndParent,
		String sTitle,
		String sComment,
		boolean bShowCloseBtn,
		boolean bModal)
	{
		// Instance field initializers have run once super returns, so the colors passed below are
		// the declared defaults.
		super( wndParent, bModal );
		
		// This overload takes the title before the comment while the color overload takes the
		// comment first; both hand initComponent the comment first.
		initComponent(
			sComment,
			sTitle,
			_bgColor,
			_bgColor2,
			_borderColor,
			bShowCloseBtn );
	};

	public
	PostItNote(
		CoreWnd wndParent,
		String sComment,
		String sTitle,
		Color bgColor,
		Color bgColor2,
		Color borderColor,
		boolean bShowCloseBtn,
		boolean bModal)
	{
		super( wndParent, bModal );
		initComponent(
			sComment, sTitle, bgColor, bgColor2, borderColor, bShowCloseBtn );
	};

	public
	PostItNote(
		CoreDialog wndParent,
		String sTitle,
		String sComment,
		boolean bShowCloseBtn,
		boolean bModal)
	{
		// The CoreDialog-parent overloads also pass the title to the parent constructor; the
		// CoreWnd ones do not.
		super( wndParent, sTitle, bModal );
		
		initComponent(
			sComment,
			sTitle,
			_bgColor,
			_bgColor2,
			_borderColor,
			bShowCloseBtn );
	};

	public
	PostItNote(
		CoreDialog wndParent,
		String sComment,
		String sTitle,
		Color bgColor,
		Color bgColor2,
		Color borderColor,
		boolean bShowCloseBtn,
		boolean bModal)
	{
		super( wndParent, sTitle, bModal );
		initComponent(
			sComment, sTitle, bgColor, bgColor2, borderColor, bShowCloseBtn );
	};

	// methods
	protected void
	initComponent(
		String         sComment,
		String         sTitle,
		Color          bgColor,
		Color          bgColor2,
		Color          borderColor,
		boolean      bShowCloseBtn)
	{
		setFocusable( true );
		setFocusableWindowState( true );
		// Dropping the native frame leaves the title bar and resize grip below as the only ways to
		// move or resize the note; Swing requires this call before the dialog is displayable.
		setUndecorated( true );	
		// Stored before the sub-panels are built, since MyTopPanel reads _bgColor and
		// _bShowCloseBtn and MyResizePanel reads all three colors in their constructors.
		_bgColor = bgColor;
		_bgColor2 = bgColor2;
		_borderColor = borderColor;
		_bShowCloseBtn = bShowCloseBtn;
		// first, set the contentpane layout
		getContentPane().setLayout( new BorderLayout() );
		getContentPane().setBackground( _bgColor );	
		((JComponent) getContentPane()).setBorder( new LineBorder( Color.blue, 2 ));
				
		// add components
		JPanel pMain = new JPanel( new BorderLayout() );
		pMain.setBackground( _bgColor );
		
		pMain.setBorder(
			BorderFactory.createCompoundBorder(
				new LineBorder( new Color( 102,102,102 )),
				new EmptyBorder( 0, 3, 3, 3 )));
		getContentPane().add( pMain, BorderLayout.CENTER );

		// set up text area
		_ta.setBackground( _bgColor2 );
		_ta.setBorder( new EmptyBorder( 3, 3, 3, 3 ));
		_ta.setText( sComment );
		_ta.setLineWrap( true );
		_ta.setWrapStyleWord( true );
		_ta.setEditable( true );
		_ta.setFont( _font );

		JScrollPane  sp = new JScrollPane( _ta );
		sp.getVerticalScrollBar().setBackground( _bgColor2 );
		sp.setMinimumSize( new Dimension( 100, 300 ));
		sp.setBackground( _bgColor );
		sp.setBorder( new EmptyBorder( 0, 5, 5, 5 ));
		sp.setBorder( new LineBorder( _borderColor ));
		
		pMain.add( sp, BorderLayout.CENTER );

		// add top panel
		pMain.add(
			new MyTopPanel( this, sTitle ),
			BorderLayout.NORTH );

		// add resize panel
		pMain.add(
			new MyResizePanel( this ),
			BorderLayout.SOUTH );

		// Starting size is 200 by 300; the resize grip later keeps it at least 130 by 120.
		setSize( 200, 300 );
	};

	public void requestFocus()
	{
		// Focus goes to the text area rather than the dialog, so typing starts in the note body.
		_ta.requestFocus();	
	};

	// methods for working via this panel
	public String getText()
	{
		return _ta.getText();	
	};

	public void setText( String v )
	{
		_ta.setText( v );	
	};

	public String getByText()
	{
		return _tfBy.getText();	
	}

	public void setByText( String v )
	{
		_tfBy.setText( v );
	};

	public String getEmailText()
	{
		return _tfEmail.getText();
	};

	public void setEmailText( String v )
	{
		_tfEmail.setText( v );
	};

	// other methods
	public int getCloseStatus()
	{
		return _bCloseStatus;	
	};

	public void setReadOnly( boolean v )
	{
		// Returns early when the mode is unchanged; otherwise all three text components follow it,
		// while dragging and grip painting check _bReadOnly on each event.
		if( _bReadOnly == v )
			return;

		_bReadOnly = v;
		_ta.setEditable( _bReadOnly == false );
		_tfBy.setEditable( _bReadOnly == false );
		_tfEmail.setEditable( _bReadOnly == false );
	};

	// member variables
	protected int           _bCloseStatus = CS_MINIMIZE;

	protected Font       _font = new Font( "tahoma", Font.PLAIN, 11 );
	/**
	 * The text components exist from construction, so the accessors work before initComponent
	 * styles them.
	 */
	protected JTextArea  _ta = new JTextArea();
	protected JTextField  _tfBy = new JTextField();
	protected JTextField  _tfEmail = new JTextField();

	protected Color _bgColor = new Color( 255, 255, 153 );
	protected Color _bgColor2 = new Color( 248, 248, 197 );
	protected Color _borderColor = new Color( 255, 204, 51 );

	protected boolean _bShowCloseBtn = false;
	protected boolean _bReadOnly = false;
	
	// shared cursors and images
	protected static Cursor            _defalutCursor = new Cursor( Cursor.DEFAULT_CURSOR );
	/**
	 * Static, so every note shares these cursors.
	 */
	protected static Cursor            _resizeCursor = new Cursor( Cursor.SE_RESIZE_CURSOR );
	protected static Cursor            _handCursor = new Cursor( Cursor.HAND_CURSOR );
	/**
	 * The icons load on the first MyTopPanel built; if loading fails they stay null and each later
	 * panel retries.
	 */
	protected static ImageIcon         closeIcon = null;
	protected static ImageIcon         minIcon = null;

	//-----------------------------------------------------------------------------------
	// class MyTopPanel 
	//-----------------------------------------------------------------------------------
	public static class
	MyTopPanel
		extends JPanel
		implements ActionListener
	{
		public MyTopPanel(
			PostItNote note,
			String         sTitle)
		{
			this.note = note;
			_ptPressed = null;
			// _ptDelta holds the offset from the press point to the dialog's top-left corner, in
			// screen coordinates.
			_ptDelta = new Point();

			setFocusable( true );
			setCursor( _handCursor );

			if (closeIcon == null)
				{
				try
					{
					closeIcon =
						core.util.ImageLoader.getImageAsImageIcon
						(this, "closeWin.gif");
					}
				catch (Exception e)
					{
					e.printStackTrace ();
					closeIcon = null;
					}
				}
			if (minIcon == null)
				{
				try
					{
					minIcon =
						core.util.ImageLoader.getImageAsImageIcon
						(this, "minimizeWin.gif");
					}
				catch (Exception e)
					{
					e.printStackTrace ();
					minIcon = null;
					}
				}
			JButton btnMinimize = null;
			// Without an icon the button shows text; with one it is sized to the icon and drawn
			// without border or fill.
			if ( minIcon == null )
			{
				btnMinimize = new JButton("-");
			}
			else
			{
				btnMinimize = new JButton( minIcon );
				btnMinimize.setPreferredSize(
					new Dimension( minIcon.getIconWidth(), minIcon.getIconHeight()) );
				btnMinimize.setBorderPainted( false );
				btnMinimize.setContentAreaFilled( false );
			};

			btnMinimize.setActionCommand ( "Minimize" );
			btnMinimize.setBackground( note._bgColor );
			btnMinimize.setFocusPainted( false );
			btnMinimize.setBorder( new LineBorder( new Color( 102,102,102 )) );

			// initialize buttons
			btnMinimize.addActionListener( this );

			// prepare close button
			JButton btnClose = null;
			// The close button exists only when requested; otherwise the row holds just the
			// minimize button.
			if( note._bShowCloseBtn )
				{
				if( null == closeIcon )
					{
					btnClose = new JButton( "X" );
					}
				else
					{
					btnClose = new JButton( closeIcon );
					btnClose.setPreferredSize(
						new Dimension( closeIcon.getIconWidth(),
						closeIcon.getIconHeight()));
					btnClose.setBorderPainted( false );
					btnClose.setContentAreaFilled( false );
					};

				btnClose.setActionCommand( "Close" );
				btnClose.setBackground( note._bgColor );
				btnClose.setFocusPainted( false );
				btnClose.setBorder( new LineBorder( new Color( 102,102,102 )));
				btnClose.addActionListener( this );
			};

			// set layout
			setBackground( note._bgColor );
			setLayout( new BorderLayout() );

			// add components
			Label ti = new Label( sTitle );
			ti.setFont( note._font );
			add( ti, BorderLayout.WEST );

			JPanel btns = new JPanel( new FlowLayout( FlowLayout.RIGHT ));
			btns.setBackground( note._bgColor );
			btns.setBorder( new EmptyBorder( 2, 0, 1, 0 ));
			btns.setFocusable( true );
			btns.setCursor( _handCursor );

			btns.add( btnMinimize );
			if( btnClose != null )
				btns.add( btnClose );
			add( btns, BorderLayout.EAST );

			// add mouse listener
			MouseAdapter ma = new MouseAdapter()
			{
				public void mousePressed( MouseEvent e )
				{
					// Screen coordinates are used because the dialog moves under the pointer, so
					// component-relative points would shift during the drag; a note at (100,50)
					// pressed at screen (130,60) gives the delta (-30,-10).
					_ptPressed = e.getPoint();
					SwingUtilities.convertPointToScreen(
						_ptPressed, e.getComponent());
					Point ptNote = note.getLocation();

					_ptDelta.x = ( ptNote.x - _ptPressed.x );
					_ptDelta.y = ( ptNote.y - _ptPressed.y );
				};
			};
			// Registered on both the panel and the title label, since a press on the label is
			// delivered to the label rather than this panel.
			addMouseListener( ma );
			// add listener to title
			ti.addMouseListener( ma );

			// set mousemotion listener
			MouseMotionAdapter mma = new MouseMotionAdapter()
			{
				public void mouseDragged( MouseEvent e )
				{
					// if read only, just exit
					if( note._bReadOnly )
						return;

					// Continuing the example, a drag to screen (200,90) places the note at
					// (170,80); a press is always recorded, but read-only mode skips the move.
					Point ptCurrent = e.getPoint();
					SwingUtilities.convertPointToScreen(
						ptCurrent, e.getComponent());
					ptCurrent.x += _ptDelta.x;
					ptCurrent.y += _ptDelta.y;
					note.setLocation( ptCurrent );
				}
			};
			addMouseMotionListener( mma );
			// add it to title
			ti.addMouseMotionListener( mma );
		};

		// implement action listener
		public void actionPerformed( ActionEvent e )
		{
			// close it
			note._bCloseStatus = CS_MINIMIZE;
			// Minimize is the default and only the "Close" command, matched without case, gives
			// CS_CANCEL; both buttons dispose the dialog.
			if( e.getActionCommand().equalsIgnoreCase( "Close" ))
				note._bCloseStatus = CS_CANCEL;
			note.dispose();
		};

		// member var
		protected PostItNote note;
		/**
		 * Set on each press, while dragging uses only _ptDelta.
		 */
		protected Point       _ptPressed;
		protected Point       _ptDelta;
	};

	//-----------------------------------------------------------------------------------
	// class MyResizePanel 
	//-----------------------------------------------------------------------------------
	public static class
	MyResizePanel
		extends JPanel
	{
		public
		MyResizePanel(PostItNote note)
		{
			// This panel styles the note's two text fields and stacks them in a vertical box with
			// 5-pixel gaps and a 20-pixel bottom strut.
			this.note = note;
			_ptPressed = null;
			_ptDelta = new Point();

			// set fields
			note._tfBy.setBackground( note._bgColor2 );
			note._tfBy.setBorder(
				BorderFactory.createCompoundBorder(
					new LineBorder( note._borderColor ),
					new EmptyBorder( 3, 3, 3, 3 )));
			note._tfBy.setFont( note._font );

			note._tfEmail.setBackground( note._bgColor2 );
			note._tfEmail.setBorder(
				BorderFactory.createCompoundBorder(
					new LineBorder( note._borderColor ),
					new EmptyBorder( 3, 3, 3, 3 )));
			note._tfEmail.setFont( note._font );

			setFocusable( true );
			setBackground( note._bgColor );            
			Box box = Box.createVerticalBox();
			box.add( Box.createVerticalStrut( 5 ));
			box.add( note._tfBy );
			box.add( Box.createVerticalStrut( 5 ));
			box.add( note._tfEmail );
			box.add( Box.createVerticalStrut( 20 ));
			setLayout( new BorderLayout() );
			add( box );
			
			// set mouse listener
			addMouseListener( new MouseAdapter()
				{
					public void
					mousePressed(MouseEvent evt)
					{
						// A press outside the bottom-right 13-pixel square clears _ptPressed so
						// the drag handler ignores it; in a 200 by 60 panel, (190,50) starts a
						// resize and (150,50) does not.
						Dimension dim = getSize();
						_ptPressed = evt.getPoint();

						// only the bottom-right corner starts a resize
						if( _ptPressed.x < dim.width - 13 ||
							_ptPressed.y < dim.height - 13 )
						{
							_ptPressed = null;
							return;
						};

						SwingUtilities.convertPointToScreen(
							_ptPressed, evt.getComponent());

						// get bounds
						Rectangle r = note.getBounds();
						// The delta is the offset from the press to the dialog's bottom-right
						// corner; with bounds (100,100,200,300) and a press at screen (295,395) it
						// is (5,5).
						_ptDelta.x = ( r.x + r.width - _ptPressed.x );
						_ptDelta.y = ( r.y + r.height - _ptPressed.y );
					};           
				} );
			
			// set mouse motion listener
			addMouseMotionListener( new MouseMotionAdapter()
				{
					// override mouse dragged
					public void
					mouseDragged(MouseEvent evt)
					{
						if( _ptPressed == null )
							return;

						if( note._bReadOnly )
							return;

						Point ptCur = evt.getPoint();
						SwingUtilities.convertPointToScreen(
							ptCur, evt.getComponent());

						// get bounds
						Rectangle r = note.getBounds();
						// The new size is the pointer plus delta, less the dialog origin; dragging
						// to (345,415) in that example gives 250 by 320.
						Dimension dim = new Dimension(
							( ptCur.x + _ptDelta.x - r.x ),
							( ptCur.y + _ptDelta.y - r.y ));

						// Each axis is raised on its own, so a drag to 80 by 200 yields 130 by
						// 200.
						if( dim.width < 130 )
							dim.width = 130;
						if( dim.height < 120 )
							dim.height = 120;
					   
						// set size
						note.setSize( dim );
						// Lays out the content again after setSize so the scroll pane and fields
						// follow the new size.
						note.validate();
					};

					// override mouse moved
					public void mouseMoved(MouseEvent e)
					{
						// The resize cursor appears over the same 13-pixel corner that
						// mousePressed accepts, and only while the note is editable.
						Dimension dim = getSize();
						if((!note._bReadOnly ) &&
							( e.getX() >= dim.width - 13 &&
							e.getY() >= dim.height - 13 ) )
							setCursor( _resizeCursor );
						else
							setCursor( _defalutCursor );
					};
				} );
			};

			// override update graphic
			public void
			paintComponent(Graphics g)
			{
				super.paintComponent( g );
				// The grip is hidden in read-only mode, matching the disabled resize.
				if( note._bReadOnly )
					return;

				Dimension dim = getSize();

				// set colors
				g.setColor( Color.black );
				// Three diagonal strokes at 12, 7 and 3 pixels from the corner draw the grip
				// inside the 13-pixel hotspot.
				g.drawLine( dim.width, dim.height - 12, dim.width - 12, dim.height );
				g.drawLine( dim.width, dim.height - 7, dim.width - 7, dim.height );
				g.drawLine( dim.width, dim.height - 3, dim.width - 3, dim.height );
			};

			// member var
			protected PostItNote note;
			protected Point       _ptPressed;
			protected Point       _ptDelta;
	};
};

// End PostItNote.java
