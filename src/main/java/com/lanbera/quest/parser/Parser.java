package com.lanbera.quest.parser;

import com.lanbera.quest.QuestException;
import com.lanbera.quest.query.QueryElement;

import java.util.Properties;

/**
 * An interface to implement a query parser.
 */
public interface Parser {
	/**
	 * Configures the parser using properties starting with "query."
	 * @param properties
	 */
	public void configure(Properties properties)
		throws QuestException;

	/**
	 * Parses a query.
	 * @param query the query to parse.
	 * @param defaultField the default field to search for terms without field
	 * @param useExpansions true if the query should expand search terms using
	 * registered global expansions.
	 * @return the query built from the specified query string
	 * @throws com.lanbera.quest.parser.QueryParseException
	 * @throws com.lanbera.quest.query.QueryException
	 */
	public QueryElement parse(String query, String defaultField, boolean useExpansions)
		throws QuestException;
}
