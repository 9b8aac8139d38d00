/*
 * Builds and parses version-2 Service Location Protocol messages in one reusable byte buffer sized
 * to the configured MTU. Static factories such as SrvRqst or DAAdvert create an empty message,
 * write a fixed header with setHeader and then write the body fields; when a field fails with the
 * overflow error, the message is marked overflowed. Sending first calls
 * setLengthAndExtensionOffsets to patch the total length and the extension offset chain into the
 * header, then writes the buffer to a TCP stream or a UDP datagram. Receiving fills the same
 * buffer from a socket. The caller must then run parseSLPHeader and parseSLPMessageBody in that
 * order, which decode the header, the body for its function ID, and any extensions into the fields
 * the getters return.
 */
package us.quadenia.slp;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.util.Vector;

import us.quadenia.slp.misc.IntVector;

/**
 * Instances are reused across operations: setHeader and both receive methods start with cleanMsg.
 * The builders and the public entry points that touch the buffer synchronize on the instance, so a
 * build, send, receive or parse on one message is not interleaved with another.
 */
public class SLPMessage
{
    /**
     * Twelve fixed header bytes plus the two-byte length of the language tag; parseSLPHeader
     * rejects any buffer shorter than this.
     */
    protected static final int SLP_HEADER_LENGTH = 14;
    
    /**
     * Return the "All Strings" list 
     */
    public static final String ALL_STRINGS = "*";

    // Function IDs
    public static final int SrvRqst = 1;
    public static final int SrvRply = 2;
    public static final int SrvReg = 3;
    public static final int SrvDeReg = 4;
    public static final int SrvAck = 5;
    public static final int AttrRqst = 6;
    public static final int AttrRply = 7;
    public static final int DAAdvert = 8;
    public static final int SrvTypeRqst = 9;
    public static final int SrvTypeRply = 10;
    public static final int SAAdvert = 11;
    /**
     * parseSLPHeader accepts only IDs from SrvRqst to DataRqst, that is 1 to 12, so an ID added
     * above 12 must also widen that check and the parseSLPMessageBody switch.
     */
    public static final int DataRqst = 12;

    /**
     * Reads the MTU from the shared configuration into the static _MTU, so each construction
     * resets the size used by every later getEmptyMessage call; if the configuration cannot be
     * loaded, 1400 bytes is used. No buffer is allocated here; getEmptyMessage assigns it.
     */
    protected SLPMessage()
    {
        try
        {
            _slpConfig = SLPConfig.getSLPConfig();
            _MTU = _slpConfig.getMTU();
        } catch (ServiceLocationException e)
        {
            _MTU = 1400;
        }
        _currentPosition = 0;
    }

    /**
     * Allocates a buffer of exactly _MTU bytes, so a built message cannot grow past the MTU and a
     * received one must fit in it. Every static factory in this class starts from here.
     */
    public static SLPMessage getEmptyMessage()
    {
        SLPMessage _retMsg = new SLPMessage();
        _retMsg._bufferLength = _MTU;
        _retMsg._messageBytes = new byte[_retMsg._bufferLength];
        return _retMsg;
    }

    public int getXID()
    {
        return _XID;
    }

    public int getFunctionId()
    {
        return _functionId;
    }

    public int getVersion()
    {
        return _version;
    }

    public String getLanguageTag()
    {
        return _languageTag;
    }

    public boolean isFresh()
    {
        return _fresh;
    }

    public boolean isRequestMulticast()
    {
        return _requestMCast;
    }

    public boolean getOverflowFlag()
    {
        return _overflow;
    }
    
    public String getPRList()
    {
        return _prList;
    }
    
    public String getServiceType()
    {
        return _serviceType;
    }
    
    public String getServiceTypeList()
    {
        return _serviceTypeList;
    }
    
    public String getNamingAuthority()
    {
        return _namingAuthority;
    }
    
    public String getTagList()
    {
        return _tagList;
    }
    
    public String getScopeList()
    {
        return _scopeList;
    }
    
    public String getPredicate()
    {
        return _predicate;
    }
    
    public String getSPI()
    {
        return _SPI;
    }
    
    public int getErrorCode()
    {
        return _errorCode;
    }
    
    public Vector getURLEntryVector()
    {
        return _urlEntryVector;
    }
    
    public URLEntry getURLEntry()
    {
        return _urlEntry;
    }

    public String getAttributeList()
    {
        return _attributeList;
    }
    
    public Vector getAuthenticationBlockVector()
    {
        return _authenticationBlockVector;
    }
    
    public long getDAStatelessBootTimestamp()
    {
        return _daTimestamp;
    }
    
    public String getURL()
    {
        return _URL;
    }
    
    public Vector getExtensionVector()
    {
        return _extensionVector;
    }
    
    public AcceptID getAcceptID()
    {
        return _acceptId;
    }
    
    public InetAddress getInetAddress()
    {
        return _address;
    }
    
    public int getPortNumber()
    {
        return _port;
    }

    /**
     * Resets all state, then writes the 12 fixed header bytes and the language tag, leaving the
     * cursor just past the tag where the body begins. If the tag does not fit, the shared overflow
     * exception is thrown outside the builders' try blocks, so the static factory returns null
     * instead of an overflowed message.
     */
    protected synchronized void setHeader(int functionId, boolean fresh, boolean requestMCast, int xid, String languageTag)
            throws ServiceLocationException
    {
        cleanMsg();
        _functionId = functionId;
        _fresh = fresh;
        _requestMCast = requestMCast;
        _XID = xid;
        _languageTag = languageTag;

        _currentPosition = 0;

        // Byte 0 is the version, which is 2 after cleanMsg; byte 1 is the function ID.
        _messageBytes[0] = (byte) (_version & 0xFF);

        _messageBytes[1] = (byte) (_functionId & 0xFF);
        // Bytes 2 to 4 hold the 24-bit total length, unknown until the body is complete, so they
        // are zeroed now and patched before sending.
        _messageBytes[3] = _messageBytes[4] = _messageBytes[2] = 0;
        // _reserved is zero after cleanMsg, so only the fresh bit 0x4000 and the multicast bit
        // 0x2000 can be set here; the overflow bit 0x8000 is added later by setOverflow.
        if (_fresh)
            _reserved |= 0x4000;
        if (_requestMCast)
            _reserved |= 0x2000;
        _messageBytes[5] = (byte) ((_reserved >>> 8) & 0xFF);
        _messageBytes[6] = (byte) ((_reserved >>> 0) & 0xFF);
        // Bytes 7 to 9 are the offset of the first extension, where zero means none;
        // setLengthAndExtensionOffsets fills them in if extensions are added.
        _messageBytes[9] = _messageBytes[8] = _messageBytes[7] = 0;       

        // Only the low 16 bits of the XID are sent; for example, 0x12345 is written as 0x23 0x45.
        _messageBytes[10] = (byte) ((_XID >>> 8) & 0xFF);
        _messageBytes[11] = (byte) ((_XID >>> 0) & 0xFF);


        _currentPosition = 12;
        writeUTF(_languageTag);
    }
    
