package nlk.help;

import java.awt.Graphics;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

/**
 * A panel with an image drawn at its top left corner, under its children.
 */
public class JPanelBackground extends JPanel
{
  public JPanelBackground(ImageIcon img)
  {
    _img = img;
  }

  protected void paintComponent(Graphics g)
  {
    super.paintComponent(g);
    if (_img != null)
      g.drawImage(_img.getImage(), 0, 0, this);
  }

  private ImageIcon _img;
}
