/*
 * Supplies a byte stream to read, together with a primary encoding name, an alternative encoding
 * name and a locale.
 */
package com.lanbera.quest.content;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public interface TextSource {
	
	public InputStream openStream() throws IOException;
	
	public String getEncoding();
	
	public String getAlternativeEncoding();
	
	public Locale getLocale();	
	
}
