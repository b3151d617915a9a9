/*
 * Fixes the URI set of the app's provider: public Uri constants for callers, a static block that
 * registers each path with a numeric code in the matcher inherited from BaseProvider, and two
 * switches over those codes. getType turns a code into a directory MIME type. getTableName turns
 * it into the table that BaseProvider's query and write methods use. A path therefore needs a
 * registration, a getType case and a getTableName case to carry data, and codes without a table
 * case throw IllegalArgumentException on every data call.
 */
package com.melvenix.android.dao;

import android.net.Uri;

public class MelvenixProvider extends BaseProvider {
    /**
     * Each path matches a string registered below, and the authority matches the one
     * BaseProvider.addUriMapping hard-codes; callers pass these constants to a ContentResolver.
     */
    public static final Uri statusUri = Uri.parse("content://com.hqy.yzj/status");
    public static final Uri groupStatusUri = Uri.parse("content://com.hqy.yzj/groupstatus");
    public static final Uri groupsUri = Uri.parse("content://com.hqy.yzj/groups");
    public static final Uri userUri = Uri.parse("content://com.hqy.yzj/user");
    public static final Uri inboxUri = Uri.parse("content://com.hqy.yzj/inbox");
    public static final Uri todoUri = Uri.parse("content://com.hqy.yzj/todo");
    public static final Uri draftUri = Uri.parse("content://com.hqy.yzj/draft");
    public static final Uri topicUri = Uri.parse("content://com.hqy.yzj/topic");
    public static final Uri networkUri = Uri.parse("content://com.hqy.yzj/network");
    public static final Uri dmThreadUri = Uri.parse("content://com.hqy.yzj/dmthread");
    public static final Uri dmUri = Uri.parse("content://com.hqy.yzj/dm");
    public static final Uri signUri = Uri.parse("content://com.hqy.yzj/sign");
    public static final Uri directMessageLionUri = Uri.parse("content://com.hqy.yzj/directmessagelion");
    public static final Uri searchHistoryUri = Uri.parse("content://com.hqy.yzj/searchhistory");
    public static final Uri myCompanyUri = Uri.parse("content://com.hqy.yzj/mycompany");
    public static final Uri phonePeopleUri = Uri.parse("content://com.hqy.yzj/phonepeople");
    public static final Uri appCenterUri = Uri.parse("content://com.hqy.yzj/appcenter");
    public static final Uri appCategoryUri = Uri.parse("content://com.hqy.yzj/appcategory");
    public static final Uri outGroupListUri = Uri.parse("content://com.hqy.yzj/out_grouplist");
    public static final Uri outMsgListUri = Uri.parse("content://com.hqy.yzj/out_msglist");
    public static final Uri outMsgUnreadUri = Uri.parse("content://com.hqy.yzj/out_msgunread");
    public static final Uri outParticipantUri = Uri.parse("content://com.hqy.yzj/out_participant");
    public static final Uri outPersonUri = Uri.parse("content://com.hqy.yzj/out_person");
    public static final Uri emotionUri = Uri.parse("content://com.hqy.yzj/Emotion");
    public static final Uri contactPersonUri = Uri.parse("content://com.hqy.yzj/contact_person");

    static {
        // These codes are the values both switches branch on; changing a code means changing its
        // cases too.
        addUriMapping("status", 0);
        addUriMapping("groupstatus", 1);
        addUriMapping("groups", 2);
        addUriMapping("user", 3);
        addUriMapping("inbox", 4);
        addUriMapping("todo", 5);
        addUriMapping("draft", 6);
        addUriMapping("topic", 7);
        addUriMapping("network", 8);
        addUriMapping("dmthread", 9);
        addUriMapping("dm", 10);
        addUriMapping("sign", 11);
        addUriMapping("directmessagelion", 12);
        addUriMapping("searchhistory", 13);
        addUriMapping("mycompany", 14);
        addUriMapping("phonepeople", 15);
        addUriMapping("appcenter", 16);
        addUriMapping("appcategory", 17);

        // Registration order does not matter because each path is a distinct literal; code 24
        // simply sits apart from 18 to 23.
        addUriMapping("contact_person", 24);

        addUriMapping("out_grouplist", 18);
        addUriMapping("out_msglist", 19);
        addUriMapping("out_msgunread", 20);
        addUriMapping("out_participant", 21);
        addUriMapping("out_person", 22);

        addUriMapping("Emotion", 23);


    }

