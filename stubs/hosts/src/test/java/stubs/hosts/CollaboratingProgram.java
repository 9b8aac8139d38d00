package stubs.hosts;

import core.base.CoreImp;
import core.base.Module;
import core.event.ModuleEvt;
import core.util.EventSynchronizer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import nlk.SynchCollabMod.CollaborationSidePanel;
import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalConceptMap;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.base.ServerId;
import nlk.basic.Main;
import nlk.cmap.CMapWnd;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.event.SynchCollab.CollaborationSessionMasterChangedEvt;
import nlk.base.StyleSheet;
import nlk.event.cmap.CMapAddEntityEvt;
import nlk.event.cmap.CMapAddStylesEvt;
import nlk.event.cmap.CMapDeleteEntityEvt;
import nlk.event.cmap.CMapDeselectEntityEvt;
import nlk.event.cmap.CMapEntityEvt;
import nlk.event.cmap.CMapEvt;
import nlk.event.cmap.CMapMapSavedEvt;
import nlk.event.cmap.CMapModifyEntityLocationEvt;
import nlk.event.cmap.CMapSaveMapEvt;
import nlk.event.cmap.CMapSelectEntityEvt;
import nlk.event.resourceManager.GetResourceReaderEvt;
import nlk.event.resourceManager.GetResourceReaderRepEvt;
import nlk.event.resourceViewerFactory.ResourceWndShownEvt;
import nlk.event.resourceViewerFactory.ShowResourceInWnd_ResReaderEvt;
import nlk.exception.resourceViewer.NoResourceViewerXcp;
import nlk.resio.ClientWriter;
import nlk.resio.RawClient;
import nlk.resio.WriteToken;
import nlk.util.ACLXcpHelper;
import nlk.util.CMapComponent;
import nlk.util.CMapSettings;
import nlk.util.ServerList;
import nlk.util.UserInfo;

/**
 * One of the two programs of CollaborationRelayTest: started like nlk.basic.Main (its own
 * -Duser.home), it does what the test writes on its input, one command a line, as a user does it
 * in the program, and answers each with a line "> ..." on its output.
 */
public class CollaboratingProgram {

    static final ServerId SERVER = new ServerId("53:RESOURCESERVER:1");
    static CoreImp core;
    static CMapWnd wnd;
    static ObjectId master;
    static String user;

