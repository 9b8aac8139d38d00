package edu.cyverix.utils;

/**
 * A last-in first-out stack of objects.
 */
public class Stack extends java.util.Stack
{
    static final long serialVersionUID = 1L;
}
