/*
 * Drives the page's search commands through one HostFixture shared by the whole class: the
 * @BeforeClass method writes four HTML documents, builds one index over them and starts the applet
 * with a single collection. Each test sends "search" lines through call, which answer with the hit
 * count as text or "-1" for a rejected query, and then reads fields of that search's hits with
 * "getHit" lines. Tests keep no order between them, because each reads hits only after its own
 * latest search.
 */
package com.lanbera.quest.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.Timeout;

/**
 * The page's search calls through the applet as the host stand-in starts it, on an index that the
 * indexer stand-in builds.
 */
public class SearchJobsTest
{
  /**
   * Class-wide, because the documents and the index are built once in start and used by all tests.
   */
  @ClassRule public static TemporaryFolder folder = new TemporaryFolder();
  /**
   * A call that never returns fails its test after 20 seconds instead of hanging the run.
   */
  @Rule public Timeout timeout = Timeout.seconds( 20 );
  private static HostFixture fixture;

  @BeforeClass
  public static void start() throws Exception
  {
    // The words overlap on purpose: fox occurs only in a.html, brown in a and c, dog in a, b and
    // c, while zebra and river occur only in d.html; the collection docs points at the index built
    // under index with 30 expiry days and no location prefix.
    fixture = new HostFixture( folder.getRoot() )
        .document( "a.html", "<html><head><title>Foxes</title></head><body>The quick brown fox jumps over the lazy dog.</body></html>" )
        .document( "b.html", "<html><head><title>Dogs</title></head><body>A lazy dog sleeps all day. Dogs bark.</body></html>" )
        .document( "c.html", "<html><head><title>Cats</title></head><body>The cat watches the brown dog.</body></html>" )
        .document( "d.html", "<html><head><title>Zebra facts</title></head><body>Zebra, zebra, zebra: stripes by the river.</body></html>" )
        .index( "index", 30, null )
        .start( "collections=docs", "collection.docs.index=index/qa.rds" );
  }

  @AfterClass
  public static void stop()
  {
    // Removes the log handler and stops the host started in start.
    fixture.stop();
  }

  private static String search( String query ) throws Exception
  {
    return fixture.call( "search " + query );
  }

  private static String locations() throws Exception
  {
    StringBuilder locations = new StringBuilder();
    // Asks for hit 0, 1, 2 and so on until the answer is the text "null", which marks an index
    // past the last hit; locations are joined by single spaces in hit order.
    for( int hit = 0; ; hit++ )
    {
      String location = fixture.call( "getHit " + hit + " location" );
      if( location.equals( "null" ) ) break;
      locations.append( location ).append( ' ' );
    }
    return locations.toString().trim();
  }

  @Test
  public void oneWord() throws Exception
  {
    assertEquals( "1", search( "fox" ) );
    assertEquals( "a.html", locations() );
  }

  @Test
  public void twoWordsMustBothOccur() throws Exception
  {
    // Both words occur in a.html and c.html, but b.html has dog without brown, so two hits.
    assertEquals( "2", search( "brown dog" ) );
  }

  @Test
  public void or() throws Exception
  {
    assertEquals( "2", search( "fox or cat" ) );
  }

  @Test
  public void andNot() throws Exception
  {
    // dog matches a, b and c; removing a.html, the only one with fox, leaves b and c in either
    // order, hence the pattern.
    assertEquals( "2", search( "dog not fox" ) );
    assertTrue( locations().matches( "[bc].html [bc].html" ) );
  }

  @Test
  public void not() throws Exception
  {
    // Only d.html lacks dog.
    assertEquals( "1", search( "not dog" ) );
    assertEquals( "d.html", locations() );
    // "the" is a stop word: optimizing drops it and rebuilds the phrase under NOT.
    assertEquals( "3", search( "not \"brown the fox\"" ) );
  }

  @Test
  public void phraseKeepsOrderAndAdjacency() throws Exception
  {
    // Only c.html has brown directly followed by dog; a.html holds both words but apart, and the
    // reversed phrase matches nothing.
    assertEquals( "1", search( "\"brown dog\"" ) );
    assertEquals( "c.html", locations() );
    assertEquals( "0", search( "\"dog brown\"" ) );
  }

  @Test
  public void near() throws Exception
  {
    // Only a.html holds fox together with dog, and quick there is one word before fox.
    assertEquals( "1", search( "fox near dog" ) );
    assertEquals( "1", search( "quick w/3 fox" ) );
  }

  @Test
  public void prefix() throws Exception
  {
    // d* covers dog, dogs and day, found in a, b and c but in no word of d.html.
    assertEquals( "3", search( "d*" ) );
  }

  @Test
  public void fields() throws Exception
  {
    // Title fields match whole words: b.html's title is Dogs, so title=dog finds nothing, while
    // lazy occurs in the bodies of a and b.
    assertEquals( "1", search( "title=dogs" ) );
    assertEquals( "b.html", locations() );
    assertEquals( "0", search( "title=dog" ) );
    assertEquals( "2", search( "body=lazy" ) );
  }

  @Test
  public void parentheses() throws Exception
  {
    // The parentheses are evaluated first: fox or cat gives a and c, and both contain brown.
    assertEquals( "2", search( "(fox or cat) and brown" ) );
  }

  @Test
  public void aWordInNoDocument() throws Exception
  {
    assertEquals( "0", search( "unicorn" ) );
  }

  @Test
  public void theLastWordsOfTheIndexAreFound() throws Exception
  {
    // Both words occur only in d.html, the last document, and zebra sorts after every other word
    // of the four documents.
    assertEquals( "1", search( "river" ) );
    assertEquals( "1", search( "zebra" ) );
  }

  @Test
  public void hitsHaveTitleLocationAndRankBestFirst() throws Exception
  {
    // zebra matches d and dog matches a, b and c; d.html is expected first with rank 100, and the
    // lowest of the four ranks must lie between 1 and 99.
    assertEquals( "4", search( "zebra or dog" ) );
    assertEquals( "Zebra facts", fixture.call( "getHit 0 title" ) );
    assertEquals( "d.html", fixture.call( "getHit 0 location" ) );
    assertEquals( "100", fixture.call( "getHit 0 rank" ) );
    int last = Integer.parseInt( fixture.call( "getHit 3 rank" ) );
    assertTrue( last >= 1 && last < 100 );
    // Hit index 4 is past the four hits, so the answer is the text null.
    assertEquals( "null", fixture.call( "getHit 4 title" ) );
  }

  @Test
  public void wrongQueriesGiveTheirMessage() throws Exception
  {
    // A rejected query answers -1, and its reason is then read with getMessages, one message a
    // line.
    assertEquals( "-1", search( "fox and" ) );
    assertEquals( "The query can not end with \"and\".\n", fixture.call( "getMessages" ) );
    assertEquals( "-1", search( "\"open phrase" ) );
    assertEquals( "The query ends before a quote or parenthesis is closed.\n", fixture.call( "getMessages" ) );
    // A parenthesis left open is rejected too; its message is not checked here.
    assertEquals( "-1", search( "( a" ) );
  }

  @Test
  public void constantQueriesGiveTheirMessage() throws Exception
  {
    // Both * and the stop word the leave nothing searchable, so the query is refused with this
    // message.
    String constantTrue = "The query has no searchable words, so every document would match it.\n";
    assertEquals( "-1", search( "*" ) );
    assertEquals( constantTrue, fixture.call( "getMessages" ) );
    assertEquals( "-1", search( "the" ) );
    assertEquals( constantTrue, fixture.call( "getMessages" ) );
  }
}
