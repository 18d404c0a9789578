/*
 * Growable Object array: add enlarges the backing array by the growth rate when full, get and set
 * check positions against count, and elements, contains and toString walk only the first count
 * slots.
 */
package com.lanbera.util;

import java.util.Enumeration;

public class ObjectList
{ private Object [] elements;
  private int count,growth;
  public ObjectList()
  { this(20,20);
  }
  public ObjectList(int initialLength,int growthRate)
  { growth=growthRate;
    elements=new Object[initialLength];
  }
  public int size()
  { return count;
  }
  public void set(int pos,Object value)
  { if (pos>count) throw new ArrayIndexOutOfBoundsException();
    else if (pos==count)
    { add(value);
    }
    else elements[pos]=value;
  }
  public void add(Object value)
  { if (elements.length==count)
    { Object [] a2=new Object[elements.length+growth];
      for(int i=0;i<count;i++) a2[i]=elements[i];
      elements=a2;
    }
    elements[count]=value;
    count++;
  }
  public Object get(int index)
  { if (index>=count)
      throw new ArrayIndexOutOfBoundsException();
    return elements[index];
  }
  public Object [] toArray()
  { Object [] a=new Object[count];
    for(int i=0;i<a.length;i++)
      a[i]=elements[i];
    return a;
  }
  /**
      Returns an enumeration for this class.
      @see ArrayEnumeration
  */
  public Enumeration elements()
  { return new ArrayEnumeration(elements,0,count);
  }
  /**
      Does this list contain the item,
      checked by using.equals, O(n)?
  */
  public boolean contains(Object item)
  { if (item==null) return false;
    // A null item is never reported as found, even when null was added; equals is called on the
    // given item, not on the stored ones.
    for(int i=0;i<count;i++)
      if (item.equals(elements[i])) return true;
    return false;
  }
  /** @return the list's elements, comma separated, in brackets.
  */
  public String toString()
  { StringBuffer buf=new StringBuffer();
    buf.append("[");
    for(int i=0;i<count;i++)
    { if (i>0) buf.append(", ");
      // Null elements print as null, so a list of "a" and null gives "[a, null]".
      if (elements[i]==null)
        buf.append("null");
      else
      { buf.append((elements[i].toString()));
      }
    }
    buf.append("]");
    return buf.toString();
  }
}
