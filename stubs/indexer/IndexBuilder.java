/*
 * Stand-in for the product's indexer, which is not part of this code. It indexes the .html
 * documents under a document base and writes qa.rds and the fields' data files (qa1.fit for body,
 * qa2.fit for title) in the layout that the agent's readers read, unpaged and not gzipped. Like an
 * evaluation indexer it stamps an expiry, 30 days after the build unless --expiry-days says
 * otherwise.
 *
 * Usage: IndexBuilder [--expiry-days N] [--location-prefix P] <document base> <output folder>
 */
package indexer;

import com.lanbera.quest.ArrayResourceDescription;
import com.lanbera.quest.QuestException;
import com.lanbera.quest.SimpleResourceDescriptionFactory;
import com.lanbera.quest.content.FilterContext;
import com.lanbera.quest.content.FilterRegistry;
import com.lanbera.quest.content.TermFilter;
import com.lanbera.quest.content.TextTokenizer;
import com.lanbera.quest.content.TokenizerContext;
import com.lanbera.quest.content.filters.RemoveAccentsFilter;
import com.lanbera.quest.content.filters.StartsWithCharTypeFilter;
import com.lanbera.quest.content.filters.TermFilterSet;
import com.lanbera.quest.content.filters.ToLowerCaseFilter;
import com.lanbera.quest.content.html4.HtmlParser;
import com.lanbera.quest.content.html4.ParseState;
import com.lanbera.quest.content.html4.ParserHandler;
import com.lanbera.quest.content.html4.Tag;
import com.lanbera.quest.content.html4.TextBuffer;
import com.lanbera.quest.content.tokenizers.WordBreakIteratorBasedTokenizer;
import com.lanbera.quest.index.IndexEntry;
import com.lanbera.quest.index.PositionEntry;
import com.lanbera.quest.index.QuestIndex;
import com.lanbera.quest.index.SectionHeader;
import com.lanbera.quest.index.StringTable;
import com.lanbera.quest.stream.Md5Digest;
import com.lanbera.quest.trie.CharIndex;
import com.lanbera.quest.trie.CharKey;
import com.lanbera.storage.Codec;

import java.io.ByteArrayOutputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

public class IndexBuilder
{
  static final int MAGIC = -824263970;
  static final String[] FIELDS = { "body", "title" };
  static final List<String> STOP_WORDS = Arrays.asList( "a", "an", "the", "of", "to", "is" );
  static final int BLOCK_SIZE = 16;
  static final Locale LOCALE = Locale.ENGLISH;

  public static void main( String[] args ) throws Exception
  {
    int expiryDays = 30;
    String locationPrefix = null;
    int i = 0;
    for( ; args[i].startsWith( "--" ); i += 2 )
    {
      if( args[i].equals( "--expiry-days" ) ) expiryDays = Integer.parseInt( args[i + 1] );
      else if( args[i].equals( "--location-prefix" ) ) locationPrefix = args[i + 1];
      else throw new IllegalArgumentException( args[i] );
    }
    build( new File( args[i] ), new File( args[i + 1] ), expiryDays, locationPrefix );
  }

