package com.lanbera.quest.parser;

import com.lanbera.quest.QuestException;
import com.lanbera.quest.query.QueryGroup;
import com.lanbera.quest.query.QueryElement;
import com.lanbera.quest.query.QueryException;
import com.lanbera.quest.query.QueryTerm;
import com.lanbera.quest.util.Loggers;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

import org.apache.commons.logging.Log;

/**
 * A query parser supporting boolean, phrase and proximity operators.
 * Group types used: 0 plain group, 1 AND, 2 OR, 3 NOT, 4 phrase, 5 near.
 */
@SuppressWarnings({"unchecked"})
public class QueryParser implements Parser {

	private Log log = Loggers.getLogger(QueryParser.class);

	/**
	 * The default proximity for a PROXIMITY operator.
	 */
	public static final int DEFAULT_PROXIMITY = 7;

	/**
	 * The keyword to use for representing the AND operator, in lowercase.
	 */
	protected String andWord = "and";
	/**
	 * The keyword to use for representing the OR operator, in lowercase.
	 */
	protected String orWord = "or";
	/**
	 * The keyword to use for representing the NOT operator,in lowercase.
	 */
	protected String notWord = "not";

	/**
	 * The keyword to use for representing the NEAR operator, in lowercase.
	 */
	protected String nearWord = "near";
	/**
	 * The operator to use for representing the NEAR operator with a proximity.
	 */
	protected String nearOperator = "w/";

	/**
	 * The string to recognise as opening quotes in lowercase.
	 */
	protected String openQuote = "\"";

	/**
	 * The string to recognise as closing quotes in lowercase.
	 */
	protected String closeQuote = "\"";

	/**
	 * The string to recognise as opening a new query in lowercase.
	 */
	protected String openParen = "(";

	/**
	 * The string to recognise as closing a new query in lowercase.
	 */
	protected String closeParen = ")";

	/**
	 * Term substitutions to apply to query terms. These are resolved at parse
	 * time.
	 */
	protected Properties expansions = new Properties();

	/**
	 * Configures the parser using properties starting with "query."
	 *
	 * @param properties the properties to configure the parser with.
	 */
	public void configure(Properties properties) throws QuestException {
		// Only the five operator words are configurable; quotes and parentheses keep their
		// defaults.
		String prefix = "query.";
		String value = properties.getProperty(prefix + "AndWord");
		if (value != null) {
			setAndWord(value);
		}

		value = properties.getProperty(prefix + "OrWord");
		if (value != null) {
			setOrWord(value);
		}

		value = properties.getProperty(prefix + "NotWord");
		if (value != null) {
			setNotWord(value);
		}

		value = properties.getProperty(prefix + "NearWord");
		if (value != null) {
			setNearWord(value);
		}

		value = properties.getProperty(prefix + "NearOperator");
		if (value != null) {
			setNearOperator(value);
		}

	}

	/**
	 * Removes all the registered query expansions.
	 */
	public void clearExpansions() {
		expansions.clear();
	}

	/**
	 * Adds query expansions to be applied to the queries
	 *
	 * @param values expandable terms and their expansions.
	 */
	public void addExpansions(Hashtable values) {
		Enumeration keys = values.keys();
		while (keys.hasMoreElements()) {
			String origin = (String) keys.nextElement();
			// Keys are lowercased to match the lowercased token looked up in resolveTerm, and
			// values are wrapped in parentheses so a reparse gives one group, e.g. auto or car
			// becomes (auto or car).
			expansions.put(origin.toLowerCase(), "(" + values.get(origin) + ")");
		}
	}

	/**
	 * Parses a query.
	 *
	 * @param query            the query to parse.
	 * @param defaultField     the default field to search for terms without field
	 * @param useExpansions    true if the query should expand search terms using
	 *                         registered global expansions.
	 * @return the query built from the specified query string
	 * @throws com.lanbera.quest.parser.QueryParseException
	 *
	 * @throws com.lanbera.quest.query.QueryException
	 */
	public QueryElement parse(String query, String defaultField, boolean useExpansions)
			throws QueryParseException, QueryException {
		// The top level runs at depth 0 with no end token, so it consumes every token; an empty
		// result is rejected.
		return parseGroup(0,new QueryTokenizer(this, query), new QueryGroup(defaultField), null, useExpansions);
	}

