package com.lanbera.quest.stream;

import java.io.IOException;

/**
 * A provider of
 * ({@link com.lanbera.quest.stream.RandomAccessReader}) instances. The file names used here are
 * implementation specific (e.g., a local file name, a local URL, a remote URL, ...).
 */
public interface RandomAccessFactory {

	/**
     * Opens a reader for a given name.
     *
     * @param fileName Specific to the implementation.
     * @return the RandomAccessReader
     * @throws IOException if issues occur while opening the file
     */
    public RandomAccessReader openFile( String fileName) throws IOException;

    /**
     * @return true if a database root has been set
     */
    public boolean isReady();

    /**
     * Checks if the provider is read only.
     *
     * @return true if read-only
     */
    public boolean isReadOnly();
}
