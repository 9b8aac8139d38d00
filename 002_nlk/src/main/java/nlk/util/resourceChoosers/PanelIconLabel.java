package nlk.util.resourceChoosers;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * Lays out buttons with their labels in a row: each button centred over its label, in a cell
 * with the grid insets, the whole panel inside the panel insets.
 */
public class PanelIconLabel
{
  public PanelIconLabel(IconLabel[] iconLabels)
  {
    _iconLabels = iconLabels;
  }

  public void setGridInsets(int top, int left, int bottom, int right)
  {
    _gridInsets = new Insets(top, left, bottom, right);
  }

  public void setPanelInsets(int top, int left, int bottom, int right)
  {
    _panelInsets = new Insets(top, left, bottom, right);
  }

  public JPanel getPanel()
  {
    JPanel panel = new JPanel(new GridBagLayout());
    panel.setBorder(BorderFactory.createEmptyBorder(_panelInsets.top, _panelInsets.left,
                                                    _panelInsets.bottom, _panelInsets.right));
    GridBagConstraints c = new GridBagConstraints();
    c.insets = _gridInsets;
    c.anchor = GridBagConstraints.CENTER;
    for (int i = 0; i < _iconLabels.length; i++) {
      c.gridx = i;
      c.gridy = 0;
      panel.add(_iconLabels[i].getButton(), c);
      c.gridy = 1;
      panel.add(_iconLabels[i].getLabel(), c);
    }
    return panel;
  }

  private IconLabel[] _iconLabels;
  private Insets _gridInsets = new Insets(0, 0, 0, 0);
  private Insets _panelInsets = new Insets(0, 0, 0, 0);
}