	/**
	 * Parses a term query or a sequence of ANDed term queries into a query.
	 *
	 * @param tokenizer        the tokens of a query.
	 * @param topQuery         the parent query.
	 * @param endSequenceToken the end token for this sequence of queries (e.g.
	 *                         ")" expected for filter query.
	 * @param useExpansions    if true expand terms using global definitions.
	 * @return the parsed single or group query.
	 */
	protected QueryElement parseGroup(
		int depth, QueryTokenizer tokenizer,
		QueryGroup topQuery,
		String endSequenceToken,
		boolean useExpansions)
			throws QueryParseException, QueryException {
		// Collects clauses into topQuery until endSequenceToken or the last token; nested groups
		// recurse with depth+1 and their own closing token.
		boolean seenEndToken = false;
		String field = null;

		while (tokenizer.hasToken()) {
			int state = topQuery.getOperator();
			String token = tokenizer.takeToken();
			// Operators are compared in lowercase because the setters store lowercase words; terms
			// keep their original case.
			String tokenLowerCase = token.toLowerCase();
			String nextToken = tokenizer.peekToken();
			String nextLowerCase = null;
			if (nextToken != null) {
				nextLowerCase = nextToken.toLowerCase();
			}
			/* We need to end this (sub) query! */

			if (tokenLowerCase.equals(endSequenceToken)) {
				/* Yes, we reached the end! */
				seenEndToken = true;
				// The closing token is consumed here, so the caller resumes after it.
				break;
			} else if (tokenLowerCase.equals(openParen)) {
				if (isPhraseState(state)) {
					throw new QueryParseException("query_parser.not_expected_in_phrase", token);
				}

				/* Yes, we start a new query! */
				String newDefaultField = field != null ? field : topQuery.getIndex();
				QueryElement subQuery = parseGroup(
					depth+1,
					tokenizer,
					new QueryGroup(newDefaultField) ,
					closeParen,
					useExpansions
				);
				topQuery.add(subQuery);
				// The field binds to one clause only.
				field = null;
			} else if (tokenLowerCase.equals(andWord)) {
				if (isPhraseState(state)) {
						throw new QueryParseException("query_parser.not_expected_in_phrase", token);
				}
				/* Expected syntax is: firstTerm andWord nextTerm */
				if (nextToken == null) {
					throw new QueryParseException("query_parser.not_expected_end_after_token", token);
				} else if (!nextLowerCase.equals(notWord) && isOperator(nextLowerCase)) {
					throw new QueryParseException("query_parser.not_expected_after_token", new String[]{nextToken, token});
				} else if (topQuery.size() == 0) {
					throw new QueryParseException("query_parser.binary_operator_usage", token);
				} else {
					switch (topQuery.getOperator()) {
						case QueryGroup.IMPLICIT_AND: {
							/* a plain group with a single clause becomes an AND group */
							if (topQuery.size() == 1) {
								// A plain group holding one clause becomes the AND group itself;
								// with more clauses, e.g. a b and c, it is wrapped below instead.
								topQuery.setOperator(QueryGroup.AND);
								// The next token is parsed as a further clause of this AND group.
								continue;
							}
							break;
						}
						case QueryGroup.AND: {
							/* yes, we continue in the AND turn! */
							continue;
						}
						default: {
							break;
						}
					}

					/* from here, we have two siblings operators followed by a term */
					String newDefaultField = field != null ? field : topQuery.getIndex();
					// Mixing operators wraps the current group as first child of a new group, so
					// operators combine left to right without precedence, e.g. a or b and c gives
					// ((a or b) and c).
					QueryGroup newTopQuery = new QueryGroup(QueryGroup.AND, newDefaultField);
					newTopQuery.add(topQuery);
					topQuery = newTopQuery;
					// The recursive call finishes the rest of this group, including its end token,
					// so this call returns directly.
					return simplify(parseGroup(depth,tokenizer, topQuery, endSequenceToken, useExpansions));
				}
			} else if (tokenLowerCase.equals(orWord)) {
				if (isPhraseState(state)) {
						throw new QueryParseException("query_parser.not_expected_in_phrase", token);
				}
				/* Expected syntax is: firstTerm orWord nextTerm */
				if (nextToken == null) {
					throw new QueryParseException("query_parser.not_expected_end_after_token", token);
				} else if (!nextLowerCase.equals(notWord) && isOperator(nextLowerCase)) {
					throw new QueryParseException("query_parser.not_expected_after_token", new String[]{nextToken, token});
				} else if (topQuery.size() == 0) {
					throw new QueryParseException("query_parser.binary_operator_usage", token);
				} else {
					switch (topQuery.getOperator()) {
						case QueryGroup.IMPLICIT_AND: {
							/* a plain group with a single clause becomes an OR group */
							if (topQuery.size() == 1) {
								topQuery.setOperator(QueryGroup.OR);
								continue;
							}
							break;
						}
						case QueryGroup.OR: {
							/* yes, we continue in the OR turn! */
							continue;
						}
						default: {
							break;
						}
					}

					/* from here, we have two siblings operators followed by a term */
					String newDefaultField = field != null ? field : topQuery.getIndex();
					// Same left-to-right wrapping as for AND, e.g. a and b or c gives ((a and b)
					// or c).
					QueryGroup newTopQuery = new QueryGroup(QueryGroup.OR, newDefaultField);
					newTopQuery.add(topQuery);
					topQuery = newTopQuery;
					return simplify(parseGroup(depth, tokenizer, topQuery, endSequenceToken, useExpansions));
				}
			} else if (tokenLowerCase.equals(notWord)) {
				if (isPhraseState(state)) {
						throw new QueryParseException("query_parser.not_expected_in_phrase", token);
				}
				if (nextToken == null) {
					throw new QueryParseException("query_parser.not_expected_end_after_token", token);
				} else if (isOperator(nextLowerCase)) {
					throw new QueryParseException("query_parser.not_expected_after_token", new Object[]{nextToken, token});
				} else {
					/* a negated term, phrase or group */
					QueryGroup notQuery = new QueryGroup(QueryGroup.NOT, null);
					QueryElement newQuery = null;
					String newDefaultField = field != null ? field : topQuery.getIndex();
					field = null;
					/* consume the token following the operator before parsing a sub query */
					tokenizer.takeToken();
					// The token after NOT has already been consumed; a quote or parenthesis opens
					// a subgroup parsed up to its closing token.
					if (nextLowerCase.equals(openQuote)) {
						/* beginnning of a sub not query */
						newQuery = parseGroup(
							depth+1,
							tokenizer,
							new QueryGroup(QueryGroup.PHRASE, newDefaultField),
							closeQuote,
							useExpansions);
					} else if (nextLowerCase.equals(openParen)) {
						/* beginning of a sub not query */
						newQuery = parseGroup(
							depth+1,
							tokenizer,
							new QueryGroup(QueryGroup.IMPLICIT_AND, newDefaultField),
							closeParen,
							useExpansions);
					} else {
						/* a single term */
						newQuery = resolveTerm(useExpansions, nextToken, nextLowerCase, newDefaultField, false);
					}
					notQuery.add(newQuery);
					topQuery.add(notQuery);
				}
			} else if (tokenLowerCase.equals(nearWord) || tokenLowerCase.startsWith(nearOperator)) {
				/* We are special since we operator after a token */
				if (nextToken == null) {
					throw new QueryParseException("query_parser.not_expected_end_after_token", token);
				} else if (isOperator(nextLowerCase) || isPunctuation(nextToken)) {
					throw new QueryParseException("query_parser.not_expected_after_token", new Object[]{nextToken, token});
				} else {

					// We should try to parse the number option
					int proximity = DEFAULT_PROXIMITY;
					// w/3 sets proximity 3; a bare w/ or w/x keeps DEFAULT_PROXIMITY (7), and the
					// NEAR word always uses 7.
					if (tokenLowerCase.startsWith(nearOperator)) {
						String numberOption = tokenLowerCase.substring(nearOperator.length());
						try {
							proximity = Integer.parseInt(numberOption);
						} catch (NumberFormatException nfe) {
							/* Do nothing, we take the default */
						}
					}

					// We attempt to resolve problem of depth
					switch (topQuery.getOperator()) {
						case QueryGroup.PHRASE: {
							/* we simply switch from phrase to NEAR mode */
							topQuery.setOperator(QueryGroup.NEAR);
							topQuery.setFrameStart(proximity);
							break;
						}
						case QueryGroup.NEAR: {
							/* do we know the biggest proximity */
							if (topQuery.getFrameStart() < proximity) {
								topQuery.setFrameStart(proximity);
							}
							break;
						}
						default: {
							/* what was the last clause?*/
							QueryElement previousQuery = topQuery.getLast();

							boolean switchDone = false;
							if (previousQuery instanceof QueryTerm) {

								// we shift term to near query
								String newDefaultField = field != null ? field : topQuery.getIndex();
								QueryGroup newTopQuery = new QueryGroup(QueryGroup.NEAR, newDefaultField);
								field = null;
								newTopQuery.setFrameStart(proximity);
								newTopQuery.add((QueryTerm) previousQuery);
								newTopQuery.add(resolveTerm(useExpansions, nextToken, nextLowerCase, null, true));
								topQuery.replaceLast(newTopQuery);
								tokenizer.takeToken();
								switchDone = true;
							}
							else if (previousQuery instanceof QueryGroup) {
								final QueryGroup groupPreviousQuery = (QueryGroup) previousQuery;
								if (groupPreviousQuery.getOperator() == QueryGroup.NEAR) {
									groupPreviousQuery.add(resolveTerm(useExpansions, nextToken, nextLowerCase, null, true));
									tokenizer.takeToken();
									switchDone = true;
								}
							}
							// Only a preceding term or NEAR group can take NEAR; anything else
							// is rejected.
							if (!switchDone) {
								/* we just received a strange token. Let's react */
								throw new QueryParseException("query_parser.not_expected", token);
							}

						}
					}
				}
			} else if (tokenLowerCase.equals(openQuote)) {
				if (isPhraseState(state)) {
						throw new QueryParseException("query_parser.not_expected_in_phrase", token);
				}
				/* We start a new query in PHRASE mode */
				String newDefaultField = field != null ? field : topQuery.getIndex();
				QueryElement subQuery = parseGroup(
					depth+1,					
					tokenizer,
					new QueryGroup(QueryGroup.PHRASE, newDefaultField),
					closeQuote,
					useExpansions
				);
				topQuery.add(subQuery);
				field = null;
			} else if (isOperator(token)) {
				/* this is a strange token. Let's react ! */
				throw new QueryParseException("query_parser.not_expected", token);
			} else if ("=".equals(nextToken)) {
					// field=term sets the field for the next clause only; the '=' token is
					// consumed here.
					field = token;
					tokenizer.takeToken();
			}
			else {
				/* a plain term, expanded if a registered expansion applies */
				QueryElement subQuery = resolveTerm(
						useExpansions,
						token,
						tokenLowerCase,
						field != null ? field : topQuery.getIndex(),
						topQuery.isPhraseLike());
				// Inside phrase groups terms are resolved with isPhrase true, which limits which
				// expansions apply.
				topQuery.add(subQuery);
				field = null;
			}
		}
		/* We got to the end of the query! */
		if (depth == 0 && topQuery.size() == 0) {
			// The top level must yield at least one clause, and a nested group must have seen its
			// closing token, e.g. (a b fails.
			throw new QueryParseException("query_parser.empty_request");
		} else if (depth > 0 && !seenEndToken) {
			throw new QueryParseException("query_parser.not_expected_end");
		}
		return simplify(topQuery);
	}

