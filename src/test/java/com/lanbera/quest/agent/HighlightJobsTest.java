/*
 * One fixture is started for the whole class with a.html and b.html indexed and the link
 * parameters set. Each test searches and then compares getDocument's HTML, mostly in full. MARK is
 * the tag that opens every highlighted word; a callback test and a window-less test also check the
 * asynchronous path.
 */
package com.lanbera.quest.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.Timeout;

/**
 * getDocument: a hit's document with the query's words marked, through the applet as the host
 * stand-in starts it.
 */
public class HighlightJobsTest
{
  /**
   * Every highlighted word is wrapped in this tag and a closing </b>.
   */
  static final String MARK = "<b style=\"background-color: #ffff66; color: black\">";
  /**
   * The document mixes entities, ampersands in attributes, a script holding '<' and a link query
   * with '&', so any change outside the marks would show.
   */
  static final String NEWS = "<html><head><title>Tom &amp; Jerry caf&eacute;</title></head>\n"
      + "<body><p title=\"AT&T\" lang=\"caf&eacute;\">Tom &amp; Jerry met AT&T<script>var badger = 1 < 2;</script>"
      + " at the caf&eacute;.</p>\n<p>See <a href=\"a.html?x=1&y=2\">the badger page</a>.</p></body></html>\n";

  @ClassRule public static TemporaryFolder folder = new TemporaryFolder();
  /**
   * A callback that never arrives fails the test instead of hanging it.
   */
  @Rule public Timeout timeout = Timeout.seconds( 20 );
  private static HostFixture fixture;

  @BeforeClass
  public static void start() throws Exception
  {
    // The link parameters make every previous/next link <a href="#qa_anchor_N">[previous]</a> or
    // [next].
    fixture = new HostFixture( folder.getRoot() )
        .document( "a.html", "<p>The quick brown fox.</p>\n<p>A fox sleeps by the brown dog.</p>\n<p>Another fox.</p>\n" )
        .document( "b.html", NEWS )
        .index( "index", 30, null )
        .start( "collections=docs", "collection.docs.index=index/qa.rds", "link.start=<a href=\"#qa_anchor_",
                "link.middle=\">", "link.prev=[previous]", "link.next=[next]", "link.end=</a>" );
  }

  @AfterClass
  public static void stop()
  {
    fixture.stop();
  }

  @Test
  public void anchorsAndLinksFromTheLinkParameters() throws Exception
  {
    // Only a.html contains fox.
    assertEquals( "1", fixture.call( "search fox" ) );
    // Anchors are numbered 1 to 3 by match. A match links back to the anchor before it and on to
    // the next one, the first match has no previous link and the last no next link, and anchors 2
    // and 3 follow the preceding [next] link.
    assertEquals( "<p>The quick brown <a name=\"qa_anchor_1\"></a>" + MARK + "fox</b><a href=\"#qa_anchor_2\">[next]</a>"
                  + "<a name=\"qa_anchor_2\"></a>.</p>\n<p>A <a href=\"#qa_anchor_1\">[previous]</a>" + MARK + "fox</b>"
                  + "<a href=\"#qa_anchor_3\">[next]</a><a name=\"qa_anchor_3\"></a> sleeps by the brown dog.</p>\n"
                  + "<p>Another <a href=\"#qa_anchor_2\">[previous]</a>" + MARK + "fox</b>.</p>\n",
                  fixture.call( "getDocument 0 true" ) );
  }

  @Test
  public void withoutTheLinkParametersTheDefaultLinks() throws Exception
  {
    // A second fixture on the same index without link parameters, stopped in finally so it cannot
    // outlive the test.
    HostFixture plain = new HostFixture( folder.getRoot() ).start( "collections=docs", "collection.docs.index=index/qa.rds" );
    try
    {
      plain.call( "search fox" );
      String document = plain.call( "getDocument 0 true" );
      // The default links are a size-1 "&gt;" for next and "&lt;" for previous.
      assertTrue( document.contains( MARK + "fox</b><a href=\"#qa_anchor_2\"><font size=1>&gt;</font></a>" ) );
      assertTrue( document.contains( "<a href=\"#qa_anchor_1\"><font size=1>&lt;</font></a>" + MARK ) );
    }
    finally
    {
      plain.stop();
    }
  }

