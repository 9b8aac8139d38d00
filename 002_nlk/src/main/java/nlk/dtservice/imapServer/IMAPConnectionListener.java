package nlk.dtservice.imapServer;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

/**
 * The IMAP server that keeps the discussion threads, on 127.0.0.1 at the given port. It hands
 * on to GreenMail; the accounts the service logs in with ("cmap" and "cmapdt", no password)
 * are set up when it starts, sharing one set of folders.
 */
public class IMAPConnectionListener {

  public IMAPConnectionListener(int port) {
    _port = port;
  }

  /**
   * Starts the server unless it runs already; returns when it accepts connections, so start()
   * may be followed at once by a connect.
   */
  public static synchronized GreenMail startServer(int port) {
    if (_server == null) {
      _server = new GreenMail(new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_IMAP));
      _server.start();
      // One address for both logins: GreenMail keeps the folders by address, so both see the same
      // threads.
      _server.setUser("dt@127.0.0.1", "cmap", "");
      _server.setUser("dt@127.0.0.1", "cmapdt", "");
    }
    return _server;
  }

  public void start() {
    startServer(_port);
  }

  protected int _port;
  private static GreenMail _server;
}
