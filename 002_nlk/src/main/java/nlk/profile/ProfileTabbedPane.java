package nlk.profile;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * Tabbed pane for holding profile panels
 *
 */
public class ProfileTabbedPane extends JTabbedPane {
  /**
   * Shared by all panels; only gridy changes, and setConstraints copies it, so earlier panels keep
   * their own placement.
   */
  private GridBagConstraints _gbc;
  /**
   * Every added panel in insertion order across all tabs; ProfileDialog calls okSelected in this
   * order.
   */
  private Vector _profilePanels;

  public ProfileTabbedPane() {
    super();
    _gbc = new GridBagConstraints();
    _gbc.anchor = GridBagConstraints.NORTHWEST;
    _gbc.weightx = 1.0;
    _gbc.weighty = 1.0;
    _gbc.fill = GridBagConstraints.BOTH;
    _gbc.insets = new Insets(13, 0, 13, 0);
    _profilePanels = new Vector();
  }

  /**
   * Adds a panel to the named tab, creating the tab if it doesn't already exist.
   * @param pp tab panel
   * @param name name of tab
   * @param priority a lower number will show up earlier
   */
  public void addProfilePanel(ProfilePanel pp, String name, int priority) {
    JPanel panel = null;
    // Tabs are matched by exact title; the first panel for a title creates the tab.
    int panelIndex = indexOfTab(name);
    if (panelIndex > -1) {
      panel = (JPanel) getComponentAt(panelIndex);
    }
    else {
      panel = new JPanel();
      panel.setLayout(new GridBagLayout());
      addTab(name, panel);
    }

    GridBagLayout gbl = (GridBagLayout) panel.getLayout();

    _gbc.gridy = priority;
    gbl.setConstraints(pp, _gbc);

    panel.add(pp);

    _profilePanels.addElement(pp);
  }

  /**
   * Adds a new tab at this pane's end; the general tab always goes first.
   */
  public void addTab(String title, Component component) {
    // While GENERAL_PROFILE_TAB is still null this is false and the tab is appended.
    if (title.equals(ProfileMod.GENERAL_PROFILE_TAB)) {
      insertTab(title, null, component, null, 0);
    }
    else {
      super.addTab(title, component);
    }
  }

  /**
   *
   *
   * @return contents of _profilePanels
   */
  public Vector getProfilePanels() {
    // Returns the live vector, not a copy.
    return _profilePanels;
  }
}
