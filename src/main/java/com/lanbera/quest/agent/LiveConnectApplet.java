/*
 * Lets the page's scripts search the collections, read single hits and their messages, and fetch a
 * hit's document with the query's words highlighted. init reads the link template from the
 * inherited parameters and starts a daemon ScriptCaller. createSearchPanel builds the
 * CollectionManager and the status label. search and getDocument hand their arguments to that
 * ScriptCaller, while performIntCall and performStringCall do the search and the highlighting.
 * Shared state is lastSearch: performIntCall replaces it on each search, and getHit, getMessages
 * and performStringCall read it, so a search must come before any of them returns data.
 */
package com.lanbera.quest.agent;

import com.lanbera.quest.AgentContext;
import com.lanbera.quest.content.FilterRegistry;
import com.lanbera.quest.content.html4.HtmlParser;
import com.lanbera.quest.content.html4.parse.Highlighter;
import com.lanbera.quest.search.AsyncSearch;
import com.lanbera.quest.search.CollectionManager;
import com.lanbera.quest.search.CompositeSearch;
import com.lanbera.quest.search.HitCollection;
import com.lanbera.quest.search.SearchOptions;
import com.lanbera.quest.search.SearchQuery;
import com.lanbera.quest.search.SearchResult;
import com.lanbera.quest.search.SearchHit;
import com.lanbera.quest.util.Loggers;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Label;
import java.awt.Panel;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.util.Enumeration;

import org.apache.commons.logging.Log;

/**
 * The search applet that the page's scripts drive through LiveConnect: they search, read the hits
 * and get a hit's document with the query's words highlighted. Script calls run on the
 * ScriptCaller thread.
 */
public class LiveConnectApplet extends GenericSearchApplet
{
  /**
   * Instance logger; the static getLogger below hands it to package classes that hold the applet.
   */
  private Log log = Loggers.getLogger( LiveConnectApplet.class );

  /**
   * Template of the previous/next links that LiveConnectWriter writes.
   */
  String linkStart;
  String linkMiddle;
  String linkEnd;
  String prevLinkText;
  String nextLinkText;

  /**
   * Created in init, so search and getDocument need init to have run.
   */
  private ScriptCaller scriptCaller;
  /**
   * Set in createSearchPanel even when no collection loads, so a search then still runs and
   * reports its errors.
   */
  private CollectionManager manager;
  /**
   * Stays null when there are no collections, which is why showStatus checks it.
   */
  private Label statusLabel;

  /**
   * The last search the page made.
   */
  private SearchResult lastSearch;

  public void init()
  {
    // Must come first, because the link fields below are read from the inherited parameters.
    super.init();
    linkStart = parameters.getProperty( "link.start" );
    linkMiddle = parameters.getProperty( "link.middle" );
    linkEnd = parameters.getProperty( "link.end" );
    prevLinkText = parameters.getProperty( "link.prev" );
    nextLinkText = parameters.getProperty( "link.next" );

    scriptCaller = new ScriptCaller( this );
    // As a daemon thread the ScriptCaller does not keep the JVM running once the other threads
    // end.
    scriptCaller.setDaemon( true );
    scriptCaller.start();
  }

  protected Panel createSearchPanel()
  {
    // The manager's load errors are copied into the applet's error list; with zero collections no
    // panel is returned.
    manager = new CollectionManager( parameters, environment );
    for( Enumeration e = manager.getErrors(); e.hasMoreElements(); )
      errors.addElement( e.nextElement() );
    if( manager.getCollectionCount() == 0 )
      return null;

    // Status looks come from the keys starting "status" in the published AgentParameters.
    ControlSpec spec = ControlSpec.loadFromProperties( "status", AgentParameters.getParameters() );
    statusLabel = new Label( spec.label == null ? "" : spec.label );
    // The label keeps its text until a status replaces it.
    status = statusLabel.getText();
    if( spec.color != null ) statusLabel.setForeground( spec.color );
    if( spec.bgColor != null ) statusLabel.setBackground( spec.bgColor );
    if( spec.font != null )
    {
      Font font = spec.font;
      if( spec.fontStyle != -1 ) font = font.deriveFont( spec.fontStyle );
      // The float cast selects deriveFont(float), which sets the size; an int would pick
      // deriveFont(int) and change the style. For example Dialog with fontstyle italic and
      // fontsize 20 gives Font("Dialog", ITALIC, 20).
      if( spec.fontSize > 0 ) font = font.deriveFont( (float) spec.fontSize );
      statusLabel.setFont( font );
    }
    // ControlSpec's alignment codes 1..3 are Label.LEFT, CENTER and RIGHT plus one.
    if( spec.align != -1 ) statusLabel.setAlignment( spec.align - 1 );
    // visible, like the other spec values, is applied from ControlSpec.
    statusLabel.setVisible( spec.visible );

    Panel panel = new Panel( new BorderLayout() );
    // In the Center of a BorderLayout the label takes the panel's whole area.
    panel.add( "Center", statusLabel );
    return panel;
  }

