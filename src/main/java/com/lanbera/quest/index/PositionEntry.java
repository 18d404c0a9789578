package com.lanbera.quest.index;

import com.lanbera.storage.Codec;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Simple record/resource identifier with its position and length.
 */
public class PositionEntry {
  private long position;
  private int length;

  /**
   * Create an object for reading
   */
  public PositionEntry() {
  }

  /**
   * Create new position identifier
   * @param position long
   * @param length int
   */
  public PositionEntry(long position, int length) {
    this.position = position;
    this.length = length;
  }

  /**
   * Get position of resource
   * @return long
   */
  public long getPosition() { return position; }

  /**
   * Get length of data
   * @return int
   */
  public int getLength() { return length; }

  /**
   * Equality relation using position only!
   * @param obj Object
   * @return boolean
   */
  public boolean equals(Object obj){
    // Length is ignored: entries at the same position are equal even with different lengths.
    if (obj instanceof PositionEntry && ((PositionEntry)obj).getPosition() == getPosition()) return true;
    return false;
  }

  public void readFrom(DataInput input) throws IOException {
    position = Codec.readVarLong(input);
    // Variable-length encoding; the stored length is narrowed to int.
    length = (int)Codec.readVarLong(input);
  }

  public void writeTo(DataOutput output) throws IOException {
    Codec.writeVarLong(output, position);
    Codec.writeVarLong(output, length);
  }

  /**
   * Sort vector of PositionEntry values by position into a new vector
   * @return sorted vector
   */
  public static Vector sortByPosition(Vector vc){
    // Builds a new vector and leaves the input unchanged. Entries above the running maximum are
    // appended; others are binary-inserted into the part already sorted, where index-1 is its last
    // slot.
    Vector result = new Vector();
    // Below every position, so the first entry is always appended, even at position 0.
    long lastPos = -1;
    int index = 0;
    for (Enumeration en = vc.elements(); en.hasMoreElements();){
      PositionEntry pe = (PositionEntry)en.nextElement();
      if ( pe.getPosition() > lastPos){
        lastPos = pe.getPosition();
        result.addElement(pe);
      }else
        insertByPosition(result, pe, 0, index-1);

      index ++;
    }
    return result;
  }

  /**
   * Binary search over the inclusive range aIndex..bIndex. Example: inserting 20 into [10,30,50]
   * compares with 30, then 10, and inserts at 1.
   */
  private static void insertByPosition(Vector vc, PositionEntry pe, int aIndex, int bIndex){
    int index = (aIndex + bIndex) / 2;
    boolean endFound = (aIndex == bIndex);
    PositionEntry pivot = (PositionEntry)vc.elementAt(index);
    if (pe.getPosition() - pivot.getPosition() < 0){
      if (!endFound && aIndex != index) insertByPosition(vc, pe, aIndex, index - 1);
      else
        vc.insertElementAt(pe, index);
    }else if (endFound){
      // At the last candidate, an equal or larger position goes right after it, so equal positions
      // keep input order.
      if (vc.size() == index) vc.addElement(pe);
      else vc.insertElementAt(pe, index + 1);
    }else insertByPosition(vc, pe, index + 1, bIndex);
  }
}
