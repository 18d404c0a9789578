package com.lanbera.quest.search;

import com.lanbera.quest.AgentContext;
import com.lanbera.quest.ResourceDescription;
import com.lanbera.quest.index.PositionEntry;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Simple default implementation which has setters and getters as well as proper interfaces.
 *
 */
public class SearchHit implements ResourceDescription {

    /**
     * This end marker denotes the end of the list.
     */
    public static final SearchHit END_MARKER = new SearchHit();

    /**
     * This is the special skip marker.
     */
    public static final SearchHit SKIP_MARKER = new SearchHit();

    /**
     * Id of the resource
     */
    long id;

    /**
     * The rank assigned to this id
     */
    float rank;

    /**
     * The loaded resource for search purposes
     */
    ResourceDescription resource;

    /**
     *  The catalog this result comes from.
     */  
    AgentContext catalog;
   
    /**
     * Set by prepare() so that the catalog properties are read at most once.
     */
    boolean prepared = false;
    
    /**
     * @param pe the position search result.
     */
    SearchHit(PositionEntry pe, AgentContext catalog) {
        // The position becomes the id, and the entry's length becomes the initial rank.
        this(pe.getPosition(), pe.getLength(), catalog);
    }

    /**
     * Constructor ... set the resource id, the rank and the catalog.
     * 
     * @param nResourceID the Resource ID of this value.
     * @param nRank the ranking of this value
     */
    SearchHit(long nResourceID, int nRank, AgentContext catalog) {
        this.id = nResourceID;
        this.catalog = catalog;
        this.rank = nRank;
    }

    /**
     * The markers are built here with id 0, no catalog and no resource. They are recognised only
     * by reference.
     */
    private SearchHit() {
    }

    /**
     * Returns a debug version of the string
     */
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("[resourceID = ").append(id);
        buffer.append(", rank=").append(rank);
        buffer.append(", resource=").append(resource);
        buffer.append(']');
        return buffer.toString();
    }

    /**
     * Null means either no prefix is configured or prepare() has not run yet.
     */
    String locationPrefix = null;
    /**
     * Loads the location prefix from the catalog properties once.
     */
    void prepare() { 
        // A missing property leaves the prefix null and is not looked up again.
        if (prepared) return;
        locationPrefix = catalog.getProperties().getProperty("locationPrefix");
        prepared = true;
    }

    /**
     * Gets the id assigned to this result entry
     * 
     * @return the id assigned to this entry
     */
    public long getRawId() {
        return id;
    }

    /**
     * Gets the search rank assigned to this result entry
     * 
     * @return the search rank assigned to this entry
     */
    public float getRank() {
        return rank;
    }
    
    /**
     * Sets the search rank for this entry
     * 
     * @param rank
     *            the search rank for this entry
     */
    protected void setRank(float rank) {
        this.rank = rank;
    }

    /**
     * Gets the ResourceDescription attached to this result
     * 
     * @return the ResourceDescription attached to this result
     */
    public ResourceDescription getResource() {
        return resource;
    }
    
    /**
     * Sets the ResourceDescription for this result entry
     * 
     * @param resource
     *            the resource description to attach to this result
     */
    public void setResource(ResourceDescription resource) {
        this.resource = resource;
    }
    
    /**
     * Returns the catalog source for this search result
     * @return the catalog for this search result
     */
    public AgentContext getCatalog() {
        return catalog;
    }
    
    /**
     * The default empty implementation which does nothing.
     */
    public void write(DataOutput out) throws IOException {
    }

    /**
     * The default empty implementation which does nothing.
     */
    public void read(DataInput in) throws IOException {
    }

    /**
     * @see ResourceDescription#getID()
     */
    public long getID() {
        return id;
    }

    /**
     * Not supported: @see ResourceDescription#setID
     */
    public void setID(long value) {
        // Ids are fixed at construction, so this always throws.
        throw new IllegalStateException();
    }

    /**
     * @see ResourceDescription#getPropertyIndex(String)
     */
    public int getPropertyIndex(String name) {
        // The resource must be set first; all of these delegating getters dereference it.
        return resource.getPropertyIndex(name);
    }

    /**
     * A special version has to be implemented which resolves location, encoding and content-type for us.
     */
    public String getString(String name) {

        // This if-statement is basically for stuff like "encoding" and "content-type". 
        final String value;

        // Only bother if we have a catalog
        if (catalog != null) {

            // Prepare the items that will be used frequently in this computation
            prepare();

            // Fix the location prefix if needed
            if (locationPrefix != null) {
                // This applies only with a catalog and a non-null prefix, and the name is matched
                // ignoring case. For example, the prefix "docs/" with the location "a.html" gives
                // "docs/a.html".
                if ("location".equalsIgnoreCase(name)) {

                    // Gets the location from the resource
                    value = resource.getString(name);
                    // A missing location stays null rather than becoming the bare prefix.
                    if (value == null) return null;

                    // Prefix the value with the location prefix
                    return locationPrefix + value;
                }
            }

            // Special case in the case of "encoding"
            if ("encoding".equalsIgnoreCase(name)) {

                // Get the index encoding for this resource
                long nEncoding = getLong("encoding");
                if (nEncoding >= 0) {
                    // The stored number is passed as the block index. A negative value falls
                    // through to the resource's own string.
                    return catalog.getIndex().getName((int) nEncoding);
                }
            } else if ("content-type".equalsIgnoreCase(name)) {

                // Get the content type stuff...
                long nIMT = getLong("content-type");
                if (nIMT >= 0) {
                    return catalog.getIndex().getName((int) nIMT);
                }
            }
        }

        // Default implementation
        return resource.getString(name);
    }

    /**
     * @see ResourceDescription#getString(int)
     */
    public String getString(int index) {
        return resource.getString(index);
    }

    /**
     * @see ResourceDescription#getLong(String)
     */
    public long getLong(String name) {
        return resource.getLong(name);
    }

    /**
     * @see ResourceDescription#getLong(int)
     */
    public long getLong(int index) {
        return resource.getLong(index);
    }

    /**
     * @see ResourceDescription#getBinary(String)
     */
    public byte[] getBinary(String name) {
        return resource.getBinary(name);
    }

    /**
     * @see ResourceDescription#getBinary(int)
     */
    public byte[] getBinary(int index) {
        return resource.getBinary(index);
    }
}
