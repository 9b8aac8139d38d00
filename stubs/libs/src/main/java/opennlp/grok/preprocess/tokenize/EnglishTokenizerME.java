/*
 * Stand-in for the opennlp.grok English tokenizer, which no registry serves: it hands the work on
 * to the rule-based SimpleTokenizer of org.apache.opennlp:opennlp-tools, which needs no model.
 */
package opennlp.grok.preprocess.tokenize;

import opennlp.tools.tokenize.SimpleTokenizer;

public class EnglishTokenizerME {

    /** Splits text into words, numbers and punctuation marks. */
    public String[] tokenize(String text) {
        return SimpleTokenizer.INSTANCE.tokenize(text);
    }
}
