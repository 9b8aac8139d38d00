package nlk.help;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;
import java.io.InputStream;
import java.net.URL;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

/**
 * Prints the page at a URL laid out at the given size: the page is cut into printed pages of the
 * paper's height, scaled down to the paper's width. The print dialog is shown first.
 */
public class JFramePrintable extends JFrame implements Printable
{
  public JFramePrintable(String url, int width, int height)
  {
    try
    {
      // read at once, not in the background, so the page is laid out before printing
      HTMLEditorKit kit = new HTMLEditorKit();
      HTMLDocument doc = (HTMLDocument) kit.createDefaultDocument();
      doc.setAsynchronousLoadPriority(-1);
      doc.setBase(new URL(url));
      _pane.setEditorKit(kit);
      _pane.setDocument(doc);
      InputStream in = new URL(url).openStream();
      try
      {
        kit.read(in, doc, 0);
      }
      finally
      {
        in.close();
      }
      _pane.setSize(width, height);
      _pane.setSize(width, _pane.getPreferredSize().height);
      PrinterJob job = PrinterJob.getPrinterJob();
      job.setPrintable(this);
      if (job.printDialog())
        job.print();
    }
    catch (Exception x)
    {
      x.printStackTrace();
    }
  }

  public int print(Graphics g, PageFormat pf, int pageIndex)
  {
    double scale = Math.min(1.0, pf.getImageableWidth() / _pane.getWidth());
    double pageHeight = pf.getImageableHeight() / scale;
    if (pageIndex * pageHeight >= _pane.getHeight())
      return NO_SUCH_PAGE;
    Graphics2D g2 = (Graphics2D) g;
    g2.translate(pf.getImageableX(), pf.getImageableY());
    g2.scale(scale, scale);
    g2.translate(0, -pageIndex * pageHeight);
    _pane.print(g2);
    return PAGE_EXISTS;
  }

  private JEditorPane _pane = new JEditorPane();
}
