/*
 * Runs queries through one shared CollectionManager, built once in index() over two HTML documents
 * and read by every test that calls hits(). The other tests build PagedInputStream,
 * TermQueryParser, PhraseTerm with AssignmentOptimizer, and NotQuery objects directly, without the
 * manager.
 */
package com.lanbera.quest.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.lanbera.quest.agent.HostFixture;
import com.lanbera.quest.index.QuestIndex;
import com.lanbera.quest.stream.PagedInputStream;
import com.lanbera.util.IntList;

import java.io.ByteArrayInputStream;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.Timeout;

/**
 * Faults of the search pipeline, through CollectionManager on an index that the indexer stand-in
 * builds, and in the parts they lie in.
 */
public class SearchFaultsTest
{
  /**
   * As a class rule, the folder exists before index() runs and keeps the documents and index files
   * for every test in the class.
   */
  @ClassRule public static TemporaryFolder folder = new TemporaryFolder();
  /**
   * A read or take loop that never ends fails its test after 20 seconds instead of stalling the
   * run.
   */
  @Rule public Timeout timeout = Timeout.seconds( 20 );
  private static CollectionManager manager;

  @BeforeClass
  public static void index() throws Exception
  {
    // The expected counts follow from these texts: only a.html has "fox", and only b.html has
    // "zebra".
    manager = new HostFixture( folder.getRoot() )
        .document( "a.html", "<html><body>A brown fox sleeps.</body></html>" )
        .document( "b.html", "<html><body>A zebra sleeps.</body></html>" )
        .index( "index", 30, null )
        .manager( "collections", "docs", "collection.docs.index", "index/qa.rds" );
  }

  /**
   * Fails the test when the result reports errors, so a query that errors cannot pass as one with
   * zero hits.
   */
  private static int hits( String query )
  {
    SearchResult result = manager.search( new SearchOptions( query ) );
    assertFalse( result.hasErrors() );
    return result.getHits().getHitCount();
  }

  @Test
  public void anUnpagedStreamEndsAtTheEndOfItsFile() throws Exception
  {
    // The source gives the same two bytes whatever name is asked for, and the length is 2. A
    // four-byte read must return only those two, and the next read must give -1.
    PagedInputStream stream = new PagedInputStream( name -> new ByteArrayInputStream( new byte[] { 1, 2 } ),
                                                    "qa1.fit", null, 0, 2, false );
    assertEquals( 2, stream.read( new byte[4], 0, 4 ) );
    assertEquals( -1, stream.read() );
  }

  /**
   * Expects exactly one hit, because no document contains "zeal" and only b.html contains "zebra".
   */
  @Test
  public void aSectionCarriedOverFromThePreviousTermIsEvaluated()
  {
    // "zeal" is looked up at "zebra", the last section of the file, which is then carried over.
    assertEquals( 1, hits( "zeal or zebra" ) );
  }

  @Test
  public void aFieldTheIndexLacksFindsNothing()
  {
    // hits() also asserts that there are no errors, so a field the index does not hold must yield
    // zero hits rather than an error.
    assertEquals( 0, hits( "author=fox" ) );
  }

  @Test
  public void aPrefixTermKeepsOneStar() throws Exception
  {
    // The first source's evaluator must print the term lower-cased and keep its single trailing
    // star.
    SearchSource[] sources = new TermQueryParser( null ).lookupSources( "Zeb*" );
    assertEquals( "zeb*", sources[0].createEvaluator().toString() );
  }

  @Test
  public void nearCostsTheWindowThatEndsTheDocument() throws Exception
  {
    PhraseTerm quick = new PhraseTerm( new TermRule( "quick" ), "body", new QuestIndex() );
    PhraseTerm fox = new PhraseTerm( new TermRule( "fox" ), "body", new QuestIndex() );
    quick.updatePositionRange( 1 );
    fox.updatePositionRange( 2 );
    IntList words = new IntList();
    for( int word : new int[] { 9, 9, 9, 1, 2 } )
      words.add( word );
    // The optimizer gets both terms, the five-entry word list and a window of 2, and solve() must
    // return a cost of 0.
    assertEquals( 0, new AssignmentOptimizer( new PhraseTerm[] { quick, fox }, words, 2 ).solve() );
  }

  @Test
  public void notFillsEachIdRangeUpToItsEndOnly()
  {
    ResultQueue operand = new ResultQueue();
    // Each -1 becomes an END_MARKER, so the operand yields 4, END, 7, END, END.
    long[] ids = { 4, -1, 7, -1, -1 };
    for( long id : ids )
      operand.addResult( id == -1 ? SearchHit.END_MARKER : new SearchHit( id, 1, null ) );
    // SKIP_MARKER ends the operand's output, and the loop below stops when NOT passes it on.
    operand.addResult( SearchHit.SKIP_MARKER );
    NotQuery not = new NotQuery( new SearchQuery()
    {
      public ResultSource getRootNode() { return operand; }
      public boolean isEmpty() { return false; }
      public boolean isConstantTrue() { return false; }
    } );
    not.configure( new QuestIndex()
    {
      // The last range in the expected output ends at 11, this timestamp.
      public synchronized long getTimestamp() { return 11; }
    }, 5 );

    StringBuilder taken = new StringBuilder();
    // Writes each END_MARKER as "|" and each hit as its raw id followed by a space.
    for( SearchHit result; ( result = not.getRootNode().take() ) != SearchHit.SKIP_MARKER; )
      taken.append( result == SearchHit.END_MARKER ? "|" : result.getRawId() + " " );
    // Each range closed by an END_MARKER holds the ids the operand lacks: 1 to 5 without 4, 6 to
    // 10 without 7, then 11 alone.
    assertEquals( "1 2 3 5 |6 8 9 10 |11 |", taken.toString() );
  }
}
