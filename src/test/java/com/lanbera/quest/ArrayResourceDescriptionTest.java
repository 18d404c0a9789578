/*
 * Checks ArrayResourceDescription records built with a zero count of strings, longs or names. A
 * long read as a string gives its decimal text, an unset declared property gives null, and a
 * record without names answers -1 and null.
 */
package com.lanbera.quest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Records whose factory declares no strings, no longs or no names at all.
 */
public class ArrayResourceDescriptionTest
{
  @Test
  public void aRecordWithoutStringsOrLongsAnswersEachProperty()
  {
    ArrayResourceDescription longsOnly = new ArrayResourceDescription( new String[] { "size", "body$ser" }, 0, 1, 1 );
    longsOnly.setLong( "size", 12 );
    assertEquals( "12", longsOnly.getString( "size" ) );
    // body$ser is declared but never set, so it reads as null.
    assertNull( longsOnly.getString( "body$ser" ) );

    ArrayResourceDescription stringsOnly = new ArrayResourceDescription( new String[] { "title", "body$ser" }, 1, 0, 1 );
    stringsOnly.setString( "title", "Foxes" );
    assertEquals( "Foxes", stringsOnly.getString( "title" ) );
    assertNull( stringsOnly.getString( "body$ser" ) );
  }

  @Test
  public void aRecordWithoutNamesHasNoProperties()
  {
    ArrayResourceDescription empty = new ArrayResourceDescription( null, 0, 0, 0 );
    assertNull( empty.getString( "location" ) );
    assertEquals( -1, empty.getPropertyIndex( "title" ) );
    // With no names, toString falls back to Object's class@hash form.
    assertTrue( empty.toString().startsWith( ArrayResourceDescription.class.getName() + "@" ) );
  }
}
