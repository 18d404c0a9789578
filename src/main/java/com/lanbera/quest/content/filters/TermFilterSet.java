/*
 * Runs a term through an ordered chain of TermFilters. Each result feeds the next filter. When a
 * filter returns an array, each element runs through the rest of the chain separately and the
 * outputs are flattened. The chain honours the reject, stop-term and stop-filtering markers. A
 * nested set reports stop-filtering to its parent by appending the marker to its result. Sets
 * serialize as a topLevel flag, a filter count, and each filter's class name followed by its own
 * settings. Loading rebuilds filters by reflection.
 */
package com.lanbera.quest.content.filters;

import com.lanbera.quest.content.TermFilter;
import com.lanbera.quest.util.Loggers;
import com.lanbera.util.SinkLog;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Vector;

import org.apache.commons.logging.Log;

/*
Applies set of filters sequentially to a term.
Any filter in the set may reject (return TermFilter.EMPTY marker,
which effectively removes the term)
- or replace the term with a new term
- or split the term into multiple new terms
- or return term unchanged.
 */
public class TermFilterSet extends FilterAdapter
{
	/**
	 * Class-name suffix for filter classes that writeSettings prefers when writing names.
	 */
	private static final String RT_SUFFIX = "_RT";

	protected TermFilter[] filters;

	/**
	 * Decides how stop-filtering is reported: a top-level set ends there, while a nested set
	 * returns the marker to its parent.
	 */
	protected boolean topLevel = true;   // false when nested in another filter set

	public TermFilterSet()
	{
	}

	public TermFilterSet(TermFilter[] filters)
	{
		setFilters(filters);
	}
	
	public Object filterTerm(String term)
	{
		return filterString(term);
	}
	
    /**
     * With no filter array the term passes through unchanged.
     */
    protected Object filterString(String term)
	{
		if (filters == null)
			return term;
		return applyFrom(0, term);
	}

	/**
	 * Marks each directly nested set as not top-level so it reports stop-filtering upward.
	 */
	public void setFilters(TermFilter[] filters)
	{
		this.filters = filters;
		if (filters == null)
			return;
		for (int i = 0; i < filters.length; i++)
			if (filters[i] != null && filters[i] instanceof TermFilterSet)
				((TermFilterSet)filters[i]).topLevel = false;
	}

	public TermFilter[] getFilters()
	{
		return filters;
	}

	/**
	 * Recursive step for filter filterIdx. The end of the chain is tested before the empty-term
	 * check, so an empty term with no filters left is returned as is, while an empty term reaching
	 * a filter becomes null, meaning removed.
	 */
	private Object applyFrom(int filterIdx, String term)
	{
		if (filterIdx >= filters.length)
			return term;
		
		if (term == null || term.length() == 0)
			return null;

		if (traceEnabled)
			log.trace("filters[ "+filterIdx+" ] = "+filters[filterIdx]);		
		Object result = filters[filterIdx].filterTerm(term);
		if (traceEnabled)
		{
			log.trace("  filtering: "+term+" -> "+result);
			if ( result != null && result.getClass() == String[].class)
			{
				String[] r = (String[])result;
				for (int i = 0; i < r.length; i++)
					log.trace("    ["+i+"] = "+r[i]);
			}
		}

		if(result == null)
			return null;
		else if(result.getClass() == String.class)
		{
			String r = (String)result;
			// Zero-length results, including reject, remove the term. Markers are recognised only
			// by reference.
			if(r.length() == 0)
				return null;
			else if(r == TermFilter.STOP_FILTERING)
				return topLevel ? term : new String [] { term, TermFilter.STOP_FILTERING };
			else if(r == TermFilter.STOP_TERM)
				return TermFilter.STOP_TERM;
			else
				return applyFrom(filterIdx + 1, r);
		}
		else if (result.getClass() == String[].class)
		{
			String[] r = (String[])result;
			if (r.length == 0)
				return null;
			
			Vector results = new Vector(5);
			// a trailing STOP_FILTERING marker keeps the preceding terms unfiltered
			if (r[r.length - 1] == TermFilter.STOP_FILTERING)
			{
				if (r.length == 1)
					return topLevel ? term : new String [] { term, TermFilter.STOP_FILTERING };
				for (int i = 0; i < r.length - 1; i++)
				{
					if (r[i] != null && r[i].length() > 0)
						results.addElement(r[i]);
				}
				if (!topLevel)
					results.addElement(TermFilter.STOP_FILTERING);
			}
			else
			{
				for (int i = 0; i < r.length; i++)
				{
					// Marker elements are dropped. Each plain element runs through the remaining
					// filters. For example, a comma splitter followed by lower-casing turns "A,B"
					// into {"a","b"}.
					if (this.isPlainResult(r[i]))
					{
						this.collectInto(results, filterIdx + 1, r[i]);
					}
				}
			}
			// No survivors means removed. One survivor is returned as a plain String rather than a
			// one-element array.
			if (results == null || results.size() == 0)
				return null;
			else if (results.size() == 1)
				return (String)results.elementAt(0);
			else
			{
				String[] strings = new String[results.size()];
				results.copyInto(strings);
				return strings;
			}
		}
		else
		{
			// Results that are neither String nor String[] are logged and the term is dropped.
			SinkLog.log("Unsupported filter result: "+result);
			return null;
		}
	}

