package nlk.folderBrowser;

import core.util.ImageLoader;

import java.util.Vector;

import javax.swing.ImageIcon;

import nlk.base.ObjectId;
import nlk.base.ResourceInfo;

/**
 * This class is a tree node that is a folder or knowledge model.
 *
 */
public class FolderNode extends ViewNode 
{
	/**
	 * Creates a folder node based on a resource info in the view
	 * @param resourceInfo
	 * @param acl
	 * @param id
	 * @param parentId
	 */
	public FolderNode(ResourceInfo resourceInfo, Vector acl, ObjectId id, ObjectId parentId) 
	{
		// Some simple validation
		if(resourceInfo == null) 
			throw new NullPointerException("resourceInfo");

		// Initialize members
		this._resourceInfo = resourceInfo;
		// Only resourceInfo is checked; id, parentId and acl may be null. The resource info's MIME
		// type must be non-null, since its minor type is read below.
		this._id = id;
		this._parentId = parentId;
		this._label = this._resourceInfo.getResourceName();
		// Only the minor type is compared, exactly and case-sensitively. Any major type with that
		// minor type counts as a knowledge model.
		this._acl = acl;
		
		// Determine if this is a knowledge model based on it's MIME type
		this._isKnowledgeModel = resourceInfo.getResourceMIMETypeRef().getMinorType().equals("x-nlk-knowledgemodel");

		// load node icons
		try 
		{
			// A failed load is only printed. Any icon not yet assigned stays null, so getIcon may
			// return null.
			if(this._isKnowledgeModel == true)
			{
			  this._nodeIcon = ImageLoader.getImageAsImageIcon(this, "km_closed.gif");
			  this._openIcon = ImageLoader.getImageAsImageIcon(this, "km_open.gif");
			}
			else
			{
			  this._nodeIcon = ImageLoader.getImageAsImageIcon(this, "folder_closed.gif");
			  this._openIcon = ImageLoader.getImageAsImageIcon(this, "folder_open.gif");
			}
		} 
		catch(Exception ex) 
		{			
			ex.printStackTrace();
		}
	}

	/**
	 * @return the appropriate lable icon.
	 */
	@Override
	public ImageIcon getIcon(boolean expanded)
	{
		// The icon depends on the argument, not on the _expanded field.
		if(expanded == true) 
		{
			return this._openIcon;
		} 
		else 
		{
			return this._nodeIcon;
		}
	}
	
	/**
	 * @return Returns the resourceInfo.
	 */
	public ResourceInfo getResourceInfo() 
	{
		return this._resourceInfo;
	}

	/**
	 * @param resourceInfo The resourceInfo to set.
	 */
	public void setResourceInfo(ResourceInfo resourceInfo) 
	{
		if(resourceInfo == null) 
			throw new NullPointerException("resourceInfo");

		// The label, the knowledge-model flag and the icons all derive from the resource info, so
		// they are recomputed here to stay consistent with it.
		this._resourceInfo = resourceInfo;
		
		// Determine if this is a knowledge model based on it's MIME type
		this._isKnowledgeModel = resourceInfo.getResourceMIMETypeRef().getMinorType().equals("x-nlk-knowledgemodel");

		// get label
		this._label = resourceInfo.getResourceName();

		// load node icons
		try 
		{
			// If a load fails here, an icon that was not reassigned keeps its previous value.
			if(this._isKnowledgeModel == true)
			{
			  this._nodeIcon = ImageLoader.getImageAsImageIcon(this, "km_closed.gif");
			  this._openIcon = ImageLoader.getImageAsImageIcon(this, "km_open.gif");
			}
			else
			{
			  this._nodeIcon = ImageLoader.getImageAsImageIcon(this, "folder_closed.gif");
			  this._openIcon = ImageLoader.getImageAsImageIcon(this, "folder_open.gif");
			}
		} 
		catch(Exception ex) 
		{
			ex.printStackTrace();
		}	
	}

	/**
	 * @return Returns the ACL.
	 */
	public Vector getACL() 
	{
		// Returned as held, not copied.
		return this._acl;
	}

	/**
	 * @param acl The Acl to set.
	 */
	public void setACL(Vector acl) 
	{
		this._acl = acl;
	}
	
	/**
	 * Sets whether this folder has been expanded or not
	 * @param state true for expanded or false otherwise
	 */
	public void setExpanded(boolean state)
	{
		// Only records the flag; it does not expand the tree.
		this._expanded = state;
	}
	
	/**
	 * Gets whether this folder node has been expanded or not
	 * @return true is expanded or false otherwise
	 */
	public boolean isExpanded()
	{
		return(this._expanded);
	}
	
	/**
	 * Gets whether this folder represents a knowledge model or not
	 * @return true if this is a knowledge model, false otherwise
	 */
	public boolean isKnowledgeModel()
	{
		return(this._isKnowledgeModel);
	}
	
	/**
	 * True if this folder has been expanded
	 */
	protected boolean _expanded = false;
	
	/**
	 * True if this node represents a knowledge model
	 */
	protected boolean _isKnowledgeModel;
	
	/**
	 * The icon to be displayed when this folder is open
	 */
	protected ImageIcon _openIcon;

	/**
	 * The resource information associated with this folder
	 */
	protected ResourceInfo _resourceInfo;

	/**
	 * The ACL for this folder
	 */
	protected Vector _acl;
}
