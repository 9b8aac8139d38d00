/*
 * Shows a dialog where the user picks page orientation and how many pages wide and tall a concept
 * map is printed across, with a scaled preview of the result. The dialog works on its own copy of
 * the given page format and keeps the page counts in fields that both the text-field listeners and
 * the preview pane read and write. Each repaint of the inner pane reads the two number fields,
 * stores valid counts back into the dialog, and draws the composite sheet, the clipped map and the
 * page boundaries. Cancel, Ok and Print record a result code and dispose the dialog; callers then
 * read that code, the page format and the page counts.
 */
package nlk.cmap;

import core.base.CoreCnt;
import core.base.CoreDialog;
import core.util.I18N;
import core.util.graphics.CoreGraphicsUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.GeneralPath;
import java.awt.image.ImageObserver;
import java.awt.print.PageFormat;
import java.awt.print.PrinterJob;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import nlk.base.GraphicalConceptMap;
import nlk.util.SimpleCMapComp;
import nlk.util.WholeNumberField;

public class CMapPrintPreviewDLG extends CoreDialog
                                 implements ActionListener, DocumentListener
{
   /**
    * Owning window; its focused map component supplies the map that is previewed.
    */
   protected CMapWnd _cwnd;
   protected GraphicalConceptMap _gcm;
	

   public static final int BTN_CANCEL = 0,
                           BTN_OK = 1,
                           BTN_PRINT = 2;

   /**
    * Private copy of the caller's format; orientation and page-setup changes modify only this copy
    * until a caller reads it back.
    */
   protected PageFormat _pageFormat;
   /**
    * Page counts, kept at 1 or more by setPageLayout and by paintComponent, which copies valid
    * field values here on every repaint.
    */
   protected int iPgsWide = 1;
   protected int iPgsHigh = 1;

   /**
    * Result read by the caller after the dialog closes; it stays BTN_CANCEL unless Ok or Print is
    * pressed.
    */
   public int iRetVal = BTN_CANCEL;

   protected JButton bOk = new JButton ("Ok");
   protected JRadioButton jrbPort = new JRadioButton ("Portrait"),
                          jrbLand = new JRadioButton ("LandScape");
   protected WholeNumberField jtfWide = new WholeNumberField (1, 3),
                              jtfHigh = new WholeNumberField (1, 3);


   public CMapPrintPreviewDLG (CMapWnd pcwnd, String sTitle, PageFormat pf) {
      super (pcwnd, sTitle, true);
      _cwnd = pcwnd;
      // Must be set before initComponents, because the preview pane constructor reads _gcm to
      // build its map component.
      _gcm = _cwnd.getCMapComponentInFocus().getGraphicalConceptMapRef();
      // Cloned so that orientation changes made here do not alter the caller's PageFormat.
      _pageFormat = (PageFormat)pf.clone();

      // Initial size only; windowOpened calls pack, so the final size comes from the components.
      setSize (100, 100);
      initComponents();
      centerOnScreen();

      addWindowListener (new WindowAdapter() {
         public void windowClosing (WindowEvent e) {
            // Closing from the title bar is treated the same as pressing Cancel.
            iRetVal = BTN_CANCEL;
         }
         public void windowClosed (WindowEvent e) {
            // Runs after dispose, so every exit path releases the data computed by the preview's
            // map component.
            _preview.cleanUp();
         }
     		public void windowOpened (WindowEvent e) {
            pack();
      		if (bOk != null) {
               bOk.requestFocus();
      		}
      	}
      });
   }

   /**
    * Values below 1 are ignored, leaving that count and its field unchanged; setting a field fires
    * its document listener, which updates the preview.
    */
   public void setPageLayout (int iWide, int iHigh) {
      if (iWide >= 1) {
         iPgsWide = iWide;
         jtfWide.setValue (iPgsWide);
      }
      if (iHigh >= 1) {
         iPgsHigh = iHigh;
         jtfHigh.setValue (iPgsHigh);
      }
   }


   public int getPagesWide() {
      return iPgsWide;
   }

   public int getPagesHigh() {
      return iPgsHigh;
   }

   public PageFormat getPageFormat() {
      return _pageFormat;
   }


   /**************************************************************************
    * Begin initialized routines
    */

    protected static boolean bi18NDone = false;

    /**
     * English defaults used until i18NTextStrings replaces them; the static fields are shared by
     * all instances.
     */
    protected static String sOrientation = "Orientation",
                     sPortrait = "Portrait",
                     sLandscape = "Landscape",
                     sPageLayout = "Page Layout",
                     sPgsWide = "Pages Wide",
                     sPgsHigh = "Pages Tall",
                     sPgSetup = "Page Setup",
                     sCancel = "Cancel",
                     sOk = "Ok",
                     sPrint = "Print";

  /**
   * Loads the localized labels once per class; the bi18NDone flag makes later calls return at
   * once.
   */
  protected static void i18NTextStrings() {
    if (bi18NDone == true) {
        return;
    }
    I18N i18n = new I18N("nlk.cmap.encodings.PrintPreview");

      sOrientation = i18n.getString("Orientation_Grp_Text");
      sPortrait = i18n.getString("Portrait_Btn_Text");
      sLandscape = i18n.getString("Landscape_Btn_Text");
      sPageLayout = i18n.getString("PageLayout_Grp_Text");
      sPgsWide = i18n.getString("Pages_Wide_Text");
      sPgsHigh = i18n.getString("Pages_High_Text");
      sPgSetup = i18n.getString("Page_Setup_Btn_Text");
      sCancel = i18n.getString("Cancel_Btn_Text");
      sOk = i18n.getString("Ok_Btn_Text");
      sPrint = i18n.getString("Print_Btn_Text");

      bi18NDone = true;
  }

   /**
    * Created by initComponents; the window and document listeners call it, so it must exist before
    * they fire.
    */
   CMapPrintPreviewPane _preview = null;

   protected void initComponents() {
      i18NTextStrings();

      Font a12Plain = new Font("Dialog",Font.PLAIN,12);
      EtchedBorder a5Edge = new EtchedBorder();

      // The preview pane goes into the content pane first, and the controls panel is added to the
      // south below it.
      CMapPrintPreviewPane pane = new CMapPrintPreviewPane (this);
      _preview = pane;
      getContentPane().add (pane);

      JPanel ctls = new JPanel (new BorderLayout());
      Box panel = new Box (BoxLayout.X_AXIS);
      panel.add (Box.createGlue());
      panel.add (Box.createHorizontalStrut(5));
      JPanel panel2 = new JPanel (new BorderLayout());
      panel2.setBorder (BorderFactory.createTitledBorder (a5Edge,
         sOrientation, TitledBorder.LEFT, TitledBorder.TOP, a12Plain));
      jrbPort.setText (sPortrait);
      jrbPort.setFont (a12Plain);
      jrbLand.setText (sLandscape);
      jrbLand.setFont (a12Plain);
      jrbPort.setActionCommand ("Portrait");
      jrbPort.addActionListener (this);
      jrbLand.setActionCommand ("LandScape");
      jrbLand.addActionListener (this);
      ButtonGroup rbGroup = new ButtonGroup();
      rbGroup.add (jrbPort);
      rbGroup.add (jrbLand);
      // The initial radio selection follows the copied format; REVERSE_LANDSCAPE matches neither
      // case, so neither button starts selected.
      switch (_pageFormat.getOrientation()) {
         case PageFormat.LANDSCAPE:
            jrbLand.setSelected (true);
            break;
         case PageFormat.PORTRAIT:
            jrbPort.setSelected (true);
            break;
      }
      JPanel panel3 = new JPanel (new GridLayout(0, 1));
      panel3.setBorder (new EmptyBorder (0, 5, 0, 0));
      panel3.add (jrbPort);
      panel3.add (jrbLand);
      panel2.add (panel3, BorderLayout.CENTER);
      panel.add (panel2);
      panel.add (Box.createHorizontalStrut(5));
      panel2 = new JPanel (new BorderLayout());
      panel2.setBorder (BorderFactory.createTitledBorder (a5Edge,
         sPageLayout, TitledBorder.LEFT, TitledBorder.TOP, a12Plain));
      JPanel panel4 = new JPanel (new BorderLayout());
      panel4.setBorder (new EmptyBorder (5, 5, 5, 5));
      jtfWide.setValue (iPgsWide);
      jtfWide.setFont (a12Plain);
      // Typing in either field fires insertUpdate or removeUpdate, which leads to a preview
      // repaint.
      jtfWide.getDocument().addDocumentListener (this);
      jtfHigh.setValue (iPgsHigh);
      jtfHigh.setFont (a12Plain);
      jtfHigh.getDocument().addDocumentListener (this);
      JPanel fields = new JPanel (new GridLayout(0, 1));
      fields.setBorder (new EmptyBorder (5, 5, 5, 5));
      panel3 = new JPanel (new BorderLayout());
      panel3.setBorder (new EmptyBorder (0, 0, 2, 0));
      panel3.add (jtfWide);
      fields.add (panel3);
      panel3 = new JPanel (new BorderLayout());
      panel3.setBorder (new EmptyBorder (2, 0, 0, 0));
      panel3.add (jtfHigh);
      fields.add (panel3);
      JPanel labels = new JPanel (new GridLayout(0, 1));
      labels.setBorder (new EmptyBorder (5, 5, 5, 5));
      JLabel l = new JLabel (sPgsWide);
      l.setBorder (new EmptyBorder (0, 0, 3, 0));
      l.setFont (a12Plain);
      labels.add (l);
      l = new JLabel (sPgsHigh);
      l.setFont (a12Plain);
      labels.add (l);
      panel4.add (fields, BorderLayout.WEST);
      panel4.add (labels, BorderLayout.CENTER);
      panel2.add (panel4, BorderLayout.CENTER);
      panel.add (panel2);
      panel.add (Box.createGlue());
      panel.add (Box.createHorizontalStrut(5));
      ctls.add (panel, BorderLayout.NORTH);
      JPanel buttons = new JPanel (new FlowLayout(FlowLayout.CENTER));
      JButton b = new JButton (sPgSetup);
      b.setFont (a12Plain);
      b.setActionCommand ("PgSetup");
      b.addActionListener (this);
      buttons.add (b);
      b = new JButton (sCancel);
      b.setFont (a12Plain);
      b.setActionCommand ("Cancel");
      b.addActionListener (this);
      buttons.add (b);
      bOk.setText (sOk);
      bOk.setFont (a12Plain);
      // Lets Ok act as the default button; windowOpened also gives it focus.
      bOk.setDefaultCapable (true);
      bOk.setActionCommand ("Ok");
      bOk.addActionListener (this);
      buttons.add (bOk);
      b = new JButton (sPrint);
      b.setFont (a12Plain);
      b.setActionCommand ("Print");
      b.addActionListener (this);
      buttons.add (b);
      ctls.add (buttons, BorderLayout.SOUTH);
      getContentPane().add (ctls, BorderLayout.SOUTH);
   }


   /**************************************************************************
    * End initialized routines
    */

   public void redrawVisuals() {
		// When both fields still equal the stored counts, nothing changed and no repaint is
		// needed.
		int iWide = jtfWide.getValue();
		int iHigh = jtfHigh.getValue();
      if (iWide == iPgsWide && iHigh == iPgsHigh)
         return;

		// Clamping is deferred with invokeLater because a Swing document must not be changed from
		// inside its own listener notification. For example, a field reading 150 is later set to
		// 100.
		if (iWide < 1 || iWide > 100 || iHigh < 1 || iHigh > 100) {
         SwingUtilities.invokeLater (new fixBadValues());
      }
		else {
			_preview.repaint();
		}
   }

   /**
    * Clamps only the first out-of-range value it finds, checking the wide field before the tall
    * field.
    */
   public class fixBadValues implements Runnable {
		public void run() {
			if (jtfWide.getValue() < 1)
				jtfWide.setValue(1);
			else if (jtfWide.getValue() > 100)
				jtfWide.setValue(100);
			else if (jtfHigh.getValue() < 1)
				jtfHigh.setValue(1);
			else if (jtfHigh.getValue() > 100)
				jtfHigh.setValue(100);
		}
   }

   /*
    * DocumentListener overrides
    * */

   public void insertUpdate (DocumentEvent e) {
      // Insertions go through redrawVisuals, so they are checked against the range from 1 to 100.
      redrawVisuals();
   }

   public void removeUpdate (DocumentEvent e) {
      // Deletions only repaint; paintComponent ignores counts below 1, for example an emptied
      // field, and keeps the last valid value.
      _preview.repaint();
   }

   /**
    * Attribute changes do not affect the numbers, so nothing is done.
    */
   public void changedUpdate (DocumentEvent e) {
   }


   /*
    * ActionListener override
    * */

   public void actionPerformed (ActionEvent e)
   {
      if (e.getActionCommand().equalsIgnoreCase ("PgSetup")) {
         PrinterJob ppj = PrinterJob.getPrinterJob();
         // pageDialog returns the same format when the user cancels, or a new one when the user
         // accepts, so this assignment is correct either way.
         _pageFormat = ppj.pageDialog (_pageFormat);
         ppj.cancel();
         // Keeps the radio buttons in step with any orientation the page-setup dialog chose.
         switch (_pageFormat.getOrientation()) {
            case PageFormat.LANDSCAPE:
               jrbLand.setSelected (true);
               break;
            case PageFormat.PORTRAIT:
               jrbPort.setSelected (true);
               break;
         }
         getContentPane().repaint();
         return;
      }
      else if (e.getActionCommand().equalsIgnoreCase ("Portrait")) {
         // These branches return early so that the dialog stays open; repainting the dialog
         // redraws the preview with the new orientation.
         _pageFormat.setOrientation (PageFormat.PORTRAIT);
         repaint();
         return;
      }
      else if (e.getActionCommand().equalsIgnoreCase ("Landscape")) {
         // The comparison ignores case, so the radio button's "LandScape" command matches here.
         _pageFormat.setOrientation (PageFormat.LANDSCAPE);
         repaint();
         return;
      }
      else if (e.getActionCommand().equalsIgnoreCase ("Cancel")) {
         iRetVal = BTN_CANCEL;
      }
      else if (e.getActionCommand().equalsIgnoreCase ("Ok")) {
         iRetVal = BTN_OK;
      }
      else if (e.getActionCommand().equalsIgnoreCase ("Print")) {
         iRetVal = BTN_PRINT;
      }
      // Only reached for Cancel, Ok, Print or an unrecognized command, and any of them closes the
      // dialog.
      dispose();
   }


   /**************************************************************************
    * Inner Classes
    */

   /**
    * CMapPrintPreviewPane
    * */

   static public class CMapPrintPreviewPane extends CoreCnt
                                            implements ImageObserver
   {
      /**
       * Child component that draws the map; it is painted only from paintComponent, with this
       * pane's scale and clip.
       */
      protected SimpleCMapComp _scmc;
      private final CMapPrintPreviewDLG dialog;

      public CMapPrintPreviewPane (CMapPrintPreviewDLG dlg) {
         super();
         dialog = dlg;
         _scmc = null;
         // With no layout manager, the location and size that paintComponent gives the map
         // component are not overwritten.
         setLayout (null);
         _scmc = new SimpleCMapComp (dialog._gcm);
         add (_scmc);
         _scmc.setSize (_scmc.getPreferredSize());
         _scmc.setLocation (0, 0);
      }

      public void cleanUp() {
         _scmc.cleanUpComputedData();
      }

      /**
       * The preview asks for a fixed 200 by 200 area, whatever the size of the map.
       */
      public Dimension getPreferredSize() {
         return new Dimension (200, 200);
      }

      /**
       * Left empty so that normal child painting does not draw the map a second time, unscaled.
       */
      public void paintComponents (Graphics g) {
         // the child map is painted explicitly in paintComponent
      }

      protected void paintChildren (Graphics g) {
         // the child map is painted explicitly in paintComponent
      }

      /**
       * Builds a composite sheet of pages wide by pages tall imageable areas, with one set of
       * margins around the outside, and fits it into the pane with 10 pixels of padding. For
       * example, a 612 by 792 page with 72-point margins has a 468 by 648 imageable area. At 2 by
       * 1 pages the grid is 936 by 648 and the sheet is 1080 by 792; in a 200 by 200 pane, sx is
       * 180/1080, about 0.167, and sy is 180/792, about 0.227. So scale is about 0.167, and cy is
       * 10 + (180 - 132)/2 = 34.
       */
      protected void paintComponent (Graphics g) {
         super.paintComponent (g);
         int iPgWd = dialog.jtfWide.getValue();
         if (iPgWd >= 1) {
            dialog.iPgsWide = iPgWd;
         }
         int iPgHt = dialog.jtfHigh.getValue();
         if (iPgHt >= 1) {
            dialog.iPgsHigh = iPgHt;
         }
         Graphics2D g2 = (Graphics2D)g;
         g2.setRenderingHint (RenderingHints.KEY_ANTIALIASING,
                              RenderingHints.VALUE_ANTIALIAS_ON);
         g2.setRenderingHint (RenderingHints.KEY_TEXT_ANTIALIASING,
                              RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
         _scmc.getPreferredSize();
         Dimension panelDim = getSize();
         Dimension paper = new Dimension ((int)dialog._pageFormat.getWidth(), (int)dialog._pageFormat.getHeight());
         Dimension grid = new Dimension ((int)dialog._pageFormat.getImageableWidth(), (int)dialog._pageFormat.getImageableHeight());
         Dimension pgPg = new Dimension (grid);
         Insets pgMarg = new Insets (0,0,0,0);
         pgMarg.top = (int)dialog._pageFormat.getImageableY();
         pgMarg.left = (int)dialog._pageFormat.getImageableX();
         // The bottom and right margins are whatever remains after the top or left margin and the
         // imageable extent, for example 792 - 648 - 72 = 72.
         pgMarg.bottom = (int)(dialog._pageFormat.getHeight() - pgPg.height - pgMarg.top);
         pgMarg.right = (int)(dialog._pageFormat.getWidth() - pgPg.width - pgMarg.left);
         grid.width *= dialog.iPgsWide;
         grid.height *= dialog.iPgsHigh;
         double scale = 1.0;
         double cx = 10;
         double cy = 10;
         // Inner page joins have no margins; only the outer edges of the sheet keep them.
         paper.width = pgMarg.left + pgMarg.right + grid.width;
         paper.height = pgMarg.top + pgMarg.bottom + grid.height;
         // Removes the 10-pixel padding on each side, which is also why cx and cy start at 10.
         panelDim.width -= 20;
         panelDim.height -= 20;

         /*
          * Constrain image to fit within the confines of the Panel.
          * */
         double sx = 1.0 * panelDim.width /  paper.width;
         double sy = 1.0 * panelDim.height /  paper.height;

         /*
          * Figure out if we're constrained on the horizontal axis or the vertical axis.
          * */
         if (sx < sy) {
            /*
             * Center the image vertically since we have an excess of space
             * on the vertical axis.
             * */
            cy += (panelDim.height - paper.height * sx)/2.0;
            scale = sx;
         }
         else {
            /*
             * Center the drawing horizontally
             * */
            cx += (panelDim.width - paper.width * sy)/2.0;
            scale = sy;
         }

         // The white sheet and its border are drawn in page units under the scale transform.
         g2.translate (cx, cy);
         g2.scale(scale, scale);
         g2.setColor (Color.white);
         g2.fillRect (0, 0, paper.width, paper.height);
         g2.setColor (Color.black);
         g2.drawRect (0, 0, paper.width, paper.height);

         /*
          * Undo the scale & translate; the SimpleCMapComp is painted clipped
          * to the scaled imageable area instead
          * */
         g2.scale (1.0 / scale, 1.0 / scale);
         g2.translate (-cx, -cy);
         // The map is drawn in device pixels, so the imageable origin is converted by hand. With
         // the example above, xg = 10 + 72 × 0.167, about 22, and yg is about 46; cw rounds 156 to
         // 156 and ch rounds 108 to 108.
         double xg = cx + dialog._pageFormat.getImageableX() * scale;
         double yg = cy + dialog._pageFormat.getImageableY() * scale;
         int cw = (int)(grid.width*scale + 0.5);
         int ch = (int)(grid.height*scale + 0.5);
         Shape oldClip = g2.getClip();
         // The clip keeps the map from drawing outside the scaled imageable area.
         g2.setClip ((int)(xg + 0.5), (int)(yg + 0.5), cw, ch);
         g2.translate (xg, yg);
         // The map component is placed and sized to the scaled imageable area, then painted
         // directly onto this pane's graphics.
         _scmc.setLocation ((int)xg, (int)yg);
         _scmc.setSize (cw, ch);
         // Images that load later report back through imageUpdate, which repaints the pane.
         _scmc.setImageObserver (this);
         _scmc.paint (g);
         // Undoes the translation and clip, then applies the page transform again so the outlines
         // line up with the white sheet.
         g2.translate (-xg, -yg);
         g2.setClip (oldClip);
         g2.translate (cx, cy);
         g2.scale (scale, scale);

         /*
          * Outline the imageable area
          * */
         g2.setColor (Color.black);
         g2.setStroke (CoreGraphicsUtils.getStroke (1.0, 4));
         g2.drawRect ((int)dialog._pageFormat.getImageableX(),
                      (int)dialog._pageFormat.getImageableY(),
                      grid.width, grid.height);
         g2.setColor (Color.black);
         g2.setStroke (CoreGraphicsUtils.getStroke (1.0, 4));
         GeneralPath gpa = new GeneralPath();
         // Vertical page boundaries start at the left margin and move one imageable width, times
         // nIncr, per line, and run the full height of the sheet.
         int x1 = pgMarg.left;
         int y1 = 0;
         int x2 = x1;
         int y2 = paper.height;
         int nIncr = 1;
         // Above 20 pages, lines are drawn only every iPgsWide/20 pages. For example, 50 wide
         // gives nIncr 2 and lines after columns 1, 3 and so on up to 47, which is 24 lines; at 20
         // or fewer, each of the iPgsWide - 1 inner boundaries is drawn.
         if (dialog.iPgsWide > 20) {
            nIncr = dialog.iPgsWide / 20;
         }
         for (int col = 1; col + nIncr <= dialog.iPgsWide; col += nIncr) {
            x1 += pgPg.width * nIncr;
            x2 += pgPg.width * nIncr;
            gpa.moveTo (x1, y1);
            gpa.lineTo (x2, y2);
         }

         // Horizontal boundaries follow the same rule, starting at the top margin and spanning the
         // full width of the sheet.
         x1 = 0;
         y1 = pgMarg.top;
         x2 = paper.width;
         y2 = y1;
         nIncr = 1;
         if (dialog.iPgsHigh > 20) {
            nIncr = dialog.iPgsHigh / 20;
         }
         for (int row = 1; row + nIncr <= dialog.iPgsHigh; row += nIncr) {
            y1 += pgPg.height * nIncr;
            y2 += pgPg.height * nIncr;
            gpa.moveTo (x1, y1);
            gpa.lineTo (x2, y2);
         }

         g2.draw (gpa);

         // Restores the transform so that later painting with the same Graphics is not scaled or
         // shifted.
         g2.scale (1.0/scale, 1.0/scale);
         g2.translate (-cx, -cy);
      }

      /**
       * Returns true, asking for further updates, when any of HEIGHT, WIDTH, PROPERTIES or
       * SOMEBITS is set. If only ALLBITS, FRAMEBITS, ERROR or ABORT is set, it returns false.
       * SOMEBITS, FRAMEBITS and ALLBITS also repaint the pane so newly arrived pixels appear.
       */
      public boolean imageUpdate (Image img, int flags, int x, int y, int w, int h) {
         boolean bRetVal = false;
         if ((flags & ABORT) != 0) {
            bRetVal |= false;
         }
         if ((flags & ALLBITS) != 0) {
            repaint();
            invalidate();
            bRetVal |= false;
         }
         if ((flags & ERROR) != 0) {
            bRetVal |= false;
         }
         if ((flags & FRAMEBITS) != 0) {
            repaint();
            invalidate();
            bRetVal |= false;
         }
         if ((flags & HEIGHT) != 0) {
            bRetVal |= true;
         }
         if ((flags & WIDTH) != 0) {
            bRetVal |= true;
         }
         if ((flags & PROPERTIES) != 0) {
            bRetVal |= true;
         }
         if ((flags & SOMEBITS) != 0) {
            repaint();
            invalidate();
            bRetVal |= true;
         }

         return bRetVal;
      }
   }


   /**
    * CMapPrintPreviewPane end
    * */

}
