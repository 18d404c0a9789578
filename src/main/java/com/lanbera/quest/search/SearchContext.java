/*
 * Bundles one handler's configuration with the base stream source. getResources returns the base
 * itself for a null or empty path, and otherwise a PathResourceSource scoped to that path.
 */
package com.lanbera.quest.search;

import com.lanbera.util.PropertySource;
import com.lanbera.quest.stream.StreamSource;

/**
 * Utility class containing configuration information for a search handler.
 */
public class SearchContext
{
    protected PropertySource config;
    protected StreamSource resourceSource;


    public SearchContext(PropertySource config, StreamSource resourceSource)
    {
        this.config = config;
        this.resourceSource = resourceSource;
    }


    public PropertySource getConfig()
    {
        return config;
    }


    public StreamSource getResources(String path)
    {
        if (path == null || path.length() == 0)
            return resourceSource;
        else
            return new PathResourceSource(this, path);
    }
}
