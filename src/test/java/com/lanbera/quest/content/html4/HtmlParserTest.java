package com.lanbera.quest.content.html4;

import static org.junit.Assert.assertEquals;

import com.lanbera.quest.content.TextSource;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Locale;

import org.junit.Test;

public class HtmlParserTest
{
  @Test
  public void aSourceWithoutEncodingIsReadInThePlatformsDefault() throws Exception
  {
    StringBuilder text = new StringBuilder();
    ParserHandler handler = new ParserHandler()
    {
      public void onEncodingChange( String newEncoding, String httpEquiv ) { }
      public void onTag( Tag tag, String raw, TextBuffer buffer, ParseState state ) { }
      public void onComment( String raw, TextBuffer buffer, ParseState state ) { }
      public void onEOL( TextBuffer buffer, ParseState state ) { }
      public void onEOF( TextBuffer buffer, ParseState state ) { text.append( buffer ); }
      public void logMessage( String message ) { }
      public void logError( String message ) { }
    };
    new HtmlParser( handler ).parse( new TextSource()
    {
      public InputStream openStream() { return new ByteArrayInputStream( "café".getBytes() ); }
      public String getEncoding() { return null; }
      public String getAlternativeEncoding() { return null; }
      public Locale getLocale() { return Locale.ENGLISH; }
    } );
    assertEquals( "café", text.toString() );
  }
}
