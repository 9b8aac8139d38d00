package us.quadenia.slp;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.util.Vector;

/**
 * This class extends the SLPMessage class in order to provide support for message
 * sizes larger than the MTU.
 * Dynamic message sizing based on the data read from the
 * InputStream. Supports contents of up to 16777216 octest.
 */
public class VariableSizeSLPMessage extends SLPMessage {
    /**
     * Creates an empty VariableSizeSLPMessage
     */
    protected VariableSizeSLPMessage() {
        //protected to force use of factory methods
    }

    /**
     * Returns an empty VariableSizeSLPMessage for the given length.
     *
     * @param msgLength the length or the slp message, up to 16777216 octets.
     */
    public static SLPMessage getEmptyMessage(int msgLength) {
        SLPMessage myMsg = new VariableSizeSLPMessage();
        myMsg._bufferLength = Math.abs(msgLength);
        myMsg._messageBytes = new byte[myMsg._bufferLength];
        return myMsg;
    }

    public static SLPMessage getEmptyMessage() {
        SLPMessage myMsg = new VariableSizeSLPMessage();
        myMsg._bufferLength = SLPMessage._MTU;
        myMsg._messageBytes = new byte[myMsg._bufferLength];
        return myMsg;
    }

    /**
     * Receives a message from the given socket into this message, growing the
     * buffer when the message is larger than the current one.
     */
    public synchronized void receiveSLPMessage(Socket s) throws ServiceLocationException {
        cleanMsg();
        try {

            _address = s.getInetAddress();
            _port = s.getPort();
            InputStream inp = s.getInputStream();
            //read in at least 5 bytes so get message size
            int readCount = inp.read(_messageBytes, 0, 5);
            int currentCount = readCount;
            while (readCount != -1 && currentCount < 5) {
                readCount = inp.read(_messageBytes, currentCount, 5 - currentCount);
                if (readCount > 0)
                    currentCount += readCount;
            }
            //get message size
            int msgSize =
                (_messageBytes[2] & 0xFF) << 16 |
                (_messageBytes[3] & 0xFF) << 8  |
                (_messageBytes[4] & 0xFF) << 0;
            if (msgSize <= 14) {
                throw PARSE_ERROR;
            }
            //make room for complete message, keeping the header already read
            if (msgSize > _messageBytes.length) {
                byte[] newBytes = new byte[msgSize];
                System.arraycopy(_messageBytes, 0, newBytes, 0, 5);
                _messageBytes = newBytes;
            }
            while (readCount != -1 && currentCount < msgSize) {
                readCount = inp.read(_messageBytes, currentCount, msgSize - currentCount);
                if (readCount > 0)
                    currentCount += readCount;
            }
            if (currentCount < msgSize) {
                throw new ServiceLocationException((short) 19);
            }
            return;
        } catch (IOException ioe) {
            throw new ServiceLocationException((short) 19);
        }
    }

    /**
     * Receives a message from the given socket.
     *
     * @param s a socket to read messages from.
     * @throws ServiceLocationException
     */
    public static SLPMessage receiveVariableSizeSLPMessage(Socket s) throws ServiceLocationException {
        SLPMessage myMsg = null;
        try {
            InputStream inp = s.getInputStream();
            //read in at least 5 bytes so get message size
            byte[] initialBytes = new byte[5];
            int readCount = inp.read(initialBytes, 0, initialBytes.length);
            int currentCount = readCount;
            while (readCount != -1 && currentCount < initialBytes.length) {
                readCount = inp.read(initialBytes, currentCount, initialBytes.length - currentCount);
                if (readCount > 0)
                    currentCount += readCount;
            }
            //get message size
            int msgSize =
                (initialBytes[2] & 0xFF) << 16 |
                (initialBytes[3] & 0xFF) << 8  |
                (initialBytes[4] & 0xFF) << 0;
            if (msgSize <= 14) {
                throw PARSE_ERROR;
            }
            myMsg = getEmptyMessage(msgSize);
            myMsg._address = s.getInetAddress();
            myMsg._port = s.getPort();
            System.arraycopy(initialBytes, 0, myMsg._messageBytes, 0, initialBytes.length);
            while (readCount != -1 && currentCount < msgSize) {
                readCount = inp.read(myMsg._messageBytes, currentCount, msgSize - currentCount);
                if (readCount > 0)
                    currentCount += readCount;
            }
            if (currentCount < msgSize) {
                throw new ServiceLocationException((short) 19);
            }
        } catch (IOException ioe) {
            throw new ServiceLocationException((short) 19);
        }

        return myMsg;
    }

