package us.quadenia.slp.sa;

import edu.cyverix.io.CommHelper;
import edu.cyverix.io.RequestSender;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import us.quadenia.slp.FixedSLPMessage;
import us.quadenia.slp.SLPConfig;
import us.quadenia.slp.SLPLogger;
import us.quadenia.slp.SLPMessage;
import us.quadenia.slp.ScopeList;
import us.quadenia.slp.ServiceLocationException;
import us.quadenia.slp.ServiceType;
import us.quadenia.slp.ServiceURL;
import us.quadenia.slp.URLEntry;
import us.quadenia.slp.VariableSizeSLPMessage;

/**
 * The directory agent of a ServiceAgent whose configuration has net.slp.isDA=true.
 * It listens over TCP on the SLP port of the agent's interface as the "DAService"
 * that DAConnection talks to: a connection opens with the lines "TalkToService" and
 * "DAService", is answered with "OK", and then carries SLP messages. The DA keeps
 * the registrations it is sent (SrvReg, SrvDeReg, each answered with a SrvAck) until
 * their lifetime runs out, answers SrvRqst with the matching ones, and answers
 * requests for service:directory-agent, over TCP or UDP, with its DAAdvert.
 */
class DAService implements Runnable
{
    private static final String DA_SERVICE_TYPE = "service:directory-agent";
    private static final String SERVICE_NAME = "DAService";
    private static final int SCOPE_NOT_SUPPORTED = 4;
    private static final int MSG_NOT_SUPPORTED = 14;

    private SLPConfig _slpConfig;
    private ServerSocket _serverSocket;
    private String _url;
    private long _bootTimestamp = System.currentTimeMillis() / 1000;

    /** Registrations by their URL without attributes */
    private Hashtable _registrations = new Hashtable();

    DAService(SLPConfig slpConfig, InetAddress address) throws IOException
    {
        _slpConfig = slpConfig;
        _url = DA_SERVICE_TYPE + "://" + address.getHostAddress();
        _serverSocket = new ServerSocket(slpConfig.getPort(), 50, address);
        SLPLogger.log("Directory agent " + _url + " listening on port " + slpConfig.getPort());
        new Thread(this, SERVICE_NAME).start();
    }

    String getURL()
    {
        return _url;
    }

    public void run()
    {
        while (true)
        {
            try
            {
                final Socket socket = _serverSocket.accept();
                new Thread(new Runnable()
                    {
                        public void run()
                        {
                            serve(socket);
                        }
                    }).start();
            }
            catch (IOException e)
            {
                SLPLogger.log(e);
            }
        }
    }

    private void serve(Socket socket)
    {
        try
        {
            socket.setSoTimeout(_slpConfig.getUnicastRequestTimeout());
            CommHelper commHelper = new CommHelper();
            if (commHelper.init(socket)
                && RequestSender.TALK_TO_SERVICE.equals(commHelper.receiveLine())
                && SERVICE_NAME.equals(commHelper.receiveLine()))
            {
                commHelper.sendObject("OK");
                // One request after the other until the client closes the connection.
                SLPMessage reply;
                do
                {
                    SLPMessage request = VariableSizeSLPMessage.receiveVariableSizeSLPMessage(socket);
                    request.parseSLPHeader();
                    reply = answer(request);
                    if (reply != null)
                        reply.sendSLPMessage(socket);
                } while (reply != null);
            }
        }
        catch (Exception e)
        {
            SLPLogger.log("DA connection ended: " + e);
        }
        try
        {
            socket.close();
        }
        catch (IOException e)
        {
        }
    }

