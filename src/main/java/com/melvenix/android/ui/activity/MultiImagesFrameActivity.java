/*
 * Shows a full-screen, swipeable gallery of images handed over in an Intent, built either from a
 * PhotoInfo list (chat or server images) or from a "pictures" PicInfo list used by the
 * single-picture and JS-bridge entry points. onCreate reads every extra, turns the chosen list
 * into galleryItems and calls setupGallery, which styles the buttons and applies the visibility
 * flags; onItemChanged applies the same kind of rules again on each page change. The "more" button
 * and long press open an action menu whose entries are ordered by rank pairs in menuOrder; when a
 * cached file for the image exists, a QR scan runs and can add a QR entry to the open dialog. The
 * "original" button downloads the full image and swaps it into the current item. imageInfoList,
 * galleryItems and currentIndex are kept index-aligned, and an event-bus subscriber removes or
 * closes on withdrawn messages.
 */
package com.melvenix.android.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.hqy.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.dailog.DialogUtils.DialogClickListener;
import com.melvenix.android.dailog.ListDialog;
import com.melvenix.android.domain.KdFile;
import com.melvenix.android.image.BitmapUtils;
import com.melvenix.android.image.ImageLoader;
import com.melvenix.android.model.EntityHolder;
import com.melvenix.android.network.RequestManager;
import com.melvenix.android.ui.KDBaseActivity;
import com.melvenix.android.util.BusProvider;
import com.melvenix.android.util.FileUtils2;
import com.melvenix.android.util.IntentHelper;
import com.melvenix.android.util.ToastUtils;
import com.dornemex.eas.eclite.media.ImageSizes;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.model.Message2;
import com.dornemex.eas.eclite.support.dialog.DialogUtils;
import com.dornemex.eas.eclite.ui.ChatFilesActivity;
import com.dornemex.eas.eclite.ui.image.util.ImageUtils;
import com.melvenix.android.util.StringUtils2;
import com.galvonex.im.chat.entity.MessageDirectionHelper;
import com.galvonex.im.chat.entity.WithdrawInfo;
import com.galvonex.im.message.FavoriteHelper;
import com.galvonex.qrcode.QrCodeResult;
import com.galvonex.scan.callback.QrcodeCallback;
import com.galvonex.scan.decode.QrcodeEncoder;
import com.galvonex.utils.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import ru.truba.touchgallery.TouchView.KDGalleryView;
import ru.truba.touchgallery.TouchView.KDUrlTouchImageView;
import ru.truba.touchgallery.model.ImageItem;
import ru.truba.touchgallery.model.MediaItem;
import ru.truba.touchgallery.model.PhotoInfo;
import ru.truba.touchgallery.model.PicInfo;
import ru.truba.touchgallery.integration.GlideCacheFiles;
import ru.truba.touchgallery.util.FileNameGenerator;
import ru.truba.touchgallery.util.Md5FileNameGenerator;

/**
 * 图片浏览
 */
