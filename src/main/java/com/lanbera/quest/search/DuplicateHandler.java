package com.lanbera.quest.search;

/**
 * The duplicate handler allows us to eliminate duplicate results.
 *
 */
public interface DuplicateHandler {    

    /**
     * computeNext passes only real results here. A null return makes it fetch another result.
     */
    SearchHit resolve(SearchHit result);
    /**
     * computeNext passes END_MARKER and SKIP_MARKER here and still returns them.
     */
    void discard(SearchHit result);
}
