package com.lanbera.quest;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * This interface represents an access to ordered set of values
 * in archive indexing and query processing.
 *
 */
public interface DataColumn
{
  /**
   * Requests this interface to prepare for the indicated number of keys.
   */
  void setCapacity( int numKeys );

  /**
   * Returns a size measure for the given key.
   */
  long measure( DataValue key );

  /**
   * Returns position value corresponding to a given key.
   *
   * @param key  value to look for.
   * @param fitting  whether the whole key must be found; otherwise the value of its longest
   *                 stored prefix is returned
   */
  long getValue( DataValue key, boolean fitting );

  /**
   * Associates position value with the corresponding key value.
   *
   * @param key  key value
   * @param pos  position value for the key
   */
  void setValue( DataValue key, long pos );

  /**
   * Reads column contents from data stream.
   */
  void readFrom( DataInput input ) throws IOException;

  /**
   * Writes column content into data stream.
   */
  void writeTo( DataOutput output ) throws IOException;
}