  /**
   * Indexes every .html file under base (outside out), in the order of their relative paths.
   */
  public static void build( File base, File out, int expiryDays, String locationPrefix ) throws Exception
  {
    List<String> locations = new ArrayList<>();
    collect( base.getCanonicalFile(), "", out.getCanonicalFile(), locations );
    Collections.sort( locations );
    out.mkdirs();

    TextTokenizer tokenizer = new WordBreakIteratorBasedTokenizer();
    tokenizer.init( new TokenizerContext()
    {
      public Locale getLocale() { return LOCALE; }
      public Properties getProperties() { return new Properties(); }
    } );
    TermFilter filter = createFilter();

    // Each field: term -> (document id -> term frequency), and each document's words in text order.
    List<Map<String, TreeMap<Long, Integer>>> postings = new ArrayList<>();
    List<List<List<String>>> words = new ArrayList<>();
    for( String field : FIELDS )
    {
      postings.add( new TreeMap<>() );
      words.add( new ArrayList<>() );
    }
    List<String> titles = new ArrayList<>();
    for( int doc = 0; doc < locations.size(); doc++ )
    {
      TextCollector text = new TextCollector();
      try( InputStreamReader reader = new InputStreamReader( new FileInputStream( new File( base, locations.get( doc ) ) ), "UTF-8" ) )
      {
        new HtmlParser( text ).parse( reader );
      }
      titles.add( text.title.toString().trim() );
      String[] fieldTexts = { text.body.toString(), text.title.toString() };
      for( int f = 0; f < FIELDS.length; f++ )
      {
        List<String> terms = terms( fieldTexts[f], tokenizer, filter );
        words.get( f ).add( terms );
        for( String term : terms )
          postings.get( f ).computeIfAbsent( term, t -> new TreeMap<>() ).merge( (long) doc + 1, 1, Integer::sum );
      }
    }

    // The data files, and the entries that point into them.
    List<IndexEntry> entries = new ArrayList<>();
    List<Map<String, Integer>> ranks = new ArrayList<>();
    Map<String, Long> lengths = new TreeMap<>();
    for( int f = 0; f < FIELDS.length; f++ )
    {
      CharIndex column = new CharIndex();
      Map<String, Integer> rank = new TreeMap<>();
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream data = new DataOutputStream( bytes );
      for( Map.Entry<String, TreeMap<Long, Integer>> term : postings.get( f ).entrySet() )
      {
        rank.put( term.getKey(), rank.size() + 1 );
        column.setValue( new CharKey( term.getKey() ), data.size() );
        SectionHeader header = new SectionHeader( new CharKey( term.getKey() ), rank.size() );
        header.setFlags( term.getValue().size() );
        header.writeTo( data );
        for( Map.Entry<Long, Integer> posting : term.getValue().entrySet() )
          new PositionEntry( posting.getKey(), posting.getValue() ).writeTo( data );
        data.write( 0 );
      }
      ranks.add( rank );
      IndexEntry entry = new IndexEntry( FIELDS[f], 1, f + 1, column );
      entry.setOffset( locations.size() );
      entry.setSize( bytes.size() );
      entry.setLastModified( System.currentTimeMillis() );
      for( String stopWord : STOP_WORDS )
        entry.getData( true ).add( stopWord );
      entries.add( entry );
      String name = new QuestIndex().getDataFileName( f + 1 );
      write( new File( out, name ), bytes.toByteArray() );
      lengths.put( name, (long) bytes.size() );
    }

    // The records, from id 1.
    StringTable strings = new StringTable();
    SimpleResourceDescriptionFactory factory = new SimpleResourceDescriptionFactory(
        new String[] { "title", "location", "encoding", "body$ser", "title$ser" }, 2, 1, 2 );
    ByteArrayOutputStream recordBytes = new ByteArrayOutputStream();
    DataOutputStream records = new DataOutputStream( recordBytes );
    long[] recordOffsets = new long[( locations.size() + BLOCK_SIZE - 1 ) / BLOCK_SIZE];
    for( int doc = 0; doc < locations.size(); doc++ )
    {
      if( doc % BLOCK_SIZE == 0 ) recordOffsets[doc / BLOCK_SIZE] = records.size();
      ArrayResourceDescription record = (ArrayResourceDescription) factory.createInstance();
      record.setString( "title", titles.get( doc ) );
      record.setString( "location", locations.get( doc ) );
      record.setLong( "encoding", strings.getIndex( "UTF-8" ) );
      for( int f = 0; f < FIELDS.length; f++ )
      {
        ByteArrayOutputStream ser = new ByteArrayOutputStream();
        DataOutputStream serData = new DataOutputStream( ser );
        for( String term : words.get( f ).get( doc ) )
          Codec.writeVarLong( serData, ranks.get( f ).get( term ) );
        record.setBinary( FIELDS[f] + "$ser", ser.toByteArray() );
      }
      record.write( records );
    }

    Properties properties = new Properties();
    if( locationPrefix != null ) properties.setProperty( "locationPrefix", locationPrefix );
    long expiry = System.currentTimeMillis() + expiryDays * 86400000L;
    Hashtable<String, Object> filters = new Hashtable<>();
    filters.put( ":default", filter );
    Hashtable<String, Object> tokenizers = new Hashtable<>();
    tokenizers.put( ":default", tokenizer );
    FilterRegistry registry = new FilterRegistry( filters, tokenizers, LOCALE );

    // The header's length does not depend on the values of its numbers: measure it, then write
    // it again with the record offsets and qa.rds's own length.
    DataOutputStream measure = new DataOutputStream( new ByteArrayOutputStream() );
    header( measure, locations.size(), lengths, 0, expiry, strings, registry, entries, properties, factory,
            new long[recordOffsets.length] );
    long recordStart = measure.size() + 4 + 16;
    for( int b = 0; b < recordOffsets.length; b++ )
      recordOffsets[b] += recordStart;
    ByteArrayOutputStream rds = new ByteArrayOutputStream();
    DataOutputStream rdsData = new DataOutputStream( rds );
    RecordingOutput recorder = new RecordingOutput( rdsData );
    header( recorder, locations.size(), lengths, recordStart + records.size(), expiry, strings, registry,
            entries, properties, factory, recordOffsets );
    recorder.digest.finish();
    rdsData.writeInt( 16 );
    rdsData.write( recorder.digest.getDigest() );
    records.flush();
    recordBytes.writeTo( rdsData );
    write( new File( out, "qa.rds" ), rds.toByteArray() );
  }

