package com.lanbera.quest.agent;

import com.lanbera.util.AppletPropertySource;
import com.lanbera.util.CompositePropertySource;
import com.lanbera.util.FallbackProperties;
import com.lanbera.util.PrefixedPropertySource;
import com.lanbera.util.StringUtils;
import com.lanbera.quest.stream.ResourceStreamOpener;
import com.lanbera.quest.stream.StreamSource;
import com.lanbera.quest.util.Loggers;
import com.lanbera.quest.util.SearchMessages;

import java.applet.Applet;
import java.applet.AppletContext;
import java.awt.BorderLayout;
import java.awt.Event;
import java.awt.Panel;
import java.awt.TextArea;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import netscape.javascript.JSObject;

import org.apache.commons.logging.Log;

/**
 * Base class for query client applet.
 * Provides a system interface (status logging and exception handling).
 *
 */
public abstract class GenericSearchApplet extends Applet
{
  private Log log = Loggers.getLogger( GenericSearchApplet.class );

  protected static final String APP_NAME = "Examplesoft QuestAgent";

  /**
   * Current applet status (nothing more, nothing less.)
   * The status can be locked, to avoid repetitive
   * resetting of same value.
   */
  protected String status = "";

  /**
   * While this is non-null, showStatus ignores every update.
   */
  protected String lockedStatus = null;

  /**
   * Collects throwables from panel creation, which are listed in errorArea when no panel is
   * available.
   */
  protected Vector errors = new Vector( 10 );

  protected TextArea errorArea = new TextArea();

  /**
   * Current instance of search panel.
   */
  protected Panel searchPanel;

  /**
   * All parameters, including applet parameters.
   * This object is built during initialization.
   */
  protected CompositePropertySource parameters;

  /**
   * Source of resources for this applet.
   */
  protected StreamSource environment;

  /**
   * Set only by a successful getWindow call.
   */
  private Object window;

  /**
   * Set in init when js.Required is "true" or "yes" in any case; this turns on the LiveConnect
   * check in start().
   */
  private boolean liveConnect = false;

  protected boolean queryExpansion = true;

  public GenericSearchApplet()
  {
    // Created in the constructor so that init can load ParamFile through it.
    environment = new ResourceStreamOpener( this );
  }

  public void init()
  {
    super.init();
    printAppletInfo();

    /* 0. Initialize parameters.
     */
    parameters = new CompositePropertySource();
    // Applet parameters are added before the file properties, which are wrapped as
    // FallbackProperties.
    parameters.addSource( new AppletPropertySource( this ) );

    String paramFile = getParameter( "ParamFile" );
    if( paramFile != null )
    {
      Properties fileProperties = new Properties();
      try( InputStream input = environment.openStream( paramFile ) )
      {
        // If loading fails, the error is logged and init continues with the applet parameters
        // only.
        fileProperties.load( input );
        parameters.addSource( new FallbackProperties( fileProperties ) );
      }
      catch( IOException ex )
      {
        log.error( "Can't load applet parameters from " + paramFile, ex );
      }
    }

    // Published before createSearchPanel runs, so the panel can use the full parameter set.
    AgentParameters.setParameters( parameters );
    SearchMessages.setOverrides( new PrefixedPropertySource( parameters, "msg", true ) );

    String detectedBrowser = "<unknown>";
    // Reading this property may be refused inside the applet sandbox; the SecurityException is
    // ignored and the default kept.
    try { detectedBrowser = System.getProperty( "browser" ); } catch( SecurityException ex ) { }
    log.debug( "Detected browser: " + detectedBrowser );


    /* 1. Create instance of the search panel.
     *    If initialization has errors, log them and show them.
     */
    log.debug( "Creating search panel." );
    try
    {
      // Throwable is caught so that any failure, errors included, is shown to the user instead of
      // aborting init.
      searchPanel = createSearchPanel();
    }
    catch( Throwable ex )
    {
      log.error( "Error while creating search panel.", ex );
      errors.addElement( ex );
    }

    // Without a panel, the collected errors are shown one per line in a read-only text area in
    // place of the search UI.
    if( searchPanel == null )
    {
      log.error( "Search panel is not available." );
      StringBuffer errorMessage = new StringBuffer();
      Enumeration enumeration = errors.elements();
      while( enumeration.hasMoreElements() )
      {
        errorMessage.append( enumeration.nextElement() ).append( "\n" );
      }
      errorArea.setText( errorMessage.toString() );
      errorArea.setEditable( false );

      setLayout( new BorderLayout() );
      add( "Center", errorArea );
      errorArea.show( true );
    }
    else
    {
      log.debug( "Search panel created." );
      setLayout( new BorderLayout() );
      add( "Center", searchPanel );
      searchPanel.show( true );
    }

    String required = parameters.getProperty( "js.Required", "false" );
    if( "true".equalsIgnoreCase( required ) || "yes".equalsIgnoreCase( required ) ) liveConnect = true;

    String initDoc = parameters.getProperty( "onInit.load" );
    // A missing or empty onInit.load skips loading a document.
    if( ( initDoc != null ) && ( initDoc.length() > 0 ) )
    {
      showDocument( initDoc, parameters.getProperty( "onInit.target", "_self" ) );
    }
    log.debug( "Search applet initialized." );
  }

