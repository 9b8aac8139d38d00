package nlk.cmapSrvLoc.util;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Pattern;

/**
 * Manages one complete record  from a PropsTable.
 *
 * The entry point for creating a record is the constructor that takes
 * a single string, and parses that string to build the internal
 * representation of the record.
 *
 * A record contains a number of sections.  Each section can be
 * one of three different types: plain text, a list of strings, or a list of
 * attribute pairs.  Easy access to the content of each type of section is provided
 */
public class PropsTableRecord
{
  /**
   * Creates a new, empty record
   */
  public PropsTableRecord()
  {
  }

  /**
   * Creates a new record using the passed string
   *
   * @param recordString The record, in string form, to parse.
   */
  public PropsTableRecord(String recordString)
  {
    this();
    buildRecordFromString(recordString);
  }


   //  ADDING DATA TO THE RECORD
   ///////////////////////////////

  /**
   * adds a plain text section to the record
   *
   * @param sectName The name of the section
   * @param content The plain text to store along with the section's name
   */
  public void addSection(String sectName, String content)
  {
    SectionContent sect = new SectionContent(sectName, content, SECT_TYPE_PLAIN);
    // put replaces any existing section of the same name, whatever that section's type was.
    _sections.put(sectName, sect);
  }

  /**
   * Looks up the content of a section
   *
   * Plain text is returned as a String.
   *
   * @param sectName The name of the section to look up
   */
  public Object getSectionContent(String sectName)
  {
    // Plain sections give a String, list sections a Vector, attribute sections a Hashtable, and an
    // unknown name gives null.
    SectionContent sect = (SectionContent) _sections.get(sectName);
    Object rObj = null;
    if(sect != null)
      rObj = sect.getContent();

    return rObj;
  }

  public Enumeration getSectionNames()
  {
    // Order is the Hashtable's, not the order the sections were parsed or added in.
    return _sections.keys();
  }

  /**
   * adds a list of strings as an entire section
   *
   * @param sectName The name of the section to add
   * @param list The list of strings to use in the section
   */
  public void addListSection(String sectName, Vector list)
  {
    SectionContent sect = new SectionContent(sectName, list, SECT_TYPE_LIST);
    _sections.put(sectName, sect);
  }

  /**
   * retrieves the content of a list type section
   *
   * The <code>Vector</code> that is returned can be directly
   * manipulated.
   *
   * @param sectName The name of the section to look up
   */
  public Vector getList(String sectName)
  {
    Vector list = null;
    SectionContent sect = (SectionContent) _sections.get(sectName);
    if((sect != null) &&
       (sect.getType() == SECT_TYPE_LIST))
    {
      // The stored Vector itself is returned, so edits show up in the record and its string form.
      // It is null if the section is absent or not a list.
      list = (Vector) sect.getContent();
    }
    return list;
  }

  /**
   * adds a list of attribute name-value pairs as a section
   *
   * @param sectName The name of the section to add
   * @param attrList The list of attributes to add
   */
  public void addAttributeListSection(String sectName, Hashtable attrList)
  {
    SectionContent sect = new SectionContent(sectName, attrList, SECT_TYPE_ATTR_LIST);
    _sections.put(sectName, sect);
  }

  /**
   * Retrieves the content of a section made of an attribute list
   *
   * Returns the section's content as a <code>Hashtable</code>.
   * The Hashtable can be directly manipulated.
   *
   * @param sectName The name of the section to look up
   */
  public Hashtable getAttributeList(String sectName)
  {
    Hashtable attrList = null;
    SectionContent sect = (SectionContent) _sections.get(sectName);
    if((sect != null) &&
       (sect.getType() == SECT_TYPE_ATTR_LIST))
    {
      // Null when the section is absent or not an attribute list.
      attrList = (Hashtable) sect.getContent();
    }
    return attrList;
  }

  /**
   * Generates the string representation of the record
   */
  public String getRecordString()
  {
    return generateRecordString();
  }


  public String toString()
  {
    return getRecordString();
  }


   //  CHECKING FOR SECTIONS
   ///////////////////////////

  /**
   * Checks to see if the passed section exists with the passed value.
   *
   * Case sensitivity is used.
   *
   * @param sectName The name of the section to check
   * @param sectValue The value to check for
   */
  public boolean sectionMatches(String sectName, String sectValue)
  {
    return sectionMatches(sectName, sectValue, false);
  }

