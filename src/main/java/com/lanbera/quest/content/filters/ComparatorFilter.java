/*
 * Base for filters that test each term with the subclass's matches method and then pick one of two
 * configured actions. The actions come from the matchAction and noMatchAction properties in init,
 * or from the settings stream. A match with no action runs the term through this set's nested
 * filters. A miss with no action passes the term on unchanged. An action set to reject, stop-term
 * or stop-filtering returns the matching TermFilter marker instead of a term.
 */
package com.lanbera.quest.content.filters;

import com.lanbera.quest.content.FilterContext;
import com.lanbera.quest.content.TermFilter;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Properties;

/**
	abstract filter,
	utilizes a comparison property, taking an action if matches, another action otherwise
*/
public abstract class ComparatorFilter extends TermFilterSet
{
	/**
	 * Built with new String so it is a distinct instance, and the identity checks below can never
	 * mistake an equal literal for it.
	 */
	protected static final String DO_NOTHING = new String("_DO_NOTHING_");
	protected String matchAction = DO_NOTHING;
	protected String noMatchAction = DO_NOTHING;

	public void init(FilterContext context) throws Exception
	{
		Properties properties = context.getProperties();
		matchAction = parseAction(properties.getProperty("matchAction"));
		noMatchAction = parseAction(properties.getProperty("noMatchAction"));
	}
	
	/**
	 * Unknown or null property values fall back to DO_NOTHING, so a missing property leaves that
	 * branch inactive.
	 */
	protected String parseAction(String prop)
	{
		if ("reject".equals(prop))
			return TermFilter.EMPTY;
		else if ("stop-term".equals(prop))
			return TermFilter.STOP_TERM;
		else if ("stop-filtering".equals(prop))
			return TermFilter.STOP_FILTERING;
		return DO_NOTHING;
	}

	/**
	 * Inverse of parseAction, comparing by identity. Any value that is not one of the three
	 * markers is written as do-nothing, which parseAction reads back as DO_NOTHING.
	 */
	protected String formatAction(String action)
	{
		if (action == TermFilter.EMPTY)
			return "reject";
		else if (action == TermFilter.STOP_TERM)
			return "stop-term";
		else if (action == TermFilter.STOP_FILTERING)
			return "stop-filtering";
		else // DO_NOTHING
			return "do-nothing";
	}
	
	/**
	 * Markers are compared by reference, so only the exact constant instances select an action.
	 */
	public Object filterTerm(String term)
	{
		if (this.matches(term))
		{
			if (matchAction == DO_NOTHING)
				return filterString(term);
			else
				return matchAction;
		}
		else
		{
			if (noMatchAction == DO_NOTHING)
				return term;
			else
				return noMatchAction;
		}
	}
	
	protected abstract boolean matches(String term);

	//
	// I/O support
	//

	public void readSettings(DataInput in) throws IOException
	{
		// The nested filters are read first and the two action names after them, in the same order
		// writeSettings uses.
		super.readSettings(in);
		matchAction = parseAction(in.readUTF());
		noMatchAction = parseAction(in.readUTF());
	}
	
	public void writeSettings(DataOutput out) throws IOException
	{
		super.writeSettings(out);
		out.writeUTF(formatAction(matchAction));
		out.writeUTF(formatAction(noMatchAction));
	}
}
