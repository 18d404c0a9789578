package com.lanbera.quest.content;

import java.util.Locale;
import java.util.Properties;

/**
 * An instance of this interface is provided to initialize a {@link TermFilter}
 * 
 */
public interface FilterContext {
	
	/**
	 * The locale and properties under which the filter is initialized.
	 */
	public Locale getLocale();
	
	public Properties getProperties();
	
	public TermFilter getFilter(String name);
	
}
