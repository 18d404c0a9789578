/*
 * Matches a term against a list of prefixes and can strip the matched prefix. It adds a remove
 * action to the inherited ones. The term list comes from the whitespace-separated terms property
 * in init or from the settings stream, after the inherited settings.
 */
package com.lanbera.quest.content.filters;

import com.lanbera.quest.content.FilterContext;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

public class StartsWithFilter extends ComparatorFilter
{
	/**
	 * A distinct instance so identity checks cannot confuse it with another action string.
	 */
	protected final static String REMOVE_PREFIX = new String("_REMOVE_");
	/**
	 * An empty list matches nothing, so every term takes the no-match branch.
	 */
	protected String[] terms = new String[0];
	
	public void init(FilterContext context) throws Exception
	{
		super.init(context);
		Properties properties = context.getProperties();
		String termList = properties.getProperty("terms");
		Vector tokens = new Vector();
		StringTokenizer st = new StringTokenizer(termList);
		while (st.hasMoreTokens())
			tokens.addElement(st.nextToken());
		terms = new String[tokens.size()];
		tokens.copyInto(terms);
	}

	/**
	 * Adds "remove" to the action names parsed by the superclass. Other values keep their
	 * inherited meaning.
	 */
	protected String parseAction(String prop)
	{
		if ("remove".equals(prop))
			return REMOVE_PREFIX;
		else
			return super.parseAction(prop);
	}

	protected String formatAction(String action)
	{
		if (action == REMOVE_PREFIX)
			return "remove";
		else
			return super.formatAction(action);
	}

	/**
	 * Overrides the inherited dispatch so the matched prefix is known. For example, with terms "un
	 * re" and matchAction remove, "undo" becomes filterString("do"). On a miss, remove behaves
	 * like do-nothing.
	 */
	public Object filterTerm(String term)
	{
		String prefix = findPrefix(term);
		if (prefix != null)
		{
			if (matchAction == REMOVE_PREFIX)
				return filterString(stripPrefix(term, prefix));
			else if (matchAction == DO_NOTHING)
				return filterString(term);
			else
				return matchAction;
		}
		else
		{
			if (noMatchAction == DO_NOTHING || noMatchAction == REMOVE_PREFIX)
				return term;
			else
				return noMatchAction;
		}
	}
	
	protected boolean matches(String term) { return false; }
	
	/**
	 * The first listed prefix that matches wins, so list order decides between overlapping
	 * prefixes.
	 */
	protected String findPrefix(String term)
	{
		for (int i = 0; i < terms.length; i++)
		{
			if (term.startsWith(terms[i]))
				return terms[i];
		}
		return null;
	}
	
	protected String stripPrefix(String term, String prefix)
	{
		int prefixLen = prefix.length();
		// Stripping a prefix equal to the whole term leaves an empty string.
		if (prefixLen == term.length())
			return "";
		else
			return term.substring(prefixLen);
	}

	//
	// I/O support
	//

	public void readSettings(DataInput in) throws IOException
	{
		// The term count and strings follow the inherited settings, matching writeSettings.
		super.readSettings(in);
		int termCount = in.readInt();
		terms = new String[termCount];
		for (int i = 0; i < termCount; i++)
			terms[i] = in.readUTF();
	}
	
	public void writeSettings(DataOutput out) throws IOException
	{
		super.writeSettings(out);
		out.writeInt(terms.length);
		for (int i = 0; i < terms.length; i++)
			out.writeUTF(terms[i]);
	}
}
