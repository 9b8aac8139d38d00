package us.quadenia.admintool;

import edu.cyverix.io.CommHelper;

import java.awt.Rectangle;

/**
 * The window in which an administrator manages one service of a server from
 * afar; each service ships its own (see AdminUtil#getGui).
 */
public abstract class RemoteAdminGUI {

    /** Hands the window the connection to its service. */
    public abstract void setCommunication(CommHelper commHelper, String serverIp, int portNumber);

    public abstract void open();

    public abstract void close();

    public abstract boolean isActive();

    public abstract void setTitle(String title);

    public abstract Rectangle getBounds();

    public abstract void setBounds(int x, int y, int width, int height);

    public abstract void requestFocus();
}
