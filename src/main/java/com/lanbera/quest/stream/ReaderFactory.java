/*
 * Opens one reader per field by stacking a CountingReader on a PagedInputStream built from the
 * stream source, the index settings, their count and that field's id.
 */
package com.lanbera.quest.stream;

import com.lanbera.quest.index.QuestIndex;

import java.io.IOException;

public class ReaderFactory implements RandomAccessFactory {
        private StreamSource streamSource;
        private QuestIndex settings;

	public ReaderFactory(StreamSource streamSource,QuestIndex settings) {
		this.streamSource = streamSource;
		this.settings = settings;
	}

	public RandomAccessReader openFile(String field)
			throws IOException {
            // The read-only flag is read from the settings on every call, so each reader gets the
            // value current when it is opened.
            boolean readOnly = settings.isReadOnly();
            return new CountingReader(
				new PagedInputStream(
                    streamSource,
					field,
					settings,
                    settings.getCount(),
                    settings.getId(field),
					readOnly));
	}

	public boolean isReady() {
		return false;
	}

	public boolean isReadOnly() {
		return true;
	}
}