    /**
     * Returns every decoded and built field to its empty value so that a reused instance carries
     * nothing from its previous message, but the byte buffer itself is not cleared. Vectors are
     * emptied in place rather than replaced. Because a builder stores the caller's vector
     * reference, the caller's vector is emptied as well.
     */
    protected void cleanMsg()
    {
    	_XID = 0;
    	_languageTag = null;
    	_acceptId = null;
        _version = 2;
        _functionId = 0;
        _reserved = 0;
        _length = 0;
        _overflow = false;
        _fresh = false;
        _requestMCast = false;
        if (_extensionOffsets != null)
        	_extensionOffsets.removeAll();
        if (_authenticationBlockVector != null)
        	_authenticationBlockVector.removeAllElements();
        _daTimestamp = -1;
        _errorCode = 0;
        if (_extensionVector != null)
        	_extensionVector.removeAllElements();
        _predicate = null;
        _prList = null;
        _scopeList = null;
        _serviceType = null;
        _serviceTypeList = null;
        _tagList = null;
        _namingAuthority = null;
        _SPI = null;
        _URL = null;
        _attributeList = null;
        _urlEntry = null;
       	if (_urlEntryVector != null)
           	_urlEntryVector.removeAllElements();
        _address = null;
        _port = 0;
        // A freshly cleaned message counts as modified, so the next send recomputes the header
        // length; parsing stays off until parseSLPHeader turns it on.
        _modifying = true;
        _parsing = false;
    }

    /**
     * Writes at the cursor and advances it past the two length bytes and the encoded text. On
     * overflow the cursor is left unchanged, because the size check runs before anything is
     * written.
     */
    protected void writeUTF(String string) throws ServiceLocationException
    {
        _currentPosition = writeUTFStringToArray(string, _messageBytes, _currentPosition);
    }

    /**
     * Encodes in two passes. The first totals the UTF-8 byte count; the second writes a two-byte
     * big-endian length followed by the bytes and returns the position after the last byte. A char
     * up to 0x7F takes one byte, up to 0x7FF two bytes, and a valid surrogate pair four bytes; any
     * other char, including a lone surrogate, takes three. For example, "é" (U+00E9) counts as 2
     * and is written as 00 02 C3 A9.
     */
    public static int writeUTFStringToArray(String string, byte[] array, int start) throws ServiceLocationException
    {
        int strlen = string.length();
        int utflen = 0;
        int c;

        char[] charr = new char[strlen];

        int curpos = start;
        string.getChars(0, strlen, charr, 0);

        for (int i = 0; i < strlen; i++)
        {
            c = charr[i];
            if (c <= 0x007F)
            {
                utflen++;
            } else if (Character.isHighSurrogate((char) c) && i + 1 < strlen && Character.isLowSurrogate(charr[i + 1]))
            {
                utflen += 4;
                i++;
            } else if (c > 0x07FF)
            {
                utflen += 3;
            } else
            {
                utflen += 2;
            }
        }

        // Rejects text longer than the 16-bit length field can express, or longer than the space
        // left after the two length bytes; nothing has been written yet, so the array is untouched
        // on failure.
        if ((utflen > 65535) || (utflen > array.length - start - 2))
        {
            throw BUFFER_OVERFLOW; // utf8 encoding too long
        }

        array[curpos++] = (byte) ((utflen >>> 8) & 0xFF);
        array[curpos++] = (byte) ((utflen >>> 0) & 0xFF);

        for (int i = 0; i < strlen; i++)
        {
            c = charr[i];
            if (c <= 0x007F)
            {
                array[curpos++] = (byte) c;
            } else if (Character.isHighSurrogate((char) c) && i + 1 < strlen && Character.isLowSurrogate(charr[i + 1]))
            {
                // Combines the pair into one code point above 0xFFFF and emits it as a four-byte
                // sequence, consuming both chars.
                int cp = Character.toCodePoint((char) c, charr[++i]);
                array[curpos++] = (byte) (0xF0 | ((cp >> 18) & 0x07));
                array[curpos++] = (byte) (0x80 | ((cp >> 12) & 0x3F));
                array[curpos++] = (byte) (0x80 | ((cp >> 6) & 0x3F));
                array[curpos++] = (byte) (0x80 | (cp & 0x3F));
            } else if (c > 0x07FF)
            {
                array[curpos++] = (byte) (0xE0 | ((c >> 12) & 0x0F));
                array[curpos++] = (byte) (0x80 | ((c >> 6) & 0x3F));
                array[curpos++] = (byte) (0x80 | ((c >> 0) & 0x3F));
            } else
            {
                array[curpos++] = (byte) (0xC0 | ((c >> 6) & 0x1F));
                array[curpos++] = (byte) (0x80 | ((c >> 0) & 0x3F));
            }
        }
        return curpos;
    }

    /**
     * Each fixed-width writer checks that all of its bytes fit before writing any of them, then
     * stores the value big-endian. On overflow the cursor is unchanged, so the message keeps every
     * field written before the failing one.
     */
    protected void writeByte(int val) throws ServiceLocationException
    {
        if (_currentPosition < _bufferLength)
        {
            _messageBytes[_currentPosition++] = (byte) (val & 0xFF);
        } else
        {
            throw BUFFER_OVERFLOW;
        }
    }

    /**
     * The test _currentPosition + 1 < _bufferLength means both bytes fit; with a 1400-byte buffer,
     * the last accepted start is 1398.
     */
    protected void write2ByteInt(int val) throws ServiceLocationException
    {
        if (_currentPosition + 1 < _bufferLength)
        {
            _messageBytes[_currentPosition++] = (byte) ((val >>> 8) & 0xFF);
            _messageBytes[_currentPosition++] = (byte) ((val >>> 0) & 0xFF);
        } else
        {
            throw BUFFER_OVERFLOW;
        }
    }

    protected void write3ByteInt(int val) throws ServiceLocationException
    {
        if (_currentPosition + 2 < _bufferLength)
        {
            _messageBytes[_currentPosition++] = (byte) ((val >>> 16) & 0xFF);
            _messageBytes[_currentPosition++] = (byte) ((val >>> 8) & 0xFF);
            _messageBytes[_currentPosition++] = (byte) ((val >>> 0) & 0xFF);
        } else
        {
            throw BUFFER_OVERFLOW;
        }
    }

    /**
     * Writes only the low 32 bits of the long, most significant byte first.
     */
    protected void write4ByteInt(long val) throws ServiceLocationException
    {
        if (_currentPosition + 3 < _bufferLength)
        {
            _messageBytes[_currentPosition++] = (byte) ((val >>> 24) & 0xFF);
            _messageBytes[_currentPosition++] = (byte) ((val >>> 16) & 0xFF);
            _messageBytes[_currentPosition++] = (byte) ((val >>> 8) & 0xFF);
            _messageBytes[_currentPosition++] = (byte) ((val >>> 0) & 0xFF);
        } else
        {
            throw BUFFER_OVERFLOW;
        }
    }

    /**
     * AcceptID writes its own encoding and returns the new cursor position.
     */
    protected void writeAcceptId(AcceptID acceptId) throws ServiceLocationException
    {
        _currentPosition = acceptId.writeTo(_messageBytes, _currentPosition);
    }
    
