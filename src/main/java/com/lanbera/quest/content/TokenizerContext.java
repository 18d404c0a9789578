/*
 * Gives a tokenizer's init a locale and a set of properties.
 */
package com.lanbera.quest.content;

import java.util.Locale;
import java.util.Properties;

public interface TokenizerContext {
	
	public Locale getLocale();
	
	public Properties getProperties();
	
}
