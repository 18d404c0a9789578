/*
 * Pins ColorParser's format: six hex digits in either case, after trimming and one optional '#'.
 */
package com.lanbera.quest.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.awt.Color;

import org.junit.Test;

public class ColorParserTest
{
  @Test
  public void readsSixHexDigitsWithOrWithoutHash()
  {
    assertEquals( new Color( 255, 128, 0 ), ColorParser.parseColor( "#FF8000" ) );
    assertEquals( new Color( 255, 128, 0 ), ColorParser.parseColor( " ff8000 " ) );
  }

  @Test
  public void givesNullForAnythingElse()
  {
    assertNull( ColorParser.parseColor( "red" ) );
    assertNull( ColorParser.parseColor( "#FFF" ) );
    // Integer.parseInt would accept "+12345" in base 16, so only the pattern rejects it.
    assertNull( ColorParser.parseColor( "+12345" ) );
    assertNull( ColorParser.parseColor( "#FF80001" ) );
  }
}