    /**
     * Writes a two-byte count, zero for a null vector, then each URLEntry through its own writeTo,
     * which returns the next free position.
     */
    protected void writeURLEntryVector(Vector urlEntryVector) throws ServiceLocationException
    {
        int urlEntryVectorLenght = 0;
        if (urlEntryVector != null)
        {
            urlEntryVectorLenght = urlEntryVector.size();
        }
        write2ByteInt(urlEntryVectorLenght);
        for (int i = 0; i < urlEntryVectorLenght; i++)
        {
            _currentPosition = ((URLEntry) urlEntryVector.elementAt(i)).writeTo(_messageBytes, _currentPosition);
        }
    }

    protected void writeAuthenticationBlockVector(Vector authBlockVector) throws ServiceLocationException
    {
        int authBlockVectorLenght = 0;
        if (authBlockVector != null)
        {
        	authBlockVectorLenght = authBlockVector.size();
        }
        // The block count is written as one byte, and a null vector gives a count of zero.
        writeByte(authBlockVectorLenght);
        // Each block encodes itself at the cursor and returns the next free position.
        for (int i = 0; i < authBlockVectorLenght; i++)
        {
            _currentPosition = ((AuthenticationBlock) authBlockVector.elementAt(i)).writeTo(_messageBytes, _currentPosition);
        }
    }

    /**
     * Records overflow both in the field and in the buffer, by setting the top flag bit, 0x80 of
     * byte 5, which setHeader wrote. The bytes already written stay in place, so a send transmits
     * the body up to the last field that fit, with the overflow flag set.
     */
    protected void setOverflow()
    {
        _overflow = true;
        _messageBytes[5] = (byte) (_messageBytes[5] | 0x80);
    }

    /**
     * Reads a one-byte block count at the cursor, then that many blocks, each decoded by
     * AuthenticationBlock.readFrom, which returns the position after the block. Blocks are
     * appended to the existing vector, which cleanMsg has emptied, or to a new one sized for the
     * count. A count of zero adds nothing and leaves the field as it was, possibly null.
     */
    protected void readAuthenticationBlockVector() throws ServiceLocationException
    {
        int authBlockVectorLength = 0;
        if ((_messageBytes.length - _currentPosition) < 1)
        {
            throw new ServiceLocationException((short) 2);
        }
        authBlockVectorLength = (_messageBytes[_currentPosition++] & 0xFF);
        if (authBlockVectorLength > 0)
        {
            if (_authenticationBlockVector == null)
            {
            	_authenticationBlockVector = new Vector(authBlockVectorLength);
            }
            for (int i = 0; i < authBlockVectorLength; i++)
            {
                AuthenticationBlock aBlock = new AuthenticationBlock(0, 0L, null, null);
                _currentPosition = aBlock.readFrom(_messageBytes, _currentPosition);
                _authenticationBlockVector.addElement(aBlock);
            }
        }
    }

    protected void readURLEntryVector() throws ServiceLocationException
    {
        int numberUrlEntries = 0;
        if ((_messageBytes.length - _currentPosition) < 2)
        {
            throw new ServiceLocationException((short) 2);
        }
        numberUrlEntries = (_messageBytes[_currentPosition++] & 0xFF) << 8;
        numberUrlEntries += (_messageBytes[_currentPosition++] & 0xFF) << 0;
        if (numberUrlEntries > 0)
        {
            if (_urlEntryVector == null)
            {
            	_urlEntryVector = new Vector(numberUrlEntries);
            }
            for (int i = 0; i < numberUrlEntries; i++)
            {
                URLEntry uEntry = new URLEntry(0, null, null);
                _currentPosition = uEntry.readFrom(_messageBytes, _currentPosition);
                String pckAddressTag = "packageAddress";
                if(uEntry.getURL().indexOf(pckAddressTag)!=-1)
                {
                	uEntry.appendAttrToUrl("(DAIPAddress="+_address.getHostAddress()+")");
                    
                }
                else
                {
                	uEntry.appendAttrToUrl("(packageAddress="+_address.getHostAddress()+")");
                }
                _urlEntryVector.addElement(uEntry);
            }
        }
    }

    /**
     * Replaces any previous entry with one freshly decoded at the cursor.
     */
    protected void readURLEntry() throws ServiceLocationException
    {
        _urlEntry = new URLEntry(0, null, null);
        _currentPosition = _urlEntry.readFrom(_messageBytes, _currentPosition);
    }

    /**
     * Reads a two-byte big-endian length at the cursor, then that many UTF-8 bytes. For bytes 00
     * 03 61 62 63 it returns "abc" and advances the cursor by five. A length of 0xFFFF is not
     * followed by text; it yields ALL_STRINGS and advances only past the length.
     */
    protected String readUTF() throws ServiceLocationException
    {
        int utfLength;
        String ret;
        if ((_messageBytes.length - _currentPosition) < 2)
        {
            throw new ServiceLocationException((short) 2);
        }
        utfLength = (_messageBytes[_currentPosition++] & 0xFF) << 8;
        utfLength += (_messageBytes[_currentPosition++] & 0xFF) << 0;
        if (utfLength != 0xFFFF)
        {
            ret = readUTFStringFromArray(_messageBytes, _currentPosition, utfLength);
            _currentPosition += utfLength;
        } else
        {
            ret = SLPMessage.ALL_STRINGS;
        }
        return ret;
    }

    /**
     * Writes the extension at the cursor and records its start offset, so that
     * setLengthAndExtensionOffsets can chain it into the header before sending. Nothing happens on
     * an overflowed message, or while a received message sits between parseSLPHeader and
     * parseSLPMessageBody. If writing fails, the message is marked overflowed, and the extension
     * and its offset are still recorded at the unchanged cursor.
     */
    public synchronized void addExtension(SLPExtension extension)
    {
        if (!_overflow && !_parsing)
        {
            int extensionOffset = _currentPosition;
            if (_extensionOffsets == null)
            {
                _extensionOffsets = new IntVector(1);
            }
            if (_extensionVector == null)
            {
                _extensionVector = new Vector(1);
            }
            try
            {
                _currentPosition = extension.writeTo(_messageBytes, _currentPosition);
            } catch (ServiceLocationException e)
            {
                setOverflow();
            }
            _extensionVector.addElement(extension);
            _extensionOffsets.addElement(extensionOffset);
            _modifying = true;
        }
    }

    /**
     * Runs only on a built or changed message, never during parsing, and only once per change,
     * because it clears _modifying. It writes the cursor position into bytes 2 to 4 as the 24-bit
     * total length, then links the extensions. The first offset goes into header bytes 7 to 9, and
     * each later offset goes into the previous extension's next-offset field, two bytes past that
     * extension's start.
     */
    protected synchronized void setLengthAndExtensionOffsets()
    {
        if (!_parsing && _modifying)
        {
            int i;
            _length = _currentPosition;
            _messageBytes[2] = (byte) ((_length >>> 16) & 0xFF);
            _messageBytes[3] = (byte) ((_length >>> 8) & 0xFF);
            _messageBytes[4] = (byte) ((_length >>> 0) & 0xFF);
            if (_extensionOffsets != null)
            {
                int n = _extensionOffsets.getNumberOfElements();
                // Position 7 is the header's first-extension field. With extensions at 60 and 80,
                // 60 goes to bytes 7 to 9 and 80 to bytes 62 to 64; the last extension's own
                // next-offset field is left as its writeTo produced it.
                int pos = 3 * 2 + 1;
                for (i = 0; i < n; i++)
                {
                    int nextExtensionOffset = _extensionOffsets.getElementAt(i);
                    _messageBytes[pos++] = (byte) ((nextExtensionOffset >>> 16) & 0xFF);
                    _messageBytes[pos++] = (byte) ((nextExtensionOffset >>> 8) & 0xFF);
                    _messageBytes[pos++] = (byte) ((nextExtensionOffset >>> 0) & 0xFF);
                    pos = nextExtensionOffset + 2;
                }
            }
            _modifying = false;
        }
    }

