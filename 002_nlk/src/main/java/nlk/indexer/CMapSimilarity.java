/*
 * Scoring that returns 1 for length, term frequency, sloppy phrase, idf and coordination factors,
 * so scores depend on query weights alone.
 */
package nlk.indexer;

import java.util.Vector;

import org.apache.lucene.search.Searcher;
import org.apache.lucene.search.Similarity;

/**
 * Scoring API: Subclasses implement Similarity to provide a score for query matches.
 */
public class CMapSimilarity extends Similarity {

  public CMapSimilarity() {}

  public float lengthNorm(String nullStr, int i) {
    return (float)1.0;
  }

  public float queryNorm(float sumOfSquaredWeights) {
    // Divides by the sum itself, so a sum of 4.0 gives 0.25 and a sum of zero gives float
    // infinity.
    return 1.0F/sumOfSquaredWeights;
  }

  public float tf(float freq) {
    return (float)1.0;
  }

  public float sloppyFreq(int distance) {
    return (float)1.0;
  }

  public float idf(Vector terms,Searcher searcher) {
    return (float)1.0;
  }

  public float idf(int docFreq, int numDocs) {
    return (float)1.0;
  }

  public float coord(int overlap, int maxOverlap) {
    return (float)1.0;
  }

}
