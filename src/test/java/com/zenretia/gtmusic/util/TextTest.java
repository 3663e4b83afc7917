/*
 * Unit tests, run under Robolectric, for two text helpers. TextEscaper.escape must turn &amp;,
 * &lt;, &gt; and &quot; into their characters and leave plain text, names outside its table and
 * null as given. AppUtils.reencodeGbk must recover text whose GBK bytes were read as ISO-8859-1,
 * and pass already decoded text through.
 */
package com.zenretia.gtmusic.util;

import static org.junit.Assert.assertEquals;

import com.zenretia.gtmusic.util.text.TextEscaper;

import java.nio.charset.Charset;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TextTest {
	@Test
	public void escapingTurnsTheTableEntitiesIntoCharacters() {
		assertEquals("Salt & Pepper", TextEscaper.escape("Salt & Pepper"));
		assertEquals("Rock & Roll", TextEscaper.escape("Rock &amp; Roll"));
		assertEquals("周杰伦 & 蔡依林 <live> \"稻香\"", TextEscaper.escape("周杰伦 &amp; 蔡依林 &lt;live&gt; &quot;稻香&quot;"));
		// A name outside the table stays as it was written.
		assertEquals("a&nbsp;b", TextEscaper.escape("a&nbsp;b"));
		assertEquals(null, TextEscaper.escape(null));
	}

	@Test
	public void gbkBytesReadAsLatin1AreDecodedAgain() {
		String song = "稻香";
		// Each of the two characters takes two GBK bytes, and each byte read as Latin-1 becomes
		// one character, so the misread string has four characters.
		String misread = new String(song.getBytes(Charset.forName("GBK")), Charset.forName("ISO-8859-1"));
		assertEquals(song, AppUtils.reencodeGbk(misread));
		// Text that is already decoded has characters outside ISO-8859-1 and stays as it is.
		assertEquals(song, AppUtils.reencodeGbk(song));
	}
}
