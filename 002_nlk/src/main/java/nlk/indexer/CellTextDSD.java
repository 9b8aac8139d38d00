/*
 * Styled text block for a result cell: three spaces, then the user name in bold Tahoma 11, then
 * the date and the title in plain Tahoma 11, each ending in a newline.
 */
package nlk.indexer;

import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

public class CellTextDSD extends DefaultStyledDocument {

  /**
   * Field initializers run after super(), so both attribute sets exist, still empty, when the
   * constructor body fills them.
   */
  SimpleAttributeSet boldAttr = new SimpleAttributeSet();
  SimpleAttributeSet plainAttr = new SimpleAttributeSet();

  public CellTextDSD(String userName, String date, String title, Float score, int width, int height ) {

    super();

    //Create all of the attributes we might need
    StyleConstants.setFontFamily(boldAttr, "Tahoma");
    StyleConstants.setFontSize(boldAttr, 11);
    StyleConstants.setBold(boldAttr, true);

    StyleConstants.setFontFamily(plainAttr, "Tahoma");
    StyleConstants.setFontSize(plainAttr, 11);

    try {

      // Build the lines of the display

      this.insertString(0, "   ", plainAttr);
      this.insertString(this.getLength(), userName + "\n", boldAttr);
      this.insertString(this.getLength(), date + "\n", plainAttr);
      this.insertString(this.getLength(), title + "\n", plainAttr);

    } catch(Throwable t) {
      // A failure is only printed, leaving whatever lines were inserted before it.
      System.out.println("Error creating DSD " + t);
    }

  }

  public CellTextDSD(String userName, String date, String title, Float score) {
    super();

    //Create all of the attributes we might need
    StyleConstants.setFontFamily(boldAttr, "Tahoma");
    StyleConstants.setFontSize(boldAttr, 11);
    StyleConstants.setBold(boldAttr, true);

    StyleConstants.setFontFamily(plainAttr, "Tahoma");
    StyleConstants.setFontSize(plainAttr, 11);

    try {

      // Build the lines of the display

      this.insertString(0, "   ", plainAttr);
      this.insertString(this.getLength(), userName + "\n", boldAttr);
      this.insertString(this.getLength(), date + "\n", plainAttr);
      this.insertString(this.getLength(), title + "\n", plainAttr);

    } catch(Throwable t) {
      System.out.println("Error creating DSD " + t);
    }

  }

}