	/**
	 * Flattens one element's chain result into results. A trailing stop-filtering marker from a
	 * nested set is not added as a term.
	 */
	protected void collectInto(Vector results, int filterIdx, String str)
	{
		Object result = this.applyFrom(filterIdx, str);
		if(result == null)
			return;
		Class resClass = result.getClass();
		if(resClass == String.class)
		{
			results.addElement(result);
		}
		else if(resClass == String[].class)
		{
			String [] r = (String[])result;
			int count = r.length;
			// a trailing STOP_FILTERING marker is not a term
			if (count > 0 && r[count - 1] == TermFilter.STOP_FILTERING)
				count--;
			for(int i = 0; i < count; i++)
				results.addElement(r[i]);
			return;
		}
	}

	/**
	 * Instantiates the class by its no-argument constructor. Any failure prints a stack trace and
	 * returns null, which readSettings turns into an IOException.
	 */
	protected TermFilter loadFilter(String className)
	{
		TermFilter filter = null;
		Class filterClass = null;
		try
		{
		    filterClass = Class.forName(className);
		}
		catch(ClassNotFoundException e)
		{
			e.printStackTrace();
		}
		try
		{
			if(filterClass != null)
				filter = (TermFilter)filterClass.newInstance();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return filter;
	}
	
    //
    // I/O support
    //
    public void readSettings(DataInput in) throws IOException
	{
		// The flag is taken from the stream, not from setFilters. Filters are read in stream
		// order, each class name followed directly by that filter's own settings.
		topLevel = in.readBoolean();
		int count = in.readInt();
		TermFilter[] filters = new TermFilter[count];
		for (int i = 0; i < count; i++)
		{
		    String clName = in.readUTF();
			TermFilter filter = loadFilter(clName);
			if(filter == null)
				throw new IOException("Failed to load filter class: "+clName);
			if (traceEnabled)
				log.trace("Instantiated - "+filter.getClass().getName());
			filter.readSettings(in);
			filters[i] = filter;
		}
		this.filters = filters;
	}
	
    public void writeSettings(DataOutput out) throws IOException
	{
		out.writeBoolean(this.topLevel);
		if (filters == null)
			out.writeInt(0);
		else
		{
			out.writeInt(filters.length);
			for(int i = 0; i < filters.length; i++)
			{
				String clName = filters[i].getClass().getName();
				// An existing suffix is stripped first, so DictionaryFilter_RT and a plain
				// DictionaryFilter both write the _RT name whenever that class can be loaded.
				// Otherwise the base name is written.
				if(clName.endsWith(RT_SUFFIX))
					clName = clName.substring(0, clName.length() - RT_SUFFIX.length());

				// check if run-time version of the filter class exists
				try
				{
					Class.forName(clName + RT_SUFFIX);
					out.writeUTF(clName + RT_SUFFIX);
				}
				catch(Throwable t)
				{
					// run-time version not found
					out.writeUTF(clName);
				}
				// Each filter's settings must come right after its name, because readSettings
				// reads them in that order.
				filters[i].writeSettings(out);
			}
		}
	}

    private  Log log = Loggers.getLogger(TermFilterSet.class);
    /**
     * Read once per instance, so a later change to the log level does not affect filters already
     * built.
     */
    private boolean traceEnabled = log.isTraceEnabled();

}