    /**
     * Builds an VariableSizeSLPMessage for an AttrReply.
     *
     * @param errorCode   the error code that corresponds to this AttrReply.
     * @param attrList    the attribute list associated with this AttrReply.
     * @param authBlocks  a vector containing all the authentication blocks for this message.
     * @param xid         the xid associated with this SLPMessage.
     * @param langToUse   the language tag to use on the message.
     */
    public static SLPMessage AttrReply(int xid, String langToUse, int errorCode, String attrList, Vector authBlocks) {
        SLPMessage msg = null;
        msg = getEmptyMessage();
        try {
            msg.buildAttrReply(xid, langToUse, errorCode, attrList, authBlocks);
            while (msg.getOverflowFlag()) {
                msg._messageBytes = new byte[msg._messageBytes.length * 2];
                msg.buildAttrReply(xid, langToUse, errorCode, attrList, authBlocks);
            }
        } catch (ServiceLocationException prse) {
            msg = null;
        }
        return msg;
    }

    /**
     * Builds an VariableSizeSLPMessage for an AttrRqst.
     *
     * @param prList      the previous responders list.
     * @param url         the URL for this AttrRqst.
     * @param scopeList   the scope list associated with this AttrRqst.
     * @param tags        the tag list associated with this AttrRqst.
     * @param slpSPI      the SPI string associated with this AttrRqst.
     * @param authList    a string containing all the printable tags for this AttrRqst.
     * @param xid         the xid associated with this SLPMessage.
     * @param replyExpected true if this is a unicast AttrRqst and a reply is expected.
     */
    public static SLPMessage AttrRqst(int xid, String prList, boolean replyExpected, String url, String scopeList, String tags, String slpSPI, String authList) {
        SLPMessage msg = null;
        msg = getEmptyMessage();
        try {
            msg.buildAttrRqst(xid, prList, replyExpected, url, scopeList, tags, slpSPI, authList);
            while (msg.getOverflowFlag()) {
                msg._messageBytes = new byte[msg._messageBytes.length * 2];
                msg.buildAttrRqst(xid, prList, replyExpected, url, scopeList, tags, slpSPI, authList);
            }
        }
        catch (ServiceLocationException prse) {
            msg = null;
        }
        return msg;
    }

    /**
     * Builds an VariableSizeSLPMessage for a DAAdvert.
     *
     * @param errorCode   the error flag that corresponds to this DAAdvert.
     * @param bootstamp   the boostramp value for this DA.
     * @param url         the URL representing this DA.
     * @param scopeList   the scopes that this DA supports.
     * @param attrList    the attribute list for the this DA.
     * @param slpSPI      the SPI string associated with this DA.
     * @param xid         the xid for this DAAdvert.
     * @param authBlocks  a vector containing all the authentication blocks for this message.
     * @param langtag     the language tag to use on the message.
     */
    public static SLPMessage DAAdvert(int xid, String url, boolean errorCode, int bootstamp, long updateTime, String scopeList, String attrList, String slpSPI, String langtag, Vector authBlocks) {
        SLPMessage msg = null;
        msg = getEmptyMessage();
        try {
            msg.buildDAAdvert(xid, url, errorCode, bootstamp, updateTime, scopeList, attrList, slpSPI, langtag, authBlocks);
            while (msg.getOverflowFlag()) {
                msg._messageBytes = new byte[msg._messageBytes.length * 2];
                msg.buildDAAdvert(xid, url, errorCode, bootstamp, updateTime, scopeList, attrList, slpSPI, langtag, authBlocks);
            }
        }
        catch (ServiceLocationException prse) {
            msg = null;
        }
        return msg;
    }

    /**
     * Builds an VariableSizeSLPMessage for a DataRqst.
     *
     * @param xid         the xid associated with this SLPMessage.
     * @param url         the url string for this DataRqst.
     * @param id          the AcceptID associated with this DataRqst.
     */
    public static SLPMessage DataRqst(int xid, String url, AcceptID id) {
        SLPMessage msg = null;
        msg = getEmptyMessage();
        try {
            msg.buildDataRqst(xid, url, id);
            while (msg.getOverflowFlag()) {
                msg._messageBytes = new byte[msg._messageBytes.length * 2];
                msg.buildDataRqst(xid, url, id);
            }
        }
        catch (ServiceLocationException prse) {
            msg = null;
        }
        return msg;
    }

