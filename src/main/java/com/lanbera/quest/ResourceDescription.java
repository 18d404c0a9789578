package com.lanbera.quest;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Storage and access interface for property values of an indexed resource.
 *
 */
public interface ResourceDescription
{
  /**
   * Writes value for this object into DataOutput stream.
   */
  void write( DataOutput output ) throws IOException;

  /**
   * Reads value from DataInput stream to this object.
   */
  void read( DataInput input ) throws IOException;

  /**
   * Returns numeric ID for this object.
   */
  long getID();

  /**
   * Set numeric ID for this object.
   */
  void setID( long newValue );

  /**
   * Returns computed relevance weight of this object.
   */
  float getRank();

  /**
   * Get single string value.
   *
   * @param propertyName  property name
   */
  String getString( String propertyName );

  /**
   * Get single string value.
   *
   * @param propertyIndex  relative index for property
   */
  String getString( int propertyIndex );

  /**
   * Get long value.
   *
   * @param propertyName  property name
   */
  long getLong( String propertyName );

  /**
   * Get long value.
   *
   * @param propertyIndex  relative index for property
   */
  public long getLong( int propertyIndex );

  /**
   * Get binary value.
   *
   * @param propertyName  property name
   */
  public byte[] getBinary( String propertyName );

  /**
   * Get binary value.
   *
   * @param propertyIndex  relative index for property
   */
  public byte[] getBinary( int propertyIndex );

  /**
   * Returns the index of the named property.
   *
   */
  public int getPropertyIndex( String propertyName );

}
