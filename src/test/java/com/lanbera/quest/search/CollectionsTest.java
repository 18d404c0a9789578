/*
 * Tests CollectionManager over three indexes built once in the @BeforeClass method: "one" with
 * three documents and an expansion rules file, "two" whose locations get a prefix, and "old" built
 * with -1 expiry days. Each test takes a fresh manager from the local manager helper, which
 * appends the index settings of all three collections, so tests give only the collections list and
 * other settings. The search helper reads the hits before returning, and errors and locations are
 * flattened into strings for comparison.
 */
package com.lanbera.quest.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lanbera.quest.ResourceDescription;
import com.lanbera.quest.agent.HostFixture;
import com.lanbera.quest.parser.QueryParser;

import indexer.IndexBuilder;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.Enumeration;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.Timeout;

/**
 * CollectionManager's collections, settings and error paths, on indexes that the indexer stand-in
 * builds: "one" (a.html, b.html, c.html) and "two" (z.html).
 */
public class CollectionsTest
{
  /**
   * Class-wide so the indexes are built once; each test still makes its own manager.
   */
  @ClassRule public static TemporaryFolder folder = new TemporaryFolder();
  @Rule public Timeout timeout = Timeout.seconds( 20 );

  @BeforeClass
  public static void index() throws Exception
  {
    // Each folder gets its own index, so fox occurs in all three documents of one, dogs only in
    // c.html and automobile only in a.html.
    HostFixture docs = new HostFixture( folder.getRoot() )
        .document( "one/a.html", "<title>A</title>The fox sleeps in the automobile." )
        .document( "one/b.html", "<title>B</title>A fox and a dog." )
        .document( "one/c.html", "<title>C</title>Dogs, dogs, fox." )
        .document( "two/z.html", "<title>Z</title>Zebra and fox." )
        .document( "old/o.html", "<title>O</title>An old fox." );
    IndexBuilder.build( new File( docs.base, "one" ), new File( docs.base, "one/index" ), 30, null );
    // Hits from two carry this prefix before their location.
    IndexBuilder.build( new File( docs.base, "two" ), new File( docs.base, "two/index" ), 30, "http://example.org/two/" );
    // The -1 expiry days make this index count as expired, which the evaluation test relies on.
    IndexBuilder.build( new File( docs.base, "old" ), new File( docs.base, "old/index" ), -1, null );
    // Written into one's index folder; the expansion test names it as rules.properties, and the
    // rule makes car search for automobile or auto.
    try( FileWriter rules = new FileWriter( new File( docs.base, "one/index/rules.properties" ) ) )
    {
      rules.write( "car = automobile or auto\n" );
    }
  }

  private static CollectionManager manager( String... keyValues )
  {
    // copyOf pads the given settings with six empty slots, which arraycopy fills with the index
    // key and path of each collection; two given strings, for example, make an array of eight.
    String[] all = Arrays.copyOf( keyValues, keyValues.length + 6 );
    System.arraycopy( new String[] { "collection.one.index", "one/index/qa.rds", "collection.two.index",
                                     "two/index/qa.rds", "collection.old.index", "old/index/qa.rds" },
                      0, all, keyValues.length, 6 );
    // A new fixture per call only lends its manager method; no applet is started.
    return new HostFixture( folder.getRoot() ).manager( all );
  }

  private static String errors( Enumeration errors )
  {
    StringBuilder text = new StringBuilder();
    // A null enumeration counts as no errors and gives the empty string.
    while( errors != null && errors.hasMoreElements() )
      text.append( ( (Throwable) errors.nextElement() ).getMessage() ).append( '\n' );
    return text.toString();
  }

  private static String locations( SearchResult result )
  {
    StringBuilder text = new StringBuilder();
    for( Enumeration hits = result.getHits().getHits(); hits.hasMoreElements(); )
      text.append( ( (ResourceDescription) hits.nextElement() ).getString( "location" ) ).append( ' ' );
    return text.toString().trim();
  }

  private static SearchResult search( CollectionManager manager, SearchOptions options )
  {
    SearchResult result = manager.search( options );
    result.getHits();
    return result;
  }

  @Test
  public void severalCollectionsAreSelectedByIndexOrReference()
  {
    // The default search goes to the first collection; index 1 picks two, whose one hit carries
    // the prefix, and index 2 is out of range for two collections, so the search falls back to one
    // with its three fox hits.
    CollectionManager manager = manager( "collections", "one two" );
    assertEquals( 2, manager.getCollectionCount() );
    assertEquals( "one", search( manager, new SearchOptions( "fox" ) ).getCollectionReference() );
    SearchOptions second = new SearchOptions( "fox" );
    second.setCollectionIndex( 1 );
    assertEquals( "http://example.org/two/z.html", locations( search( manager, second ) ) );
    SearchOptions byName = new SearchOptions( "fox" );
    byName.setCollectionReference( "two" );
    assertEquals( "two", search( manager, byName ).getCollectionReference() );
    SearchOptions outOfRange = new SearchOptions( "fox" );
    outOfRange.setCollectionIndex( 2 );
    assertEquals( 3, search( manager, outOfRange ).getHits().getHitCount() );
  }