	/**
	 * Resolves a query term, applying a registered expansion if enabled.
	 */
	protected QueryElement resolveTerm(boolean useExpansions, String token,
	                            String lowerCaseToken, String defaultField, boolean isPhrase)
			throws QueryParseException, QueryException {
		Object expanded = null;
		if (useExpansions) {
			// Expansions are consulted only when enabled, keyed by the lowercased token.
			expanded = expansions.get(lowerCaseToken);
		}
		if (expanded == null) {
			/* just a simple term */
			return new QueryTerm(token, defaultField);
		} else if (expanded instanceof QueryElement) {
			return (QueryElement) expanded;
		} else {
			// The expansion text is reparsed with expansions off, so expansions never chain into
			// each other and cannot recurse.
			QueryElement expandedQuery = this.parse(expanded.toString(), defaultField, false);
			// In a phrase only plain, phrase or proximity groups are kept; AND, OR and NOT
			// expansions give way to the literal term. A result that is not a group is returned as
			// is.
			if (isPhrase && expandedQuery instanceof QueryGroup) {
				switch (((QueryGroup) expandedQuery).getOperator()) {
					case QueryGroup.IMPLICIT_AND:
					case QueryGroup.PHRASE:
					case QueryGroup.NEAR:
						return expandedQuery;
					default:
						// fall back to the base form
						break;
				}
				log.debug(
						"Not able to expand term "
								+ token + " in phrase. Using its base form."
				);
				return new QueryTerm(token, defaultField);
			}
			return expandedQuery;
		}
	}

