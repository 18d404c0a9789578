/*
 * Query contract exposing its root result source, emptiness and constant-true state.
 */
package com.lanbera.quest.search;

public interface SearchQuery {
    ResultSource getRootNode();
    String toString();
    boolean isEmpty();
    boolean isConstantTrue();
}
