/*
 * load prefixes each key with "c.", wraps the Properties in FallbackProperties and reads the spec
 * under "c". The tests pin the rules of each named key, the defaults of unset keys, and the
 * semicolon-separated positional form of parseSpec.
 */
package com.lanbera.quest.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lanbera.util.FallbackProperties;

import java.awt.Color;
import java.awt.Font;
import java.util.Properties;

import org.junit.Test;

public class ControlSpecTest
{
  /**
   * The arguments alternate key and value.
   */
  private static ControlSpec load( String... keyValues )
  {
    Properties properties = new Properties();
    for( int i = 0; i < keyValues.length; i += 2 )
      properties.setProperty( "c." + keyValues[i], keyValues[i + 1] );
    return ControlSpec.loadFromProperties( "c", new FallbackProperties( properties ) );
  }

  @Test
  public void namedKeysFollowTheirRules()
  {
    // Several values are not accepted: "wide" gives width -1, "blue" is no hex color so bgColor
    // stays null, and "#0000FF" becomes Color.BLUE.
    ControlSpec spec = load( "desc", "Described", "width", "wide", "height", "30", "color", "#0000FF",
                             "bgcolor", "blue", "align", "middle", "title_align", "Center", "type", "text",
                             "fontstyle", "bold italic", "font", "Serif", "fontsize", "16",
                             "selected", "TRUE", "enabled", "false", "visible", "no" );
    assertEquals( "Described", spec.label );
    assertEquals( -1, spec.width );
    assertEquals( 30, spec.height );
    assertEquals( Color.BLUE, spec.color );
    assertNull( spec.bgColor );
    // The asserts pin the mapping: "middle" gives 1 and "Center" gives 2. "bold italic" stays
    // PLAIN, "TRUE" leaves selected false, and "no" leaves visible true.
    assertEquals( 1, spec.align );
    assertEquals( 2, spec.titleAlign );
    assertEquals( 0, spec.type );
    assertEquals( Font.PLAIN, spec.fontStyle );
    // The font is built plain at size 12, and the size is kept apart in fontSize for the caller to
    // apply.
    assertEquals( new Font( "Serif", Font.PLAIN, 12 ), spec.font );
    assertEquals( 16, spec.fontSize );
    assertFalse( spec.selected );
    assertFalse( spec.enabled );
    assertTrue( spec.visible );
  }

  @Test
  public void unsetKeysLeaveTheDefaultsAndTheLabelWins()
  {
    // When label and desc are both set, label decides the text.
    ControlSpec spec = load( "label", "Go", "desc", "Described" );
    assertEquals( "Go", spec.label );
    assertEquals( -1, spec.align );
    assertEquals( -1, spec.fontStyle );
    assertNull( spec.font );
    assertTrue( spec.enabled );
  }

  @Test
  public void positionalFieldsAreEndedBySemicolons()
  {
    // The fields are read in the order left, top, width, height, font, font size, color,
    // background and label; empty or non-numeric fields give -1 or null, and the tenth field is
    // dropped.
    ControlSpec spec = ControlSpec.parseSpec( "10;20;;x;Dialog;14;#FF0000;;Go;ignored" );
    assertEquals( 10, spec.left );
    assertEquals( 20, spec.top );
    assertEquals( -1, spec.width );
    assertEquals( -1, spec.height );
    assertEquals( new Font( "Dialog", Font.PLAIN, 12 ), spec.font );
    assertEquals( 14, spec.fontSize );
    assertEquals( Color.RED, spec.color );
    assertNull( spec.bgColor );
    assertEquals( "Go", spec.label );
    // A null spec gives a null result.
    assertNull( ControlSpec.parseSpec( null ) );
  }
}
