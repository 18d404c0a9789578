/*
 * A query tree node that joins child elements with one operator and can carry an index name and a
 * frame. When a group is added to a PHRASE or NEAR group, it is flattened into its children. In a
 * NEAR group this widens the frame. toString renders the whole tree recursively.
 */
package com.lanbera.quest.query;

import java.util.Enumeration;
import java.util.Vector;

public class QueryGroup
        implements QueryElement {
    public static final int IMPLICIT_AND = 0;
    public static final int AND = 1;
    public static final int OR = 2;
    public static final int NOT = 3;
    public static final int PHRASE = 4;
    public static final int NEAR = 5;
    private Vector elements;
    private int operator;
    private String index;
    /**
     * Set only through setFrameStart. frameExtra grows only in add, and getFrameEnd returns start
     * plus extra.
     */
    private int frameStart;
    private int frameExtra;
    /**
     * Indexed by the operator code, so the order must match the constants 0 to 5, and PHRASE
     * prints as ",".
     */
    private static final String[] OPERATOR_NAMES = {
        "{AND}", "AND", "OR", "NOT", ",", "NEAR",};

    public QueryGroup() {
        this(IMPLICIT_AND, null);
    }

    public QueryGroup(int operator) {
        this(operator, null);
    }

    public QueryGroup(String index) {
        this(IMPLICIT_AND, index);
    }

    public QueryGroup(int operator, String index) {
        elements = new Vector(10);
        this.operator = operator;
        this.index = index;
    }

    public void add(QueryElement element)
            throws QueryException {
        // In a phrase-like group, a nested group is merged as its children and not kept as one
        // element. Terms, and any element of a group that is not phrase-like, are appended as they
        // are.
        if (isPhraseLike() && (element instanceof QueryGroup)) {
            QueryGroup group = (QueryGroup) element;
            QueryElement[] childElements = group.getElements();
            int initSize = elements.size();
            switch (group.getOperator()) {
                case IMPLICIT_AND:
                case PHRASE:
                case NEAR:
                    for (int i = 0; i < childElements.length; i++) {
                        // Recursive add, so children that are themselves groups are flattened by
                        // the same rules.
                        this.add(childElements[i]);
                    }
                    int finSize = elements.size();
                    int diff = finSize - initSize;
                    // In NEAR, the number of items added minus one widens the frame. Adding a
                    // group of 3 terms raises frameExtra by 2.
                    if ((diff > 0) && (operator == NEAR)) {
                        frameExtra += diff - 1;
                    }
                    break;
                default:
                    // AND, OR and NOT groups cannot go inside a phrase, and the group's text is
                    // passed as the argument.
                    throw new QueryException("can_not_add_to_phrase", element.toString());
            }
        } else {
            elements.addElement(element);
        }
    }

    public int size() {
        return elements.size();
    }

    public QueryElement[] getElements() {
        // A new array on each call, so changes to it do not alter the group's list, although the
        // elements themselves are shared.
        QueryElement[] elementArray = new QueryElement[elements.size()];
        elements.copyInto(elementArray);
        return elementArray;
    }

    public QueryElement getLast() {
        if (elements.size() == 0) {
            return null;
        }
        return (QueryElement) elements.elementAt(elements.size() - 1);
    }

    /**
     * Returns the replaced element, or null without storing anything when the group is empty.
     */
    public QueryElement replaceLast(QueryElement newElement) {
        if (elements.size() == 0) {
            return null;
        }
        QueryElement oldElement = getLast();
        elements.setElementAt(newElement, elements.size() - 1);
        return oldElement;
    }

    public String toString() {
        StringBuffer s = new StringBuffer("( ");
        if (elements.size() > 0) {
            if (operator == PHRASE) {
                s.append("PHRASE: ");
            } else if (operator == NEAR) {
                s.append("PROX.: ");
            }
            if (index != null) {
                s.append("[index=").append(index).append("] ");
            }
            // The frame prints as start+extra, for example "[frame=0+2]", and only when either
            // part is nonzero.
            if ((frameStart != 0) || (frameExtra != 0)) {
                s.append("[frame=").append(frameStart).append('+').append(frameExtra).append("] ");
            }
            int i = 0;
            Enumeration e = elements.elements();
            while (e.hasMoreElements()) {
                // NOT prefixes every element, giving "( NOT a, NOT b )". Other operators go only
                // between elements, giving "( a OR b )".
                if (operator == NOT) {
                    if (i > 0) {
                        s.append(", ");
                    }
                    s.append(OPERATOR_NAMES[operator]).append(' ');
                } else {
                    if (i > 0) {
                        s.append(' ').append(OPERATOR_NAMES[operator]).append(' ');
                    }
                }
                s.append(e.nextElement());
                i++;
            }
        } else {
            // An empty group prints "( -empty- )" and omits index and frame.
            s.append("-empty-");
        }
        s.append(" )");
        return s.toString();
    }

    public void setOperator(int operator) {
        // Elements added earlier are not flattened again under the new operator.
        this.operator = operator;
    }

    public int getOperator() {
        return operator;
    }

    public boolean isPhraseLike() {
        switch (operator) {
            case PHRASE:
            case NEAR:
                return true;
        }
        return false;
    }

    public void setIndex(String indexName) {
        index = indexName;
    }

    public String getIndex() {
        return index;
    }

    public void setFrameStart(int frameStart) {
        this.frameStart = frameStart;
    }

    public int getFrameStart() {
        return frameStart;
    }

    public int getFrameEnd() {
        return frameStart + frameExtra;
    }
}
