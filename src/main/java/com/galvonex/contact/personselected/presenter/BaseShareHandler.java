/*
 * Turns share data into items for a person-selection screen and tells that screen which tabs,
 * filters and result to show. start first reads a serialized item list from the intent; if that
 * list is non-empty, nothing else is done. Otherwise the standard send or send-multiple extras are
 * checked for login, count, location, existence, size and type. Accepted images become ImageInfo
 * and other files stay as Uris. rebuildIntent then replaces the field intent with a fresh one, and
 * that fresh intent reaches view.handleResult. setView must be called before start, and context
 * must be an Activity.
 */
package com.galvonex.contact.personselected.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;
import android.text.TextUtils;

import com.welrirex.imagechoose.util.FilePathResolver;
import com.hqy.yzj.R;
import com.melvenix.android.util.ToastUtils;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.melvenix.android.util.StringUtils2;
import com.galvonex.account.register.AccountChecks;
import com.galvonex.contact.personselected.callback.PersonSelectController;
import com.galvonex.contact.personselected.callback.SelectResultView;
import com.galvonex.domain.ImageInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class BaseShareHandler {

    /**
     * Starts as the incoming share intent, but rebuildIntent replaces it. Any read of the original
     * type must therefore happen before that call.
     */
    public Intent intent;
    /**
     * Holds ImageInfo for images, Uri for other files, or the shared text string.
     */
    public ArrayList<Object> shareObjects;
    public Context context;
    public SelectResultView view;
    /**
     * Read from the "ActionType" extra with a default of 0. prepareShareType sets it to 1 when the
     * first item is a non-image file.
     */
    public int actionType;
    /**
     * Set to "create" by rebuildIntent and passed to view.showSearchKeyword. It stays null if no
     * item was accepted.
     */
    public String createGroup;
    public boolean shareAsFile;
    /**
     * A share of ten streams, for example, is refused with a toast before any path is resolved.
     */
    private final int maxFileCount = 9;

    public BaseShareHandler(Intent intent, Context context) {

        shareAsFile = true;
        this.intent = intent;
        this.context = context;
    }

    /**
     * The empty list is assigned first, so if the cast throws the field is still empty. An absent
     * extra leaves null, which later checks treat like empty.
     */
    private void loadIntentData() {
        shareObjects = new ArrayList<Object>();

        actionType = intent.getIntExtra("ActionType", 0);
        try {
            shareObjects = (ArrayList) intent.getSerializableExtra("out_share_object");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false for a null or empty list. Only Uri items are tested. One with a resolvable
     * path and no png, jpg or gif ending fails the whole set, while unresolvable Uris, ImageInfo
     * items and text pass. Images have already become ImageInfo by this point, so a resolvable pdf
     * left as a Uri makes this return false.
     */
    private boolean allFilesSupported() {

        if (shareObjects == null || shareObjects.isEmpty()) return false;
        for (int i = 0; i < shareObjects.size(); i++) {
            Object obj = shareObjects.get(i);
            if (obj instanceof Uri) {
                String path = FilePathResolver.getPathFromString(context, obj.toString());
                if (StringUtils2.isEmpty(path)) continue;
                // Lowercasing makes "PHOTO.JPG" count as jpg. The test is a plain suffix match
                // with no dot.
                if (!(path.toLowerCase().endsWith("png")
                        || path.toLowerCase().endsWith("jpg")
                        || path.toLowerCase().endsWith("gif"))) {
                    return false;
                }
            }
        }
        return true;
    }

    private void handleIntent(Activity activity) {
        // Items supplied through the serialized extra take priority, and the system share extras
        // are then ignored.
        if (shareObjects != null && shareObjects.size() > 0)
            return;
        if (intent == null || intent.getAction() == null) //初始化，并且不带分享内容
            return;
        // Copying the data Uri into EXTRA_STREAM lets both branches below read a single place.
        if (intent.getType() != null && intent.getExtras() == null) {
            //Extras为null时，把data放入Extras
            if (intent.getData() != null)
                intent.putExtra(Intent.EXTRA_STREAM, intent.getData());
        }

        if (intent.getType() != null && intent.getExtras() != null) {
            // Every refusal shows a toast and re-enables multi-select before returning, so the
            // screen stays usable without a share result.
            if (!AccountChecks.isLoggedIn()) {
                ToastUtils.showShortToast(context, CursorUtils.getStringById(R.string.personcontact_select_login_first));
                view.setMultiEnabled(true);
                return;
            }
            if (shareObjects != null) {
                shareObjects.clear();
            } else {
                shareObjects = new ArrayList<Object>();
            }
            if (Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction())) {

                ArrayList<Uri> list = intent.getExtras().getParcelableArrayList(
                        Intent.EXTRA_STREAM);
                if (list != null && !list.isEmpty()) {

                    if (list.size() > maxFileCount) {
                        ToastUtils.showShortToast(activity, CursorUtils.getStringById(R.string.personcontact_select_choose_less_9file));
                        view.setMultiEnabled(true);
                        return;
                    }
                    for (int i = 0; i < list.size(); i++) {

                        String filePath = FilePathResolver.getPathFromString(context, list.get(i).toString());
                        // Checked before the type test, so a file inside the app's own data
                        // directory stops handling even when it is an image.
                        if (!TextUtils.isEmpty(filePath) && isInAppDataDir(new File(filePath))) {
                            ToastUtils.showShortToast(activity, CursorUtils.getStringById(R.string.personcontact_select_unsupport_file_format));
                            view.setMultiEnabled(true);
                            return;
                        }
                        if (!TextUtils.isEmpty(filePath)) {
                            if (filePath.toLowerCase().endsWith("png")
                                    || filePath.toLowerCase().endsWith("jpg")
                                    || filePath.toLowerCase().endsWith("gif")) {
                                ImageInfo pic = new ImageInfo(filePath);
                                shareObjects.add(pic);
                            } else {
                                shareObjects.add(list.get(i));
                            }
                        } else {
                            shareObjects.add(list.get(i));
                        }
                    }
                }

                // Also reached when the stream list was null or empty, because the empty item list
                // fails this check.
                if (!allFilesSupported()) {
                    ToastUtils.showShortToast(activity, CursorUtils.getStringById(R.string.personcontact_select_unsupport_file_format));
                    view.setMultiEnabled(true);
                    return;
                }

                // This branch skips prepareShareType, so actionType is never switched to 1 for a
                // multiple share.
                rebuildIntent(intent.getType());

            } else {
                // 单个接收
                Intent receiveIntent = intent;

                Parcelable shareObj = receiveIntent
                        .getExtras().getParcelable(Intent.EXTRA_STREAM);

                // Sources are tried in order: the stream extra, then EXTRA_TEXT, then the intent
                // data. A text share ends up as a plain string item.
                Object object;
                // 流 -> 文字 -> data
                if (shareObj == null) {
                    object = receiveIntent.getExtras().getString(
                            Intent.EXTRA_TEXT);

                    if (object == null) {
                        object = receiveIntent.getData();
                    }
                } else {
                    object = shareObj;
                }

                if (object != null) {
                    if (object instanceof Uri) {
                        String path = FilePathResolver.getPathFromString(context, object.toString());
                        if(TextUtils.isEmpty(path)){
                            ToastUtils.showShortToast(activity, CursorUtils.getStringById(R.string.personcontact_select_unsupport_file_format));
                            view.setMultiEnabled(true);
                            return;
                        }

                        // The resolved path must name an existing, non-empty file outside the
                        // app's data directory. The failures show different messages.
                        File file = new File(path);
                        if (!file.exists() || isInAppDataDir(file)) {
                            ToastUtils.showShortToast(activity, CursorUtils.getStringById(R.string.personcontact_select_unsupport_file_format));
                            view.setMultiEnabled(true);
                            return;
                        }

                        if (file.length() == 0) {
                            ToastUtils.showShortToast(activity, CursorUtils.getStringById(R.string.share_file_error));
                            view.setMultiEnabled(true);
                            return;
                        }

                        if (path.toLowerCase().endsWith("png")
                                || path.toLowerCase().endsWith("jpg")
                                || path.toLowerCase().endsWith("gif")) {
                            ImageInfo pic = new ImageInfo(path);
                            shareObjects.add(pic);
                        } else {
                            // Rebuilt as a file URI from the resolved path, so later steps see a
                            // local file rather than the sender's URI.
                            Uri uri = Uri.parse("file://" + path);
                            shareObjects.add(uri);
                        }
                    } else {
                        shareObjects.add(object);
                    }
                }
                // Both reads happen before prepareShareType, because rebuildIntent inside it swaps
                // in an Intent that has no type.
                String type = intent.getType();
                prepareShareType(intent.getType());
                view.showTabs(shareObjects);
                // A QR-code type turns search off. Any other type, or no type at all, turns the
                // filter on.
                if (StringUtils2.isEmpty(type) || !type.equals("intent_type_form_share_qrcode")) {
                    view.setFilterEnabled(true);
                } else {
                    view.setSearchEnabled(false);
                }
            }
            view.showSearchKeyword(createGroup);
            // When any item was accepted, intent is the rebuilt one here, so the result carries
            // ActionType 2 rather than the original share intent.
            view.handleResult(2, intent);
        }
    }

    /**
     * Only the first item decides. If it is a Uri with a resolvable path, no image ending, and a
     * MIME type without "image/", the share becomes a file share with actionType 1 and tab 1
     * enabled. For example, "application/pdf" with a ".pdf" path takes this route, while
     * "image/webp" does not.
     */
    private void prepareShareType(String type) {
        if (shareObjects == null || shareObjects.isEmpty()) return;
        rebuildIntent(type);

        Object object = shareObjects.get(0);
        if (object instanceof Uri) {
            String path = FilePathResolver.getPathFromString(context, object.toString());
            if (StringUtils2.isEmpty(path)) return;
            if (!(path.toLowerCase().endsWith("png")
                    || path.toLowerCase().endsWith("jpg")
                    || path.toLowerCase().endsWith("gif")
                    || (type != null && type.contains("image/")))) {
                shareAsFile = true;
                actionType = 1;
                view.setTabEnabled(true, 1);
            }
        }
    }

    private void rebuildIntent(String type) {
        if (shareObjects == null || shareObjects.isEmpty()) return;
        createGroup = "create";
        // For the QR-code type, or when no intent is held, the flag is read from the view, which
        // must then be a PersonSelectController. Every other type sends true.
        final boolean extContact = (this.intent == null || this.intent.getType().equals("intent_type_form_share_qrcode")) ? ((PersonSelectController) view).isExtFriend : true;
        intent = new Intent();
        intent.putExtra("intent_extra_extfriend", extContact);
        intent.putExtra("ActionType", 2);
        view.showTabs(shareObjects);
    }

    /**
     * Uses canonical paths, so ".." segments and links are resolved first. Matching the directory
     * itself or the prefix plus a separator keeps siblings apart: with data dir "/d/app",
     * "/d/app/f" matches but "/d/app2/f" does not. If a canonical path cannot be built, the file
     * counts as inside.
     */
    private boolean isInAppDataDir(File file) {
        try {
            String dataDir = new File(context.getApplicationInfo().dataDir).getCanonicalPath();
            String target = file.getCanonicalPath();
            return target.equals(dataDir) || target.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            return true;
        }
    }

    public void setView(SelectResultView view) {
        this.view = view;
    }

    public void start() {
        loadIntentData();
        handleIntent((Activity) context);
    }
}
