/*
 * Shows an image in an undecorated window centred on the screen, with a version label over it, and
 * closes it when the user presses the mouse or goAway is called. The panel is its own
 * ImageObserver: the constructor starts loading the image, and imageUpdate builds and shows the
 * window once a full frame or the whole image is ready. Window creation therefore follows image
 * loading rather than construction. main shows the bundled splash.jpg and polls the volatile state
 * to decide when to exit.
 */
package core.util;

import edu.cyverix.utils.Exiting;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JWindow;

public class Splash extends JPanel implements MouseListener {

  public Splash(URL url) {
    setLayout(null);
    addMouseListener(this);
    Toolkit toolkit = getToolkit();
    _image = toolkit.getImage(url);

    // Width and height of -1 request the image at its own size. The call returns true only if the
    // image is already fully prepared, and in that case the constructor calls imageUpdate itself
    // below with the all-bits flag 32.
    boolean b = toolkit.prepareImage(_image, -1, -1, this);

    // Read the version number file
    _versionNum = " Version 3.x ";
    try {
      // The first line of version.txt, found beside this class, is used; the default text stays if
      // the file is missing or reading throws IOException.
      InputStream is = this.getClass().getResourceAsStream("version.txt");
      if (is != null) {
        InputStreamReader isr = new InputStreamReader(is);
        BufferedReader br = new BufferedReader(isr);
        try {
          _versionNum = " Version " + br.readLine() + " ";
        } finally {
          br.close();
        }
      }
    } catch (IOException ie) {
      ie.printStackTrace();
    }

    System.out.println("Sample Diagram Tools" + _versionNum);

    if (b) {
      imageUpdate(
          _image,
          32,
          0,
          0,
          _image.getWidth(null),
          _image.getHeight(null));
    }
  }

  public void paintComponent(Graphics g) {
    g.drawImage(_image, 0, 0, null);
    Dimension d = getSize();

  }

  public boolean imageUpdate(Image image, int flags, int i, int j, int k, int l) {
    // 16 and 32 are ImageObserver's FRAMEBITS and ALLBITS, meaning a complete frame or a complete
    // image, and k and l are then its width and height. The null check on the label makes window
    // setup run only once, even for animated images that report many frames.
    if (flags == 16 || flags == 32) {

      if (_versionLabel == null) {
        Dimension d = new Dimension(k, l);
        setMinimumSize(d);
        setPreferredSize(d);

        _w = new JWindow();
        _w.getContentPane().setLayout(new BorderLayout());
        _w.getContentPane().add(this);

        Dimension d2 = Toolkit.getDefaultToolkit().getScreenSize();
        int i1 = d2.width / 2 - k / 2;
        int j1 = d2.height / 2 - l / 2;
        _w.setLocation(i1, j1);
        _w.pack();
        _w.show();

        _versionLabel = new MyAALabel(this, _versionNum, JLabel.CENTER);
        _versionLabel.setForeground(new Color(0, 0x33, 0x99));
        _versionLabel.setFont(new Font("SanSerif", Font.BOLD, 14));
        add(_versionLabel, 0);
        Dimension size = _versionLabel.getPreferredSize();

        // The label, widened by 50 pixels, is centred on the point (200, 200) of the panel. For
        // example, a preferred size of 100 by 20 gives bounds x 125, y 190, width 150, height 20.
        _versionLabel.setBounds(
            200 - (size.width + 50) / 2,
            200 - size.height / 2,
            size.width + 50,
            size.height);
        _versionLabel.setVisible(true);

        _bImageLoaded = true;
      }

      repaint();
    }

    // ALLBITS, ERROR or ABORT mean no more updates are coming, and returning false then tells the
    // image producer to stop calling back.
    if ((flags & (32 | 128 | 64)) != 0) {
      _bAnimationDone = true;
    }
    if (_bAnimationDone) {
      return false;
    } else {
      return true;
    }
  }

  /**
   * Close down the splash window.
   */
  public void goAway() {

    if (_w != null) {
      _w.dispose();
      _w = null;
      _image = null;
      _bAnimationDone = true;
      _bImageLoaded = true;
    }
  }

  /**
   * isVisible: Return true if the splash screen is still visible, and false
   * otherwise.
   */
  public boolean isVisible() {
    // Overrides Component.isVisible, so Swing also sees the panel as visible only while the splash
    // window exists.
    return _w != null;
  }

  public boolean isAnimationDone() {
    return _bAnimationDone;
  }

  public boolean isImageLoaded() {
    return _bImageLoaded;
  }

  public void mouseClicked(MouseEvent mouseevent) {
  }

  public void mousePressed(MouseEvent mouseevent) {
    goAway();
  }

  public void mouseReleased(MouseEvent mouseevent) {
  }

  public void mouseEntered(MouseEvent mouseevent) {
  }

  public void mouseExited(MouseEvent mouseevent) {
  }

  public static void main(String args[]) {
    Splash sc = null;

    try {
      Class c = Class.forName("core.util.Splash");
      java.net.URL url = c.getResource("splash.jpg");

      if (url != null) {
        sc = new Splash(url);
      }
    } catch (Throwable tt) {
      tt.printStackTrace();
      Exiting.exitWithMessage("Splash::main: exiting.");
    }

    if (sc == null) {
      Exiting.exitWithMessage("Splash::main: splash image not found. Exiting.");
      return;
    }

    // Polls every 100 ms until the window appears or the image fails to load, then waits up to
    // 100 × 100 ms, about 10 seconds, for a click.
    while (!sc.isVisible() && !sc.isAnimationDone()) {
      try {
        Thread.sleep(100);
      } catch (Exception e) {
      }
    }

    // The loop ends early once a mouse press has closed the window.
    for (int i = 0; i < 100; i++) {
      if (sc.isVisible()) {
        try {
          Thread.sleep(100);
        } catch (Exception e) {
        }
      } else {
        break;
      }
    }

    sc.goAway();
    Exiting.exitWithMessage("Splash::main: mf.goAway() returned. Exiting.");
  }

  /**
   * Volatile because main polls it from its own thread while the image-loading and event threads
   * set it.
   */
  private volatile JWindow _w = null;

  private Image _image = null;

  private MyAALabel _versionLabel = null;

  private String _versionNum;

  private volatile boolean _bAnimationDone = false;

  private boolean _bImageLoaded = false;

  protected static class MyAALabel extends JLabel {
    private final Splash owner;

    public MyAALabel(Splash owner, String s, int i) {
      super(s, i);
      this.owner = owner;
    }

    public void paint(Graphics g) {
      Graphics2D g2d = (Graphics2D) g;
      g2d.setRenderingHint(
          RenderingHints.KEY_TEXT_ANTIALIASING,
          RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
      super.paint(g2d);
    }
  }

}
