/*
 * Base for term filters: init and the settings I/O do nothing, and subclasses supply filterTerm.
 */
package com.lanbera.quest.content.filters;

import com.lanbera.quest.content.FilterContext;
import com.lanbera.quest.content.TermFilter;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public abstract class FilterAdapter implements TermFilter
{
	public void init(FilterContext context) throws Exception {}
	
	public abstract Object filterTerm(String term);
	
	/**
	 * Returns false only for the three TermFilter marker instances, compared by reference. Any
	 * other value, including an equal string, counts as a plain term.
	 */
	protected boolean isPlainResult(Object o)
	{
		if (o == TermFilter.EMPTY
		|| o == TermFilter.STOP_TERM
		|| o == TermFilter.STOP_FILTERING)
			return false;
		return true;
	}
	
	public void readSettings(DataInput in) throws IOException {}

	public void writeSettings(DataOutput out) throws IOException {}
}
