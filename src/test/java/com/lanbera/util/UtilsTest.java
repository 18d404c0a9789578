/*
 * Checks edge cases of StringUtils.replace, StringUtils.unescape and the limit handling of
 * BoundedSortedList.
 */
package com.lanbera.util;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

public class UtilsTest
{
  @Rule public Timeout timeout = Timeout.seconds( 20 );

  @Test
  public void replacingNothingLeavesTheText()
  {
    // An empty search string must leave the text unchanged.
    assertEquals( "abc", StringUtils.replace( "abc", "", "x" ) );
  }

  @Test
  public void anEscapeCutShortIsKeptAsWritten()
  {
    assertEquals( "a\\", StringUtils.unescape( "a\\" ) );
    assertEquals( "a\\u00", StringUtils.unescape( "a\\u00" ) );
    assertEquals( "a\n\u00e9", StringUtils.unescape( "a\\n\\u00e9" ) );
  }

  @Test
  public void aListCutBelowItsLimitTakesItemsUpToItAgain()
  {
    BoundedSortedList list = new BoundedSortedList( ( a, b ) -> (Integer) a - (Integer) b );
    list.setLimit( 3 );
    for( int item : new int[] { 1, 3, 5 } )
      list.add( item );
    list.setLimit( 3 );
    // Cutting the list to one item leaves [1], and the limit of 3 then lets 4 and 7 in again,
    // giving [1, 4, 7].
    list.truncate( 1 );
    list.add( 4 );
    list.add( 7 );
    assertEquals( "[1, 4, 7]", list.getItems().toString() );
  }
}
