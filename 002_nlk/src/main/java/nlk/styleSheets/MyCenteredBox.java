package nlk.styleSheets;

import java.awt.FlowLayout;

import javax.swing.JPanel;

/** A row of a style panel whose components stay centred in it. */
public class MyCenteredBox extends JPanel
{
    public MyCenteredBox()
    {
        super(new FlowLayout(FlowLayout.CENTER, 2, 2));
    }

    /** a row taking the background of the panel it is in */
    public MyCenteredBox(StylePanel panel)
    {
        this();
        setBackground(panel.getBackground());
    }
}
