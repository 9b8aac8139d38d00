/*
 * Lists a thread's message headers and shows the selected message below them. Each remote call to
 * the DiscussionThread runs on a fresh background thread, and each change to Swing state goes back
 * to the event thread through onEdt. The _msgHeaders array and the _headers list model are
 * parallel: row i of the list is header i, and both are replaced together on the event thread.
 * setDTWnd must be called before New Message or Reply can work, and before any attachments can be
 * shown. The I18N bundle is static and is created by the first panel built.
 */
package nlk.dtclient.gui.panels;

import core.util.I18N;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import nlk.base.ResourceGroup;
import nlk.base.ResourceInfo;
import nlk.dtclient.ReadMessagesList;
import nlk.dtclient.gui.components.AttachmentsMenuBar;
import nlk.dtclient.gui.windows.ComposeMessageWnd;
import nlk.dtclient.gui.windows.DTWnd;
import nlk.dtservice.DiscussionThread;
import nlk.dtservice.data.message.DTMessage;
import nlk.dtservice.data.message.MessageHeader;
import nlk.exception.dt.DTXcp;

/**
 * Shows the messages of a discussion thread, one header a line, oldest first, unread ones in bold;
 * below them the selected message with its attachments. New Message and Reply open a
 * ComposeMessageWnd, Refresh reads the headers again.
 */
public class DTPanel extends JPanel {

