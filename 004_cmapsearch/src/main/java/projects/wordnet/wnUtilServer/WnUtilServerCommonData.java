package projects.wordnet.wnUtilServer;

/**
 * What the WordNet server and its clients share: a request is one String, its command and its
 * arguments joined by SEP_S ("stem|word", "synsets|word|null", "stringSynonyms|word|null",
 * "synsetContext|encodedMap|word"); the encoded map of a context request holds no SEP_S.
 */
public class WnUtilServerCommonData {
  public static final String SEP_S = "|";
}
