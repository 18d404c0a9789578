/*
 * Holds one resource's property values in three typed arrays, with a single names array that spans
 * all three: string slots come first, then long slots, then binary slots. The name lookup turns a
 * property name into a position in that span, and the private index helpers then subtract the
 * sizes of the earlier arrays to find the slot. Values are streamed with write and read in the
 * same fixed order (strings, longs, binaries), so both sides must agree on the three counts.
 */
package com.lanbera.quest;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class ArrayResourceDescription
  implements ResourceDescription
{
  /**
   * Starts at -1 until setID is called.
   */
  private int id = -1;

  /**
   * Names must be lowercase to be found, since getPropertyIndex lowercases the name it is asked
   * for.
   */
  String[] names;

  private String[] stringValues;

  private long[] longValues;

  private byte[][] binaryValues;

  public ArrayResourceDescription( String[] names, int stringCount, int longCount, int binaryCount )
  {
    // With null names every array stays null, so every lookup gives -1, null or 0 and every setter
    // does nothing.
    if( names == null )
      return;

    this.names = names;
    // A count of zero or less leaves that array null, and the index helpers then skip it.
    if( stringCount > 0 ) this.stringValues = new String[ stringCount ];
    if( longCount > 0 ) this.longValues = new long[ longCount ];
    if( binaryCount > 0 ) this.binaryValues = new byte[ binaryCount ][];
  }

  public String toString()
  {
    // Falls back to Object's text when there is no "location" property or its value is null.
    String result = getString( "location" );
    if( result != null ) return result;
    return super.toString();
  }

  public void clear()
  {
    if( stringValues != null )
      for( int i=0; i<stringValues.length; i++ )
        stringValues[i] = null;

    if( longValues != null )
      for( int i=0; i<longValues.length; i++ )
        longValues[i] = 0;

    if( binaryValues != null )
      for( int i=0; i<binaryValues.length; i++ )
        binaryValues[i] = null;

  }

  public void write( DataOutput output ) throws IOException
  {
    // A null string is written as "", so reading it back gives "" rather than null.
    if( stringValues != null )
      for( int i=0; i<stringValues.length; i++ )
	if( stringValues[i] != null )
          output.writeUTF( stringValues[i] );
	else
          output.writeUTF( "" );

    if( longValues != null )
      for( int i=0; i<longValues.length; i++ )
        output.writeLong( longValues[i] );

    // Each binary value is written as a length followed by its bytes, and null as length 0.
    if( binaryValues != null )
      for( int i=0; i<binaryValues.length; i++ )
	if( binaryValues[i] == null )
          output.writeInt( 0 );
	else
	{
          output.writeInt( binaryValues[i].length );
          output.write( binaryValues[i] );
	}
  }

  public void read( DataInput input ) throws IOException
  {
    if( stringValues != null )
      for( int i=0; i<stringValues.length; i++ )
        stringValues[i] = input.readUTF();

    if( longValues != null )
      for( int i=0; i<longValues.length; i++ )
        longValues[i] = input.readLong();

    if( binaryValues != null )
      for( int i=0; i<binaryValues.length; i++ )
        {
          int size = input.readInt();
          // A zero length leaves the slot's current value in place, so calling clear first makes
          // it null.
          if( size > 0 )
            {
              this.binaryValues[i] = new byte[ size ];
              input.readFully( binaryValues[i] );
            }
        }
  }

  public long getID()
  {
    return id;
  }

  public void setID( long newValue )
  {
    id = (int) newValue;
  }

  public float getRank()
  {
    return 0f;
  }

  public int getPropertyIndex( String propertyName )
  {
    if( propertyName == null || names == null )
      return -1;
    // Matching ignores the letter case of the name asked for.
    propertyName = propertyName.toLowerCase();

    for( int i=0; i<names.length; i++ )
      if( propertyName.equals( names[i] ) )
        return i;

    return -1;
  }

  public String getString( String propertyName )
  {
    return getString( getPropertyIndex( propertyName ) );
  }

  public String getString( int propertyIndex )
  {
    if( propertyIndex < 0 )
      return null;

    // An index past the string slots but inside the long slots gives the long as decimal text, for
    // example 42 gives "42".
    if( stringValues != null && propertyIndex < stringValues.length )
      return stringValues[ propertyIndex ];
    else if( longIndex( propertyIndex ) >= 0 )
      return String.valueOf( getLong( propertyIndex ) );
    return null;
  }

  public void setString( String propertyName, String value )
  {
    setString( getPropertyIndex( propertyName ), value );
  }

  public void setString( int propertyIndex, String value )
  {
    if( propertyIndex < 0 )
      return;
    // Only string slots can be set this way; any other index is ignored.
    if( stringValues != null && propertyIndex < stringValues.length )
      stringValues[ propertyIndex ] = value;
  }

  private int longIndex( int propertyIndex )
  {
    if( longValues == null )
      return -1;
    int base = 0;
    if( stringValues != null )
      base += stringValues.length;
    // For example, with 2 strings and 3 longs, property index 3 gives long slot 1. An index below
    // the string count gives a negative result, which callers treat as not found.
    int relativeIndex = propertyIndex - base;
    if( relativeIndex >= longValues.length )
      return -1;
    return relativeIndex;
  }

  public long getLong( String propertyName )
  {
    return getLong( getPropertyIndex( propertyName ) );
  }

  public long getLong( int propertyIndex )
  {
    int index = longIndex( propertyIndex );
    // A missing or non-long property reads as 0, the same as a stored 0.
    if( index < 0 )
      return 0L;
    return longValues[ index ];
  }

  public void setLong( String propertyName, long value )
  {
    setLong( getPropertyIndex( propertyName ), value );
  }

  public void setLong( int propertyIndex, long value )
  {
    int index = longIndex( propertyIndex );
    if( index < 0 )
      return;
    longValues[ index ] = value;
  }

  private int binaryIndex( int propertyIndex )
  {
    if( binaryValues == null )
      return -1;
    int base = 0;
    if( stringValues != null )
      base += stringValues.length;
    if( longValues != null )
      base += longValues.length;
    // For example, with 2 strings and 3 longs, property index 5 is binary slot 0.
    int relativeIndex = propertyIndex - base;
    if( relativeIndex >= binaryValues.length )
      return -1;
    return relativeIndex;
  }

  public byte[] getBinary( String propertyName )
  {
    return getBinary( getPropertyIndex( propertyName ) );
  }

  public byte[] getBinary( int propertyIndex )
  {
    int index = binaryIndex( propertyIndex );
    if( index < 0 )
      return null;
    return binaryValues[ index ];
  }

  public void setBinary( String propertyName, byte[] value )
  {
    setBinary( getPropertyIndex( propertyName ), value );
  }

  public void setBinary( int propertyIndex, byte[] value )
  {
    int index = binaryIndex( propertyIndex );
    if( index < 0 )
      return;
    binaryValues[ index ] = value;
  }

}