    /**
     * Reads one stream-framed message into the buffer and records the peer's address and port. The
     * bytes are not decoded here, so parseSLPHeader must follow. Any I/O failure, or a stream that
     * ends early, becomes error code 19.
     */
    public synchronized void receiveSLPMessage(Socket socket) throws ServiceLocationException
    {
        cleanMsg();
        try
        {
            // First reads the five bytes that hold the version, the function ID and the 24-bit
            // length, looping because a stream read may return fewer bytes than asked.
            int needed = 5;
            _address = socket.getInetAddress(); 
            _port = socket.getPort();    
            InputStream is = socket.getInputStream();
            int count = is.read(_messageBytes, 0, 5);
            int offset = count;
            while ((count != -1) && (offset < needed))
            {
                count = is.read(_messageBytes, offset, needed - offset);
                if (count > 0)
                {
                    offset += count;
                }
            }
            // Decodes the declared total length from bytes 2 to 4; a message larger than the
            // buffer is refused with the shared overflow exception before more is read.
            needed = (_messageBytes[2] & 0xFF) << 16;
            needed += (_messageBytes[3] & 0xFF) << 8;
            needed += (_messageBytes[4] & 0xFF) << 0;
            if (needed > _messageBytes.length)
            {
                throw BUFFER_OVERFLOW;
            }
            // Reads until the declared length is in the buffer. Each read stops at the declared
            // length, so bytes that follow this message on the stream are left there. A stream
            // that ends before the declared length gives an exception.
            while ((count != -1) && (offset < needed))
            {
                count = is.read(_messageBytes, offset, needed - offset);
                if (count > 0)
                {
                    offset += count;
                }
            }
            if (offset < needed)
            {
                throw new ServiceLocationException((short) 19);
            }
        } catch (IOException e)
        {
            throw new ServiceLocationException((short) 19);
        }
    }

    /**
     * Receives one datagram straight into the buffer, at most _bufferLength bytes, and records the
     * sender; the standard DatagramSocket discards any part of a larger datagram. SocketException
     * and InterruptedIOException, which includes a receive timeout, are rethrown unchanged, so
     * callers can tell a closed or timed-out socket from other I/O errors, which become error code
     * 19.
     */
    public synchronized void receiveSLPMessage(DatagramSocket socket) throws ServiceLocationException, SocketException, InterruptedIOException
    {
        cleanMsg();
        DatagramPacket pkt = new DatagramPacket(_messageBytes, _bufferLength);
        try
        {
            socket.receive(pkt);
            _address = pkt.getAddress();
            _port = pkt.getPort();
        } catch (SocketException e)
        {
            throw e;
        } catch (InterruptedIOException e)
        {
            throw e;
        } catch (IOException e)
        {
            throw new ServiceLocationException((short) 19);
        }
    }

    /**
     * Patches the length and extension offsets, then writes exactly _length bytes to the stream;
     * the peer is recorded so that getInetAddress and getPortNumber report where the message went.
     */
    public synchronized void sendSLPMessage(Socket socket) throws ServiceLocationException
    {
        setLengthAndExtensionOffsets();
        try
        {
        	
            _address = socket.getInetAddress(); 
            _port = socket.getPort();    
            socket.getOutputStream().write(_messageBytes, 0, _length);
        } catch (IOException e)
        {
            throw new ServiceLocationException((short) 19);
        }
    }


    /**
     * Works like the stream send, but the first _length bytes go out as a single datagram to the
     * given address and port, which are recorded as the peer.
     */
    public synchronized void sendSLPMessage(DatagramSocket socket, InetAddress address, int port) throws ServiceLocationException
    {
        setLengthAndExtensionOffsets();
        _address = address; 
        _port = port; 
        DatagramPacket pkt = new DatagramPacket(_messageBytes, _length, address, port);
        try
        {
            socket.send(pkt);
        } catch (IOException e)
        {
            throw new ServiceLocationException((short) 19);
        }
    }

    /**
     * Decodes the body for the function ID read by parseSLPHeader, then the extensions. It does
     * nothing unless parseSLPHeader has succeeded since the last clean, and it runs only once per
     * header, since it clears _parsing.
     */
    public synchronized void parseSLPMessageBody() throws ServiceLocationException
    {
        if (_parsing)
        {
            switch (_functionId)
            {
            case SrvRqst:
                parseSrvRqst();
                break;
            case SrvRply:
                parseSrvRply();
                break;
            case SrvReg:
                parseSrvReg();
                break;
            case SrvDeReg:
                parseSrvDeReg();
                break;
            case SrvAck:
                parseSrvAck();
                break;
            case AttrRqst:
                parseAttrRqst();
                break;
            case AttrRply:
                parseAttrRply();
                break;
            case DAAdvert:
                parseDAAdvert();
                break;
            case SrvTypeRqst:
                parseSrvTypeRqst();
                break;
            case SrvTypeRply:
                parseSrvTypeRply();
                break;
            case SAAdvert:
                parseSAAdvert();
                break;
            case DataRqst:
            	parseDataRqst();
                break;
            default:
                throw new ServiceLocationException((short) 2);
            }
            // Extensions are found by their absolute offsets rather than by the cursor. Setting
            // the cursor to the declared length and clearing _parsing afterwards lets addExtension
            // append after the received content. Clearing _modifying keeps a send from rewriting
            // the header until something changes.
            parseExtensions();
            _currentPosition = _length;
            _parsing = false;
            _modifying = false;
        }
    }

