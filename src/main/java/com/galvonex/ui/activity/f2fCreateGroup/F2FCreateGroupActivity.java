/*
 * Runs a screen where a four-digit code is typed on an on-screen keypad and the people sharing
 * that code are then listed. All network and location work goes to a presenter created in
 * onCreate, which calls back into input, showMembers, showResult, showGroup and the dialog
 * methods. The first showMembers call runs showParticipants, which swaps the keypad for the bottom
 * bar and slides the code row up. After that, the create button asks the presenter for a fresh
 * location. The loadingDialog field is shared: showTitle opens a wait dialog and showProgress
 * closes it.
 */
package com.galvonex.ui.activity.f2fCreateGroup;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.dailog.CommonDialog;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.IntentHelper;
import com.melvenix.android.util.LoadingDialog;
import com.melvenix.android.util.ToastUtils;
import com.dornemex.eas.eclite.model.ChatGroup;
import com.dornemex.eas.eclite.model.Person;
import com.dornemex.eas.eclite.support.dialog.DialogUtils;
import com.galvonex.location.LocationError;
import com.galvonex.permission.PermissionCallback;
import com.galvonex.permission.PermissionUtils;
import com.galvonex.utils.SpaceItemDecoration;

import java.util.List;

public class F2FCreateGroupActivity extends SwipeBackActivity implements CreateGroupContract.CreateGroupView {
    private InputViewGroup inputViewGroup;
    private View keyboardLayout;
    private RecyclerView mRecyclerView;
    private View participantsLayout;
    private RecyclerView participantsView;
    private ParticipantAdapter participantsAdapter;
    private View errorTips;
    private View codeInputTip;
    private Button createButton;
    private View bottomLayout;
    /**
     * Created in onCreate before initView, because initKeyboardView hands the keypad adapter to
     * it; every callback below assumes it is set.
     */
    private CreateGroupContract.CreateGroupPresenter presenter;
    /**
     * Stays null until the first showTitle call, which is why showProgress checks for null.
     */
    private LoadingDialog loadingDialog;
    private TextView joinTips;

    private void initBottomView() {
        bottomLayout = findViewById(R.id.f2f_bottom_layout);
        createButton = (Button) findViewById(R.id.create_button);
        // The create button only asks the presenter to refresh the location; the presenter decides
        // what follows.
        createButton.setOnClickListener(v -> {
            presenter.refreshLocation();
        });
    }

    @Override
    public void showResult(boolean create, String creatorName) {
        // Network replies can arrive after the screen has started closing, so the UI is left alone
        // then.
        if (!isFinishing()) {
            if(create){
                createButton.setText(R.string.f2f_create_ext_group);
            }else{
                createButton.setText(R.string.join_f2f_ext_group);
                // With no creator name a generic tip is shown; otherwise the name is put in front
                // of the tip text.
                if (TextUtils.isEmpty(creatorName)) {
                    joinTips.setText(R.string.f2f_create_group_tips);
                } else {
                    joinTips.setText(creatorName + getString(R.string.f2f_create_group_top_tips));
                }
            }
        }
    }

    @Override
    public void showProgress() {
        // Closes the wait dialog opened by showTitle, and does nothing when none is showing.
        if(loadingDialog != null && loadingDialog.isShowing()){
            loadingDialog.dismiss();
        }
    }

    private void initKeyboardView() {
        keyboardLayout = findViewById(R.id.keyboard_layout);
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // Three columns with vertical scrolling turned off, so the keypad grid stays fixed.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.addItemDecoration(new SpaceItemDecoration(F2FCreateGroupActivity.this));
        KeyboardAdapter areaAdapter = new KeyboardAdapter(this);
        mRecyclerView.setAdapter(areaAdapter);
        // The presenter receives the keypad adapter here, so it must already exist when initView
        // runs.
        presenter.bindKeyboard(areaAdapter);
    }

    private void initErrorViews() {
        errorTips = findViewById(R.id.error_tips);
        codeInputTip = findViewById(R.id.code_input_tip);
        inputViewGroup = (InputViewGroup) findViewById(R.id.code_view);
    }

    private void initParticipantsView() {
        participantsLayout = findViewById(R.id.participants_layout);
        participantsView = (RecyclerView) findViewById(R.id.participants_view);
        // Participants are laid out four per row.
        participantsView.setLayoutManager(new GridLayoutManager(this, 4));
        participantsAdapter = new ParticipantAdapter(this);
        participantsView.setAdapter(participantsAdapter);
        joinTips = (TextView) findViewById(R.id.join_tips);
    }

