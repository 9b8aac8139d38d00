package edu.cyverix.utils;

import java.io.Serializable;

/**
 * Sent over a connection in place of a null reply; the receiver turns it
 * back into null.
 */
public class NullObject implements Serializable {
}
