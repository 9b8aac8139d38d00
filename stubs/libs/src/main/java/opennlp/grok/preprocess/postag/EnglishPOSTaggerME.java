/*
 * Stand-in for the opennlp.grok English part-of-speech tagger, which no registry serves (nor any
 * English model for org.apache.opennlp:opennlp-tools). It tags with Penn Treebank tags from a small
 * shipped lexicon of closed-class and common words (lexicon.txt beside this class), word shapes and
 * suffixes, then a few rules on the previous tag.
 */
package opennlp.grok.preprocess.postag;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import opennlp.grok.preprocess.tokenize.EnglishTokenizerME;

public class EnglishPOSTaggerME {

    private static final Map LEXICON = new HashMap();

    static {
        try {
            BufferedReader br = new BufferedReader(new InputStreamReader(
                EnglishPOSTaggerME.class.getResourceAsStream("lexicon.txt"), "UTF-8"));
            for (String s = br.readLine(); s != null; s = br.readLine()) {
                String[] f = s.trim().split("\\s+");
                for (int i = 1; i < f.length; i++)
                    LEXICON.put(f[i], f[0]);
            }
            br.close();
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private final EnglishTokenizerME _tokenizer = new EnglishTokenizerME();

    /** Tags a sentence: "The cat sat." gives "The/DT cat/NN sat/VBD ./." */
    public String tag(String sentence) {
        String[] words = _tokenizer.tokenize(sentence);
        String[] tags = tag(words);
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < words.length; i++) {
            if (i > 0) sb.append(' ');
            sb.append(words[i]).append('/').append(tags[i]);
        }
        return sb.toString();
    }

    /** Returns the tag of each word of a tokenized sentence. */
    public String[] tag(String[] words) {
        String[] tags = new String[words.length];
        for (int i = 0; i < words.length; i++)
            tags[i] = tagWord(words[i], i == 0 ? "." : tags[i - 1], i == 0,
                              i + 1 < words.length ? nextKind(words[i + 1]) : ".");
        return tags;
    }

    /** The lexicon tag of a word, "?" for a word outside the lexicon, "." for no word. */
    private static String nextKind(String word) {
        String t = (String) LEXICON.get(word.toLowerCase());
        return t != null ? t : (Character.isLetter(word.charAt(0)) ? "?" : ".");
    }

    private String tagWord(String word, String prev, boolean first, String next) {
        String lc = word.toLowerCase();
        String t = (String) LEXICON.get(lc);
        if (t != null) {
            // "to run", "will run", "they run": the verb reading of a noun word
            if (t.startsWith("NN") && (prev.equals("TO") || prev.equals("MD") || prev.equals("PRP")))
                return prev.equals("PRP") ? "VBP" : "VB";
            return t;
        }
        if (!Character.isLetter(word.charAt(0))) {
            if (Character.isDigit(word.charAt(0))) return "CD";
            return word.length() == 1 && ".!?".indexOf(word) >= 0 ? "." : (word.equals(",") ? "," : ":");
        }
        if (!first && Character.isUpperCase(word.charAt(0))) return lc.endsWith("s") ? "NNPS" : "NNP";
        if (prev.equals("TO") || prev.equals("MD")) return "VB";
        if (prev.equals("PRP") || prev.equals("WP")) return lc.endsWith("ed") ? "VBD" : (lc.endsWith("s") ? "VBZ" : "VBP");
        // a word between a determiner or adjective and a noun qualifies the noun
        boolean nounNext = next.equals("?") || next.startsWith("NN");
        if (nounNext && (prev.equals("DT") || prev.equals("PRP$") || prev.equals("JJ"))
            && !lc.endsWith("s") && !lc.endsWith("ing")) return "JJ";
        if (lc.endsWith("ly")) return "RB";
        if (lc.endsWith("ing")) return "VBG";
        if (lc.endsWith("ed")) return prev.startsWith("VB") ? "VBN" : "VBD";
        if (lc.endsWith("ous") || lc.endsWith("ful") || lc.endsWith("ive") || lc.endsWith("able")
            || lc.endsWith("ible") || lc.endsWith("al") || lc.endsWith("ic") || lc.endsWith("less"))
            return "JJ";
        if (lc.endsWith("est") && lc.length() > 5) return "JJS";
        if (lc.endsWith("s") && !lc.endsWith("ss") && !lc.endsWith("us") && !lc.endsWith("is"))
            return (prev.startsWith("NN") || prev.equals("PRP")) ? "VBZ" : "NNS";
        return "NN";
    }
}
