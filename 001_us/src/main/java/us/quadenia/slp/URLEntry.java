package us.quadenia.slp;

import java.util.Vector;

/**
 * A utility class for packaging and manipulation of URLEntries.
 * URLEntries can be restricted by authentication blocks.
 *
 */
public class URLEntry{

    private int     _reserved;
    private int     _lifetime;
    private String  _URL;
    private Vector  _authenticationBlocks;


/**
 * Constructs a URLEntry with the specified lifetime, URL, and Vector of Authentication blocks..
 * @param lifetime Lifetime in seconds of this URL entry.
 * @param URL String representation of the URL this Entry encapsulates.
 * @param authBlocks Vector of authentication blocks that authenticate this URL.
 */

    public URLEntry(int lifetime, String URL, Vector authBlocks){
        _lifetime = lifetime;
        _URL = URL;
        _authenticationBlocks = authBlocks;
    }


/**
 * Returns the String representation of this URL Entry.
 *
 * @return String representation of this URL Entry.
 */
 
    public String getURL(){
        return _URL;
    }

/**
 * Returns the lifetime in seconds of this URL Entry.
 *
 * @return Lifetime in seconds of this URL Entry.
 */
    public int getLifeTime(){
        return _lifetime;
    }

/**
 * Returns the Vector of authentication blocks for this URL
 *
 * @return Vector of authentication blocks for this URL.
 */

    public Vector getAuthenticationBlocks(){
        return _authenticationBlocks;
    }



/**
 * Packages this message into a byte array starting at the index specified.
 *
 * @param   data    The byte array into which this Message object will be written.
 * @param   index   The starting index into the byte array at which to store the Message.
 * @return  The index just past the written URL Entry.
 */
 
    public int writeTo(byte[] data, int index) throws ServiceLocationException{
        
        //URL entry is reserved single byte, followed by 2 byte lifetime,
        //followed by 2 byte URL length, followed by URL, followed by 1 byte # of auth blocks,
        //    followed by auth blocks.
        
        int idx = index;

        // The lifetime is written big-endian in two bytes, and bits above 16 are lost. Example:
        // 10800 is written as 0x2A 0x30.
        data[idx++] = (byte)(_reserved & 0xFF);
        data[idx++] = (byte)((_lifetime >>>  8) & 0xFF);
        data[idx++] = (byte)((_lifetime >>>  0) & 0xFF);

        // The caller must size data for every field, because no bounds are checked here.
        idx = FixedSLPMessage.writeUTFStringToArray(_URL, data, idx);

        int count = 0;
        if(_authenticationBlocks != null)
            count = _authenticationBlocks.size();

        // Only the low byte of the count is written, so at most 255 blocks can be represented.
        data[idx++] = (byte)(count & 0xFF);

        for(int i = 0 ; i < count ; i++){
            AuthenticationBlock auth = (AuthenticationBlock)_authenticationBlocks.elementAt(i);
            idx = auth.writeTo(data, idx);
        }

        return  idx;
    }


/**
 * Unpackages an URLEntry starting at index specified from byte array.
 *
 * @param   data    The byte array containing the URL Entry
 * @param   index    The starting index into the byte array at which to read the URL Entry.
 * @throws  ServiceLocationException    If data array passed is bogus.
 */

    public int readFrom(byte[] data, int index) throws ServiceLocationException{
        if(data == null)
            throw new NullPointerException();
            
        int idx = index;

        // Five bytes must precede the URL: the reserved byte, the lifetime and the URL length.
        if( (index < 0) || ((data.length - idx) < 5) )
            throw new ServiceLocationException((short) 2);

        _reserved = data[idx++] & 0xFF;

        _lifetime = ((data[idx++] &0xFF) << 8) | ((data[idx++] &0xFF) << 0);

        // The URL length is a two-byte big-endian byte count.
        int length = ((data[idx++] &0xFF) <<  8) | ((data[idx++] &0xFF) <<  0);
        char c = (char)data[idx-2];
        char c1 = (char)data[idx-1];

        if((data.length - idx) < length)                //throw an exception if the data isn't big enough for the url
            throw new ServiceLocationException((short) 2);

        _URL = FixedSLPMessage.readUTFStringFromArray(data, idx, length);
        idx += length;


        if((data.length - idx) < 1)                //throw an exception if the URL Entry isn't big enough
            throw new ServiceLocationException((short) 2);

        int count = data[idx++] & 0xFF;

        // With a count of zero, _authenticationBlocks keeps its previous value, which is null for
        // a new entry.
        if(count > 0){
            _authenticationBlocks = new Vector(count);

            for(int i = 0 ; i < count ; i++){
                AuthenticationBlock auth = new AuthenticationBlock(0, 0L, null, null);
                idx = auth.readFrom(data, idx);
                _authenticationBlocks.addElement(auth);
            }
        }

        return idx;
    }


/**
 * Convenience method for appending an Attribute to the string representation of this URLEntry
 *
 * @param   attr    The String representation of the Attribute to append to the URL.
 */
    public void appendAttrToUrl(String attr){
        // A URL ending in ')' gets the attribute after a comma; any other URL gets it after '/'.
        // An empty URL throws.
        if(_URL.charAt(_URL.length()-1) == ')'){
            _URL = _URL + "," + attr;
        }else{
            _URL = _URL + "/" + attr;
        }
    }


    public String toString(){
        return _URL;
    }
}
