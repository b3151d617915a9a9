/*
 * Static helpers for Android screens: they turn text into clickable spans, open the web page
 * screen, overlay a wave indicator on a view, drive the soft keyboard and clipboard, and check
 * whether an activity is finishing or in front. The linkify methods share one path. Each copies
 * the input into a SpannableStringBuilder and scans the original text with each matcher. It
 * attaches a LinkSpan over every accepted match range, sets a movement method when at least one
 * span was added, and finally sets the text. showIndicator stores the indicator it creates as a
 * tag on the target view under R.id.indicator_view_id, and hideIndicator and later showIndicator
 * calls read that tag back.
 */
package com.melvenix.android.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.dailog.CommonDialog;
import com.melvenix.android.network.RequestManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.ui.view2.LinkSpan;
import com.melvenix.android.ui.view2.LinkSpan.OnLinkClickListener;
import com.melvenix.android.ui.view2.WavesIndicatorView;
import com.dornemex.eas.eclite.support.dialog.DialogUtils;
import com.dornemex.eas.eclite.ui.NewsWebViewActivity;
import com.dornemex.eas.eclite.common.PhoneDialer;
import com.galvonex.im.chat.message.LinkTextHelper;
import com.galvonex.im.chat.ui.ChatActivity;
import com.galvonex.im.chat.view.LinkClickMethod;
import com.galvonex.im.chat.view.YZJTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Activity 相关的工具类
 */
public class ActivityUtils {

	/** 时间格式 */
	public static final String timeFormat = SystemUtils
			.getString2(R.string.time_format);
	public static final String extLabel = SystemUtils
			.getString2(R.string.ext_5);

	// 检测@的范式
	public static final Pattern mentionPattern = Pattern
			.compile(
					"@[^\\s\\$\\^\\[\\]\\?:!#%&=;@'\"<>\f$，；：“”。！、？]+",
					Pattern.CASE_INSENSITIVE);

	/**
	 * 带有分组@匹配
	 */
	public static final Pattern mentionGroupPattern = Pattern
			.compile(
					"@([^\\s\\$\\^\\[\\]\\?:!#%&=;@'\"<>\f$，；：“”。！、？]+)",
					Pattern.CASE_INSENSITIVE);

	/**
	 * 判断指定Activity是否位于前台
	 * 
	 * @param activity
	 * @return true：位于前台 false：不位于前台
	 */
	public static boolean isActivityOnTop(Activity activity) {
		// Compares the runtime class name of the instance, so an instance of a subclass matches
		// only when the subclass itself is the top activity.
		return isClassOnTop(activity, activity.getClass().getName());
	}

	/**
	 * 判断activity finish状态
	 * 
	 * @param activity
	 * @return true表示已经finis或Activity 为null
	 */
	public static boolean isActivityFinishing(Activity activity) {
		// A null activity counts as finishing, so callers can skip work on it with this one check.
		if (activity != null) {
			return activity.isFinishing();
		}
		return true;
	}

	/**
	 * Null or already finishing activities are skipped. Otherwise the activity is finished from
	 * both success and fail, so it closes whether or not the run step throws.
	 */
	public static void finishActivityAsync(final Activity activity) {
		if (!isActivityFinishing(activity)) {
			RequestManager.request(null, new RequestManager.RequestCallback<String>() {

				@Override
				public void success(String data) {
					activity.finish();
				}

				@Override
				public void run(String data) throws AbsException {
					// The pause is the only work of the request; no data is fetched, and the
					// request argument is null.
					SystemClock.sleep(500L);
				}

				@Override
				public void fail(String data, AbsException exception) {
					activity.finish();
				}
			});
		}
	}

