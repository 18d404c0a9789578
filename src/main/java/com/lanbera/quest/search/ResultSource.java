package com.lanbera.quest.search;

/**
 *  A source of search results which can be peeked at and taken one at a time.
 */
interface ResultSource {

    /**
     * Shows the next result without consuming it.
     */
    SearchHit peek();

    /**
     * Consumes the next result. CompositeResultSource keeps returning SKIP_MARKER once it is
     * reached.
     */
    SearchHit take();
}
