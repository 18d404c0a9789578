/*
 * Adapts a java.text.BreakIterator to the Breaker interface by passing each call straight through;
 * finished() returns BreakIterator.DONE, the value next() and nextFrom() give past the last
 * boundary.
 */
package com.lanbera.quest.content.tokenizers;

import java.text.BreakIterator;

public class BreakIteratorBreaker implements Breaker
{
    BreakIterator iterator;

    public BreakIteratorBreaker(BreakIterator it)
    {
        iterator = it;
    }

    public void setText(String txt)
    {
        iterator.setText(txt);
    }

    public int first()
    {
        return iterator.first();
    }

    public int next()
    {
        return iterator.next();
    }

    public int nextFrom(int offset)
    {
        return iterator.next(offset);
    }

    public int finished()
    {
        return iterator.DONE;
    }

}
