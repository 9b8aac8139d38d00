/*
 * Stand-in for the Jigsaw web server host (org.w3c.jigsaw), which no registry serves: a plain
 * HTTP/1.0 server of the files under a root folder (GET and HEAD), on 127.0.0.1. Arguments:
 * -root <folder> (default "."), -port <port> (default the jigsaw.port property, else 8001).
 */
package org.w3c.jigsaw.daemon;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLConnection;

public class ServerHandlerManager
{
    public static void main(String[] args)
    {
        String root = ".";
        int port = Integer.getInteger("jigsaw.port", 8001).intValue();
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (args[i].equals("-root")) root = args[i + 1];
            else if (args[i].equals("-port")) port = Integer.parseInt(args[i + 1]);
        }
        try {
            start(new File(root), port);
        } catch (Exception e) {
            System.err.println("ServerHandlerManager: cannot start on port " + port + ": " + e);
        }
    }

    /** Serves the files under root on 127.0.0.1 (port 0: any free port); returns the server socket. */
    public static ServerSocket start(final File root, int port) throws Exception
    {
        final ServerSocket ss = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread("Jigsaw stand-in") {
            public void run() {
                while (!ss.isClosed()) {
                    try {
                        final Socket s = ss.accept();
                        new Thread() { public void run() { serve(root, s); } }.start();
                    } catch (Exception e) {
                        // the server socket was closed
                    }
                }
            }
        };
        t.start();
        System.out.println("Web server serving " + root.getAbsolutePath() + " on 127.0.0.1:" + ss.getLocalPort());
        return ss;
    }

    static void serve(File root, Socket s)
    {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "ISO-8859-1"));
            String[] request = in.readLine().split(" ");
            String path = URLDecoder.decode(request[1].replaceAll("\\?.*", ""), "UTF-8");
            File f = new File(root, path);
            if (f.isDirectory()) f = new File(f, "index.html");
            OutputStream out = s.getOutputStream();
            boolean inside = f.getCanonicalPath().startsWith(root.getCanonicalPath());
            if (!inside || !f.isFile()) {
                out.write("HTTP/1.0 404 Not Found\r\nContent-Length: 0\r\n\r\n".getBytes("ISO-8859-1"));
            } else {
                String type = URLConnection.guessContentTypeFromName(f.getName());
                out.write(("HTTP/1.0 200 OK\r\nContent-Type: " + (type == null ? "application/octet-stream" : type)
                    + "\r\nContent-Length: " + f.length() + "\r\n\r\n").getBytes("ISO-8859-1"));
                if (!request[0].equals("HEAD")) {
                    InputStream fin = new FileInputStream(f);
                    byte[] b = new byte[8192];
                    for (int k; (k = fin.read(b)) > 0; ) out.write(b, 0, k);
                    fin.close();
                }
            }
            out.flush();
        } catch (Exception e) {
            // the client went away
        } finally {
            try { s.close(); } catch (Exception e) { }
        }
    }
}
