package nlk.cmapSrvLoc;

/**
 * Passes the location protocol's notices (a directory agent going down,
 * a new one, ...) on to a listener object.
 */
public interface ServerLocationCallBack {

    /**
     * @param callObject has the method that the protocol calls.
     * @throws NoSuchMethodException if it has not.
     */
    public void setListener(Object callObject) throws NoSuchMethodException;
}
