/*
 * Callbacks through which the WordNet window edits strings, reads the active map and reports
 * server connection changes.
 */
package nlk.wordnet.wordnetWindow;

public interface WordnetEditionListener {
  public void addStringAsNewConcept (String str);
  public void replaceString (String oldString, String newString);
  public String getEncodedActiveCMap();
  public void announceConnectionLosted (String cmapServerName, boolean closingInProgress);
  public void announceConnectionRestored (String cmapID);
}
