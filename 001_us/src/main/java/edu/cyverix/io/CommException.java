package edu.cyverix.io;

import edu.cyverix.exception.GenericXcp;

/**
 * CommException: A type of exception which centralizes information
 * about communication.
 */
public class CommException extends GenericXcp
{

    static final long serialVersionUID = -2678823961240277708L;

    public CommException() { super(); }
    public CommException(String message) { super(message); }
}
