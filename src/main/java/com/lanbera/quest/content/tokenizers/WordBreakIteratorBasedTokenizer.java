/*
 * Splits text into tokens at the word boundaries of a locale's BreakIterator, wrapped as a
 * Breaker. init or readSettings must run before setText, since both create the breaker. setText
 * then primes the first span, and callers alternate hasMoreTokens and nextToken, reading the
 * offsets of the last returned token afterwards. Every span between two neighbouring boundaries is
 * returned, so runs of spaces and punctuation come back as tokens too.
 */
package com.lanbera.quest.content.tokenizers;

import com.lanbera.quest.content.TextTokenizer;
import com.lanbera.quest.content.TokenizerContext;
import com.lanbera.quest.util.Loggers;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.text.BreakIterator;
import java.util.Locale;

import org.apache.commons.logging.Log;

public class WordBreakIteratorBasedTokenizer implements TextTokenizer
{

   private Log log = Loggers.getLogger(WordBreakIteratorBasedTokenizer.class);

   protected Breaker breaker = null;
   
   protected Locale locale;
   protected String text;

   protected int tokenStart;
   protected int tokenEnd;
   protected int finalBoundary;
   protected int lastTokenStart;
   protected int lastTokenEnd;

    public WordBreakIteratorBasedTokenizer()
    {
        super();
    }

    public void init(TokenizerContext ctx) throws Exception
    {
        if (ctx != null)
            locale = ctx.getLocale();
        else
            locale = Locale.getDefault();
        createBreaker();
    }

    protected void createBreaker()
    {
        log.debug("Creating tokenizer for locale: " + locale);
        BreakIterator breakIter = BreakIterator.getWordInstance( locale );
        breaker = new BreakIteratorBreaker( breakIter );
        finalBoundary = breaker.finished();
    }

    public void setText(String text)
    {
        breaker.setText( text);
        this.text = text;
        tokenStart = breaker.first();
        tokenEnd = breaker.next();
    }

    public boolean hasMoreTokens()
    {
        // Ends when the end of the current span is DONE, so empty text, whose only boundary is the
        // one first() returns, produces no token.
        return tokenEnd != finalBoundary;
    }

    public String nextToken()
    {
        // tokenEnd becomes the next start before breaker.next() moves on; for "ab cd" the
        // boundaries 0, 2, 3, 5 give the spans [0,2), [2,3) and [3,5).
        String token = text.substring(tokenStart, tokenEnd);
        lastTokenStart = tokenStart;
        tokenStart = tokenEnd;
        lastTokenEnd = tokenStart;
        tokenEnd = breaker.next();
        return token;
    }

    public int getLastTokenStart()
    {
        return lastTokenStart;
    }

    public int getLastTokenEnd()
    {
        return lastTokenEnd;
    }

    public void readSettings(DataInput input) throws IOException
    {
        String lang = input.readUTF();
        String country = input.readUTF();
        locale = new Locale( lang, country );
        createBreaker();
    }

    public void writeSettings(DataOutput output) throws IOException
    {
        if (locale == null)
            locale = Locale.getDefault();
        output.writeUTF( locale.getLanguage() );
        output.writeUTF( locale.getCountry() );
    }
}
