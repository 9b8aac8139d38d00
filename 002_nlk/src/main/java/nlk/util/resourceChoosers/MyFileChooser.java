package nlk.util.resourceChoosers;

import java.io.File;

import javax.swing.Icon;
import javax.swing.JFileChooser;

/**
 * A file chooser used for the icons the system shows for files.
 */
public class MyFileChooser extends JFileChooser
{
  public Icon getFileIcon(File file)
  {
    return getIcon(file);
  }
}