	/**
	 * 设置剪贴板内容
	 * 
	 * @param context
	 * @param text
	 */
	@SuppressWarnings("deprecation")
	public static void copyText(Context context, String text) {
		// Null text does nothing, not even the toast.
		if (text != null) {
			// From API 11 the content clipboard class is used; older releases only have the text
			// clipboard. Both get plain text through setText.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				android.content.ClipboardManager cmb = (android.content.ClipboardManager) context
						.getSystemService(Context.CLIPBOARD_SERVICE);
				cmb.setText(text);
			} else {
				android.text.ClipboardManager cmb = (android.text.ClipboardManager) context
						.getSystemService(Context.CLIPBOARD_SERVICE);
				cmb.setText(text);
			}
			// 提示复制成功
			ToastUtils.showShortToastById(context, R.string.toast_copy_text_success);
		}
	}

	@SuppressWarnings("deprecation")
	public static boolean isClassOnTop(Context context, String className) {
		boolean result = false;
		// A null context or empty class name yields false without querying the system.
		if (context == null || TextUtils.isEmpty(className)) {
			return result;
		}

		// getRunningTasks(1) asks for just the most recent task. From Android 5.0 the platform
		// limits this list to the caller's own tasks.
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// 活动的任务列表
		List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager
				.getRunningTasks(1);

		// An empty or null task list yields false.
		if (runningTaskInfos != null && runningTaskInfos.size() > 0) {
			ActivityManager.RunningTaskInfo runningTaskInfo = runningTaskInfos.get(0);
			ComponentName componentName = runningTaskInfo.topActivity;
			String activityName = componentName.getClassName();
			// Exact match against the fully qualified class name of the top activity, e.g.
			// "com.example.MainActivity".
			if (className.equals(activityName)) {
				result = true;
			}
		}

		return result;
	}

	/**
	 * Only hides the indicator. It stays in the layout and in the view's tag, so showIndicator can
	 * make it visible again without rebuilding.
	 */
	public static void hideIndicator(View v) {
		if (v == null) {
			return;
		}
		WavesIndicatorView indicator = (WavesIndicatorView) v
				.getTag(R.id.indicator_view_id);
		if (indicator != null) {
			indicator.setVisibility(View.GONE);
		}
	}

	/**
	 * 对内容中符合正则的文本加链接
	 * 
	 * @param view
	 * @param spannableString
	 * @param listener
	 * @param pattern
	 */
	public static void linkifyText(final Activity activity, TextView view,
			SpannableString spannableString,
							final OnLinkClickListener listener,
							String pattern,
							OnLinkClickListener topicListener,
			int textColor, int urlTextColor, int mentionTextColor) {
		// Mentions are always enabled here and URL clicks pass false as the web view flag.
		linkifyTextFull(activity, view, spannableString, listener, pattern,
						topicListener, textColor, urlTextColor,
				mentionTextColor, true, false);
	}

	/**
	 * @param activity
	 * @param view
	 * @param spannableString
	 * @param listener
	 * @param pattern
	 * @param topicListener
	 * @param textColor
	 * @param urlTextColor
	 * @param mentionTextColor
	 * @param openInWebView
	 *            传给打开网页链接的标志
	 */
	public static void linkifyTextWithFlag(final Activity activity,
			TextView view, SpannableString spannableString,
			final OnLinkClickListener listener, String pattern,
			OnLinkClickListener topicListener, int textColor,
			int urlTextColor, int mentionTextColor, boolean openInWebView) {
		// Same as linkifyText, but the caller picks the flag that is handed on to openLink for URL
		// clicks.
		linkifyTextFull(activity, view, spannableString, listener, pattern,
				topicListener, textColor, urlTextColor, mentionTextColor, true,
				openInWebView);
	}

	/**
	 * @param activity
	 * @param view
	 * @param spannableString
	 * @param listener
	 * @param pattern
	 * @param topicListener
	 * @param textColor
	 * @param urlTextColor
	 * @param mentionTextColor
	 * @param enableMention
	 *            允许@功能
	 * @param openInWebView
	 *            传给打开网页链接的标志
	 */
	public static void linkifyTextFull(final Activity activity,
			TextView view, SpannableString spannableString,
			final OnLinkClickListener listener, String pattern,
			OnLinkClickListener topicListener, int textColor,
			int urlTextColor, int mentionTextColor, boolean enableMention,
			final boolean openInWebView) {
		// Without a view or text the view is left unchanged.
		if (view == null || spannableString == null) {
			return;
		}
		// Spans go onto a copy, while every matcher scans the original spannableString. Offsets
		// line up because the copy holds the same characters.
		SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(
				spannableString);
		boolean find = false;

		//话题
		if (!TextUtils.isEmpty(pattern)) {
			// The caller's regex is compiled on every call; an invalid one throws
			// PatternSyntaxException out of this method.
			Pattern topicPattern = Pattern.compile(pattern);
			Matcher matcher = topicPattern.matcher(spannableString);
			while (matcher.find()) {
				find = true;
				spannableStringBuilder.setSpan(
						new LinkSpan(matcher.group(), view.getContext()
								.getResources().getColor(textColor),
								topicListener, false), matcher.start(),
						matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}

		//@
		if (enableMention) {
			// The shared mentionPattern takes '@' plus one or more characters up to whitespace or
			// listed punctuation, e.g. "hi @Tom: ok" gives "@Tom". "@a@b" gives two matches
			// because '@' is excluded.
			Matcher mentionMatcher = mentionPattern.matcher(spannableString);

			while (mentionMatcher.find()) {
				find = true;
				spannableStringBuilder.setSpan(new LinkSpan(mentionMatcher
						.group(), view.getContext().getResources()
						.getColor(mentionTextColor), listener, false),
						mentionMatcher.start(), mentionMatcher.end(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}

		//网页连接
		Matcher urlMatcher = android.util.Patterns.WEB_URL
				.matcher(spannableString);
		while (urlMatcher.find()) {
			final String url = urlMatcher.group();
			if (url.toUpperCase().startsWith("HTTP://")
					|| url.toUpperCase().startsWith("HTTPS://")) {
				find = true;
				spannableStringBuilder.setSpan(new LinkSpan(urlMatcher
						.group(), view.getContext().getResources()
						.getColor(urlTextColor), new OnLinkClickListener() {
					@Override
					public void onClick(String text) {
						// With a null activity the URL span stays visible but clicking it does
						// nothing.
						if (activity != null) {
							openLink(activity, text, null, openInWebView);
						}

					}
				}, true), urlMatcher.start(), urlMatcher.end(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}

		// 电话号码
		Matcher phoneMatcher = android.util.Patterns.PHONE.matcher(spannableString);
		// Phone matches are not checked against mentions here, so digits inside a mention can get
		// both spans. They use the URL color.
		while (phoneMatcher.find()) {
			final String matchedText = phoneMatcher.group();
			find = true;
			spannableStringBuilder.setSpan(new LinkSpan(phoneMatcher
					.group(), view.getContext().getResources()
					.getColor(urlTextColor), new OnLinkClickListener() {
				@Override
				public void onClick(String text) {
					if (activity != null) {

						// Shows a confirmation dialog with the number as its message. Dialing
						// happens only from the confirm button; cancel has no listener.
						DialogUtils.showDialog(activity, "", matchedText,
								SystemUtils.getString2(R.string.cancel), null,
								activity.getString(R.string.ext_353),
								new CommonDialog.DialogClickListener() {
									@Override
									public void onButtonClick(View v) {
										PhoneDialer.dial(activity,
												matchedText);
									}
								});
					}
				}
			}, true), phoneMatcher.start(), phoneMatcher.end(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}


		// With no span added the view keeps whatever movement method it had before.
		if (find) {
			view.setMovementMethod(LinkClickMethod.obtain());
		}

		view.setText(spannableStringBuilder);
	}



	/**
	 * 对内容中符合正则的文本加链接
	 * 
	 * @param view
	 * @param spannableString
	 * @param listener
	 * @param pattern
	 * @param topicListener
	 * @param textColor
	 * @param enableMention
	 *            允许@功能
	 */
	public static void linkifyTextAdvanced(final Activity activity,
			TextView view, SpannableString spannableString,
			final OnLinkClickListener listener, String pattern,
			OnLinkClickListener topicListener, int textColor,
			boolean enableMention,
			OnLinkClickListener urlListener, OnLinkClickListener phoneListener,
			OnLinkClickListener extraLinkListener) {
		// Scans in this order: topics, URLs, mentions, phones, then LinkTextHelper. Every span
		// uses the single textColor and the caller's listeners.
		if (view == null || spannableString == null) {
			return;
		}
		SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(
				spannableString);
		boolean find = false;

		if (!TextUtils.isEmpty(pattern)) {
			// 话题
			Pattern topicPattern = Pattern.compile(pattern);
			Matcher matcher = topicPattern.matcher(spannableString);
			while (matcher.find()) {
				find = true;
				spannableStringBuilder.setSpan(
						new LinkSpan(matcher.group(), view.getContext()
								.getResources().getColor(textColor),
								topicListener, false), matcher.start(),
						matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}

		Matcher urlMatcher = android.util.Patterns.WEB_URL
				.matcher(spannableString);
		while (urlMatcher.find()) {
			String url = urlMatcher.group();
			if (url.toUpperCase().startsWith("HTTP://")
					|| url.toUpperCase().startsWith("HTTPS://")) {
				find = true;
				// URL clicks go to the caller's urlListener rather than openLink.
				spannableStringBuilder.setSpan(new LinkSpan(urlMatcher
						.group(), view.getContext().getResources()
						.getColor(textColor), urlListener, true), urlMatcher
						.start(), urlMatcher.end(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}

		// Mention texts are kept so that phone numbers lying inside a mention can be skipped
		// below.
		List<String> mentionStrs = new ArrayList<String>();
		if (enableMention) {
			// @
			Matcher mentionMatcher = mentionPattern.matcher(spannableString);
			while (mentionMatcher.find()) {
				mentionStrs.add(mentionMatcher.group());
				find = true;
				spannableStringBuilder.setSpan(new LinkSpan(mentionMatcher
						.group(), view.getContext().getResources()
						.getColor(textColor), listener, false),
						mentionMatcher.start(), mentionMatcher.end(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}

		// 电话号码
		Matcher phoneMatcher = android.util.Patterns.PHONE.matcher(spannableString);
		boolean isValidNumber;
		while (phoneMatcher.find()) {
			String group = phoneMatcher.group();
			isValidNumber = true;
			// The test is by text, not position. With "@tel13800138000" the phone match
			// "13800138000" is contained in the mention and skipped. The same digits elsewhere in
			// the text are skipped too.
			if (mentionStrs.size() > 0) {
				for (String mentionSpan : mentionStrs) {
					if (mentionSpan.contains(group)) {
						isValidNumber = false;
						break;
					}
				}
			}
			if (isValidNumber) {
				find = true;
				spannableStringBuilder.setSpan(new LinkSpan(phoneMatcher
						.group(), view.getContext().getResources()
						.getColor(textColor), phoneListener, true),
						phoneMatcher.start(), phoneMatcher.end(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}

		// A true result from LinkTextHelper counts as a found link even if none of the scans above
		// matched.
		if (LinkTextHelper.applyLinkSpans(activity, spannableStringBuilder,
				spannableString, textColor, extraLinkListener)) {
			find = true;
		}

		// YZJTextView takes its movement method through its own setter. The else branch clears it,
		// so a view later given plain text drops link click handling set earlier.
		if (find) {
			if (view instanceof YZJTextView) {
				((YZJTextView) view).setYZJMovementMethod(YZJTextView.LinkMovement
						.getInstance());
			} else {
				view.setMovementMethod(LinkClickMethod.obtain());
			}
		} else {
			if (view instanceof YZJTextView) {
				((YZJTextView) view).setYZJMovementMethod(null);
			} else {
				view.setMovementMethod(null);
			}
		}

		view.setText(spannableStringBuilder);
	}

	/**
	 * 高亮显示字符
	 * 
	 * @param activity
	 * @param content
	 * @param formatKey
	 * @param listener
	 * @param color
	 */
	public static void highlightSpan(Activity activity, TextView view,
			SpannableString content, String formatKey,
			OnLinkClickListener listener, int color) {
		// URL and mention colors both default to high_text_color.
		highlightSpanColors(activity, view, content, formatKey, listener, color,
				R.color.high_text_color, R.color.high_text_color);
	}

	public static void highlightSpanColors(Activity activity, TextView view,
			SpannableString content, String formatKey,
			OnLinkClickListener listener, int color, int urlColor,
			int atColor) {
		// The mention listener is null, so the caller's listener serves topic matches only. URL
		// clicks use openLink with the web view flag false.
		linkifyText(activity, view, content, null, formatKey, listener, color,
				urlColor, atColor);
	}

	/**
	 * Open the WebView
	 * 
	 * @param startForResultActivity
	 * @param url
	 * @param titleName
	 * @param requestCode
	 */
	public static void openWebViewForResult(Activity startForResultActivity,
			String url, String titleName, int requestCode) {
		// The URL extra is always put; the title extra only when it is non-empty. The result comes
		// back to the caller's onActivityResult with requestCode.
		Intent intent = new Intent(startForResultActivity,NewsWebViewActivity.class);
		intent.putExtra("webviewUrl", url);
		if (!TextUtils.isEmpty(titleName)) {
			intent.putExtra("titleName", titleName);
		}
		startForResultActivity.startActivityForResult(intent, requestCode);
	}

	public static void showIndicator(final Context context,
			final View v, final int waveCount, final long period,
			final int indicatorColorId) {

		if (v == null) {
			return;
		}

		// When an indicator was already attached, it is shown at once; otherwise one is built
		// after a 300 ms delay.
		final WavesIndicatorView tagIndicator = (WavesIndicatorView) v
				.getTag(R.id.indicator_view_id);
		if (tagIndicator != null) {
			tagIndicator.setVisibility(View.VISIBLE);
		} else {
			v.postDelayed(new Runnable() {

				@Override
				public void run() {
					// The tag is checked again inside the runnable. Two calls within 300 ms both
					// post, and the second then finds the first one's indicator instead of
					// wrapping the view twice.
					WavesIndicatorView indicator = (WavesIndicatorView) v
							.getTag(R.id.indicator_view_id);
					if (indicator == null) {
						indicator = new WavesIndicatorView(context);

						FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
								android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
								android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
                        // The indicator is a square sized to the smaller side of v, e.g. 120x80
                        // gives 80x80. If v has no size yet when this runs, the square is 0x0.
                        if (v.getHeight() > v.getWidth()) {
                            params.width = params.height = v.getWidth();
                        } else {
                            params.width = params.height = v.getHeight();
                        }

						params.gravity = Gravity.CENTER;

						indicator.setLayoutParams(params);
						indicator.setWaveCountAndDuration(waveCount, period);
						indicator.setIndicatorColor(indicatorColorId);
						// Wrapping happens before tagging, so the tag only ever refers to an
						// indicator that is already in the hierarchy.
						wrapViewWithLayout(context, v, indicator);
						v.setTag(R.id.indicator_view_id, indicator);
					}

					indicator.setVisibility(View.VISIBLE);
				}
			}, 300l);
		}
	}

	/**
	 * 把另一个view 放入 目标view的相同layout中
	 *
	 * @param targetView
	 * @param setView
	 */
	public static void wrapViewWithLayout(Context context, View targetView,
			View setView) {
		// The target's current parent is cast to ViewGroup and its layout params are reused for
		// whatever takes the target's place.
		ViewGroup.LayoutParams tlp = targetView.getLayoutParams();
		ViewParent p = targetView.getParent();
		final ViewGroup parent;
		FrameLayout frame = new FrameLayout(context);

		parent = ((ViewGroup) p);
		// Starts hidden; showIndicator turns it visible once it is attached.
		setView.setVisibility(View.GONE);
		// 判断父VIEW是否为RelativeLayout,如果是,则需特殊处理
		if (parent instanceof RelativeLayout) {

			// In a RelativeLayout the overlay is added beside the target with the target's own
			// params, so it gets the same position rules. This replaces the square size and
			// centering set earlier. The target is not moved.
			parent.addView(setView, tlp);

		} else {

			// Elsewhere the frame takes the target's index and params, and the target moves into
			// it. The overlay is added last, so it draws on top while keeping its own FrameLayout
			// params.
			int index = parent.indexOfChild(targetView);
			parent.removeView(targetView);
			parent.addView(frame, index, tlp);

			frame.addView(targetView);
			frame.addView(setView);

		}
		parent.invalidate();
	}

	/**
	 * 打开普通网页
	 *
	 * @param url
	 * @param title
	 */
	public static void openLink(final Context context, String url, String title,final boolean openInWebView) {
		// A ChatActivity opens the page through its own method; any other context starts
		// NewsWebViewActivity with the same two extras.
		if (context instanceof ChatActivity) {
			((ChatActivity) context).openNewsWebView(url, title);
		} else {
			Intent intent = new Intent(context, NewsWebViewActivity.class);
			intent.putExtra("webviewUrl", url);
			intent.putExtra("titleName", title);
			context.startActivity(intent);
		}
	}

	/**
	 * 设置左边 DrawableId
	 * 
	 * @param textView
	 * @param drawableResId
	 */
	public static void setLeftDrawable(TextView textView, int drawableResId) {
		if (textView != null) {
			Drawable drawable = textView.getContext().getResources()
					.getDrawable(drawableResId);
			// setCompoundDrawables draws nothing useful unless bounds are set first, so the
			// minimum size is used here.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			textView.setCompoundDrawables(drawable, null, null, null);
		}
	}

	/**
	 * 设置可点击的文字
	 * 
	 * @param view
	 * @param text
	 * @param listener
	 */
	public static void setClickableText(TextView view, String text,
			final OnLinkClickListener listener) {
		// The whole text becomes one span in high_text_color.
		if (view == null || text == null) {
			return;
		}
		SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(
				text);
		int highTextColor = view.getContext().getResources()
				.getColor(R.color.high_text_color);

		spannableStringBuilder.setSpan(new LinkSpan(text, highTextColor,
				listener), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		// LinkMovementMethod is what routes touches to the clickable span; without it clicks are
		// ignored.
		view.setMovementMethod(LinkMovementMethod.getInstance());
		view.setText(spannableStringBuilder);
	}

	/**
	 * 高亮显示部分文本
	 * 
	 * @param view
	 * @param content
	 * @param keyword
	 */
	public static void highlightText(TextView view, String content,
			String keyword) {
		// Null content clears the view, and an empty keyword shows the content unhighlighted.
		if (content == null) {
			view.setText("");
			return;
		} else if (TextUtils.isEmpty(keyword)) {
			view.setText(content);
			return;
		}

		int color = view.getContext().getResources()
				.getColor(R.color.high_text_color);
		// The keyword is quoted so it matches literally, e.g. "a.b" never matches "axb". Matching
		// ignores case, so "ab" colors "aB".
		Pattern p = Pattern.compile(Pattern.quote(keyword),
				Pattern.CASE_INSENSITIVE);
		Matcher m = p.matcher(content);

		SpannableString spannable = new SpannableString(content);

		while (m.find()) {
			spannable
					.setSpan(new ForegroundColorSpan(color), m.start(),
							m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		view.setText(spannable);
	}

	/**
	 * 设置可点击文本
	 * 
	 * @param textView
	 *            文本视图
	 * @param text
	 *            文本
	 * @param pattern
	 *            正则
	 * @param onLinkClickListener
	 *            点击回调
	 * @param textColor
	 *            文本颜色
	 * @param textUnderline
	 *            文本是否加下划线
	 */
	public static void setLinkText(TextView textView, String text,
			String pattern, OnLinkClickListener onLinkClickListener,
			int textColor, boolean textUnderline) {
		if (textView == null || text == null || pattern == null) {
			return;
		}

		SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(
				text);

		boolean find = false;
		// If the pattern is invalid, the error is printed and the text is still set, without
		// spans.
		try {
			Pattern topicPattern = Pattern.compile(pattern);
			Matcher matcher = topicPattern.matcher(text);

			while (matcher.find()) {
				find = true;
				spannableStringBuilder.setSpan(new LinkSpan(matcher.group(),
						textView.getContext().getResources()
								.getColor(textColor), onLinkClickListener,
						textUnderline), matcher.start(), matcher.end(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}

			if (find) {
				textView.setMovementMethod(LinkMovementMethod.getInstance());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		textView.setText(spannableStringBuilder);
	}

	/**
	 * 隐藏键盘
	 * 
	 * @param context
	 */
	public static void hideKeyboard(Context context) {
		// Only activities are handled, and only when a view has focus, because its window token is
		// needed to hide the keyboard.
		if (context instanceof Activity) {
			try {
				InputMethodManager imm = (InputMethodManager) context
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null && imm.isActive()) {
					View view = ((Activity) context).getCurrentFocus();
					if (view != null) {
						imm.hideSoftInputFromWindow(view.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
					}
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 判断Context finish 状态
	 * 
	 * @param context
	 * @return true 表示已经finish
	 */
	public static boolean isContextFinishing(Context context) {
		// Any non-activity context, such as the application, is reported as finishing.
		if (context == null || !(context instanceof Activity)) {
			return true;
		}

		return ((Activity) context).isFinishing();
	}

	/**
	 * 显示键盘
	 *
	 * @param context
	 */
	public static void showKeyboard(Context context, View focusedView) {
		try {
			InputMethodManager imm = (InputMethodManager) context
					.getSystemService(Context.INPUT_METHOD_SERVICE);

			if (imm != null) {
				// Flags of 0 request the keyboard with no extra conditions; failures are
				// swallowed.
				imm.showSoftInput(focusedView, 0);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 设置右边 DrawableId
	 * 
	 * @param textView
	 * @param drawableResId
	 */
	public static void setRightDrawable(TextView textView, int drawableResId) {
		if (textView != null) {
			// Unlike setLeftDrawable, this call sizes the drawable from its intrinsic bounds.
			textView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					drawableResId, 0);
		}
	}

	public static void setLinkTextEscaped(TextView textView, String text,
			String pattern, OnLinkClickListener onLinkClickListener,
			int textColor, boolean textUnderline) {
		if (textView == null || text == null || pattern == null) {
			return;
		}

		try {
			SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(
					text);

			boolean find = false;
			// Only backslash, '$' and '+' are escaped; other regex symbols stay active. Backslash
			// goes first so the added escapes are not doubled, e.g. "a+b" becomes a pattern
			// matching the literal "a+b".
			pattern = pattern.replace("\\", "\\\\")
					.replace("$", "\\$").replace("+", "\\+");
			Pattern topicPattern = Pattern.compile(pattern);
			Matcher matcher = topicPattern.matcher(text);

			while (matcher.find()) {
				find = true;
				// textColor is used as a color value directly here, whereas setLinkText resolves
				// it as a resource id.
				spannableStringBuilder.setSpan(new LinkSpan(matcher.group(),
						textColor, onLinkClickListener, textUnderline), matcher
						.start(), matcher.end(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}

			if (find) {
				textView.setMovementMethod(LinkMovementMethod.getInstance());
			}

			textView.setText(spannableStringBuilder);
		} catch (Exception e) {
			e.printStackTrace();

			// On any failure the view falls back to the plain text, unless that text is empty.
			if (!TextUtils.isEmpty(text)) {
				textView.setText(text);
			}
		}
	}

	public static void showIndicatorDefault(final Context context,
			final View v) {
		// Defaults are three waves over a 1500 ms period in color fc5.
		ActivityUtils.showIndicator(context, v, 3, 1500l, R.color.fc5);
	}

	public static void clearDrawables(TextView t) {
		t.setCompoundDrawables(null, null, null, null);
	}

	/**
	 * 在新线程中发送一次按键事件
	 * 
	 * @param KeyCode
	 */
	public static void sendKeyCode(final int KeyCode) {
		new Thread() {
			@Override
			public void run() {
				try {
					// Instrumentation key injection may not run on the main thread, hence the new
					// thread. Errors are only printed.
					Instrumentation inst = new Instrumentation();
					inst.sendKeyDownUpSync(KeyCode);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * 打开webview
	 * 
	 * @param context
	 * @param webviewUrl
	 * @param titleName
	 */
	public static void openNewsWebView(Context context, String webviewUrl,
			String titleName) {
		// Same extras as openLink, but never delegates to ChatActivity.
		Intent intent = new Intent(context, NewsWebViewActivity.class);
		intent.putExtra("webviewUrl", webviewUrl);
		intent.putExtra("titleName", titleName);
		context.startActivity(intent);
	}

}