    public static void main(String[] args) throws Exception {
        user = args[0];
        CMapSettings settings = CMapSettings.getCMapSettings();
        settings.put("userInfo", new UserInfo(user, "Example Org", user + "@example.org", "admin", "admin"));
        Thread start = new Thread(() -> {
            try { Main.main(new String[0]); } catch (Exception x) { x.printStackTrace(); }
        });
        start.start();
        start.join(120000); // every module has started
        waitFor(() -> frame("Views"));
        core = (CoreImp) CoreImp.getCore();
        core.registerForModuleEvt(core.getModule("nlk.basic.BasicMod"), new CollaborationSessionMasterChangedEvt(), new Object() {
            public void changed(CollaborationSessionMasterChangedEvt e) { master = e.getSessionMasterId(); }
        }, "changed", 17);
        ServerList.getServerList().put(SERVER, new ServerInfo("Resource Server", "ExampleOrg", "localhost", "127.0.0.1",
                4447, SERVER.toString(), new Vector(), "cmapV3"), false);
        System.out.println("> started " + settings.get("client.id"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null;) {
            String[] c = line.split(" ");
            try {
                System.out.println("> " + run(c, settings));
            } catch (Throwable t) {
                t.printStackTrace();
                System.out.println("> failed " + t);
            }
        }
        System.exit(0);
    }

    static String run(String[] c, CMapSettings settings) throws Exception {
        if (c[0].equals("write")) { // a map "sky" with the concept "sun" in the top folder of the resource server
            RawClient client = new RawClient(settings);
            ObjectId root = client.getRootFolderId(SERVER, "guest", "guest", null, null);
            ConceptMap map = new ConceptMap();
            GraphicalConceptMap gcm = new GraphicalConceptMap(map);
            Concept sun = new Concept("sun");
            map.addConceptRef(sun);
            sun.addGraphicalRepRef(gcm, concept(sun, gcm));
            ResourceInfo ri = new ResourceInfo("sky", "", "me", "me", new MIMEType("x-cmap/x-storable"));
            WriteToken token = client.beginWritingResource(SERVER, root, ri, "guest", "guest", new ACLXcpHelper(false), null);
            new ClientWriter(token, SERVER, "cmap", "x-cmap/x-storable", ri).writeResource(map);
            return "map " + root + " " + client.doneWritingResource(SERVER, token, new Hashtable()).getResourceId();
        }
        if (c[0].equals("open")) { // opens the map of that folder and id from the resource server, as the Views window does
            Module m = core.getModule("nlk.folderBrowser.FolderBrowserMod");
            List<Object> before = Collections.list(core.getAllWndInstances("CMapWnd"));
            GetResourceReaderRepEvt reader = (GetResourceReaderRepEvt) post(m, new GetResourceReaderEvt(m, SERVER,
                    new ObjectId(c[1]), new ObjectId(c[2]), "", "guest", "guest", null), new GetResourceReaderRepEvt());
            if (reader._exception != null)
                throw reader._exception;
            // the map viewer registers when the map editor has started, after the Views window shows
            ResourceWndShownEvt shown = waitFor(() -> {
                ShowResourceInWnd_ResReaderEvt show = new ShowResourceInWnd_ResReaderEvt(m);
                show.resReader = reader._resourceReader;
                show.viewHints = "FolderBrowser";
                ResourceWndShownEvt r = (ResourceWndShownEvt) post(m, show, new ResourceWndShownEvt());
                return r._xcp instanceof NoResourceViewerXcp ? null : r;
            });
            if (shown._xcp != null)
                throw shown._xcp;
            wnd = waitFor(() -> {
                for (Object w : Collections.list(core.getAllWndInstances("CMapWnd")))
                    if (!before.contains(w) && ((CMapWnd) w).isShowing()) // not a window open or closed before
                        return (CMapWnd) w;
                return null;
            });
            return "opened " + labels();
        }
        if (c[0].equals("account")) { // admin's account and password, in the dialog that asks for an account
            JDialog d = dialog("Remember the password");
            onEdt(() -> {
                for (JTextField field : all(d, JTextField.class)) // the account, then the password
                    field.setText("admin");
                button(d, "OK").doClick();
            });
            return "account given";
        }
        if (c[0].equals("save")) { // File > Save, the event that menu item posts; asked for an account, admin's
            CMapSaveMapEvt save = new CMapSaveMapEvt(core.getModule("nlk.basic.BasicMod"));
            save._cmapComp = component();
            FutureTask<ModuleEvt> saved = new FutureTask<ModuleEvt>(() -> post(save.getOriginatingModule(), save, new CMapMapSavedEvt()));
            new Thread(saved).start();
            run(new String[] {"account"}, settings);
            Exception x = ((CMapMapSavedEvt) saved.get())._xcp;
            if (x != null)
                throw x;
            return "saved";
        }
        if (c[0].equals("add")) { // a concept with that text
            CMapAddEntityEvt evt = new CMapAddEntityEvt(core.getModule("nlk.basic.BasicMod"));
            evt._cmapComp = component();
            evt._ge = concept(new Concept(c[1]), component().getGraphicalConceptMapRef());
            SwingUtilities.invokeLater(() -> {
                try { core.postModuleEvt(evt); } catch (Exception x) { x.printStackTrace(); }
            });
            return "added";
        }
        if (c[0].equals("move") || c[0].equals("style") || c[0].equals("delete") || c[0].equals("select")
                || c[0].equals("deselect")) { // that change to the concept, as the editor asks for it
            CMapEntityEvt evt = c[0].equals("move") ? new CMapModifyEntityLocationEvt(core.getModule("nlk.basic.BasicMod"))
                    : c[0].equals("delete") ? new CMapDeleteEntityEvt(core.getModule("nlk.basic.BasicMod"))
                    : c[0].equals("select") ? new CMapSelectEntityEvt(core.getModule("nlk.basic.BasicMod"))
                    : c[0].equals("deselect") ? new CMapDeselectEntityEvt(core.getModule("nlk.basic.BasicMod")) : null;
            if (evt instanceof CMapModifyEntityLocationEvt) {
                ((CMapModifyEntityLocationEvt) evt)._x = 300;
                ((CMapModifyEntityLocationEvt) evt)._y = 250;
            }
            CMapEvt post = evt;
            if (c[0].equals("style")) {
                CMapAddStylesEvt styles = new CMapAddStylesEvt(core.getModule("nlk.basic.BasicMod"));
                styles._ge = find(c[1]);
                styles._styles = new StyleSheet();
                styles._styles.put(GraphicalConcept.CONCEPT_TEXT_FONT_SIZE, new Integer(30));
                post = styles;
            } else {
                evt._ge = find(c[1]);
            }
            post._cmapComp = component();
            final CMapEvt posted = post;
            SwingUtilities.invokeLater(() -> {
                try { core.postModuleEvt(posted); } catch (Exception x) { x.printStackTrace(); }
            });
            return "done";
        }
        if (c[0].equals("state")) { // waits until the concept is at that place, with that font size, selected by that user
            return "state " + waitFor(() -> {
                GraphicalConcept gc = find(c[1]);
                String state = gc == null ? "none" : gc.getX() + "," + gc.getY() + " "
                        + gc.getStyleSheet().get(GraphicalConcept.CONCEPT_TEXT_FONT_SIZE) + " "
                        + Collections.list(component().getSelectedGraphicalEntitys(c[c.length - 1])).contains(gc);
                return state.equals(line(c, 2)) ? state : null;
            });
        }
        if (c[0].equals("text")) { // the message of the dialog showing that button
            return "text " + all(dialog(c[1]), javax.swing.JOptionPane.class).get(0).getMessage();
        }
        if (c[0].equals("answer")) { // presses that button of the dialog showing it, a collaboration dialog under the user's name
            JDialog d = dialog(c[1]);
            SwingUtilities.invokeLater(() -> {
                if (d.getTitle().startsWith("Synchronous Collaboration"))
                    all(d, JTextField.class).get(0).setText(user);
                button(d, c[1]).doClick();
            });
            return "answered";
        }
        if (c[0].equals("see")) { // waits until the map holds the concept
            waitFor(() -> labels().contains(c[1]) ? "" : null);
            return "seen " + labels();
        }
        if (c[0].equals("clients")) { // waits until the side panel lists that many clients
            waitFor(() -> clients().size() == Integer.parseInt(c[1]) ? "" : null);
            return "clients " + clients();
        }
        if (c[0].equals("chat")) {
            CollaborationSidePanel panel = waitFor(() -> all(wnd.getFrame(), CollaborationSidePanel.class).isEmpty() ? null : all(wnd.getFrame(), CollaborationSidePanel.class).get(0));
            onEdt(() -> {
                all(panel, JTextArea.class).get(1).setText(c[1] + "\n");
                button(panel, "Send").doClick();
            });
            return "sent";
        }
        if (c[0].equals("read")) { // waits for the chat's last line to hold the text
            return "read " + waitFor(() -> {
                for (CollaborationSidePanel p : all(wnd.getFrame(), CollaborationSidePanel.class)) {
                    String text = p.getCompleteChatText().trim();
                    if (text.substring(text.lastIndexOf('\n') + 1).contains(c[1]))
                        return text.substring(text.lastIndexOf('\n') + 1);
                }
                return null;
            });
        }
        if (c[0].equals("title")) { // waits for the map window's title
            return "title " + waitFor(() -> c[1].equals(wnd.getFrame().getTitle()) ? c[1] : null);
        }
        if (c[0].equals("close")) { // the window's close box, or with "menu" File > Close
            onEdt(() -> {
                if (c.length == 1)
                    wnd.getFrame().dispatchEvent(new java.awt.event.WindowEvent(wnd.getFrame(), java.awt.event.WindowEvent.WINDOW_CLOSING));
                else
                    for (int i = 0; i < wnd.getFrame().getJMenuBar().getMenuCount(); i++)
                        if ("File".equals(wnd.getFrame().getJMenuBar().getMenu(i).getText()))
                            for (Component item : wnd.getFrame().getJMenuBar().getMenu(i).getMenuComponents())
                                if (item instanceof AbstractButton && "Close".equals(((AbstractButton) item).getText()))
                                    ((AbstractButton) item).doClick();
            });
            return "closed";
        }
        if (c[0].equals("master")) { // waits until the session's master has changed
            return "master " + waitFor(() -> master);
        }
        return "unknown " + c[0];
    }

    static JDialog dialog(String button) throws Exception {
        return waitFor(() -> {
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && w.isShowing() && button(w, button) != null)
                    return (JDialog) w;
            return null;
        });
    }

