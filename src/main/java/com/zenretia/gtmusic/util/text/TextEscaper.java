package com.zenretia.gtmusic.util.text;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;

public class TextEscaper {
	
	/**
	 * Returns null for null input or when writing fails. The buffer starts at 1.5 times the length,
	 * so 100 chars gives 150; turning entities into characters only shortens text.
	 */
	public static String escape(String str) {
		String filtered = null;
		if (str != null) {
			try {
				StringWriter writer = new StringWriter((int) (str.length() * 1.5));
				TextEscaper.escape(writer, str);
				filtered = writer.toString();
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}
		return filtered;
	}

    /**
     * A null input writes nothing, and a null writer is rejected first.
     */
    public static void escape(Writer out, String input) throws IOException {
        if (out == null) {
            throw new IllegalArgumentException("The Writer must not be null.");
        }
        if (input == null) {
            return;
        }
        LibraryHelper.entities.escape(out, input);
    }
}
