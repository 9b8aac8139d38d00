package nlk.cmapSrvLoc.slp;

/**
 * Turns one object that SLP returned into the object handed to the caller.
 */
interface SLPObjectProcessor {

    public Object process(Object object);
}
