package nlk.history;

import java.util.Vector;

import nlk.event.history.ContextTouchedEvt;

/**
 * The history of the resources visited, oldest first, with the position of the current one
 * (now). Going back and forward moves now; visiting a new resource drops what lies forward of now
 * and appends it. At most the given number of entries are kept, the oldest going first.
 * Each change is told to the listeners.
 */
public class Context
{
  public Context(int size)
  {
    _size = size;
  }

  public synchronized void addListener(ContextListener l)
  {
    _listeners.addElement(l);
  }

  /** position of the current entry, -1 when the history is empty */
  public int getNow()
  {
    return _now;
  }

  /** true when there is nothing forward of the current entry */
  public boolean noForward()
  {
    return _now >= _items.size() - 1;
  }

  public Object current()
  {
    return _now < 0 ? null : _items.elementAt(_now);
  }

  /** moves one entry back */
  public void backIn()
  {
    if (_now <= 0)
      return;
    _now--;
    ContextTouchedEvt e = touch();
    e._back = true;
    tell(e);
  }

  /** moves one entry forward */
  public void forwardIn()
  {
    if (noForward())
      return;
    _now++;
    ContextTouchedEvt e = touch();
    e._forward = true;
    tell(e);
  }

  /**
   * Visits o: unless it is already the current entry, what lies forward of now is dropped and o
   * becomes the new last and current entry.
   */
  public void forwardIn(Object o)
  {
    if (o == null || o.equals(current()))
      return;
    _items.setSize(_now + 1);
    _items.addElement(o);
    while (_items.size() > _size)
      _items.removeElementAt(0);
    _now = _items.size() - 1;
    ContextTouchedEvt e = touch();
    e._blind = true;
    tell(e);
  }

  /** makes the entry at index i the current one */
  public void jumpIn(int i)
  {
    if (i < 0 || i >= _items.size())
      return;
    _now = i;
    ContextTouchedEvt e = touch();
    e._jumped = true;
    tell(e);
  }

  public int lastIndexOf(Object o)
  {
    return _items.lastIndexOf(o);
  }

  /** removes every entry for o, keeping now on the same current entry where it stays */
  public void forget(Object o)
  {
    int i;
    while ((i = _items.lastIndexOf(o)) >= 0)
    {
      _items.removeElementAt(i);
      if (i <= _now)
        _now--;
    }
    if (_now < 0 && !_items.isEmpty())
      _now = 0;
    ContextTouchedEvt e = touch();
    e._jumped = true;
    tell(e);
  }

  public void clearContext()
  {
    _items.removeAllElements();
    _now = -1;
    ContextTouchedEvt e = touch();
    e._clear = true;
    tell(e);
  }

  /** a copy of the entries, oldest first */
  public Object getContext()
  {
    return _items.clone();
  }

  private ContextTouchedEvt touch()
  {
    ContextTouchedEvt e = new ContextTouchedEvt();
    e._now = _now;
    e._noForward = noForward();
    return e;
  }

  private void tell(ContextTouchedEvt e)
  {
    Vector ls = (Vector)_listeners.clone();
    for (int i = 0; i < ls.size(); i++)
      ((ContextListener)ls.elementAt(i)).contextTouched(e);
  }

  private int _size;
  private int _now = -1;
  private Vector _items = new Vector();
  private Vector _listeners = new Vector();
}
