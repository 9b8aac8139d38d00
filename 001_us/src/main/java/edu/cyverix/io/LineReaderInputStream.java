package edu.cyverix.io;

import java.io.IOException;
import java.io.InputStream;

/**
 **
 ** Allows up to one byte to be read and placed back to give the
 ** appearance of readLine while looking for <CR><LF> or <NL>
 **
 **/

public class LineReaderInputStream extends InputStream
{
  private InputStream _in;
  private byte        _bufferedByte;
  private boolean     _hasBufferedByte;

  public LineReaderInputStream(InputStream in)
  {
    _in = in;
    _bufferedByte = 0;
  }

  public boolean markSupported()
  {
    String error = "LineReaderInputStream::markSupported: Didn't expect to be called! ";

    /**
     ** What should this really return?
     **/
    return super.markSupported();
  }

  public void mark(int readlimit)
  {
    String error = "LineReaderInputStream::mark(readlimit "+readlimit+"): Didn't expect to be called! ";

    /**
     ** What should this really do?
     **/
    //Since we don't support marks, we must have nothing in our buffer
    if (_bufferedByte != 0)
    {
    }

    super.mark(readlimit);
  }

  public void reset() throws IOException
  {
    String error = "LineReaderInputStream::reset: Didn't expect to be called! ";

    /**
     ** What should this really do?
     **/
    //Since we don't support resets, we must have nothing in our buffer
    if (_bufferedByte != 0)
    {
    }

    super.reset();
  }

  public long skip(long n) throws IOException
  {
    String error = "LineReaderInputStream::skip("+n+"): Didn't expect to be called! ";

    /**
     ** What should this really do?
     **/
    //Since we don't support skips, we must have nothing in our buffer
    if (_bufferedByte != 0)
    {
    }

    return super.skip(n);
  }

  public int available() throws IOException
  {
    String error = "LineReaderInputStream::available: Didn't expect to be called! ";

    /**
     ** What should this really do?
     **/
    int retval = super.available();

    if (_bufferedByte != 0)
    {
    }

    return retval;
  }

  public String readLine() throws IOException
  {
    String retval;
    int nextChar = -1;
    byte buffer[] = new byte[10];
    int  index    = 0;

    nextChar = read();

    while (nextChar >= 0)
    {
      buffer[index] = (byte)nextChar;

      if (buffer[index] == '\r')
      {
        //Peek at the next byte and keep it unless it completes <CR><LF>
        int followingByte = read();

        if (followingByte != '\n' && followingByte >= 0)
          putBackByte((byte)followingByte);
        break;
      }

      if (buffer[index] == '\n')
      {
        break;
      }

      index++;

      if (index == buffer.length)
      {
        byte tempBuffer[] = buffer;
        buffer = new byte[buffer.length+10];
        System.arraycopy(tempBuffer, 0, buffer, 0, tempBuffer.length);
      }

      nextChar = read();
    }

    if (nextChar < 0)
      throw new IOException("'"+new String(buffer,0,index)+"' bufferByte="+_bufferedByte);

    retval = new String(buffer,0,index);

    return retval;
  }

  public int read() throws IOException
  {
    if (_hasBufferedByte)
    {
      byte retval = _bufferedByte;
      _bufferedByte = 0;
      _hasBufferedByte = false;

      return retval & 0xFF;
    }

    return _in.read();
  }

  public void close() throws IOException
  {
    _in.close();
  }

  private void putBackByte(byte b)
  {
    _bufferedByte = b;
    _hasBufferedByte = true;
  }
}
