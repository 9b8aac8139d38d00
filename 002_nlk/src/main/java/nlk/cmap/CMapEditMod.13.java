package nlk.cmap;

import core.base.BaseEvt;
import core.base.CoreWnd;
import core.base.Module;
import core.event.WndActivatedEvt;
import core.event.WndOpenedEvt;
import core.util.I18N;
import core.util.SysUtils;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;
import nlk.base.GraphicalEntity;
import nlk.base.GraphicalNode;
import nlk.base.StyleSheet;
import nlk.event.folderBrowser.ViewNodeDeselectedEvt;
import nlk.event.folderBrowser.ViewNodeSelectedEvt;
import nlk.util.CMapComponent;

public class CMapEditMod implements Module
{
	protected Module					 _thisMod             = this;

	protected I18N                       _i18N;

	protected String					 FitInWindow          = null;

	protected KeyStroke                  _ZoomFitInWndShortCut=null;

	protected Vector			    	 Scales               = new Vector(7);

	protected String				     defaultScale			= null;

	protected String                     ListFormat			= null;


	public static class ZoomComboBox extends JComboBox implements ActionListener
	{
		protected  String        sLastValue;
		protected  CMapWnd     _cwnd = null;
        final CMapEditMod _mod; 
		
		public ZoomComboBox(CMapEditMod mod, CMapWnd wnd)
		{
           _mod = mod;
			sLastValue = "";
			_cwnd = null;

			// The labels and the Scales list live on the module and are filled only by the first
			// combo box built; later boxes reuse them, so a second box never appends the scales
			// again.
			if (_mod.FitInWindow == null)
			{
				_mod.FitInWindow = _mod._i18N.getString ("Zoom_Fit_In_Window");
				_mod._ZoomFitInWndShortCut = SysUtils.getKeyStroke(
                    _mod._i18N.getString ("Zoom_Fit_In_Window_Shortcut"));

				if (_mod._ZoomFitInWndShortCut != null)
				{
                    _mod.FitInWindow +=
						"   " + KeyEvent.getKeyModifiersText(_mod._ZoomFitInWndShortCut.getModifiers()) + "+";

					int nKeyCode = _mod._ZoomFitInWndShortCut.getKeyCode();
					if (nKeyCode != 0)
					{
						_mod.FitInWindow += KeyEvent.getKeyText (nKeyCode);
					}
					else
					{
						_mod.FitInWindow += _mod._ZoomFitInWndShortCut.getKeyChar();
					}
				}

				_mod.ListFormat = _mod._i18N.getString("Zoom_List_Format");

                _mod.defaultScale = _mod._i18N.getString("Zoom_Scale_Default");

				String snum = _mod._i18N.getString("Zoom_Scale_Num_Scales");
				int num = 0;

				try
				{
					num = Integer.parseInt (snum);
					String num_str;
					for (int i=1; i<=num; i++)
					{
						num_str = _mod._i18N.getString ("Zoom_Scale_" + i);
						// Keys that I18N reports as missing are skipped, so the list can hold
						// fewer than num entries.
						if (!num_str.startsWith ("MISSING I18N KEY="))
						{
                            _mod.Scales.addElement (num_str);
						}
					}
				}
				catch (Exception ex)
				{
                    // Fallback scales are used when the count is not a number; a lookup failing
                    // inside the loop keeps any entries already added and appends these after
                    // them.
                    _mod.Scales.addElement ("250");
                    _mod.Scales.addElement ("125");
                    _mod.Scales.addElement ("100");
                    _mod.Scales.addElement ("75");
                    _mod.Scales.addElement ("50");
				}
			}

			this.getEditor().getEditorComponent().addKeyListener(new CMapEditModKeyListener(this));

			_cwnd = wnd;
			this.setEditable(true);

			for (int i = 0; i < _mod.Scales.size(); i++)
			{
				this.addItem(_mod.Scales.elementAt(i));
			}


			// The fit-in-window entry is always the last item, after the numeric scales.
			this.addItem(_mod.FitInWindow);


			FontMetrics fontM = getFontMetrics(getFont());
			int FitInWnd_Len = fontM.stringWidth(_mod.FitInWindow);

			this.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));

