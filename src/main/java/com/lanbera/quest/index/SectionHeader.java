package com.lanbera.quest.index;

import com.lanbera.quest.DataTypeFactory;
import com.lanbera.quest.DataValue;
import com.lanbera.storage.Codec;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Section header keeps number of predecessing entries and value that
 * is associated with all following items.
 */
public class SectionHeader {
  public static final int headerSize = 4;
  /**
   * Count of predecessing elements
   */
  private int count;
  /**
   * Value associated with set of elements
   */
  private DataValue payload;
  /**
   * user flags
   */
  private int flags = 0;

  /**
   * count is the number of preceding entries; payload applies to the items that follow.
   */
  public SectionHeader(DataValue payload, int count) {
    this.payload = payload;
    this.count = count;
  }

  /**
   * Create special reusable container
   * @param kind int
   */
  public SectionHeader(int kind) {
    // Reusable container: the payload type comes from kind and is filled by readFrom.
    payload = DataTypeFactory.create(kind);
    count = 0;
  }

  public int getCount() {
    return count;
  }

  public DataValue getPayload() {
    return payload;
  }

  public void setFlags(int flags) {
    this.flags = flags;
  }

  public int getFlags() {
    return flags;
  }

  /**
   * The order is payload, variable-length count, then flags as a fixed 4-byte int; it must match
   * writeTo.
   */
  public void readFrom(DataInput input) throws IOException {
    payload.read(input);
    count = (int) Codec.readVarLong(input);
    flags = input.readInt();
  }

  public void writeTo(DataOutput output) throws IOException {
    payload.write(output);
    Codec.writeVarLong(output, count);
    output.writeInt(flags);
  }

}
