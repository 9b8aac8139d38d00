package nlk.event.serviceRequest;

import core.base.Module;

/**
  This event indicates that a service request has failed.
 */

public class ServiceRequestFailedEvt extends core.event.ModuleEvt
{
  private java.lang.Throwable _throwable;

  public ServiceRequestFailedEvt() {
    super(null);
  }

  public ServiceRequestFailedEvt(Module module)
  {
    super(module);
  }




  /**
   * Stores t as given, so passing null clears any earlier throwable.
   */
  public void setThrowable(Throwable t) { _throwable = t; }

  public Throwable getThrowable() { return _throwable; }



}
