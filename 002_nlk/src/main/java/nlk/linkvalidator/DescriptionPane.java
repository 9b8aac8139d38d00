package nlk.linkvalidator;

import javax.swing.JEditorPane;

/**
 * The description of the candidate resource picked in the link chooser.
 */
public class DescriptionPane extends JEditorPane {

    public DescriptionPane(RLinkChooser chooser) {
    }
}
