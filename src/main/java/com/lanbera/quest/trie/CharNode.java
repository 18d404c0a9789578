/*
 * Node of a ternary search trie holding one character and an int value, with links to the subtries
 * of smaller characters, of the next position (equal) and of larger characters. writeTo emits the
 * char and the value, then for each link in the order less, equal, greater a boolean presence flag
 * followed by that subtree, depth first. readFrom must consume exactly that order.
 */
package com.lanbera.quest.trie;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * The node used in a ternary search trie.
 *
 */
class CharNode
{
	char ch;
	/**
	 * CharPrefixSet leaves this at zero on nodes that do not end a key, and its contains treats
	 * any result of zero or less as absent.
	 */
	int value;
	CharNode less;
	CharNode equal;
	CharNode greater;

	CharNode()
	{
	}

	CharNode(char character, int val)
	{
		ch = character;
		value = val;
	}

    public void readFrom(DataInput input) throws IOException
    {
        ch = input.readChar();
        value = input.readInt();

        boolean hasLess = input.readBoolean();
        if ( hasLess )
        {
            CharNode node = new CharNode();
            node.readFrom( input );
            less = node;
        }
        else
            less = null;

        boolean hasEqual = input.readBoolean();
        if ( hasEqual )
        {
            CharNode node = new CharNode();
            node.readFrom( input );
            equal = node;
        }
        else
            equal = null;

        boolean hasGreater = input.readBoolean();
        if ( hasGreater )
        {
            CharNode node = new CharNode();
            node.readFrom( input );
            greater = node;
        }
        else
            greater = null;
    }

    public void writeTo(DataOutput output) throws IOException
    {
        output.writeChar( ch );
        output.writeInt( value );

        if ( less != null )
        {
            output.writeBoolean( true );
            less.writeTo( output );
        }
        else
            output.writeBoolean( false );

        if (equal != null)
        {
            output.writeBoolean( true );
            equal.writeTo( output );
        }
        else
            output.writeBoolean( false );

        if (greater != null)
        {
            output.writeBoolean( true );
            greater.writeTo( output );
        }
        else
            output.writeBoolean( false );
    }
}
