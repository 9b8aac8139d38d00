package nlk.serverManager;

/**
 * Is told by the {@link ServerListManager} of the servers of a service type.
 */
public interface ServerListener {

    public void handleServerEvent(ServerEvent e);
}
