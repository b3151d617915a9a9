/*
 * An EditText set up as display text: it is not editable or focusable and has no context menu, and
 * it makes @mentions, #topics# and http URLs clickable. The setText overloads store the group
 * fields and call setHighLightText, which runs Linkify for URLs and then three regex passes that
 * attach a UrlClickSpan over each match. onTouchEvent maps a touch to a character offset, selects
 * the span under it on down and fires its onClick on up. UrlClickSpan opens its text as a URI with
 * ACTION_VIEW and ignores any failure.
 */
package com.melvenix.android.ui.view2;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Browser;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.hqy.yzj.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 使得TextView中的@和#符号能高亮显示并能相应点击事件
 * 
 */
public class HighLightTextView extends EditText {

	public static final Pattern mentionPattern = Pattern.compile(
			"@[^\\s\\$\\^\\[\\]\\?:!#%&=;@'\"<>\f$，；：“”。！、？]+",
			Pattern.CASE_INSENSITIVE);
	/**
	 * The lazy body stops at the next '#', so "#a#b#" matches only "#a#"; the body cannot contain
	 * '#' or a backslash.
	 */
	public static final Pattern topicPattern = Pattern
			.compile("#([^#\\\\]+?)#");
	public static final Pattern urlPattern = Pattern.compile(
			"http://([\\w-]+\\.)+[\\w-]+(\\:[1-9][\\d-]{1,3})?(/[a-z,A-Z,0-9,_./?%]*)?");
	public String groupId;
	public String groupName;

	public HighLightTextView(Context context) {
		this(context, null);
	}

	public HighLightTextView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.textViewStyle);
	}

	public HighLightTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// The view never takes focus, so taps do not place a cursor.
		setFocusable(false);
		setLinkTextColor(getResources().getColor(R.color.high_text_color));
	}

	@Override
	public boolean getDefaultEditable() {
		return false;
	}

	/**
	 * Empty override, so no copy or paste menu appears.
	 */
	@Override
	protected void onCreateContextMenu(ContextMenu menu) {

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		CharSequence csq = this.getText();
		if (!(csq instanceof Spanned)) {
			// 如果没有Span不处理
			return false;
		}
		Spannable span;
		try {
			if (!(csq instanceof Spannable)) {
				return false;
			}
			span = (Spannable) csq;
		} catch (ClassCastException e) {
			e.printStackTrace();
			return false;
		}

		int action = event.getAction();
		if (action == MotionEvent.ACTION_UP
				|| action == MotionEvent.ACTION_DOWN) {
			int x = (int) event.getX();
			int y = (int) event.getY();

			// Converts to layout coordinates: a touch at x 50 with total left padding 10 and
			// scrollX 0 becomes x 40.
			x -= this.getTotalPaddingLeft();
			y -= this.getTotalPaddingTop();

			x += this.getScrollX();
			y += this.getScrollY();

			Layout layout = this.getLayout();
			int line = layout.getLineForVertical(y);
			int off = layout.getOffsetForHorizontal(line, x);

			// Spans covering the touched character; only the first is used.
			ClickableSpan[] links = span.getSpans(off, off,
					ClickableSpan.class);
			if (links.length != 0) {
				if (action == MotionEvent.ACTION_UP) {
					links[0].onClick(this);
				} else if (action == MotionEvent.ACTION_DOWN) {
					Selection.setSelection(span, span.getSpanStart(links[0]),
							span.getSpanEnd(links[0]));
				}
				// super.onTouchEvent is never called, so a touch away from a link returns false
				// and gets no default EditText handling.
				return true;
			}
		}
		return false;
	}

	private class UrlClickSpan extends URLSpan {
		public UrlClickSpan(String url) {
			super(url);
		}

		@Override
		public void onClick(View widget) {
			try {
				// The URL is the matched text itself, for example "@ann" or "#topic#", parsed as a
				// URI; any exception, such as no activity to handle it, is swallowed.
				Uri uri = Uri.parse(getURL());
				Context context = widget.getContext();
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);

				// Tags the intent with this app's package name.
				intent.putExtra(Browser.EXTRA_APPLICATION_ID,
						context.getPackageName());

				context.startActivity(intent);
			} catch (Exception e) {

			}
		}
		@Override public void updateDrawState(TextPaint ds) {
		super.updateDrawState(ds);
		// Forces the underline on every span of this kind.
		ds.setUnderlineText(true);
	}
	}

	public void setHighLightText(TextView textView, SpannableString word) {
		CharSequence cs = new SpannableStringBuilder(word);
		textView.setText(cs);

		if (textView instanceof TextView) {
			// Turns off automatic linking, so only urlPattern feeds Linkify.
			textView.setAutoLinkMask(0);

			// /url分析
			Linkify.addLinks(textView, urlPattern, null, null,
					new Linkify.TransformFilter() {
						@Override
						public String transformUrl(Matcher match, String url) {

							// Returns the whole match unchanged.
							return url.substring(0, url.length());
						}
					});

			// movement method disabled
			textView.setMovementMethod(null);
		}

		// @提及、#topic#和url分析
		Spannable span = (Spannable) textView.getText();
		// Each pass scans the full text, so ranges of different kinds can overlap.
		Matcher matcher = mentionPattern.matcher(span);
		while (matcher.find()) {
			span.setSpan(new UrlClickSpan(matcher.group()), matcher.start(),
					matcher.end(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		matcher = topicPattern.matcher(span);
		while (matcher.find()) {
			span.setSpan(new UrlClickSpan(matcher.group()), matcher.start(),
					matcher.end(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		matcher = urlPattern.matcher(span);
		while (matcher.find()) {
			span.setSpan(new UrlClickSpan(matcher.group()), matcher.start(),
					matcher.end(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		// Sets the marked-up text back on the view.
		textView.setText(span);
	}

	/**
	 * 设置文本并高亮其中的@提及、#话题#和URL
	 */
	public void setText(SpannableString word,String groupId2,String groupName2) {
		this.groupId=groupId2;
		this.groupName = groupName2;
		setHighLightText(this, word);
	}
	public void setText(String word,String groupId2,String groupName2) {
		this.groupId=groupId2;
		this.groupName = groupName2;
		setHighLightText(this, new SpannableString(word));
	}
}
