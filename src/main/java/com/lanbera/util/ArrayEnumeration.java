package com.lanbera.util;

import java.util.Enumeration;

/**
 * Implement Enumeration interface for an array of objects.
 */
public class ArrayEnumeration implements Enumeration {
  private Object [] elements; // the array being enumerated
  private int position; // current position in the enumeration
  private int end; // stop enumerating here

  public ArrayEnumeration(Object [] arr) {
    this(arr, 0, arr.length);
  }
  // initialize the enumeration to start at the given position and stop before end.
  public ArrayEnumeration(Object [] arr, int start, int end) {
    if (arr == null) throw new NullPointerException();
    elements = arr;
    position = start;
    this.end = end;
  }
  // have we reached the end of the enumeration?
  public synchronized boolean hasMoreElements() {
    if (position < end) return true;
    return false;
  }
  // get the next element in the enumeration
  public synchronized Object nextElement() {
    // Does not check end, so call only while hasMoreElements is true.
    Object result = elements[position];
    position++;
    return result;
  }
}
