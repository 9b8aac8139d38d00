/*
 * Keeps three independent flags that record whether a server was found by broadcast, by directory
 * places or by user addition. Each setter writes its flag only when the value changes and returns
 * whether it did, so callers can tell a real update from a repeat. An instance with no flag set
 * reports itself as coming from cache.
 */
package nlk.serverManager;

public class SourceInfo {
    private boolean _viaBroadcast   = false;
    private boolean _viaDirPlaces   = false;
    private boolean _viaUserAdded   = false;

    public boolean setFoundViaBroadcast(boolean foundViaBroadcast) {
        boolean modified = false;

        // XOR is true only when the old and new values differ: setting true on a false flag
        // returns true, and setting true again returns false.
        if (_viaBroadcast ^ foundViaBroadcast) {
            _viaBroadcast = foundViaBroadcast;
            modified = true;
        }

        return modified;
    }

    public boolean setFoundViaDirPlaces(boolean foundViaDirPlaces) {
        boolean modified = false;

        if (_viaDirPlaces ^ foundViaDirPlaces) {
            _viaDirPlaces = foundViaDirPlaces;
            modified = true;
        }

        return modified;
    }

    public boolean setFoundViaUserAdded(boolean foundViaUserAdded) {
        boolean modified = false;

        if (_viaUserAdded ^ foundViaUserAdded) {
            _viaUserAdded = foundViaUserAdded;
            modified = true;
        }

        return modified;
    }

    public boolean isFoundViaBroadcast() { return _viaBroadcast; }
    public boolean isFoundViaDirPlaces() { return _viaDirPlaces; }
    public boolean isFoundViaUserAdded() { return _viaUserAdded; }

    /**
     * True only when all three flags match; a null argument throws NullPointerException.
     */
    public boolean sameSource(SourceInfo info) {
        if (_viaBroadcast ^ info.isFoundViaBroadcast()) {
            return false;
        }

        if (_viaDirPlaces ^ info.isFoundViaDirPlaces()) {
            return false;
        }

        if (_viaUserAdded ^ info.isFoundViaUserAdded()) {
            return false;
        }

        return true;
    }

    public boolean isFromCache() {
        return !(_viaBroadcast || _viaDirPlaces || _viaUserAdded);
    }

    /**
     * Produces text such as "B: true, D: false, U: false, C: false".
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();

        sb.append("B: ").append(_viaBroadcast);
        sb.append(", ");
        sb.append("D: ").append(_viaDirPlaces);
        sb.append(", ");
        sb.append("U: ").append(_viaUserAdded);
        sb.append(", ");
        sb.append("C: ").append(isFromCache());

        return sb.toString();
    }
}
