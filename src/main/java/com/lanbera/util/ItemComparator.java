package com.lanbera.util;

/**
 * Compares two items for sorting.
 */
public interface ItemComparator
{ /** @return negative if obj1&lt;obj2, 0 if obj1=obj2,
     positive if obj1 &gt; obj2 */
  public int compare(Object obj1,Object obj2);
}
