/*
 * Converts text to pinyin one char at a time through one shared, lazily created instance whose
 * output format is set once in the constructor; toPinyin and toInitials both ask pinyinOf for each
 * char and append the char itself whenever it returns null.
 */
package cn.valbetor.tiny.ui.widget.impl.datalist;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Turns Chinese characters into toneless lower-case pinyin. A character with several readings
 * takes the first one; anything that is not a Chinese character is kept as it is.
 */
public class CharacterParser {

	/**
	 * Created on the first getInstance call; the synchronized getter keeps two threads from
	 * building two instances.
	 */
	private static CharacterParser instance;
	private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

	private CharacterParser() {
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		// WITH_V writes the ü vowel as v, so lü comes out as lv.
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	public static synchronized CharacterParser getInstance() {
		if (instance == null) {
			instance = new CharacterParser();
		}
		return instance;
	}

	/**
	 * 全拼: "张三" gives "zhangsan", "Tom" stays "Tom". null gives "".
	 */
	public String toPinyin(String text) {
		StringBuilder builder = new StringBuilder();
		if (text != null) {
			for (int i = 0; i < text.length(); i++) {
				String pinyin = pinyinOf(text.charAt(i));
				// When pinyinOf finds no reading, the char is appended unchanged, so digits, Latin
				// letters and punctuation pass through.
				builder.append(pinyin != null ? pinyin : String.valueOf(text.charAt(i)));
			}
		}
		return builder.toString();
	}

	/**
	 * 首字母: "张三" gives "zs"; other characters are kept, so "A张" gives "Az".
	 */
	public String toInitials(String text) {
		StringBuilder builder = new StringBuilder();
		if (text != null) {
			for (int i = 0; i < text.length(); i++) {
				String pinyin = pinyinOf(text.charAt(i));
				// pinyinOf never returns an empty string, so charAt(0) always has a letter to
				// take.
				builder.append(pinyin != null ? pinyin.charAt(0) : text.charAt(i));
			}
		}
		return builder.toString();
	}

	private String pinyinOf(char c) {
		try {
			String[] readings = PinyinHelper.toHanyuPinyinStringArray(c, format);
			// pinyin4j gives null for a char with no Chinese reading; an empty first reading is
			// treated the same way, which lets callers take charAt(0) without a check.
			if (readings != null && readings.length > 0 && readings[0].length() > 0) {
				return readings[0];
			}
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			e.printStackTrace();
		}
		return null;
	}
}
