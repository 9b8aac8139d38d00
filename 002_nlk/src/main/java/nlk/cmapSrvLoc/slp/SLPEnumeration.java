package nlk.cmapSrvLoc.slp;

import java.util.Enumeration;

/**
 * The objects that SLP returned, each turned by a processor as it is taken.
 */
class SLPEnumeration implements Enumeration {

    SLPEnumeration(Enumeration slpObjects, SLPObjectProcessor processor) {
        _slpObjects = slpObjects;
        _processor = processor;
    }

    public boolean hasMoreElements() {
        return _slpObjects != null && _slpObjects.hasMoreElements();
    }

    public Object nextElement() {
        return _processor.process(_slpObjects.nextElement());
    }

    private Enumeration _slpObjects;
    private SLPObjectProcessor _processor;
}
