package com.lanbera.quest.search;

import com.lanbera.quest.DataValue;
import com.lanbera.quest.QuestException;
import com.lanbera.quest.trie.CharKey;

/**
 * Instances of this class represent a search rule - they have a search type (None, All, Exact, Prefix, Contains) and a search term.
 * <p>
 * Additionally, they can return the CharKey for the term so it can be used for the lookup.
 * 
 */
public class TermRule implements SearchSource{
	/**
	 * Type of rule when no search should be made against this term
	 */
	public static final int MODE_NONE = 0;

	/**
	 * Representation of the special term *, which matches all the terms.
	 */
	public static final int MODE_ALL = 1;

	/**
	 * Representation of exact matching
	 */
	public static final int MODE_EXACT = 2;

	/**
	 * Representation of prefix matching
	 */
	public static final int MODE_PREFIX = 3;

        /**
         * The containing rule.
         */
        public static final int MODE_CONTAINS = 4;

	/**
	 * The current matching mode
	 */
        protected int mode = MODE_EXACT; 

	/**
	 * The term to search for
	 */
        protected String term;  

        /**
	 * The CharKey representation of the term for the lookup
	 */
        protected DataValue data = null;

	/**
	 * Construct a term rule search source
	 * 
	 * @param term
	 *            the term to search for
	 * @param nMatchMode
	 *            the matching mode
	 */
        public TermRule(String term, int nMatchMode) {
            // The mode is not checked here. An unknown mode makes accepts() throw.
            mode = nMatchMode;
            this.term = term;
    
            if (nMatchMode == MODE_EXACT) {
                // The exact mode looks up the term as given.
                this.data = new CharKey(term);
            } else if (nMatchMode == MODE_PREFIX) {
                // For example, the term "cat" with prefix mode gives the key "cat*".
                this.data = new CharKey(term + '*');
            } else {
                // NONE, ALL, CONTAINS and any other mode all use the key "*".
                this.data = new CharKey("*");
            }
        }

        /**
         * Construct a term rule with exact strategy MODE_EXACT
         * 
         * @param term
         *            the term to search for
         */
        public TermRule(String term) {
            this(term, MODE_EXACT);
        }

        /**
         * Check to see if a string value is acceptable (given this rule)
         * 
         * @param text
         *            a string to check
         */
        public boolean accepts(String text) {

            // Check the string against the given rule here.
            if (text == null) return false;

            // A null text is rejected before the mode is looked at.
            switch (mode) {
                case MODE_ALL:
                case MODE_NONE:
                    // This gives false for NONE and true for ALL, so NONE matches nothing and ALL
                    // matches any non-null text.
                    return isConstantTrue();

                case MODE_EXACT:
                    return text.equals(term);

                case MODE_PREFIX:
                    // This tests the stored term, which has no '*' added.
                    return text.startsWith(term);

                case MODE_CONTAINS:
                    return (text.indexOf(term) != -1);

                default:
                    throw new RuntimeException("Unsupported rule: " + mode);
            }
        }

        /**
         * Returns true when this term is ranked; None, All and Exact terms are not ranked. All the rest are ranked.
         * 
         * @return true when this term is ranked
         */
        public boolean isRanked() {
            // PREFIX, CONTAINS and any unknown mode count as ranked.
            switch (mode) {
                case MODE_NONE:
                case MODE_ALL:
                case MODE_EXACT:
                    return false;
                default:
                    return true;
            }
        }

        /**
         * Returns the DataValue object that should be used to search for this term
         */
        public DataValue createEvaluator() throws QuestException {
            if (data == null) throw new QuestException("No data available for: " + this);
            return data;
        }

        /**
         * Check if this rule is a constant (eg. it doesn't match anything or it matches everything)
         */
        public boolean isConstant() {
            return ((mode == MODE_NONE) || (mode == MODE_ALL));
        }

        /**
         * Check if this rule is a constant True (eg. it matches everything)
         */
        public boolean isConstantTrue() {
            return (mode == MODE_ALL);
        }

        /**
         * Returns the debug version of this object
         */
        public String toString() {
            // For example, "[3:cat]" for a prefix rule on "cat".
            return "[" + mode + ":" + term + "]";
        }
    }
