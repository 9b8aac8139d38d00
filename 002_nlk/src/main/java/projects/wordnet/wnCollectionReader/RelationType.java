package projects.wordnet.wnCollectionReader;

import java.io.Serializable;

/**
 * A WordNet relation between synsets, by the name the WordNet server knows it by.
 */
public class RelationType implements Serializable {

  public static final RelationType SYNONYM  = new RelationType("synonym");
  public static final RelationType HYPERNYM = new RelationType("hypernym");
  public static final RelationType HYPONYM  = new RelationType("hyponym");
  public static final RelationType ANTONYM  = new RelationType("antonym");

  private RelationType(String name) {
    _name = name;
  }

  /** The relations whose words are offered as suggestions for a word. */
  public static RelationType[] getRelevantSemanticRelations() {
    return new RelationType[] {HYPERNYM, HYPONYM, ANTONYM};
  }

  public String toString() { return _name; }

  private String _name;
}
