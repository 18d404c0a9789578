/*
 * Returns the STOP_FILTERING marker for every term, ending further filtering of it.
 */
package com.lanbera.quest.content.filters;

import com.lanbera.quest.content.TermFilter;

public class ActionStopFilteringFilter extends FilterAdapter
{
	public Object filterTerm(String term)
	{
		return TermFilter.STOP_FILTERING;
	}
}
