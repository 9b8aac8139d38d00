/*
 * Turns text and selected words into arrays of WordnetDisplayObject for display, querying one
 * RemoteWnUtil that all instances share. The usual path is getWords on a text, then getSenseList
 * on a chosen word to list its synsets, then getRelatedWordList on a chosen synset to list
 * synonyms, semantically related words and coordinated words.
 */
package nlk.wordnet.wordnetWindow;

import java.util.Vector;

import projects.wordnet.remoteWnUtil.RemoteWnUtil;
import projects.wordnet.remoteWnUtil.WnCommListener;
import projects.wordnet.wnCollectionReader.RelationType;
import projects.wordnet.wnCollectionReader.Synset;
import projects.wordnet.wnUtil.ParsedWord;

public class WordnetDisplaySupplier {
  public WordnetDisplaySupplier (WnCommListener commListener, String contextMapID) {
    // Only the first constructor call creates the shared utility, so later instances reuse it and
    // ignore their own listener and context map ID. If creation throws, the field stays null and
    // the next constructor call tries again.
    if (_wnUtil==null) {
      try {
        _wnUtil = new RemoteWnUtil(commListener, contextMapID);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  public WordnetDisplayObject[] getWords (String text) {
    if (text==null) return null;
    ParsedWord[] parsed = _wnUtil.getStringWordsInText(text, false);
    if (parsed==null) return null;
    WordnetDisplayObject[] wnWords = new WordnetDisplayObject[parsed.length];
    for (int i=0; i<parsed.length; i++) {
      // Each display object pairs the word form the utility recognised with the text as it was
      // written.
      wnWords[i] = new WordnetDisplayObject(parsed[i]._knownWord, parsed[i]._originalWord);
    }
    return wnWords;
  }

  public WordnetDisplayObject[] getSenseList (WordnetDisplayObject wnobj, String contextText) {
    Object obj = wnobj.getWordnetObject();
    String word = wnobj.getWord();
    WordnetDisplayObject[] senseObjs = null;
    // An object that already wraps a synset gives a one-element list holding just that sense.
    if (obj instanceof Synset) {
      senseObjs = new WordnetDisplayObject[1];
      senseObjs[0] = new WordnetDisplayObject(obj,word,obj.toString(),wnobj.getOriginalText(),((Synset)obj).getType());
      return senseObjs;
    }
    // Only a String word is looked up; any other wrapped object gives null.
    if (!(obj instanceof String)) return null;
    String content = (String)obj;
    Synset[] senses = contextText!=null
            ? _wnUtil.getSynsetsSortedByContext(contextText, content)
            : _wnUtil.getSynsets(content);
    if (senses==null) return null;
    senseObjs = new WordnetDisplayObject[senses.length];
    for (int i=0; i<senses.length; i++) {
      senseObjs[i] = new WordnetDisplayObject(senses[i], content, senses[i].toString(),wnobj.getOriginalText(), senses[i].getType());
    }
    return senseObjs;
  }

  public WordnetDisplayObject[] getRelatedWordList (WordnetDisplayObject wnobj) {
    if (wnobj==null) return null;
    Vector wordsVector = new Vector();
    // Precondition: wnobj must wrap a Synset, such as an entry from getSenseList; otherwise this
    // cast throws ClassCastException.
    Synset synset = (Synset)wnobj.getWordnetObject();
    String word = wnobj.getWord();
    String[] synonyms = synset.getWords();
    for (int i=0; i<synonyms.length; i++) {
      // The selected word itself is skipped, and each remaining synonym is tagged SYNONYM.
      if (!synonyms[i].equals(word)) {
        wordsVector.addElement(new WordnetDisplayObject(synset, synonyms[i], synonyms[i], wnobj.getOriginalText(), RelationType.SYNONYM));
      }
    }

    RelationType[] relTypes = RelationType.getRelevantSemanticRelations();
    for (int i=0; i<relTypes.length; i++) {
      RelationType relType = relTypes[i];
      Synset[] relWords = _wnUtil.getRelated(synset, relType);
      // A null result for any relation type discards everything gathered so far and returns null
      // instead of a partial list.
      if (relWords==null) return null;
      for (int j=0; j<relWords.length; j++) {
        if (relWords[j]==null) continue;
        String[] relSynonyms = relWords[j].getWords();
        for (int k=0; k<relSynonyms.length; k++) {
          wordsVector.addElement(new WordnetDisplayObject(relWords[j], relSynonyms[k], relSynonyms[k], wnobj.getOriginalText(), relType));
        }
      }
    }
    Synset[] related = _wnUtil.getCoordinated(synset);
    // The same applies to coordinated synsets: a null result drops the whole list.
    if (related==null) return null;
    for (int i=0; i<related.length; i++) {
      String[] relWords = related[i].getWords();
      for (int j=0; j<relWords.length; j++) {
        wordsVector.addElement(new WordnetDisplayObject(related[i], relWords[j], relWords[j], wnobj.getOriginalText(), "Related to"));
      }
    }
    return (WordnetDisplayObject[])wordsVector.toArray(new WordnetDisplayObject[0]);
  }

  public WordnetDisplayObject getWNDisplayObjectForWord (WordnetDisplayObject wnobj) {
    return new WordnetDisplayObject(wnobj.getWord(), wnobj.getOriginalText());
  }
  
  private static RemoteWnUtil _wnUtil = null;
}
