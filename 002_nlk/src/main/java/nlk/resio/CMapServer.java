package nlk.resio;

import java.rmi.Remote;

/**
 * The interface to a facility that provides access to a collection
 * of cmaps and their underlying implementing technology.
 *
 */
public interface CMapServer extends Remote {

}