public class MultiImagesFrameActivity extends KDBaseActivity implements
        View.OnClickListener, KDGalleryView.OnItemChangeListener {
    /**
     * 显示
     */
    public static void launch(Activity ctx,
            String publicId,
            ArrayList<PhotoInfo> imageInfoList,
            int clickPositon) {
        // Passes isFromColleague as false; launchForward then passes showColleagueBtn as true, so
        // the collect entry can appear for server images.
        launchForward(ctx, publicId, imageInfoList, clickPositon, false);
    }

    public static void launchForward(Activity ctx,
            String publicId,
            ArrayList<PhotoInfo> imageInfoList,
            int clickPositon,
            boolean isFromColleague) {
        // Always enables the colleague button; callers that need it hidden use launchWithColleague
        // directly.
        launchWithColleague(ctx, publicId, imageInfoList, clickPositon, isFromColleague, true);
    }

    /**
     * 群文件跳转
     */
    public static void launchWithGroup(Activity ctx,
            String publicId,
            ArrayList<PhotoInfo> imageInfoList,
            int clickPositon,
            boolean isFromColleague,
            String groupId) {
        // No show_colleague_btn extra is set here, so onCreate falls back to its default of true.
        Intent i = new Intent();
        i.setClass(ctx, MultiImagesFrameActivity.class);
        i.putExtra("extra_publicId", publicId);
        i.putExtra("extra_imageinfo_list", imageInfoList);
        i.putExtra("extra_forward_isfromcolleague", isFromColleague);
        // Only a non-empty group id is stored, and setupGallery shows the group-files button only
        // when this extra is present and non-empty.
        if (!TextUtils.isEmpty(groupId)) {
            i.putExtra("intent_group_id", groupId);
        }
        i.putExtra("click_positon", clickPositon);
        ctx.startActivity(i);
        ctx.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    /**
     * Same as launchWithGroup but also sets the colleague-button flag explicitly instead of
     * relying on the default in onCreate.
     */
    public static void launchWithGroupAndColleague(Activity ctx, String publicId, ArrayList<PhotoInfo>
            imageInfoList, int clickPositon, boolean isFromColleague, String groupId, boolean showColleagueBtn) {
        Intent i = new Intent();
        i.setClass(ctx, MultiImagesFrameActivity.class);
        i.putExtra("extra_publicId", publicId);
        i.putExtra("extra_imageinfo_list", imageInfoList);
        i.putExtra("extra_forward_isfromcolleague", isFromColleague);
        if (!TextUtils.isEmpty(groupId)) {
            i.putExtra("intent_group_id", groupId);
        }
        i.putExtra("show_colleague_btn", showColleagueBtn);//「为了同事什么什么」按钮的显示逻辑
        i.putExtra("click_positon", clickPositon);
        ctx.startActivity(i);
        ctx.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    /**
     * @param showColleagueBtn 「为了同事什么什么」按钮的显示逻辑
     */
    public static void launchWithColleague(Activity ctx,
            String publicId,
            ArrayList<PhotoInfo> imageInfoList,
            int clickPositon,
            boolean isFromColleague,
            boolean showColleagueBtn) {
        // No group id is passed, so setupGallery leaves the group-files button as the layout
        // defines it.
        Intent i = new Intent();
        i.setClass(ctx, MultiImagesFrameActivity.class);
        i.putExtra("extra_publicId", publicId);
        i.putExtra("extra_imageinfo_list", imageInfoList);
        i.putExtra("extra_forward_isfromcolleague", isFromColleague);
        i.putExtra("show_colleague_btn", showColleagueBtn);
        i.putExtra("click_positon", clickPositon);
        ctx.startActivity(i);
        ctx.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    /**
     * Takes a plain Context, so no transition override is applied here.
     */
    public static void launchShowOriginal(Context ctx,
            String publicId,
            ArrayList<PhotoInfo> imageInfoList,
            int clickPositon) {
        Intent i = new Intent();
        i.setClass(ctx, MultiImagesFrameActivity.class);
        i.putExtra("extra_publicId", publicId);
        i.putExtra("extra_imageinfo_list", imageInfoList);
        i.putExtra("extra_forward_isfromcolleague", false);
        // Buttons are switched off, but show_original makes setupGallery and onItemChanged force
        // the original text visible again and keep the save button gone.
        i.putExtra("extra_buttons", false);
        i.putExtra("show_colleague_btn", false);
        i.putExtra("click_positon", clickPositon);
        i.putExtra("show_original", true);
        ctx.startActivity(i);
    }

    /**
     * 查看大图，只传入一张图片的url
     */
    public static void launchSinglePicture(Activity activity, String originPicUrl) {
        // An empty URL starts nothing.
        if (!TextUtils.isEmpty(originPicUrl)) {
            // Goes through the "pictures" path of onCreate. With no thumbnail, onCreate uses
            // original_pic as the item data. No ori-button or JS-bridge flag is set, so
            // imageInfoList stays null and the download and menu actions return early.
            PicInfo info = new PicInfo();
            info.original_pic = originPicUrl;
            info.contentType = "image/jpg";
            ArrayList<PicInfo> imageInfoList = new ArrayList<>(1);
            imageInfoList.add(info);
            Intent i = new Intent(activity, MultiImagesFrameActivity.class);
            i.putExtra("click_positon", 0);
            i.putExtra("pictures", imageInfoList);
            i.putExtra("extra_buttons", false);
            i.putExtra("extra_index", false);
            activity.startActivity(i);
        }
    }

    /**
     * Passed to BitmapUtils both to build image URLs and to check whether an original is already
     * cached.
     */
    private String publicId;

    private KDGalleryView galleryView; // 主视图

    /**
     * Index-aligned with galleryItems. In the pictures path it is null unless setupGallery
     * rebuilds it, and every method that reads it checks for null first.
     */
    private ArrayList<PhotoInfo> imageInfoList;

    /**
     * Set from extra_read_only. It hides the save button and keeps save_to_local out of menuOrder
     * and menuItems.
     */
    private boolean readOnly;

    /**
     * Index of the page on screen. It starts at click_positon (-1 when the extra is missing), is
     * updated by onItemChanged and is moved back by WithdrawReceiver when an earlier item is
     * removed.
     */
    private int currentIndex = 0;

    /**
     * Items handed to the gallery view. downloadOriginal mutates their data, and WithdrawReceiver
     * removes entries from the list the view returns.
     */
    private List<MediaItem> galleryItems = null;

    private boolean buttonsVisible;

    private boolean indexVisible;
    // 判断是否来自同事
    private boolean forwardFromColleague = false;

    private String groupId;
    private boolean showColleagueButton;
    // 判断是否来自userinfo页的查看大图
    private boolean fromUserInfo = false;
    private boolean hasExtraFlag = false;
    /**
     * From extra_ori_btn. When set, setupGallery rebuilds imageInfoList as server images and both
     * setup paths keep the original text visible.
     */
    private boolean oriButtonEnabled;

    /**
     * Created on the first menu request and reused afterwards. updateMenu refreshes it only while
     * it is showing.
     */
    private ListDialog actionDialog;
    /**
     * Cancelled in onPause through the request executor.
     */
    private int lastRequestId = -1;
    /**
     * Maps a string resource id to a pair of (sort rank, resource id). Ranks 0 to 4 fix the order
     * forward, collect, save, QR, cancel, whatever order items are added in.
     */
    private Map<Integer, Pair<Integer, Integer>> menuOrder = new HashMap<>();
    /**
     * Rebuilt on each menu request and replaced by updateMenu when a QR scan succeeds while the
     * menu is open.
     */
    private List<Pair<Integer, Integer>> menuItems;
    /**
     * Text of the last decoded QR code. The QR menu entry reads it.
     */
    private String qrCodeText;
    private boolean showOriginal;

    /**
     * Produces the MD5-based cache name that showActionMenu looks up under FileUtils2.imagesDir.
     */
    FileNameGenerator fileNameGenerator = new Md5FileNameGenerator();

    /**
     * Needs galleryItems and all intent flags already set by onCreate. Each visibility rule below
     * can override the ones before it, so their order decides the final state: the buttonsVisible
     * rule first, then oriButtonEnabled and showOriginal, then the JS-bridge rule, and readOnly
     * applied last after setData.
     */
    private void setupGallery() {
        galleryView = findViewById(R.id.gallery);

        if (fromUserInfo) {
            galleryView.getMulti_images_frame_root().setBackgroundColor(
                    getResources().getColor(R.color.full_black));
        }
        // 更多
        galleryView.saveButton.setText(getString(R.string.more));
        galleryView.saveButton.setTextColor(getResources().getColor(
                R.color.fc6));
        galleryView.saveButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimensionPixelSize(R.dimen.common_font_fs6));
        galleryView.saveButton.setBackgroundResource(R.drawable.pic_frame_background);

        // 原图
        galleryView.originalText.setText(getString(R.string.see_original_picture));
        galleryView.originalText.setTextColor(getResources().getColor(
                R.color.fc6));
        galleryView.originalText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimensionPixelSize(R.dimen.common_font_fs6));
        galleryView.originalText.setBackgroundResource(R.drawable.pic_frame_background);

        // 图片索引
        galleryView.indicatorText.setTextColor(getResources().getColor(
                R.color.fc6));
        galleryView.indicatorText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimensionPixelSize(R.dimen.common_font_fs6));
        galleryView.indicatorText.setBackgroundResource(R.drawable.pic_frame_background);

        galleryView.saveButton.setOnClickListener(this);
        galleryView.originalText.setOnClickListener(this);

        // 相关群文件
        galleryView.goToGroupPic.setOnClickListener(this);

        // Registers this activity as the item-change listener, so onItemChanged is called for page
        // changes.
        galleryView.setFileNameGenerator(ImageLoader.createGalleryFactory());
        galleryView.setOnItemChangeListener(this);

        // 处理图标显示
        if (!buttonsVisible) {
            galleryView.saveButton.setVisibility(View.GONE);
            galleryView.originalText.setVisibility(View.GONE);
        }

        if (!indexVisible) {
            galleryView.indicatorText.setVisibility(View.GONE);
        }

        // Rebuilds imageInfoList from galleryItems. An item tagged under key 1 reuses its
        // PhotoInfo, which is the same object as in the intent list, while an untagged item from
        // the pictures path gets a fresh PhotoInfo copied from the item's thumbnail, data and MIME
        // type.
        if (oriButtonEnabled) {
            galleryView.saveButton.setVisibility(View.GONE);
            galleryView.originalText.setVisibility(View.VISIBLE);
            imageInfoList = new ArrayList<>();
            for (int i = 0; i < galleryItems.size(); i++) {
                final ImageItem item = (ImageItem) galleryItems.get(i);
                PhotoInfo info = new PhotoInfo();
                if (item.getTag(1) != null) {
                    info = (PhotoInfo) item.getTag(1);

                } else {
                    info.mSmallUrl = item.getThumbnail();
                    info.mUrl = item.getData();
                    info.mContentType = item.getMimeType();
                }
                imageInfoList.add(info);
            }

            for (int i = 0; i < galleryItems.size(); i++) {
                imageInfoList.get(i).fromServer = 1;
                if (!TextUtils.isEmpty(imageInfoList.get(i).mUrl) && imageInfoList.get(i).mUrl.contains("/")) {
                    String[] strings = imageInfoList.get(i).mUrl.split("/");
                    imageInfoList.get(i).idOnServer = strings[strings.length - 1];
                }
            }
        }
        if (showOriginal) {
            galleryView.saveButton.setVisibility(View.GONE);
            galleryView.originalText.setVisibility(View.VISIBLE);
        }

        // Same rebuild as above, but fromServer is set to -1 and the size is copied. The GIF flag
        // is read from pictures at the same index, so this relies on galleryItems having been
        // built from pictures in the same order.
        if (fromJsBridge && buttonsVisible) {
            galleryView.saveButton.setVisibility(View.VISIBLE);
            imageInfoList = new ArrayList<>();
            for (int i = 0; i < galleryItems.size(); i++) {
                final ImageItem item = (ImageItem) galleryItems.get(i);
                PhotoInfo info = new PhotoInfo();
                if (item.getTag(1) != null) {
                    info = (PhotoInfo) item.getTag(1);
                } else {
                    info.mSmallUrl = item.getThumbnail();
                    info.mUrl = item.getData();
                    info.mContentType = item.getMimeType();
                    info.mSize = item.getSize();
                }
                imageInfoList.add(info);
            }

            for (int i = 0; i < galleryItems.size(); i++) {
                imageInfoList.get(i).fromServer = -1;
                imageInfoList.get(i).isGifType = "image/gif".equals(pictures.get(i).contentType) ? 1 : 0;
            }
        }

        if (!TextUtils.isEmpty(groupId)) {
            galleryView.goToGroupPic.setVisibility(View.VISIBLE);
        }

        // 初始化
        galleryView.setData(galleryItems);
        galleryView.setCurrentIndex(currentIndex);
        // Applied last so read-only wins over the JS-bridge rule that forces the save button
        // visible.
        if (readOnly) {
            galleryView.saveButton.setVisibility(View.GONE);
        }
    }

    /**
     * 相关群文件
     */
    private void openChatFiles() {
        Intent intent = new Intent(this,
                ChatFilesActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("extra_groupid", groupId);
        // Opens the chat files screen for this group on tab 2.
        bundle.putInt("tab_position", 2);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * 下载原图
     */
    private void downloadOriginal() {
        // Null in the pictures path when neither rebuild flag was set, so the button does nothing
        // there.
        if (imageInfoList == null) {
            return;
        }

        final int currentItem = galleryView.getCurrentItem();
        // Default URL built with fromServer 0 and size 0 x 0. Server images replace it with the
        // "original" file URL, and JS-bridge images replace it with the PicInfo original_pic.
        String url = BitmapUtils.getImageUrl(0, imageInfoList.get
                (currentItem).isGifType, publicId, imageInfoList.get(currentItem).idOnServer, 0, 0);
        if (imageInfoList.get(galleryView.getCurrentItem()).fromServer == 1) {
            url = ImageLoader.buildFileUrl(
                    imageInfoList.get(currentItem).idOnServer, "original");
        } else if (fromJsBridge) {
            // 来自于Js Bridge的逻辑，直接使用给出的图片的original地址
            url = pictures.get(currentItem).original_pic;
        }
        if (galleryItems != null) {
            final String oldUrl = galleryItems.get(galleryView.getCurrentItem())
                    .getData();
            final int oldResidence = currentIndex;
            final String newUrl = url;
            // Swapping the item's data makes onItemChanged's JS-bridge check see the original URL
            // and hide the button. It also makes the adapter refresh, notified below, show the new
            // URL.
            galleryItems.get(galleryView.getCurrentItem()).setData(newUrl);

            // Assumes the current page view is a KDUrlTouchImageView, as the onResourceReady
            // callback below does too.
            final ImageView imageView = ((KDUrlTouchImageView) galleryView.getCurrentView()).getImageView();
            ImageLoader.loadFileWithProgress(MelvenixApplication.getContext(), newUrl, new ImageLoader
                    .FileLoadCallback() {
                @Override
                public void onLoadStarted() {
                    // Showing the text at start lets onProgress write the percentage into it.
                    galleryView.originalText.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadCleared() {

                }

                @Override
                public void onLoadFailed() {
                    // Failure shows the has_done text for one second, then hides the text with
                    // INVISIBLE so it keeps its layout space.
                    galleryView.originalText.setText(R.string.has_done);
                    galleryView.originalText.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            galleryView.originalText.setVisibility(View.INVISIBLE);
                        }
                    }, 1000);
                }

                @Override
                public void onResourceReady(File resource, com.bumptech.glide.request.animation.GlideAnimation<? super File> glideAnimation) {
                    ((KDUrlTouchImageView) galleryView.getCurrentView()).setOriginalPath(resource);
                }

                @Override
                public void onProgress(long loaded, long total) {
                    // Divides by the larger of total and loaded, so the figure never goes over
                    // 100. For example, 512 of 2048 bytes gives "25.0%", and a total smaller than
                    // loaded shows "100.0%".
                    String result = String.format("%.1f%%", loaded * 100f / (total >= loaded ? total : loaded));
                    galleryView.originalText.setText(result);
                }
            });

            galleryView.galleryAdapter.notifyDataSetChanged();
        }
    }

    private void showActionMenu() {
        // Needs imageInfoList to line up with the gallery pages. A null list, an out-of-range page
        // or a secret file opens no menu.
        int position = galleryView.getCurrentItem();

        if (imageInfoList == null) {
            return;
        }
        if (imageInfoList.size() - 1 < position) {
            return;
        }
        if (imageInfoList.get(position).isSecFile) {
            return;
        }
        if (actionDialog == null) {
            actionDialog = new ListDialog(this);
        }
        menuItems = new ArrayList<>();
        // Forward, and collect when the colleague button is allowed, are offered only for server
        // images (fromServer == 1).
        if (1 == imageInfoList.get(position).fromServer) {
            menuItems.add(menuOrder.get(R.string.titlebar_popupwinodw_item_zf));
            if (showColleagueButton) {
                menuItems.add(menuOrder.get(R.string.titlebar_popupwinodw_item_sc));
            }
        }
        // Looks for the image in the app's own MD5-named cache first, then in Glide's cache. A
        // file found in either place enables the QR scan.
        String md5CacheName = fileNameGenerator.generateName(imageInfoList.get
                (position).mUrl);
        String cacheFileName = FileUtils2.imagesDir + md5CacheName;
        File file = new File(cacheFileName);
        if (file == null || !file.exists()) {
            file = GlideCacheFiles.getCacheFileForUrl(this, imageInfoList.get
                    (position).mUrl);
        }
        if (!readOnly) {
            menuItems.add(menuOrder.get(R.string.save_to_local));
        }
        menuItems.add(menuOrder.get(R.string.btn_dialog_cancel));

        // Cancel is always added, so a size above 1 means at least one real action exists. A menu
        // with only cancel is never shown.
        if (menuItems.size() > 1) {
            if (file != null && file.exists()) {
                scanQrCode(file.getAbsolutePath(), position);
            } else {
                showMenuDialog(position);
            }
        }

    }

    /**
     * 扫描本地二维码
     */
    private void scanQrCode(String filePath, final int position) {
        // Shows the menu before decoding starts, so a later result can change the open dialog
        // through updateMenu.
        showMenuDialog(position);
        QrcodeCallback callback = new QrcodeCallback() {
            private boolean scanned = false;

            @Override
            public void onScanProgress(int i, Object result) {
                Logger.debug("MultiImagesFrameActivity", "onResultSuccess" + result);
                // Updates the menu only if the user is still on the scanned page, so a late result
                // cannot attach a QR entry to another image.
                if (galleryView.getCurrentItem() == position) {
                    updateMenu(position, result);
                }
                // A null result from the file decoder falls back to decoding the bitmap on screen.
                // A decode error below does the same.
                if (result == null) {
                    scanCurrentImage(position);
                }
            }

            @Override
            public void onScanComplete() {
                Logger.debug("MultiImagesFrameActivity", "onRescanCode");
            }

            @Override
            public void onScanError(String msg) {
                Logger.debug("MultiImagesFrameActivity", "onResultFail" + msg);
                scanCurrentImage(position);
            }
        };
        QrcodeEncoder.newUrlDecoder(filePath).registerListener(callback);
    }

    /**
     * Orders entries by rank. Subtraction cannot overflow because ranks are 0 to 4.
     */
    private Comparator<Pair<Integer, Integer>> pairComparator = new Comparator<Pair<Integer, Integer>>() {
        @Override
        public int compare(Pair<Integer, Integer> o1, Pair<Integer, Integer> o2) {
            return o1.first - o2.first;
        }
    };

    /**
     * 转发图片
     */
    private void forwardImage(int position) {
        // Builds a KdFile from the server id and size. The name and extension are ".jpg"/"jpg", or
        // ".gif"/"gif" when isGifType is 1.
        KdFile file = new KdFile();
        file.setFileName(getString(R.string.forward_picture) + ".jpg");
        file.setFileExt("jpg");
        if (imageInfoList.get(position).isGifType == 1) {
            file.setFileName(getString(R.string.forward_picture) + ".gif");
            file.setFileExt("gif");
        }
        file.setFileLength(imageInfoList.get(position).mSize);
        file.setFileId(imageInfoList.get(position).idOnServer);

        // The second argument is the opposite of forwardFromColleague.
        IntentHelper.shareFile(MultiImagesFrameActivity.this, file,
                !forwardFromColleague, false);
    }

    private void scanCurrentImage(final int position) {
        // getPrimaryImage may throw OutOfMemoryError or IllegalArgumentException. Both are caught
        // and leave bitmap null, so no scan runs.
        Bitmap bitmap = null;
        try {
            if (galleryView != null) {
                bitmap = galleryView.getPrimaryImage();
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        if (bitmap != null) {
            QrcodeCallback callback = new QrcodeCallback() {

                @Override
                public void onScanProgress(int i, Object result) {
                    // As in scanQrCode, a result changes the menu only if its page is still
                    // current.
                    if (position == galleryView.getCurrentItem()) {
                        updateMenu(position, result);
                    }
                }

                @Override
                public void onScanComplete() {
                }

                @Override
                public void onScanError(String msg) {
                }
            };
            QrcodeEncoder.newBitmapScanner(bitmap, callback).cancel();
        }
    }

    /**
     * 显示菜单项
     */
    private void showMenuDialog(final int position) {
        // Sorts by rank and then passes only the resource ids. The dialog reports the chosen
        // resource id, which the switch below matches.
        Collections.sort(menuItems, pairComparator);

        List<Integer> resList = new ArrayList<>(5);
        for (Pair<Integer, Integer> pair : menuItems) {
            resList.add(pair.second);
        }
        actionDialog.showResIds(resList, new ListDialog.ItemClickListener() {
            @Override
            public void onItemSelected(int id) {
                actionDialog.dismiss();
                switch (id) {
                    case R.string.titlebar_popupwinodw_item_sc:
                        // A file with no message id is collected as a new favorite message of type
                        // 8. Its content gets ":" plus the file name when there is one, and its
                        // JSON parameters are built from the file fields.
                        if (imageInfoList.get(position).getMsgId() == null) {
                            Message2 message = new Message2();
                            message.msgType = 8;
                            message.content = MessageDirectionHelper.FILE_NORMAL_CONTENT;
                            if (!TextUtils.isEmpty(imageInfoList.get(position).fileName)) {
                                message.content += ":" + imageInfoList.get(position).fileName;
                            }
                            try {
                                JSONObject object = new JSONObject();
                                object.put("isEncrypted", imageInfoList.get(position).isEncrypted + "");
                                object.put("file_id", imageInfoList.get(position).fileId);
                                object.put("name", imageInfoList.get(position).fileName);
                                object.put("uploadDate", imageInfoList.get(position).time);// 上传日期
                                object.put("ext", imageInfoList.get(position).ext);
                                object.put("size", imageInfoList.get(position).mSize + "");
                                // ftype is 1 for image extensions, 3 for "mp4" and 0 for anything
                                // else.
                                if (ImageUtils.isImageFile(imageInfoList.get(position).ext)) {
                                    object.put("ftype", 1);

                                } else if (TextUtils.equals("mp4", imageInfoList.get(position).ext)) {
                                    object.put("ftype", 3);

                                } else {
                                    object.put("ftype", 0);
                                }
                                message.paramJson = object.toString();

                                FavoriteHelper.collectMessageWithParams(MultiImagesFrameActivity.this, message, CurrentUser.get().id,
                                        CurrentUser.get().name, null);
                            } catch (Exception e) {
                                ToastUtils.showShortToast(MultiImagesFrameActivity.this, getString(R
                                        .string.file_collection_failed));
                            }

                            break;
                        }


                        // With a message id, the message is collected by id alone when there is no
                        // group id, and by group id and message id otherwise.
                        if (TextUtils.isEmpty(imageInfoList.get(position).getGroupId())) {
                            Message2 message = new Message2();
                            message.msgId = imageInfoList.get(position).getMsgId();
                            FavoriteHelper.collectMessage(MultiImagesFrameActivity.this, message, null);
                        } else {
                            FavoriteHelper.collectMessageById(MultiImagesFrameActivity.this,
                                    imageInfoList.get(position).getGroupId(),
                                    imageInfoList.get(position).getMsgId());
                        }
                        break;
                    case R.string.titlebar_popupwinodw_item_zf:
                        forwardImage(position);
                        break;
                    case R.string.save_to_local:
                        galleryView.saveImage();
                        break;
                    case R.string.btn_dialog_qrcode:
                        // Uses the text stored by updateMenu and skips blank text.
                        if (!StringUtils2.isBlank(qrCodeText)) {
                            parseQrCode(qrCodeText);
                        }
                        break;
                }
            }
        });
    }

    private void parseQrCode(final String text) {
        // Only decode errors reach the user, as a toast. Progress and completion callbacks are
        // ignored here.
        QrcodeEncoder.newScannerFromText(this, text).registerListener(new QrcodeCallback() {
            @Override
            public void onScanProgress(int i, Object result) {

            }

            @Override
            public void onScanComplete() {

            }

            @Override
            public void onScanError(String msg) {
                ToastUtils.showShortToast(MultiImagesFrameActivity.this, getString(R
                        .string.qr_code_parse_error));
            }
        });
    }

    /**
     * A non-null result rebuilds the menu with the QR entry and stores its text; the cast expects
     * a QrCodeResult. A null result keeps the current entries and only re-sorts and re-sends them.
     */
    private void updateMenu(int position, Object result) {
        if (result != null) {
            menuItems.clear();
            if (1 == imageInfoList.get(position).fromServer) {
                menuItems.add(menuOrder.get(R.string.titlebar_popupwinodw_item_zf));
                if (showColleagueButton) {
                    menuItems.add(menuOrder.get(R.string.titlebar_popupwinodw_item_sc));
                }
            }
            if (!readOnly) {
                menuItems.add(menuOrder.get(R.string.save_to_local));
            }
            menuItems.add(menuOrder.get(R.string.btn_dialog_qrcode));
            QrCodeResult qrCodeResult = (QrCodeResult) result;
            qrCodeText = qrCodeResult.getText();
            menuItems.add(menuOrder.get(R.string.btn_dialog_cancel));
        }

        Collections.sort(menuItems, pairComparator);

        List<Integer> resList = new ArrayList<>(5);
        for (Pair<Integer, Integer> pair : menuItems) {
            resList.add(pair.second);
        }

        // A dismissed dialog is left alone. The next showActionMenu rebuilds menuItems from
        // scratch anyway.
        if (actionDialog.isShowing()) {
            actionDialog.updateResIds(resList, null);
        }
    }

    @Override
    public void onItemChanged(int position) {
        // Re-applies button visibility for the new page using the same override order as
        // setupGallery.
        currentIndex = position;
        // 不是原图
        galleryView.originalText.setVisibility(View.GONE);


        if (imageInfoList != null) {
            // Images with a local path hide both buttons and return early, skipping the overrides
            // that follow.
            if (!TextUtils.isEmpty(imageInfoList.get(currentIndex).localPath)) {
                galleryView.originalText.setVisibility(View.GONE);
                galleryView.saveButton.setVisibility(View.GONE);
                return;
            } else {
                // The original text is offered only when the original is not cached and mSize is
                // at least 0. The size is appended only when mSize is above 0, and a negative size
                // leaves the text hidden.
                boolean hasDownload = BitmapUtils.isOriginalCached(publicId, imageInfoList.get(currentIndex).idOnServer,
                        imageInfoList.get(currentIndex).fromServer, imageInfoList.get(currentIndex).isGifType);
                if (!hasDownload) {
                    if (imageInfoList.get(currentIndex).mSize >= 0) {
                        String oldTxt = getString(R.string.see_original_pic_im);
                        if (imageInfoList.get(currentIndex).mSize > 0) {
                            String origSize = StringUtils2.formatFileSize(imageInfoList.get(currentIndex).mSize);
                            oldTxt += "(" + origSize + ")";
                        }
                        galleryView.originalText.setText(oldTxt);
                        galleryView.originalText.setVisibility(View.VISIBLE);
                    }


                }

                // Secret files never show the save button. Others show it unless the viewer is
                // read-only.
                if (imageInfoList.get(currentIndex).isSecFile) {
                    galleryView.saveButton.setVisibility(View.GONE);

                } else {
                    if (!readOnly) {
                        galleryView.saveButton.setVisibility(View.VISIBLE);
                    }

                }


            }


        }
        if (!buttonsVisible) {
            galleryView.saveButton.setVisibility(View.GONE);
            galleryView.originalText.setVisibility(View.GONE);
        }

        // These flags force the original text on, even after the buttonsVisible rule hid it.
        if (oriButtonEnabled || showOriginal) {
            galleryView.saveButton.setVisibility(View.GONE);
            galleryView.originalText.setVisibility(View.VISIBLE);
        }

        if (fromJsBridge && buttonsVisible && !readOnly) {
            galleryView.saveButton.setVisibility(View.VISIBLE);
        }

        if (fromJsBridge && imageInfoList != null) {

            // Item data starts as the thumbnail when there is one and equals original_pic once
            // downloadOriginal swaps it in. A match therefore means the original is already shown,
            // and the text is hidden.
            if (!galleryItems.get(currentIndex).getData().equals(pictures.get(currentIndex).original_pic)) {
                String oldTxt = getString(R.string.see_original_pic_im);

                if (imageInfoList.get(currentIndex).mSize > 0) {
                    String origSize = StringUtils2.formatFileSize(imageInfoList.get(currentIndex).mSize);

                    oldTxt += "(" + origSize + ")";
                }
                galleryView.originalText.setText(oldTxt);
                galleryView.originalText.setVisibility(View.VISIBLE);
            } else {
                galleryView.originalText.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onItemClicked(int position) {
    }

    /**
     * A long press opens the same menu as the "more" button.
     */
    public void onItemLongClick(int position) {
        showActionMenu();
    }

    @Override
    public void finish() {
        super.finish();
        // After super.finish, user-info entries leave with head_out; others slide out to the
        // right, the reverse of the launch animation.
        if (fromUserInfo) {
            overridePendingTransition(-1, R.anim.head_out);
        } else {
            overridePendingTransition(R.anim.in_from_left,
                    R.anim.out_to_right);
        }
    }

    @Override
    public void onClick(View view) {
        if (view == galleryView.saveButton) {
            showActionMenu();
        } else if (view == galleryView.originalText) {
            downloadOriginal();
        } else if (view == galleryView.goToGroupPic) {
            openChatFiles();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The no-title feature and fullscreen flags are set before super.onCreate and
        // setContentView, since a window feature has to be requested before content is added.
        setAllowRotation(true);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multiimage);

        currentIndex = getIntent().getIntExtra("click_positon", -1);
        fromUserInfo = getIntent().getBooleanExtra(
                "intent_is_from_userinfo", false);
        fromJsBridge = getIntent().getBooleanExtra("extra_from_js_bridge", false);
        groupId = getIntent().getStringExtra("intent_group_id");
        showColleagueButton = getIntent().getBooleanExtra("show_colleague_btn", true);
        pictures = (ArrayList<PicInfo>) getIntent().getSerializableExtra("pictures");
        // The pictures list is used only when it is non-empty and has a non-null entry at the
        // clicked index. Otherwise the PhotoInfo list is used, and an empty or missing one closes
        // the screen.
        if (pictures != null && !pictures.isEmpty() && pictures.size() > currentIndex && pictures.get(currentIndex) != null) {
            // 1.构造数据源
            List<MediaItem> items = new ArrayList<>();
            for (PicInfo p : pictures) {
                ImageItem item = new ImageItem();
                item.setSize(p.size_pic);
                item.setDisplayName(p.fileName);
                // Shows the thumbnail first when there is one. downloadOriginal later replaces the
                // data with original_pic.
                item.setData(TextUtils.isEmpty(p.thumbnail_pic) ? p.original_pic : p.thumbnail_pic);
                item.setThumbnail(p.thumbnail_pic);
                item.setMimeType(p.contentType);
                items.add(item);
            }
            galleryItems = items;

        } else {
            publicId = getIntent().getStringExtra("extra_publicId");
            imageInfoList = (ArrayList<PhotoInfo>) getIntent().getSerializableExtra(
                    "extra_imageinfo_list");
            if (imageInfoList == null || imageInfoList.size() <= 0) {
                finish();
                return;
            }

            galleryItems = new ArrayList<>();
            for (PhotoInfo p : imageInfoList) {

                // The content type is set from the GIF flag alone: "image/gif" or "image/png".
                p.mContentType = p.isGifType == 1 ? "image/gif" : "image/png";

                int type = p.isGifType;
                // When the original is already cached, 1 is passed as the type argument instead of
                // the image's own GIF flag.
                if (BitmapUtils.isOriginalCached(publicId, p.idOnServer, p.fromServer, p.isGifType)) {
                    type = 1;
                }
                p.mUrl = BitmapUtils.getImageUrl(p.fromServer, type,
                        publicId, p.idOnServer, ImageSizes.MAX_SIZE.x, ImageSizes.MAX_SIZE.y);

                p.mSmallUrl = ImageLoader.buildFileUrl(p.idOnServer, "w280");

                ImageItem item = new ImageItem();
                // The PhotoInfo is stored under tag key 1 so setupGallery and WithdrawReceiver can
                // read it back from the item.
                item.setTag(1, p);
                // The display source is the local path first, then the full URL, then the "w280"
                // small URL.
                if (!TextUtils.isEmpty(p.localPath)) {
                    item.setData(p.localPath);
                } else {
                    item.setData(!TextUtils.isEmpty(p.mUrl) ? p.mUrl : p.mSmallUrl);
                }
                item.setMimeType(p.mContentType);
                galleryItems.add(item);
            }
        }
        // These flags must be read before setupGallery, which reads them all.
        buttonsVisible = getIntent().getBooleanExtra("extra_buttons", true);
        indexVisible = getIntent().getBooleanExtra("extra_index", true);
        forwardFromColleague = getIntent().getBooleanExtra(
                "extra_forward_isfromcolleague", false);
        oriButtonEnabled = getIntent().getBooleanExtra("extra_ori_btn", false);

        showOriginal = getIntent().getBooleanExtra("show_original", false);
        readOnly = getIntent().getBooleanExtra("extra_read_only", false);

        setupGallery();
        BusProvider.register(withdrawReceiver);
        // menuOrder is filled after setupGallery; that is enough because it is read only when the
        // user opens the menu.
        menuOrder.put(R.string.titlebar_popupwinodw_item_zf, new Pair<>(0, R.string
                .titlebar_popupwinodw_item_zf));
        menuOrder.put(R.string.titlebar_popupwinodw_item_sc, new Pair<>(1, R.string
                .titlebar_popupwinodw_item_sc));
        // save_to_local is registered only when editing is allowed. This matches the readOnly
        // checks that add it to menuItems.
        if (!readOnly) {
            menuOrder.put(R.string.save_to_local, new Pair<>(2, R.string.save_to_local));
        }
        menuOrder.put(R.string.btn_dialog_qrcode, new Pair<>(3, R.string
                .btn_dialog_qrcode));
        menuOrder.put(R.string.btn_dialog_cancel, new Pair<>(4, R.string
                .btn_dialog_cancel));
    }

    @Override
    protected void onDestroy() {
        // Cancels pendingRequestId and unregisters the bus subscriber registered in onCreate.
        RequestManager.getInstance().getExecutor().cancelTask(pendingRequestId, true);
        super.onDestroy();
        BusProvider.unregister(withdrawReceiver);

    }

    @Override
    protected void onPause() {
        super.onPause();
        RequestManager.getInstance().getExecutor().cancelTask(lastRequestId, true);
    }

    private MultiImagesFrameActivity.WithdrawReceiver withdrawReceiver = new MultiImagesFrameActivity.WithdrawReceiver();

    private int pendingRequestId;

    private boolean fromJsBridge = false;

    private ArrayList<PicInfo> pictures;

    /**
     * Bus subscriber for withdrawn messages. If the current image belongs to the withdrawn
     * message, a dialog is shown whose button closes the screen. Otherwise the matching item is
     * removed from both lists and the gallery is refreshed. Any exception is caught and printed.
     */
    private class WithdrawReceiver {
        @com.squareup.otto.Subscribe
        public void onWithdrawMsgChanged(EntityHolder holder) {
            try {
                if (!isFinishing() && holder != null && holder.getEntity() != null && holder.getEntity() instanceof
                        WithdrawInfo) {
                    List<MediaItem> items = galleryView.getData();
                    WithdrawInfo withdrawInfo = new WithdrawInfo(holder.getEntity());
                    if (items != null && items.size() > currentIndex) {
                        MediaItem item = items.get(currentIndex);
                        if (item != null) {
                            Object tag = item.getTag(1);
                            if (tag != null) {
                                PhotoInfo p = (PhotoInfo) tag;
                                if (TextUtils.equals(p.msgId, withdrawInfo.withdrawMsgId)) {
                                    DialogUtils.showDialog(MultiImagesFrameActivity.this, getString(R.string.tip),
                                            getString(R.string.message_has_withdraw), null,
                                            null, getString(R.string.sure), new DialogClickListener() {
                                                @Override
                                                public void onButtonClick(View v) {
                                                    //关闭窗口
                                                    finish();
                                                }
                                            }, false, false);
                                } else {
                                    //移除元素
                                    int pos = 0;
                                    // pos counts only tagged items, so it equals the list index
                                    // when every item is tagged, as in the PhotoInfo path. With no
                                    // match it reaches items.size() and nothing is removed.
                                    for (MediaItem element : items) {
                                        Object itemTag = element.getTag(1);
                                        if (itemTag == null) {
                                            continue;
                                        }
                                        if (TextUtils.equals(((PhotoInfo) itemTag).msgId, withdrawInfo.withdrawMsgId)) {
                                            break;
                                        }
                                        pos++;
                                    }
                                    if (pos != items.size()) {
                                        items.remove(pos);
                                        // Removes from imageInfoList at the same index, which
                                        // relies on the two lists staying aligned.
                                        imageInfoList.remove(pos);
                                        // Keeps the same image on screen. For example, with
                                        // current index 3 and a withdrawn item at 1, the index
                                        // becomes 2; an item removed after the current one leaves
                                        // the index unchanged.
                                        if (currentIndex >= pos) {
                                            currentIndex--;
                                        }
                                        galleryView.galleryAdapter.setItems(items);
                                        galleryView.refreshData(items, currentIndex);
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
