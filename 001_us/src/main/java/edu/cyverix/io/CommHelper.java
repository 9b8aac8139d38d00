package edu.cyverix.io;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.net.Socket;
import java.util.function.Predicate;

/**
 * Talks to the other end of a socket in lines (ended by &lt;CR&gt;&lt;LF&gt;)
 * and serialized objects, in any order. Each object travels with its own
 * serialization header, so nothing is read past what was asked for and the
 * socket can be handed on to a service.
 */
public class CommHelper
{
    private Socket _socket;
    private LineReaderInputStream _in;
    private OutputStream _out;

    /**
     * Attaches this helper to a connected socket.
     * @param socket the connected socket
     * @return false if the socket's streams could not be opened
     */
    public boolean init(Socket socket)
    {
        try
        {
            _in = new LineReaderInputStream(socket.getInputStream());
            _out = new BufferedOutputStream(socket.getOutputStream());
            _socket = socket;
            return true;
        }
        catch (IOException e)
        {
            ExceptionLog.log("CommHelper::init: " + e);
            return false;
        }
    }

    /** @return the socket this helper talks over */
    public Socket getSocket()
    {
        return _socket;
    }

    public void sendLine(String line) throws IOException, CommException
    {
        checkInit();
        _out.write((line + "\r\n").getBytes());
        _out.flush();
    }

    public String receiveLine() throws IOException, CommException
    {
        checkInit();
        return _in.readLine();
    }

    public void sendObject(Object object) throws IOException, CommException
    {
        checkInit();
        ObjectOutputStream oos = new ObjectOutputStream(_out);
        oos.writeObject(object);
        oos.flush();
    }

    public Object receiveObject() throws IOException, ClassNotFoundException, CommException
    {
        checkInit();
        return new ObjectInputStream(_in).readObject();
    }

    /**
     * Reads an object as receiveObject does, through filteredStream.
     */
    public Object receiveObject(Predicate<String> accepted) throws IOException, ClassNotFoundException, CommException
    {
        checkInit();
        return filteredStream(_in, accepted).readObject();
    }

    /**
     * An object stream over in that refuses with an InvalidClassException any class whose name
     * the accepted test rejects, before that class is loaded.
     */
    public static ObjectInputStream filteredStream(InputStream in, final Predicate<String> accepted) throws IOException
    {
        return new ObjectInputStream(in)
        {
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
            {
                if (!accepted.test(desc.getName()))
                    throw new InvalidClassException(desc.getName(), "unexpected class in object stream");
                return super.resolveClass(desc);
            }
        };
    }

    /** Closes the socket; failures are ignored. */
    public void closeConnection()
    {
        try
        {
            if (_socket != null)
                _socket.close();
        }
        catch (IOException ignored)
        {
        }
    }

    private void checkInit() throws CommException
    {
        if (_socket == null)
            throw new CommException("CommHelper is not initialized");
    }
}
