package nlk.dtclient.gui.windows;

import core.base.Core;
import core.base.Module;

import nlk.dtclient.gui.panels.DTPanel;
import nlk.exception.dt.DTXcp;
import nlk.resourceViewers.ResourceWnd;

/**
 * The window of a discussion thread; it shows the thread's panel and starts the compose windows.
 */
public class DTWnd extends ResourceWnd {

  public static final String WND_NAME = "DTWnd";

  public DTWnd(Core core) {
    super(core);
  }

  public void initialize(Module module, DTPanel dtPanel) {
    _module = module;
    _dtPanel = dtPanel;
    dtPanel.setDTWnd(this);
    getFrame().getContentPane().add(dtPanel);
  }

  public static String getStaticWndType() {
    return WND_NAME;
  }

  public String getContainerType() {
    return WND_NAME;
  }

  public Core getCoreRef() {
    return _core;
  }

  public Module getModuleRef() {
    return _module;
  }

  /** Shows the messages posted since the thread was last read. */
  public void updateDT() throws DTXcp {
    _dtPanel.update();
  }

  public Module _module;
  protected DTPanel _dtPanel;
}
