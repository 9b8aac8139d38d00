package nlk.dtclient.gui.panels;

import java.awt.BorderLayout;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import nlk.base.ResourceInfo;
import nlk.dtservice.DiscussionThread;
import nlk.dtservice.data.message.MessageHeader;
import nlk.exception.dt.DTXcp;

/**
 * Shows the messages of a discussion thread, one header a line, oldest first.
 */
public class DTPanel extends JPanel {

  public DTPanel(DiscussionThread dt, ResourceInfo resourceInfo) {
    super(new BorderLayout());
    _dt = dt;
    _resourceInfo = resourceInfo;
    add(new JScrollPane(new JList(_headers)), BorderLayout.CENTER);
  }

  public DiscussionThread getDT() {
    return _dt;
  }

  public ResourceInfo getResourceInfo() {
    return _resourceInfo;
  }

  /** Reads the headers of the thread again. */
  public void update() throws DTXcp {
    MessageHeader[] headers = _dt.getHeaders(null);
    _headers.clear();
    for (int i = 0; headers != null && i < headers.length; i++) {
      _headers.addElement(headers[i].getSender() + ": " + headers[i].getSubject());
    }
  }

  private DiscussionThread _dt;
  private ResourceInfo _resourceInfo;
  private DefaultListModel _headers = new DefaultListModel();
}