    /**
     * Decodes and checks the fixed header and the language tag into locals, and copies them to the
     * fields only after every check has passed, so a rejected header changes no state. It rejects
     * a version other than 2, a function ID outside 1 to 12, the overflow bit, and a declared
     * length larger than the buffer. On success the cursor sits at the start of the body and
     * _parsing is on, as parseSLPMessageBody requires.
     */
    public synchronized void parseSLPHeader() throws ServiceLocationException
    {
        int nextPosition;
        int version;
        int funcId;
        int msgLen;
        int flags;
        boolean overflow;
        boolean fresh;
        boolean requestMCast;
        IntVector vector = null;
        int extOffset;
        int xid;
        int langTagLen;
        String langTag;

        if (_messageBytes.length >= SLP_HEADER_LENGTH)
        {
            nextPosition = 0;
            version = (_messageBytes[nextPosition++] & 0xFF);
            if (version != 2)
            {
                throw new ServiceLocationException((short) 2);
            }
            funcId = (_messageBytes[nextPosition++] & 0xFF);
            if (funcId < SrvRqst || funcId > DataRqst)
            {
                throw new ServiceLocationException((short) 2);
            }
            msgLen = (_messageBytes[nextPosition++] & 0xFF) << 16;
            msgLen += (_messageBytes[nextPosition++] & 0xFF) << 8;
            msgLen += (_messageBytes[nextPosition++] & 0xFF) << 0;
            // The flags word uses 0x8000 for overflow, 0x4000 for fresh and 0x2000 for request
            // multicast; the whole word is kept in _reserved as received.
            flags = (_messageBytes[nextPosition++] & 0xFF) << 8;
            flags += (_messageBytes[nextPosition++] & 0xFF) << 0;
            overflow = ((flags & 0x8000) == 0x8000);
            if (overflow || (msgLen > _messageBytes.length))
            {
                throw BUFFER_OVERFLOW;
            }
            fresh = ((flags & 0x4000) == 0x4000);
            requestMCast = ((flags & 0x2000) == 0x2000);
            // A nonzero 24-bit offset becomes the first element of the offset list that
            // parseExtensions follows; zero leaves the list null, meaning no extensions.
            extOffset = (_messageBytes[nextPosition++] & 0xFF) << 16;
            extOffset += (_messageBytes[nextPosition++] & 0xFF) << 8;
            extOffset += (_messageBytes[nextPosition++] & 0xFF) << 0;
            if (extOffset != 0)
            {
                if (extOffset > 0)
                {
                    vector = new IntVector(1);
                    vector.addElement(extOffset);
                } else
                {
                    throw new ServiceLocationException((short) 2);
                }
            }
            xid = (_messageBytes[nextPosition++] & 0xFF) << 8;
            xid += (_messageBytes[nextPosition++] & 0xFF) << 0;
            // The language tag's byte length comes next; readUTFStringFromArray checks it against
            // the buffer before decoding.
            langTagLen = (_messageBytes[nextPosition++] & 0xFF) << 8;
            langTagLen += (_messageBytes[nextPosition++] & 0xFF) << 0;
            langTag = readUTFStringFromArray(_messageBytes, nextPosition, langTagLen);
            nextPosition += langTagLen;
            
            
            _version = version;
            _functionId = funcId;
            _length = msgLen;
            _reserved = flags;
            _overflow = overflow;
            _fresh = fresh;
            _requestMCast = requestMCast;
            _extensionOffsets = vector;
            _XID = xid;
            _languageTag = langTag;
            _currentPosition = nextPosition;
            _parsing = true;
            
        } else
        {
            throw new ServiceLocationException((short) 2);
        }
    }

    /**
     * Decodes utflen bytes from start as UTF-8 after checking that they lie inside the array. A
     * null array, a negative start or length, or a range past the end gives error code 2, and a
     * zero length gives an empty string.
     */
    public static String readUTFStringFromArray(byte[] array, int start, int utflen) throws ServiceLocationException
    {
        String retString = "";
        if ((array == null) || (utflen < 0) || (start < 0) || (utflen > array.length - start))
        {
            throw new ServiceLocationException((short) 2);
        }
        
        try {
			retString = new String(array, start, utflen, "UTF-8");
		} catch (UnsupportedEncodingException e) {
            throw new ServiceLocationException((short) 2);
		}

        return retString;
    }

    /**
     * Follows the chain of extensions from the header's offset, adding each extension to a new
     * _extensionVector and each later offset to _extensionOffsets. The walk continues only while
     * the next offset is greater than the previous one and inside the buffer, so it always ends,
     * even on a looping chain. For example, a first extension at 40 pointing to 52, whose own next
     * offset is 0, yields offsets [40, 52] and two extensions. If the first offset is outside the
     * buffer, or SLPExtension.readFrom returns null for it, the offset list is emptied.
     */
    protected void parseExtensions() throws ServiceLocationException
    {
        if (_extensionOffsets != null && _extensionOffsets.getNumberOfElements() > 0)
        {
            int offset = _extensionOffsets.getElementAt(0);
            SLPExtension extension = (offset > 0 && offset < _messageBytes.length) ? SLPExtension.readFrom(_messageBytes, offset) : null;
            if (extension != null)
            {
                _extensionVector = new Vector(1);
                _extensionVector.addElement(extension);
                SLPExtension nextExt = null;
                int nextOffset = extension.getNextExtensionOffset();
                int prevOffset = offset;
                while (nextOffset > prevOffset && nextOffset < _messageBytes.length)
                {
					nextExt = SLPExtension.readFrom(_messageBytes, nextOffset);
					if (nextExt != null)
					{
						_extensionOffsets.addElement(nextOffset);
						_extensionVector.addElement(nextExt);
						prevOffset = nextOffset;
						nextOffset = nextExt.getNextExtensionOffset();
					}
					else
					{
						nextOffset = 0;
					}
                }
            } else
            {
                _extensionOffsets.removeAll();
            }
        }
    }
	/**
     * The version.
     */    
    protected int _version = 2;
    
    /**
     * The functionId.
     */    
    protected int _functionId;
    
    /**
     * The length.
     */    
    protected int _length;
    
    /**
     * The reserved.
     */    
    protected int _reserved;
    
    /**
     * The overflow flag.
     */    
    protected boolean _overflow;
    
    /**
     * The fresh flag.
     */    
    protected boolean _fresh;
    
    /**
     * The requestMCast flag.
     */    
    protected boolean _requestMCast;
    
    /**
     * The XID.
     */    
    protected int _XID;

    /**
     * The languageTag.
     */    
    protected String _languageTag;
    protected SLPConfig _slpConfig;
    /**
     * One buffer serves for building, sending and receiving; it is read and written in place, and
     * a receive overwrites it without clearing it first.
     */
    protected byte[] _messageBytes;
    /**
     * The capacity used by the write bounds checks and by the datagram receive; getEmptyMessage
     * sets it to _MTU.
     */
    protected int _bufferLength;
    /**
     * The single cursor. While building it is the next byte to write, and at send time it becomes
     * the total length in the header; while parsing it is the next byte to decode.
     */
    protected int _currentPosition;
    /**
     * Static, so it is shared by all messages and reset by each constructor.
     */
    protected static int _MTU;
    /**
     * True only between a successful parseSLPHeader and the matching parseSLPMessageBody; in that
     * window it blocks addExtension and the header patch.
     */
    protected boolean _parsing = false;
    /**
     * True whenever the buffer holds changes whose length and extension offsets have not yet been
     * written into the header.
     */
    protected boolean _modifying = true;
    protected boolean _inUse = false;
    /**
     * The peer address: the sender after a receive and the destination after a send.
     * readURLEntryVector copies it into each entry's URL.
     */
    protected InetAddress _address;   
    protected int _port;
    protected static final ServiceLocationException PARSE_ERROR = new ServiceLocationException((short) 2);
    /**
     * One shared exception instance with error code 22 is thrown for every overflow; the builders
     * test for code 22 to tell an overflow apart.
     */
    protected static final ServiceLocationException BUFFER_OVERFLOW = new ServiceLocationException((short) 22);
    protected String _prList;
    protected String _serviceType;
    protected String _serviceTypeList;
    protected String _scopeList;
    protected String _tagList;
    protected String _predicate;
    protected String _SPI;
    protected String _namingAuthority;
    /**
     * Starts at -1, but cleanMsg sets it to 0 before any build or receive.
     */
    protected int _errorCode = -1;
    protected Vector _urlEntryVector;
    protected URLEntry _urlEntry;
    protected String _attributeList;
    protected Vector _authenticationBlockVector;
    /**
     * Start offsets of the extensions in chain order. addExtension builds the list when building a
     * message; parseSLPHeader and parseExtensions build it when receiving one.
     */
    protected IntVector _extensionOffsets;
    protected Vector _extensionVector;
    protected String _URL;
    /**
     * -1 means no DA boot timestamp has been set or read.
     */
    protected long _daTimestamp = -1;
    protected Vector _peerDAVector;
    protected AcceptID _acceptId;
    

