package core.exception;

import core.base.Module;

/**
 * PURPOSE:   public class PrelimCleanupFailedXcp.
 * <p>
 * DESCRIP:    Exception class for failed reply pollers
 *             during preliminary control flow commands.
 * </p>
 */

public class PrelimCleanupFailedXcp extends GenericXcp {

/**
 * public PrelimCleanupFailedXcp constructor.
 * <p>
 * DESCRIP:    Constructs a PrelimCleanupFailedXcp object.
 * </p>
 */
public PrelimCleanupFailedXcp(){ super(); }

/**
 * public PrelimCleanupFailedXcp constructor.
 * <p>
 * DESCRIP:    Constructs a PrelimCleanupFailedXcp object.
 * </p>
 */
public PrelimCleanupFailedXcp(String s){ super(s); }

/**     Constructs a PrelimCleanupFailedXcp with a Module */
public PrelimCleanupFailedXcp(Module m){ _module = m; }

/**     Constructs a PrelimCleanupFailedXcp with a Module */
public PrelimCleanupFailedXcp(Module m,String s){ super(s); _module = m; }

/**     Returns the Module*/
public Module getModule(){ return _module; };

/**     Sets the Module */
public void setModule(Module m){ _module=m; };

/**
 * This stays null unless set through a Module constructor or setModule(). The Module-only
 * constructor also leaves the message null.
 */
private Module _module = null;

}
