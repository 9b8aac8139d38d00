/*
 * Builds token streams from one shared StandardAnalyzer set up with the stop words stored as
 * values in StopWords._stopList, and wraps its output in a LowerCaseFilter; main runs a sample
 * sentence through it and prints each token.
 */
package nlk.indexer;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.Collection;
import java.util.Hashtable;

import us.quadenia.cmapsearch.util.stopwords.StopWords;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.LowerCaseFilter;
import org.apache.lucene.analysis.Token;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.standard.StandardAnalyzer;

/**
 * Token stream filter. Tokens are obtained from a StandardAnalyzer that
 * removes the stop words, and are then converted to lower case.
 */
public class CMapAnalyzer extends Analyzer{

  /**
   * Static fields are initialized in textual order, so the table must come before its values view
   * and the array built from them; the analyzer is then built once and shared by every instance.
   */
  protected static  Hashtable stopWordTable  = StopWords._stopList;
  protected static  Collection stopWordValues = stopWordTable.values();
  protected static String[] _stopWords = (String[])stopWordValues.toArray(new String[0]);
  private static final Analyzer MyAnalyzer = new StandardAnalyzer(_stopWords);

  public TokenStream tokenStream(String fieldName, Reader reader) {

    TokenStream result = MyAnalyzer.tokenStream(fieldName,reader);

    result = new LowerCaseFilter(result);

  return(result);
  }

  public static void main(String[] args) {
    TokenStream test = (new CMapAnalyzer()).tokenStream("text",new StringReader("This is a-kind-of test reader $with# special &characters. a kind of big new funny test alonzo small concept map problem solving learn student link linking phrase word"));

    Token t;
    while (true) {
        try {
          // A null token marks the end of the stream and is the only way out of this loop.
          t = test.next();
          if (t==null) break;
          System.out.println("[" + t.termText() + "]");
        } catch (IOException e) {
          System.out.println("IOE parsing test sentence " + e);
          e.printStackTrace();

        }
    }
  }
}
