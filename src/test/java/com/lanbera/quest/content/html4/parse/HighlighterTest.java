package com.lanbera.quest.content.html4.parse;

import static org.junit.Assert.assertEquals;

import com.lanbera.quest.AgentContext;
import com.lanbera.quest.agent.HostFixture;
import com.lanbera.quest.search.AsyncSearch;
import com.lanbera.quest.search.CollectionManager;
import com.lanbera.quest.search.SearchOptions;
import com.lanbera.util.FallbackProperties;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class HighlighterTest
{
  @Rule public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void highlightsWithTheIndexsTokenizerAndFilterWithoutAnchors() throws Exception
  {
    new HostFixture( folder.getRoot() ).document( "a.html", "<p>A Fox, a fox.</p>" ).index( "index", 30, null );
    Properties config = new Properties();
    config.setProperty( "collections", "docs" );
    config.setProperty( "collection.docs.index", "index/qa.rds" );
    CollectionManager manager = new CollectionManager( new FallbackProperties( config ),
                                                       name -> new FileInputStream( new File( folder.getRoot(), name ) ) );
    AsyncSearch search = (AsyncSearch) manager.search( new SearchOptions( "fox" ) );
    search.getHits();
    AgentContext index = manager.getCollectionHandler( (String) null ).getIndexDatabase();

    String mark = "<b style=\"background-color: #ffff66; color: black\">";
    assertEquals( "<p>A " + mark + "Fox</b>, a " + mark + "fox</b>.</p>",
                  Highlighter.highlight( "<p>A Fox, a fox.</p>", Highlighter.toRequests( search.getQuery() ),
                                         index.getContent().getTokenizer( ":default/query/body", index.getLocale() ),
                                         index.getContent().getFilter( ":default/query/body", index.getLocale() ) ) );
  }
}
