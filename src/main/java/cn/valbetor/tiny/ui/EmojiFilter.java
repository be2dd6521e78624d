/*
 * Blocks emoji typed into an Android text field. A static initializer fills a shared set with
 * one-code-point strings, built from inclusive ranges and single values. Filter then compares the
 * whole incoming text against that set and replaces a match with an empty string, so only input
 * that is exactly one listed character is dropped.
 */
package cn.valbetor.tiny.ui;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.HashSet;
import java.util.Set;

public class EmojiFilter implements InputFilter {
	/**
	 * Overlapping ranges add some strings twice; the set keeps one copy.
	 */
	private static Set<String> emojiSet = new HashSet();
	private static Set<Object> reserved = new HashSet<>();

	static{
		addCodePointRange(emojiSet, 128513, 128591);

		addCodePointRange(emojiSet, 9986, 10160);

		addCodePointRange(emojiSet, 128640, 128704);

		addCodePoint(emojiSet, 9410);

		addCodePointRange(emojiSet, 127344, 127569);

		addCodePointRange(emojiSet, 128512, 128566);

		addCodePointRange(emojiSet, 128641, 128709);

		addCodePointRange(emojiSet, 127757, 128359);

		addCodePoint(emojiSet, 126980);

		addCodePoint(emojiSet, 127183);

		addCodePointRange(emojiSet, 127744, 128511);

		addCodePoint(emojiSet, 169);

		addCodePoint(emojiSet, 174);

		addCodePoint(emojiSet, 35);

		addCodePoint(emojiSet, 8252);

		addCodePoint(emojiSet, 8265);

		addCodePoint(emojiSet, 8419);

		addCodePoint(emojiSet, 8482);

		addCodePoint(emojiSet, 8505);

		addCodePointRange(emojiSet, 8596, 8601);

		addCodePointRange(emojiSet, 8617, 8618);

		addCodePointRange(emojiSet, 8986, 8987);

		addCodePointRange(emojiSet, 9193, 9196);

		addCodePoint(emojiSet, 9200);

		addCodePoint(emojiSet, 9203);

		addCodePointRange(emojiSet, 9642, 9643);

		addCodePointRange(emojiSet, 9723, 9726);

		addCodePointRange(emojiSet, 9728, 9984);

		addCodePointRange(emojiSet, 10548, 10549);

		addCodePointRange(emojiSet, 11013, 11015);

		addCodePointRange(emojiSet, 11035, 11036);

		addCodePoint(emojiSet, 11088);

		addCodePoint(emojiSet, 11093);

		addCodePoint(emojiSet, 12336);

		addCodePoint(emojiSet, 12349);

		addCodePoint(emojiSet, 12951);

		addCodePoint(emojiSet, 12953);

		addCodePointRange(emojiSet, 127777, 128506);

		addCodePointRange(emojiSet, 128710, 128755);

		addCodePoint(emojiSet, 128577);

		addCodePoint(emojiSet, 128578);

		addCodePointRange(emojiSet, 129296, 129535);

	}

	/**
	 * Both ends are inclusive, so 8617 to 8618 adds two strings; a reversed range adds nothing,
	 * and a null set returns at once.
	 */
	private static void addCodePointRange(Set<String> set, int from, int to) {

		if (set == null) {

			return;

		}

		if (from <= to) {

			for (int i = from; i <= to; i++) {

				// One code point becomes one string; values above 65535 become two chars, a
				// surrogate pair, so typing one such emoji still matches.
				emojiSet.add(new String(new int[] {

						i

				}, 0, 1));

			}

		}

	}

	private static void addCodePoint(Set<String> set, int icon) {

		if (set == null) {

			return;

		}

		emojiSet.add(new String(new int[] {

				icon

		}, 0, 1));

	}

	// Drops input that is exactly one known emoji; '#' is let through.
	@Override

	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

		// The whole source, not just start to end, is compared, so a paste holding an emoji among
		// other text is kept.
		if (emojiSet.contains(source.toString())) {

			if (source.toString().equals("#")) {

				return source;

			}

			// An empty result cancels the edit.
			return "";

		}

		return source;

	}
}
