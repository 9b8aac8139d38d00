/*
 * Stand-in for the opennlp.grok English chunker, which no registry serves: it tags the line with
 * EnglishPOSTaggerME and groups the tags into noun, verb, prepositional, adjective and adverb
 * phrases by rule.
 */
package opennlp.grok.preprocess.chunk;

import java.util.ArrayList;

import opennlp.grok.preprocess.postag.EnglishPOSTaggerME;
import opennlp.grok.preprocess.tokenize.EnglishTokenizerME;

public class EnglishChunkerME {

    /**
     * Splits a line of text into its chunks, each written "[NP the black cat]"; a word that starts
     * no phrase (punctuation, a conjunction) stands alone.
     */
    public static ArrayList convertInputLine(String line) {
        String[] words = new EnglishTokenizerME().tokenize(line);
        String[] tags = new EnglishPOSTaggerME().tag(words);
        ArrayList chunks = new ArrayList();
        StringBuffer sb = null;
        String open = null;
        for (int i = 0; i < words.length; i++) {
            String type = chunkType(tags[i]);
            // a determiner or possessive starts a new noun phrase, other words of the kind go on
            boolean cont = type != null && type.equals(open)
                && !(type.equals("NP") && (tags[i].equals("DT") || tags[i].equals("PRP$")));
            if (!cont && sb != null) {
                chunks.add(sb.append(']').toString());
                sb = null;
            }
            if (type == null) {
                chunks.add(words[i]);
            } else if (sb == null) {
                sb = new StringBuffer("[" + type + " " + words[i]);
            } else {
                sb.append(' ').append(words[i]);
            }
            open = type;
        }
        if (sb != null) chunks.add(sb.append(']').toString());
        return chunks;
    }

    private static String chunkType(String tag) {
        if (tag.startsWith("NN") || tag.equals("DT") || tag.equals("PRP") || tag.equals("PRP$")
            || tag.equals("CD") || tag.equals("JJ") || tag.equals("JJS") || tag.equals("JJR")
            || tag.equals("POS") || tag.equals("WP"))
            return "NP";
        if (tag.startsWith("VB") || tag.equals("MD") || tag.equals("TO")) return "VP";
        if (tag.equals("IN")) return "PP";
        if (tag.startsWith("RB")) return "ADVP";
        return null;
    }
}
