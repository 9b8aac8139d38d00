package nlk.spchker;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.JTextComponent;

import us.quadenia.cmapsearch.util.DictioUtil;
import us.quadenia.cmapsearch.util.spchker.Dictio;
import us.quadenia.cmapsearch.util.spchker.Dictio_StrBufferTurbo;
import us.quadenia.cmapsearch.util.spchker.DigramTable;
import us.quadenia.cmapsearch.util.spchker.WordSetHT;

/**
 * The spell checker: loads the dictionary, then walks the texts of the spchkables it is given,
 * and for each word the dictionary lacks shows a dialog with suggestions, where the user
 * replaces the word, ignores it once or ignores it in the rest of the check.
 */
public class Spchker {
	public static final String DICTIO_FILE = "ihmc_dictio.txt";

	public JDialog _dialog;
	public JDialog _loaderDlg;
	public boolean _checking = false;

	/** Options, set in the OptionsDialog. */
	public boolean _ignoreUpper = true, _ignoreDigits = true;

	protected SpchkerCaller _caller;
	protected Dictio _dictio;
	protected long _loadTime;
	protected int _numChanges = 0;
	protected WordSetHT _ignored = new WordSetHT();

	protected JLabel _wordLbl = new JLabel(), _textLbl = new JLabel();
	protected JTextField _changeTo = new JTextField(20);
	protected JList _suggestions = new JList();
	protected String _answer;

	/**
	 * Loads the dictionary from dictDirPath; where it is not, from the one that ships beside the
	 * search tools' DictioUtil.
	 */
	public Spchker(String dictDirPath, String workingDirPath, SpchkerCaller caller) throws Exception {
		_caller = caller;
		long t = System.currentTimeMillis();
		File f = new File(dictDirPath, DICTIO_FILE);
		if (!f.exists()) {
			URL url = DictioUtil.class.getResource("dict/" + DICTIO_FILE);
			if (url == null)
				throw new java.io.FileNotFoundException(f.getPath());
			if ("file".equals(url.getProtocol()))
				f = new File(url.toURI());
			else { // inside a jar: the dictionary files are read from copies in the working folder
				for (String name : new String[] { DICTIO_FILE, "ihmc_dictio.dta", "affix_table.txt" }) {
					File copy = new File(workingDirPath, name);
					if (!copy.exists()) try (java.io.InputStream in = DictioUtil.class.getResourceAsStream("dict/" + name)) { java.nio.file.Files.copy(in, copy.toPath()); }
				}
				f = new File(workingDirPath, DICTIO_FILE);
			}
		}
		_dictio = new Dictio_StrBufferTurbo(f.getPath(), 4, 0, false);
		_loadTime = System.currentTimeMillis() - t;
		_dialog = _loaderDlg = makeDialog();
	}

	public long dictioLoadTime() { return _loadTime; }
	public int numChanges() { return _numChanges; }

	/** True when the word is in the dictionary or the options let it pass. */
	public boolean isCorrect(String word) {
		if (_ignored.get(word) != null) return true;
		if (_ignoreUpper && word.length() > 1 && word.equals(word.toUpperCase())) return true;
		for (int i = 0; i < word.length(); i++)
			if (Character.isDigit(word.charAt(i))) return _ignoreDigits;
		return _dictio.containsKey(word) || _dictio.containsKey(word.toLowerCase());
	}

	/** The dictionary words one edit away, best first. */
	public String[] suggestions(String word) {
		DigramTable dt = _dictio.getDigramTable();
		WordSetHT ws = new WordSetHT();
		char mask = Character.isUpperCase(word.charAt(0)) ? '*' : '_';
		dt.genCandidates_1Extra(word, mask, ws);
		dt.genCandidates_1Missing(word, mask, ws);
		dt.genCandidates_1Wrong(word, mask, ws);
		dt.genCandidates_2Transposed(word, mask, ws);
		Vector v = new Vector();
		for (Enumeration e = ws.keys(); e.hasMoreElements();)
			v.addElement(e.nextElement());
		java.util.Collections.sort(v);
		String[] res = new String[v.size()];
		v.copyInto(res);
		return res;
	}

