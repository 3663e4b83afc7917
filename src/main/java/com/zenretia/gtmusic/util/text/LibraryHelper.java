/*
 * escape reads left to right. At an & it finds the next ;, and when the name between them is in
 * the map it writes that number's character and continues after the ;. Example: "a &amp; b" is
 * written as "a & b" and "&lt;" as "<".
 */
package com.zenretia.gtmusic.util.text;

import java.io.IOException;
import java.io.Writer;

/**
 * The entity table TextEscaper writes with: each &name; of the table is written as its character,
 * every other character, Chinese ones included, is written as it is.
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
		int i = 0;
		while (i < str.length()) {
			char c = str.charAt(i);
			int end = c == '&' ? str.indexOf(';', i) : -1;
			// With no ; after the &, end is -1 and the & is copied as a plain character.
			int value = end > i ? map.get(str.substring(i + 1, end)) : -1;
			if (value == -1) {
				writer.write(c);
				i++;
			} else {
				writer.write(value);
				i = end + 1;
			}
		}
	}
}
