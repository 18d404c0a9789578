/*
 * Returns each term unchanged.
 */
package com.lanbera.quest.content.filters;

public class NullFilter extends FilterAdapter
{
	public Object filterTerm(String term)
	{
		return term;
	}
}
