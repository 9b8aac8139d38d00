/*
 * Animates a placeholder tree node's label: once started, a daemon thread appends up to three dots
 * every 400 ms and asks the tree model, on the Swing event thread, to repaint the node until it is
 * stopped.
 */
package nlk.folderBrowser;

import core.util.I18N;

import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultTreeModel;

/**
 * Placeholder child that gives a folder its expand handle until its contents are listed. While
 * the listing runs its label counts dots.
 */
public class LoadingNode extends ViewNode
{
  public LoadingNode(DefaultTreeModel model)
  {
    super();
    _model = model;
    // The translations are loaded once and shared by every node through the static field.
    if (_i18N == null) _i18N = new I18N("nlk.folderBrowser.encodings.LoadingNode");
    _label = _i18N.getString("loading");
    _base = _label;
  }

  public synchronized void startLoadingLabelThread()
  {
    // A second start while a thread is running does nothing.
    if (_thread != null) return;
    _thread = new Thread()
    {
      public void run()
      {
        int dots = 0;
        // Stopping sets _thread to null, so this loop ends at its next check. After a stop and
        // restart, the old thread sees a different thread in _thread and exits.
        while (_thread == this)
        {
          // dots runs 1, 2, 3, 0, 1 and so on, so the label shows one to three dots, then the bare
          // text.
          dots = (dots + 1) % 4;
          _label = _base + "....".substring(0, dots);
          SwingUtilities.invokeLater(new Runnable()
          {
            public void run()
            {
              // The repaint is asked for only while the node is still in a tree.
              if (getParent() != null) _model.nodeChanged(LoadingNode.this);
            }
          });
          try { Thread.sleep(400); } catch (InterruptedException x) { return; }
        }
      }
    };
    _thread.setDaemon(true);
    _thread.start();
  }

  public synchronized void stopLoadingLabelThread()
  {
    _thread = null;
    _label = _base;
  }

  private DefaultTreeModel _model;
  private volatile Thread _thread;
  private String _base;
  private static I18N _i18N;
}
