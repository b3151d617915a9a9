/*
 * Turns inline link markup (a bracketed tag starting with "h" that holds text and url attributes)
 * into its visible label, and can attach a clickable LinkSpan for the url. Both methods match
 * LINK_PATTERN against the original text and replace each match in a builder. They track how much
 * shorter the builder has become, so positions found in the original still land correctly.
 */
package com.galvonex.im.chat.message;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.hqy.yzj.R;
import com.melvenix.android.ui.view2.LinkSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LinkTextHelper {

    /**
     * Group 1 is the label, which may not contain a set of ASCII and full-width punctuation. Group
     * 2 is the url. The final lazy part ends each match at the first closing bracket after the
     * url.
     */
    public static final Pattern LINK_PATTERN = Pattern.compile("\\[h.*?text=\"([^\"`~!#$%\\^&\\*\\(\\)\\+\\=|{}':;',\\[\\]\\.<>/\\?~!#￥%……&\\*（）——+|{}【】‘；：”“’。，、？]*?)\" url=\"(.*?)\".*?\\]");


    /**
     * 解析并分析内含超链接的字符
     *
     * @param stringBuilder 可编辑的字符串
     * @param src           展示字符
     * @param linkColor     链接颜色
     * @param listener      listener
     * @return 是否存在link text
     */
    public static boolean applyLinkSpans(Context mContext, SpannableStringBuilder stringBuilder, SpannableString src, int linkColor, final LinkSpan.OnLinkClickListener listener) {
        // stringBuilder must start out holding the same text as src, because offsets found in src
        // are applied to it after subtracting index. A span is only added when a listener is
        // given.
        int index = 0;
        boolean isLinkCanCopy = false;
        Matcher matcher = LINK_PATTERN.matcher(src);
        final int fontSize = mContext.getResources().getDimensionPixelSize(R.dimen.common_font_fs2);
        while (matcher.find()) {
            if (matcher.group() != null && matcher.group(1) != null && matcher.group(2) != null) {
                if (listener != null) {
                    stringBuilder.setSpan(new LinkSpan(matcher.group(2), mContext.getResources().getColor(linkColor), listener, false), matcher.start() - index, matcher.end() - index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                stringBuilder.replace(matcher.start() - index, matcher.end() - index, matcher.group(1));
                // index grows by the number of characters each replacement removed. For example, a
                // 40-character tag with a 3-character label shifts every later match back by 37.
                index = index + matcher.group().length() - matcher.group(1).length();
                isLinkCanCopy = true;
            }

        }
        return isLinkCanCopy;
    }

    /**
     * 去掉链接字符 ，留下可见内容
     */
    public static String stripLinkMarkup(String src) {
        String strDisp;
        // Returns null for null or empty input. Otherwise it returns the text with every tag
        // replaced by its label, using the same offset tracking.
        if (TextUtils.isEmpty(src)) {
            strDisp = null;
        } else {
            int index = 0;
            SpannableStringBuilder stringBuilder = new SpannableStringBuilder(src);
            Matcher matcher = LINK_PATTERN.matcher(src);
            while (matcher.find()) {
                if (matcher.group() != null && matcher.group(1) != null && matcher.group(2) != null) {
                    stringBuilder.replace(matcher.start() - index, matcher.end() - index, matcher.group(1));
                    index = index + matcher.group().length() - matcher.group(1).length();
                }
            }
            strDisp = stringBuilder.toString();
        }

        return strDisp;
    }
}
