package nlk.dtclient.gui.components;

import core.base.Core;
import core.base.Module;
import core.util.EventSynchronizer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;

import nlk.base.ResourceGroup;
import nlk.base.ResourceLink;
import nlk.base.ResourceReference;
import nlk.event.resourceManager.GetResourceReaderEvt;
import nlk.event.resourceManager.GetResourceReaderRepEvt;
import nlk.event.resourceViewerFactory.ShowResourceInWnd_ResReaderEvt;
import nlk.exception.DuplicateElementXcp;
import nlk.util.IconMapper;

/**
 * The attachments of a message being composed: one menu per group (a group name or a MIME type),
 * titled with the name the program shows for it, listing the resources attached under it. Choosing
 * one opens it in its viewer.
 */
public class AttachmentsMenuBar extends JMenuBar {

  public AttachmentsMenuBar(Core core, Module module, JPanel parent) {
    _core = core;
    _module = module;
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
      String name = IconMapper.getUserFriendlyName(group.toString());
      menu = new JMenu(name != null ? name : group.toString());
      _menus.put(group, menu);
      add(menu);
    }
    try {
      resourceGroup.addResourceLinkRef(link);
      final ResourceReference ref = link.getResourceReferenceRef();
      JMenuItem item = new JMenuItem(link.getResourceName());
      item.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          new Thread() {
            public void run() {
              open(ref);
            }
          }.start();
        }
      });
      menu.add(item);
    } catch (DuplicateElementXcp e) {
      // attached already
    }
    _parent.revalidate();
    _parent.repaint();
  }

  /** Reads the resource and has the viewer factory show it in a window. */
  private void open(ResourceReference ref) {
    try {
      EventSynchronizer sync = new EventSynchronizer(_core, _module);
      sync.addEventToPost(new GetResourceReaderEvt(_module, ref.getServerId(), ref.getProjectId(), ref.getResourceId(),
          "guest", "guest", null));
      sync.addExpectedReplyEvent(new GetResourceReaderRepEvt());
      sync.setNrExpectedReplies(1);
      sync.setTimeout(-1);
      sync.go(0, 17);
      GetResourceReaderRepEvt rep = (GetResourceReaderRepEvt) sync.getReplyEvent();
      if (rep._exception != null) throw rep._exception;
      ShowResourceInWnd_ResReaderEvt show = new ShowResourceInWnd_ResReaderEvt(_module);
      show.resReader = rep._resourceReader;
      _core.postModuleEvt(show);
    } catch (Exception x) {
      x.printStackTrace();
    }
  }

  public void removeAll() {
    super.removeAll();
    _attachments.clear();
    _menus.clear();
    _parent.revalidate();
    _parent.repaint();
  }

  private Core _core;
  private Module _module;
  private JPanel _parent;
  private Hashtable _attachments = new Hashtable();
  private Hashtable _menus = new Hashtable();
}