  /**
   * checks to see if section "sectName" is set to "sectValue"
   *
   * The case sensitivity is set by the caller
   *
   * @param sectName The name of the section to check the value of.
   */
  public boolean sectionMatches(String sectName, String sectValue, boolean ignoreCase)
  {
    Object o = getSectionContent(sectName);
    // A missing section, or one holding a list or attribute list, never matches.
    if(! (o instanceof String))
      return false;

    String sectString = (String) o;
    if(ignoreCase)
      return(sectString.equalsIgnoreCase(sectValue));
    else
      return(sectString.equals(sectValue));
  }

  /**
   * Tests is the record contains the passed section
   *
   * @param sectName The name of the section to look for
   */
  public boolean containsSection(String sectName)
  {
    return(_sections.containsKey(sectName));
  }

  /**
   * Determines whether a record is equal to this one
   */
  public boolean equals(Object obj)
  {
    // Anything that is not a record falls back to Object.equals, which is identity.
    if(!(obj instanceof PropsTableRecord))
      return super.equals(obj);

    if(obj == this)
      return true;

    PropsTableRecord rec = (PropsTableRecord) obj;

    // Equal counts plus every section of this record matching in the other means both have the
    // same section names.
    if(getNumSections() != rec.getNumSections())
      return false;

    //  so both records have the same number of sections.  next, test
    //   to see if each section is the same
    boolean finalCheck = true;
    String currSectName;
    for(Enumeration e = getSectionNames(); ((e.hasMoreElements()) && (finalCheck));)
    {
      currSectName = (String) e.nextElement();

      Object record2Obj = rec.getSectionContent(currSectName);
      Object record1Obj = getSectionContent(currSectName);

      try
      {
        // A section absent from the other record yields null here. The resulting exception is
        // caught below and the records count as unequal.
        finalCheck = (record2Obj.getClass().equals(record1Obj.getClass()));
        if(finalCheck)
          finalCheck = compareSectionContents(record1Obj, record2Obj);
      }
      catch(Exception ex)
      {
        finalCheck = false;
      }
    }

    return finalCheck;

  }

  /**
   * Hash code built from the section names, which equal records share
   */
  public int hashCode()
  {
    return _sections.keySet().hashCode();
  }

  /**
   * Just compares the section contents of the two passed objects
   *  (check for class similarity has already been done)
   */
  private boolean compareSectionContents(Object r1, Object r2)
  {
    if(r1 instanceof Hashtable)  //  sect type attr list
    {
      Hashtable r1Hash = (Hashtable) r1;
      Hashtable r2Hash = (Hashtable) r2;

      if(r1Hash.size() != r2Hash.size())
        return false;

      Object currObj;
      Enumeration e = r1Hash.keys();
      boolean check = true;
      for(; ((e.hasMoreElements()) && (check));)
      {
        currObj = e.nextElement();
        check = (r1Hash.get(currObj).equals(r2Hash.get(currObj)));
      }
      return check;
    }
    else if(r1 instanceof Vector)  //  sect type list
    {
      //  work on a copy so the section's own list stays intact
      Vector r1Vec = new Vector((Vector) r1);
      Vector r2Vec = (Vector) r2;

      boolean check = true;
      for(int i = 0; ((i < r2Vec.size()) && (check)); i++)
        check = r1Vec.remove(r2Vec.get(i));
      return (check && r1Vec.isEmpty());
    }
    else if(r1 instanceof String)  //  text
    {
      String r1String = (String) r1;
      String r2String = (String) r2;

      return(r1String.equals(r2String));
    }
    else //no idea what kind
    {
      return(r1.equals(r2));
    }
  }


   //  Private Functions
   ///////////////////////

  /**
   * converts the internal structure into a delimited string
   */
  private String generateRecordString()
  {
    // Sections are written in Hashtable order. Each one is name, SECT_SEP, content, SECT_SEP, e.g.
    // plain "k"="x" gives "k||x||", list [a,b] gives "k||a|b||", attributes {p=1} gives
    // "k||p=1||".
    StringBuffer buffer = new StringBuffer();
    SectionContent curr;
    for(Enumeration e = _sections.elements(); e.hasMoreElements();)
    {
      curr = (SectionContent) e.nextElement();
      writeSection(curr, buffer);
    }
    return buffer.toString();
  }

