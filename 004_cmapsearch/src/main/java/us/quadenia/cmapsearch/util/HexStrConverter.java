package us.quadenia.cmapsearch.util;

/**
 * HexStrConverter
 *
 * Class that handles conversion from a byte array to a string of hex-values and vice-versa.
 */
public class HexStrConverter {

    /**
     * Converts a byte array into a string, where the bytes are represented by an hex char value.
     */
    public static String byteArrayToStr(byte[] data) {
        if (data == null)
            return null;
        StringBuffer sb = new StringBuffer(data.length*2);
        int bAux;
        for (int i = 0; i < data.length; i++) {
            bAux = data[i];
            // Masks out the high nibble (0 to 15) so a negative byte prints no sign. Byte -1
            // (0xFF) gives "F" and "F".
            bAux = (bAux & 240) >> 4;
            sb.append(Integer.toString((byte)bAux, 16));
            bAux = data[i];
            bAux = (bAux & 15);
            sb.append(Integer.toString((byte)bAux, 16));
        }
        return sb.toString().toUpperCase();
    }
  
  /**
   * Converts the given string to an array of bytes where each hex value string represents a byte value.
   */
  public static byte[] strToByteArray(String data) {
    if (data == null)
      return null;
    char[] arrAux = data.toCharArray();
    byte aux;
    // The input must have an even number of hex digits. Upper and lower case are both accepted.
    byte[] res = new byte[data.length()/2];
    //pick two chars at a time:
    for (int i = 0, j = 0; i < arrAux.length; i += 2, j++) {
      //convert the current chars to the digit value:
      aux = (byte)(Byte.parseByte(""+arrAux[i], 16) << 4);
      //add the next char digit value:
      aux |= Byte.parseByte(""+arrAux[i+1], 16);
      //add the current result byte to the result array:
      res[j] = aux;
    }
    
    return res;
  }

}
