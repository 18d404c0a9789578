/*
 * Checks how FilterRegistry maps a slash-separated filter or tokenizer name and a locale to a
 * registered name, with entries keyed by name and an optional #locale suffix, and what it gives
 * when nothing is registered.
 */
package com.lanbera.quest.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.lanbera.quest.content.filters.ToLowerCaseFilter;
import com.lanbera.quest.content.tokenizers.WordBreakIteratorBasedTokenizer;

import java.util.Hashtable;
import java.util.Locale;

import org.junit.Test;

public class FilterRegistryTest
{
  @Test
  public void namesResolveToTheNearestRegisteredParent()
  {
    Hashtable<String, Object> filters = new Hashtable<>();
    filters.put( ":default", new ToLowerCaseFilter() );
    Hashtable<String, Object> tokenizers = new Hashtable<>();
    tokenizers.put( ":default#de", new WordBreakIteratorBasedTokenizer() );
    FilterRegistry registry = new FilterRegistry( filters, tokenizers, Locale.ENGLISH );

    // The unsuffixed :default filter is found for English, the locale the registry is built with,
    // but not for German, while the tokenizer registered as :default#de is found for German under
    // its bare name.
    assertEquals( ":default", registry.resolveFilterName( ":default/query/body", Locale.ENGLISH ) );
    assertNull( registry.resolveFilterName( ":default/query/body", Locale.GERMAN ) );
    assertEquals( ":default", registry.resolveTokenizerName( ":default/query", Locale.GERMAN ) );
    // A null name asks for the default filter, which is the very object stored under :default.
    assertSame( filters.get( ":default" ), registry.getFilter( null, Locale.ENGLISH ) );
  }

  @Test
  public void aDefaultThatIsNotRegisteredGivesNull()
  {
    // An empty registry has no default entries, so both lookups give null.
    FilterRegistry registry = new FilterRegistry();
    assertNull( registry.getFilter( null, Locale.ENGLISH ) );
    assertNull( registry.getTokenizer( null, Locale.ENGLISH ) );
  }
}