	/**
	 * Simplifies complex query to something more efficient.
	 *
	 * @param query the query to simplify.
	 * @return the simplified query if applicable.
	 */
	protected QueryElement simplify(QueryElement query) {
		if (!(query instanceof QueryGroup)) {
			/* This has already been simplified */
			return query;
		}
		QueryGroup groupQuery = (QueryGroup) query;


		// Single-child groups are unwrapped recursively, e.g. group(group(a)) becomes a, and a
		// child without a field inherits the group's field. NOT groups are kept because unwrapping
		// would drop the negation.
		if (groupQuery.getOperator() != QueryGroup.NOT && groupQuery.size() == 1) {
			final QueryElement childQuery = groupQuery.getElements()[0];
			if (childQuery.getIndex() == null) {
				childQuery.setIndex(groupQuery.getIndex());
			}
			return simplify(childQuery);
		} else {
			return groupQuery;
		}
	}

	/**
	 * Returns <code>true</code> if the specified string is an operator.
	 *
	 * @param token the string to check for a token.
	 * @return <code>true</code> if the specified string is an operator.
	 */
	protected boolean isOperator(String token) {
		// Exact comparison: w/3 is not an operator here, only a bare w/.
		if (andWord.equals(token)) {
			return true;
		} else if (orWord.equals(token)) {
			return true;
		} else if (notWord.equals(token)) {
			return true;
		} else if (nearWord.equals(token)) {
			return true;
		} else if (nearOperator.equals(token)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns <code>true</code> if the specified string is punctuation.
	 *
	 * @param token the string to check punctuation.
	 * @return <code>true</code> if the specified string is punctucation.
	 */
	protected boolean isPunctuation(String token) {
		if (openQuote.equals(token)) {
			return true;
		} else if (closeQuote.equals(token)) {
			return true;
		} else if (openParen.equals(token)) {
			return true;
		} else if (closeParen.equals(token)) {
			return true;
		} else {
			return false;
		}
	}

	protected boolean isPhraseState(int state) {
		// PHRASE and NEAR groups; inside them parentheses, quotes, AND, OR
		// and NOT are rejected.
		switch (state) {
			case QueryGroup.PHRASE:
			case QueryGroup.NEAR:
				return true;

			default:
				return false;
		}
	}

	public synchronized void setAndWord(String andWord) {
		// Null is ignored and keeps the current word; the stored value is lowercased because
		// tokens are compared in lowercase.
		if (andWord != null) {
			this.andWord = andWord.toLowerCase();
		}
	}

	public synchronized void setOrWord(String orWord) {
		if (orWord != null) {
			this.orWord = orWord.toLowerCase();
		}
	}

	public synchronized void setNotWord(String notWord) {
		if (notWord != null) {
			this.notWord = notWord.toLowerCase();
		}
	}

	public synchronized void setNearWord(String nearWord) {
		if (nearWord != null) {
			this.nearWord = nearWord.toLowerCase();
		}
	}

	public synchronized void setNearOperator(String nearOperator) {
		if (nearOperator != null) {
			this.nearOperator = nearOperator.toLowerCase();
		}
	}
}