    /**
     * Creates a SAAdvert for SLPv2.
     *
     * @param xid          the xid associated with this SLPMessage.
     * @param addressOfSA  the address of this SA.
     * @param scopes       the list of scopes supported by this SA.
     * @param attrs        the attribute list for this SA Advert.
     * @param slpSPI       the SPI string associated with this SA.
     * @param authBlocks   a vector containing all the authentication blocks for this message.
     */
    public static SLPMessage SAAdvert(int xid, String addressOfSA, String scopes, String attrs, String slpSPI, Vector authBlocks) {
        SLPMessage msg = null;
        msg = getEmptyMessage();
        try {
            msg.buildSAAdvert(xid, addressOfSA, scopes, attrs, slpSPI, authBlocks);
            while (msg.getOverflowFlag()) {
                msg._messageBytes = new byte[msg._messageBytes.length * 2];
                msg.buildSAAdvert(xid, addressOfSA, scopes, attrs, slpSPI, authBlocks);
            }
        }
        catch (ServiceLocationException prse) {
            msg = null;
        }
        return msg;
    }

    /**
     * Builds an VariableSizeSLPMessage for a SrvAck.
     *
     * @param errorCode   the error code that corresponds to this SrvAck.
     * @param xid         the xid associated with this SLPMessage.
     * @param langToUse   the language tag to use on the message.
     */
    public static SLPMessage SrvAck(int xid, String langToUse, int errorCode) {
        SLPMessage msg = null;
        msg = getEmptyMessage();
        try {
            msg.buildSrvAck(xid, langToUse, errorCode);
            while (msg.getOverflowFlag()) {
                msg._messageBytes = new byte[msg._messageBytes.length * 2];
                msg.buildSrvAck(xid, langToUse, errorCode);
            }
        }
        catch (ServiceLocationException prse) {
            msg = null;
        }
        return msg;
    }

    /**
     * Builds an VariableSizeSLPMessage for a SrvDeReg.
     *
     * @param entryToReg  the entry to deregister.
     * @param scopeList   the scope list associated with this SrvDeReg.
     * @param tags        the tags associated with this SrvDeReg.
     * @param xid         the xid associated with this SLPMessage.
     */
    public static SLPMessage SrvDeReg(int xid, String prList, String scopeList, URLEntry entryToReg, String tags) {
        SLPMessage msg = null;
        msg = getEmptyMessage();
        try {
            msg.buildSrvDeReg(xid, prList, scopeList, entryToReg, tags);
            while (msg.getOverflowFlag()) {
                msg._messageBytes = new byte[msg._messageBytes.length * 2];
                msg.buildSrvDeReg(xid, prList, scopeList, entryToReg, tags);
            }
        }
        catch (ServiceLocationException prse) {
            msg = null;
        }
        return msg;
    }

    /**
     * Builds an VariableSizeSLPMessage for a SrvReg.
     *
     * @param entryToReg  the entry to register.
     * @param attrList    the attribute list associated with this SrvReg.
     * @param slpSPI      the SPI string associated with this SrvReg.
     * @param authBlocks  a vector containing all the authentication blocks for this message.
     * @param xid         the xid associated with this SLPMessage.
     * @param langToUse   the language tag to use on this SrvReg.
     * @param fresh       the fresh bit for this message.
     */
    public static SLPMessage SrvReg(int xid, String langToUse, boolean fresh, URLEntry entryToReg, String scopeList, String attrList, String slpSPI, Vector authBlocks) {
        SLPMessage msg = null;
        msg = getEmptyMessage();
        try {
            msg.buildSrvReg(xid, langToUse, fresh, entryToReg, scopeList, attrList, slpSPI, authBlocks);
            while (msg.getOverflowFlag()) {
                msg._messageBytes = new byte[msg._messageBytes.length * 2];
                msg.buildSrvReg(xid, langToUse, fresh, entryToReg, scopeList, attrList, slpSPI, authBlocks);
            }
        }
        catch (ServiceLocationException prse) {
            msg = null;
        }
        return msg;
    }