  public void showStatus( String status )
  {
    super.showStatus( status );
    // The label shows the status field as super.showStatus left it, not the raw argument.
    if( statusLabel != null ) statusLabel.setText( this.status );
  }

/*
 * Methods the page's scripts call.
 */
  public int search( String query )
  {
    // Returns the hit count of the search, or -1 when it had errors.
    return scriptCaller.callIntFunction( query );
  }

  /**
   * Property of the last search's hit (0-based); "rank" gives the normalized rank 1..100.
   */
  public String getHit( int hit, String property )
  {
    // No search has run yet.
    if( lastSearch == null )
      return null;
    HitCollection hits = lastSearch.getHits();
    // An out-of-range index gives null rather than an exception.
    if( ( hit < 0 ) || ( hit >= hits.getHitCount() ) )
      return null;
    SearchHit result = (SearchHit) hits.getHit( hit );
    // rank is normalized over the whole hit collection; other properties go through
    // SearchHit.getString, which adds the location prefix and resolves encoding and content-type.
    if( "rank".equals( property ) )
      return String.valueOf( hits.getNormalizedRank( result.getRank() ) );
    return result.getString( property );
  }

  /**
   * The last search's messages and error messages, one a line.
   */
  public String getMessages()
  {
    StringBuffer text = new StringBuffer();
    // Reads the field once, so every line comes from the same search even if a new search replaces
    // it meanwhile.
    SearchResult search = lastSearch;
    if( search != null )
    {
      if( search.hasMessages() )
        for( Enumeration e = search.getMessages(); e.hasMoreElements(); )
          text.append( e.nextElement() ).append( '\n' );
      if( search.hasErrors() )
        for( Enumeration e = search.getErrors(); e.hasMoreElements(); )
          text.append( ( (Throwable) e.nextElement() ).getMessage() ).append( '\n' );
    }
    return text.toString();
  }

  /**
   * The document of the last search's hit, or the one at location, with the query's words
   * highlighted. With a callback the result goes to that page function and null is returned.
   */
  public String getDocument( int hit, boolean insertAnchors, String location, String callback )
  {
    return scriptCaller.callStringFunction( hit, insertAnchors, location, callback );
  }

  int performIntCall( String query )
  {
    // The raw query text goes straight into the options; query expansion follows the inherited
    // setting.
    SearchOptions options = new SearchOptions( query );
    options.setQueryExpansionEnabled( isQueryExpansionEnabled() );
    SearchResult search = manager.search( options );
    HitCollection hits = search.getHits();
    // Replaced even when the search failed, so later calls see the failed result.
    lastSearch = search;
    // For example one hit shows "1 documents found".
    showStatus( hits.getHitCount() + " documents found" );
    // Any error gives -1 even when some hits were found.
    return search.hasErrors() ? -1 : hits.getHitCount();
  }

  String performStringCall( int hit, boolean insertAnchors, String location ) throws Exception
  {
    // Expects a previous search and a hit index within its hits.
    SearchHit result = (SearchHit) lastSearch.getHits().getHit( hit );
    // A null or empty location means the hit's own location, prefix included.
    if( ( location == null ) || ( location.length() == 0 ) )
      location = result.getString( "location" );
    // The hit's encoding is used even when the caller passes another location.
    String encoding = result.getString( "encoding" );
    InputStream input = environment.openStream( location );
    // Without an encoding the reader uses the platform default charset.
    Reader reader = ( encoding == null ) ? new InputStreamReader( input ) : new InputStreamReader( input, encoding );

    StringWriter output = new StringWriter();
    // The query comes from either search type; any other SearchResult would fail the cast.
    SearchQuery query = ( lastSearch instanceof CompositeSearch ) ? ( (CompositeSearch) lastSearch ).getQuery()
                                                                  : ( (AsyncSearch) lastSearch ).getQuery();
    // The highlight requests come from the last search's query, and all output collects in the
    // StringWriter.
    LiveConnectWriter writer = new LiveConnectWriter( this, Highlighter.toRequests( query ), output );
    writer.setInsertAnchors( insertAnchors );
    AgentContext index = result.getCatalog();
    FilterRegistry registry = index.getContent();
    // Tokenizer and filter both come from the hit's catalog for the ":default/query/body" key and
    // the catalog's locale.
    writer.setTokenizer( registry.getTokenizer( ":default/query/body", index.getLocale() ) );
    writer.setFilter( registry.getFilter( ":default/query/body", index.getLocale() ) );
    new HtmlParser( writer ).parse( reader );
    return output.toString();
  }

  Object getScriptWindow()
  {
    return getWindow();
  }

  static Log getLogger( LiveConnectApplet applet )
  {
    // Static, so package classes reach the logger through the applet they hold.
    return applet.log;
  }
}
