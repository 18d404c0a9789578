package com.lanbera.quest;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Typed data value, used as a key of a <code>DataColumn</code>.
 */
public interface DataValue
{
  /**
   * Type IDs for DataTypeFactory; only TEXT and PATH can be created there.
   */
  int UNSET = 0;
  int TEXT = 1;
  int PATH = 2;
  int BINARY = 3;
  int DEFAULT_SIZE = 10;

  int getType();
  public int compareValue( Object value );
  public void setValue( Object value );
  void read( DataInput input ) throws IOException;
  void write( DataOutput output ) throws IOException;
  Object getValue();
}