    @Override
    public String getType(Uri uri) {

        switch (sUriMatcher.match(uri)) {
            case 0:
                return "vnd.android.cursor.dir/vnd.melvenix.status";
            case 1:
                return "vnd.android.cursor.dir/vnd.melvenix.groupstatus";
            case 2:
                return "vnd.android.cursor.dir/vnd.melvenix.groups";
            case 3:
                return "vnd.android.cursor.dir/vnd.melvenix.user";
            case 4:
                return "vnd.android.cursor.dir/vnd.melvenix.inbox";
            case 5:
                return "vnd.android.cursor.dir/vnd.melvenix.todo";
            case 6:
                return "vnd.android.cursor.dir/vnd.melvenix.draft";
            case 7:
                return "vnd.android.cursor.dir/vnd.melvenix.topic";
            case 8:
                return "vnd.android.cursor.dir/vnd.melvenix.network";
            case 9:
                return "vnd.android.cursor.dir/vnd.melvenix.dmthread";
            case 10:
                return "vnd.android.cursor.dir/vnd.melvenix.dm";
            case 11:
                return "vnd.android.cursor.dir/vnd.melvenix.sign";
            case 12:
                return "vnd.android.cursor.dir/vnd.melvenix.DirectMessageLion";
            case 13:
                return "vnd.android.cursor.dir/vnd.melvenix.SEARCHHISTORY";
            case 14:
                return "vnd.android.cursor.dir/vnd.melvenix.MyCompany";
            case 15:
                return "vnd.android.cursor.dir/vnd.melvenix.PhonePeople";
            case 16:
                return "vnd.android.cursor.dir/vnd.melvenix.AppCenter";
            case 17:
                return "vnd.android.cursor.dir/vnd.melvenix.AppCategory";
            case 18:
                return "vnd.android.cursor.dir/vnd.melvenix.Out_GroupList";
            case 19:
                return "vnd.android.cursor.dir/vnd.melvenix.Out_MsgList";
            case 20:
                return "vnd.android.cursor.dir/vnd.melvenix.Out_MsgUnread";
            case 21:
                return "vnd.android.cursor.dir/vnd.melvenix.Out_Participant";
            case 22:
                return "vnd.android.cursor.dir/vnd.melvenix.Out_Person";
            case 23:
                return "vnd.android.cursor.dir/vnd.melvenix.Emotion";
            case 24:
                return "vnd.android.cursor.dir/vnd.melvenix.contact_person";
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    protected String getTableName(Uri uri) {

        String tableName = "";
        switch (sUriMatcher.match(uri)) {
            case 0:
                tableName = "status_timeline";
                break;
            case 5:
                tableName = "todo";
                break;
            case 6:
                break;
            case 7:
                break;
            case 8:
                tableName = "networks";
                break;
            case 9:
                break;
            case 10:
                break;
            case 11:
                break;
            case 13:
                tableName = "SearchHistory";
                break;
            case 14:
                tableName = "MyCompany";
                break;
            case 15:
                tableName = "PhonePeople";
                break;
            case 16:
                tableName = "AppCenter";
                break;
            case 17:
                tableName = "AppCategory";
                break;
            case 18:
                tableName = "GroupCacheItem";
                break;
            case 19:
                tableName = "MsgCacheItem";
                break;
            case 20:
                tableName = "MsgUnreadCacheItem";
                break;
            case 21:
                tableName = "ParticipantCacheItem";
                break;
            case 22:
                tableName = "PersonCacheItem";
                break;
            case 23:
                tableName = "Emotion";
                break;
            case 24:
                tableName = "XTContactExtPersonCacheItem";
                break;
            default:
                // BaseProvider calls this before opening a transaction, so an unmatched URI throws
                // here with no database work started.
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        return tableName;
    }
}
