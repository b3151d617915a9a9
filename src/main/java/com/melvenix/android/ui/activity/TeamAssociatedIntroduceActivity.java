/*
 * Introduces team linking. After the view has been laid out, the illustration is resized to a
 * fixed 756:514 ratio. The relation button opens TeamAssociatedActivity and closes this screen.
 */
package com.melvenix.android.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.hqy.yzj.R;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.IntentHelper;
import com.melvenix.android.util.TrackUtils;

public class TeamAssociatedIntroduceActivity extends SwipeBackActivity {

    private ImageView introduceImage;

    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        titleBar.setTopTitle(R.string.associated_team);
        titleBar.getTopRightBtn().setVisibility(View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_associated_team_introduce);
        initTitleBar(this);

        introduceImage = (ImageView) findViewById(R.id.introduce);
        // Posting defers the resize until after layout; the width reads zero before that.
        introduceImage.post(new Runnable() {
            @Override
            public void run() {
                int width = introduceImage.getWidth();
                // Integer arithmetic keeps the 756:514 ratio: a width of 1080 gives 1080*514/756 =
                // 734 after truncation.
                int height = width * 514 / 756;
                // The cast requires the image's parent in act_associated_team_introduce to be a
                // RelativeLayout.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) introduceImage.getLayoutParams();
                params.height = height;
                params.width = width;
                introduceImage.setLayoutParams(params);
            }
        });

        findViewById(R.id.relation).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TrackUtils.reportSimple("team_relation_start");
                IntentHelper.startActivity2(TeamAssociatedIntroduceActivity.this, TeamAssociatedActivity.class);
                // Finishing here means Back from the team list does not return to this
                // introduction.
                finish();
            }
        });
    }

}
