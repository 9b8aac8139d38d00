package nlk.history;

import nlk.event.history.ContextTouchedEvt;

/** Told each time the history Context moves, grows or is cleared. */
public interface ContextListener
{
  public void contextTouched(ContextTouchedEvt evt);
}