  public DTPanel(DiscussionThread dt, ResourceInfo resourceInfo) {
    super(new BorderLayout());
    _dt = dt;
    _resourceInfo = resourceInfo;
    if (_I18N == null) {
      _I18N = new I18N("nlk.dtclient.encodings.Resources");
    }
    _list.setCellRenderer(new DefaultListCellRenderer() {
      public Component getListCellRendererComponent(JList list, Object value, int index, boolean selected, boolean focus) {
        Component c = super.getListCellRendererComponent(list, value, index, selected, focus);
        // A row is drawn bold only when a read list is set and does not hold the row's message id;
        // with no read list every row stays plain. The length check keeps a row index that is not
        // yet in the array from reaching it.
        if (_readList != null && index < _msgHeaders.length && !_readList.containsMessageID(_msgHeaders[index].getMsgId())) {
          c.setFont(c.getFont().deriveFont(Font.BOLD));
        }
        return c;
      }
    });
    _list.addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
        // Events fired while the selection is still changing are skipped, so each settled
        // selection loads its message once.
        if (!e.getValueIsAdjusting()) {
          showSelected();
        }
      }
    });
    _text.setEditable(false);
    _text.setLineWrap(true);
    _text.setWrapStyleWord(true);
    _messagePanel.add(new JScrollPane(_text), BorderLayout.CENTER);
    JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, new JScrollPane(_list), _messagePanel);
    // Gives the header list 40% of any extra height and the message pane the remaining 60%.
    split.setResizeWeight(0.4);
    add(split, BorderLayout.CENTER);
    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
    buttons.add(button("newMessage", new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        compose(null);
      }
    }));
    _replyButton = button("reply", new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        compose(selected());
      }
    });
    // Stays disabled until showSelected finds a selected header.
    _replyButton.setEnabled(false);
    buttons.add(_replyButton);
    buttons.add(button("refresh", new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // The headers are fetched off the event thread; a failure is only printed, and the list
        // keeps its old rows.
        background(new Runnable() {
          public void run() {
            try {
              update();
            } catch (DTXcp x) {
              x.printStackTrace();
            }
          }
        });
      }
    }));
    add(buttons, BorderLayout.NORTH);
  }

  private JButton button(String key, ActionListener action) {
    JButton b = new JButton(_I18N.getString(key));
    b.addActionListener(action);
    return b;
  }

  public DiscussionThread getDT() {
    return _dt;
  }

  public ResourceInfo getResourceInfo() {
    return _resourceInfo;
  }

  /** The window showing this panel; its attachments open through its core. */
  public void setDTWnd(DTWnd dtWnd) {
    _dtWnd = dtWnd;
    // The bar is built from the window's core and module references and placed below the message
    // text; showSelected adds no links until this bar exists.
    _attachmentsBar = new AttachmentsMenuBar(dtWnd.getCoreRef(), dtWnd.getModuleRef(), _messagePanel);
    _messagePanel.add(_attachmentsBar, BorderLayout.SOUTH);
  }

  /** The list that keeps which messages of the thread were read, or null. */
  public void setReadMessagesList(ReadMessagesList readList) {
    _readList = readList;
  }

  /** Reads the headers of the thread again. */
  public void update() throws DTXcp {
    // Passes no Filter. This remote call runs on the calling thread, which is why the Refresh
    // button calls update from a background thread.
    final MessageHeader[] headers = _dt.getHeaders(null);
    // onEdt waits, so update returns only after the list has been rebuilt.
    onEdt(new Runnable() {
      public void run() {
        // A null result becomes an empty array so that selected() and the renderer can always read
        // its length. The array is replaced before the model is cleared, so each repaint caused by
        // clear or addElement finds the new array.
        _msgHeaders = headers == null ? new MessageHeader[0] : headers;
        _headers.clear();
        for (int i = 0; i < _msgHeaders.length; i++) {
          // getSender() is a DTUser, whose toString is its full name, so a row reads like "Ann
          // Lee: Agenda".
          _headers.addElement(_msgHeaders[i].getSender() + ": " + _msgHeaders[i].getSubject());
        }
      }
    });
  }

  private MessageHeader selected() {
    int i = _list.getSelectedIndex();
    // Returns null both for no selection (index -1) and for an index the array does not hold.
    return i < 0 || i >= _msgHeaders.length ? null : _msgHeaders[i];
  }

  /** Reads the selected message with its attachments, shows it and marks it read. */
  private void showSelected() {
    final MessageHeader header = selected();
    _replyButton.setEnabled(header != null);
    if (header == null) {
      return;
    }
    background(new Runnable() {
      public void run() {
        try {
          // Boolean.TRUE asks for the attachments too. The message is marked read and the read
          // list is saved before it is shown.
          final DTMessage message = _dt.getMessage(header.getMsgId(), Boolean.TRUE);
          if (_readList != null) {
            _readList.addMessageID(header.getMsgId());
            _readList.saveList();
          }
          onEdt(new Runnable() {
            public void run() {
              // Headers are compared by identity. If the user picked another row while this
              // message was loading, or if a refresh replaced the array, the result is dropped.
              // The row is still repainted, so its bold font goes once the message is marked read.
              if (selected() != header) {
                _list.repaint();
                return;
              }
              _text.setText(message.toString());
              // Moves the caret to the start so the view shows the From, Date and Subject lines,
              // not the end of the text.
              _text.setCaretPosition(0);
              if (_attachmentsBar != null) {
                _attachmentsBar.removeAll();
                // Links are listed only when the attachments are a Hashtable of ResourceGroups.
                // Each link is added under its group's key; attachments of any other type show
                // nothing.
                if (message.getAttachments() instanceof Hashtable) {
                  Hashtable groups = (Hashtable) message.getAttachments();
                  for (Enumeration keys = groups.keys(); keys.hasMoreElements();) {
                    Object key = keys.nextElement();
                    for (Enumeration links = ((ResourceGroup) groups.get(key)).getResourceLinkRefs(); links.hasMoreElements();) {
                      _attachmentsBar.addResourceLink(key, (nlk.base.ResourceLink) links.nextElement());
                    }
                  }
                }
              }
              _list.repaint();
            }
          });
        } catch (DTXcp x) {
          x.printStackTrace();
        }
      }
    });
  }

  /** Opens a window to compose a new message, or a reply to the given one. */
  private void compose(final MessageHeader replyTo) {
    background(new Runnable() {
      public void run() {
        try {
          // A reply loads the parent message without attachments (Boolean.FALSE). A new message
          // passes null, which also makes the last initialize argument true.
          DTMessage message = replyTo == null ? null : _dt.getMessage(replyTo.getMsgId(), Boolean.FALSE);
          // The window comes from the DTWnd's core, so this fails when setDTWnd was never called.
          // Any exception, including that one, is only printed.
          ComposeMessageWnd wnd = (ComposeMessageWnd) _dtWnd.getCoreRef().createWnd(ComposeMessageWnd.WND_NAME, false);
          wnd.initialize(_dtWnd, DTPanel.this, message, _dt.getProperties(), false, message == null);
          wnd.showWnd();
        } catch (Exception x) {
          x.printStackTrace();
        }
      }
    });
  }

  private static void background(Runnable r) {
    // Each call starts a new thread. Several loads can therefore run at once, and the identity
    // check in showSelected drops the results that are out of date.
    new Thread(r).start();
  }

  private static void onEdt(Runnable r) {
    // Code already on the event thread runs directly, because invokeAndWait may not be called from
    // that thread.
    if (SwingUtilities.isEventDispatchThread()) {
      r.run();
    } else {
      try {
        // Blocks the background thread until the Runnable finishes; an interruption or an
        // exception inside the Runnable is only printed.
        SwingUtilities.invokeAndWait(r);
      } catch (Exception x) {
        x.printStackTrace();
      }
    }
  }

  private DiscussionThread _dt;
  private ResourceInfo _resourceInfo;
  private DTWnd _dtWnd;
  private ReadMessagesList _readList;
  private MessageHeader[] _msgHeaders = new MessageHeader[0];
  private DefaultListModel _headers = new DefaultListModel();
  private JList _list = new JList(_headers);
  private JTextArea _text = new JTextArea();
  private JPanel _messagePanel = new JPanel(new BorderLayout());
  private AttachmentsMenuBar _attachmentsBar;
  private JButton _replyButton;
  private static I18N _I18N;
}
