/*
 * Replaces accented Latin letters with their unaccented ASCII forms, one character at a time.
 * Characters without a mapping pass through unchanged. A few characters expand to two letters, so
 * the output can be longer than the input.
 */
package com.lanbera.quest.content.filters;

public class RemoveAccentsFilter extends FilterAdapter
{
	 public Object filterTerm(String term)
	 {
		 return removeAccents(term);
	 }

	 /**
	  * Null input gives null; otherwise a new string is built through appendWithoutAccents.
	  */
	 protected static String removeAccents(String input)
	 {
		 if (input == null)
		 	return null;
		 return appendWithoutAccents(input, new StringBuffer()).toString();
	 }
	 
	 /**
	  * Appends to the caller's buffer and returns that same buffer, so calls can be chained. Null
	  * input appends nothing.
	  */
	 protected static StringBuffer appendWithoutAccents(String input, StringBuffer buf)
	 {
		 if (input == null)
		 	return buf;
		 for (int i = 0; i < input.length(); i++)
		 	buf.append(stripAccent(input.charAt(i)));
		 return buf;
	 }

	/**
	* Converts the input character into another string, which is
	* stripped of any diacritical signs.  The result is of length
	* one or two.
	*/
	protected static String stripAccent(char ch) {
		switch (ch) {
			case '\u00cd':
				return "I";
			case '\u00c2':
			case '\u00c3':
			case '\u00c0':
			case '\u00c1':
			case '\u00c5':
			case '\u00c4':
				return "A";
			case '\u00c7':
				return "C";
			case '\u00d0':
				return "D";
			case '\u00ca':
			case '\u00c8':
			case '\u00c9':
			case '\u00cb':
				return "E";
			case '\u00ce':
			case '\u00cf':
			case '\u00cc':
				return "I";
			case '\u00d1':
				return "N";
			case '\u00d5':
			case '\u00d4':
			case '\u00d3':
			case '\u00d2':
			case '\u00d6':
				return "O";
			case '\u00d9':
			case '\u00da':
			case '\u00db':
			case '\u00dc':
				return "U";
			case '\u00dd':
				return "Y";
			case '\u00df':
				return "ss";
			case '\u00ec':
			case '\u00ed':
			case '\u00ee':
				return "i";
			case '\u00fb':
			case '\u00fa':
			case '\u00f9':
			case '\u00fc':
				return "u";
			case '\u00e0':
			case '\u00e1':
			case '\u00e2':
			case '\u00e3':
			case '\u00e4':
			case '\u00e5':
				return "a";
			case '\u00e7':
				return "c";
			case '\u00f0':
				return "d";
			case '\u00e8':
			case '\u00e9':
			case '\u00ea':
			case '\u00eb':
				return "e";
			case '\u00ef':
				return "i";
			case '\u00f1':
				return "n";
			case '\u00f2':
			case '\u00f3':
			case '\u00f4':
			case '\u00f5':
			case '\u00f6':
				return "o";
			case '\u00fd':
				return "y";
			case '\u00ff':
				return "y";
			case '\u00c6':
				return "AE";
			case '\u00e6':
				return "ae";
			default:
				return String.valueOf(ch);
		}
	}
}
