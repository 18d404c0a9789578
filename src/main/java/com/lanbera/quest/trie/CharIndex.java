package com.lanbera.quest.trie;

import com.lanbera.quest.DataColumn;
import com.lanbera.quest.DataValue;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * An implementation of the {@link com.lanbera.quest.DataColumn}
 * interface as a ternary search trie over characters.
 * <p/>
 * Keys are put into buckets by the high and low byte of their first
 * character. Each node of the trie holds a single character and has
 * branches to a 'less', an 'equal' and a 'greater' node. The node of the
 * last character of a sequence holds the value.
 *
 */
public class CharIndex
    implements DataColumn
{
    /**
     * 256 buckets by high byte of the key's first character, each made on first use as 256 slots
     * by low byte.
     */
    private CharNode[][] buckets = new CharNode[256][];
    /**
     * By default only the first two characters of a key are stored.
     */
    protected int maxDepth = 2;

    public CharIndex()
    {
    }

    public void setCapacity(int value)
    {
        maxDepth = value;
    }

    public long measure(DataValue entry)
    {
        return (getValue(entry, true));
    }

    public synchronized long getValue(DataValue entry, boolean fitting)
    {
        if (entry == null)
            return( -1 );
        CharKey k = (CharKey) entry;
        // The key must not be empty; a null entry was already answered with -1.
        char ch = k.chars[0];
        int high = highByte(ch);
        CharNode[] ref = buckets[high];
        if (ref == null)
            return( -1 );

        int low = lowByte(ch);
        CharNode t = ref[low];
        if (t == null)
            return( -1 );

        return (searchNode(t, k.chars, 0, -1, fitting));
    }

    /**
     * Example: 0x4E2D gives low byte 0x2D and high byte 0x4E; any char below 0x100 falls in bucket
     * 0.
     */
    protected static int lowByte(char val)
    {
        val &= 0x00FF;
        return(val);
    }

    protected static int highByte(char val)
    {
        val &= 0xFF00;
        val >>= 8;
        return(val);
    }

    /**
     * Ternary search; value carries the value of the last character matched. With depth 2, "cat"
     * stores only 'c' and 'a', so looking up "cat" gives -1 with fitting and the value of 'a'
     * without.
     */
    protected long searchNode(CharNode node, char[] chars,
                              int index, long value, boolean fitting)
    {
        if (index >= chars.length)
            return(value);

        if (node == null)
        {
            if (fitting)
                return( -1 );
            return(value);
        }

        // Characters are compared as unsigned UTF-16 units, the order insertNode uses.
        int val = chars[index];
        if (val < node.ch)
            return(searchNode(node.less, chars, index, value, fitting));

        if (val > node.ch)
            return(searchNode(node.greater, chars, index, value, fitting));

        return(searchNode(node.equal, chars, index + 1, node.value, fitting));
    }

    public synchronized void setValue(DataValue entry, long value)
    {
        CharKey k = (CharKey) entry;
        char ch = k.chars[0]; // use only first char
        int high = highByte(ch);
        CharNode[] ref = buckets[high];
        if (ref == null)
        {
            ref = new CharNode[256]; // make new bucket
            buckets[high] = ref;
        }

        int low = lowByte(ch);
        // The value is narrowed to int, so only values that fit in an int are kept intact.
        ref[low] = insertNode(ref[low], k.chars, 0, (int) value);
    }

    /**
     * Each new node takes the value of the insert that creates it; later inserts through the same
     * characters never change it. A depth of zero or less stores every character.
     */
    protected CharNode insertNode(CharNode node, char[] chars,
                                  int index, int value)
    {
        // stop recursion at the depth limit or at the end of code
        if (maxDepth > 0 && index >= maxDepth)
            return(node);

        if (index >= chars.length)
            return(node);

        int val = chars[index];
        // if null in tree...
        if (node == null)
            node = new CharNode((char) val, value);
        // recurse when necessary
        if (val < node.ch)
            node.less = insertNode(node.less, chars, index, value);
        else if (val > node.ch)
            node.greater = insertNode(node.greater, chars, index, value);
        else
            node.equal = insertNode(node.equal, chars, index + 1, value);

        return(node); // pass up this node
    }

    /**
     * Replaces all buckets. Layout: bucket count, then per bucket a slot count (0 for no bucket),
     * then per slot a flag followed by the node's subtree.
     */
    public synchronized void readFrom(DataInput dataInput)
        throws IOException
    {
        int bucketCount = dataInput.readInt();
        buckets = new CharNode[ bucketCount ][];

        // read each branch node
        for (int i = 0; i < buckets.length; i++)
        {
            int nodeCount = dataInput.readInt();
            if (nodeCount == 0)
                continue;

            CharNode[] nodes = new CharNode[ nodeCount ];
            buckets[i] = nodes;

            for( int j = 0; j < nodes.length; j++ )
            {
                boolean hasChars = dataInput.readBoolean();
                if ( hasChars )
                {
                    CharNode node = new CharNode();
                    node.readFrom( dataInput );
                    nodes[j] = node;
                }
                else
                    nodes[j] = null;
            }
        }
    }

    /**
     * Layout must match readFrom; a missing bucket is written as a slot count of 0.
     */
    public void writeTo(DataOutput dataOutput) throws IOException
    {
        // write the number of nodes
        dataOutput.writeInt( buckets.length );

        // write each branch node
        for (int nodeIndex = 0; nodeIndex < buckets.length; nodeIndex++)
        {
            CharNode[] nodes = buckets[nodeIndex];
            if (nodes != null)
            {
                // write the number of nodes in the sequence
                dataOutput.writeInt(nodes.length);

                // write each node sequentially.... recursive call will essentially
                // write the complete tree.

                for (int subIndex = 0; subIndex < nodes.length; subIndex++)
                {
                    if (nodes[subIndex] == null)
                        dataOutput.writeBoolean( false );
                    else
                    {
                        dataOutput.writeBoolean( true );
                        nodes[subIndex].writeTo( dataOutput );
                    }
                }
            }
            else
                dataOutput.writeInt( 0 );
        }
    }    
}
