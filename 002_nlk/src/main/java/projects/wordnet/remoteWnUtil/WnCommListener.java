package projects.wordnet.remoteWnUtil;

/**
 * Told when the connection to the WordNet server fails.
 */
public interface WnCommListener {
  public void connectionLost(Exception e);
}
