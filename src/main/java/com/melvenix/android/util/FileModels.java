/*
 * Loads the emoji sets bundled in assets under default_emoji into the static emojiGroups list and
 * answers lookups against it. Each asset subfolder holds a config.xml that parseConfig turns into
 * one FolderEntry holding FileEntry items; loadDefaultEmoji collects these and sorts them by
 * index. initEmoji first wipes the emoji cache directory when the stored version differs, then
 * runs loadDefaultEmoji through RequestManager and posts an EmojiLoadedEvent on success.
 * findByFileId and searchByName only see what loading has already put into emojiGroups, so they
 * return null before it finishes.
 */
package com.melvenix.android.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;
import android.text.TextUtils;

import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.prefs.AppSettings;
import com.melvenix.android.event.EmojiLoadedEvent;
import com.melvenix.android.network.RequestManager;
import com.melvenix.android.network.exception.AbsException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class FileModels {

    /**
     * Shared result of loadDefaultEmoji and the list every lookup reads; it is public and
     * non-final, and loadDefaultEmoji reassigns it when it is null or empty.
     */
    public static List<FolderEntry> emojiGroups = new ArrayList<>();

    /**
     * Element and attribute names matched case-insensitively in parseConfig; name, width and
     * height serve both as attributes of entry and as child elements of item.
     */
    private static String TAG_EXPRESSION = "expression";
    private static String TAG_ENTRY = "entry";
    private static String TAG_ITEM = "item";
    private static String TAG_NAME = "name";
    private static String TAG_INFO = "info";
    private static String TAG_PNG = "png";
    private static String TAG_GIF = "gif";
    private static String TAG_FILE_ID = "file_id";
    private static String TAG_LOGO = "logo";

    private static String TAG_COUNT = "count";
    private static String TAG_INDEX = "index";
    private static String TAG_WIDTH = "width";
    private static String TAG_HEIGHT = "height";

    /**
     * Compared with the value saved in AppSettings; raising it makes the next initEmoji delete
     * emojiDir once.
     */
    private static int emojiVersion = 2;

    /**
     * Cache directory under the external storage root; in this class it is only deleted, in
     * initEmoji.
     */
    public static String emojiDir = Environment.getExternalStorageDirectory() + File.separator + "kd_emp"
            + File.separator + "10201" + File.separator + "emoji" + File.separator;

    public static void initEmoji(Context c) {
        // A version change wipes the emoji cache on external storage
        int oldVersion = AppSettings.getEmojiVersion();
        if (emojiVersion != oldVersion) {
            deleteRecursively(new File(emojiDir));
            // Saved right after deleting, so later calls skip the wipe until emojiVersion changes
            // again.
            AppSettings.setEmojiVersion(emojiVersion);
        }

        // The version check above runs on the calling thread; loading happens in the callback's
        // run, and fail ignores errors, so no event is posted in that case.
        RequestManager.request(null, new RequestManager.RequestCallback<Object>() {
            @Override
            public void run(Object data) throws AbsException {
                loadDefaultEmoji();
            }

            @Override
            public void fail(Object data, AbsException e) {

            }

            @Override
            public void success(Object data) {
                // Posted to the main thread so subscribers can refresh views from emojiGroups.
                BusProvider.getBus().postToMainThread(new EmojiLoadedEvent());

            }
        });

    }

    /**
     * Returns at once when emojiGroups already has groups, so repeated calls do not add
     * duplicates. Each asset folder name under default_emoji yields one config path; a folder
     * whose config.xml fails to open is skipped after printing the stack trace.
     */
    public static void loadDefaultEmoji() {
        if (emojiGroups == null || emojiGroups.isEmpty()) {
            emojiGroups = new ArrayList<>();
            String[] emoji_dirs = null;

            AssetManager assetMgr = MelvenixApplication.getContext().getAssets();
            try {
                emoji_dirs = assetMgr.list("default_emoji");
            } catch (IOException e) {
                e.printStackTrace();
            }
            // If listing the assets failed, emojiGroups stays an empty list and a later call tries
            // again.
            if (null != emoji_dirs) {
                for (int i = 0; i < emoji_dirs.length; i++) {
                    InputStream is = null;
                    String configPath = "default_emoji" + File.separator + emoji_dirs[i] + File.separator + "config.xml";
                    try {
                        is = MelvenixApplication.getContext().getAssets().open(configPath);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (null != is) {
                        FolderEntry folder = parseConfig(is);
                        folder.setUri("file:///android_asset/default_emoji" + File.separator + emoji_dirs[i]
                                + File.separator);
                        emojiGroups.add(folder);
                    }
                }

                // Ascending by the index attribute; a config without one has index 0 and sorts
                // first. Example: indexes 3, 1, 2 become 1, 2, 3. Collections.sort is stable, so
                // equal indexes keep the asset listing order.
                Collections.sort(emojiGroups, new Comparator<FolderEntry>() {

                    @Override
                    public int compare(FolderEntry o1, FolderEntry o2) {
                        return compareIndex(o1, o2);
                    }

                    public int compareIndex(FolderEntry o1, FolderEntry o2) {
                        return o1.getIndex() - o2.getIndex();
                    }
                });
            }
        }
    }

    /**
     * Pull-parses one config.xml in a single pass: an entry element creates the folder from its
     * attributes, each item element builds a FileEntry from its child elements, and the item end
     * tag appends it to the current folder. Returns null when no entry element was seen; on an XML
     * or I/O error the stack trace is printed and whatever folder was built so far is returned.
     */
    public static FolderEntry parseConfig(InputStream is) {
        FolderEntry folder = null;
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser xmlPullParser = factory.newPullParser();
            xmlPullParser.setInput(is, "UTF-8");
            FileEntry item = null;
            int eventType = xmlPullParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    String tagname = xmlPullParser.getName();
                    if (TAG_EXPRESSION.equalsIgnoreCase(tagname)) {

                    } else if (TAG_ENTRY.equalsIgnoreCase(tagname)) {
                        // Each entry start tag replaces folder, so a config with several entry
                        // elements returns only the last one, with the items that follow it.
                        folder = new FolderEntry();
                        for (int i = 0; i < xmlPullParser.getAttributeCount(); i++) {
                            String attrName = xmlPullParser.getAttributeName(i);

                            if (TAG_NAME.equalsIgnoreCase(attrName)) {
                                folder.setName(xmlPullParser.getAttributeValue(i));
                            } else if (TAG_LOGO.equalsIgnoreCase(attrName)) {
                                // The logo attribute gets ".png" appended, e.g. "smile" becomes
                                // "smile.png".
                                folder.setLogo(xmlPullParser.getAttributeValue(i) + ".png");
                            } else if (TAG_COUNT.equalsIgnoreCase(attrName)) {
                                // Integer.parseInt throws NumberFormatException on non-numeric
                                // text; neither catch below handles it, so it reaches the caller.
                                folder.setCount(Integer.parseInt(xmlPullParser.getAttributeValue(i)));
                            } else if (TAG_INDEX.equalsIgnoreCase(attrName)) {
                                folder.setIndex(Integer.parseInt(xmlPullParser.getAttributeValue(i)));
                            } else if (TAG_WIDTH.equalsIgnoreCase(attrName)) {
                                folder.setWidth(Integer.parseInt(xmlPullParser.getAttributeValue(i)));
                            } else if (TAG_HEIGHT.equalsIgnoreCase(attrName)) {
                                folder.setHeight(Integer.parseInt(xmlPullParser.getAttributeValue(i)));
                            }
                        }
                    } else if (TAG_ITEM.equalsIgnoreCase(tagname)) {
                        // A new item starts here and stays current until the next item tag; the
                        // child branches below read element text with nextText, which also moves
                        // the parser to that element's end tag.
                        item = new FileEntry();
                    } else if (TAG_NAME.equalsIgnoreCase(tagname)) {
                        if (item != null) {
                            item.setName(xmlPullParser.nextText());
                        }
                    } else if (TAG_PNG.equalsIgnoreCase(tagname)) {
                        if (item != null) {
                            item.setPngPath(xmlPullParser.nextText());
                        }
                    } else if (TAG_GIF.equalsIgnoreCase(tagname)) {
                        if (item != null) {
                            item.setGifPath(xmlPullParser.nextText());
                        }
                    } else if (TAG_INFO.equalsIgnoreCase(tagname)) {
                        if (item != null) {
                            item.setInfo(xmlPullParser.nextText());
                        }
                    } else if (TAG_FILE_ID.equalsIgnoreCase(tagname)) {
                        if (item != null) {
                            item.setFileId(xmlPullParser.nextText());
                        }
                    } else if (TAG_WIDTH.equalsIgnoreCase(tagname)) {
                        // The text is read before the item check so the parser always moves past
                        // the element; empty text leaves the width at 0, and non-numeric text
                        // makes Integer.valueOf throw.
                        String width = xmlPullParser.nextText();
                        if (item != null) {
                            if (!TextUtils.isEmpty(width)) {
                                item.setWidth(Integer.valueOf(width));
                            }
                        }
                    } else if (TAG_HEIGHT.equalsIgnoreCase(tagname)) {
                        String heightStr = xmlPullParser.nextText();
                        if (item != null) {
                            if (!TextUtils.isEmpty(heightStr)) {
                                item.setHeight(Integer.valueOf(heightStr));
                            }
                        }
                    }
                    break;
                case XmlPullParser.END_TAG:
                    String name = xmlPullParser.getName();
                    if (TAG_ITEM.equalsIgnoreCase(name)) {
                        // An item end tag needs an entry seen earlier, because folder is still
                        // null until then.
                        List<FileEntry> items = folder.getItems();
                        items.add(item);
                    } else if (TAG_ENTRY.equalsIgnoreCase(name)) {

                    } else if (TAG_EXPRESSION.equalsIgnoreCase(name)) {

                    }

                    break;
                }
                eventType = xmlPullParser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return folder;
    }

    /**
     * One emoji from a config item. Width and height of 0 mean unset; findByFileId fills them and
     * typeName from the owning folder.
     */
    public static class FileEntry {

        /**
         * 名称
         */
        private String name;

        /**
         * 注释
         */
        private String info;

        /**
         * fileid
         */
        private String fileId;

        /**
         * png路径
         */
        private String pngPath;

        /**
         * gif路径
         */
        private String gifPath;

        private int width = 0;
        private int height = 0;

        private String typeName;

        public FileEntry() {
            super();
        }

        public String getPngPath() {
            return pngPath;
        }

        public String getGifPath() {
            return gifPath;
        }

        /**
         * equals calls other.canEqual(this), so a subclass overriding this can refuse equality
         * with a plain FileEntry and keep equals symmetric.
         */
        protected boolean canEqual(Object other) {
            return other instanceof FileEntry;
        }

        /**
         * Compares all eight fields; two null strings count as equal.
         */
        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof FileEntry)) {
                return false;
            }
            FileEntry other = (FileEntry) o;
            if (!other.canEqual(this)) {
                return false;
            }
            String this$name = this.getName();
            String other$name = other.getName();
            if (this$name == null ? other$name != null : !this$name.equals(other$name)) {
                return false;
            }
            String this$info = this.getInfo();
            String other$info = other.getInfo();
            if (this$info == null ? other$info != null : !this$info.equals(other$info)) {
                return false;
            }
            String this$fileId = this.getFileId();
            String other$fileId = other.getFileId();
            if (this$fileId == null ? other$fileId != null : !this$fileId.equals(other$fileId)) {
                return false;
            }
            String this$png = this.getPngPath();
            String other$png = other.getPngPath();
            if (this$png == null ? other$png != null : !this$png.equals(other$png)) {
                return false;
            }
            String this$gif = this.getGifPath();
            String other$gif = other.getGifPath();
            if (this$gif == null ? other$gif != null : !this$gif.equals(other$gif)) {
                return false;
            }
            if (this.getWidth() != other.getWidth()) {
                return false;
            }
            if (this.getHeight() != other.getHeight()) {
                return false;
            }
            String this$typeName = this.getTypeName();
            String other$typeName = other.getTypeName();
            if (this$typeName == null ? other$typeName != null : !this$typeName.equals(other$typeName)) {
                return false;
            }
            return true;
        }

        public String getFileId() {
            return this.fileId;
        }

        public int getHeight() {
            return this.height;
        }

        public String getInfo() {
            return this.info;
        }

        public String getName() {
            return this.name;
        }

        public String getTypeName() {
            return this.typeName;
        }

        public int getWidth() {
            return this.width;
        }

        /**
         * Combines the same fields as equals, multiplying by 59 per field and using 43 for a null
         * string, so equal entries hash alike. The fields are mutable and findByFileId writes
         * width, height and typeName, so an entry's hash can change after a lookup.
         */
        @Override
        public int hashCode() {
            final int PRIME = 59;
            int result = 1;
            String $name = this.getName();
            result = result * PRIME + ($name == null ? 43 : $name.hashCode());
            String $info = this.getInfo();
            result = result * PRIME + ($info == null ? 43 : $info.hashCode());
            String $fileId = this.getFileId();
            result = result * PRIME + ($fileId == null ? 43 : $fileId.hashCode());
            String $png = this.getPngPath();
            result = result * PRIME + ($png == null ? 43 : $png.hashCode());
            String $gif = this.getGifPath();
            result = result * PRIME + ($gif == null ? 43 : $gif.hashCode());
            result = result * PRIME + this.getWidth();
            result = result * PRIME + this.getHeight();
            String $typeName = this.getTypeName();
            result = result * PRIME + ($typeName == null ? 43 : $typeName.hashCode());
            return result;
        }

        public void setPngPath(String pngPath) {
            this.pngPath = pngPath;
        }

        public void setGifPath(String gifPath) {
            this.gifPath = gifPath;
        }

        public void setTypeName(String typeName) {
            this.typeName = typeName;
        }

        public void setFileId(String fileId) {
            this.fileId = fileId;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public void setInfo(String info) {
            this.info = info;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        @Override
        public String toString() {
            return "GifExpressionUtil.ExpressionItem(name=" + this.getName() + ", info="
                    + this.getInfo() + ", fileId=" + this.getFileId() + ", png=" + this.getPngPath()
                    + ", gif=" + this.getGifPath() + ", width=" + this.getWidth() + ", height="
                    + this.getHeight() + ", typeName=" + this.getTypeName() + ")";
        }
    }

    /**
     * One emoji set parsed from a config entry element. count comes from the entry's attribute and
     * is not tied to the size of items.
     */
    public static class FolderEntry {
        /**
         * 头像
         */
        private String logo;

        /**
         * 路径
         */
        private String uri;

        /**
         * 表情个数
         */
        private int count;

        /**
         * 顺序
         */
        private int index;

        /**
         * 分辨率宽
         */
        private int width;

        /**
         * 分辨率高
         */
        private int height;

        /**
         * 表情类型名
         */
        private String name;

        /**
         * 表情列表
         */
        private List<FileEntry> items = new ArrayList<>();

        public FolderEntry() {
            super();
        }

        /**
         * Returns the live list; parseConfig adds items to it directly.
         */
        public List<FileEntry> getItems() {
            return this.items;
        }

        public String getLogo() {
            return this.logo;
        }

        public int getCount() {
            return this.count;
        }

        public int getHeight() {
            return this.height;
        }

        public int getIndex() {
            return this.index;
        }

        public String getName() {
            return this.name;
        }

        public String getUri() {
            return this.uri;
        }

        public int getWidth() {
            return this.width;
        }

        public void setLogo(String logo) {
            this.logo = logo;
        }

        public void setUri(String uri) {
            this.uri = uri;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setWidth(int width) {
            this.width = width;
        }
    }

    /**
     * Scans folders in sort order and only the first count items of each, comparing fileIds
     * case-insensitively; fileId must not be null. A count larger than the item list makes get
     * throw IndexOutOfBoundsException, and items past count are never checked. A match is changed
     * in place: a zero width or height is taken from the folder, e.g. folder width 64 and item
     * width 0 leave the item at 64, and typeName is set to the folder's name.
     */
    public static FileEntry findByFileId(String fileId) {
        for (int i = 0; i < emojiGroups.size(); i++) {
            FolderEntry folder = emojiGroups.get(i);
            for (int j = 0; j < folder.getCount(); j++) {
                FileEntry item = folder.getItems().get(j);
                if (fileId.equalsIgnoreCase(item.getFileId())) {
                    if (item.getHeight() == 0) {
                        item.setHeight(folder.getHeight());
                    }
                    if (item.getWidth() == 0) {
                        item.setWidth(folder.getWidth());
                    }
                    item.setTypeName(folder.getName());
                    return item;
                }
            }
        }

        return null;
    }

    public static FileEntry searchByName(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return null;
        }
        if (null == emojiGroups || emojiGroups.isEmpty()) {
            return null;
        }
        for (FolderEntry folderEntry : emojiGroups) {
            if (null != folderEntry && null != folderEntry.getItems()) {
                for (FileEntry fileEntry : folderEntry.getItems()) {
                    if (null != fileEntry) {
                        if (fileEntry.getName().toLowerCase().contains(fileName.toLowerCase())) {
                            FileEntry file = new FileEntry();
                            file.setName(folderEntry.getUri() + fileEntry.getName());
                            file.setFileId(fileEntry.getFileId());
                            file.setInfo(fileEntry.getInfo());
                            return file;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Deletes depth-first, children before their directory, since File.delete fails on a directory
     * that is not empty. A missing path does nothing, and the results of delete are not checked.
     */
    public static void deleteRecursively(File fileOrDirectory) {
        if (fileOrDirectory.exists()) {
            if (fileOrDirectory.isFile()) {
                fileOrDirectory.delete();
            } else if (fileOrDirectory.isDirectory()) {
                File[] childFile = fileOrDirectory.listFiles();
                // listFiles returns null when the directory cannot be read; the directory itself
                // is then still tried.
                if (childFile == null || childFile.length == 0) {
                    fileOrDirectory.delete();
                    return;
                }

                for (File child : childFile) {
                    deleteRecursively(child);
                }

                fileOrDirectory.delete();
            }
        }
    }

}