    private void showParticipants(){
        // The visibility check makes the swap and animation run once; later showMembers calls only
        // pass new members to the adapter.
        if(bottomLayout.getVisibility() != View.VISIBLE){
            // Locks all four digit slots, so further keypad input no longer changes the shown
            // code.
            inputViewGroup.setInputDone();
            bottomLayout.setVisibility(View.VISIBLE);
            keyboardLayout.setVisibility(View.GONE);
            // 76 dp converted to pixels for this display, negated so the code row moves up; at a
            // density of 3 that is -228 px.
            float translateY = -TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 76, getResources().getDisplayMetrics());
            ObjectAnimator translationY = ObjectAnimator.ofFloat(inputViewGroup, "translationY", 0, translateY);
            translationY.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The participant list is shown and refreshed only after the slide ends, so it
                    // does not appear under the moving code row.
                    participantsLayout.setVisibility(View.VISIBLE);
                    participantsAdapter.notifyDataSetChanged();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            translationY.setDuration(500);
            translationY.start();
            // The code hint fades out over the same 500 ms as the slide.
            ObjectAnimator alpha = ObjectAnimator.ofFloat(codeInputTip, "alpha", 1f, 0f);
            alpha.setDuration(500);
            alpha.start();
        }
    }

    /**
     * Must run before any presenter callback, since the callbacks use the views found here;
     * bottomLayout, for example, is read by showParticipants.
     */
    private void initView() {
        initErrorViews();
        initKeyboardView();
        initParticipantsView();
        initBottomView();
    }

    public void attachPresenter(CreateGroupContract.CreateGroupPresenter presenter) {

    }

    @Override
    public void showWeakPin() {
        // The error tip stays visible until the next key press hides it in input.
        errorTips.setVisibility(View.VISIBLE);
        showPinMismatch();
    }

    @Override
    public void showPinMismatch() {
        // Empties the entered code and resets all four digit slots.
        inputViewGroup.clearInputs();
    }

    @Override
    public void resetInput() {
        if(!isFinishing()){
            // Cancel closes the screen, and retry asks the presenter for the location again.
            DialogUtils.showDialog(this, getString(R.string.tip), getString(R.string.get_location_failed_retry), getString(R.string.cancel), new CommonDialog.DialogClickListener() {
                @Override
                public void onButtonClick(View v) {
                    finish();
                }
            }, getString(R.string.retry), new CommonDialog.DialogClickListener() {
                @Override
                public void onButtonClick(View v) {
                    presenter.requestLocation();
                }
            });
        }
    }

    @Override
    public void showCreateDialog() {
        // Called by showGroup after the chat has been opened, so the code screen closes behind it.
        finish();
    }

    @Override
    public void showLocation(LocationError locationError) {
        // A single-button dialog; confirming it closes the screen.
        DialogUtils.showDialog(this, getString(R.string.tip), getString(R.string.yzj_cannot_get_location), getString(R.string.confirm_im), new CommonDialog.DialogClickListener() {
            @Override
            public void onButtonClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        titleBar.setTopTitle(R.string.f2f_create_group);
        titleBar.setLeftBtnText(R.string.cancel);
        // The left title button goes to presenter.createGroup, the same as a back press.
        titleBar.setTopLeftClickListener(v -> {
            presenter.createGroup();
        });
    }

    @Override
    public void showToast(String tips) {
        ToastUtils.showShortToast(F2FCreateGroupActivity.this, tips);
    }

    @Override
    public void showMembers(List<Person> member) {
        if (!isFinishing()) {
            participantsAdapter.setMembers(member);
            showParticipants();
        }
    }

    @Override
    public void input(String num) {
        // Any key press hides the error tip that showWeakPin showed.
        if(errorTips.getVisibility() == View.VISIBLE){
            errorTips.setVisibility(View.GONE);
        }
        inputViewGroup.input(num);
        // The code goes to the presenter when the fourth digit arrives; because InputViewGroup
        // ignores a fifth digit, pressing another digit at length 4 sends the same code again.
        if(inputViewGroup.getData().length() == 4){
            presenter.setPin(inputViewGroup.getData());
        }
    }

    @Override
    public void onBackPressed() {
        // The default back handling is not called, so the presenter decides what a back press
        // does.
        presenter.createGroup();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initTitleBar and initView look up views.
        setContentView(R.layout.act_f2f_create_group);
        initTitleBar(this);
        presenter = new CreateGroupPresenterImpl(this);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes any open wait dialog while the screen is torn down, then calls
        // presenter.loadMembers.
        showProgress();
        presenter.loadMembers();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults, new PermissionCallback() {
            @Override
            public void onPermissionsGranted(int requestCode, List<String> permissions) {
                // Only a grant for request code 1006 starts the presenter; denials are ignored.
                if (requestCode == 1006) {
                    presenter.start();
                }
            }

            @Override
            public void onPermissionsDenied(int requestCode, List<String> permissions) {

            }
        });
    }

    @Override
    public void showTitle(String title) {
        // A new wait dialog opens only when none is showing, so repeated calls keep a single
        // dialog.
        if (loadingDialog == null || !loadingDialog.isShowing()) {
            loadingDialog = DialogUtils.createWaitDialog(this, title, true);
            loadingDialog.show();
        }
    }

    @Override
    public void onResult(CreateGroupContract.CreateGroupPresenter presenter) {
        attachPresenter(presenter);
    }

    @Override
    public void showGroup(ChatGroup group, boolean isCreate) {
        if(!isFinishing()){
            // Order: the presenter is called, the chat is opened, and then this screen finishes
            // through showCreateDialog.
            presenter.loadMembers();
            IntentHelper.openChatAfterCreate(this, group, null, null, isCreate);
            showCreateDialog();
        }
    }
}