  /**
   * Writes the header of qa.rds up to its digest, in the order QuestIndex.readIndex reads it.
   */
  static void header( DataOutput out, long documents, Map<String, Long> lengths, long rdsLength, long expiry,
                      StringTable strings, FilterRegistry registry, List<IndexEntry> entries,
                      Properties properties, SimpleResourceDescriptionFactory factory, long[] blockOffsets )
      throws IOException, QuestException
  {
    out.writeInt( MAGIC );
    out.writeLong( QuestIndex.getVersion() );
    out.writeLong( 0 );
    out.writeLong( documents );
    out.writeLong( 0 );
    out.writeInt( lengths.size() + 1 );
    out.writeUTF( "qa.rds" );
    out.writeLong( rdsLength );
    for( Map.Entry<String, Long> file : lengths.entrySet() )
    {
      out.writeUTF( file.getKey() );
      out.writeLong( file.getValue() );
    }
    out.writeLong( 0 );
    out.writeLong( expiry );
    out.writeBoolean( false );
    out.writeUTF( LOCALE.getLanguage() );
    out.writeUTF( LOCALE.getCountry() );
    strings.writeStrings( out );
    registry.writeSettings( out );
    out.writeInt( entries.size() );
    for( IndexEntry entry : entries )
      entry.writeEntry( out );
    out.writeInt( properties.size() );
    for( String key : properties.stringPropertyNames() )
    {
      out.writeUTF( key );
      out.writeUTF( properties.getProperty( key ) );
    }
    out.writeUTF( factory.getClass().getName() );
    factory.writeSettings( out );
    out.writeInt( BLOCK_SIZE );
    out.writeInt( blockOffsets.length );
    for( long offset : blockOffsets )
      out.writeLong( offset );
  }

  /**
   * The chain registered under ":default": tokens that do not start with a letter or digit are
   * dropped, the rest lower-cased and stripped of accents.
   */
  static TermFilter createFilter() throws Exception
  {
    StartsWithCharTypeFilter letterOrDigit = new StartsWithCharTypeFilter();
    final Properties settings = new Properties();
    settings.setProperty( "charTypes", "UPPERCASE_LETTER LOWERCASE_LETTER TITLECASE_LETTER MODIFIER_LETTER "
                                       + "OTHER_LETTER DECIMAL_DIGIT_NUMBER" );
    settings.setProperty( "noMatchAction", "reject" );
    letterOrDigit.init( new FilterContext()
    {
      public Locale getLocale() { return LOCALE; }
      public Properties getProperties() { return settings; }
      public TermFilter getFilter( String name ) { return null; }
    } );
    letterOrDigit.setFilters( new TermFilter[] { new ToLowerCaseFilter(), new RemoveAccentsFilter() } );
    return new TermFilterSet( new TermFilter[] { letterOrDigit } );
  }

