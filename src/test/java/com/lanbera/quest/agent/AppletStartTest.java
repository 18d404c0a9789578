/*
 * Each test builds a HostFixture in its own temporary folder, starts the applet with parameters
 * and checks the components, the page's record of calls and the log; @After stops the fixture. The
 * tests cover parameter merging and the status label's looks, the error view without collections,
 * onInit.load, the js.Required check and page callbacks.
 */
package com.lanbera.quest.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Font;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.event.FocusEvent;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Starting the applet through the host stand-in, and the page's calls that need no index.
 */
public class AppletStartTest
{
  /**
   * Documents are written here, and the expected document URLs are resolved against it.
   */
  @Rule public TemporaryFolder folder = new TemporaryFolder();
  private HostFixture fixture;

  @After
  public void stop()
  {
    fixture.stop();
  }

  @Test
  public void startsFromParamFileAndAppletParametersWithTheStatusLabelsLook() throws Exception
  {
    // status.label is in both sources and the applet's value wins. The colors parse with and
    // without '#', and align=right becomes Label.RIGHT through the code-minus-one rule.
    fixture = new HostFixture( folder.getRoot() )
        .document( "fox.html", "<html><body>a fox</body></html>" )
        .document( "params.properties", "collections=docs\ncollection.docs.index=index/qa.rds\n"
                   + "status.label=From file\nstatus.color=#FF0000\nstatus.bgcolor=00FF00\nstatus.font=Dialog\n"
                   + "status.fontstyle=italic\nstatus.fontsize=20\nstatus.align=right\n" )
        .index( "index", 30, null )
        .start( "ParamFile=params.properties", "status.label=From applet" );

    // A shown window's applet gets AWT events; each one passes through handleEvent's showStatus.
    fixture.applet.dispatchEvent( new FocusEvent( fixture.applet, FocusEvent.FOCUS_GAINED ) );
    // Component 0 of the applet is the panel from createSearchPanel, and the label is that panel's
    // only child.
    Label status = (Label) ( (Panel) fixture.applet.getComponent( 0 ) ).getComponent( 0 );
    assertTrue( status.isShowing() && status.getWidth() > 0 );
    // The label fills the applet, since it sits in the Center of a BorderLayout.
    assertEquals( fixture.applet.getSize(), status.getSize() );
    assertEquals( "From applet", status.getText() );
    assertEquals( Color.RED, status.getForeground() );
    assertEquals( Color.GREEN, status.getBackground() );
    assertEquals( new Font( "Dialog", Font.ITALIC, 20 ), status.getFont() );
    assertEquals( Label.RIGHT, status.getAlignment() );
    assertTrue( status.isVisible() );

    // fox.html is the only document, so the search gives one hit; the status reaches both the
    // label and the page.
    assertEquals( "1", fixture.call( "search fox" ) );
    assertEquals( "1 documents found", status.getText() );
    assertTrue( fixture.page().contains( "status 1 documents found" ) );
  }

  @Test
  public void withoutCollectionsShowsTheErrorsAndAMessageOverrideReachesTheSearchError() throws Exception
  {
    // No collections are set; the msg key replaces the text of the empty-list error.
    fixture = new HostFixture( folder.getRoot() ).start( "msg.collection_list_empty=Nothing to search here" );

    // Without a search panel the applet's first component is a TextArea holding the errors.
    TextArea errors = (TextArea) fixture.applet.getComponent( 0 );
    assertTrue( errors.isShowing() && errors.getWidth() > 0 );
    assertEquals( fixture.applet.getSize(), errors.getSize() );
    // The search result has errors, so search gives -1 and getMessages gives the error message
    // followed by a newline.
    assertEquals( "-1", fixture.call( "search fox" ) );
    assertEquals( "Nothing to search here\n", fixture.call( "getMessages" ) );
  }

  @Test
  public void onInitLoadShowsTheDocument() throws Exception
  {
    fixture = new HostFixture( folder.getRoot() ).start( "onInit.load=welcome.html" );

    // The relative name is resolved against the folder's URI and shown in the _self frame.
    assertEquals( "showDocument " + folder.getRoot().toURI() + "welcome.html _self\n", fixture.page() );
  }

  @Test
  public void requiredLiveConnectWithoutAWindowLoadsTheNoLiveConnectPage() throws Exception
  {
    // Without a window LiveConnect is missing, so the required check loads nolc.html into _top.
    fixture = new HostFixture( folder.getRoot() ).withoutWindow()
        .start( "js.Required=Yes", "js.OnNoLCPage=nolc.html", "js.OnNoLCFrame=_top" );

    assertEquals( "showDocument " + folder.getRoot().toURI() + "nolc.html _top\n", fixture.page() );
    assertTrue( fixture.logged().contains( "LiveConnect is not available.\n" ) );
  }

  @Test
  public void requiredLiveConnectWithAWindowIsAvailable() throws Exception
  {
    // The lower-case "yes" is accepted too; with a window nothing is loaded and the page stays
    // empty.
    fixture = new HostFixture( folder.getRoot() ).start( "js.Required=yes", "js.OnNoLCPage=nolc.html" );

    assertEquals( "", fixture.page() );
    assertTrue( fixture.logged().contains( "LiveConnect is available.\n" ) );
  }

  @Test
  public void thePageCallsBackAndShowsDocuments() throws Exception
  {
    fixture = new HostFixture( folder.getRoot() ).start();

    assertEquals( "true", fixture.call( "canCallback" ) );
    fixture.call( "callScript alert hi there" );
    fixture.call( "showDocument other.html _blank" );
    // The call's arguments after the function name arrive as a list, so "alert hi there" becomes
    // alert[hi, there].
    assertEquals( "call alert[hi, there]\nshowDocument " + folder.getRoot().toURI() + "other.html _blank\n",
                  fixture.page() );
  }
}