  public void start()
  {
    super.start();
    if( liveConnect )
    {
      if( getWindow() != null )
      {
        log.info( "LiveConnect is available." );
      }
      else
      {
        /* Live connect is not available.  Do we have a page to load?
         */
        log.info( "LiveConnect is not available." );
        String noLCURL = parameters.getProperty( "js.OnNoLCPage" );
        if( noLCURL != null )
        {
           showDocument( noLCURL, parameters.getProperty( "js.OnNoLCFrame", "_self" ) );
        }
      }
    }
  }

  protected abstract Panel createSearchPanel();

  /**
   * Returns a value of parameter, or a default value if parameter is not set.
   * This is just a shortcut to unify syntax.
   */
  public String getParameter( String name, String defaultValue )
  {
    // The default applies only when the parameter is absent; an empty string is returned as it is.
    return ( getParameter( name ) != null ) ? getParameter( name ) : defaultValue;
  }

  /**
   * This is a hack for continous status.
   */
  public boolean handleEvent( Event event )
  {
    showStatus( status );
    return super.handleEvent( event );
  }

  /**
   * Allow our own controlled status display, by locking the
   * status, or just not writting the same value twice.
   */
  public void showStatus( String status )
  {
    // Null is ignored, a locked status blocks all updates, and the current value is not sent
    // again.
    if( status == null )
      return;
    if( lockedStatus != null )
      return;
    if( status.equals( this.status ) )
      return;
    this.status = status;
    super.showStatus( status );
  }

  public void printAppletInfo()
  {
    System.out.println();
    System.out.println( APP_NAME );
    System.out.println( "Copyright (c) 1997-2002, Examplesoft Ltd. All rights reserved." );
    System.out.println( "http://www.examplesoft.example" );
  }

/*
 *
 * These methods are PUBLIC for accessibility from scripts...
 *
 */
  public void showDocument( String urlPath, String frameName )
  {
    try
    {
      // A relative path resolves against the page's document base; a malformed URL is printed and
      // nothing is shown.
      URL u = new URL( this.getDocumentBase(), urlPath );
      AppletContext ac = getAppletContext();
      if( ac != null )
      {
        // A null or blank frame name opens the URL with the one-argument showDocument; any other
        // name is trimmed and passed on.
        if( frameName != null ) frameName = frameName.trim();
        if( ( frameName == null ) || ( frameName.length() <= 0 ) )
          ac.showDocument( u );
        else
          ac.showDocument( u, frameName );
      }
    }catch( MalformedURLException ex ){ ex.printStackTrace(); }
  }

  public String replace( String mainString, String whatToChange, String withThis )
  {
    return StringUtils.replace( mainString, whatToChange, withThis );
  }

  public boolean canCallback()
  {
    // Every call tries JSObject.getWindow again, so availability is checked fresh each time.
    return ( getWindow() != null );
  }

  /**
   * Returns LiveConnect object if available.
   */
  protected Object getWindow()
  {
    // Throwable is caught so that LiveConnect classes failing with an error also yield null.
    try
    {
      log.debug( "Calling  JSObject.getWindow( this )" );
      window = JSObject.getWindow( this );
      log.debug( "Got window!" );
      return window;
    }
    catch( Throwable t )
    {
      /*
       * Quietly give up.
       */
      log.debug( "Failed obtaining reference to browser window.", t );
      return null;
    }
  }

  public Object callScript( String functionName, Object[] args )
  {
    // When no window can be obtained, the call is skipped and null is returned.
    if( canCallback() )
       return ((JSObject) getWindow()).call( functionName, args );
    else
       return null;
  }

  public void enableQueryExpansion( boolean newValue )
  {
    this.queryExpansion = newValue;
  }

  public boolean isQueryExpansionEnabled()
  {
    return queryExpansion;
  }
}
