/*
 * Stand-in for the browser's LiveConnect class netscape.javascript.JSObject, with only the members
 * this project calls. A page's window is the applet's AppletContext when that context is itself a
 * JSObject (as the host stand-in's is); any other host has no LiveConnect.
 */
package netscape.javascript;

import java.applet.Applet;
import java.applet.AppletContext;

public abstract class JSObject
{
  /**
   * Calls the page's function with the given arguments and returns its result.
   */
  public abstract Object call( String methodName, Object[] args );

  public static JSObject getWindow( Applet applet )
  {
    AppletContext context = applet.getAppletContext();
    if( context instanceof JSObject ) return (JSObject) context;
    throw new IllegalStateException( "LiveConnect is not available on this page" );
  }
}