			// sLastValue is set before the listener is attached at the end, so the initial
			// selection causes no zoom.
			sLastValue = _mod.defaultScale;
			this.setSelectedItem (_mod.defaultScale);

			this.setMaximumSize(new Dimension(FitInWnd_Len, 100));

			this.setRenderer(new MyComboBoxRenderer(_mod));
			// Added last so that none of the setup calls above reach actionPerformed.
			this.addActionListener(this);
		}

		public void actionPerformed(ActionEvent e)
		{
			String Selected = (String) this.getSelectedItem();

			// When not invoked by the combo box itself, the typed editor text is used instead of
			// the selected item.
			if (!(e.getSource() instanceof JComboBox))
			{
				Selected = this.getEditor().getItem().toString();
			}

			// Compared against the full label, including any appended shortcut text.
			if (Selected.equalsIgnoreCase(_mod.FitInWindow))
			{
				try
				{
					Rectangle rect = _cwnd.getCMapComponentInFocus().getContainingScrollPane().getViewport().getBounds();

					Rectangle rectOut = new Rectangle();
					rectOut.setFrame(
							_cwnd.getCMapComponentInFocus().getGraphicalConceptMapRef().getPrintBounds2D(_cwnd.getCMapComponentInFocus().getDrawingContext()));

					// Example: viewport 800x600 and map bounds 1600x800 give x=0.5 and y=0.75, so
					// 0.5 is used and "50" is shown.
					double x = rect.width*1.0 / rectOut.width;
					double y = rect.height*1.0 / rectOut.height;

					// Use the smaller value, so that it will fit both in width and height.  Otherwise, you'd have to scroll.

					if (x > y)
					{
						x = y;
					}

					_cwnd.getCMapComponentInFocus().setScaleFactor(x);

					Point pt = new Point ((int)rectOut.getCenterX(), (int)rectOut.getCenterY());

					// Truncated, so a factor of 0.678 is shown as 67.
					Integer scale = new Integer ((int)(100 * x));

					// Recentering is queued to run after events already pending from the scale
					// change.
					SwingUtilities.invokeLater (_mod.new RepositionView (_cwnd.getCMapComponentInFocus(), pt) );

					// Storing the value first makes the action event fired by setSelectedItem land
					// in the "Do Nothing" branch.
					sLastValue = scale.toString();
					this.setSelectedItem(sLastValue);
				}
				catch (Exception e2)
				{
				}
			}
			else if(Selected.equalsIgnoreCase(sLastValue))
			{
				// Do Nothing
			}
			else
			{
				int scale;
				// Kept so that an invalid entry can be rolled back in the catch block.
				String sPrevValue = sLastValue;
				sLastValue = Selected;

				try
				{
                    scale = Integer.parseInt(Selected);
					// Negative entries are taken as positive, e.g. -150 becomes 150;
					// Integer.MIN_VALUE becomes Integer.MAX_VALUE and is then capped at 5000. Zero
					// passes through as a scale factor of 0.
					scale = (scale >= 0 ? scale : (int) (scale * -1.0));
					if (scale > 5000)
					{
						System.out.println ("***>>> Invalid Option using 5000.");
						scale = 5000;
					}

					// Percent to factor, e.g. 150 becomes 1.5.
					double newScale = scale/100.0;

					// The map point under the viewport center is taken before the scale changes,
					// so that the same point can be recentered afterwards.
					Rectangle rect = _cwnd.getCMapComponentInFocus().getContainingScrollPane().getViewport().getViewRect();

					Point pt = new Point ((int)rect.getCenterX(), (int)rect.getCenterY());

					Point newCenter = _cwnd.getCMapComponentInFocus().ComponentToMap (pt);

					_cwnd.getCMapComponentInFocus().setScaleFactor(newScale);

					SwingUtilities.invokeLater (_mod.new RepositionView (_cwnd.getCMapComponentInFocus(), newCenter) );

					// Normalized text, e.g. "-075" is stored and shown as "75".
					sLastValue = new Integer(scale).toString();
                    this.setSelectedItem (sLastValue);
				}

				catch (Exception e2)
				{
					System.out.println("***>>> Not a Number - Invalid setting. " +Selected);

					sLastValue = sPrevValue;

					this.setSelectedItem (sLastValue);
					// The editor is reset as well, because typed text that is not a list item
					// would otherwise stay visible.
					this.getEditor().setItem(sLastValue);
				}
			}
		}
	}

	/**
	 * Non-static, so it is created through a module instance (_mod.new).
	 */
	public class RepositionView implements Runnable
	{
		protected CMapComponent _cmc;
		protected Point _pt;

		public RepositionView (CMapComponent cmc, Point pt)
		{
            _cmc = cmc;
            _pt = pt;
		}

		public void run()
		{
            _cmc.centerInViewableArea(_pt.x, _pt.y);
		}
	}

	public void hndlCMapWndActivated (WndActivatedEvt evt)
	{
		try
		{
			// Paste is enabled only when the clipboard item is pastable; any failure, including a
			// window that is not a CMapWnd, is logged with the window class.
			boolean bPastable = ((CMapWnd)evt._coreWnd).getCMapComponentInFocus().isItemOnClipboardPastable();
			evt._coreWnd.setMenuItemEnableVote (this, "Edit/Paste", bPastable);
		}
		catch (Exception e)
		{
			System.out.println ("***>>> CoreWnd type = " + evt._coreWnd.getClass().getName());
            e.printStackTrace();
		}
	}

	/**
	 * This method is called when a window is opened.
	 * Background menu items are enabled/disabled here.
	 */
	public void hndlCMapWndOpened (WndOpenedEvt evt)
	{
		// Return if the coreWnd is initialized null.
		if (evt._coreWnd == null)
		{
			return;
		}

		// Make sure this is a CMapWnd, or return out.
		if ( ! (evt._coreWnd instanceof CMapWnd) )
		{
			return;
		}

		CMapWnd cmapwnd = (CMapWnd)evt._coreWnd;

		// Make sure the cmapcomponent is not null
		CMapComponent cmapcomp = cmapwnd.getCMapComponentInFocus();
		if (cmapcomp == null)
		{
			return;
		}

		// Now that we know we have a CMapWnd and a CMapComponent, get the stylesheet.
		// If it is null, return
		StyleSheet ss = cmapcomp.getGraphicalConceptMapRef().getStyleSheet();
		if (ss == null)
		{
			return;
		}

		// get the background bitmap and the draw mode.
		Object bitmap = ss.get ("nlk.base.graphicalconceptmap.background.bitmap");
		Integer drawModeInteger = (Integer)ss.get ("nlk.base.graphicalconceptmap.background.bitmap.draw_mode");

        // If there is no background bitmap or
		// if the background bitmap has draw mode 1, enable "Add Background", disable everything else.
		// else
		// there is a background map enable and disable accordingly.

		if(bitmap == null || 
			(drawModeInteger != null && drawModeInteger.intValue() == 1))
		{
			try
			{
				evt._coreWnd.setMenuItemEnableVote (_thisMod, "Format/Background/Add", true);
				evt._coreWnd.setMenuItemEnableVote (_thisMod, "Format/Background/Change", false);
				evt._coreWnd.setMenuItemEnableVote (_thisMod, "Format/Background/Reposition", false);
				evt._coreWnd.setMenuItemEnableVote (_thisMod, "Format/Background/Remove", false);
			}
			catch (Exception eee)
			{
			}
		}
		else
		{
			try
			{
				evt._coreWnd.setMenuItemEnableVote (_thisMod, "Format/Background/Add", false);

				evt._coreWnd.setMenuItemEnableVote (_thisMod, "Format/Background/Change", true);
				evt._coreWnd.setMenuItemEnableVote (_thisMod, "Format/Background/Reposition", true);
				evt._coreWnd.setMenuItemEnableVote (_thisMod, "Format/Background/Remove", true);
			}
			catch (Exception ee)
			{
			}
		}
	}

	public void handleViewNodeSelected (BaseEvt evt)
		throws Exception
	{
		((ViewNodeSelectedEvt)evt)._folderBrowserWnd.setMenuItemEnableVote (this, "File/NewMap", true);
	}

	public void handleViewNodeDeselected (BaseEvt evt)
	throws Exception
	{
		((ViewNodeDeselectedEvt)evt)._folderBrowserWnd.setMenuItemEnableVote (this, "File/NewMap", false);
	}

	public static class MyComboBoxRenderer extends JLabel implements ListCellRenderer
	{
        final private CMapEditMod _mod;

		public MyComboBoxRenderer(CMapEditMod mod)
		{
			super();
            _mod= mod;
			setOpaque(true);
		}

		public Component getListCellRendererComponent(
			JList list,
			Object   value,
			int            index,
			boolean        isSelected,
			boolean        cellHasFocus
		)
		{
			if(isSelected)
			{
				setBackground(list.getSelectionBackground());
				setForeground(list.getSelectionForeground());
			}
			else
			{
				setBackground(list.getBackground());
				setForeground(list.getForeground());
			}


			String item = value.toString();

			// The fit-in-window label is shown as is; numeric items go through ListFormat.
			if(!item.equals(_mod.FitInWindow))
			{
				String pParameters[ ] = new String[ ] { item };

				item = _mod._i18N.formatString(_mod.ListFormat, pParameters );
			}


			setText(" " + item);

			return this;
		}
	}

	/**
	 * All change-case items are disabled when there is no component in focus or when text is being
	 * edited.
	 */
	public void changeCaseMenuEnableCheck ( CoreWnd wnd)
	{
		if (wnd != null && wnd instanceof CMapWnd )
		{
			CMapComponent cmc = ((CMapWnd)wnd).getCMapComponentInFocus();

			if(cmc != null && !cmc.isInTextEditMode() )
			{
				// The change-case items are enabled only when a node is among the selected entities.

				Enumeration entys = cmc.getSelectedGraphicalEntitys();

				GraphicalEntity entity = null;
				// Stops at the first GraphicalNode. If there is none, entity is null or the last
				// entity seen, and the instanceof test below fails.
				while (entity == null || !(entity instanceof GraphicalNode)) //not a GraphicalNode
				{
					if (entys.hasMoreElements())
					{
						entity = (GraphicalEntity)entys.nextElement();
					}
					else
					{
						break;
					}
				}

				try
				{
					if(entity instanceof GraphicalNode) 
					{
						wnd.setMenuItemEnableVote (this, "Format/ChangeCase/lowercase", true);
						wnd.setMenuItemEnableVote (this, "Format/ChangeCase/UPPERCASE", true);
						wnd.setMenuItemEnableVote (this, "Format/ChangeCase/Sentance_case", true);
						wnd.setMenuItemEnableVote (this, "Format/ChangeCase/Title_Case", true);
					}
					else //not a GraphicalNode
					{
						wnd.setMenuItemEnableVote (this, "Format/ChangeCase/lowercase", false);
						wnd.setMenuItemEnableVote (this, "Format/ChangeCase/UPPERCASE", false);
						wnd.setMenuItemEnableVote (this, "Format/ChangeCase/Sentance_case", false);
						wnd.setMenuItemEnableVote (this, "Format/ChangeCase/Title_Case", false);
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			else 
			{
				try
				{
					wnd.setMenuItemEnableVote (this, "Format/ChangeCase/lowercase", false);
					wnd.setMenuItemEnableVote (this, "Format/ChangeCase/UPPERCASE", false);
					wnd.setMenuItemEnableVote (this, "Format/ChangeCase/Sentance_case", false);
					wnd.setMenuItemEnableVote (this, "Format/ChangeCase/Title_Case", false);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}

	}

}
