package nlk.base;

import edu.cyverix.exception.GenericXcp;

import java.util.Enumeration;

import nlk.exception.DuplicateElementXcp;
import nlk.exception.EssentialFieldMissingXcp;
import nlk.exception.IncompatibleVersionXcp;
import nlk.exception.ItemNotFoundXcp;
import nlk.exception.VersionMismatchXcp;
import nlk.util.EmptyEnumeration;

/**
 * StyleSheetGroup class
 */
public class StyleSheetGroup extends Resource
{
    /**
     * constructor
     */
	public StyleSheetGroup ()		
	{
		super(TRANSIENT_VARIABLE_COUNT);
	}
	
    /**
     * constructor
     */
	public StyleSheetGroup(int tvc)
	{
		super (TRANSIENT_VARIABLE_COUNT + tvc);
	}
	
    /**
     * constructor
     */
	public StyleSheetGroup(ObjectId id)
	{
		super (id, TRANSIENT_VARIABLE_COUNT);		
	}
	
    /**
     * constructor
     */
	public StyleSheetGroup(ObjectId id, int tvc)
	{
		super (id, TRANSIENT_VARIABLE_COUNT + tvc);
	}
	
	/**
	 * mutator
	 */
	public void setName (String name)
	{
		if (name == null) return;

		_GroupName = name;
		setModified();
	}
	
	/**
	 * accessor
	 */
	public String getName()
	{
		return _GroupName;
	}
	
	/**
	 * mutator
	 */
	public void clearName()
	{
		if (_GroupName == null) return;

		_GroupName = null;
		setModified();
	}
	
	/**
	 * adds the style sheet to the group and assigns it the given type
	 */
	public void addStyleSheet(String ssType, StyleSheet theSS) throws DuplicateElementXcp
	{
		if (null == ssType) throw new NullPointerException("type");
		else if (null == theSS) throw new NullPointerException("ss");

		if (null == _StyleSheets)
		{
			_StyleSheets = new ExtVector(DEFAULT_STYLE_SHEETS_VECTOR_SIZE);
			this.put(STYLE_SHEETS_KEY, _StyleSheets);
		}
		else
		{
			if (_StyleSheets.contains(theSS))
				throw new DuplicateElementXcp(
					"StyleSheet : " + theSS.hashCode());
		}
		theSS.setType(ssType);
		_StyleSheets.addElement(theSS);
	}

	/**
	 * removes the stylesheet reference from the group
	 */
	public void removeStyleSheet(StyleSheet ss) throws ItemNotFoundXcp
	{
		if (null == ss) throw new NullPointerException("ss");

		if (null == _StyleSheets || !_StyleSheets.removeElement(ss))
			throw new ItemNotFoundXcp(
				"StyleSheet : " + ss.hashCode());
	}

	/**
	 * returns the style sheet with the given type.
	 *
	 * @param type defines the style sheet type to find
	 *
 	 * @return the style sheet for the associated type, null if not found.
	 */
	public StyleSheet getStyleSheetByType(String type)
	{
		if (null == type) throw new NullPointerException("type");

		if (null == _StyleSheets) return null;

		Enumeration ssEnum = _StyleSheets.elements();
		StyleSheet aSS;
		
		while(ssEnum.hasMoreElements())
		{
			aSS = (StyleSheet)ssEnum.nextElement();
			if (aSS.getType() != null)
				if (aSS.getType().equalsIgnoreCase(type)) return aSS;
		}
		return null;
	}

	/**
	 * returns the style sheet with the given name.
	 *
	 * @param name defines the style sheet name to find
	 *
 	 * @return the style sheet with the associated name, null if not found.
	 */
	public StyleSheet getStyleSheetByName(String name)
	{
		if (null == name) throw new NullPointerException("name");

		if (null == _StyleSheets) return null;

		Enumeration ssEnum = _StyleSheets.elements();
		StyleSheet aSS;
		
		while(ssEnum.hasMoreElements())
		{
			aSS = (StyleSheet)ssEnum.nextElement();
			if (aSS.getName() != null)
				if (aSS.getName().equalsIgnoreCase(name)) return aSS;
		}
		return null;
	}

	/**
	 * Returns all of the StyleSheets
	 */

	public Enumeration getAllStyleSheets()
	{
		if (null == _StyleSheets)
			return EmptyEnumeration.ENUMERATION;
		else
			return _StyleSheets.elements();	
	}

	/**
	 * update the transient variables from the Hashtable.
	 */
	public void updateTransients()
		throws IncompatibleVersionXcp, EssentialFieldMissingXcp, VersionMismatchXcp
	{
		super.updateTransients();
		
		try
		{
			_GroupName = (String) this.get(GROUP_NAME_KEY);
			_StyleSheets = (ExtVector) this.get(STYLE_SHEETS_KEY);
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

		if (_GroupName != null)
		{
			put(GROUP_NAME_KEY, _GroupName);
		}
		else
		{
			remove(GROUP_NAME_KEY);
		}

	}

	/**
	 * the name of this StyleSheetGroup
	 */
	protected transient String _GroupName;

	/**
	 * Available StyleSheets for this StyleSheetGroup
	 */
	 protected transient ExtVector _StyleSheets;

	/**
	 * The Hashtable key strings for the name and style sheets of the group.
	 */
	protected static final String GROUP_NAME_KEY = "_GroupName";
	protected static final String STYLE_SHEETS_KEY = "_StyleSheetsVector";

    /**
     * constant
     */
	private static final int DEFAULT_STYLE_SHEETS_VECTOR_SIZE = 6;
    
    /**
	 * number of transient variables kept by this class
	 */
	private static final int TRANSIENT_VARIABLE_COUNT = 2;

	
    /**
	 * for Serializable
	 */	
	private static final long serialVersionUID = -2140535722592604844L;
	}
