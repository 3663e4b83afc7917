package com.zenretia.gtmusic.util.text;

import java.io.IOException;
import java.io.Writer;

/**
 * The entity table TextEscaper writes with: each character that has an entity name is written as
 * &name;, every other character, Chinese ones included, is written as it is.
 */
public class LibraryHelper {
	private static final String[][] BASIC = { { "quot", "34" }, { "amp", "38" }, { "lt", "60" },
			{ "gt", "62" } };

	public static final LibraryHelper entities = new LibraryHelper(BASIC);

	private final IntStore map = new CappedIntStore();

	LibraryHelper(String[][] table) {
		for (String[] entity : table) {
			map.put(entity[0], Integer.parseInt(entity[1]));
		}
	}

	public void escape(Writer writer, String str) throws IOException {
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			String name = map.name(c);
			if (name == null) {
				writer.write(c);
			} else {
				writer.write('&');
				writer.write(name);
				writer.write(';');
			}
		}
	}
}
