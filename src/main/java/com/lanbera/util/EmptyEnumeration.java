/*
 * Enumeration with no elements: hasMoreElements is always false and nextElement always throws
 * NoSuchElementException.
 */
package com.lanbera.util;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/*
    A enumeration that returns nothing.
*/
public class EmptyEnumeration implements Enumeration
{ public EmptyEnumeration()
  {
  }
  public boolean hasMoreElements()
  { return false;
  }
  public Object nextElement()
  { throw new NoSuchElementException();
  }
}
