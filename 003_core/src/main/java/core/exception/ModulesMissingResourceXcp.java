package core.exception;

import java.util.Vector;

/**
 * PURPOSE:   public class ModulesMissingResourceXcp.
 * <p>
 * DESCRIP:    Used if resources needed to run modules are missing.
 * </p>
 */

public class ModulesMissingResourceXcp extends GenericXcp {

   /**
    * Keeps the caller's Vector itself. No message is set, so getMessage() is null.
    */
   public ModulesMissingResourceXcp(Vector v){ _moduleList = v; }

   public Vector getModuleList(){ return _moduleList; }

	private Vector _moduleList;
}
