package com.lanbera.quest.parser;

import java.util.StringTokenizer;

/**
 * A tokenizer for parsing search queries.
 */
class QueryTokenizer {
	StringTokenizer tokenizer;
	String pending;
	private final QueryParser parser;

	QueryTokenizer(QueryParser parser, String query) {
            this.parser = parser;
            // Delimiters come back as tokens, so parentheses, quotes and '=' split words without
            // spaces, e.g. a=(b) yields a, =, (, b, ).
            tokenizer = new StringTokenizer(query, "\r\n\t ()\"=", true);
	}

	/**
	 * Whitespace delimiters trim to empty and are skipped; null means the input is exhausted.
	 */
	private String nextToken() {
		String token;
		while (true) {
			if (!tokenizer.hasMoreTokens()) {
				return null;
			}
			token = tokenizer.nextToken().trim();
			if (token.length() > 0) {
				return token;
			}
		}
	}

	/**
	 * Returns whether the tokenizer has more tokens.
	 */
	boolean hasToken() {
		// pending holds one token of lookahead; hasToken fills it and takeToken clears it.
		if (pending != null) {
			return true;
		}
		pending = nextToken();
		return (pending != null);
	}

	/**
	 * Consumes the next token from the tokenizer.
	 */
	String takeToken() {
		if (!hasToken()) {
			return null;
		}
		if (pending != null) {
			String result = pending;
			pending = null;
			return result;
		}
		return null;
	}

	/**
	 * Peeks at the next token in the tokenizer without consuming it.
	 */
	String peekToken() {
		if (!hasToken()) {
			return null;
		}
		return pending;
	}
}
