package nlk.base;

import edu.cyverix.exception.GenericXcp;

import java.util.Enumeration;
import java.util.Vector;

import nlk.exception.EssentialFieldMissingXcp;
import nlk.exception.IncompatibleVersionXcp;
import nlk.exception.VersionMismatchXcp;

/**
 * StyleSheet class
 */
public class StyleSheet extends Resource
{
    /**
     * constructor
     */
	public StyleSheet ()		
	{
		super(TRANSIENT_VARIABLE_COUNT);
	}
	
    /**
     * constructor
     */
	public StyleSheet(int transientVariableCount)
	{
		super (TRANSIENT_VARIABLE_COUNT + transientVariableCount);
	}
	
    /**
     * constructor
     */
	public StyleSheet(ObjectId id)
	{
		super (id, TRANSIENT_VARIABLE_COUNT);		
	}
	
    /**
     * constructor
     */
	public StyleSheet(ObjectId id, int transientVariableCount)
	{
		super (id, TRANSIENT_VARIABLE_COUNT + transientVariableCount);
	}
	
	/**
	 * mutator
	 */
	public void setName (String name)
	{
		if (name == null) return;

		_styleSheetName = name;
		setModified();
	}
	
	/**
	 * accessor
	 */
	public String getName()
	{
		return _styleSheetName;
	}
	
	/**
	 * mutator
	 */
	public void clearName()
	{
		if (_styleSheetName == null) return;

		_styleSheetName = null;
		setModified();
	}
	
	/**
	 * mutator
	 */
	public void setType (String aType)
	{
		if (aType == null) return;

		_styleSheetType = aType;
		setModified();
	}
	
	/**
	 * accessor
	 */
	public String getType()
	{
		return _styleSheetType;
	}
	
	/**
	 * mutator
	 */
	public void clearType()
	{
		if (_styleSheetType == null) return;

		_styleSheetType = null;		
		setModified();
	}

	/**
	 * mutator
	 */
	public void setStyleGroup (StyleSheetGroup ssGroup)
	{
		if (ssGroup == null) return;

		_styleSheetGroup = ssGroup;
		setModified();
	}
	
	/**
	 * accessor
	 */
	public StyleSheetGroup getStyleGroup()
	{
		return _styleSheetGroup;
	}
	
	/**
	 * mutator
	 */
	public void clearstyleSheetGroup()
	{
		if (_styleSheetGroup == null) return;

		_styleSheetGroup = null;
		setModified();
	}

	/**
	 * mutator
	 */
	protected void setParentAndResourceRef (ResourceReference ref,
									  StyleSheet parent)
	{
		if ((ref == null) || (parent == null)) return;

	    _parentStyleSheet = parent;
	    _parentStyleSheetRef = ref;
		setModified();
	}

	/**
	 * accessor
	 */
	protected ResourceReference getParentRef()
	{
		return _parentStyleSheetRef;
	}
	
	/**
	 * mutator
	 */
	public void setParent (StyleSheet parent)
	{
		if (parent == null) return;

	    _parentStyleSheet = parent;
	    _parentStyleSheetRef = null;
		setModified();
	}

	/**
	 * accessor
	 */
	public StyleSheet getParent()
	{
		return _parentStyleSheet;
	}
	
	/**
	 * mutator
	 */
	public void clearParent()
	{
		if (_parentStyleSheet == null) return;

	    _parentStyleSheet = null;
	    _parentStyleSheetRef = null;		
		setModified();
	}
	
	
	/**
	 * accessor
	 */
	public Object get(String aKey)
	{
		Object obj = super.get(aKey);
		
		if (obj == null)
		{
			if (_parentStyleSheet != null)
				return _parentStyleSheet.get(aKey);
			else
			    return null;
		}
		return obj;
	}

	/**
	 * returns an enumeration of all visible keys.
	 *
	 * @return the keys in this level of the style sheet and all its parents
	 */	
	public Enumeration getAllKeys()
	{
		Vector styleSheetKeys = new Vector();
		
		if (_parentStyleSheet != null)
		{
		    // collect parent keys
			Enumeration parentNum = _parentStyleSheet.getAllKeys();
			while(parentNum.hasMoreElements()) 
				styleSheetKeys.addElement(parentNum.nextElement());
		}

		Enumeration localKeys = getKeys();
		while(localKeys.hasMoreElements())
		{
			String key = (String)localKeys.nextElement();
			if (!styleSheetKeys.contains(key)) styleSheetKeys.addElement(key);
		}
		
		return styleSheetKeys.elements();
	}

