package nlk.dtclient.gui.components;

import core.base.Core;
import core.base.Module;

import java.util.Hashtable;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;

import nlk.base.ResourceGroup;
import nlk.base.ResourceLink;
import nlk.exception.DuplicateElementXcp;

/**
 * The attachments of a message being composed: one menu per group (a group name or a MIME type),
 * listing the resources attached under it.
 */
public class AttachmentsMenuBar extends JMenuBar {

  public AttachmentsMenuBar(Core core, Module module, JPanel parent) {
    _parent = parent;
  }

  /** The attached resources: group name or MIME type to ResourceGroup. */
  public Hashtable getAttachments() {
    return _attachments;
  }

  public void addResourceLink(Object group, ResourceLink link) {
    ResourceGroup resourceGroup = (ResourceGroup) _attachments.get(group);
    JMenu menu = (JMenu) _menus.get(group);
    if (resourceGroup == null) {
      resourceGroup = new ResourceGroup();
      _attachments.put(group, resourceGroup);
      menu = new JMenu(group.toString());
      _menus.put(group, menu);
      add(menu);
    }
    try {
      resourceGroup.addResourceLinkRef(link);
      menu.add(new JMenuItem(link.getResourceName()));
    } catch (DuplicateElementXcp e) {
      // attached already
    }
    _parent.revalidate();
  }

  public void removeAll() {
    super.removeAll();
    _attachments.clear();
    _menus.clear();
    _parent.revalidate();
  }

  private JPanel _parent;
  private Hashtable _attachments = new Hashtable();
  private Hashtable _menus = new Hashtable();
}
