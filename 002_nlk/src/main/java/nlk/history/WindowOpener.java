package nlk.history;

import core.base.CoreWnd;

import nlk.base.ResourceInfo;
import nlk.event.resourceViewerFactory.ShowResourceInWnd_SID_PID_ResInfoEvt;

/**
 * Shows again the resource of a history entry: its window comes to the front when it is still
 * open, otherwise the resource is opened again in a new window.
 */
public class WindowOpener
{
  public WindowOpener(HistoryMod module)
  {
    _module = module;
  }

  public void open(ContextObject co)
  {
    if (co == null)
      return;
    ResourceInfo ri = co.getResourceInfo();
    int i = HistoryMod._goMenuIds.indexOf(co.getId());
    Object w = i < 0 ? null : HistoryMod._goMenuWindows.elementAt(i);
    if (w instanceof CoreWnd)
    {
      ((CoreWnd)w).setVisible(true);
      ((CoreWnd)w).toFront();
      return;
    }
    ShowResourceInWnd_SID_PID_ResInfoEvt evt = new ShowResourceInWnd_SID_PID_ResInfoEvt(_module);
    evt.serverId = ri.getCachedServerId() == null ? null : ri.getCachedServerId().toString();
    evt.projectId = ri.getCachedProjectId() == null ? null : ri.getCachedProjectId().toString();
    evt.resInfo = ri;
    evt.viewHints = "CMap";
    evt._bSetVisible = true;
    try
    {
      _module._core.postModuleEvt(evt);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  private HistoryMod _module;
}
