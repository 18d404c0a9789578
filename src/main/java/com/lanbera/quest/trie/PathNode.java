/*
 * Node of a ternary search trie over path segments, holding a segment string and a long value with
 * links to smaller segments, to the next segment (equal) and to larger segments. Each child is
 * written by its parent: for each link in the order less, equal, greater, writeTo emits either the
 * child's key, its value and its subtree, or an empty string for no child. A node's own key and
 * value are written by whoever holds it, and readFrom reads the same layout, so a child with an
 * empty key would read back as absent.
 */
package com.lanbera.quest.trie;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * The nodes in a paths trie.
 *
 */
class PathNode
{
   String key;
   long value;
   PathNode less;
   PathNode equal;
   PathNode greater;

   PathNode()
   {
   }

   PathNode(String text, long val)
   {
      key = text;
      value = val;
   }

    public void readFrom(DataInput dataInput) throws IOException
    {
        String edge = dataInput.readUTF();
        if ( edge.length() > 0 )
        {
            long refNum = dataInput.readLong();
            PathNode node = new PathNode( edge, refNum );
            node.readFrom( dataInput );
            less = node;
        }

        edge = dataInput.readUTF();
        if ( edge.length() > 0 )
        {
            long refNum = dataInput.readLong();
            PathNode node = new PathNode( edge, refNum );
            node.readFrom( dataInput );
            equal = node;
        }

        edge = dataInput.readUTF();
        if (edge.length() > 0)
        {
            long refNum = dataInput.readLong();
            PathNode node = new PathNode( edge, refNum );
            node.readFrom( dataInput );
            greater = node;
        }
    }

    public void writeTo(DataOutput output) throws IOException
    {
        if ( less != null )
        {
            output.writeUTF( less.key );
            output.writeLong( less.value );
            less.writeTo( output );
        }
        else
            output.writeUTF("");

        if ( equal != null)
        {
            output.writeUTF( equal.key );
            output.writeLong( equal.value );
            equal.writeTo( output );
        }
        else
            output.writeUTF("");

        if ( greater != null)
        {
            output.writeUTF( greater.key );
            output.writeLong( greater.value );
            greater.writeTo( output );
        }
        else
            output.writeUTF("");
    }
}
