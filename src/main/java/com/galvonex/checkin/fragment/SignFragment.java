/*
 * Hosts a handwriting signature pad and returns the signed image to the calling activity.
 * newInstance packs the settings into fragment arguments, and onCreate reads them once, sets the
 * screen orientation and makes sure the shared static revision object exists. The pad is set up
 * with the pen color and type, plus a pen width scaled from web page width to screen size. The
 * title bar, bound on each resume, wires close and save. Saving stores the bitmap through the
 * revision service, reloads it with Glide at the max size, and finishes with base64, width and
 * height or RESULT_CANCELED.
 */
package com.galvonex.checkin.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.hqy.yzj.R;
import com.melvenix.android.network.RequestManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.ui.KDBaseFragment;
import com.melvenix.android.ui.view2.TitleBar;
import com.melvenix.android.util.DensityUtils;
import com.melvenix.android.util.LoadingDialogHelper;
import com.melvenix.android.util.ToastUtils;
import com.almetix.iapprevision.iAppRevisionUtil;
import com.almetix.iapprevision.iAppRevisionView;
import com.almetix.iapprevision_iwebrevision.iAppRevision;
import com.almetix.iapprevision_iwebrevision.iAppRevision_iWebRevision;
import com.almetix.iapprevision_iwebrevision.iAppRevision_iWebRevisionEx;

import java.io.File;

public class SignFragment extends KDBaseFragment implements View.OnClickListener {
    /**
     * Static, so one instance is shared by every SignFragment; saveSignature uses it only while
     * webRevision is null.
     */
    public static iAppRevision_iWebRevisionEx webRevisionEx;
    public static iAppRevision_iWebRevision webRevision;

    protected TitleBar titleBar;
    private String leftBtnText;
    private iAppRevisionView revisionView;
    private TextView clearButton;
    private TextView penButton;
    private ImageView imageView;
    private int defaultWidth;
    private int defaultHeight;
    private int mMaxWidth;
    private int mMaxHeight;
    private int mPenType;
    private int mPenColor;
    private int penWidth;
    private boolean addStamp = false;
    private String stampText = "";
    private int mOrientation;
    private int webWidth;
    private int webHeight;
    private String userName = "admin";
    private String mUrl = "";
    private String recordId = "";
    private String fieldName = "Consult";

