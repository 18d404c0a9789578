package com.lanbera.quest.content.tokenizers;

/**
 * An interface to a boundary finder. Useful for creating tokenizers from boundary
 * finding devices.
 */
public interface Breaker
{
    /**
     * 	Sets the text in which boundaries are found.
     *
     * @param text The String that the iterator breaks up.
     */
    public void setText(String text);

    /**
     * 	Return the first boundary position within the text.
     *
     * @return The first boundary.
     */
    public int first();

    /**
     * 	Return the next boundary position within the text.
     *
     * @return The next boundary. Returns finished() if there are no further boundaries.
     * 	Otherwise return an ascending sequence of offsets.
     */
    public int next();

    /**
     * 	Moves the given number of boundaries from the current one.
     *
     * @param offset The number of boundaries to move.
     * @return The boundary reached. Returns finished() if there is no such boundary.
     */
    public int nextFrom(int offset);

    /**
     * 	Indicates that there are no further boundaries.
     *
     * @return A value indicating that there are no further boundaries.
     */
    public int finished();
}
