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
	private static final int TYPE_COUNT = 32;
	private BitSet allowedTypes = new BitSet(TYPE_COUNT);

	public void init(FilterContext context) throws Exception
	{
		// Reads the match and no-match actions first.
		super.init(context);
		Properties properties = context.getProperties();
		String typeNames = properties.getProperty("charTypes", "");
		// Names may be separated by whitespace, commas or semicolons; unknown names are skipped.
		StringTokenizer st = new StringTokenizer(typeNames, " \t\r\n,;");
		int code;
		while(st.hasMoreTokens())
		{
			code = charTypeCode(st.nextToken());
			if (code < 0)
				continue;
			// Bits only accumulate, so repeated init calls never clear earlier types.
			allowedTypes.set(code);
		}
	}
	
	/**
	 * Each code is tested against Character.getType in matches, so it must equal the value that
	 * method returns for the named category. Names are case-insensitive.
	 */
	protected int charTypeCode(String typeName)
	{
		if (typeName == null)
			return -1;
			
		typeName = typeName.toUpperCase();
		
		if ("UPPERCASE_LETTER".equals(typeName))
			return 1;
		if ("LOWERCASE_LETTER".equals(typeName))
			return 2;
		if ("TITLECASE_LETTER".equals(typeName))
			return 3;
		if ("MODIFIER_LETTER".equals(typeName))
			return 4;
		if ("OTHER_LETTER".equals(typeName))
			return 5;
		if ("DECIMAL_DIGIT_NUMBER".equals(typeName))
			return 9;
		if ("LETTER_NUMBER".equals(typeName))
			return 10;
		if ("OTHER_NUMBER".equals(typeName))
			return 11;
		if ("NON_SPACING_MARK".equals(typeName))
			return 6;
		if ("COMBINING_SPACING_MARK".equals(typeName))
			return 8;
		if ("ENCLOSING_MARK".equals(typeName))
			return 7;
		if ("SPACE_SEPARATOR".equals(typeName))
			return 12;
		if ("LINE_SEPARATOR".equals(typeName))
			return 13;
		if ("PARAGRAPH_SEPARATOR".equals(typeName))
			return 14;
		if ("CONTROL".equals(typeName))
			return 15;
		if ("FORMAT".equals(typeName))
			return 16;
		if ("SURROGATE".equals(typeName))
			return 19;
		if ("PRIVATE_USE".equals(typeName))
			return 18;
		if ("UNASSIGNED".equals(typeName))
			return 0;
		if ("CONNECTOR_PUNCTUATION".equals(typeName))
			return 23;
		if ("DASH_PUNCTUATION".equals(typeName))
			return 20;
		if ("START_PUNCTUATION".equals(typeName))
			return 21;
		if ("END_PUNCTUATION".equals(typeName))
			return 22;
		if ("OTHER_PUNCTUATION".equals(typeName))
			return 24;
		if ("MATH_SYMBOL".equals(typeName))
			return 25;
		if ("CURRENCY_SYMBOL".equals(typeName))
			return 26;
		if ("MODIFIER_SYMBOL".equals(typeName))
			return 27;
		if ("OTHER_SYMBOL".equals(typeName))
			return 28;

		return -1;
	}


	protected boolean matches(String term)
	{
		if (term.length() == 0)  // an empty term never matches
			return false;
		// Only the first character's type decides.
		return allowedTypes.get(Character.getType(term.charAt(0)));
	}

	public void readSettings(DataInput in) throws IOException
	{
		// The nested filters and the actions come first, as in every ComparatorFilter.
		super.readSettings(in);
		// A stored count above TYPE_COUNT gets a larger set. Bits at or beyond count keep their
		// current values.
		int count = in.readInt();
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
		// Always writes TYPE_COUNT flags, so a reader needs at least that many bits.
		out.writeInt(TYPE_COUNT);
		for (int i = 0; i < TYPE_COUNT; i++)
			out.writeBoolean(allowedTypes.get(i));
	}
}
