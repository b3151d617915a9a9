/*
 * Static text helpers for highlighting a keyword with colour spans or HTML font tags, extracting
 * @mentions, formatting phone numbers, joining items into a quoted comma list, and checking
 * strings for emptiness, digits, email shape or image extensions. highlight delegates to
 * highlightText, while isNumeric, isLongDigits and parsePositiveInt all rest on isDigits.
 */
package com.melvenix.android.util;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 有内容的字符串处理辅助类
 * 
 */
public final class ListUtils {

	private static final Pattern mentionPattern = Pattern.compile("@([^\\s\\$\\^\\[\\]\\?:!#%&=;@'\"<>\f$，；：“”。！、？]+)", Pattern.CASE_INSENSITIVE);

	public static SpannableString highlightText(String inputString,String inputKeyword, int color, boolean onlyFirst) {
		if (inputString != null && inputKeyword != null) {
			SpannableString spannableString = new SpannableString(inputString);
			try {
				// The keyword is quoted so regex metacharacters match literally, and case is
				// ignored. Each match gets its own span, and with onlyFirst only the first hit is
				// coloured. Null for either argument returns null instead of a span string.
				Matcher lPersonMatcher = Pattern.compile(
						Pattern.quote(inputKeyword), Pattern.CASE_INSENSITIVE)
						.matcher(spannableString);
				while (lPersonMatcher.find()) {
					int st = lPersonMatcher.start();
					int en = lPersonMatcher.end();
					spannableString.setSpan(new ForegroundColorSpan(color), st,	en, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					if (onlyFirst)
						break;
				}
			} catch (Exception e) {}
			return spannableString;
		}
		return null;
	}
	
	/**
	 * Prefixes phone with the area code and a dash unless the code is "+86", the phone is null or
	 * it already starts with '+'. For example ("+1", "555") gives "+1-555", ("+86", "139") gives
	 * "139", and a null or empty code gives "-555" from (null, "555").
	 */
	public static String formatPhoneNumber(String areaCode, String phone) {
		return (TextUtils.isEmpty(areaCode) || !"+86".equals(areaCode))
				&& phone != null && !phone.startsWith("+") ? 
				(areaCode == null ? "" : areaCode) + "-" + phone : phone;
	}

	/**
	 * 所给的字符串是否包含在where中
	 */
	public static boolean containsIgnoreCase(final String where, final String keyword) {
		if (keyword == null || where == null)
			return false;
		// Both sides are upper-cased with the default locale before the substring test, so an
		// empty keyword returns true for any non-null where.
		return where.toUpperCase().contains(keyword.toUpperCase());
	}

	public static String toQuotedList(final List<String> list) {
		if (list == null || list.isEmpty())
			return null;
		// Each item is wrapped in single quotes and followed by a comma, and the last comma is cut
		// off, e.g. [a, b] becomes "'a','b'". A null item becomes 'null', and a null or empty list
		// returns null.
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < list.size(); i++) {
			sb.append("'" + list.get(i) + "'");
			sb.append(",");
		}
		String ret = null;
		if(sb.length() > 0)
			ret = sb.substring(0, sb.length() - 1);
		return ret;
	}
	
	/**
	 * 高亮显示关键字
	 * @param content	搜索的文本内容
	 * @param matchStr	搜索到的关键字
	 * @param color 关键字高亮显亮的颜色
	 */
	public static String highlightHtml(String content, String matchStr,int color) {
		// Replaces every case-sensitive literal occurrence of matchStr. The colour is written as
		// its decimal int, so 0xFFFF0000 appears as color='-65536'.
		content = content.replace(matchStr, "<font color='"+ color + "'>"+ matchStr + "</font>");
		return content;
	}
	
	public static SpannableString highlight(String inputString,String inputKeyword, int color) {
		return highlightText(inputString, inputKeyword, color, false);
	}
	
	public static boolean hasAtLeast(List<?> list, int n) {
		// Returns false for null, for an empty list or for n ≤ 0, so hasAtLeast(list, 0) is false
		// even though every list has zero items.
		return list != null && !list.isEmpty() && n > 0 && list.size() >= n;
	}
	
	public static boolean isEmpty(String text) {
		// Treats null, whitespace-only text and the word "null" in any case, padded or not, as
		// empty.
		return (text == null || "".equals(text.trim()) || "null".equalsIgnoreCase(text.trim())) ;
	}
	
	public static boolean isImageExtension(String ext) {
		// The extension must be lower case and without its dot, so "PNG" and ".png" both return
		// false.
		return !isEmpty(ext) && (ext.equals("gif") || ext.equals("png") 
				|| ext.equals("jpg") || ext.equals("bmp") || ext.equals("jpeg"));
	}
	
	/**
	 * 提取“@”
	 */
	public static List<String> extractMentions(final String content) {
    	// Returns null for null content. Otherwise the list keeps names in order of appearance,
    	// with duplicates kept; a name equal to "all" in any case is stored as "ALL", and other
    	// names keep their case.
    	if (content == null)
    		return null;
        List<String> mentions = new ArrayList<String>();
        Matcher matcher = mentionPattern.matcher(content);
        while (matcher.find()) {
            String name = matcher.group(1);
            if(!TextUtils.isEmpty(name)) {
	            // All 大写
	            if(name.toUpperCase().equals("ALL")) {
	            	name = name.toUpperCase();
	            	mentions.add(name);
	            } else {
	            	mentions.add(name);
	            }
            }
        }
        return mentions;
    }
	
	public static String parsePositiveInt(String amount) {
		String result = null;		
		// Only plain digits pass, so "-5" or " 5" give "0". A value above Integer.MAX_VALUE also
		// gives "0".
		if(isEmpty(amount) || !isDigits(amount)) {
			result = "0";		
		}
		else {
			int num;
			try {
				num = Integer.parseInt(amount.trim());
			} catch (NumberFormatException e) {
				num = 0;
			}
			if(num < 0)
				num = 0;
			// The int round trip drops leading zeros, so "007" returns "7".
			result = String.valueOf(num);
		}
		return result;
    }
	
	public static boolean isEmail(String email) {
		if(email == null)
			return false;
        String regex = "^\\w+((-\\w+)|(\\.\\w+))*\\@[A-Za-z0-9]+((\\.|-)[A-Za-z0-9]+)*\\.[A-Za-z0-9]+$";
        Pattern pt = Pattern.compile(regex);
        Matcher mc = pt.matcher(email);
        return mc.matches();
	}
	
	public static boolean isNumeric(String num) {
		return isDigits(num);
	}
	
	
    public static boolean isDigits(String input) {
        if (input == null)
        	return false;
        // Accepts one or more ASCII digits across the whole string; an empty string, a sign or a
        // space fails.
        Pattern p = Pattern.compile("[0-9]+");
        Matcher m = p.matcher(input);
        return m.matches();
    }

	public static boolean isLongDigits(String onlyCode) {
		// Requires more than three digits, so "1234" passes and "123" fails.
		return !TextUtils.isEmpty(onlyCode) && onlyCode.length() > 3 && isDigits(onlyCode);
	}
	
}