    /**
     * Each static factory follows one pattern: take a new empty message, run the matching builder,
     * and return null if the builder throws, which happens when setHeader cannot fit the language
     * tag. A body that does not fit still yields a message, marked overflowed and holding the
     * fields written before the failure.
     */
    public static SLPMessage AttrReply(int xid, String languageTag, int errorCode, String attrList, Vector authBlockList)
    {
        SLPMessage methodMessage = null;
        try
        {
            methodMessage = getEmptyMessage();
            methodMessage.buildAttrReply(xid, languageTag, errorCode, attrList, authBlockList);
        } catch (ServiceLocationException e)
        {
            methodMessage = null;
        }
        return methodMessage;
    }

    /**
     * Writes the two-byte error code, the attribute list and the authentication blocks after the
     * header. Inside the try, only error code 22 has an effect, marking the message overflowed.
     * The fields keep the full values passed in, even when their bytes were cut short.
     */
    protected final void buildAttrReply(int xid, String languageTag, int errorCode, String attrList, Vector authBlockList) throws ServiceLocationException
    {
        synchronized (this)
        {
            setHeader(AttrRply, false, false, xid, languageTag);
            try
            {
                _errorCode = errorCode;
                _attributeList = attrList;
                _authenticationBlockVector = authBlockList;
                write2ByteInt(errorCode);
                writeUTF(attrList);
                writeAuthenticationBlockVector(authBlockList);
            } catch (ServiceLocationException e1)
            {
                if (e1.getErrorCode() == 22)
                {
                    setOverflow();
                }
            }
        }
    }

    /**
     * The body layout mirrors buildAttrReply: a two-byte error code, the attribute list string,
     * then the authentication blocks.
     */
    private void parseAttrRply() throws ServiceLocationException
    {
        int si;
        if ((_messageBytes.length - _currentPosition) < 2)
        {
            throw new ServiceLocationException((short) 2);
        }
        si = (_messageBytes[_currentPosition++] & 0xFF) << 8;
        si += (_messageBytes[_currentPosition++] & 0xFF) << 0;
        _errorCode = si;
        _attributeList = readUTF();
        readAuthenticationBlockVector();
    }
	

    /**
     * moIntstLocal is passed to setHeader as the request-multicast flag.
     */
    public static SLPMessage AttrRqst(int xid, String languageTag, boolean moIntstLocal, String pList, String urlOrServiceType, String scopeList, String tagList, String spi)
    {
        SLPMessage methodMessage = null;
        try
        {
            methodMessage = getEmptyMessage();
            methodMessage.buildAttrRqst(xid, languageTag, moIntstLocal, pList, urlOrServiceType, scopeList, tagList, spi);
        } catch (ServiceLocationException e)
        {
            methodMessage = null;
        }
        return methodMessage;
    }

    /**
     * Writes five length-prefixed strings in a fixed order: pList, the URL or service type, the
     * scope list, the tag list and the SPI. parseAttrRqst reads them back in the same order, and
     * the URL or service type is stored as _URL.
     */
    protected final void buildAttrRqst(int xid, String languageTag, boolean moIntstLocal, String pList, String urlOrServiceType, String scopeList, String tagList, String spi) throws ServiceLocationException
    {
        synchronized (this)
        {
            setHeader(AttrRqst, false, moIntstLocal, xid, languageTag);
            try
            {
                _prList = pList;
                _URL = urlOrServiceType;
                _scopeList = scopeList;
                _tagList = tagList;
                _SPI = spi;
                writeUTF(pList);
                writeUTF(urlOrServiceType);
                writeUTF(scopeList);
                writeUTF(tagList);
                writeUTF(spi);
            } catch (ServiceLocationException e)
            {
                if (e.getErrorCode() == 22)
                {
                    setOverflow();
                }
            }
        }
    }

    /**
     * Reads the five strings in the order buildAttrRqst writes them; any of them comes back as
     * ALL_STRINGS if its length field is 0xFFFF.
     */
    private void parseAttrRqst() throws ServiceLocationException
    {
        _prList = readUTF();
        _URL = readUTF();
        _scopeList = readUTF();
        _tagList = readUTF();
        _SPI = readUTF();
    }
	

    /**
     * moIntstLocal becomes the request-multicast header flag, and the boot timestamp is sent as
     * its low 32 bits by write4ByteInt.
     */
    public static SLPMessage DAAdvert(int xid, String languageTag, boolean moIntstLocal, int errorCode, long bootTimestamp, String url, String scopeList, String attrList, String spi, Vector authBlockList)
    {
        SLPMessage methodMessage = getEmptyMessage();
        try
        {
            methodMessage.buildDAAdvert(xid, languageTag, moIntstLocal, errorCode, bootTimestamp, url, scopeList, attrList, spi, authBlockList);
        } catch (ServiceLocationException e)
        {
            methodMessage = null;
        }
        return methodMessage;
    }

    /**
     * The body order is: error code (2 bytes), boot timestamp (4 bytes), URL, scope list,
     * attribute list, SPI, then the authentication blocks. parseDAAdvert reads in this same order.
     */
    protected final void buildDAAdvert(int xid, String languageTag, boolean moIntstLocal, int errorCode, long bootTimestamp, String url, String scopeList, String attrList, String spi, Vector authBlockList) throws ServiceLocationException
    {
        synchronized (this)
        {
            setHeader(DAAdvert, false, moIntstLocal, xid, languageTag);
            try
            {
                _errorCode = errorCode;
                _daTimestamp = bootTimestamp;
                _URL = url;
                _scopeList = scopeList;
                _attributeList = attrList;
                _SPI = spi;
                _authenticationBlockVector = authBlockList;
                write2ByteInt(errorCode);
                write4ByteInt(bootTimestamp);
                writeUTF(url);
                writeUTF(scopeList);
                writeUTF(attrList);
                writeUTF(spi);
                writeAuthenticationBlockVector(authBlockList);
            } catch (ServiceLocationException e)
            {
                if (e.getErrorCode() == 22)
                {
                    setOverflow();
                }
            }
        }
    }

    /**
     * Needs at least the six fixed bytes of error code and timestamp before the strings; the
     * timestamp is assembled big-endian into an int before being stored in _daTimestamp.
     */
    private void parseDAAdvert() throws ServiceLocationException
    {
        int si,di;
        if ((_messageBytes.length - _currentPosition) < 6)
        {
            throw new ServiceLocationException((short) 2);
        }
        si = (_messageBytes[_currentPosition++] & 0xFF) << 8;
        si += (_messageBytes[_currentPosition++] & 0xFF) << 0;
        _errorCode = si;
        di = (_messageBytes[_currentPosition++] & 0xFF) << 24;
        di += (_messageBytes[_currentPosition++] & 0xFF) << 16;
        di += (_messageBytes[_currentPosition++] & 0xFF) << 8;
        di += (_messageBytes[_currentPosition++] & 0xFF) << 0;
        _daTimestamp = di;
        _URL = readUTF();
        _scopeList = readUTF();
        _attributeList = readUTF();
        _SPI = readUTF();
        readAuthenticationBlockVector();
    }
	

