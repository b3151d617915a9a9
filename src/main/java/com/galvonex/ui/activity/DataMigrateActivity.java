/*
 * Shows a progress screen while the PersonCacheItem table is upgraded in two databases, the
 * CipherDatabase instance and the MelvenixDbManager helper's writable database, then moves on to
 * StartActivity. onCreate starts a time-driven progress animation and a single background worker
 * that upgrades the encrypted database first and the external one second, each recording its
 * outcome in a boolean flag. If both flags are true, the main thread animates the bar to 100 and
 * finishes from the animation's end callback. Otherwise the worker rebuilds the person cache and
 * finishes at once, which logs the user out. The back key is swallowed so the screen cannot be
 * left mid-upgrade.
 */
package com.galvonex.ui.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.config.LogoutHelper;
import com.melvenix.android.dao.MelvenixDbManager;
import com.melvenix.android.ui.KDBaseActivity;
import com.melvenix.android.ui.activity.StartActivity;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;
import com.galvonex.database.CipherDatabase;
import com.galvonex.database.DbUpgrader;
import com.galvonex.utils.DbMigrationHelper;
import com.galvonex.utils.Logger;

import java.util.concurrent.Executors;

/**
 * 数据库表升级
 */
public class DataMigrateActivity extends KDBaseActivity {
    private static final String TAG = DataMigrateActivity.class.getSimpleName();

    private TextView progressText;
    private ProgressBar progressBar;

    private DbUpgrader encryptedDbUpgrader;
    private DbUpgrader externalDbUpgrader;

    /**
     * Both flags start false and become true only when the sortLetter column already exists or
     * when the upgrader returns true; an exception forces them back to false. The worker thread
     * writes them and onUpgradeFinished reads them.
     */
    private boolean encryptedDbUpgraded;
    private boolean externalDbUpgraded;

