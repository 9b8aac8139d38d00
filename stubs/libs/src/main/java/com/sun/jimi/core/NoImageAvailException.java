/*
 * Stand-in for the Jimi image library (not served by a registry): thrown when no image can be
 * had from a source.
 */
package com.sun.jimi.core;

public class NoImageAvailException extends Exception {

    public NoImageAvailException(String message) {
        super(message);
    }
}