    public static SLPMessage DataRqst(int xid, String languageTag, AcceptID acceptId)
    {
        SLPMessage methodMessage = getEmptyMessage();
        try
        {
            methodMessage.buildDataRqst(xid, languageTag, acceptId);
        } catch (ServiceLocationException e)
        {
            methodMessage = null;
        }
        return methodMessage;
    }

    /**
     * The body is only the AcceptID, which encodes itself; parseDataRqst decodes it with
     * AcceptID.readFrom.
     */
    protected final void buildDataRqst(int xid, String languageTag, AcceptID acceptId) throws ServiceLocationException
    {
        synchronized (this)
        {
            setHeader(DataRqst, false, false, xid, languageTag);
            try
            {
            	_acceptId = acceptId;
            	writeAcceptId(_acceptId);
            } catch (ServiceLocationException e)
            {
                if (e.getErrorCode() == 22)
                {
                    setOverflow();
                }
            }
        }
    }

    /**
     * Decodes into a new AcceptID, replacing any earlier one, and moves the cursor past it.
     */
    private void parseDataRqst() throws ServiceLocationException
    {
    	_acceptId=new AcceptID(0L,"");
    	_currentPosition=_acceptId.readFrom(_messageBytes, _currentPosition);
    }
	
    

    public static SLPMessage SAAdvert(int xid, String languageTag, String sa, String scopeList, String attrList, Vector authBlockList)
    {
        SLPMessage methodMessage = getEmptyMessage();
        try
        {
            methodMessage.buildSAAdvert(xid, languageTag, sa, scopeList, attrList, authBlockList);
        } catch (ServiceLocationException e)
        {
            methodMessage = null;
        }
        return methodMessage;
    }

    /**
     * The body order is: the sa string, stored as _URL, then the scope list, the attribute list
     * and the authentication blocks. Both header flags are clear.
     */
    protected final void buildSAAdvert(int xid, String languageTag, String sa, String scopeList, String attrList, Vector authBlockList) throws ServiceLocationException
    {
        synchronized (this)
        {
            setHeader(SAAdvert, false, false, xid, languageTag);
            try
            {
                _URL = sa;
                _scopeList = scopeList;
                _attributeList = attrList;
                _authenticationBlockVector = authBlockList;
                writeUTF(sa);
                writeUTF(scopeList);
                writeUTF(attrList);
                writeAuthenticationBlockVector(authBlockList);
            } catch (ServiceLocationException e)
            {
                if (e.getErrorCode() == 22)
                {
                    setOverflow();
                }
            }
        }
    }

    /**
     * Reads in the order buildSAAdvert writes; the first string lands in _URL.
     */
    private void parseSAAdvert() throws ServiceLocationException
    {
        _URL = readUTF();
        _scopeList = readUTF();
        _attributeList = readUTF();
        readAuthenticationBlockVector();
    }
	

    public static SLPMessage SrvAck(int xid, String languageTag, int errorCode)
    {
        SLPMessage methodMessage = getEmptyMessage();
        try
        {
            methodMessage.buildSrvAck(xid, languageTag, errorCode);
        } catch (ServiceLocationException e)
        {
            methodMessage = null;
        }
        return methodMessage;
    }

    /**
     * The body is only the two-byte error code, which fits unless the language tag filled the
     * buffer.
     */
    protected final void buildSrvAck(int xid, String languageTag, int errorCode) throws ServiceLocationException
    {
        synchronized (this)
        {
            setHeader(SrvAck, false, false, xid, languageTag);
            try
            {
                _errorCode = errorCode;
                write2ByteInt(errorCode);
            } catch (ServiceLocationException e)
            {
                if (e.getErrorCode() == 22)
                {
                    setOverflow();
                }
            }
        }
    }

    /**
     * Needs two bytes at the cursor for the error code.
     */
    private void parseSrvAck() throws ServiceLocationException
    {
        int si;
        if ((_messageBytes.length - _currentPosition) < 2)
        {
            throw new ServiceLocationException((short) 2);
        }
        si = (_messageBytes[_currentPosition++] & 0xFF) << 8;
        si += (_messageBytes[_currentPosition++] & 0xFF) << 0;
        _errorCode = si;
    }
	

    public static SLPMessage SrvDeReg(int xid, String languageTag, String scopeList, URLEntry urlEntry, String tagList)
    {
        SLPMessage methodMessage = getEmptyMessage();
        try
        {
            methodMessage.buildSrvDeReg(xid, languageTag, scopeList, urlEntry, tagList);
        } catch (ServiceLocationException e)
        {
            methodMessage = null;
        }
        return methodMessage;
    }

    /**
     * The body order is: scope list, the URLEntry encoded by its own writeTo, then the tag list.
     * The entry is stored by reference.
     */
    protected final void buildSrvDeReg(int xid, String languageTag, String scopeList, URLEntry urlEntry, String tagList) throws ServiceLocationException
    {
        synchronized (this)
        {
            setHeader(SrvDeReg, false, false, xid, languageTag);
            try
            {
                _scopeList = scopeList;
                _urlEntry = urlEntry;
                _tagList = tagList;
                writeUTF(scopeList);
                _currentPosition = urlEntry.writeTo(_messageBytes, _currentPosition);
                writeUTF(tagList);
            } catch (ServiceLocationException e)
            {
                if (e.getErrorCode() == 22)
                {
                    setOverflow();
                }
            }
        }
    }

    /**
     * Reads in the order buildSrvDeReg writes, replacing _urlEntry with the decoded entry.
     */
    private void parseSrvDeReg() throws ServiceLocationException
    {
        _scopeList = readUTF();
        readURLEntry();
        _tagList = readUTF();
    }
	

    public static SLPMessage SrvReg(int xid, String languageTag, boolean fresh, URLEntry urlEntry, String serviceType, String scopeList, String attrList, Vector authBlockList)
    {
        SLPMessage methodMessage = getEmptyMessage();
        try
        {
            methodMessage.buildSrvReg(xid, languageTag, fresh, urlEntry, serviceType, scopeList, attrList, authBlockList);
        } catch (ServiceLocationException e)
        {
            methodMessage = null;
        }
        return methodMessage;
    }

    /**
     * fresh becomes the 0x4000 header flag. The body order is: URL entry, service type, scope
     * list, attribute list, authentication blocks. The authentication vector is the caller's own
     * and is emptied by the next cleanMsg on this message.
     */
    protected final void buildSrvReg(int xid, String languageTag, boolean fresh, URLEntry urlEntry, String serviceType, String scopeList, String attrList, Vector authBlockList) throws ServiceLocationException
    {
        synchronized (this)
        {
            setHeader(SrvReg, fresh, false, xid, languageTag);
            try
            {
                _urlEntry = urlEntry;
                _serviceType = serviceType;
                _scopeList = scopeList;
                _attributeList = attrList;
                _authenticationBlockVector = authBlockList;
                _currentPosition = urlEntry.writeTo(_messageBytes, _currentPosition);
                writeUTF(serviceType);
                writeUTF(scopeList);
                writeUTF(attrList);
                writeAuthenticationBlockVector(authBlockList);
            } catch (ServiceLocationException e)
            {
                if (e.getErrorCode() == 22)
                {
                    setOverflow();
                }
            }
        }
    }

