package com.lanbera.quest.trie;

import com.lanbera.quest.DataColumn;
import com.lanbera.quest.DataValue;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * An implementation of the {@link com.lanbera.quest.DataColumn}
 * interface as a ternary search trie over path segments.
 * <p/>
 * Keys are put into buckets by the high and low byte of their first
 * character. Each node of the trie holds a single path segment and has
 * branches to a 'less', an 'equal' and a 'greater' node. The node of the
 * last segment of a path holds the value.
 *
 */
public class PathIndex
    implements DataColumn
{
   /**
    * 256 buckets by high byte of the key's first character, each made on first use as 256 slots by
    * low byte. Example: '/' (0x002F) goes to bucket 0, slot 0x2F.
    */
   private PathNode[][] buckets = new PathNode[256][];
   /**
    * By default only the first two segments of a path are stored.
    */
   protected int maxDepth = 2;

   /**
    * Sets the number of segments up to which paths are inserted; zero or
    * less means no limit.
    * @param value
    */
   public void setCapacity(int value)
   {
      maxDepth = value;
   }

   public long measure(DataValue entry)
   {
      // Passes true, so a path that runs out of trie before its last segment gives -1, not the
      // deepest match.
      return(getValue(entry, true));
   }

   public synchronized long getValue(DataValue entry, boolean fitting)
   {
      PathKey k = (PathKey) entry;
      // The key must not be empty. Every path in one trie starts with the same character, that of
      // the root segment.
      char ch = k.key.charAt(0);
      int high = CharIndex.highByte(ch);
      PathNode[] ref = buckets[high];
      if (ref == null)
         return( -1 );
      int low = CharIndex.lowByte(ch);
      PathNode t = ref[low];
      if (t == null)
         return( -1 );
      return( searchNode(t, PathKey.splitPath(k.key), 0, -1, fitting) );
   }

   /**
    * Ternary search over segments; value carries the value of the last segment matched. When the
    * trie ends first, fitting gives -1 and otherwise that last value. Example: with depth 2,
    * "/a/b" stores only "/" and "a/", so searching "/a/b" gives -1 with fitting and the value of
    * "a/" without.
    */
   protected long searchNode(PathNode node, Object[] code,
                             int index, long value, boolean fitting)
   {
      if (index >= code.length)
         return(value);
      if (node == null)
      {
         if (fitting)
            return( -1 );
         return(value);
      }
      int dif = ((String)code[index]).compareTo(node.key);
      if (dif < 0)
         return(searchNode(node.less, code, index, value, fitting));
      if (dif > 0)
         return(searchNode(node.greater, code, index, value, fitting));
      return(searchNode(node.equal, code, index + 1, node.value, fitting));
   }

   public synchronized void setValue(DataValue entry, long value)
   {
      PathKey k = (PathKey) entry;
      char ch = k.key.charAt(0); // use only first char
      int high = CharIndex.highByte(ch);
      PathNode[] ref = buckets[high];
      if (ref == null)
      {
         ref = new PathNode[256]; // make new bucket
         buckets[high] = ref;
      }
      int low = CharIndex.lowByte(ch);
      ref[low] = insertNode(ref[low], PathKey.splitPath(k.key), 0, value);
   }

   /**
    * Each new node takes the value of the insert that creates it; later inserts through the same
    * segments never change it. A depth of zero or less stores every segment.
    */
   protected PathNode insertNode(PathNode node, String[] code,
                                 int index, long value)
   {
      // stop recursion at the depth limit or at the end of code
      if (maxDepth > 0 && index >= maxDepth)
         return(node);

      if (index >= code.length)
         return(node);
      String val = code[index];
      // if null in tree...
      if (node == null)
         node = new PathNode(val, value);
      // Segments are ordered by String.compareTo, the same order searchNode uses.
      int dif = val.compareTo(node.key);

      // recurse when necessary
      if (dif < 0)
         node.less = insertNode(node.less, code, index, value);
      else
      if (dif > 0)
         node.greater = insertNode(node.greater, code, index, value);
      else
         node.equal = insertNode(node.equal, code, index + 1, value);
      return(node); // pass up this node
   }

    /**
     * Replaces all buckets. Layout: bucket count, then per bucket a slot count (0 for no bucket),
     * then per slot a segment, its value and its subtree.
     */
    public void readFrom ( DataInput dataInput ) throws IOException
    {
        int bucketCount = dataInput.readInt();
        buckets = new PathNode[ bucketCount ][];

        // read each branch node
        for (int i = 0; i < buckets.length; i++)
        {
            int nodeCount = dataInput.readInt();
            if (nodeCount != 0)
            {
                PathNode[] nodes = new PathNode[ nodeCount ];
                buckets[i] = nodes;
                // read each node sequentially.... recursive call will essentially
                // read the complete tree.

                for (int j = 0; j < nodes.length; j++)
                {
                    String value = dataInput.readUTF();
                    // An empty segment marks an empty slot; no value or subtree follows it.
                    if ( value.length() == 0 )
                        continue;
                    long refNum = dataInput.readLong();
                    PathNode node = new PathNode( value, refNum );
                    node.readFrom( dataInput );
                    nodes[j] = node;
                }
            }
        }
    }

    /**
     * Layout must match readFrom; a missing bucket is written as a slot count of 0.
     */
    public void writeTo( DataOutput dataOutput) throws IOException
    {
        // write the number of nodes
        dataOutput.writeInt( buckets.length );

        // write each branch node
        for (int nodeIndex = 0; nodeIndex < buckets.length; nodeIndex++)
        {
            PathNode[] nodes = buckets[nodeIndex];
            if (nodes != null)
            {
                // write the number of nodes in the sequence
                dataOutput.writeInt(nodes.length);

                // write each node sequentially.... recursive call will essentially
                // write the complete tree.

                for (int subIndex = 0; subIndex < nodes.length; subIndex++)
                {
                    if (nodes[subIndex] == null)
                        dataOutput.writeUTF("");
                    else
                    {
                        dataOutput.writeUTF( nodes[subIndex].key );
                        dataOutput.writeLong( nodes[subIndex].value );
                        nodes[subIndex].writeTo( dataOutput );
                    }
                }
            }
            else
                dataOutput.writeInt( 0 );
        }
    }
}
