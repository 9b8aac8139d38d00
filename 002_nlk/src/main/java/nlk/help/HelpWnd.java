/*
 * Builds a help window: a read-only HTML pane that follows activated links in place, beside a
 * topic index panel tied to the same pane, split side by side. The constructor only sets the
 * layout; initWnd must be called to build the panes and load the first page.
 */
package nlk.help;

import core.base.Core;
import core.base.CoreWnd;
import core.util.I18N;
import core.util.ImageLoader;

import java.awt.BorderLayout;

import javax.swing.ImageIcon;
import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import nlk.util.CMapSettings;

/**
 * The help window: the index of help topics on the left, the page shown on the right. Links in a
 * page are followed in the same pane.
 */
public class HelpWnd extends CoreWnd
{
  public HelpWnd(Core core)
  {
    super(core);
    getContentPane().setLayout(new BorderLayout());
  }

  public static String getStaticWndType()
  {
    return "HelpWnd";
  }

  public String getContainerType()
  {
    return getStaticWndType();
  }

  public JEditorPane getEditorPane()
  {
    return _editorPane;
  }

  /**
   * Builds the window's panes and shows the page at url.
   */
  public void initWnd(String url) throws Exception
  {
    setTitle(new I18N("nlk.help.encodings.HelpMod").getString("wndTitle"));
    _editorPane.setEditable(false);
    _editorPane.addHyperlinkListener(new HyperlinkListener()
    {
      public void hyperlinkUpdate(HyperlinkEvent evt)
      {
        // Only ACTIVATED events load a page; entering and leaving a link are ignored.
        if (evt.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
        {
          try
          {
            _editorPane.setPage(evt.getURL());
          }
          catch (Exception x)
          {
            // A page that fails to load is only printed, and the current page stays shown.
            x.printStackTrace();
          }
        }
      }
    });
    // Unlike a failing link, a bad starting url throws out of initWnd before the index and split
    // pane are added.
    _editorPane.setPage(url);
    ImageIcon header = null;
    try
    {
      header = ImageLoader.getImageAsImageIcon(this, HelpMod.HELP_ICON);
    }
    catch (Exception x)
    {
      // A missing header image is only printed, and the index is built with a null header.
      x.printStackTrace();
    }
    // With no language setting, the index gets an empty string.
    Object language = CMapSettings.getCMapSettings().get("language");
    IndexPanel index = new IndexPanel(HelpMod.locateIndexsFile(), _editorPane, header,
        language == null ? "" : language.toString());
    JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(index), new JScrollPane(_editorPane));
    // The index column starts 220 pixels wide.
    split.setDividerLocation(220);
    getContentPane().add(split, BorderLayout.CENTER);
  }

  private JEditorPane _editorPane = new JEditorPane();
}
