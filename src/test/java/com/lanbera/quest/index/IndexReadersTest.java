/*
 * Covers three small pieces used by index lookups: ResourceReader reading the records of an index
 * built from two documents, PositionEntry.sortByPosition ordering entries, and CharKey matching a
 * prefix through a trailing star.
 */
package com.lanbera.quest.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.lanbera.quest.agent.HostFixture;
import com.lanbera.quest.trie.CharKey;

import java.util.Vector;

import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.Timeout;

/**
 * Reading records and positions of an index, and the keys they are looked up by.
 */
public class IndexReadersTest
{
  @ClassRule public static TemporaryFolder folder = new TemporaryFolder();
  @Rule public Timeout timeout = Timeout.seconds( 20 );

  @Test
  public void aRecordReadAgainIsTheSameRecord() throws Exception
  {
    HostFixture docs = new HostFixture( folder.getRoot() )
        .document( "a.html", "<title>A</title>The fox." )
        .document( "b.html", "<title>B</title>The dog." )
        .index( "index", 30, null );
    // The manager serves only to load the index; collection 0 is its single collection.
    QuestIndex index = (QuestIndex) docs.manager( "collections", "one", "collection.one.index", "index/qa.rds" )
        .getCollectionHandler( 0 ).getIndexDatabase();
    ResourceReader reader = new ResourceReader( index );
    // Record 1 read twice gives the same location, while record 2 gives another document's.
    String first = reader.readResource( 1 ).getString( "location" );
    assertEquals( first, reader.readResource( 1 ).getString( "location" ) );
    assertNotEquals( first, reader.readResource( 2 ).getString( "location" ) );
  }

  @Test
  public void anEntryAtPositionZeroIsSorted()
  {
    Vector entries = new Vector();
    // An entry at position 0 is included; three entries in must give three out, with position 3 in
    // the middle.
    entries.addElement( new PositionEntry( 0, 1 ) );
    entries.addElement( new PositionEntry( 5, 1 ) );
    entries.addElement( new PositionEntry( 3, 1 ) );
    Vector sorted = PositionEntry.sortByPosition( entries );
    assertEquals( 3, sorted.size() );
    assertEquals( 3, ( (PositionEntry) sorted.elementAt( 1 ) ).getPosition() );
  }

  @Test
  public void aKeySetWithoutStarLosesItsPrefix()
  {
    // ab* compares equal to abc as a prefix; once set to ab without the star the key is exact and
    // abc no longer matches.
    CharKey key = new CharKey( "ab*" );
    assertEquals( 0, key.compareValue( new CharKey( "abc" ) ) );
    key.setValue( "ab" );
    assertNotEquals( 0, key.compareValue( new CharKey( "abc" ) ) );
  }
}