	/**
	 * Checks the texts of every spchkable in spchkables: a text component (the message pane of the
	 * discussion threads) or a SpchkableCMapWrapper, or any object with its numTexts(),
	 * getText(int) and setText(int, String).
	 */
	public void check(Vector spchkables) throws Exception {
		if (_checking) {
			_caller.SpchkerCannotRun(SpchkMod.i18n("busy"));
			return;
		}
		_checking = true;
		_numChanges = 0;
		_ignored = new WordSetHT();
		boolean found = false;
		try {
			for (int s = 0; s < spchkables.size(); s++) {
				Object sp = spchkables.elementAt(s);
				JTextComponent pane = sp instanceof JTextComponent ? (JTextComponent) sp : null;
				Class c = sp.getClass();
				Method setText = pane != null ? null : c.getMethod("setText", new Class[] { int.class, String.class });
				int n = pane != null ? 1 : ((Integer) c.getMethod("numTexts", new Class[0]).invoke(sp, new Object[0])).intValue();
				for (int i = 0; i < n; i++) {
					String text = pane != null ? pane.getText() : (String) c.getMethod("getText", new Class[] { int.class })
						.invoke(sp, new Object[] { new Integer(i) });
					int pos = 0;
					while (pos < text.length()) {
						if (!Character.isLetterOrDigit(text.charAt(pos))) { pos++; continue; }
						int end = pos;
						while (end < text.length() && (Character.isLetterOrDigit(text.charAt(end))
							|| text.charAt(end) == '\'' && end + 1 < text.length()
							&& Character.isLetter(text.charAt(end + 1))))
							end++;
						String word = text.substring(pos, end);
						if (!isCorrect(word)) {
							found = true;
							String ans = ask(word, text);
							if (ans == null) return;
							if (!ans.equals(word)) {
								text = text.substring(0, pos) + ans + text.substring(end);
								if (pane != null) pane.setText(text);
								else setText.invoke(sp, new Object[] { new Integer(i), text });
								_numChanges++;
								end = pos + ans.length();
							}
						}
						pos = end;
					}
				}
			}
			if (!found)
				JOptionPane.showMessageDialog(_caller.getParentFrame(), SpchkMod.i18n("no_errors"));
		} finally {
			_dialog.setVisible(false);
			_checking = false;
			_caller.SpchkerDone();
		}
	}

	/**
	 * Shows the word in its text with its suggestions; gives back the word to put in its place
	 * (the word itself when ignored), or null when the check is cancelled.
	 */
	protected String ask(String word, String text) {
		_wordLbl.setText(word);
		_textLbl.setText(text);
		String[] sugg = suggestions(word);
		_suggestions.setListData(sugg);
		_changeTo.setText(sugg.length > 0 ? sugg[0] : word);
		_answer = null;
		_caller.centerSpchkDialog(_dialog);
		_dialog.setVisible(true);
		return _answer;
	}

	protected JDialog makeDialog() {
		final JDialog dlg = new JDialog(_caller.getParentFrame(), SpchkMod.i18n("spelling"), true);
		JPanel top = new JPanel(new GridLayout(3, 2));
		top.add(new JLabel(SpchkMod.i18n("not_found")));
		top.add(_wordLbl);
		top.add(new JLabel(SpchkMod.i18n("in_text")));
		top.add(_textLbl);
		top.add(new JLabel(SpchkMod.i18n("change_to")));
		top.add(_changeTo);
		_suggestions.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				if (_suggestions.getSelectedValue() != null)
					_changeTo.setText((String) _suggestions.getSelectedValue());
			}
		});
		JPanel buttons = new JPanel(new GridLayout(4, 1));
		String[] keys = { "replace", "ignore", "ignore_all", "cancel" };
		for (int k = 0; k < keys.length; k++) {
			final String key = keys[k];
			JButton b = new JButton(SpchkMod.i18n(key));
			b.setName(key);
			b.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					String word = _wordLbl.getText();
					if (key.equals("replace")) _answer = _changeTo.getText();
					else if (key.equals("ignore")) _answer = word;
					else if (key.equals("ignore_all")) { _ignored.put(word); _answer = word; }
					dlg.setVisible(false);
				}
			});
			buttons.add(b);
		}
		dlg.getContentPane().add(top, BorderLayout.NORTH);
		dlg.getContentPane().add(new JScrollPane(_suggestions), BorderLayout.CENTER);
		dlg.getContentPane().add(buttons, BorderLayout.EAST);
		dlg.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
		dlg.pack();
		return dlg;
	}
}
