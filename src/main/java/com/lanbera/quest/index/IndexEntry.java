package com.lanbera.quest.index;

import com.lanbera.quest.DataColumn;
import com.lanbera.quest.DataTypeFactory;
import com.lanbera.quest.DataValue;
import com.lanbera.quest.ResourceInfo;
import com.lanbera.quest.trie.CharPrefixSet;
import com.lanbera.quest.trie.PrefixSet;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * One table entry of the index. readEntry and writeEntry must keep the same field order.
 */
public class IndexEntry implements ResourceInfo {
  /**
   * Name of table (in index)
   */
  protected String name;
  /**
   * Kind of the entry
   */
  protected int kind;
  /**
   * File number
   */
  protected int fileNumber;
  /**
   * Recordset structural description
   */
  protected DataColumn resource;
  /**
   * Set of prefixes used by this entry
   */
  protected PrefixSet data;
  /**
   * Offset within file
   */
  protected long offset = 0;
  /**
   * Size of piece
   */
  protected long size = 0;
  /**
   * Modification time
   */
  protected long lastModified = 0;
  /**
   * Path to the supporting resource
   */
  protected String path;
  /*
   * File description
   */
  protected String description;

  public IndexEntry() {
  }

  /**
   * Create entry for given table
   */
  public IndexEntry(String name, int kind, int fileNumber,
                    DataColumn resource) {
    this.name = name;
    this.kind = kind;
    this.fileNumber = fileNumber;
    this.resource = resource;
  }

  /**
   * Get name of table (resource description)
   */
  public String getName() {
    return name;
  }

  /**
   * Get path to the supporting resource
   */
  public String getPath() {
    return path;
  }

  /**
   * Give user notes
   */
  public String getDescription() {
    return description;
  }

  /**
   * Get kind of the entry
   */
  public int getKind() {
    return kind;
  }

  /**
   * Get file number
   */
  public int getFileNumber() {
    return fileNumber;
  }

  /**
   * Get resource table description
   */
  public DataColumn getResource() {
    return resource;
  }

  /**
   * Get offset within file
   */
  public long getOffset() {
    return offset;
  }

  /**
   * Set offset within file
   * @param offset long
   */
  public void setOffset(long offset) {
    this.offset = offset;
  }

  /**
   * Get modification time
   */
  public long getModified() {
    return lastModified;
  }

  /**
   * Set modification time
   * @param lastModified long
   */
  public void setLastModified(long lastModified) {
    this.lastModified = lastModified;
  }

  /**
   * Get size of piece
   */
  public long getSize() {
    return size;
  }

  /**
   * Set size of piece
   */
  public void setSize(long size) {
    this.size = size;
  }

  /**
   * Get set of prefixes (words, names) stored; created on demand for TEXT entries.
   */
  public PrefixSet getData(boolean create) {
    // Created only when requested and only for TEXT entries; entries of other kinds return null
    // unless a set was read from the stream.
    if (data == null && create && kind == DataValue.TEXT)
      data = new CharPrefixSet();
    return data;
  }

  public synchronized void readEntry(DataInput input) throws IOException {
    name = input.readUTF();
    kind = input.readInt();
    fileNumber = input.readInt();
    offset = input.readLong();
    size = input.readLong();
    lastModified = input.readLong();

    // The column type depends on kind, so kind must be read before the column data.
    resource = DataTypeFactory.createColumn(kind);
    resource.readFrom(input);

    // This flag says whether a prefix set follows. A false clears any earlier set, so a reused
    // entry keeps no stale data.
    if (input.readBoolean()) {
      data = new CharPrefixSet();
      data.readFrom(input);
    } else data = null;
  }

  /**
   * Writing exact one entry
   */
  public synchronized void writeEntry(DataOutput output) throws IOException {
    // name and resource must be non-null; writeUTF and writeTo throw on null.
    output.writeUTF(name);
    output.writeInt(kind);
    output.writeInt(fileNumber);
    output.writeLong(offset);
    output.writeLong(size);
    output.writeLong(lastModified);

    resource.writeTo(output);
    if (data != null) {
      output.writeBoolean(true);
      data.writeTo(output);
    }
    else output.writeBoolean(false);
  }
}
