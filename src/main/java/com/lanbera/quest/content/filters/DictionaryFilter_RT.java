/*
 * Matches a term when it is contained in a CharPrefixSet dictionary. The match and no-match
 * actions are inherited. The dictionary is serialized after those settings.
 */
package com.lanbera.quest.content.filters;

import com.lanbera.quest.trie.CharPrefixSet;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class DictionaryFilter_RT extends ComparatorFilter
{

    protected CharPrefixSet dictionary;

    public DictionaryFilter_RT()
    {
        dictionary = new CharPrefixSet();
    }

    /**
     * Keeps a reference to the given set rather than a copy.
     */
    public DictionaryFilter_RT(CharPrefixSet dictionary)
    {
        this.dictionary = dictionary;
    }

	protected boolean matches(String term)
	{
		return dictionary.contains(term);
	}	
	public void readSettings(DataInput in) throws IOException
	{
		super.readSettings(in);
		// The dictionary contents follow the inherited settings and must stay in the order
		// writeSettings uses.
		dictionary.readFrom(in);
	}
	public void writeSettings(DataOutput out) throws IOException
	{
		super.writeSettings(out);
		dictionary.writeTo(out);
	}
}
