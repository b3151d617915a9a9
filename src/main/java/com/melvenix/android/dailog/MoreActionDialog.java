/*
 * Reuses the share grid to offer actions on one KdFile: collecting it, saving it to the cloud
 * disk, forwarding, sending to a PC chat, opening it with WPS or another app, and system sharing.
 * setup stores the file and mode, then sets the title, which shows the dialog and creates the
 * list. It then calls buildMenu, which picks one of three menus from the file's identifiers. Every
 * entry carries its own click listener, so ShareDialog's grid handler runs that listener after
 * dismissing and never reaches dispatchShareItem. Most open and share actions are delegated to the
 * WebFilePresenter passed in.
 */
package com.melvenix.android.dailog;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.hqy.yzj.R;
import com.melvenix.android.dao.PortalModelDao;
import com.melvenix.android.domain.KdFile;
import com.melvenix.android.ui.presenter.WebFilePresenter;
import com.melvenix.android.util.IntentHelper;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.TrackUtils;
import com.dornemex.eas.eclite.message.openserver.IsOpenAppRequest;
import com.dornemex.eas.eclite.model.Message2;
import com.dornemex.eas.eclite.ui.image.util.ImageUtils;
import com.dornemex.eas.eclite.ui.util.FileShareHelper;
import com.galvonex.im.chat.entity.MessageDirectionHelper;
import com.galvonex.im.chat.ui.ChatActivity;
import com.galvonex.im.message.FavoriteHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MoreActionDialog extends ShareDialog {
    /**
     * Null until setup. Every builder and click listener reads it, so setup must run before any
     * menu is built or tapped.
     */
    private KdFile currentFile = null;
    private PortalModelDao fileDao = null;
    /**
     * Mode 0 adds the collect, open-with-other-app and system-share entries; any other value
     * leaves them out.
     */
    private int mode = 0;
    private WebFilePresenter actionListener;

    public MoreActionDialog(Context context, WebFilePresenter listener) {
        super(context);
        this.actionListener = listener;
    }

    private void buildMenu() {
        // show() makes sure onCreate has created items and adapter; when called from setup,
        // setTitleRes has already shown the dialog.
        show();
        items.clear();
        // A file with a blank third-party id that is not a cloud file counts as local, and without
        // a file id it only gets WPS options. Example: tpFileId "abc" leads to the cloud menu
        // whatever fileId is. Blank tpFileId, isYunFile false and empty fileId lead to the
        // WPS-only menu.
        if (StringUtils2.isBlank(currentFile.getTpFileId()) && !currentFile.isYunFile()) {
            if (TextUtils.isEmpty(currentFile.getFileId())) {
                buildWpsOnlyMenu();
            } else {
                buildLocalFileMenu();
            }
        } else {
            buildCloudFileMenu();
        }
        // Unlike showShareOptions, a menu with a single entry is not run automatically; it is
        // shown in the grid like any other.
        adapter.notifyDataSetChanged();
    }

    /**
     * In mode 0 with the cloud app found, this builds seven entries in order: collect, cloud disk,
     * forward, to PC, WPS, other app, share. Other modes give three or four.
     */
    private void buildLocalFileMenu() {
        if (mode == 0) {
            ShareItem item = new ShareItem();
            item.iconRes = R.drawable.more_btn_collection;
            item.labelRes = R.string.titlebar_popupwinodw_item_sc;
            item.clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Message2 message2 = new Message2();
                    // The collected message reuses the file's msgId. Its content is
                    // FILE_NORMAL_CONTENT, a colon and the file name.
                    message2.msgId = currentFile.getMsgId();
                    message2.msgType = 8;
                    message2.content = MessageDirectionHelper.FILE_NORMAL_CONTENT + ":" + currentFile.getFileName();
                    try {
                        JSONObject jsonParam = new JSONObject();
                        // isEncrypted and size are stored as strings by concatenation with an
                        // empty string. The other values go in as KdFile returns them.
                        jsonParam.put("isEncrypted", "" + currentFile.isEncrypted());
                        jsonParam.put("file_id", currentFile.getFileId());
                        jsonParam.put("name", currentFile.getFileName());
                        jsonParam.put("uploadDate", currentFile.getUploadDate());
                        jsonParam.put("ext", currentFile.getFileExt());
                        jsonParam.put("size", "" + currentFile.getFileLength());
                        // ftype is 1 when ImageUtils treats the extension as an image, and 3 only
                        // for the exact lowercase "mp4", since TextUtils.equals is case-sensitive.
                        // Every other extension gets 0.
                        if (ImageUtils.isImageFile(currentFile.getFileExt())) {
                            jsonParam.put("ftype", 1);
                        } else if (TextUtils.equals("mp4", currentFile.getFileExt())) {
                            jsonParam.put("ftype", 3);
                        } else {
                            jsonParam.put("ftype", 0);
                        }
                        message2.paramJson = jsonParam.toString();
                        FavoriteHelper.collectMessageWithParams(mContext, message2, currentFile.getOwnerId(),
                                currentFile.getOwnerName(), null);
                    } catch (Exception ex) {
                        // Any exception from building the JSON or from the collect call ends in
                        // this toast.
                        ToastUtils.showShortToast(mContext, mContext.getString(R.string.file_collection_failed));
                    }
                }
            };
            items.add(item);
        }

        // The cloud disk entry appears only when the DAO finds a portal model for that light app
        // id.
        if (fileDao.findByAppId(IsOpenAppRequest.lightAppIdSecond) != null) {
            ShareItem item = new ShareItem();
            item.iconRes = R.drawable.more_btn_cloud;
            item.labelRes = R.string.titlebar_popupwinodw_item_2kingdee;
            item.clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FileShareHelper.saveToCloudDisk(currentFile);
                }
            };
            items.add(item);
        }

        ShareItem item = new ShareItem();
        item.iconRes = R.drawable.more_btn_forward;
        item.labelRes = R.string.webview_foward;
        item.clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentHelper.shareFile(mContext, currentFile, false, true);
                TrackUtils.reportSimple("app_dochelper_zf");
            }
        };
        items.add(item);

        item = new ShareItem();
        item.iconRes = R.drawable.more_btn_pc;
        item.labelRes = R.string.titlebar_popupwinodw_item_2pc;
        item.clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens ChatActivity with a fixed userId extra and a one-element file list passed
                // as Serializable. CLEAR_TOP reuses an existing ChatActivity in the task and
                // closes the activities above it.
                Intent intent = new Intent();
                intent.putExtra("userId", "XT-0060b6fb-b5e9-4764-a36d-e3be66276586");
                List<KdFile> paramList = new ArrayList<KdFile>(1);
                paramList.add(currentFile);
                intent.putExtra("fileList", (Serializable) paramList);
                intent.setClass(mContext, ChatActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mContext.startActivity(intent);
            }
        };
        items.add(item);

        item = new ShareItem();
        item.iconRes = R.drawable.more_btn_wps;
        item.labelRes = R.string.titlebar_popupwinodw_item_wps;
        item.clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionListener.openWithWps(mContext, currentFile);
            }
        };
        items.add(item);

        if (mode == 0) {
            item = new ShareItem();
            item.iconRes = R.drawable.more_btn_other;
            item.labelRes = R.string.titlebar_popupwinodw_item_openelse;
            item.clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionListener.openWithoutWps(mContext, currentFile);
                }
            };
            items.add(item);

            addShareItem();
        }
    }

    /**
     * Cloud files get no collect, cloud disk or to-PC entry. They get forward and WPS, plus
     * other-app and share in mode 0, for four entries in all.
     */
    private void buildCloudFileMenu() {
        ShareItem item = new ShareItem();
        item.iconRes = R.drawable.more_btn_forward;
        item.labelRes = R.string.webview_foward;
        item.clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentHelper.shareFile(mContext, currentFile, false, true);
                TrackUtils.reportSimple("app_dochelper_zf");
            }
        };
        items.add(item);

        item = new ShareItem();
        item.iconRes = R.drawable.more_btn_wps;
        item.labelRes = R.string.titlebar_popupwinodw_item_wps;
        item.clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionListener.openWithWps(mContext, currentFile);
            }
        };
        items.add(item);

        if (mode == 0) {
            item = new ShareItem();
            item.iconRes = R.drawable.more_btn_other;
            item.labelRes = R.string.titlebar_popupwinodw_item_openelse;
            item.clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionListener.openWithoutWps(mContext, currentFile);
                }
            };
            items.add(item);

            addShareItem();
        }
    }

    /**
     * Used for a local file without a file id. It gives only WPS, plus other-app and share in mode
     * 0, so one or three entries.
     */
    private void buildWpsOnlyMenu() {
        ShareItem item = new ShareItem();
        item.iconRes = R.drawable.more_btn_wps;
        item.labelRes = R.string.titlebar_popupwinodw_item_wps;
        item.clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionListener.openWithWps(mContext, currentFile);
            }
        };
        items.add(item);

        if (mode == 0) {
            item = new ShareItem();
            item.iconRes = R.drawable.more_btn_other;
            item.labelRes = R.string.titlebar_popupwinodw_item_openelse;
            item.clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionListener.openWithoutWps(mContext, currentFile);
                }
            };
            items.add(item);

            addShareItem();
        }
    }

    /**
     * Always the last entry, and added only from the mode 0 branches of the three builders.
     */
    private void addShareItem() {
        ShareItem item = new ShareItem();
        item.iconRes = R.drawable.more_btn_share_normal;
        item.labelRes = R.string.titlebar_popupwinodw_item_share;
        item.clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionListener.openWithSystemApp(mContext, currentFile);
            }
        };
        items.add(item);
    }

    /**
     * Entry point. Each call creates a new DAO and rebuilds the menu from an empty list, so
     * calling it again with another file replaces the earlier entries.
     */
    public void setup(KdFile file, int mode) {
        this.mode  = mode;
        this.currentFile = file;
        this.fileDao = new PortalModelDao("");
        setTitleRes(R.string.more);
        buildMenu();
    }
}