    /**
     * Build an VariableSizeSLPMessage for a SrvRply.
     *
     * @param errorCode   the error code that corresponds to this SrvRply.
     * @param xid         the xid associated with this SLPMessage.
     * @param langToUse   the language tag to use on the message.
     * @param urlEntries  a vector containing the URLEntries for this SrvRply.
     */
    public static SLPMessage SrvRply(int xid, String langToUse, int errorCode, Vector urlEntries) {
        SLPMessage msg = null;
        msg = getEmptyMessage();
        try {
            msg.buildSrvRply(xid, langToUse, errorCode, urlEntries);
            while (msg.getOverflowFlag()) {
                msg._messageBytes = new byte[msg._messageBytes.length * 2];
                msg.buildSrvRply(xid, langToUse, errorCode, urlEntries);
            }
        }
        catch (ServiceLocationException prse) {
            msg = null;
        }
        return msg;
    }

    /**
     * Builds an VariableSizeSLPMessage for a VariableSizeSLPMessage SrvRqst.
     *
     * @param prList      the previous responders list.
     * @param serviceType the service type for this SrvRqst.
     * @param scopeList   the scope list associated with this SrvRqst.
     * @param tags        the tag string associated with this SrvRqst.
     * @param slpSPI      the SPI associated with this SrvRqst.
     * @param authList    a string containing all the printable authentication blocks for this message.
     * @param xid         the xid for this VariableSizeSLPMessage.
     * @param replyExpected true if this is a unicast SrvRqst and a reply is expected.
     */
    public static SLPMessage SrvRqst(int xid, boolean replyExpected, String prList, String serviceType, String scopeList, String tags, String slpSPI, String authList) {
        SLPMessage msg = null;
        msg = getEmptyMessage();
        try {
            msg.buildSrvRqst(xid, replyExpected, prList, serviceType, scopeList, tags, slpSPI, authList);
            while (msg.getOverflowFlag()) {
                msg._messageBytes = new byte[msg._messageBytes.length * 2];
                msg.buildSrvRqst(xid, replyExpected, prList, serviceType, scopeList, tags, slpSPI, authList);
            }
        }
        catch (ServiceLocationException prse) {
            msg = null;
        }
        return msg;
    }

    /**
     * Builds an VariableSizeSLPMessage for a SrvTypeRply.
     *
     * @param errorCode   the error code that corresponds to this SrvTypeRply.
     * @param typeList    the type list associated with this SrvTypeRply.
     * @param xid         the xid associated with this SLPMessage.
     * @param langToUse   the language tag to use on this SrvTypeRply.
     */
    public static SLPMessage SrvTypeRply(int xid, String langToUse, int errorCode, String typeList) {
        SLPMessage msg = null;
        msg = getEmptyMessage();
        try {
            msg.buildSrvTypeRply(xid, langToUse, errorCode, typeList);
            while (msg.getOverflowFlag()) {
                msg._messageBytes = new byte[msg._messageBytes.length * 2];
                msg.buildSrvTypeRply(xid, langToUse, errorCode, typeList);
            }
        }
        catch (ServiceLocationException prse) {
            msg = null;
        }
        return msg;
    }

    /**
     * Creates an VariableSizeSLPMessage for a SrvTypeRqst.
     *
     * @param prList        the PR list for this SrvTypeRqst.
     * @param scopeList     the scope list for this SrvTypeRqst.
     * @param namingAuth    the naming authority for this SrvTypeRqst.
     * @param tags        	the tag list for this SrvTypeRqst.
     * @param xid           the xid for this SrvTypeRqst.
     * @param replyExpected true if this is a unicast SrvTypeRqst and a reply is expected.
     */
    public static SLPMessage SrvTypeRqst(int xid, String prList, boolean replyExpected, String scopeList, String namingAuth, String tags) {
        SLPMessage msg = null;
        msg = getEmptyMessage();
        try {
            msg.buildSrvTypeRqst(xid, prList, replyExpected, scopeList, namingAuth, tags);
            while (msg.getOverflowFlag()) {
                msg._messageBytes = new byte[msg._messageBytes.length * 2];
                msg.buildSrvTypeRqst(xid, prList, replyExpected, scopeList, namingAuth, tags);
            }
        }
        catch (ServiceLocationException prse) {
            msg = null;
        }
        return msg;
    }
}
