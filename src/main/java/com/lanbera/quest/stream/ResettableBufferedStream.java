package com.lanbera.quest.stream;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A buffered input stream with mark/reset support, modeled after
 * BufferedInputStream. See the BufferedInputStream documentation for the
 * semantics of mark() and reset().
 */
 
public class ResettableBufferedStream extends FilterInputStream {

  /** The buffered data. */
  protected byte buf[];
  
  /** Index one past the last valid byte in buf. */
  protected int count;

  /** Current position in buf. */
  protected int pos;

  /** Position of the mark in buf, or -1 if there is no mark. */
  protected int markPos = -1;

  /** Read-ahead limit of the mark. */
  protected int markLimit;

  /**
   * Constructor.
   */
  public ResettableBufferedStream( InputStream in) {
    this( in, 2048);
  }

  /**
   * Constructor.
   */
  public ResettableBufferedStream( InputStream in, int size) {
    super( in);
    buf = new byte[ size];
  }

  /**
   * @return the number of buffered bytes available
   */
  public synchronized int bufferedCount() {
    return count - pos;
  }

  /**
   * Fills the buffer with more data, keeping the marked bytes if a mark is set.
   */
  private void fill() throws IOException {

    // With no mark, bytes before pos are no longer needed, so the buffer is refilled from index 0.
    if( markPos < 0) {
      pos = 0;
    }
    else if( pos >= buf.length) {
      // Shifts the marked bytes to the front so the space after them can be refilled; e.g. markPos
      // 1500 and pos 2048 move 548 bytes to 0..547, and pos becomes 548.
      if( markPos > 0) {
        int sz = pos - markPos;
        System.arraycopy( buf, markPos, buf, 0, sz);
        pos = sz;
        markPos = 0;
      }
      else if( buf.length >= markLimit) {
        markPos = -1;
        pos = 0;
      }
      else {
        // Grows the buffer to keep the marked bytes, doubling but never beyond markLimit; e.g. pos
        // 2048 and markLimit 3000 give 3000 bytes.
        int nsz = pos * 2;
        if( nsz > markLimit) {
          nsz = markLimit;
        }
        byte[] nbuf = new byte[ nsz];
        System.arraycopy( buf, 0, nbuf, 0, pos);
        buf = nbuf;
      }
    }
    int n = in.read( buf, pos, buf.length - pos);
    if( n > 0) {
    	n += pos;
    	count = n;
    }
    else {
    	// At end of stream count equals pos, so callers see pos >= count and report -1.
    	count = pos; // no new bytes read
    }
  }

  /**
   * @return the next byte of data, or -1 if the end of the
   *         stream is reached.
   */
  public synchronized int read() throws IOException {
    if (pos >= count) {
      fill();
      if (pos >= count)
        return -1;
    }
    // Masking returns 0..255, so -1 can only mean end of stream.
    return buf[pos++] & 0xff;
  }

  /**
   * Reads bytes from this byte-input stream into the specified byte array,
   * starting at the given offset.
   */
  public synchronized int read( byte b[], int off, int len) throws IOException {
    int avail = count - pos;
    if( avail <= 0) {
      // A read at least as large as the buffer, with no mark to keep, bypasses the buffer.
      if( len >= buf.length && markPos < 0) {
    	return in.read( b, off, len);
      }
      fill();
      avail = count - pos;
      if( avail <= 0) {
    	  return -1;
      }
    }
    int cnt = (avail < len) ? avail : len;
    System.arraycopy( buf, pos, b, off, cnt);
    pos += cnt;
    return cnt;
  }

  /**
   * See the InputStream.skip javadoc.
   */
  public synchronized long skip( long n) throws IOException {
    if( n < 0) {
      return 0;
    }
    long avail = count - pos;
    if( avail <= 0 && markPos >= 0) {
      // With a mark set, skipped bytes go through the buffer, so that reset can restore them.
      fill();
      avail = count - pos;
    }

    if( avail >= n) {
      pos += n;
      return n;
    }
    pos += avail;
    if( markPos >= 0) {
      return avail;
    }
    // Buffered bytes are consumed first and the rest is skipped on the underlying stream.
    return avail + in.skip( n - avail);
  }

  /**
   * @see java.io.InputStream#available()
   */
  public synchronized int available() throws IOException {
    return (count - pos) + in.available();
  }

  /**
   * @see java.io.InputStream#mark( int)
   */
  public synchronized void mark( int limit) {
    markLimit = limit;
    markPos = pos;
  }

  /**
   * @see java.io.InputStream#reset()
   */
  public synchronized void reset() throws IOException {
    if( markPos < 0) {
      throw new IOException( "Resetting to invalid mark");
    }
    pos = markPos;
  }

  /**
   * @see java.io.InputStream#markSupported()
   */
  public boolean markSupported() {
    return true;
  }
}
