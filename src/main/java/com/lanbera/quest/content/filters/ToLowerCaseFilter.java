/*
 * Lower-cases each term using the default locale's rules, through String.toLowerCase().
 */
package com.lanbera.quest.content.filters;

public class ToLowerCaseFilter extends FilterAdapter
{
	public Object filterTerm(String term)
	{
		String lowerCase = term.toLowerCase();
		return lowerCase;
	}
}
