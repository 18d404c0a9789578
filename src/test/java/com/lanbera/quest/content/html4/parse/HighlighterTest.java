/*
 * Builds a one-document index, searches it for fox through CollectionManager, and passes the
 * parsed query and the index's tokenizer and filter for :default/query/body to
 * Highlighter.highlight. Both Fox and fox must come back wrapped in the bold marker, with the
 * paragraph tags and the rest of the text unchanged.
 */
package com.lanbera.quest.content.html4.parse;

import static org.junit.Assert.assertEquals;

import com.lanbera.quest.AgentContext;
import com.lanbera.quest.agent.HostFixture;
import com.lanbera.quest.search.AsyncSearch;
import com.lanbera.quest.search.CollectionManager;
import com.lanbera.quest.search.SearchOptions;


import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class HighlighterTest
{
  @Rule public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void highlightsWithTheIndexsTokenizerAndFilterWithoutAnchors() throws Exception
  {
    CollectionManager manager = new HostFixture( folder.getRoot() )
        .document( "a.html", "<p>A Fox, a fox.</p>" )
        .index( "index", 30, null )
        .manager( "collections", "docs", "collection.docs.index", "index/qa.rds" );
    AsyncSearch search = (AsyncSearch) manager.search( new SearchOptions( "fox" ) );
    // The hits are read first, so the search has run before its query and the loaded index are
    // used.
    search.getHits();
    AgentContext index = manager.getCollectionHandler( (String) null ).getIndexDatabase();

    // Fox is marked as well as fox, so the index's filter must fold case.
    String mark = "<b style=\"background-color: #ffff66; color: black\">";
    assertEquals( "<p>A " + mark + "Fox</b>, a " + mark + "fox</b>.</p>",
                  Highlighter.highlight( "<p>A Fox, a fox.</p>", Highlighter.toRequests( search.getQuery() ),
                                         index.getContent().getTokenizer( ":default/query/body", index.getLocale() ),
                                         index.getContent().getFilter( ":default/query/body", index.getLocale() ) ) );
  }
}
