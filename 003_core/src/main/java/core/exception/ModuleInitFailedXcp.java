package core.exception;

import core.base.Module;

/**
 * PURPOSE:   public class ModuleInitFailedXcp.
 * <p>
 * DESCRIP:   Exception class for exceptions occurring during Module
 *             initialisation.
 * </p>
 */

public class ModuleInitFailedXcp extends GenericXcp{

/**
 * public ModuleInitFailedXcp constructor.
 * <p>
 * DESCRIP:    Constructs a ModuleInitFailedXcp object.
 * </p>
 */
public ModuleInitFailedXcp(){ this((Module)null,(String)null,""); }

/**
 * public ModuleInitFailedXcp constructor.
 * <p>
 * DESCRIP:    Constructs a ModuleInitFailedXcp object.
 * </p>
 */
public ModuleInitFailedXcp(String desc){ this((Module)null,(String)null,desc); }

/**
 * public ModuleInitFailedXcp constructor.
 * <p>
 * DESCRIP:    Constructs a ModuleInitFailedXcp object.
 * </p>
 */
public ModuleInitFailedXcp(Module m,String n,String desc){ super(desc);
                                             // Module and method name may be null. The shorter
                                             // constructors pass null for both, and the put
                                             // methods can fill them in after construction.
                                             _module = m;
                                             _methodName = n;
                                             }

public void putMethodName(String n) { _methodName = n; }

public String getMethodName() { return _methodName; }

public void putModule(Module m){ _module = m; }

public Module getModule(){ return _module; }

private String _methodName;

private Module _module;
}
