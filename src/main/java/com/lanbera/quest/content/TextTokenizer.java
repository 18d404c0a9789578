package com.lanbera.quest.content;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Splits a text into tokens and reports where the last token lay in that text.
 */
public interface TextTokenizer {
	
	public void init(TokenizerContext context) throws Exception;	
	
	/**
	 * Sets the object that is to be tokenized
	 * @param text the text
	 */
	public void setText(String text);
	
	public boolean hasMoreTokens();
	
	public String nextToken();
	
	/**
	 * These offsets refer to the token most recently returned by nextToken.
	 */
	public int getLastTokenStart();
	
	public int getLastTokenEnd();
	
	/**
	 * Reads the settings that were preserved into the storage
	 * @param input The stream of data from the storage
	 */
	void readSettings( DataInput input ) throws IOException;
	
	
	/**
	 * Writes the settings that should be preserved into the storage
	 * @param output The stream of data to the storage
	 */
	void writeSettings( DataOutput output ) throws IOException;
	
}
