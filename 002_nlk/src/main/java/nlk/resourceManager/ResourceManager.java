package nlk.resourceManager;

import core.base.Core;
import core.base.Module;

/**
 * The resource manager's link to the Core, made when ResourceManagerMod is initialized.
 */
public class ResourceManager
{
   public ResourceManager(Core core, Module module)
   {
      this._core = core;
      this._module = module;
   }

   private Core _core;
   private Module _module;
}
