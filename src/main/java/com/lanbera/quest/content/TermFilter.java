package com.lanbera.quest.content;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Filters the terms taken from a text.
 */
public interface TermFilter {
	
	/**
	 * EMPTY is null, so a filter that returns it hands back a null result.
	 */
	static final String EMPTY = null;
	/**
	 * Made with new String so each marker is its own instance, which a reference comparison tells
	 * apart from any term with the same text.
	 */
	static final String STOP_TERM = new String("_STOP_TERM_");
	static final String STOP_FILTERING = new String("_STOP_FILTERING_");
	
	public void init(FilterContext context) throws Exception;

	
	/**
	 * Filters the term. The filtered form is returned instead of the term.
	 * 
	 * @param term the term
	 * @return the filtered term
	 */
	public Object filterTerm( String term );
	
	/**
	 * Reads the settings that were preserved into the storage
	 * @param input The stream of data from the storage
	 */
	void readSettings( DataInput input ) throws IOException;
	
	/**
	 * Writes the settings that should be preserved into the storage
	 * @param output The stream of data to the storage
	 */
	void writeSettings( DataOutput output ) throws IOException;
	
}
