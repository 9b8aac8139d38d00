/*
 * Table cell renderer that shows a styled document, optionally led by an icon, and puts a
 * four-character marker before the text with colors set by selection or focus; the table value is
 * not read, and the same component is returned for every cell.
 */
package nlk.indexer;

import java.awt.Color;
import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.table.TableCellRenderer;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Document;

public class CellTextArea extends JTextPane implements TableCellRenderer  {

  public CellTextArea() {
    super();
  }

  public CellTextArea(DefaultStyledDocument dsd, Icon icon ) {
    super(dsd);

    // Selecting the first character lets insertIcon replace it, so the document needs at least one
    // character here.
    this.setCaretPosition(0);
    this.moveCaretPosition(1);
    this.insertIcon(icon);

  }


  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

    if (isSelected || hasFocus) {
      Document d = this.getDocument();
      try {
        // Removing the old marker first keeps markers from piling up on the reused document, e.g.
        // "ss  Bob" becomes "ns  Bob" when deselected.
        stripPrefix(d);
        d.insertString(0, "ss  ", null);
      } catch (BadLocationException e) { }
      this.setDocument(d);

      this.setForeground(Color.GREEN);
      this.setBackground(Color.YELLOW);
    } else {
      Document d = this.getDocument();
      try {
        stripPrefix(d);
        d.insertString(0, "ns  ", null);
      } catch (BadLocationException e) { }
      this.setDocument(d);
      this.setForeground(Color.BLUE);
      this.setBackground(Color.RED);
    }

    return this;
  }

  private static void stripPrefix(Document d) throws BadLocationException {
    if (d.getLength() >= 4) {
      String p = d.getText(0, 4);
      if (p.equals("ss  ") || p.equals("ns  ")) {
        d.remove(0, 4);
      }
    }
  }


}
