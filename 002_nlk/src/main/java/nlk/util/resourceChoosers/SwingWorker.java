package nlk.util.resourceChoosers;

import javax.swing.SwingUtilities;

/**
 * Runs construct() on a thread of its own, then finished() on the event dispatch thread, where
 * getValue() gives what construct() returned.
 */
public abstract class SwingWorker
{
  private Object _value;
  private Thread _thread;

  public abstract Object construct();

  /** called on the event dispatch thread once construct() has returned */
  public void finished()
  {
  }

  public synchronized Object getValue()
  {
    return _value;
  }

  private synchronized void setValue(Object value)
  {
    _value = value;
  }

  public SwingWorker()
  {
    _thread = new Thread(new Runnable() {
      public void run() {
        try {
          setValue(construct());
        } finally {
          SwingUtilities.invokeLater(new Runnable() {
            public void run() { finished(); }
          });
        }
      }
    });
  }

  public void start()
  {
    _thread.start();
  }

}