  /**
   * The filtered terms of a text, in text order.
   */
  static List<String> terms( String text, TextTokenizer tokenizer, TermFilter filter )
  {
    List<String> terms = new ArrayList<>();
    tokenizer.setText( text );
    while( tokenizer.hasMoreTokens() )
    {
      Object result = filter.filterTerm( tokenizer.nextToken() );
      List<String> found = result instanceof String[] ? Arrays.asList( (String[]) result )
                         : result instanceof String ? Collections.singletonList( (String) result )
                         : Collections.<String>emptyList();
      for( String term : found )
        if( term != TermFilter.STOP_TERM && term.length() > 0 )
          terms.add( term );
    }
    return terms;
  }

  static void collect( File folder, String prefix, File out, List<String> locations )
  {
    File[] files = folder.listFiles();
    if( files == null || folder.equals( out ) ) return;
    for( File file : files )
      if( file.isDirectory() ) collect( file, prefix + file.getName() + "/", out, locations );
      else if( file.getName().endsWith( ".html" ) ) locations.add( prefix + file.getName() );
  }

  static void write( File file, byte[] bytes ) throws IOException
  {
    try( OutputStream out = new FileOutputStream( file ) )
    {
      out.write( bytes );
    }
  }

  /**
   * Collects the text of a document: the title apart, the body without scripts and styles. Tags
   * separate words.
   */
  static class TextCollector implements ParserHandler
  {
    final StringBuffer body = new StringBuffer();
    final StringBuffer title = new StringBuffer();

    void take( TextBuffer buffer, ParseState state )
    {
      if( state.getTitle() ) title.append( buffer.toString() );
      else if( !state.getScript() && !state.getStyle() ) body.append( buffer.toString() ).append( ' ' );
      buffer.clear();
    }

    public void onEncodingChange( String newEncoding, String httpEquiv ) { }
    public void onTag( Tag tag, String raw, TextBuffer buffer, ParseState state ) { take( buffer, state ); }
    public void onComment( String raw, TextBuffer buffer, ParseState state ) { take( buffer, state ); }
    public void onEOL( TextBuffer buffer, ParseState state ) { take( buffer, state ); }
    public void onEOF( TextBuffer buffer, ParseState state ) { take( buffer, state ); }
    public void logMessage( String message ) { }
    public void logError( String message ) { }
  }

  /**
   * Writes to a DataOutputStream and feeds the digest as QuestIndex's RecordingDataInput does when
   * it reads the same values back: UTF strings as their chars, ints and longs by their low 16 bits,
   * bytes as they are, and no booleans, chars or floats.
   */
  static class RecordingOutput implements DataOutput
  {
    final DataOutputStream out;
    final Md5Digest digest = new Md5Digest();

    RecordingOutput( DataOutputStream out ) { this.out = out; }

    public void write( int b ) throws IOException { out.write( b ); digest.updateByte( (byte) b ); }
    public void write( byte[] b ) throws IOException { write( b, 0, b.length ); }
    public void write( byte[] b, int off, int len ) throws IOException
    {
      out.write( b, off, len );
      for( int i = 0; i < len; i++ ) digest.updateByte( b[off + i] );
    }
    public void writeBoolean( boolean v ) throws IOException { out.writeBoolean( v ); }
    public void writeByte( int v ) throws IOException { write( v ); }
    public void writeShort( int v ) throws IOException { out.writeShort( v ); digest.updateShort( (short) v ); }
    public void writeChar( int v ) throws IOException { out.writeChar( v ); }
    public void writeInt( int v ) throws IOException { out.writeInt( v ); digest.updateShort( (short) v ); }
    public void writeLong( long v ) throws IOException { out.writeLong( v ); digest.updateShort( (short) v ); }
    public void writeFloat( float v ) throws IOException { out.writeFloat( v ); }
    public void writeDouble( double v ) throws IOException { out.writeDouble( v ); }
    public void writeBytes( String s ) throws IOException { write( s.getBytes( "ISO-8859-1" ) ); }
    public void writeChars( String s ) throws IOException { out.writeChars( s ); }
    public void writeUTF( String s ) throws IOException { out.writeUTF( s ); digest.updateString( s ); }
  }
}
