/*
 * Opens resources relative to a directory prefix under the context's base stream source. A
 * trailing "/" is added if missing, so "data" plus "x.idx" opens "data/x.idx".
 */
package com.lanbera.quest.search;

import com.lanbera.quest.stream.StreamSource;

import java.io.IOException;
import java.io.InputStream;

class PathResourceSource implements StreamSource
{
	private final SearchContext context;
	String prefix;


	PathResourceSource(SearchContext context, String prefix)
	{
		this.context = context;
		this.prefix = prefix;
		if (!this.prefix.endsWith("/"))
			this.prefix = prefix + "/";
	}


	public InputStream openStream(String name) throws IOException
	{
		return context.resourceSource.openStream(prefix + name);
	}
}
