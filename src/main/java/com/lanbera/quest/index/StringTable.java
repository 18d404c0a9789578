package com.lanbera.quest.index;

import com.lanbera.quest.IndexNameMapper;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.Serializable;

/**
 * Storage of strings (like symbol table - of any kind). Optimized for
 * reading, can only append.
 */
public class StringTable implements IndexNameMapper, Serializable {
  /**
   * The string table.
   */
  String[] strings = new String[] {};

  public StringTable() {}

  /**
   * Indices are 1-based and 0 stands for null. Out-of-range values return null.
   */
  public synchronized String getName(int idx) {
    if (idx < 1 || idx > strings.length) return null;
    return strings[idx - 1];
  }

  /**
   * @param string  The string to store in the table.
   * @return The index of the string in the table.
   */
  public synchronized int getIndex(String string) {
    // Linear search; an absent string is appended, so existing indices never change. Example: on
    // an empty table "a" gives 1, "b" gives 2, and "a" again gives 1.
    if (string == null) return 0;
    for (int i = 0; i < strings.length; i++)
      if (strings[i].equals(string)) return i + 1;

    String[] ns = new String[strings.length + 1];
    System.arraycopy(strings, 0, ns, 0, strings.length);
    ns[strings.length] = string;
    strings = ns;
    return strings.length;
  }

  /**
   * Replaces the whole table with the stored strings.
   */
  public synchronized void readStrings(DataInput input) throws IOException {
    int size = input.readInt();
    strings = new String[size];
    for (int i = 0; i < size; i++)
      strings[i] = input.readUTF();
  }

  public synchronized void writeStrings(DataOutput output) throws IOException {
    output.writeInt(strings.length);
    for (int i = 0; i < strings.length; i++)
      output.writeUTF(strings[i]);
  }

}
