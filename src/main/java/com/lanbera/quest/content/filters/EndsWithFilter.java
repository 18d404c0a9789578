/*
 * Variant of StartsWithFilter that tests and strips configured suffixes instead of prefixes.
 */
package com.lanbera.quest.content.filters;

public class EndsWithFilter extends StartsWithFilter
{
	/**
	 * Returns the first listed suffix the term ends with, so list order decides between
	 * overlapping suffixes.
	 */
	protected String findPrefix(String term)
	{
		for (int i = 0; i < terms.length; i++)
		{
			if (term.endsWith(terms[i]))
				return terms[i];
		}
		return null;
	}
	
	/**
	 * For example, "walking" with suffix "ing" gives "walk".
	 */
	protected String stripPrefix(String term, String prefix)
	{
		int prefixLen = prefix.length();
		int termLen = term.length();
		if (prefixLen == termLen)
			return "";
		else
			return term.substring(0, termLen - prefixLen);
	}
}
