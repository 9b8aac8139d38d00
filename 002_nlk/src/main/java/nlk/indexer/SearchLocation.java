package nlk.indexer;

import core.base.Core;
import core.base.Module;

import java.util.Vector;

import javax.swing.Icon;

import nlk.base.ResourceInfo;
import nlk.util.FolderFetcher;
import nlk.util.IconMapper;
import nlk.util.resourceChoosers.ViewEntry;

/**
 * A place to search in, with the name and icon used to show it.
 */
public class SearchLocation  {
	ResourceInfo _ri;
	Vector _searchLocations;
	Icon _icon;
	String _location;
	
	Core _core;
	Module _module;

	/**
	 * Constructor for the SearchLocation object
	 */
	public SearchLocation() {
		_ri = null;
		_icon = null;
		_searchLocations = new Vector();
		_location = "";
		_core = null;
		_module = null;
	}

	/**
	 * Constructor for the SearchLocation object
	 *
	 * @param  entry   the view entry to search in
	 * @param  core    the core
	 * @param  module  the module
	 */
	public SearchLocation(ViewEntry entry, Core core, Module module) {
		_ri = entry.getResourceInfo();
		_icon = entry.getIcon();
		_searchLocations = new Vector();
		_core = core;
		_module = module;
		
		System.out.println ("Creating a new SearchLocation with name " + entry.getName());

		// Places use their own name. Other entries use their folder path, which needs _core and
		// _module, so those are assigned first.
		if(entry.isPlace()) 
			_location = entry.getName();
		else{
			_location = getFullName();
		}
		
	}	

	/**
	 * Constructor for the SearchLocation object
	 *
	 * @param  ri      the resource to search in
	 * @param  core    the core
	 * @param  module  the module
	 */
	public SearchLocation(ResourceInfo ri, Core core, Module module) {
		_ri = ri;
		_icon = IconMapper.getAssociatedIcon("x-nlk-project/x-binary");
		_searchLocations = new Vector();
		_core = core;
		_module = module;

		// Needs _core and _module already set.
		_location = getFullName();
	}

	/**
	 * Constructor for the SearchLocation object
	 *
	 * @param  ri      the resource to search in
	 * @param  core    the core
	 * @param  module  the module
	 * @param  l       the location name, or null to use the full name
	 */
	public SearchLocation(ResourceInfo ri, Core core, Module module, String l) {
		_ri = ri;
		_icon = IconMapper.getAssociatedIcon("x-nlk-project/x-binary");
		_searchLocations = new Vector();
		_core = core;
		_module = module;
		if (l!=null)
			_location = l;
		else
			_location = getFullName();
	}

	/**
	 * Gets the ri attribute of the SearchLocation object
	 *
	 * @return    The ri value
	 */
	public ResourceInfo getRi() {
		return _ri;
	}

	/**
	 * Sets the ri attribute of the SearchLocation object
	 *
	 * @param  ri  The new ri value
	 */
	public void setRi(ResourceInfo ri) {
		_ri = ri;
	}

	public String getServerIdString(){
		// Throws NullPointerException when no resource is set, unlike getResourceId.
		return (_ri).getCachedServerId().toString();
	}

	/**
	 * Gets the location attribute of the SearchLocation object
	 *
	 * @return    The location value
	 */
	public String getLocation() {
		return _location;
	}

	/**
	 * Sets the location attribute of the SearchLocation object
	 *
	 * @param  location  The new location value
	 */
	public void setLocation(String location) {
		_location = location;
	}

	/**
	 * Gets the icon attribute of the SearchLocation object
	 *
	 * @return    The icon value
	 */
	public Icon getIcon() 
	{
		return _icon;
	}


	/**
	 * Sets the icon attribute of the SearchLocation object
	 * @param  icon  The new icon value
	 */
	public void setIcon(Icon icon) 
	{
		_icon = icon;
	}

	public String getResourceId() {
		if (_ri != null) {
			return _ri.getResourceId().toString();
		}
		return null;
	}

	// Builds the folder path of the resource, outermost folder first, separated by "/".
	public String getFullName() {
		// The path comes innermost first, so [c, b, a] gives "a/b/c". An empty path or a null _ri
		// ends in the "GFN- unknown" fallback.
		try {
			FolderFetcher ff = new FolderFetcher (_core, _module);
			Vector v = ff.getFolderPath(_ri.getCachedServerId(), _ri.getCachedProjectId(), _ri.getResourceId(), true);
			StringBuffer sb = new StringBuffer ();
			// Stops at 1 so the innermost name is appended last, without a trailing "/".
			for (int i = v.size() - 1; i > 0; i--) {
				sb.append((String) v.get(i) + "/");
			}
			sb.append(v.get(0));
			return sb.toString();
		} catch (Exception e) {
			System.out.println("Exception getting full name " + e);
			e.printStackTrace();
			return "GFN- unknown";
		}
	}
}
