/*
 * Matches a term by the Unicode general category of its first character. Allowed categories are
 * stored as bits in a BitSet indexed by the Character.getType code. Category names come from the
 * charTypes property in init and are case-insensitive. Unknown names are ignored. The inherited
 * actions then decide the result. The bit set is serialized as a count followed by one boolean per
 * code, after the inherited settings.
 */
package com.lanbera.quest.content.filters;

import com.lanbera.quest.content.FilterContext;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.BitSet;
import java.util.Properties;
import java.util.StringTokenizer;

public class StartsWithCharTypeFilter extends ComparatorFilter
{
	/**
	 * Every code that charTypeCode returns is below 32, so 32 bits cover them.
	 */
	private static final int TYPE_COUNT = 32;
	private BitSet allowedTypes = new BitSet(TYPE_COUNT);

	public void init(FilterContext context) throws Exception
	{
		// The inherited actions must be parsed before the category list.
		super.init(context);
		Properties properties = context.getProperties();
		String typeNames = properties.getProperty("charTypes", "");
		// Names may be separated by whitespace, commas or semicolons. For example,
		// "uppercase_letter, decimal_digit_number" sets bits 1 and 9. Bits are only added here,
		// never cleared.
		StringTokenizer st = new StringTokenizer(typeNames, " \t\r\n,;");
		int code;
		while(st.hasMoreTokens())
		{
			code = charTypeCode(st.nextToken());
			if (code < 0)
				continue;
			allowedTypes.set(code);
		}
	}
	
	/**
	 * Upper-cases the name and maps it to the matching Character constant. It returns -1 for null
	 * or for any name not listed.
	 */
	protected int charTypeCode(String typeName)
	{
		if (typeName == null)
			return -1;
			
		typeName = typeName.toUpperCase();
		
		if ("UPPERCASE_LETTER".equals(typeName))
			return Character.UPPERCASE_LETTER;
		if ("LOWERCASE_LETTER".equals(typeName))
			return Character.LOWERCASE_LETTER;
		if ("TITLECASE_LETTER".equals(typeName))
			return Character.TITLECASE_LETTER;
		if ("MODIFIER_LETTER".equals(typeName))
			return Character.MODIFIER_LETTER;
		if ("OTHER_LETTER".equals(typeName))
			return Character.OTHER_LETTER;
		if ("DECIMAL_DIGIT_NUMBER".equals(typeName))
			return Character.DECIMAL_DIGIT_NUMBER;
		if ("LETTER_NUMBER".equals(typeName))
			return Character.LETTER_NUMBER;
		if ("OTHER_NUMBER".equals(typeName))
			return Character.OTHER_NUMBER;
		if ("NON_SPACING_MARK".equals(typeName))
			return Character.NON_SPACING_MARK;
		if ("COMBINING_SPACING_MARK".equals(typeName))
			return Character.COMBINING_SPACING_MARK;
		if ("ENCLOSING_MARK".equals(typeName))
			return Character.ENCLOSING_MARK;
		if ("SPACE_SEPARATOR".equals(typeName))
			return Character.SPACE_SEPARATOR;
		if ("LINE_SEPARATOR".equals(typeName))
			return Character.LINE_SEPARATOR;
		if ("PARAGRAPH_SEPARATOR".equals(typeName))
			return Character.PARAGRAPH_SEPARATOR;
		if ("CONTROL".equals(typeName))
			return Character.CONTROL;
		if ("FORMAT".equals(typeName))
			return Character.FORMAT;
		if ("SURROGATE".equals(typeName))
			return Character.SURROGATE;
		if ("PRIVATE_USE".equals(typeName))
			return Character.PRIVATE_USE;
		if ("UNASSIGNED".equals(typeName))
			return Character.UNASSIGNED;
		if ("CONNECTOR_PUNCTUATION".equals(typeName))
			return Character.CONNECTOR_PUNCTUATION;
		if ("DASH_PUNCTUATION".equals(typeName))
			return Character.DASH_PUNCTUATION;
		if ("START_PUNCTUATION".equals(typeName))
			return Character.START_PUNCTUATION;
		if ("END_PUNCTUATION".equals(typeName))
			return Character.END_PUNCTUATION;
		if ("OTHER_PUNCTUATION".equals(typeName))
			return Character.OTHER_PUNCTUATION;
		if ("MATH_SYMBOL".equals(typeName))
			return Character.MATH_SYMBOL;
		if ("CURRENCY_SYMBOL".equals(typeName))
			return Character.CURRENCY_SYMBOL;
		if ("MODIFIER_SYMBOL".equals(typeName))
			return Character.MODIFIER_SYMBOL;
		if ("OTHER_SYMBOL".equals(typeName))
			return Character.OTHER_SYMBOL;

		return -1;
	}


	protected boolean matches(String term)
	{
		if (term.length() == 0)  // an empty term never matches
			return false;
		// Only the first char is tested, so a term that starts with a surrogate pair is classed as
		// SURROGATE.
		return allowedTypes.get(Character.getType(term.charAt(0)));
	}

	public void readSettings(DataInput in) throws IOException
	{
		// The nested filters and the actions come first, as in every ComparatorFilter.
		super.readSettings(in);
		int count = in.readInt();
		// A stream holding more than TYPE_COUNT entries gets a fresh BitSet. Bits beyond the count
		// read are otherwise left as they were.
		if (count > TYPE_COUNT)
			allowedTypes = new BitSet(count);
		for (int i = 0; i < count; i++)
		{
			if (in.readBoolean())
				allowedTypes.set(i);
			else
				allowedTypes.clear(i);
		}
	}
	
	public void writeSettings(DataOutput out) throws IOException
	{
		super.writeSettings(out);
		// Always writes a fixed 32 entries, one per category code, whatever the stream it was read
		// from held.
		out.writeInt(TYPE_COUNT);
		for (int i = 0; i < TYPE_COUNT; i++)
			out.writeBoolean(allowedTypes.get(i));
	}
}