  @Test
  public void theDefaultIsTheFirstThatLoaded()
  {
    // none points at a path with no index, so it does not load and is not counted; two loaded
    // first and becomes the default although one follows it.
    CollectionManager manager = manager( "collections", "none two one", "collection.none.index", "none/qa.rds" );
    assertEquals( 2, manager.getCollectionCount() );
    assertEquals( "two", search( manager, new SearchOptions( "fox" ) ).getCollectionReference() );
  }

  @Test
  public void aCompositeMergesItsSourcesAndSkipsOneThatFails()
  {
    // both merges one and two, 3 + 1 = 4 fox hits, while missing has no index setting; its error
    // is recorded and the search still runs.
    CollectionManager manager = manager( "collections", "both", "collection.both.sources", "one missing two" );
    SearchResult result = search( manager, new SearchOptions( "fox" ) );
    assertEquals( 4, result.getHits().getHitCount() );
    assertTrue( locations( result ).contains( "http://example.org/two/z.html" ) );
    assertEquals( "No index is specified for the collection \"missing\".\n", errors( manager.getErrors() ) );
  }

  @Test
  public void aCycleOfSourcesIsReported()
  {
    // a lists b as its source and b lists a, which is reported once as a cycle through a.
    CollectionManager manager = manager( "collections", "a", "collection.a.sources", "b", "collection.b.sources", "a" );
    assertEquals( "The collection \"a\" refers to itself through its sources.\n", errors( manager.getErrors() ) );
  }

  @Test
  public void requestsThatCanNotBeServedGiveTheirErrors()
  {
    // With no collections the search fails with this error; an unknown reference and options
    // without a query each give their own error.
    assertEquals( "No collection is available for searching.\n",
                  errors( search( manager(), new SearchOptions( "fox" ) ).getErrors() ) );
    CollectionManager manager = manager( "collections", "one" );
    SearchOptions unknown = new SearchOptions( "fox" );
    unknown.setCollectionReference( "nope" );
    assertEquals( "The collection \"nope\" is not available.\n", errors( search( manager, unknown ).getErrors() ) );
    assertEquals( "No query is specified.\n", errors( search( manager, new SearchOptions() ).getErrors() ) );
  }

  /**
   * Keeps the reference it was initialised with in a static field, then initialises normally, so
   * the test can see it was created for collection one.
   */
  public static class RecordingHandler extends IndexSearchHandler
  {
    static String reference;

    public void init( String reference, SearchContext context ) throws com.lanbera.quest.QuestException
    {
      RecordingHandler.reference = reference;
      super.init( reference, context );
    }
  }

  /**
   * Keeps the last query text it was given, then parses as the built-in parser does.
   */
  public static class RecordingParser extends QueryParser
  {
    static String parsed;

    public com.lanbera.quest.query.QueryElement parse( String query, String field, boolean expand )
        throws com.lanbera.quest.parser.QueryParseException, com.lanbera.quest.query.QueryException
    {
      parsed = query;
      return super.parse( query, field, expand );
    }
  }

  @Test
  public void theHandlerAndTheParserAreLoadedByClassName()
  {
    // Both classes are named by full class name; the search still finds three hits, so only the
    // recording differs from the built-in behaviour.
    CollectionManager manager = manager( "collections", "one", "collection.one.handler", RecordingHandler.class.getName(),
                                         "collection.one.queryParser", RecordingParser.class.getName() );
    assertEquals( 3, search( manager, new SearchOptions( "fox" ) ).getHits().getHitCount() );
    assertEquals( "one", RecordingHandler.reference );
    assertEquals( "fox", RecordingParser.parsed );
  }

  @Test
  public void aParserThatCanNotBeCreatedLeavesTheBuiltInOne()
  {
    // A class name that can not be loaded leaves the built-in parser, and the search still finds
    // all three hits.
    CollectionManager manager = manager( "collections", "one", "collection.one.queryParser", "no.such.Parser" );
    assertEquals( 3, search( manager, new SearchOptions( "fox" ) ).getHits().getHitCount() );
  }

  @Test
  public void anIndexNotLoadedOnInitIsLoadedAtTheFirstSearch()
  {
    // With loadCollectionOnInit false the handler holds no index until the first search loads it.
    CollectionManager manager = manager( "collections", "one", "loadCollectionOnInit", "false" );
    assertNull( manager.getCollectionHandler( 0 ).getIndexDatabase() );
    assertEquals( 3, search( manager, new SearchOptions( "fox" ) ).getHits().getHitCount() );
    assertNotNull( manager.getCollectionHandler( 0 ).getIndexDatabase() );
  }

