package com.lanbera.quest.agent;

import browser.AppletHost;
import com.lanbera.quest.search.CollectionManager;
import com.lanbera.util.FallbackProperties;
import indexer.IndexBuilder;

import java.applet.AppletContext;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Proxy;
import java.util.Properties;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * A document base with documents, an index built by the indexer stand-in, and the applet as the
 * host stand-in starts it; what the applet does to the page is collected.
 */
public class HostFixture
{
  public final File base;
  public final LiveConnectApplet applet = new LiveConnectApplet();
  private final ByteArrayOutputStream page = new ByteArrayOutputStream();
  private AppletHost host;
  private boolean window = true;
  private final Logger agentLog = Logger.getLogger( "com.lanbera.quest.agent" );
  private final StringBuffer logged = new StringBuffer();
  private final Handler handler = new Handler()
  {
    public void publish( LogRecord record ) { logged.append( record.getMessage() ).append( '\n' ); }
    public void flush() { }
    public void close() { }
  };

  public HostFixture( File base )
  {
    this.base = base;
  }

  public HostFixture document( String location, String html ) throws IOException
  {
    File file = new File( base, location );
    file.getParentFile().mkdirs();
    try( OutputStream out = new FileOutputStream( file ) )
    {
      out.write( html.getBytes( "UTF-8" ) );
    }
    return this;
  }

  public HostFixture index( String folder, int expiryDays, String locationPrefix ) throws Exception
  {
    IndexBuilder.build( base, new File( base, folder ), expiryDays, locationPrefix );
    return this;
  }

  /** The engine on its own, configured by the given keys and values, reading from the base. */
  public CollectionManager manager( String... keyValues )
  {
    Properties config = new Properties();
    for( int i = 0; i < keyValues.length; i += 2 )
      config.setProperty( keyValues[i], keyValues[i + 1] );
    return new CollectionManager( new FallbackProperties( config ), name -> new FileInputStream( new File( base, name ) ) );
  }

  /** The page has no LiveConnect: the applet's context does the host's part but is not a window. */
  public HostFixture withoutWindow()
  {
    window = false;
    return this;
  }

  public HostFixture start( String... parameters ) throws Exception
  {
    agentLog.addHandler( handler );
    host = new AppletHost( applet, base, parameters, new PrintStream( page, true, "UTF-8" ) )
    {
      private final AppletContext context = window ? this : (AppletContext) Proxy.newProxyInstance(
          AppletContext.class.getClassLoader(), new Class[] { AppletContext.class }, ( proxy, method, args ) -> method.invoke( this, args ) );

      public AppletContext getAppletContext() { return context; }
    };
    host.start();
    return this;
  }

  public String call( String line ) throws Exception
  {
    return host.call( line );
  }

  /** What the applet did to the page so far: showDocument, status and call lines. */
  public String page() throws IOException
  {
    return page.toString( "UTF-8" );
  }

  /** The messages the applet's classes logged so far, one a line. */
  public String logged()
  {
    return logged.toString();
  }

  public void stop()
  {
    agentLog.removeHandler( handler );
    if( host != null ) host.stop();
  }
}
