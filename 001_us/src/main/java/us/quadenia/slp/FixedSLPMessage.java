/*
 * Builds SLP request and reply messages, each in a new MTU-sized buffer for UDP. Each factory
 * method takes an empty, in-use message from getEmptyMessage and fills it through the matching
 * build method of SLPMessage. When building fails with a ServiceLocationException, the method
 * returns null instead of throwing, so callers must check for null. recicleMsg only clears the
 * in-use flag and frees nothing.
 */
package us.quadenia.slp;

import java.util.Vector;

/**
 * An SLP message in a buffer of MTU size, as sent and received over UDP.
 * The factory methods give FixedSLPMessage instances; recicleMsg marks a
 * message as no longer used by its holder.
 */
public class FixedSLPMessage extends SLPMessage
{
    /**
     * The constructor is protected so instances come from the factory methods, which set up the
     * buffer.
     */
    protected FixedSLPMessage()
    {
    }

    public static SLPMessage getEmptyMessage()
    {
        FixedSLPMessage msg = new FixedSLPMessage();
        // The buffer length and the byte array are set together so both stay _MTU, and each call
        // allocates a new array.
        msg._bufferLength = _MTU;
        msg._messageBytes = new byte[msg._bufferLength];
        // The message stays marked in use until its holder calls recicleMsg.
        msg._inUse = true;
        return msg;
    }

    /** The message is done with; its holder may not use it any more. */
    public void recicleMsg()
    {
        _inUse = false;
    }

    public static SLPMessage SrvRqst(int xid, boolean moIntstLocal, String languageTag, String pList, String serviceType, String scopeList, String searchFilter, String spi)
    {
        // The cast holds because getEmptyMessage always creates a FixedSLPMessage.
        FixedSLPMessage msg = (FixedSLPMessage) getEmptyMessage();
        try
        {
            msg.buildSrvRqst(xid, moIntstLocal, languageTag, pList, serviceType, scopeList, searchFilter, spi);
        } catch (ServiceLocationException e)
        {
            // A failed build is reported as null rather than as an exception, and the half-filled
            // message is dropped.
            msg = null;
        }
        return msg;
    }

    public static SLPMessage AttrRqst(int xid, String languageTag, boolean moIntstLocal, String pList, String urlOrServiceType, String scopeList, String tagList, String spi)
    {
        FixedSLPMessage msg = (FixedSLPMessage) getEmptyMessage();
        try
        {
            msg.buildAttrRqst(xid, languageTag, moIntstLocal, pList, urlOrServiceType, scopeList, tagList, spi);
        } catch (ServiceLocationException e)
        {
            msg = null;
        }
        return msg;
    }

    public static SLPMessage SrvTypeRqst(int xid, String languageTag, boolean moIntstLocal, String pList, String namingAuthority, String scopeList)
    {
        FixedSLPMessage msg = (FixedSLPMessage) getEmptyMessage();
        try
        {
            msg.buildSrvTypeRqst(xid, languageTag, moIntstLocal, pList, namingAuthority, scopeList);
        } catch (ServiceLocationException e)
        {
            msg = null;
        }
        return msg;
    }

    /**
     * This follows the same pattern as SrvRqst: null means buildSrvTypeRply threw.
     */
    public static SLPMessage SrvTypeRply(int xid, String languageTag, int errorCode, String serviceTypeList)
    {
        FixedSLPMessage msg = (FixedSLPMessage) getEmptyMessage();
        try
        {
            msg.buildSrvTypeRply(xid, languageTag, errorCode, serviceTypeList);
        } catch (ServiceLocationException e)
        {
            msg = null;
        }
        return msg;
    }

    public static SLPMessage SAAdvert(int xid, String languageTag, String sa, String scopeList, String attrList, Vector authBlockList)
    {
        FixedSLPMessage msg = (FixedSLPMessage) getEmptyMessage();
        try
        {
            msg.buildSAAdvert(xid, languageTag, sa, scopeList, attrList, authBlockList);
        } catch (ServiceLocationException e)
        {
            msg = null;
        }
        return msg;
    }

    /**
     * This returns null, as the other factory methods do, when buildSrvRply throws.
     */
    public static SLPMessage SrvRply(int xid, String languageTag, int errorCode, Vector urlEntryVector)
    {
        FixedSLPMessage msg = (FixedSLPMessage) getEmptyMessage();
        try
        {
            msg.buildSrvRply(xid, languageTag, errorCode, urlEntryVector);
        } catch (ServiceLocationException e)
        {
            msg = null;
        }
        return msg;
    }
}
