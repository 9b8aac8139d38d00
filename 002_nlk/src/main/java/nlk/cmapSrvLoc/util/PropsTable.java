package nlk.cmapSrvLoc.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Manages a vector of records each using the PropsTableRecord class.
 *
 * The class has a vector with all of the records, a method for
 * loading the records from a file, and methods for retrieving
 * and adding records.
 */
public class PropsTable
{
  /**
   * Creates an empty table. Records only arrive through addRecord or a later loadFile.
   */
  public PropsTable()
  { }

  /**
   * creates a PropsTable, loads the file, and parses records
   *
   * @param filename The file to load.
   */
  public PropsTable(String filename)
  {
    loadFile(filename);
  }

  /**
   * Gets all records with a certain token set to a certain value.
   *
   * Case senitivity is set to false
   *
   * @param section The name of the section to check the value of.
   * @param value The value to check against.
   */
  public Enumeration getRecords(String section, String value)
  {
    return getRecords(section, value, false);

  }
  /**
   * Gets all records with the section "section" in them and
   * the value set to "value".
   *
   * Case sensitive games are played.
   *
   * @param section The string representing the token name.
   * @param value The string representing the value to look for.
   */
  public Enumeration getRecords(String section, String value, boolean ignoreCase)
  {
    // Matches are collected into a new Vector, so adding or removing records later does not change
    // what the returned enumeration walks. Only plain text sections can match, because
    // sectionMatches requires String content.
    Vector ret = new Vector();
    for(Enumeration e = _records.elements(); e.hasMoreElements();)
    {
      PropsTableRecord currRec = ((PropsTableRecord) e.nextElement());
      if(currRec.sectionMatches(section, value, ignoreCase))
        ret.add(currRec);
    }
    return ret.elements();
  }

  /**
   * Gets all records that have the section "section" in them.
   *
   * @param section The string representing the section to look for
   */
  public Enumeration getRecords(String section)
  {
    // A section counts here whatever its type. The result is an empty enumeration when no record
    // has it.
    Vector ret = new Vector();
    for(Enumeration e = _records.elements(); e.hasMoreElements();)
    {
      PropsTableRecord currRec = ((PropsTableRecord) e.nextElement());
      if(currRec.containsSection(section))
        ret.add(currRec);
    }
    return ret.elements();
  }

  /**
   * Adds a record to the table
   *
   * @param rec The record to add.
   */
  public void addRecord(PropsTableRecord rec)
  {
    if(rec == null)
      return;

    // contains uses PropsTableRecord.equals, which compares section contents. A record equal to
    // one already stored is dropped, so a line repeated in the file loads once.
    if(!_records.contains(rec))
      _records.add(rec);
  }

  public void removeRecord(PropsTableRecord rec)
  {
    if((_records != null) &&
       (rec != null))
    {
      _records.remove(rec);
    }
  }

  /**
   * loads a table from a delimited file.
   *
   * Tosses out all lines that start
   * with "#".
   *
   * @param filename The name of the file to load from.
   */
  public void loadFile(String filename)
  {
    if(filename == null)
      return;

    // The name is kept even when the file turns out to be missing. Existing records are never
    // cleared, so loading twice merges both files.
    _filename = filename;

    File f = new File(filename);
    if(!f.exists())
      return;     //file doesn't exist, so nothing to parse

    try
    {
      FileReader fr = new FileReader(filename);
      BufferedReader br = new BufferedReader(fr);
      String curr;
      while((curr = br.readLine()) != null)
      {
        // Whitespace-only lines get past this check but are dropped as comments in processLine.
        if(curr.equals(""))
          continue;
        else
          processLine(curr);
      }
      br.close();
      fr.close();
    }
    catch(Exception e)
    {
      // Any read or parse error ends the load. Records added before the error stay in the table.
      e.printStackTrace();
    }
  }

  /**
   * Saves the table to a file
   *
   * @param filename The filename to save to.
   *
   */
  public void saveFile(String filename)
  {
    if(filename == null)
      return;

    File fi = new File(filename);
    if(fi.isDirectory())
      return;

    StringBuffer versionBlock = new StringBuffer();

    try
    {
      // Only the leading run of comment and blank lines is kept and written back as a header.
      // Reading stops at the first record line, so comments between records are not kept.
      if(fi.exists())    //check to see if the file was there in the first place
      {
        String line;   //  if it was, then we need to read it in, and put out the
        FileReader fr = new FileReader(fi);
        BufferedReader br = new BufferedReader(fr);
        String newline = System.getProperty("line.separator");
        while((line = br.readLine()) != null)
        {
          if(isComment(line))
          {
            versionBlock.append(line);   //  comments.
            versionBlock.append(newline);
          }
          else
            break;
        }
        br.close();
      }
    }
    catch(Exception e)
    {
      // If the header cannot be read, the file is still rewritten, just without it.
      e.printStackTrace();
    }

    try
    {
      // FileWriter truncates the file, so it ends up holding only the header plus the current
      // records, one per line.
      FileWriter fw = new FileWriter(fi);
      BufferedWriter bw = new BufferedWriter(fw);
      bw.write(versionBlock.toString());
      String curr = null;
      for(Enumeration e = _records.elements(); e.hasMoreElements();)
      {
        PropsTableRecord currRec = ((PropsTableRecord) e.nextElement());
        bw.write(currRec.toString());
        bw.newLine();
      }
      bw.close();
      System.out.println("PropsTable :: done writing the file.");
    }
    catch(Exception e)
    {
      e.printStackTrace();
      throw new RuntimeException("PropsTable :: could not write " + filename, e);
    }
  }




   //  PRIVATE FUNCTIONS
   ///////////////////////

  /**
   * parses a line of text.
   *
   * tosses it out if it is a comment (starts with #)
   * otherwise, passes it to the record class
   */
  private void processLine(String line)
  {
    if(line == null)
      return;

    if(isComment(line))
      return;

    PropsTableRecord rec = new PropsTableRecord(line);
    addRecord(rec);
  }

  /**
   * checks to see if a line is a comment.
   */
  private boolean isComment(String line)
  {
    String realLine = line.trim();
    // Leading whitespace is ignored, so "  # note" is a comment, and so is a line of only spaces.
    return((realLine.startsWith("#")) || (realLine.equals("")));
  }


   //  Member Variables
   /////////////////////

  private Vector _records = new Vector(7, 5);          //all of the records
  private String _filename;
}
