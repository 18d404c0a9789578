package com.lanbera.quest.parser;

import com.lanbera.quest.search.FormattedSearchException;

/**
 * Thrown if a query string cannot be parsed into a valid query.
 */
public class QueryParseException extends FormattedSearchException {
	public QueryParseException(String key) {
		super(key);
	}

	/**
	 * The key and argument are passed to FormattedSearchException unchanged.
	 */
	public QueryParseException(String key, String arg) {
		super(key, arg);
	}

	/**
	 * Used by the parser for two arguments: the unexpected token and the operator before it.
	 */
	public QueryParseException(String key, Object[] arg) {
		super(key, arg);
	}
}
