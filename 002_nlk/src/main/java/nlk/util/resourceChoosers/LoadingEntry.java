package nlk.util.resourceChoosers;

import core.util.I18N;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JList;

/***************************************************************************
 * This class is an animated FolderEntry.
 *
 */
public class LoadingEntry implements FolderEntry {

  public LoadingEntry(JList list) {
    
    // The label and both icons are static, so they are loaded on the first construction only and
    // shared by every instance.
    if(!_initialized) {
    
      // String for the label of this folder item
      _label = (new I18N("nlk.util.resourceChoosers.encodings.LoadingEntry")).getString("label");
      _loadingIcon1 = new ImageIcon(getClass().getResource("images/loading1.gif"));
      _loadingIcon2 = new ImageIcon(getClass().getResource("images/loading2.gif"));
      _initialized = true;
    }
    _icon = _loadingIcon1;
    // The thread is created here but not started. A Java Thread can be started only once, so
    // calling startLoadingLabelThread a second time throws IllegalThreadStateException.
    _thread = new LoadingLabelThread(this, list, this);
  }
  
  public String getName() {
    return _label;
  }
    
  public Icon getIcon() {
    return _icon;
  }
  
  public void startLoadingLabelThread() {
    _thread.start();
  }
  
  public void stopLoadingLabelThread() {
    // This only sets a flag. The thread returns at its next check, up to about 250 ms later.
    _thread.kill();
  }

  private static boolean _initialized = false;
  private static ImageIcon _loadingIcon1;
  private static ImageIcon _loadingIcon2;
  private static String _label;
  
  private Icon _icon;
  private LoadingLabelThread _thread;
  
  /***********************************************************************
   * This class implements a thread to change an Icon used as animation.
   * It keeps constantly switching between two gif images every 250 ms.
   *
   */
  private static class LoadingLabelThread extends Thread {
  
    public LoadingLabelThread(LoadingEntry owner, JList list, LoadingEntry entry) {
      this.owner = owner;
      _killThread = false;
      _list = list;
      _entry = entry;
    }
    
    // the thread run here
    public void run() {
      while(true) {
        try {
          // The frame is swapped before the kill check, so a stopped entry may be left showing
          // either icon.
          owner._icon = _loadingIcon1;  
          if (_killThread)
            return;
          _list.repaint();
          sleep(250);
          
          owner._icon = _loadingIcon2;                   
          if (_killThread)
            return;
          _list.repaint();
          sleep(250);
        }
        catch(Exception e) {
          // do nothing
        }
      }
    }
  
    // kill the thread
    public void kill() {
      _killThread = true;
    }
  
    private final LoadingEntry owner;
    private volatile boolean _killThread;
    private LoadingEntry _entry;
    private JList _list;
  }
}
