/*
 * Round-trips a StartsWithCharTypeFilter through writeSettings and readSettings over an in-memory
 * data stream, and checks that the copy read back filters terms as the configured filter would.
 */
package com.lanbera.quest.content.filters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.lanbera.quest.content.FilterContext;
import com.lanbera.quest.content.TermFilter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Locale;
import java.util.Properties;

import org.junit.Test;

/**
 * Filters as an index stores them and reads them back.
 */
public class StoredFiltersTest
{
  @Test
  public void startsWithCharTypeKeepsItsActionsAndNestedFilters() throws Exception
  {
    StartsWithCharTypeFilter filter = new StartsWithCharTypeFilter();
    Properties settings = new Properties();
    // Terms whose first character is an upper or lower case letter pass on to the nested filters;
    // with the reject action, other terms give null.
    settings.setProperty( "charTypes", "UPPERCASE_LETTER, LOWERCASE_LETTER" );
    settings.setProperty( "noMatchAction", "reject" );
    filter.init( new FilterContext()
    {
      public Locale getLocale() { return Locale.ENGLISH; }
      public Properties getProperties() { return settings; }
      public TermFilter getFilter( String name ) { return null; }
    } );
    // The nested ToLowerCaseFilter must survive storage as well, which the lower-cased Fox shows.
    filter.setFilters( new TermFilter[] { new ToLowerCaseFilter() } );

    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    filter.writeSettings( new DataOutputStream( bytes ) );
    StartsWithCharTypeFilter stored = new StartsWithCharTypeFilter();
    stored.readSettings( new DataInputStream( new ByteArrayInputStream( bytes.toByteArray() ) ) );

    assertEquals( "fox", stored.filterTerm( "Fox" ) );
    // A leading dash is neither letter type, so the term is rejected as null.
    assertNull( stored.filterTerm( "-fox" ) );
  }
}