    /**
     * Every key is always written, so the defaults in onCreate's getInt calls only matter for
     * arguments built some other way.
     */
    public static KDBaseFragment newInstance(int maxWidth, int maxHeight, int webWidth, int webHeight, int penType, int penColor, int penWidth, boolean addStamp, String stampText, int orientation, String userName, String url, String recordId, String fieldName) {
        KDBaseFragment fragment = new SignFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("extra_max_width", maxWidth);
        bundle.putInt("extra_max_height", maxHeight);
        bundle.putInt("extra_pen_type", penType);
        bundle.putInt("extra_pen_color", penColor);
        bundle.putInt("extra_pen_width", penWidth);
        bundle.putBoolean("extra_add_stamp", addStamp);
        bundle.putString("extra_stamp_string", stampText);
        bundle.putInt("extra_web_width", webWidth);
        bundle.putInt("extra_web_height", webHeight);
        bundle.putInt("extra_orientation", orientation);
        bundle.putString("extra_user_name", userName);
        bundle.putString("extra_url", url);
        bundle.putString("extra_record_id", recordId);
        bundle.putString("extra_field_name", fieldName);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Chooses a backend by which static field is set: webRevision wins whenever it is non-null.
     * The document is updated only after a successful save, and false is returned if that save
     * fails.
     */
    private boolean saveSignature(String url, String recordId, String userName, String fieldName, Bitmap bitmap) {
        /**
         * 保存签章电子印章
         */
        if (webRevision != null) {
            if (webRevision.saveRevision(recordId, url, bitmap, fieldName, userName, null, false)) {
                webRevision.updateDoc(url, userName, recordId);
                return true;
            }
        } else {
            /**
             * 保存签章电子印章
             */
            if (webRevisionEx.saveRevision(url, recordId, userName, fieldName, bitmap, "0", "" + new DisplayMetrics().density)) {
                webRevisionEx.updateDoc(url, userName, recordId);
                return true;
            }
        }
        return false;
    }

    /**
     * Scales the requested pen width by the ratio of device size to web page width. For example,
     * with a 1080 px wide portrait screen, webWidth 360 and penWidth 10, the result is (int)(1080
     * / 360 × 10) = 30. At 90 or 270 degrees the screen height is used instead of the width, and
     * any other rotation value returns 0.
     */
    private int calcSignScale() {
        int scale = 0;
        int width = DensityUtils.getScreenWidth(getContext());
        int height = DensityUtils.getScreenHeight(getContext());
        int rotation = getActivity().getWindowManager().getDefaultDisplay().getRotation();
        switch (rotation) {
            case Surface.ROTATION_0:
            case Surface.ROTATION_180:
                // The float multiply keeps the ratio fractional until the final cast truncates it
                // toward zero.
                scale = (int) (width * 1.0f / webWidth * penWidth);
                break;
            case Surface.ROTATION_90:
            case Surface.ROTATION_270:
                scale = (int) (height * 1.0f / webWidth * penWidth);
                break;
            default:
                break;
        }
        return scale;
    }

    private void submitSignature() {
        LoadingDialogHelper.getInstance().showDialog(getActivity(), "");
        // The fields below carry state from run to success, since the file path is built in one
        // callback and read in the other.
        RequestManager.request(null, new RequestManager.RequestCallback<Object>() {
            String base64String;
            String filePath;

            Bitmap signBitmap;

            @Override
            public void run(Object data) throws AbsException {
                // Takes the image drawn on the pad, tagged with the user name, as the bitmap to
                // store.
                signBitmap = revisionView.saveRevisionValidImage(userName, false);
                /**
                 * 保存签章电子印章
                 */
                if (!saveSignature(mUrl, recordId, userName, fieldName, signBitmap)) {
                    // The error text comes from the shared revision object, which getRevision
                    // creates if it is still missing.
                    throw new AbsException(getRevision(mUrl, userName).getMessageByCode(iAppRevision.ERROR_CODE));
                }
                revisionView.saveFieldSignBitmap(fieldName, signBitmap);
                // success reads the image back from this path, which is named after the field.
                filePath = mActivity.getFilesDir() + File.separator + fieldName + "tempSignBitmap.png";
            }

            @Override
            public void success(Object data) {
                // Dismissed only if still showing, so a dialog already closed elsewhere is not
                // touched again.
                if(LoadingDialogHelper.getInstance().isShowing()){
                    LoadingDialogHelper.getInstance().dismissDialog();
                }

                //通过filePath加载签名图像并按最大宽高缩放，
                //加载完成后将base64与宽高作为结果返回
                Glide.with(mActivity).load(filePath).asBitmap().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate().override(mMaxWidth, mMaxHeight).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> animation) {
                        base64String = iAppRevisionUtil.getBitmapString(resource);
                        Intent intent = new Intent();
                        intent.putExtra("extra_base64", base64String);
                        // Width and height come from the decoded bitmap, so the caller gets the
                        // size actually encoded, not the requested maximum.
                        intent.putExtra("extra_width", resource.getWidth());
                        intent.putExtra("extra_height", resource.getHeight());
                        getActivity().setResult(Activity.RESULT_OK, intent);
                        getActivity().finish();
                    }
                });
            }

            @Override
            public void fail(Object data, AbsException error) {
                if(LoadingDialogHelper.getInstance().isShowing()){
                    LoadingDialogHelper.getInstance().dismissDialog();
                }
                // On failure the activity says why and closes with no result data.
                ToastUtils.showShortToast(mActivity, error.getMessage());
                getActivity().setResult(Activity.RESULT_CANCELED);
                getActivity().finish();
            }
        });
    }
    /**
     * Creates and licenses the shared instance only on the first call. Later calls return it
     * unchanged whatever user name they pass.
     */
    private iAppRevision getRevision(String url, String userName) {
        if (webRevision == null) {
            webRevision = new iAppRevision_iWebRevision();
            webRevision.setCopyRight(getActivity(), "YOUR_IAPPREVISION_COPYRIGHT_KEY", userName);
        }
        return webRevision;
    }

    private void initViews(View view) {
        revisionView = (iAppRevisionView) view.findViewById(R.id.revision_view);
        revisionView.setCopyRight(getActivity(), "YOUR_IAPPREVISION_COPYRIGHT_KEY");
        //配置签名：笔颜色、笔粗细、笔形
        revisionView.configSign(mPenColor, calcSignScale(), mPenType);
        revisionView.setFieldName(fieldName);
        //添加印章文字
        if(addStamp) {
            // Stamp text is applied only when the stamp flag was passed as true.
            revisionView.setStampText(this.stampText);
        }
        revisionView.useWriteSign();

        clearButton = (TextView) view.findViewById(R.id.clear);
        penButton = (TextView) view.findViewById(R.id.pen);
        imageView = (ImageView) view.findViewById(R.id.image);
        clearButton.setOnClickListener(this);
        penButton.setOnClickListener(this);
    }

    protected void initTitleBar() {
        titleBar.setBtnStyleDark(true);
        leftBtnText = getString(R.string.sign_close);
        // A non-empty BUNDLE_TITLEBAR_TITLE extra on the host intent replaces the default close
        // label.
        if (this.getActivity().getIntent() != null) {
            String left = this.getActivity().getIntent().getStringExtra("BUNDLE_TITLEBAR_TITLE");
            if (!TextUtils.isEmpty(left)) {
                leftBtnText = left;
            }
        }
        titleBar.setLeftBtnText(leftBtnText);
        titleBar.setLeftBtnEnable(true);
        titleBar.setRightBtnText(R.string.sign_save);
        titleBar.setRightBtnEnable(true);
        titleBar.setTopTitle(R.string.sign_title);
        titleBar.setTopLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        titleBar.setTopRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitSignature();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the clear id acts here. Other ids, the pen button among them, fall through to
        // default.
        switch (v.getId()) {
            case R.id.clear:
                revisionView.clearSign();
                break;
            default:
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Recomputes the pen scale because calcSignScale reads the current rotation and switches
        // between screen width and height. Orientations other than landscape and portrait keep the
        // old pen settings.
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
            case Configuration.ORIENTATION_PORTRAIT:
                revisionView.configSign(mPenColor, calcSignScale(), mPenType);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        defaultWidth = DensityUtils.getScreenWidth(getContext());
        defaultHeight = DensityUtils.getScreenHeight(getContext());

        if (getArguments() != null) {
            // Screen size is the fallback when a key is absent, so by default the output is never
            // larger than the display.
            mMaxWidth = getArguments().getInt("extra_max_width", defaultWidth);
            mMaxHeight = getArguments().getInt("extra_max_height", defaultHeight);
            webWidth = getArguments().getInt("extra_web_width", defaultWidth);
            // A stored 0 width is replaced by the screen width, which keeps calcSignScale's
            // divisor nonzero.
            if (webWidth == 0) {
                webWidth = DensityUtils.getScreenWidth(getContext());
            }
            if (webHeight == 0) {
                webHeight = DensityUtils.getScreenHeight(getContext());
            }
            webHeight = getArguments().getInt("extra_web_height", defaultHeight);
            mPenType = getArguments().getInt("extra_pen_type", 0);
            mPenColor = getArguments().getInt("extra_pen_color", Color.BLACK);
            penWidth = getArguments().getInt("extra_pen_width", 10);
            addStamp = getArguments().getBoolean("extra_add_stamp");
            stampText = getArguments().getString("extra_stamp_string");
            mOrientation = getArguments().getInt("extra_orientation");
            userName = getArguments().getString("extra_user_name");
            mUrl = getArguments().getString("extra_url");
            recordId = getArguments().getString("extra_record_id");
            fieldName = getArguments().getString("extra_field_name");
        } else {
            mMaxWidth = defaultWidth;
            mMaxHeight = defaultHeight;
            webWidth = defaultWidth;
            webHeight = defaultHeight;
            mPenType = 0;
            mPenColor = Color.BLACK;
            penWidth = 10;
            mOrientation = 0;
        }
        // 0 lets the sensor rotate freely, 1 locks landscape, 2 locks portrait. Any other value
        // leaves the activity's current setting alone.
        switch (mOrientation) {
            case 0:
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                break;
            case 1:
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            case 2:
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            default:
                break;
        }
        // A retained instance keeps these fields across activity recreation, so onCreate does not
        // read the arguments again after a rotation.
        setRetainInstance(true);
        // Called here so the shared revision object exists before any save or error lookup needs
        // it.
        getRevision(mUrl, userName);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fag_sign, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume because the title bar belongs to the activity layout, which may be
        // recreated while this fragment is retained.
        bindTitleBar(getActivity());
    }

    protected void bindTitleBar(Activity activity) {
        titleBar = (TitleBar) activity.findViewById(R.id.titlebar);
        // With no title bar in the activity layout, there are no close or save buttons, and
        // submitSignature is never reached.
        if (titleBar != null) {
            initTitleBar();
        }
    }
}
