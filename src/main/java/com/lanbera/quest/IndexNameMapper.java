package com.lanbera.quest;

/**
 * Provides mapping between dimension index and symbolic name.
 *
 */
public interface IndexNameMapper
{
  /**
   * Given dimension index, returns dimension name.
   */
  String getName( int indexOfDimension );

  /**
   * Given dimension name, return dimension index.
   */
  int getIndex( String nameOfDimension );
}
