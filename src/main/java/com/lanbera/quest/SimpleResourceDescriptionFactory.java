/*
 * Builds ArrayResourceDescription instances from one list of property names and three slot counts.
 * These settings come either from the constructor or from readSettings, and writeSettings saves
 * them in the layout that readSettings expects.
 */
package com.lanbera.quest;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class SimpleResourceDescriptionFactory
  implements ResourceDescriptionFactory
{
  protected String[] columnNames = new String[0];
  int stringCount;
  int longCount;
  int binaryCount;

  /**
   * Leaves no names and zero counts until readSettings runs.
   */
  public SimpleResourceDescriptionFactory()
  {
  }

  public SimpleResourceDescriptionFactory( String[] propertyNames, int stringCount, int longCount, int binaryCount )
  {
    this.columnNames = propertyNames;
    this.stringCount = stringCount;
    this.longCount = longCount;
    this.binaryCount = binaryCount;
    // The names must cover every slot exactly; for example, 2 strings, 3 longs and 1 binary need 6
    // names.
    if( propertyNames.length != stringCount + longCount + binaryCount )
      throw new IllegalArgumentException();
  }

  public ResourceDescription createInstance()
  {
    // Every instance gets the same names array, not a copy.
    return new ArrayResourceDescription( columnNames, stringCount, longCount, binaryCount );
  }

  public void writeSettings( DataOutput output ) throws IOException, QuestException
  {
    output.writeInt( columnNames.length );
    for( int i=0; i<columnNames.length; i++ )
      output.writeUTF( columnNames[i].toLowerCase() );
    output.writeInt( stringCount );
    output.writeInt( longCount );
    output.writeInt( binaryCount );
  }

  public void readSettings( DataInput input ) throws IOException, QuestException
  {
    // The layout is the name count, then the names, then the string, long and binary counts.
    columnNames = new String[ input.readInt() ];
    for( int i=0; i<columnNames.length; i++ )
      columnNames[i] = input.readUTF();
    stringCount = input.readInt();
    longCount = input.readInt();
    binaryCount = input.readInt();
  }
}