    /** @return the reply to a request, or null for a message that gets none */
    private SLPMessage answer(SLPMessage request) throws ServiceLocationException
    {
        request.parseSLPMessageBody();
        int xid = request.getXID();
        String lang = request.getLanguageTag();
        switch (request.getFunctionId())
        {
        case SLPMessage.SrvReg:
            return SLPMessage.SrvAck(xid, lang, register(request));
        case SLPMessage.SrvDeReg:
            _registrations.remove(baseURL(request.getURLEntry().getURL()));
            return SLPMessage.SrvAck(xid, lang, 0);
        case SLPMessage.SrvRqst:
            if (request.getServiceType().equalsIgnoreCase(DA_SERVICE_TYPE))
                return getDAAdvert(xid, lang);
            return VariableSizeSLPMessage.SrvRply(xid, lang, 0,
                findServices(new ServiceType(request.getServiceType()), new ScopeList(request.getScopeList())));
        case SLPMessage.SrvTypeRqst:
            return SLPMessage.SrvTypeRply(xid, lang, MSG_NOT_SUPPORTED, "");
        case SLPMessage.AttrRqst:
            return SLPMessage.AttrReply(xid, lang, MSG_NOT_SUPPORTED, "", null);
        default:
            return null;
        }
    }

    /**
     * Answers a DA discovery request that came over UDP.
     * @return false if the message is not a SrvRqst for service:directory-agent
     */
    boolean answerDiscovery(SLPMessage request, DatagramSocket socket) throws ServiceLocationException
    {
        request.parseSLPMessageBody();
        if (!request.getServiceType().equalsIgnoreCase(DA_SERVICE_TYPE))
            return false;
        if (_slpConfig.getScopes().shareScopes(new ScopeList(request.getScopeList())))
            getDAAdvert(request.getXID(), request.getLanguageTag()).sendSLPMessage(socket, request.getInetAddress(), request.getPortNumber());
        ((FixedSLPMessage) request).recicleMsg();
        return true;
    }

    private SLPMessage getDAAdvert(int xid, String lang)
    {
        return SLPMessage.DAAdvert(xid, lang, false, 0, _bootTimestamp, _url,
                                   _slpConfig.getScopeString(), _slpConfig.getDAAttributes(), "", null);
    }

    private int register(SLPMessage request) throws ServiceLocationException
    {
        ScopeList scopes = new ScopeList(request.getScopeList());
        // Only scopes this DA serves
        if (scopes.subtract(_slpConfig.getScopes()).getScopeVector().size() > 0)
            return SCOPE_NOT_SUPPORTED;
        URLEntry entry = request.getURLEntry();
        _registrations.put(baseURL(entry.getURL()),
                           new Registration(entry, new ServiceType(request.getServiceType()), scopes));
        return 0;
    }

    /** @return the live registrations of the type in the scopes, dropping those that ran out */
    private Vector findServices(ServiceType type, ScopeList scopes)
    {
        Vector entries = new Vector();
        long now = System.currentTimeMillis();
        for (Enumeration e = _registrations.keys(); e.hasMoreElements(); )
        {
            Object key = e.nextElement();
            Registration reg = (Registration) _registrations.get(key);
            if (reg == null)
                continue;
            int lifetime = (int) ((reg._expiry - now) / 1000);
            if (lifetime <= 0)
                _registrations.remove(key);
            else if (reg._type.equals(type) && reg._scopes.shareScopes(scopes))
                entries.addElement(new URLEntry(lifetime, reg._url, null));
        }
        return entries;
    }

    /** The URL without the attributes that the service agent appends as its path. */
    private static String baseURL(String url)
    {
        try
        {
            String path = new ServiceURL(url, 0).getURLPath();
            return url.trim().substring(0, url.trim().length() - path.length());
        }
        catch (IllegalArgumentException e)
        {
            return url;
        }
    }

    private static class Registration
    {
        String _url;
        ServiceType _type;
        ScopeList _scopes;
        long _expiry;

        Registration(URLEntry entry, ServiceType type, ScopeList scopes)
        {
            _url = entry.getURL();
            _type = type;
            _scopes = scopes;
            _expiry = System.currentTimeMillis() + 1000L * entry.getLifeTime();
        }
    }
}
