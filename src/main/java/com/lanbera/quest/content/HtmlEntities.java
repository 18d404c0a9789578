/*
 * Loads a table of entity names to characters from a bundled resource once, when the class
 * initializes, and answers lookups from it. A missing resource leaves the table empty, so every
 * lookup then returns -1.
 */
package com.lanbera.quest.content;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class HtmlEntities {
	
	private static Hashtable entities;

	static {
		loadEntities();
	}
	
	/**
	 * Returns the character as an int, or -1 for an unknown name, which no char value can equal.
	 */
	public static int getCharacterCode(String entity) {
		Character c = (Character)entities.get(entity);
		if(c==null)
			return -1;
		return c.charValue();
	}//:HtmlEntities::getCharacterCode(String)
	
	private static void loadEntities() {
		entities = new Hashtable();
		//open properties stream
		try (InputStream input = HtmlEntities.class
                .getResourceAsStream("resources/CharacterEntityReferences.properties")) {
			if(input == null)
				return;
			//read properties
			BufferedReader reader = new BufferedReader(new InputStreamReader(input));
			for(String line = null; (line = reader.readLine()) != null; ) {
				if(line.length() == 0 || line.startsWith("#"))
					continue;
				// Splits on '=' and tab and trims both parts: "name = 65" gives name and 65. Any
				// tokens after the value are ignored.
				StringTokenizer tokenizer = new StringTokenizer(line, "=\t");
				if(!tokenizer.hasMoreTokens())
					continue;
				String entityName = tokenizer.nextToken().trim();
				if(!tokenizer.hasMoreTokens())
					continue;
				String entityValueStr = tokenizer.nextToken().trim();
				int entityValue = 0;
				try {
					entityValue = Integer.parseInt(entityValueStr);
				} catch(NumberFormatException nfe) {
					//intentionally ignored
				}//
				// Zero marks both an unparsable value and an explicit 0, and the line is skipped
				// in either case.
				if(entityValue != 0) {
					Character value = new Character( (char)entityValue );
					entities.put(entityName, value);
				}//valid value parsed
			}//properties lines loop
		} catch (IOException e) {
			//the entities read so far stay available
		}//
	}//:HtmlEntities::loadEntities()
	
}//class HtmlEntities
