package nlk.dtservice.imapServer;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The IMAP server that keeps the discussion threads, listening on 127.0.0.1 at the given port.
 * It hands on to GreenMail, started on a free port of its own with the accounts the service logs
 * in with ("cmap" and "cmapdt", no password, sharing one set of folders). GreenMail cuts a quoted
 * mailbox name at its first space, and the threads' folders are file paths that may hold spaces,
 * so each connection is passed on with the spaces inside quoted strings of the commands written
 * as '_' (dates and literals pass unchanged). GreenMail does not search by header, so a SEARCH
 * by HEADER is answered NO here, and the client searches the messages itself.
 */
public class IMAPConnectionListener {

  public IMAPConnectionListener(int port) {
    _port = port;
  }

  /** Listens on the port unless it does already; returns when connections are accepted. */
  public void start() throws IOException {
    synchronized (IMAPConnectionListener.class) {
      if (_listening) {
        return;
      }
      ServerSocket free = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
      final int serverPort = free.getLocalPort();
      free.close();
      final GreenMail server = new GreenMail(new ServerSetup(serverPort, "127.0.0.1", ServerSetup.PROTOCOL_IMAP));
      server.start();
      server.setUser("dt@127.0.0.1", "cmap", "");
      server.setUser("dt@127.0.0.1", "cmapdt", "");
      final ServerSocket listener;
      try {
        listener = new ServerSocket(_port, 50, InetAddress.getByName("127.0.0.1"));
      } catch (IOException e) {
        server.stop();
        throw e;
      }
      _listening = true;
      daemon(new Runnable() {
        public void run() {
          try {
            while (true) {
              Socket client = listener.accept();
              try {
                Socket imap = new Socket("127.0.0.1", serverPort);
                pipe(imap.getInputStream(), client.getOutputStream(), null);
                pipe(client.getInputStream(), imap.getOutputStream(), client.getOutputStream());
              } catch (IOException e) {
                e.printStackTrace();
                try {
                  client.close();
                } catch (IOException x) {
                }
              }
            }
          } catch (IOException e) {
            e.printStackTrace();
          } finally {
            synchronized (IMAPConnectionListener.class) {
              _listening = false;
            }
            try {
              listener.close();
            } catch (IOException e) {
            }
            server.stop();
          }
        }
      });
    }
  }

  private static void daemon(Runnable r) {
    Thread t = new Thread(r, "IMAPConnectionListener");
    t.setDaemon(true);
    t.start();
  }

  /** Passes what comes in on; the commands of a client when reply is the client's stream. */
  private static void pipe(final InputStream in, final OutputStream out, final OutputStream reply) {
    daemon(new Runnable() {
      public void run() {
        try {
          if (reply == null) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0;) {
              synchronized (out) {
                out.write(buf, 0, n);
                out.flush();
              }
            }
          } else {
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            for (int c; (c = in.read()) >= 0;) {
              line.write(c);
              if (c == '\n') {
                String s = line.toString("ISO-8859-1");
                Matcher h = HEADER_SEARCH.matcher(s);
                if (h.find()) {
                  synchronized (reply) {
                    reply.write((h.group(1) + " NO SEARCH by HEADER is not supported\r\n").getBytes("ISO-8859-1"));
                    reply.flush();
                  }
                  line.reset();
                  continue;
                }
                passCommandLine(s, out);
                line.reset();
                int literal = literalLength(s);
                for (int i = 0; i < literal && (c = in.read()) >= 0; i++) {
                  out.write(c);
                }
                out.flush();
              }
            }
          }
        } catch (IOException e) {
          // the connection closed
        } finally {
          try {
            out.close();
          } catch (IOException e) {
          }
        }
      }
    });
  }

  private static String passCommandLine(String s, OutputStream out) throws IOException {
    StringBuffer sb = new StringBuffer(s.length());
    Matcher m = QUOTED.matcher(s);
    while (m.find()) {
      String q = m.group();
      m.appendReplacement(sb, Matcher.quoteReplacement(DATE.matcher(q).matches() ? q : q.replace(' ', '_')));
    }
    m.appendTail(sb);
    out.write(sb.toString().getBytes("ISO-8859-1"));
    return s;
  }

  /** The length of the literal announced at the end of a command line ("{n}" or "{n+}"), or 0. */
  private static int literalLength(String s) {
    String t = s.trim();
    if (!t.endsWith("}") || t.lastIndexOf('{') < 0) {
      return 0;
    }
    String n = t.substring(t.lastIndexOf('{') + 1, t.length() - 1);
    if (n.endsWith("+")) {
      n = n.substring(0, n.length() - 1);
    }
    try {
      return Integer.parseInt(n);
    } catch (NumberFormatException e) {
      return 0;
    }
  }

  private static final Pattern QUOTED = Pattern.compile("\"(?:[^\"\\\\]|\\\\.)*\"");
  private static final Pattern HEADER_SEARCH = Pattern.compile("^(\\S+) (?:UID )?SEARCH .*\\bHEADER\\b",
      Pattern.CASE_INSENSITIVE);
  private static final Pattern DATE = Pattern.compile("\" ?\\d{1,2}-\\w{3}-\\d{4} \\d\\d:\\d\\d:\\d\\d [+-]\\d{4}\"");

  protected int _port;
  private static boolean _listening;
}
