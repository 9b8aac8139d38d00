package us.quadenia.slp;

/**
 * An SLP message extension: a 2-byte extension id and the 3-byte offset of
 * the next extension (0 for the last one), followed by the extension's data.
 * The mesh-forwarding extension (id 6) holds a 1-byte action, an 8-byte
 * timestamp and an AcceptID. The data of other extension ids is not read.
 */
public class SLPExtension
{
    public static final int MESH_FORWARD_ID = 0x0006;

    private int _id;
    private int _nextExtensionOffset;
    private int _action;
    private long _timestamp;
    private AcceptID _acceptId;

    private SLPExtension(int id)
    {
        _id = id;
    }

    /**
     * @param action 1 asks the DA to forward the message, 2 marks it as forwarded
     * @param timestamp the time the registration was received
     */
    public static SLPExtension MeshForwardExtension(int action, long timestamp, AcceptID acceptId)
    {
        SLPExtension ext = new SLPExtension(MESH_FORWARD_ID);
        ext._action = action;
        ext._timestamp = timestamp;
        ext._acceptId = acceptId;
        return ext;
    }

    /** @return the extension at offset, or null if the buffer can't hold one there */
    public static SLPExtension readFrom(byte[] data, int offset)
    {
        if (offset < 0 || data.length - offset < 5)
            return null;
        SLPExtension ext = new SLPExtension(((data[offset] & 0xFF) << 8) | (data[offset + 1] & 0xFF));
        ext._nextExtensionOffset = ((data[offset + 2] & 0xFF) << 16) | ((data[offset + 3] & 0xFF) << 8) | (data[offset + 4] & 0xFF);
        int pos = offset + 5;
        if (ext._id == MESH_FORWARD_ID)
        {
            if (data.length - pos < 9)
                return null;
            ext._action = data[pos++] & 0xFF;
            for (int i = 0; i < 8; i++)
                ext._timestamp = (ext._timestamp << 8) | (data[pos++] & 0xFF);
            ext._acceptId = new AcceptID(0L, "");
            try
            {
                ext._acceptId.readFrom(data, pos);
            }
            catch (ServiceLocationException e)
            {
                return null;
            }
        }
        return ext;
    }

    public int getNextExtensionOffset()
    {
        return _nextExtensionOffset;
    }

    /** Writes the extension with a next offset of 0; returns the position after it. */
    public int writeTo(byte[] data, int offset) throws ServiceLocationException
    {
        if (data.length - offset < 5 + (_id == MESH_FORWARD_ID ? 9 : 0))
            throw new ServiceLocationException((short) 22);
        int pos = offset;
        data[pos++] = (byte) (_id >>> 8);
        data[pos++] = (byte) _id;
        data[pos++] = 0;
        data[pos++] = 0;
        data[pos++] = 0;
        if (_id == MESH_FORWARD_ID)
        {
            data[pos++] = (byte) _action;
            for (int i = 7; i >= 0; i--)
                data[pos++] = (byte) (_timestamp >>> (8 * i));
            pos = _acceptId.writeTo(data, pos);
        }
        return pos;
    }
}
