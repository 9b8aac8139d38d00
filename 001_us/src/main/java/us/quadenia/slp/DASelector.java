package us.quadenia.slp;

/**
 * This class ``returns'' the next DA to be used in an UA, based on
 * the scope list that this UA uses. Every DA in the pool is matched against the scope list
 * and those DAs that share at least one scope with the scope list in the UA
 * are returned.
 */
public class DASelector {

  private static final String EMPTY_STRING = "";

  private ServiceLocationEnumeration _daInfoEnumeration;
  private ScopeList _scopeList;

  /**
   * Creates a <code>SA.DASelector</code> object to select the most appropiate DA.
   * @param daEnumeration The DA pool of the agent (the DAs know by this SA).
   * @param scopeList The ScopeList of the UA.
   */
  public DASelector( ServiceLocationEnumeration daEnumeration, ScopeList scopeList ) {

    // Save the data
    _daInfoEnumeration = daEnumeration;
    _scopeList = scopeList;
  }

  /**
   * Returns the next DAInfo corresponding to the first DA
   * that covers part of the remaining scope of interest (agent scopes). 
   * @return the next DA to use, or null if there aren't more DAs.
   */
  public synchronized DAInfo getNextDA() {

    // Try to find the next 'good' DA
    DAInfo result = null;
    // DAs with no scope in common with the still-uncovered scopes are skipped. When the
    // enumeration runs out, the loop ends and null is returned.
    while ( result == null )  {

      // Return null if there aren't more elements
      if (!_daInfoEnumeration.hasMoreElements())
	break;

      // Get next DA
      DAInfo currentDAInfo = (DAInfo) _daInfoEnumeration.nextElement();
      SLPLogger.log(new StringBuffer().append("DA info:  ").
		      append(currentDAInfo.getDAAddress().toString())
		      .append(", scopes: ")
		      .append(currentDAInfo.getScopeList().toString()).toString());

      // Get the scope list of the current DA
      ScopeList currentDAScopes = currentDAInfo.getScopeList();

      // Intersect with the Scopes that isn't covered till now
      ScopeList intersection = _scopeList.intersect(currentDAScopes);

      // Stop when the intersection
      // between the DA-scopes and the Agent-scopes found is
      // different than no scope.
      if (! intersection.toString().equals(EMPTY_STRING)) {
	// Covered scopes are removed, so a later DA is returned only if it adds a new scope. For agent
	// scopes a,b: a DA with a is returned, leaving b, and a following DA with only a is skipped.
	_scopeList = _scopeList.subtract(intersection);
	result = currentDAInfo;
      }
    }
    return result;
  }

  /**
   * Return the uncovered scopes: agent scopes - covered scopes.
   */
  public synchronized ScopeList getUncoveredScopes() {
    // This is the full agent scope list until getNextDA first returns a DA.
    return _scopeList;
  }

}