    static ModuleEvt post(Module m, ModuleEvt evt, ModuleEvt reply) throws Exception {
        EventSynchronizer sync = new EventSynchronizer(core, m);
        sync.addEventToPost(evt);
        sync.addExpectedReplyEvent(reply);
        sync.setNrExpectedReplies(1);
        sync.setTimeout(60);
        sync.go(0, 17);
        return sync.getReplyEvent();
    }

    /** The concept's graphical rep on that map, placed by its text. */
    static GraphicalConcept concept(Concept concept, GraphicalConceptMap gcm) throws Exception {
        GraphicalConcept gc = new GraphicalConcept(concept);
        gc.setX(60 + Math.abs(concept.getLabel().hashCode()) % 400);
        gc.setY(60 + Math.abs(concept.getLabel().hashCode() / 400) % 300);
        gc.setGraphicalConceptMapRef(gcm);
        return gc;
    }

    static GraphicalConcept find(String label) {
        for (Enumeration e = component().getAllGraphicalEntitys(); e.hasMoreElements();) {
            Object ge = e.nextElement();
            if (ge instanceof GraphicalConcept && label.equals(((GraphicalConcept) ge).getNodeRef().getLabel()))
                return (GraphicalConcept) ge;
        }
        return null;
    }

    static String line(String[] c, int from) {
        return String.join(" ", java.util.Arrays.copyOfRange(c, from, c.length - 1));
    }

