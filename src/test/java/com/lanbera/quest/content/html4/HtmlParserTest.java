/*
 * Exercises HtmlParser with a Collector handler that gathers the text handed over and the string
 * form of each tag seen. The parser hands text in a TextBuffer at tags, line ends and the end of
 * file; Collector appends it and clears the buffer, so each piece is recorded once. Sources are
 * built in memory with a chosen declared encoding, and one test feeds the same bytes twice to one
 * parser.
 */
package com.lanbera.quest.content.html4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanbera.quest.content.TextSource;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.util.Locale;

import org.junit.Test;

public class HtmlParserTest
{
  /** Collects the text and the tags that the parser hands on. */
  static class Collector implements ParserHandler
  {
    final StringBuilder text = new StringBuilder();
    final StringBuilder tags = new StringBuilder();

    public void onEncodingChange( String newEncoding, String httpEquiv ) { }
    /**
     * Takes the text that came before the tag, then records the tag's string form.
     */
    public void onTag( Tag tag, String raw, TextBuffer buffer, ParseState state ) { take( buffer ); tags.append( tag ); }
    public void onComment( String raw, TextBuffer buffer, ParseState state ) { }
    public void onEOL( TextBuffer buffer, ParseState state ) { take( buffer ); }
    public void onEOF( TextBuffer buffer, ParseState state ) { take( buffer ); }
    public void logMessage( String message ) { }
    public void logError( String message ) { }

    private void take( TextBuffer buffer )
    {
      // Without clearing, the next callback would append the same text again.
      text.append( buffer );
      buffer.clear();
    }
  }

  private static TextSource source( byte[] bytes, String encoding )
  {
    return new TextSource()
    {
      public InputStream openStream() { return new ByteArrayInputStream( bytes ); }
      public String getEncoding() { return encoding; }
      public String getAlternativeEncoding() { return null; }
      public Locale getLocale() { return Locale.ENGLISH; }
    };
  }

  @Test
  public void aSourceWithoutEncodingIsReadInThePlatformsDefault() throws Exception
  {
    Collector handler = new Collector();
    // getBytes without a charset uses the platform default, the same one the parser falls back to
    // when the source gives null, so café comes back intact on any platform.
    new HtmlParser( handler ).parse( source( "café".getBytes(), null ) );
    assertEquals( "café", handler.text.toString() );
  }

  @Test
  public void aMetaCharsetRereadsEachDocumentFromItsStart() throws Exception
  {
    // The bytes are Latin-1 while the source claims UTF-8; the meta tag declares iso-8859-1, so é
    // decodes correctly only if the parser switches, and the title value holds a > and a line
    // break inside its quotes.
    byte[] latin1 = ( "Hi <meta http-equiv=\"Content-Type\" content=\"text/html; charset=iso-8859-1\">"
                      + "<p title=\"x>y z\nw\">café\n" ).getBytes( "ISO-8859-1" );
    Collector handler = new Collector();
    HtmlParser parser = new HtmlParser( handler );
    // The same parser reads the document twice, and both runs must give the same text.
    parser.parse( source( latin1, "UTF-8" ) );
    parser.parse( source( latin1, "UTF-8" ) );
    // The quote left open is mended by pushing ">y z" back, in the new encoding too.
    String once = "Hi y zw\">café\n";
    assertEquals( once + once, handler.text.toString() );
    // The title keeps only x, the part before the >.
    assertTrue( handler.tags.toString().contains( "[p ( params={title=x} )]" ) );
  }

  @Test
  public void valuelessAttributesAndParametersAreAttributes() throws Exception
  {
    // A one-element array lets the anonymous handler pass the last tag back out.
    Tag[] last = new Tag[1];
    new HtmlParser( new Collector()
    {
      public void onTag( Tag tag, String raw, TextBuffer buffer, ParseState state ) { last[0] = tag; }
    } ).parse( new StringReader( "<input type=checkbox checked disabled>" ) );
    // Attributes without values, like checked and disabled, still count as present.
    assertTrue( last[0].hasAttribute( "checked" ) );
    assertTrue( last[0].hasAttribute( "disabled" ) );

    new HtmlParser( new Collector()
    {
      public void onTag( Tag tag, String raw, TextBuffer buffer, ParseState state ) { last[0] = tag; }
    } ).parse( new StringReader( "<a href=\"x.html\">" ) );
    assertTrue( last[0].hasAttribute( "href" ) );
  }
}
