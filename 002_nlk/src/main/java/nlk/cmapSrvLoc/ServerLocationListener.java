package nlk.cmapSrvLoc;

import java.util.Hashtable;

/**
 * Is told of the notices of the location protocol, as key => value.
 */
public interface ServerLocationListener {

    public void handleSLPCallback(Hashtable notices);
}
