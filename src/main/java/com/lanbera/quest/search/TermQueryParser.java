package com.lanbera.quest.search;

import com.lanbera.quest.content.TermFilter;
import com.lanbera.quest.content.filters.NullFilter;

import java.util.Vector;

/**
 * Utility class which contains functionality of parsing terms, performing the filtering and doing substitution.
 *
 */
public class TermQueryParser implements SearchIndex {

	/**
	 * The current term filter
	 */
        protected TermFilter filter;
	

	/**
	 * Constructs a TermQueryParser from a specified filter for search terms.
	 * @param filter a text filter to apply.
	 */
        public TermQueryParser(TermFilter filter) 
        {
		// The filter is never allowed to be NULL. Either the specified one
		// or it's the NullFilter
		if(filter == null)
			filter = new NullFilter();
		
		// Store the filter
		this.filter = filter;
	}
	
        /**
	 * Return an array of term rules that should be used to search for the given query text.
	 * 
	 * @param term
	 *            the term to look up
	 * @return an array of search Rules to perform the search
	 */
        public SearchSource[] lookupSources(String term) throws SearchException {

		// compute the matching type
		int nMatchMode = TermRule.MODE_EXACT;
		// The term is lowercased before every check that follows. A null term throws
		// NullPointerException.
		term = term.toLowerCase( );

		// Check if the term is *, in this case it must return the All rule
		if (term.equals("*")) 
		{
			// Add a new constant rule to the list and mark it
			return new TermRule[] { new TermRule(term, TermRule.MODE_ALL) };
		}
		
		// A trailing '*' selects prefix mode. A lone "*" has already returned an ALL rule above.
		if (term.endsWith("*")) {
				nMatchMode = TermRule.MODE_PREFIX;
				// TermRule adds the '*' of the prefix key itself.
				term = term.substring(0, term.length() - 1);
		}

		// Create an evaluator, which will either be a string or array of strings
		Object evaluator = filter.filterTerm(term);

		// If there is no evaluator (means nobody paid attention to this term)
		// then we need to make a term rule around no query whatsoever
		TermRule rule = null;
		// A null from the filter gives a NONE rule, which matches no text.
		if (evaluator == null)
                {
			rule = new TermRule(term, TermRule.MODE_NONE);
                }
		else if (evaluator == TermFilter.STOP_TERM)
                {
			// The stop term is recognised by reference, not by equal text.
			rule = new TermRule(term, TermRule.MODE_ALL);
                }
		else if (evaluator.getClass() == String.class)
                {
			rule = new TermRule(evaluator.toString(), nMatchMode);
                }
		else if (evaluator instanceof String[]) {

			Vector list = new Vector();
			int nValidTerms = 0;
			String[] terms = (String[]) evaluator;

			// Create a rule for each sub term
			for (int i = 0; i < terms.length; i++) {

				int matchMode = TermRule.MODE_EXACT;
				String subterm = terms[i];

				// Only the last subterm inherits prefix mode. With three subterms and prefix mode,
				// the first two are EXACT and the third is PREFIX.
				if (i == terms.length - 1) 
				{
					matchMode = nMatchMode;
				}

				// First of all, we need to make sure it's neither
				// a stop term nor a null term
				if ((subterm != null) && (subterm != TermFilter.STOP_TERM)) {
					// Null subterms are dropped without a rule.
					list.addElement(new TermRule(subterm, matchMode));
					nValidTerms++;
                }
                else if(subterm == TermFilter.STOP_TERM)
                {
                    // Stop terms become ALL rules but are not counted as valid terms.
                    list.addElement(new TermRule(subterm,TermRule.MODE_ALL));
                }
			}

			// Verify if we have enough
			if (nValidTerms == 0) {
				// Thrown when every subterm was null or a stop term.
				throw new SearchException("no_valid_terms_in_query");
			}
			TermRule[] rules = new TermRule[list.size()];
			list.copyInto(rules);
			return rules;
		} // end else if(evaluator instanceof String[])

		return new TermRule[] { rule };
	} // end public SearchSource[] lookupSources(String)

}
