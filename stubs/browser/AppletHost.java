/*
 * Stand-in for the web browser that hosts the applet: it does the browser's part and no more. It
 * shows com.lanbera.quest.agent.LiveConnectApplet in a Frame, gives it its parameters, document and
 * code base, and is the page's window for LiveConnect. Each line of standard input,
 * "methodName arg...", calls that public applet method as the page's script would and prints
 * what it returns.
 *
 * Usage: AppletHost <document base folder> [name=value ...]
 */
package browser;

import com.lanbera.quest.agent.LiveConnectApplet;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Frame;
import java.awt.Image;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Properties;

import netscape.javascript.JSObject;

public class AppletHost extends JSObject implements AppletContext, AppletStub
{
  private final Applet applet;
  private final URL base;
  private final Properties parameters = new Properties();
  private final PrintStream out;
  private Frame frame;

  public AppletHost( Applet applet, File folder, String[] parameters, PrintStream out ) throws MalformedURLException
  {
    this.applet = applet;
    this.base = folder.getAbsoluteFile().toURI().toURL();
    this.out = out;
    for( String parameter : parameters )
    {
      int i = parameter.indexOf( '=' );
      this.parameters.setProperty( parameter.substring( 0, i ), parameter.substring( i + 1 ) );
    }
  }

  /**
   * Shows the applet in a window and runs its init() and start(), laying it out after init as a
   * browser does.
   */
  public void start()
  {
    applet.setStub( this );
    frame = new Frame( "AppletHost" );
    frame.add( applet );
    frame.setSize( 400, 300 );
    frame.setVisible( true );
    applet.init();
    frame.validate();
    applet.start();
  }

  public void stop()
  {
    applet.stop();
    applet.destroy();
    frame.dispose();
  }

  /**
   * Calls the public applet method that the line names, as the page's script would, and returns
   * what it returns as text. The rest of the line gives the arguments: split on spaces, the last
   * one taking the rest of the line, missing ones and "-" being null.
   */
  public String call( String line ) throws Exception
  {
    String[] words = line.trim().split( " ", 2 );
    Method method = null;
    for( Method candidate : applet.getClass().getMethods() )
      if( candidate.getName().equals( words[0] )
          && ( method == null || candidate.getParameterCount() > method.getParameterCount() ) )
        method = candidate;
    if( method == null ) return "no method " + words[0];

    Class[] types = method.getParameterTypes();
    String[] given = ( words.length > 1 ) ? words[1].split( " ", types.length ) : new String[0];
    Object[] args = new Object[types.length];
    for( int i = 0; i < types.length; i++ )
      args[i] = convert( ( i < given.length ) ? given[i] : null, types[i] );
    try
    {
      return String.valueOf( method.invoke( applet, args ) );
    }
    catch( InvocationTargetException ex )
    {
      return "error " + ex.getCause();
    }
  }

  private static Object convert( String value, Class type )
  {
    if( value == null || value.equals( "-" ) )
      return type == int.class ? Integer.valueOf( 0 ) : type == boolean.class ? Boolean.FALSE : null;
    if( type == int.class ) return Integer.valueOf( value );
    if( type == boolean.class ) return Boolean.valueOf( value );
    if( type == Object[].class ) return value.split( " " );
    return value;
  }

  public static void main( String[] args ) throws Exception
  {
    AppletHost host = new AppletHost( new LiveConnectApplet(), new File( args[0] ),
                                      Arrays.copyOfRange( args, 1, args.length ), System.out );
    host.start();
    BufferedReader in = new BufferedReader( new InputStreamReader( System.in ) );
    for( String line; ( line = in.readLine() ) != null; )
      if( line.trim().length() > 0 )
        System.out.println( host.call( line ) );
    host.stop();
    System.exit( 0 );
  }

  // The page's window (LiveConnect).

  public Object call( String methodName, Object[] args )
  {
    out.println( "call " + methodName + Arrays.asList( args ) );
    return null;
  }

  // AppletStub

  public boolean isActive() { return true; }

  public URL getDocumentBase() { return base; }

  public URL getCodeBase() { return base; }

  public String getParameter( String name ) { return parameters.getProperty( name ); }

  public AppletContext getAppletContext() { return this; }

  public void appletResize( int width, int height ) { }

  // AppletContext

  public AudioClip getAudioClip( URL url ) { return null; }

  public Image getImage( URL url ) { return null; }

  public Applet getApplet( String name ) { return null; }

  public Enumeration<Applet> getApplets() { return Collections.enumeration( Collections.singletonList( applet ) ); }

  public void showDocument( URL url ) { showDocument( url, "_self" ); }

  public void showDocument( URL url, String target ) { out.println( "showDocument " + url + " " + target ); }

  public void showStatus( String status ) { out.println( "status " + status ); }

  public void setStream( String key, InputStream stream ) { }

  public InputStream getStream( String key ) { return null; }

  public Iterator<String> getStreamKeys() { return Collections.emptyIterator(); }
}
