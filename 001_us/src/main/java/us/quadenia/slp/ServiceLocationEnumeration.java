package us.quadenia.slp;

import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Vector;

/**
 * An enumeration that is filled while the results of a request arrive.
 * hasMoreElements waits until an element is there or the producer has
 * called finishEnumeration.
 */
public class ServiceLocationEnumeration implements Enumeration
{
    private Vector _elements = new Vector();
    private int _next = 0;
    private boolean _finished = false;

    public static ServiceLocationEnumeration getEmptyEnumeration()
    {
        ServiceLocationEnumeration e = new ServiceLocationEnumeration();
        e.finishEnumeration();
        return e;
    }

    public synchronized void addElement(Object element)
    {
        _elements.addElement(element);
        notifyAll();
    }

    /** No more elements will be added. */
    public synchronized void finishEnumeration()
    {
        _finished = true;
        notifyAll();
    }

    public synchronized boolean hasMoreElements()
    {
        while (_next >= _elements.size() && !_finished)
        {
            try
            {
                wait();
            }
            catch (InterruptedException e)
            {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return _next < _elements.size();
    }

    public synchronized Object nextElement()
    {
        if (!hasMoreElements())
            throw new NoSuchElementException();
        return _elements.elementAt(_next++);
    }
}
