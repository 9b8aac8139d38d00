/*
 * Wraps an English POS tagger and chunker from the OpenNLP grok library. Its methods are
 * synchronized, so calls on a shared instance run one at a time through the tagger.
 */
package us.quadenia.cmapsearch.util;

import java.util.ArrayList;

import opennlp.grok.preprocess.chunk.EnglishChunkerME;
import opennlp.grok.preprocess.postag.EnglishPOSTaggerME;
import opennlp.grok.preprocess.tokenize.EnglishTokenizerME;

public class POSTagger {

	private EnglishTokenizerME _etoken;
	private EnglishPOSTaggerME _epos;

	public POSTagger() {
		_etoken = new EnglishTokenizerME();
		_epos   = new EnglishPOSTaggerME();
	}

	public synchronized String getPOSTags(String sphrase) {
		String sPOSTags = _epos.tag (sphrase);
      System.out.println(sPOSTags.length());
		return sPOSTags;
	}

	public synchronized String[] getPOSTags (String[] sphrase) {
		return _epos.tag (sphrase);
	}

	/**
	 * Copies the chunker's list into a String array in the same order, casting each element to
	 * String.
	 */
	public synchronized String[] getChunks (String stext) {
		ArrayList alist = EnglishChunkerME.convertInputLine(stext);
		String[] slist = new String [alist.size()];
		for (int i = 0; i < alist.size(); i++) {
			slist[i] = (String)alist.get(i);
		}
		return slist;
	}
}
