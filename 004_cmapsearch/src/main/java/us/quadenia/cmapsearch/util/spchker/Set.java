package us.quadenia.cmapsearch.util.spchker;

import java.util.Hashtable;

/**
 * A set of objects in a hashtable: get(x) returns the member equal to x, so a DictioEntry put here
 * is found again by its packed key (DictioEntry.equals accepts one). A member put again replaces the
 * one stored.
 */
public class Set extends Hashtable {

  public synchronized Object put(Object member, Object ignored) {
    remove(member);
    return super.put(member, member);
  }
}