    static CMapComponent component() {
        return wnd.getCMapComponentInFocus();
    }

    static List<String> labels() {
        List<String> labels = new ArrayList<String>();
        for (Enumeration e = component().getGraphicalConceptMapRef().getConceptMapRef().getConceptRefs(); e.hasMoreElements();)
            labels.add(((Concept) e.nextElement()).getLabel());
        Collections.sort(labels);
        return labels;
    }

    static List<Object> clients() {
        List<Object> names = new ArrayList<Object>();
        for (CollaborationSidePanel p : all(wnd.getFrame(), CollaborationSidePanel.class))
            for (JList l : all(p, JList.class))
                for (int i = 0; i < l.getModel().getSize(); i++)
                    names.add(String.valueOf(l.getModel().getElementAt(i)));
        return names;
    }

    static Frame frame(String title) {
        for (Frame f : Frame.getFrames())
            if (f.isShowing() && title.equals(f.getTitle()))
                return f;
        return null;
    }

    static AbstractButton button(Container c, String text) {
        for (AbstractButton b : all(c, AbstractButton.class))
            if (text.equals(b.getText()))
                return b;
        return null;
    }

    static <T> List<T> all(Component c, Class<T> type) {
        List<T> found = new ArrayList<T>();
        if (type.isInstance(c))
            found.add(type.cast(c));
        if (c instanceof Container)
            for (Component child : ((Container) c).getComponents())
                found.addAll(all(child, type));
        return found;
    }

    interface Step { void run() throws Exception; }

    static void onEdt(Step s) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            try { s.run(); } catch (Exception x) { throw new RuntimeException(x); }
        });
    }

    static <T> T waitFor(Callable<T> c) throws Exception {
        for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end; Thread.sleep(200)) {
            T t = c.call();
            if (t != null)
                return t;
        }
        throw new AssertionError("timed out");
    }
}
