package core.base;

import javax.swing.JPanel;

/**
 * A container for the contents of windows and views.
 */
public class CoreCnt extends JPanel
{
}