  @Test
  public void withoutAnchorsOnlyTheMarks() throws Exception
  {
    // With insertAnchors false only the mark is added: no anchors and no links.
    fixture.call( "search sleeps" );
    assertEquals( "<p>The quick brown fox.</p>\n<p>A fox " + MARK + "sleeps</b> by the brown dog.</p>\n<p>Another fox.</p>\n",
                  fixture.call( "getDocument 0 false" ) );
  }

  @Test
  public void aPhraseIsMarkedAndNotItsWordsApart() throws Exception
  {
    // Only the adjacent pair is marked; brown in "quick brown fox" is left as it is.
    fixture.call( "search \"brown dog\"" );
    String document = fixture.call( "getDocument 0 false" );
    assertTrue( document.contains( MARK + "brown dog</b>" ) );
    assertTrue( document.contains( "quick brown fox" ) );
  }

  @Test
  public void theWordsOfANotQueryAreNotMarked() throws Exception
  {
    assertEquals( "1", fixture.call( "search fox not cafe" ) );
    // The location argument reads b.html instead of the hit's document, and cafe is not marked
    // because it sits under not.
    String document = fixture.call( "getDocument 0 false b.html" );
    assertFalse( document.contains( MARK ) );
  }

  @Test
  public void everyByteOutsideTheMarksIsAsInTheSource() throws Exception
  {
    fixture.call( "search badger or cafe" );
    // Exact equality: caf&eacute; in the text matches cafe, while the same word in the title and
    // in the lang attribute, and badger inside the script, stay unmarked.
    assertEquals( NEWS.replace( "the caf&eacute;.", "the " + MARK + "caf&eacute;</b>." )
                      .replace( "the badger", "the " + MARK + "badger</b>" ),
                  fixture.call( "getDocument 0 false" ) );
  }

  @Test
  public void withACallbackTheDocumentGoesToThePageFunction() throws Exception
  {
    fixture.call( "search sleeps" );
    // With a callback the call returns null at once; the loop polls up to 100 times at 50 ms for
    // show[ on the page.
    assertEquals( "null", fixture.call( "getDocument 0 false - show" ) );
    for( int i = 0; i < 100 && !fixture.page().contains( "call show[" ); i++ )
      Thread.sleep( 50 );
    assertTrue( fixture.page().contains( "call show[<p>The quick brown fox.</p>\n<p>A fox " + MARK + "sleeps</b>" ) );

    // The page's next call waits for the document instead of overwriting its request.
    for( int i = 0; i < 20; i++ )
    {
      assertNull( fixture.applet.getDocument( 0, false, null, "again" ) );
      assertEquals( 1, fixture.applet.search( "sleeps" ) );
    }
    // The split gives one more piece than there are occurrences, so the 20 rounds must give 20
    // again callbacks.
    assertEquals( 20, fixture.page().split( "call again\\[<p>The quick brown fox" ).length - 1 );
  }

  @Test
  public void withoutAWindowTheCallbackIsSkippedAndLogged() throws Exception
  {
    // Without a window the callback has nowhere to go; the test polls the log for the message.
    HostFixture page = new HostFixture( folder.getRoot() ).withoutWindow();
    try
    {
      page.start( "collections=docs", "collection.docs.index=index/qa.rds" );
      page.call( "search sleeps" );
      assertEquals( "null", page.call( "getDocument 0 false - show" ) );
      for( int i = 0; i < 100 && !page.logged().contains( "callback" ); i++ )
        Thread.sleep( 50 );
      assertTrue( page.logged().contains( "LiveConnect object is not available. Can't callback!\n" ) );
    }
    finally
    {
      page.stop();
    }
  }
}