    /**
     * One animator serves both phases, the 0-75 run and the finishing run. onDestroy sets it to
     * null, and the runnable posted to the main thread checks for that null before touching it.
     */
    private ValueAnimator progressAnimator;
    /**
     * Cached so the same listener instance can be re-added after removeAllUpdateListeners.
     */
    private ValueAnimator.AnimatorUpdateListener progressListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_data_migrate);
        initViews();
        // Must follow initViews, because the progress listener writes to progressBar and
        // progressText.
        startUpgrade();
    }

    @Override
    public void onBackPressed() {
        // Disable back pressed
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key at key-down as well, so the key event is not passed on to the
        // superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) return true;
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling and dropping listeners stops updates from reaching views after destroy.
        // Nulling the field makes the posted finishing runnable return early.
        if (progressAnimator != null) {
            progressAnimator.cancel();
            progressAnimator.removeAllUpdateListeners();
            progressAnimator = null;
        }
    }

    private void startUpgrade() {
        // Runs from 0 to 75 over 10 seconds, driven only by time and not by the upgrade's real
        // progress, so the bar can sit at 75 while the upgrade is still running.
        progressAnimator = ValueAnimator.ofInt(0, 75);
        progressAnimator.setDuration(10 * 1000);
        progressAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        progressAnimator.addUpdateListener(getProgressListener());
        progressAnimator.start();

        // Both upgrades run one after the other on a new single-thread executor. The external
        // upgrade runs even when the encrypted one has failed.
        Executors.newSingleThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                upgradeEncryptedDb();
                upgradeExternalDb();

                if (encryptedDbUpgraded && externalDbUpgraded) {
                    // Animator and view calls must happen on the UI thread, so the finishing step
                    // is posted to the main looper.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (progressAnimator == null) return;
                            // The current value is captured so the bar continues from where it is
                            // (for example 42, then 42 to 100) instead of jumping back to 0.
                            int currentProgress = (int) progressAnimator.getAnimatedValue();
                            progressAnimator.cancel();
                            progressAnimator.removeAllUpdateListeners();
                            progressAnimator.setIntValues(currentProgress, 100);
                            progressAnimator.setDuration(2 * 1000);
                            // Spends 2 seconds on the remaining distance and speeds up toward 100.
                            progressAnimator.setInterpolator(new AccelerateInterpolator());
                            progressAnimator.addUpdateListener(getProgressListener());
                            progressAnimator.addListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(final Animator animation) {
                                }

                                @Override
                                public void onAnimationEnd(final Animator animation) {
                                    // Navigation waits until the finishing animation ends, so on
                                    // success the user sees the bar complete.
                                    onUpgradeFinished();
                                }

                                @Override
                                public void onAnimationCancel(final Animator animation) {
                                }

                                @Override
                                public void onAnimationRepeat(final Animator animation) {
                                }
                            });

                            progressAnimator.start();
                        }
                    });
                } else {
                    // At least one upgrade failed. The cache is rebuilt and onUpgradeFinished runs
                    // straight away on this worker thread, with no closing animation.
                    DbMigrationHelper.rebuildPersonCache();
                    onUpgradeFinished();
                }
            }
        });
    }

    /**
     * Decides whether the encrypted database needs the upgrade and runs it inside one transaction,
     * leaving encryptedDbUpgraded as the outcome.
     */
    private void upgradeEncryptedDb() {
        try {
            encryptedDbUpgrader = new DbUpgrader();
            // The sortLetter column on PersonCacheItem marks a table already in the new layout. If
            // it is present, no upgrade is attempted and the flag is set to true.
            boolean hasColumn = DbUpgrader.columnExists(CipherDatabase.getInstance().getSqlDatabase(), "PersonCacheItem", "sortLetter");
            if (!hasColumn) {
                Logger.info(TAG, "加密库人员表数据库版本少于2，需要升级数据表");
                // The transaction wraps the column upgrade and the index creation so they commit
                // together, at setTransactionSuccessful followed by endTransaction.
                CipherDatabase.getInstance().getSqlDatabase().beginTransaction();
                // The upgrader's return value becomes the flag. The index and the commit below
                // still run whatever value it returns.
                encryptedDbUpgraded = encryptedDbUpgrader.upgrade(CipherDatabase.getInstance().getSqlDatabase(), 1, 4, false);
                Logger.info(TAG, "加密库人员表数据库升级数据表字段成功");
                // "if not exists" lets a repeated run pass this step when the unique personId
                // index is already there.
                CipherDatabase.getInstance().getSqlDatabase().execSQL("CREATE UNIQUE INDEX if not exists PersonCacheItem_PID ON PersonCacheItem(personId);");
                Logger.info(TAG, "加密库人员表数据库升级数据表创建索引成功");
                CipherDatabase.getInstance().getSqlDatabase().setTransactionSuccessful();
                CipherDatabase.getInstance().getSqlDatabase().endTransaction();
                Logger.info(TAG, "加密库人员表数据库升级数据表字段成功");
            } else {
                Logger.info(TAG, "加密库人员表数据库有sortLetter值，不需要升级数据表");
                encryptedDbUpgraded = true;
            }
        } catch (Exception ex) {
            Logger.info(TAG, "加密库人员表数据库升级失败" + ex.getMessage());
            // Ending a transaction that was never marked successful rolls back its changes. Both
            // named tables are then dropped if present, so the database is left without them.
            if (CipherDatabase.getInstance().getSqlDatabase().inTransaction()) CipherDatabase.getInstance().getSqlDatabase().endTransaction();
            CipherDatabase.getInstance().getSqlDatabase().execSQL("DROP TABLE IF EXISTS PersonCacheItem_tmp");
            CipherDatabase.getInstance().getSqlDatabase().execSQL("DROP TABLE IF EXISTS PersonSortLetterCacheItem");
            encryptedDbUpgraded = false;
        }
    }

    /**
     * Same sequence as upgradeEncryptedDb, applied to the helper's writable database with the
     * arguments 147, 155 and true.
     */
    private void upgradeExternalDb() {
        try {
            Logger.info(TAG, "开始升级外部库人员表数据");
            externalDbUpgrader = new DbUpgrader();
            boolean hasColumn = DbUpgrader.columnExists(MelvenixDbManager.getHelper().getWritableDatabase(), "PersonCacheItem", "sortLetter");
            if (!hasColumn) {
                Logger.info(TAG, "外部库人员表数据没有sortLetter 字段，开始升级");
                MelvenixDbManager.getHelper().getWritableDatabase().beginTransaction();
                externalDbUpgraded = externalDbUpgrader.upgrade(MelvenixDbManager.getHelper().getWritableDatabase(), 147, 155, true);
                Logger.info(TAG, "外部库人员表数据库升级数据表字段成功");
                MelvenixDbManager.getHelper().getWritableDatabase().execSQL("CREATE UNIQUE INDEX if not exists PersonCacheItem_PID ON PersonCacheItem(personId);");
                Logger.info(TAG, "外部库人员表数据库升级数据表创建索引成功");
                MelvenixDbManager.getHelper().getWritableDatabase().setTransactionSuccessful();
                MelvenixDbManager.getHelper().getWritableDatabase().endTransaction();
            } else {
                Logger.info(TAG, "外部库人员表数据sortLetter 字段，不用升级");
                externalDbUpgraded = true;
            }
        } catch (Exception e) {
            Logger.info(TAG, "外部库人员表数据库升级失败" + e.getMessage());
            if (MelvenixDbManager.getHelper().getWritableDatabase().inTransaction()) MelvenixDbManager.getHelper().getWritableDatabase().endTransaction();
            MelvenixDbManager.getHelper().getWritableDatabase().execSQL("DROP TABLE IF EXISTS PersonCacheItem_tmp");
            MelvenixDbManager.getHelper().getWritableDatabase().execSQL("DROP TABLE IF EXISTS PersonSortLetterCacheItem");
            externalDbUpgraded = false;
        }
    }

    private void updateProgressText() {
        int maxProgress = 100;
        // Scales the bar value to a percentage of maxProgress. With max 100, a value of 42 gives
        // 42 * 100 / 100 = 42, shown as "（42%）".
        int progress = (progressBar.getProgress() * 100) / maxProgress;

        progressText.setText("（" + progress + "%）");
        progressText.setVisibility(View.VISIBLE);
    }

    /**
     * Creates the listener lazily on first use and returns the same instance afterwards. Each
     * update pushes the animated int into the bar and refreshes the percentage text.
     */
    private ValueAnimator.AnimatorUpdateListener getProgressListener() {
        if (progressListener == null) {
            progressListener = new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int progress = (int) animation.getAnimatedValue();

                    progressBar.setProgress(progress);
                    updateProgressText();
                }
            };
        }
        return progressListener;
    }

    private void onUpgradeFinished() {
        boolean result = encryptedDbUpgraded && externalDbUpgraded;
        if (result) {
            Logger.info(TAG, "数据库升级成功");
        } else {
            Logger.info(TAG, "数据库升级失败，退出登录");
        }

        // Logs out when either upgrade failed, but navigation still happens in both cases.
        if (!result) {
            LogoutHelper.logout(this);
        }

        // The extra is null when start was called without a next intent.
        StartActivity.startWithNextIntent((Intent) getIntent().getParcelableExtra("nextIntent"));
        finish();
    }

    private void initViews() {
        progressText = (TextView) findViewById(R.id.tv_progress);
        progressBar = (ProgressBar) findViewById(R.id.pb_progress);
        // The 0-100 range matches the animator's end value and the percentage calculation.
        progressBar.setMax(100);
        progressBar.setProgress(0);
    }

    /**
     * Launches from the application context, which requires FLAG_ACTIVITY_NEW_TASK. On API 11 and
     * above, FLAG_ACTIVITY_CLEAR_TASK also removes the existing task's activities, so this screen
     * stands alone.
     */
    public static void start(@Nullable Intent nextIntent) {
        Intent intent = new Intent(MelvenixApplication.getContext(), DataMigrateActivity.class);
        if (nextIntent != null) {
            intent.putExtra("nextIntent", nextIntent);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        MelvenixApplication.getContext().startActivity(intent);
    }
}
