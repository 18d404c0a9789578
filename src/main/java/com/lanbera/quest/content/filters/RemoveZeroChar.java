/*
 * Removes every NUL character (code 0) from a term.
 */
package com.lanbera.quest.content.filters;

public class RemoveZeroChar extends FilterAdapter
{
	public Object filterTerm(String term)
	{
		StringBuffer buf = null;
		char ch;
		int len = term.length();
		for (int i = 0; i < len; i++)
		{
			ch = term.charAt(i);
			if (ch == 0)
			{
				// The buffer is created only at the first NUL, copying the characters before it. A
				// term without NULs is returned as the same instance.
				if (buf == null)
				{
					buf = new StringBuffer();
					buf.append(term.substring(0, i));
				}
			}
			else if (buf != null)
				buf.append(ch);
		}
		if (buf != null)
			return buf.toString();
		else
			return term;
	}
}
