/*
 * Manages the user's custom emotion images in a four-column grid and serves as the view for an
 * EmotionEditPresenter. Tapping the add cell asks the presenter to check the limit. hideProgress,
 * one of the view callbacks, opens an image picker. Picked GIFs up to 500 KB are uploaded as they
 * are; other images are scaled to 280x280 with Glide, saved locally and then uploaded. The title's
 * right button toggles the presenter's edit mode, the remove button deletes the selection after
 * confirmation, and the lifecycle callbacks are forwarded to the presenter.
 */
package com.melvenix.android.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.Glide;
import com.hqy.yzj.R;
import com.melvenix.android.dailog.DialogUtils.DialogClickListener;
import com.melvenix.android.image.BitmapUtils;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.adapter.EmotionEditAdapter;
import com.melvenix.android.ui.model.ContactFolder;
import com.melvenix.android.ui.presenter.EmotionEditPresenter;
import com.melvenix.android.ui.presenter.SelectListView;
import com.melvenix.android.ui.view.ListLoadView;
import com.melvenix.android.util.DensityUtils;
import com.melvenix.android.util.LoadingDialogHelper;
import com.melvenix.android.util.ToastUtils;
import com.dornemex.eas.eclite.support.dialog.DialogUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class EmotionEditActivity extends SwipeBackActivity implements View.OnClickListener, ListLoadView {

    private EmotionEditAdapter adapter;

    private RecyclerView       galleryGrid;
    // 选中个数
    private TextView           countView;
    // 移除表情
    private TextView           removeView;
    // 底部工具条
    private View               bottomBar;

    private SelectListView     presenter;
    private final String       pictureAction   = "getPicture";
    /**
     * Request code for the picker; onActivityResult only handles results that carry it.
     */
    private final int          pickRequestCode = 0;

    private void initViews() {
        countView = (TextView) findViewById(R.id.tv_count);
        removeView = (TextView) findViewById(R.id.tv_remove);
        removeView.setOnClickListener(this);
        bottomBar = findViewById(R.id.bottom_bar);

        galleryGrid = (RecyclerView) findViewById(R.id.gallery_grid);
        // Four columns that scroll vertically.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        galleryGrid.setLayoutManager(layoutManager);

        adapter = new EmotionEditAdapter(EmotionEditActivity.this);
        galleryGrid.setAdapter(adapter);
        adapter.setListener(new EmotionEditAdapter.SelectCallback() {
            @Override
            public void onSelect(Object item) {
                handleSelection((ContactFolder) item);
            }

            public void handleSelection(ContactFolder selected) {
                // The add cell triggers the limit check; any other cell passes the adapter's
                // current list to presenter.setFolders after the tap.
                if (selected.getItemType() == ContactFolder.ItemType.Add) {
                    presenter.checkEmotionLimit();
                } else {
                    presenter.setFolders(adapter.getData());
                }
            }

        });
    }

    /**
     * This callback dismisses the shared loading dialog.
     */
    @Override
    public void showProgress() {
        LoadingDialogHelper.getInstance().dismissDialog();
    }

    @Override
    public void hideProgress() {
        // Opens the picker built by DensityUtils.createPickImageIntent. A null intent does
        // nothing, and a launch failure is only printed.
        Intent intent = DensityUtils.createPickImageIntent(EmotionEditActivity.this);
        if (intent != null) {
            try {
                startActivityForResult(intent, pickRequestCode);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void showMessage(String message) {
        ToastUtils.showShortToast(EmotionEditActivity.this, message);
    }

    @Override
    public void showItems(List<ContactFolder> data) {
      adapter.setData(data);
      adapter.notifyDataSetChanged();
    }

    /**
     * Applies the presenter's state: count text, remove button text and enabled flag, and a bottom
     * bar that is either visible or gone.
     */
    @Override
    public void onResult(String s, String s2, boolean removeEnabled, boolean isBottomVisiable) {
      countView.setText(s);
      removeView.setText(s2);
      removeView.setEnabled(removeEnabled);
      bottomBar.setVisibility(isBottomVisiable ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        titleBar.setTopTitle(R.string.emotion_edit_title);
        titleBar.setRightBtnText(R.string.emotion_edit_right_button_text);

        titleBar.setTopRightClickListener(new View.OnClickListener() {
            @Override
          public void onClick(View v) {
            // Toggles edit mode and swaps the right button text between the edit label and cancel
            // to match.
            if (presenter.isEditMode()) {
              presenter.setEditMode(false);
              titleBar.setRightBtnText(R.string.emotion_edit_right_button_text);
            } else {
              presenter.setEditMode(true);
              titleBar.setRightBtnText(R.string.btn_cancel);
            }
          }
        });

        titleBar.setTopLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              EmotionEditActivity.this.onBackPressed();
            }
        });

    }

    @Override
    public void showFailure(String message) {
      // Failures are shown through the loading dialog helper with the message, not as a toast.
      LoadingDialogHelper.getInstance().showDialog(EmotionEditActivity.this, message);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picks are ignored before the request code is checked.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == pickRequestCode) {
            Uri uri = data.getData();
            // Resolves the content Uri to a file path; if that file does not exist, the result is
            // dropped silently.
            String imagePath = com.welrirex.imagechoose.util.FilePathResolver.getPath(EmotionEditActivity.this, uri);
            File gifFile = new File(imagePath);
            if (gifFile.exists()) {
                String fileName = gifFile.getName();
                // 没有扩展名的文件按普通图片处理
                int dotIndex = fileName.lastIndexOf(".");
                // The suffix includes the dot and is lowercased. "Smile.GIF" gives ".gif" and
                // takes the GIF path, while "photo" with no dot gives "" and goes to the scaling
                // path.
                String suffix = dotIndex < 0 ? "" : fileName.substring(dotIndex,
                    fileName.length()).toLowerCase();
                if (suffix.equals(".gif")) {
                    // The limit is 500 * 1024 = 512000 bytes; a larger GIF gets a toast and is not
                    // uploaded.
                    if (gifFile.length() > 500 * 1024) {
                        ToastUtils.showShortToast(EmotionEditActivity.this,
                            getString(R.string.ext_101));
                        return;
                    }
                    // 调上传
                    presenter.uploadEmotion(imagePath);
                } else {
                    // 缩放图片后保存到本地路径
                    Glide.with(EmotionEditActivity.this).load(uri).asBitmap().skipMemoryCache(true)
                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                        .override(280, 280)
                        .into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {

                          // Glide delivers the bitmap here, loaded with both memory and disk
                          // caching off and sized to 280x280. It is saved under a name made of the
                          // literal IMG, an underscore and the current time as yyyyMMdd_HHmmss,
                          // and the returned path is uploaded.
                          @Override
                          public void onResourceReady(Bitmap bitmap,
                                        GlideAnimation<? super Bitmap> arg1) {
                            Date date = new Date(System.currentTimeMillis());
                            SimpleDateFormat dateFormat = new SimpleDateFormat(
                                "'IMG'_yyyyMMdd_HHmmss");
                            String fileName = dateFormat.format(date);
                            String compressPath = BitmapUtils.saveBitmap(fileName,
                                100, bitmap);
                            presenter.uploadEmotion(compressPath);
                          }
                        });
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
      switch (v.getId()) {
        case R.id.tv_remove:
          DialogUtils
              .showDialog(EmotionEditActivity.this, getString(R.string.ext_102),
                  "", getString(R.string.cancel), null, getString(R.string.sure),
                  new DialogClickListener() {
                    @Override
                    public void onButtonClick(View button) {
                      // After confirmation the selection is deleted, edit mode ends, and the right
                      // button text is reset to match.
                      presenter.deleteSelected();
                      presenter.setEditMode(false);
                      titleBar.setRightBtnText(R.string.emotion_edit_right_button_text);
                    }
                  });
          break;

        default:
          break;
      }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.act_emotion_edit_layout);
      initTitleBar(this);
      initViews();

      // The presenter is created after initViews and receives this view right after its own
      // onCreate.
      presenter = new EmotionEditPresenter();
      presenter.onCreate();
      presenter.setView(this);
    }

    @Override
    protected void onDestroy() {
      super.onDestroy();
      presenter.onDestroy();
    }

    @Override
    protected void onPause() {
      super.onPause();
      presenter.onPause();
    }

    @Override
    protected void onResume() {
      super.onResume();
      presenter.onResume();
    }

    @Override
    protected void onStop() {
      super.onStop();
      presenter.onStop();
    }
}
