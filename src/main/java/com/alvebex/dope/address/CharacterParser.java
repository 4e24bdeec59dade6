/*
 * Converts text to toneless lowercase pinyin with pinyin4j. One output format is configured once
 * in the private constructor and shared by every conversion. Callers get the single, eagerly built
 * instance from getInstance and then call getSelling.
 */
package com.alvebex.dope.address;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音，用来给好友按首字母排序
 */
public class CharacterParser {

	private static CharacterParser instance = new CharacterParser();

	/**
	 * Shared by every getSelling call, so its case and tone settings apply to all conversions.
	 */
	private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

	private CharacterParser() {
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
	}

	public static CharacterParser getInstance() {
		return instance;
	}

	/**
	 * 把文字里的汉字换成拼音（小写、不带声调），其他字符不变，如"小明a"得到"xiaominga"，null得到""
	 */
	public String getSelling(String chs) {
		StringBuilder buffer = new StringBuilder();
		for (char c : (chs == null ? "" : chs).toCharArray()) {
			String[] pinyins = null;
			try {
				// pinyin4j returns null for characters that are not Chinese, so those fall through
				// to the else branch and are kept as they are.
				pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				e.printStackTrace();
			}
			if (pinyins != null && pinyins.length > 0) {
				// A character with several readings contributes only its first one.
				buffer.append(pinyins[0]);
			} else {
				// This branch is also reached after a format exception, so the character is kept
				// rather than lost.
				buffer.append(c);
			}
		}
		return buffer.toString();
	}
}
