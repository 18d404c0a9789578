/*
 * Maps the numeric type IDs of DataValue to the trie key and index classes. Only TEXT and PATH are
 * handled: UNSET, BINARY and any other ID make create and createColumn throw.
 */
package com.lanbera.quest;

public class DataTypeFactory
{
  public static DataValue create( int typeId )
  {
    switch( typeId )
    {
      case DataValue.TEXT:
        return new com.lanbera.quest.trie.CharKey();
      case DataValue.PATH:
        return new com.lanbera.quest.trie.PathKey();
      default:
        throw new IllegalArgumentException( "Unknown data type ID: " + typeId );
    }
  }

  /**
   * Any value passed here goes to the new key's setValue.
   */
  public static DataValue createWithValue( int typeId, Object value )
  {
    DataValue key = create( typeId );
    key.setValue( value );
    return key;
  }

  public static DataColumn createColumn( int typeId )
  {
    switch( typeId )
    {
      case DataValue.TEXT:
        return new com.lanbera.quest.trie.CharIndex();
      case DataValue.PATH:
        return new com.lanbera.quest.trie.PathIndex();
      default:
        throw new IllegalArgumentException( "Unknown data type ID: " + typeId );
    }
  }

  /**
   * Matching ignores letter case, so "text" gives TEXT, and any other name gives -1. A null name
   * throws.
   */
  public static int typeIdOf( String typeName )
  {
    if( typeName.equalsIgnoreCase( "TEXT" ) ) return DataValue.TEXT;
    if( typeName.equalsIgnoreCase( "PATH" ) ) return DataValue.PATH;
    else return -1;
  }
}