	/**
	 * returns an enumeration of all visible keys starting with the given
	 * prefix, ignoring case.
	 *
	 * @param str the prefix to check keys against
	 * @return an enumeration of all keys starting with str in this style
	 * sheet and all its parents
	 */
	public Enumeration getAllKeysStartingWith(String str)
	{
		Vector keys = new Vector(11);
		String key;

		if (str == null) return keys.elements();

		if (_parentStyleSheet != null)
		{
		    // collect parent keys
			Enumeration localKeys = _parentStyleSheet.getAllKeysStartingWith(str);
			while(localKeys.hasMoreElements())
				keys.addElement(
					localKeys.nextElement());
		}

		Enumeration keyEnum = getKeys();
		str = str.toLowerCase();

		while (keyEnum.hasMoreElements())
		{
			key = (String)keyEnum.nextElement();
			if (key.toLowerCase().startsWith(str))
				if (!keys.contains(key)) keys.addElement(key);
		}
		return keys.elements();
	}

	/**
	 * returns the style sheet that contains the given key, or null if there is
	 * none.
	 *
	 * @param key the key to find in our hierarchy.
	 */
	public StyleSheet getStyleSheetContainingKey(String key)
	{
		// search our levels
		
		Enumeration keyEnum = getKeys();

		while(keyEnum.hasMoreElements())
		{
			if (key.equals( (String)keyEnum.nextElement() ) )
				return this;
		}

		// if not found, search parent
		
		if (_parentStyleSheet != null)
			return _parentStyleSheet.getStyleSheetContainingKey(key);
		else
			return null;
	}

	/**
	 * update the transient variables from the Hashtable.
	 */
	public void updateTransients()
		throws IncompatibleVersionXcp, EssentialFieldMissingXcp, VersionMismatchXcp
	{
		// The parent is read back below, so the superclasses' reads must not fall back to the old one.
		_parentStyleSheet = null;
		super.updateTransients();
		
		try
		{
		    _styleSheetName = (String) super.get(STYLESHEET_NAME_KEY);
			_styleSheetType = (String) super.get(STYLESHEET_TYPE_KEY);
			_parentStyleSheet = (StyleSheet) super.get(PARENT_STYLESHEET_KEY);
			_parentStyleSheetRef = (ResourceReference) super.get(PARENT_STYLESHEET_RESOURCE_REF_KEY);
		}
		catch (ClassCastException ex)
		{
			throw new IncompatibleVersionXcp(
				"class cast exception:\n" +
				GenericXcp.getGenericStackTrace(ex));
		}
	}

	/**
	 * update the hashtable values from the object's transients
	 */
	public void updateHashtable()
	{
		super.updateHashtable();

		if (_styleSheetName != null)
		{
			put(STYLESHEET_NAME_KEY, _styleSheetName);
		}
		else
		{
			remove(STYLESHEET_NAME_KEY);
		}

		if (_styleSheetType != null)
		{
			put(STYLESHEET_TYPE_KEY, _styleSheetType);
		}
		else
		{
			remove(STYLESHEET_TYPE_KEY);
		}
		
		if (_parentStyleSheet != null)
		{
			put(PARENT_STYLESHEET_KEY, _parentStyleSheet);
		}
		else
		{
			remove(PARENT_STYLESHEET_KEY);
		}

		if (_parentStyleSheetRef != null)
		{
			put(PARENT_STYLESHEET_RESOURCE_REF_KEY, _parentStyleSheetRef);
		}
		else
		{
			remove(PARENT_STYLESHEET_RESOURCE_REF_KEY);
		}
	}

	public static final String SS_NO_NAME = "akljapsfioub;klvcxz9p8797q2oihnvzxc-9v78a-7s43";
	
	/**
	 * the name of this style sheet
	 */
	protected transient String _styleSheetName;
	
	/**
	 * type of this objects' style sheet
	 */
	protected transient String _styleSheetType;

	/**
	 * our parent style sheet, if any
	 */
	protected transient StyleSheet _parentStyleSheet = null;

	/**
	 * our parent style sheet's reference when need be
	 */
	protected transient ResourceReference _parentStyleSheetRef = null;

	/**
	 * the stylesheet group that we belong to, if any
	 */
	protected transient StyleSheetGroup _styleSheetGroup = null;

	/**
	 * The Hashtable key strings for the name, etc. of the style sheet.
	 */
	protected static final String STYLESHEET_NAME_KEY = "_styleSheetName";
	protected static final String STYLESHEET_TYPE_KEY = "_styleSheetType";

	/**
	 * The hashtable key where we keep our parent style sheet
	 */
	protected static final String PARENT_STYLESHEET_KEY = "_parentStyleSheet";

	/**
	 * The Hashtable key where we keep our parent style sheet's (possible) reference
	 */
	protected static final String PARENT_STYLESHEET_RESOURCE_REF_KEY = "_parentStyleSheetResourceRef";

	/*We define flags for the different StyleSheetsTypes*/
	public static int _flags;
	public static final int CONCEPT = 1;
	public static final int LINK = 2;
	public static final int CONNECTION = 4;
	public static final int BACKGROUND = 8;

    private static final int TRANSIENT_VARIABLE_COUNT = 4;

    /**
	 * for Serializable
	 */	
	private static final long serialVersionUID = -2140535711592604844L;
	
}