  /**
   * generates a delimited string from one internal record
   */
  private void writeSection(SectionContent sect, StringBuffer buffer)
  {
    buffer.append(sect.getSectionName());
    buffer.append(SECT_SEP);  //add section separator

    if(sect.getType() == SECT_TYPE_PLAIN)
    {
      buffer.append((String) sect.getContent());
    }
    else if(sect.getType() == SECT_TYPE_LIST)
    {
      Vector content = (Vector) sect.getContent();
      String currString;
      for(int i = 0; i < content.size(); i++)
      {
        currString = (String) content.get(i);
        // VALUE_SEP goes only between items, never after the last one.
        if(i != 0)
        {
          buffer.append(VALUE_SEP);
        }
        buffer.append(currString);
      }
    }
    else if(sect.getType() == SECT_TYPE_ATTR_LIST)
    {
      Hashtable content = (Hashtable) sect.getContent();
      String currKey, currVal;
      for(Enumeration e = content.keys(); e.hasMoreElements();)
      {
        currKey = (String) e.nextElement();
        currVal = (String) content.get(currKey);
        buffer.append(currKey);
        buffer.append(ATTR_SEP);
        buffer.append(currVal);
        // Same rule as for lists: a separator between pairs, none after the last.
        if(e.hasMoreElements())
          buffer.append(VALUE_SEP);
      }
    }
    buffer.append(SECT_SEP);
  }

  /**
   * Parses a delimited record into it's internal structure
   */
  private void buildRecordFromString(String recString)
  {
    // _sections is created at declaration, so normally the clear branch runs and parsing replaces
    // any earlier sections.
    if(_sections != null)
      _sections.clear();
    else
      _sections = new Hashtable();

    Iterator st = Arrays.asList(recString.split(Pattern.quote(SECT_SEP))).iterator();
    String currSectName, currSectContent;
    while(st.hasNext())
    {
      currSectName = (String) st.next();
      // Tokens are consumed as name/content pairs. With an odd token count this next() throws
      // NoSuchElementException, which PropsTable.loadFile catches, ending the load.
      currSectContent = (String) st.next();
      SectionContent sect = processSection(currSectName, currSectContent);

      // A section with empty content is left out of the record.
      if(sect != null)
        _sections.put(currSectName, sect);
    }
  }

  /**
   * Tries to determine if a section is one of list, or attribute list
   */
  private SectionContent processSection(String sectName, String content)
  {
    if((content == null) ||(content.equals("")))
      return null;

    SectionContent currSectContent = null;

    // The type is inferred only from separators. A one-item list or a single "p=1" attribute has
    // no VALUE_SEP, so it reads back as plain text.
    boolean isList = ((content.indexOf(VALUE_SEP)) >= 0);
    boolean isAttributesList = ((isList) && ((content.indexOf(ATTR_SEP)) >= 0));

    if(isAttributesList)
    {
      Hashtable attrs = new Hashtable();
      StringTokenizer st = new StringTokenizer(content, VALUE_SEP);
      String currAttr;
      while(st.hasMoreTokens())
      {
        currAttr = st.nextToken();
        String[] splittedAttrs = currAttr.split(ATTR_SEP);
        attrs.put(splittedAttrs[0], splittedAttrs[1]);
      }
      currSectContent = new SectionContent(sectName, attrs, SECT_TYPE_ATTR_LIST);
    }
    else if(isList)
    {
      Vector list = new Vector(10);
      StringTokenizer st = new StringTokenizer(content, VALUE_SEP);
      String currItem;
      while(st.hasMoreTokens())
      {
        currItem = st.nextToken();
        list.add(currItem);
      }
      currSectContent = new SectionContent(sectName, list, SECT_TYPE_LIST);
    }
    else
      currSectContent = new SectionContent(sectName, content, SECT_TYPE_PLAIN);

    return currSectContent;
  }

  private int getNumSections()
  {
    if(_sections != null)
      return _sections.size();
    else
      return 0;

  }



  //  Private member variables
  /////////////////////////////

  private class SectionContent
  {
    private String _sectName;
    private Object _content;
    private int _type;

    SectionContent(String name, Object content, int type){_sectName = name; _content = content; _type = type;}
    String getSectionName(){return _sectName;}
    Object getContent(){return _content;}
    int getType(){return _type;}
  }

  /**
   * These codes are only ever compared for equality against getType().
   */
  private static final int SECT_TYPE_PLAIN = 1;
  private static final int SECT_TYPE_ATTR_LIST = 2;
  private static final int SECT_TYPE_LIST = 4;

  public static final String SECT_SEP = "||";
  public static final String VALUE_SEP = "|";
  public static final String ATTR_SEP = "=";
  public static final String INVALID_CHARS = "|=";

  //  the records are entered as hashtables, which is ok since they are unordered
  //   by nature, which happens to be exactly how they come in
  private Hashtable _sections = new Hashtable(7);
}
