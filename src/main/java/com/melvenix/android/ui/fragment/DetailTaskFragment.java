package com.melvenix.android.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.domain.TodoTask;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.adapter.UserHeaderAdapter;
import com.melvenix.android.util.DensityUtils;
import com.melvenix.android.util.EmojiHelper;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.SystemUtils;
import com.galvonex.utils.DateFormatUtils;

import java.util.List;

public class DetailTaskFragment extends SwipeBackActivity {
    private LinearLayout attachsLayout;
    private RelativeLayout executorsLayout;
    private RelativeLayout attachsDetailLayout;
    private GridView executorsGrid;
    private TextView contentText;
    private TextView forwardContentText;
    private TextView privateText;
    private TextView finishDateText;

    private SpannableString contentSpan;

    private TodoTask task;

    private void findViews() {
        attachsLayout = (LinearLayout) findViewById(R.id.attachs_layout);
        attachsDetailLayout = (RelativeLayout) findViewById(R.id.attachs_detail_layout);
        executorsLayout = (RelativeLayout) findViewById(R.id.task_executors_grid);
        privateText = (TextView) findViewById(R.id.tv_task_private);
        finishDateText = (TextView) findViewById(R.id.tv_task_finish_date);
        contentText = (TextView) findViewById(R.id.content);
        forwardContentText = (TextView) findViewById(R.id.tv_forward_content);
    }

    private void bindTask() {
        // The title bar is set up before the null check, so it appears even when no task was
        // passed and the other views keep their layout defaults.
        task = (TodoTask) getIntent().getSerializableExtra("task");
        setupTitleBar();
        if (task == null) {
            return;
        }
        setContentText(task.content);
        findViewById(R.id.task_executors_lineaer).setVisibility(View.VISIBLE);
        String date = DateFormatUtils.formatDate(task.needFinishDate, "yyyy-MM-dd");
        finishDateText.setText(date);
        privateText.setText(getGroupDisplayName());
        // The forwarded line is shown only when both the name and the content are non-blank, as
        // "name:content".
        if (!DensityUtils.isBlank(task.origUserName) && !DensityUtils.isBlank(task.origContent)) {
            forwardContentText.setVisibility(View.VISIBLE);
            setForwardText(task.origUserName + ":" + task.origContent);
        } else {
            forwardContentText.setVisibility(View.GONE);
        }
        clearOptionalViews();
        setupExecutorsGrid(task.executors);
    }

    private void clearOptionalViews() {
    }

    /**
     * Subtracts four 55 dp gaps from the screen width and divides the rest by 10, using 480 px
     * when no screen size is available. At 1080 px and 3x density this gives (1080 - 660) / 10 =
     * 42; the result is used as padding.
     */
    private int getGridItemWidth() {
        int[] sacreen = SystemUtils.DisplayUtils.getScreenSize();
        int screenWidth = 480;
        if (sacreen != null && sacreen.length > 0) {
            screenWidth = sacreen[0];
        }
        int gridPadding = SystemUtils.DisplayUtils.dpToPx(55) * 4;
        return (screenWidth - gridPadding) / 10;
    }

    /**
     * Private visibility takes priority, an empty groupId gives a fixed label, and any other case
     * returns task.groupName as it is.
     */
    private String getGroupDisplayName() {
        String visiable = task.visibility;
        String groupId = task.groupId;
        String groupName = task.groupName;
        if ("private".equals(visiable)) {
            groupName = SystemUtils.getString2(R.string.detail_task_3);
        } else if (!StringUtils2.isNotEmpty(groupId)) {
            groupName = SystemUtils.getString2(R.string.detail_task_4);
        }
        return groupName;
    }

    /**
     * executors must be non-null because its size is read. The number of rows is size divided by
     * 4, rounded up; 6 executors give 2 rows.
     */
    private void setupExecutorsGrid(List<TodoTask.TodoExecutor> executors) {

        View view = LayoutInflater.from(this).inflate(R.layout.private_header_grid,
                null);
        executorsGrid = (GridView) view.findViewById(R.id.gridview);

        UserHeaderAdapter userHeaderAdapter = new UserHeaderAdapter(this, executors);
        int itemPadding = getGridItemWidth();
        userHeaderAdapter.setItemPadding(itemPadding);

        executorsGrid.setAdapter(userHeaderAdapter);
        int columNum = 4;
        executorsGrid.setNumColumns(columNum);

        int row = 0;
        if (executors.size() % columNum == 0) {
            row = executors.size() / columNum;
        } else {
            row = executors.size() / columNum + 1;
        }
        int rawHeight = 104;
        int rowHeight = 0;
        // A last row holding a single executor gets a shorter height
        if (executors.size()>1&&executors.size() % columNum == 1) {
            rowHeight = (row - 1) * SystemUtils.DisplayUtils.dpToPx(rawHeight)
                    + SystemUtils.DisplayUtils.dpToPx(81)
                    + SystemUtils.DisplayUtils.dpToPx(30);
        } else {
            rowHeight = row * SystemUtils.DisplayUtils.dpToPx(rawHeight)
                    + SystemUtils.DisplayUtils.dpToPx(30);
        }

        executorsLayout.addView(view);
        LinearLayout.LayoutParams laParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, rowHeight);
        executorsLayout.setLayoutParams(laParams);

        // The grid item width is reused as left and right padding, and the existing top and bottom
        // padding are kept.
        executorsLayout.setPadding(itemPadding, executorsLayout.getPaddingTop(),
                itemPadding, executorsLayout.getPaddingBottom());
    }

    private void setContentText(String content) {
        // The pattern matches the shortest bracketed run with no whitespace, such as "[smile]".
        // Both text setters overwrite contentSpan, so it holds whichever span was built last.
        contentSpan = EmojiHelper.buildEmojiText(this, content, "\\[\\S*?\\]");
        contentText.setText(contentSpan);
    }

    private void setForwardText(String content) {
        contentSpan = EmojiHelper.buildEmojiText(this, content, "\\[\\S*?\\]");
        forwardContentText.setText(contentSpan);
    }

    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        titleBar.setTitleBgColorAndStyle(R.color.fc5, false,
                true);
        titleBar.setSystemStatusBg(this );
        titleBar.setRightBtnStatus(View.INVISIBLE);
        titleBar.setTopTitle(R.string.detail_task_2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 110 && resultCode == Activity.RESULT_OK && data != null) {
            task = (TodoTask) data.getSerializableExtra("task");
            Intent intent = new Intent();
            intent.putExtra("task", task);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
        // super receives every result, including after finish has been called.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.task_detail);
        initTitleBar(this);
        findViews();
        bindTask();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


}
