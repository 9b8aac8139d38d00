package core.exception;

/**
 * PURPOSE:     public class InvalidMemberXcp.
 * <p>
 * DESCRIP:     Exception class for invalid member.
 * </p>
 */

public class InvalidMemberXcp extends GenericXcp {

/**
 * public InvalidMemberXcp constructor.
 * <p>
 * DESCRIP:    Constructs a InvalidMemberXcp object.
 * </p>
 */
public InvalidMemberXcp(){ super(); }

/**
 * public InvalidMemberXcp constructor.
 * <p>
 * DESCRIP:    Constructs a InvalidMemberXcp object.
 * </p>
 */
public InvalidMemberXcp(String s){ super(s); }

}
