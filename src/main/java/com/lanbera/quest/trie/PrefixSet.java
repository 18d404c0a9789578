/*
 * Contract for a set of keys that can be added and queried either as strings or as DataValue keys,
 * and saved to or loaded from a data stream.
 */
package com.lanbera.quest.trie;

import com.lanbera.quest.DataValue;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Prefix set is a container of prefixes.
 *
 */

public interface PrefixSet
{
   public void add(String value);
   public void add(DataValue value);

   public boolean contains(String value);
   public boolean contains(DataValue value);

   public void readFrom( DataInput input ) throws IOException;
   public void writeTo( DataOutput output ) throws IOException;
}
