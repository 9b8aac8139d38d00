package nlk.event.resourceViewerFactory;

import core.base.Module;

import nlk.base.ResourceInfo;

/**
  ResourceClosedEvt is sent whenever a resource is closed.
  */
public class ResourceClosedEvt extends core.event.ModuleEvt {
  /**
   * Leaves module null. In every constructor resInfo and viewHints start null and must be assigned
   * directly.
   */
  public ResourceClosedEvt() {
    super(null);
  }

  /**
    Constructs an event to indicate that the provided resource has been
    closed.
   */
  public ResourceClosedEvt(Module module) {
    super(module);
  }

  /**
    Constructs an event to indicate that the provided resource has been
    closed.
   */
  public ResourceClosedEvt(Module module, boolean b) {
    // b is passed to ModuleEvt unchanged.
    super(module, b);
  }

  // Public instance variables

  public ResourceInfo resInfo = null;
  public String viewHints = null;

}
