/*
 * Source of searchable values that reports whether it is ranked or constant and creates the
 * evaluator a PhraseTerm compares values with.
 */
package com.lanbera.quest.search;

import com.lanbera.quest.DataValue;
import com.lanbera.quest.QuestException;

public interface SearchSource {
   boolean accepts( String fieldPath);
   boolean isRanked();
   boolean isConstant();
   boolean isConstantTrue();
   DataValue createEvaluator() throws QuestException;
}
