/*
 * Static helpers for an Android app: screen size, click throttling and counting, keyboard-aware
 * scrolling, dash-formatted text input, network state, device and storage info, exported-activity
 * lookup and recursive file deletion. The click helpers keep their state on the view itself as
 * view tags keyed by resource ids, so each view tracks its own timestamps and counts and no fields
 * here are needed. The dash helpers form a chain: indexOfMisplacedDash feeds getDashFormatType,
 * whose result selects the single edit that formatDashInput applies, and getPlainText strips the
 * dashes back out. The remaining methods are independent lookups on platform APIs.
 */
package com.melvenix.android.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ScrollView;

import com.hqy.yzj.R;

import java.io.File;
import java.util.List;

/**
 * 操作系统相关的常用操作
 */
public class OsInfo {

    /**
     * 5 * 1024 * 1024 = 5,242,880 bytes.
     */
    public static long maxFileSize = 5 * 1024 * 1024;
    public static int reserved = 0;

    /**
     * 获取设备屏幕高度
     */
    public static int getScreenHeight(Activity context) {
        DisplayMetrics dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    /**
     * 获取设备屏幕宽度
     */
    public static int getScreenWidth(Activity context) {
        DisplayMetrics dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    /**
     * 检测500毫秒内的重复点击.
     */
    public static boolean isRepeatClick(View view) {
        // autoReset is true, so every call restamps the time, and a steady stream of taps under
        // 500 ms apart keeps counting as repeats.
        return checkClickInterval(view, 500, true);
    }

    /**
     * 统计连续点击次数，计时结束后回调并将次数清零
     */
    public static int countClicks(final View v, int clickRange, final ClickListener listener) {
        // The running count and the timer are stored as view tags, so they survive between calls
        // and are kept separately for each view; a missing count starts at zero.
        Integer clickCount = (Integer) v.getTag(R.id.tag_enterprise_sort);
        PollTimer timer = (PollTimer) v.getTag(R.id.transition_position);
        if (clickCount == null) {
            clickCount = 0;
        }
        if (timer == null) {
            timer = new PollTimer();
            v.setTag(R.id.transition_position, timer);
        }
        clickCount++;
        v.setTag(R.id.tag_enterprise_sort, clickCount);
        if (listener != null) {
            listener.onClickCounted(v, clickCount);
        }
        // Each click calls startCountdown on the same stored timer with a fresh callback. When the
        // countdown finishes, the callback reads the count currently in the tag, reports it, and
        // then resets the tag to 0 for the next sequence.
        timer.startCountdown(clickRange, new PollTimer.PollListener() {
            @Override
            public void onCountdownTick(long millisUntilFinished) {
            }

            @Override
            public void onCountdownFinish() {
                if (listener != null) {
                    listener.onClickSequenceEnd(v, (Integer) v.getTag(R.id.tag_enterprise_sort));
                }
                v.setTag(R.id.tag_enterprise_sort, 0);
            }
        });
        // Always 0; counts reach the caller only through the listener.
        return 0;
    }

    public interface ClickListener {
        void onClickSequenceEnd(View v, int count);

        void onClickCounted(View v, int count);
    }

    /**
     * 将EditText的光标移动到末尾
     */
    public static void moveCursorToEnd(EditText et) {
        Editable text = et.getText();
        // An empty selection at the text length places the cursor after the last character.
        Selection.setSelection(text, text.length());
    }

    /**
     * 当键盘显示时滚动ScrollView到底部
     */
    @SuppressLint("ClickableViewAccessibility")
    public static void scrollToBottomOnKeyboard(final ScrollView scrollView) {
        if (scrollView == null) {
            return;
        }
        // A new layout listener is registered on every call, so calling this twice for one
        // ScrollView doubles the work done on each layout.
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // Root height minus ScrollView height; a gap of more than 100 pixels is taken as
                // the keyboard being shown. The scroll is then posted to run 100 ms later instead
                // of running inside the layout callback.
                int heightDiff = scrollView.getRootView().getHeight() - scrollView.getHeight();
                if (heightDiff > 100) {
                    scrollView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.fullScroll(View.FOCUS_DOWN);
                        }
                    }, 100);
                }
            }
        });
        scrollView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ActivityUtils.hideKeyboard(scrollView.getContext());
                // Returning false leaves the touch unconsumed, so the ScrollView still scrolls
                // after the keyboard is hidden.
                return false;
            }
        });
    }

    /**
     * 判断是否重复点击
     *
     * @param timeInterval 连击的有效时间间隔
     * @param autoReset    true表示每次调用都更新点击时间，false表示仅在超过间隔时更新点击时间
     */
    public static boolean checkClickInterval(View view, int timeInterval, boolean autoReset) {
        if (view == null) {
            return false;
        }
        // A missing stamp counts as 0, so the first click on a view is never a repeat, because now
        // minus 0 is far above any interval.
        Long lastClickTime = (Long) view.getTag(R.id.on_view_click);
        if (lastClickTime == null) {
            lastClickTime = 0L;
        }
        long nowTime = System.currentTimeMillis();
        // With autoReset, every call restamps, so the window is measured from the latest tap.
        // Without it, only accepted taps restamp, so the window runs from the last accepted one.
        // Example with interval 500, after an accepted tap at 0: taps at 300 and 600 ms are both
        // repeats with autoReset, while without it 300 is a repeat and 600 is accepted.
        if (autoReset) {
            view.setTag(R.id.on_view_click, nowTime);
        }
        // Because of Math.abs, a clock moved backwards by more than the interval also counts as a
        // new click.
        if (Math.abs(nowTime - lastClickTime) > timeInterval) {
            if (!autoReset) {
                view.setTag(R.id.on_view_click, nowTime);
            }
            return false;
        }
        return true;
    }

    /**
     * 对输入框进行格式化处理，通过在第3位和第8位自动添加分隔符'-'来完成格式化
     */
    public static void formatDashInput(EditText et) {
        if (et == null) {
            return;
        }
        // Each call applies at most one edit, chosen by getDashFormatType, so pasted text with
        // several problems needs several calls to settle.
        Editable edit = et.getEditableText();
        switch (OsInfo.getDashFormatType(edit.toString())) {
            // Removes the first dash found outside indexes 3 and 8.
            case 1: {
                // 不符合要求的分隔符
                int index = indexOfMisplacedDash(edit.toString());
                edit.delete(index, index + 1);
                break;
            }
            case 2: {
                // 第一个分隔符
                edit.insert(3, String.valueOf('-'));
                break;
            }
            case 3: {
                // 第二个分隔符
                edit.insert(8, String.valueOf('-'));
                break;
            }
            case 4: {
                // 删除末尾字符
                edit.delete(edit.length() - 1, edit.length());
                break;
            }
        }
    }

    /**
     * 获取经过格式化的完整输入文本（分隔符被去除）
     */
    public static String getPlainText(EditText et) {
        if (et == null) {
            return null;
        }
        // Trims, then removes every '-'; replaceAll takes a regex, and a lone '-' matches
        // literally.
        return et.getText().toString().trim().replaceAll(String.valueOf('-'), "");
    }

    /**
     * 判断是否在时间间隔内连续点击达到指定次数
     */
    public static boolean isMultiClick(View tag, int times, int clickRange) {
        // Fewer than two required clicks is satisfied by any single click.
        if (times < 2) {
            return true;
        }
        Long lastClickTime = (Long) tag.getTag(R.id.parent_matrix);
        Integer clickCount = (Integer) tag.getTag(R.id.progress_circular);
        if (lastClickTime == null) {
            lastClickTime = 0L;
        }
        if (clickCount == null) {
            clickCount = 0;
        }
        long nowTime = System.currentTimeMillis();
        // The stamp and the count are updated before the checks; the branches below may then
        // overwrite them.
        tag.setTag(R.id.parent_matrix, nowTime);
        tag.setTag(R.id.progress_circular, ++clickCount);
        // Trace with times 3 and range 500. The first tap finds stamp 0, takes this branch and
        // keeps count 1 without a reset. A second and third tap inside 500 ms reach counts 2 and
        // 3; the third returns true and clears both tags. A tap after a long gap resets the count
        // to 1, which starts a new run.
        if (Math.abs(nowTime - lastClickTime) > clickRange) {
            if (lastClickTime != 0) {
                tag.setTag(R.id.progress_circular, 1);
            }
            return false;
        } else if (clickCount >= times) {
            tag.setTag(R.id.parent_matrix, 0L);
            tag.setTag(R.id.progress_circular, 0);
            return true;
        } else {
            return false;
        }
    }

    /**
     * 检查文本输入格式，是否需要进行格式化，分隔符为‘-’符号
     */
    public static int getDashFormatType(String text) {
        if (text == null) {
            return -1;
        }
        // Checks run in priority order: a stray dash first, then a missing dash at index 3, then a
        // missing dash at index 8, then trailing or overlong text.
        int i = indexOfMisplacedDash(text);
        if (i != -1) {
            return 1;
        }
        if (text.length() > 3 && text.charAt(3) != '-') {
            return 2;
        }
        if (text.length() > 8 && text.charAt(8) != '-') {
            return 3;
        }
        // Reaching here with length 4 or 9 means index 3 or 8 already holds a dash with nothing
        // after it, so type 4 drops that trailing dash.
        if (text.length() == 4 || text.length() == 9) {
            return 4;
        }
        // The full pattern of 3+1+4+1+4 is 13 characters, so anything longer loses its last
        // character.
        if (text.length() > 13) {
            return 4;
        }
        // 0 means no edit is needed; -1 is returned only for null.
        return 0;
    }

    /**
     * 获取不符合要求的第一个分隔符的序号
     */
    public static int indexOfMisplacedDash(String text) {
        if (text == null) {
            return -1;
        }
        for (int i = 0; i < text.length(); i++) {
            // Indexes 3 and 8 are the only allowed dash positions; the first dash anywhere else is
            // returned.
            if (i != 3 && i != 8 && text.charAt(i) == '-') {
                return i;
            }
        }
        return -1;
    }

    /**
     * 检查网络是否可用
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo info = cm.getActiveNetworkInfo();
            // Both isConnected and the CONNECTED state are required.
            if (info != null && info.isConnected()
                    && info.getState() == NetworkInfo.State.CONNECTED) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取当前网络类型
     */
    public static String getNetworkType(Context context) {
        ConnectivityManager manager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        String netWorkType = ""; // 网络类型
        if (info != null && info.isConnected()) {
            if (info.getState() == NetworkInfo.State.CONNECTED) {
                String typeName = info.getTypeName();
                // Type names are compared after folding case. A mobile network returns its
                // extra-info string, any other connected type returns "other", and no network or a
                // disconnected one returns the empty string.
                if (typeName != null && typeName.toUpperCase().equals("WIFI")) {
                    netWorkType = "WIFI";
                } else if (typeName != null && typeName.toLowerCase().equals("mobile")) {
                    String info1 = info.getExtraInfo();
                    netWorkType = info1;
                } else {
                    netWorkType = "other";
                }
            } else {
                netWorkType = "";
            }

        } else {
            netWorkType = "";
        }
        return netWorkType;
    }

    /**
     * 获取设备信息
     */
    public static String getDeviceInfo() {
        // Model, SDK level string and release name, joined with commas.
        return Build.MODEL + "," + Build.VERSION.SDK + "," + Build.VERSION.RELEASE;
    }

    /**
     * 获取安卓版本号
     */
    public static String getAndroidVersion() {
        return "ANDROID " + Build.VERSION.RELEASE;
    }

    /**
     * 获取SD卡路径，若获取不到则返回null.
     */
    public static String getSdCardPath() {
        // Returns a path only when external storage is mounted and its directory reports writable;
        // otherwise it returns null, which isSdCardAvailable turns into false.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (Environment.getExternalStorageDirectory().canWrite()) {
                return Environment.getExternalStorageDirectory().getPath();
            }
        }
        return null;
    }

    /**
     * 检测SD卡是否可用.
     */
    public static boolean isSdCardAvailable() {
        return getSdCardPath() != null;
    }

    /**
     * 查找已安装应用程序中导出的Activity
     *
     * @param appName   包名关键字
     * @param className 导出Activity关键字
     * @return 查找到的Activity的packageName及Name，未找到返回null
     */
    public static String[] findExportedActivity(Context context, String appName, String className) {
        if (TextUtils.isEmpty(appName)) {
            return null;
        }

        // A single array is filled and returned on the first match, holding the package name and
        // then the activity name.
        String[] resultArr = new String[2];
        PackageManager packageManager = context.getPackageManager();
        if (packageManager == null) {
            return null;
        }
        List<PackageInfo> packageInfoList = packageManager.getInstalledPackages(PackageManager.GET_ACTIVITIES);
        if (null != packageInfoList && !packageInfoList.isEmpty()) {
            for (PackageInfo packageInfo : packageInfoList) {
                if (packageInfo == null) {
                    continue;
                }
                String packageName = packageInfo.packageName;
                // Matching is by substring. The winner is the first installed package, in the
                // order the package manager lists them, whose name contains appName and that has
                // an exported activity whose name contains className.
                if (packageName.contains(appName)) {
                    ActivityInfo[] activityInfoArr = packageInfo.activities;
                    if (activityInfoArr == null) {
                        continue;
                    }
                    for (ActivityInfo activityInfo : activityInfoArr) {
                        if (activityInfo.name != null && activityInfo.name.contains(className) && activityInfo.exported) {
                            resultArr[0] = packageName;
                            resultArr[1] = activityInfo.name;
                            return resultArr;
                        }
                    }
                }
            }

            // 魅族设备使用系统日历的编辑页面
            if (Build.BRAND.equalsIgnoreCase("Meizu")) {
                resultArr[0] = "com.android.calendar";
                resultArr[1] = "com.meizu.flyme.calendar.events.ui.EditEventActivity";
                return resultArr;
            }

            return null;
        } else {
            return null;
        }
    }

	public static boolean isSamsung() {
		return "samsung".equalsIgnoreCase(Build.MANUFACTURER);
	}

	public static void deleteRecursively(File file) {
		// Children are handled first because a directory must be empty before it can be deleted.
		// Delete results are ignored, so a failure does not stop the rest of the walk.
		if (file.isDirectory()) {
			for (File f : file.listFiles()) {
				if (f.isFile()) {
					f.delete();// 如果是文件，则直接删除
				} else {
					deleteRecursively(f);// 如果不是文件，就是文件夹，递归删除
				}
			}
		}
		file.delete();
	}

}
