/*
 * Reads in-memory data through PagedInputStream and ResettableBufferedStream to check
 * end-of-stream, skip and reset, and checks that Md5Digest instances used on two threads at once
 * give the same hex digests as when used alone.
 */
package com.lanbera.quest.stream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

/**
 * The streams that the index files are read through, and the digest of the index header.
 */
public class StreamsTest
{
  @Rule public Timeout timeout = Timeout.seconds( 20 );

  /**
   * Parses the page number after the first '_' in the name and throws FileNotFoundException above
   * count. Otherwise it returns two bytes equal to that number, so "qa1_2" gives {2, 2}.
   */
  private static StreamSource pages( int count )
  {
    return name -> {
      int page = Integer.parseInt( name.substring( name.indexOf( '_' ) + 1 ) );
      if( page > count ) throw new FileNotFoundException( name );
      return new ByteArrayInputStream( new byte[] { (byte) page, (byte) page } );
    };
  }

  @Test
  public void pagedContentEndsAtItsLengthWhenThatFillsTheLastPage() throws Exception
  {
    // Page names are built as path + "_" + page, and two pages of two bytes fill the length of 4.
    // pages(2) would throw for page 3, so the -1 shows the stream stops at the length.
    PagedInputStream stream = new PagedInputStream( pages( 2 ), "qa1", ( path, page ) -> path + "_" + page, 2, 4, false );
    byte[] all = new byte[6];
    assertEquals( 4, stream.read( all, 0, 6 ) );
    assertEquals( -1, stream.read() );
  }

  @Test
  public void skippingPastTheEndStopsThere() throws Exception
  {
    // The content is 3 bytes long, so asking to skip 10 must skip only 3 and leave the stream at
    // its end.
    PagedInputStream stream = new PagedInputStream( name -> new ByteArrayInputStream( new byte[3] ), "qa1.fit", null, 0, 3, false );
    assertEquals( 3, stream.skip( 10 ) );
    assertEquals( -1, stream.read() );
  }

  @Test
  public void resetAfterASkipReadsTheSkippedBytesAgain() throws Exception
  {
    ResettableBufferedStream stream = new ResettableBufferedStream( new ByteArrayInputStream( new byte[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9 } ), 4 );
    // Consumes byte 0, so the mark is set at byte 1.
    stream.read();
    stream.mark( 100 );
    long skipped = 0;
    while( skipped < 6 ) skipped += stream.skip( 6 - skipped );
    stream.reset();
    byte[] again = new byte[6];
    // After reset, the six skipped bytes 1 to 6 must come back in order.
    for( int i = 0; i < 6; i++ ) again[i] = (byte) stream.read();
    assertArrayEquals( new byte[] { 1, 2, 3, 4, 5, 6 }, again );
  }

  @Test
  public void digestsMadeAtTheSameTimeAreTheirOwn() throws Exception
  {
    // Two distinct inputs, 4096 zeros and 4096 sevens, so a digest that mixed them would stand
    // out.
    byte[][] data = { new byte[4096], new byte[4096] };
    Arrays.fill( data[1], (byte) 7 );
    String[] alone = new String[2];
    for( int i = 0; i < 2; i++ )
    {
      Md5Digest digest = new Md5Digest();
      digest.updateBytes( data[i] );
      digest.finish();
      alone[i] = digest.toHexString();
    }
    String[] together = new String[2];
    Thread[] threads = new Thread[2];
    for( int t = 0; t < 2; t++ )
    {
      final int i = t;
      threads[i] = new Thread( () -> {
        // Each thread recomputes its own input's digest up to 200 times and stops at the first
        // result that differs from the single-threaded one.
        for( int round = 0; round < 200 && together[i] == null; round++ )
        {
          Md5Digest digest = new Md5Digest();
          digest.updateBytes( data[i] );
          digest.finish();
          if( !digest.toHexString().equals( alone[i] ) ) together[i] = digest.toHexString();
        }
      } );
      threads[i].start();
    }
    // Joining makes sure both threads have finished before their results are checked.
    for( Thread thread : threads ) thread.join();
    assertEquals( null, together[0] );
    assertEquals( null, together[1] );
  }
}