  @Test
  public void withoutQueryOptimizationTheSameHits()
  {
    CollectionManager manager = manager( "collections", "one", "queryOptimizationEnabled", "false" );
    // dog matches b.html and dogs only c.html, so removing dogs leaves b; zebra is not in one, so
    // fox or zebra gives the three fox hits.
    assertEquals( "b.html", locations( search( manager, new SearchOptions( "dog not dogs" ) ) ) );
    assertEquals( 3, search( manager, new SearchOptions( "fox or zebra" ) ).getHits().getHitCount() );
  }

  @Test
  public void expansionRulesApplyUntilThePageTurnsThemOff() throws Exception
  {
    // This test starts the applet itself, so it stops it in finally even when an assertion fails.
    HostFixture page = new HostFixture( folder.getRoot() )
        .start( "collections=one", "collection.one.index=one/index/qa.rds", "query.expansionRules=rules.properties" );
    try
    {
      // car occurs in no document, so the single hit on a.html comes from the rule's automobile.
      assertEquals( "1", page.call( "search car" ) );
      assertEquals( "a.html", page.call( "getHit 0 location" ) );
      // Once the page turns expansion off, car is searched as typed and finds nothing.
      page.call( "enableQueryExpansion false" );
      assertEquals( "0", page.call( "search car" ) );
    }
    finally
    {
      page.stop();
    }
  }

  @Test
  public void theOperatorWordsAreSettings()
  {
    // Each operator word is replaced: dog oder sleeps gives b and a, und, bei and n/2 each find
    // only a.html, and the English or no longer acts as an operator, so dog or sleeps matches
    // nothing.
    CollectionManager manager = manager( "collections", "one", "query.NotWord", "ohne", "query.OrWord", "oder",
                                         "query.AndWord", "und", "query.NearWord", "bei", "query.NearOperator", "n/" );
    assertEquals( "b.html", locations( search( manager, new SearchOptions( "dog ohne dogs" ) ) ) );
    assertEquals( 2, search( manager, new SearchOptions( "dog oder sleeps" ) ).getHits().getHitCount() );
    assertEquals( 1, search( manager, new SearchOptions( "fox und sleeps" ) ).getHits().getHitCount() );
    assertEquals( 1, search( manager, new SearchOptions( "fox bei sleeps" ) ).getHits().getHitCount() );
    assertEquals( 1, search( manager, new SearchOptions( "fox n/2 sleeps" ) ).getHits().getHitCount() );
    assertEquals( 0, search( manager, new SearchOptions( "dog or sleeps" ) ).getHits().getHitCount() );
  }

  @Test
  public void anExpiredIndexGivesTheEvaluationMessageAndNoHits()
  {
    // The old index counts as expired, so the search gives no hits, its first message is the
    // evaluation notice and the manager reports itself unlicensed.
    CollectionManager manager = manager( "collections", "old" );
    SearchResult result = search( manager, new SearchOptions( "fox" ) );
    assertEquals( 0, result.getHits().getHitCount() );
    assertTrue( ( (String) result.getMessages().nextElement() ).startsWith( "Your software evaluation period has expired." ) );
    assertFalse( manager.isLicensed() );
  }

  @Test
  public void hitsArePagedTruncatedAndSorted()
  {
    CollectionManager manager = manager( "collections", "one" );
    // fox or dogs matches a, b and c; with at most 2 kept the count is 2 while the estimated total
    // stays 3, and c.html is expected first.
    SearchOptions options = new SearchOptions( "fox or dogs" );
    options.setMaxHits( 2 );
    HitCollection hits = search( manager, options ).getHits();
    assertEquals( 2, hits.getHitCount() );
    assertEquals( 3, hits.getEstimatedTotalHitCount() );
    assertEquals( "c.html", hits.getHit( 0 ).getString( "location" ) );
    // With one hit a page the two kept hits make two pages, and page 2 holds just hit 1.
    assertEquals( 2, hits.getPageCount( 1 ) );
    Enumeration page = hits.getHitsPage( 2, 1 );
    assertEquals( hits.getHit( 1 ), page.nextElement() );
    assertFalse( page.hasMoreElements() );
    // Adding 4 extra hits raises the estimate from 3 to 7, which the copy sorted by raw id keeps.
    hits.addExtraHits( 4 );
    HitCollection byId = hits.sort( new ResultIdComparator() );
    assertTrue( ( (SearchHit) byId.getHit( 0 ) ).getRawId() < ( (SearchHit) byId.getHit( 1 ) ).getRawId() );
    assertEquals( 7, byId.getEstimatedTotalHitCount() );
  }
}
