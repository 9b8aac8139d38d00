package nlk.resourceViewers;

import core.base.Core;
import core.base.CoreWnd;

import nlk.base.ResourceInfo;

/**
 * A window that shows one resource. It keeps the information of the resource it shows, so that
 * the viewer factory can reuse it for the same resource and others can tell what it holds.
 */
public class ResourceWnd extends CoreWnd {

	protected ResourceInfo _resourceInfo = null;

	public ResourceWnd(Core core) {
		super(core);
	}

	public static String getStaticWndType() {
		return "ResourceWnd";
	}

	public String getContainerType() {
		return "ResourceWnd";
	}

	public ResourceInfo getResourceInfo() {
		return _resourceInfo;
	}

	public void setResourceInfo(ResourceInfo resourceInfo) {
		_resourceInfo = resourceInfo;
	}
}
