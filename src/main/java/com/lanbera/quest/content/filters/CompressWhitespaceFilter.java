/*
 * Collapses the whitespace in each term through StringUtils.collapseWhitespace and returns the
 * result as the new term.
 */
package com.lanbera.quest.content.filters;

import com.lanbera.util.StringUtils;

public class CompressWhitespaceFilter extends FilterAdapter
{
	public Object filterTerm(String term)
	{
		return StringUtils.collapseWhitespace(term);
	}
}
