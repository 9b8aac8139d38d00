package core.exception;

/**
 * PURPOSE:    public class GenericXcp.
 * <p>
 * DESCRIP:    Root class for exceptions.
 * </p>
 */

public class GenericXcp extends Exception {

/**
 * Root of the core exceptions; catching it catches every subclass here.
 */
public GenericXcp(){ super(); }

public GenericXcp(String s){ super(s); }

}
