/*
 * Builds a text summary of forwarded messages and fits it into an ellipsizing text view.
 * setGroupInfo and setListener store state that bindData and the click handlers read later, so
 * group info must be set before bindData. bindData chooses one of three texts: a forwarded-from
 * line when a group id is known, a count-and-file-names title for several items, or a per-type
 * rendering of the single item. The text reaches the view through the layout listener's
 * ellipsizeLastLine call. For a single type 2 item, a post-layout check reveals an arrow and makes
 * the content tappable when the text wraps to three or more lines.
 */
package com.galvonex.im.forward.content;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.hqy.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.ui.view2.EllipsizedMultilineTextView;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.model.ChatGroup;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.model.SendMessageItem;
import com.dornemex.eas.eclite.ui.image.util.ImageUtils;
import com.galvonex.im.chat.entity.MessageDirectionHelper;
import com.galvonex.im.forward.contract.ForwardBackListener;
import com.galvonex.im.forward.contract.ForwardContentView;
import com.galvonex.networksdk.util.AppResources;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ForwardTextContent implements ForwardContentView {
    private EllipsizedMultilineTextView contentText;
    private ForwardBackListener listener;
    private View arrowView;
    private View contentLayout;

    private boolean fromGroup;
    private String groupId;

    /**
     * Starts from the forward_multi_alone format filled with the item count, then appends the
     * names of type 8 items whose ftype is 0, comma separated; e.g. three items including files
     * a.doc and b.pdf give the formatted count followed by a.doc,b.pdf.
     */
    private String buildMultiTitle(List<SendMessageItem> messageItemList) {
        String multiTitle = "";
        if (messageItemList == null || messageItemList.size() == 0) {
            return multiTitle;
        }
        multiTitle = String.format(AppResources.getString3(R.string.forward_multi_alone), messageItemList.size());
        int fileIndex = 0;
        for (SendMessageItem item : messageItemList) {
            if (item.msgType == 8) {
                // A type 8 item with an empty param ends the scan early, returning the names
                // gathered so far and skipping any later items.
                if (TextUtils.isEmpty(item.param)) {
                    return multiTitle;
                }
                try {
                    JSONObject object = new JSONObject(item.param);
                    int ftype = object.optInt("ftype");
                    String name = object.optString("name");
                    if (ftype == 0 && !TextUtils.isEmpty(name)) {
                        if (fileIndex == 0) {
                            multiTitle += name;
                        } else {
                            multiTitle += ("," + name);
                        }
                        fileIndex++;
                    }
                } catch (JSONException e) {
                    // An unparsable item is skipped and the loop continues.
                    e.printStackTrace();
                }
            }
        }
        return multiTitle;
    }

    /**
     * Returns null when param is not valid JSON, which bindData treats as nothing to show.
     */
    private String buildItemText(SendMessageItem item) {
        String text = null;
        JSONObject contentObject;
        try {
            // An empty or literal "null" param becomes an empty object, so the optString calls
            // below return empty strings instead of failing.
            if (TextUtils.isEmpty(item.param) || TextUtils.equals("null", item.param)) {
                contentObject = new JSONObject();
            } else {
                contentObject = new JSONObject(item.param);
            }
            switch (item.msgType) {
                case 7:
                    String appName = contentObject.optString("appName");
                    if (TextUtils.isEmpty(appName)) {
                        appName = AppResources.getString3(R.string.forward_link);
                    } else {
                        appName = contentObject.optString("appName");
                    }
                    // E.g. appName Foo and content bar yield [Foo]bar.
                    text = "[" + appName + "]" + item.content;
                    break;
                case 8:
                    text = MessageDirectionHelper.FILE_NORMAL_CONTENT + contentObject.optString("name");
                    // An image extension replaces the whole file text, dropping the name.
                    if (ImageUtils.isImageFile(contentObject.optString("ext"))) {
                        text = MessageDirectionHelper.IMAGE_FILE_CONTENT;
                    }
                    break;
                case 16:
                    text = item.content + contentObject.optString("title");
                    break;
                default:
                    // Other types prefix the forwarding person's name and a colon when one is
                    // present.
                    if (!TextUtils.isEmpty(item.forwardPersonName)) {
                        text = item.forwardPersonName + ":" + item.content;
                    } else {
                        text = item.content;
                    }
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return text;
    }

    @Override
    public void createView(Context context, FrameLayout parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.forward_text_content, parent, true);
        contentText = (EllipsizedMultilineTextView) view.findViewById(R.id.forward_content_item);
        arrowView = view.findViewById(R.id.arrow);
        contentLayout = view.findViewById(R.id.content_text_layout);
    }

    @Override
    public void setListener(ForwardBackListener listener) {
        this.listener = listener;
    }

    @Override
    public void bindData(List<SendMessageItem> messageItemList) {
        if (messageItemList == null || messageItemList.size() == 0) {
            return;
        }
        final SendMessageItem item = messageItemList.get(0);
        String text;
        // Group origin takes precedence over the multi-item and single-item texts and forces one
        // line.
        if (fromGroup && !TextUtils.isEmpty(groupId)) {
            contentText.setMaxLines(1);
            text = MessageDirectionHelper.FORWARD_FROM_CONTENT;
            ChatGroup chatGroup = Cache.loadGroup(groupId);
            // If the group is not cached, only the prefix is shown.
            if (null != chatGroup) {
                if (chatGroup.groupType == 1) {
                    text += String.format(MelvenixApplication.getContext().getString(R.string.forward_from_single_chat), chatGroup.groupName, CurrentUser.get().name);
                } else {
                    text += chatGroup.groupName;
                }
            }
        } else if (messageItemList.size() > 1) {
            text = buildMultiTitle(messageItemList);
        } else {
            text = buildItemText(item);
        }

        if (!TextUtils.isEmpty(text)) {
            // Only a lone type 2 item may span several lines; every other case is held to one.
            if (messageItemList.size() > 1 || item.msgType != 2) {
                contentText.setMaxLines(1);
            } else {
                // Long single text: show the arrow and open the detail once laid out
                contentText.post(new Runnable() {
                    @Override
                    public void run() {
                        if (contentText.getLineCount() >= 3) {
                            arrowView.setVisibility(View.VISIBLE);
                            contentLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // listener is read at click time, so setListener may be called
                                    // after bindData.
                                    if (listener != null) {
                                        listener.onBack();
                                    }
                                }
                            });
                        }
                    }
                });
            }
            // Copied to a final local so the anonymous listener can capture it.
            final String displayText = text;
            // Runs on every layout change, so the ellipsis is recomputed whenever the width
            // changes.
            contentText.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    contentText.ellipsizeLastLine(displayText, contentText.getWidth());
                    contentText.setEllipsize(TextUtils.TruncateAt.END);
                }
            });
        }
    }

    @Override
    public void setGroupInfo(boolean fromGroup, String groupId) {
        // Read only in bindData; calling this afterwards does not change text already bound.
        this.fromGroup = fromGroup;
        this.groupId = groupId;
    }
}