    /**
     * Reads in the order buildSrvReg writes; the decoded entry replaces _urlEntry.
     */
    private void parseSrvReg() throws ServiceLocationException {
        readURLEntry();
        _serviceType = readUTF();
        _scopeList = readUTF();
        _attributeList = readUTF();
        readAuthenticationBlockVector();
    }
	

    public static SLPMessage SrvRply(int xid, String languageTag, int errorCode, Vector urlEntryVector)
    {
        SLPMessage methodMessage = getEmptyMessage();
        try
        {
            methodMessage.buildSrvRply(xid, languageTag, errorCode, urlEntryVector);
        } catch (ServiceLocationException e)
        {
            methodMessage = null;
        }
        return methodMessage;
    }

    /**
     * Writes the error code, then the entry count and the entries. The caller's vector is stored,
     * so a later cleanMsg on this message empties it.
     */
    protected final void buildSrvRply(int xid, String languageTag, int errorCode, Vector urlEntryVector) throws ServiceLocationException
    {
        synchronized (this)
        {
            setHeader(SrvRply, false, false, xid, languageTag);
            try
            {
                _errorCode = errorCode;
                _urlEntryVector = urlEntryVector;
                write2ByteInt(errorCode);
                writeURLEntryVector(urlEntryVector);
            } catch (ServiceLocationException e)
            {
                if (e.getErrorCode() == 22)
                {
                    setOverflow();
                }
            }
        }
    }
    
  int id=0;

    /**
     * After the error code, readURLEntryVector decodes the entries and tags each one with the
     * sender's address.
     */
    private void parseSrvRply() throws ServiceLocationException
    {
        int si;
        if ((_messageBytes.length - _currentPosition) < 2)
        {
            throw new ServiceLocationException((short) 2);
        }
        si = (_messageBytes[_currentPosition++] & 0xFF) << 8;
        si += (_messageBytes[_currentPosition++] & 0xFF) << 0;
        _errorCode = si;
        readURLEntryVector();
    }
	

    /**
     * Unlike the other factories, this one takes the multicast flag before the language tag in its
     * parameters.
     */
    public static SLPMessage SrvRqst(int xid, boolean moIntstLocal, String languageTag, String pList, String serviceType, String scopeList, String searchFilter, String spi)
    {
        SLPMessage methodMessage = getEmptyMessage();
        try
        {
            methodMessage.buildSrvRqst(xid, moIntstLocal, languageTag, pList, serviceType, scopeList, searchFilter, spi);
        } catch (ServiceLocationException e)
        {
            methodMessage = null;
        }
        return methodMessage;
    }

    /**
     * moIntstLocal becomes the request-multicast flag. The body order is: pList, service type,
     * scope list, search filter, SPI. The filter is stored as _predicate.
     */
    protected final void buildSrvRqst(int xid, boolean moIntstLocal, String languageTag, String pList, String serviceType, String scopeList, String searchFilter, String spi) throws ServiceLocationException
    {
        synchronized (this)
        {
            setHeader(SrvRqst, false, moIntstLocal, xid, languageTag);
            try
            {
                _prList = pList;
                _serviceType = serviceType;
                _scopeList = scopeList;
                _predicate = searchFilter;
                _SPI = spi;
                writeUTF(pList);
                writeUTF(serviceType);
                writeUTF(scopeList);
                writeUTF(searchFilter);
                writeUTF(spi);
            } catch (ServiceLocationException e)
            {
                if (e.getErrorCode() == 22)
                {
                    setOverflow();
                }
            }
        }
    }

    /**
     * Reads the five strings in the order buildSrvRqst writes them; the fourth becomes _predicate.
     */
    private void parseSrvRqst() throws ServiceLocationException
    {
        _prList = readUTF();
        _serviceType = readUTF();
        _scopeList = readUTF();
        _predicate = readUTF();
        _SPI = readUTF();
    }
	

    public static SLPMessage SrvTypeRply(int xid, String languageTag, int errorCode, String serviceTypeList)
    {
        SLPMessage methodMessage = getEmptyMessage();
        try
        {
            methodMessage.buildSrvTypeRply(xid, languageTag, errorCode, serviceTypeList);
        } catch (ServiceLocationException e)
        {
            methodMessage = null;
        }
        return methodMessage;
    }

    /**
     * Writes the two-byte error code followed by the service type list.
     */
    protected final void buildSrvTypeRply(int xid, String languageTag, int errorCode, String serviceTypeList) throws ServiceLocationException
    {
        synchronized (this)
        {
            setHeader(SrvTypeRply, false, false, xid, languageTag);
            try
            {
                _errorCode = errorCode;
                _serviceTypeList = serviceTypeList;
                write2ByteInt(errorCode);
                writeUTF(serviceTypeList);
            } catch (ServiceLocationException e)
            {
                if (e.getErrorCode() == 22)
                {
                    setOverflow();
                }
            }
        }
    }

    /**
     * Needs two bytes for the error code, then reads the service type list.
     */
    private void parseSrvTypeRply() throws ServiceLocationException
    {
        int si;
        if ((_messageBytes.length - _currentPosition) < 2)
        {
            throw new ServiceLocationException((short) 2);
        }
        si = (_messageBytes[_currentPosition++] & 0xFF) << 8;
        si += (_messageBytes[_currentPosition++] & 0xFF) << 0;
        _errorCode = si;
        _serviceTypeList = readUTF();
    }
	

    public static SLPMessage SrvTypeRqst(int xid, String languageTag, boolean moIntstLocal, String pList, String namingAuthority, String scopeList)
    {
        SLPMessage methodMessage = getEmptyMessage();
        try
        {
            methodMessage.buildSrvTypeRqst(xid, languageTag, moIntstLocal, pList, namingAuthority, scopeList);
        } catch (ServiceLocationException e)
        {
            methodMessage = null;
        }
        return methodMessage;
    }

    /**
     * moIntstLocal becomes the request-multicast flag. The body order is: pList, naming authority,
     * scope list.
     */
    protected final void buildSrvTypeRqst(int xid, String languageTag, boolean moIntstLocal, String pList, String namingAuthority, String scopeList) throws ServiceLocationException
    {
        synchronized (this)
        {
            setHeader(SrvTypeRqst, false, moIntstLocal, xid, languageTag);
            try
            {
                _prList = pList;
                _namingAuthority = namingAuthority;
                _scopeList = scopeList;
                writeUTF(pList);
                writeUTF(namingAuthority);
                writeUTF(scopeList);
            } catch (ServiceLocationException e)
            {
                if (e.getErrorCode() == 22)
                {
                    setOverflow();
                }
            }
        }
    }

    /**
     * Reads the three strings in the order buildSrvTypeRqst writes them.
     */
    private void parseSrvTypeRqst() throws ServiceLocationException
    {
        _prList = readUTF();
        _namingAuthority = readUTF();
        _scopeList = readUTF();
    }
	
}
