/*
 * Built-in emoji category backed by EmojiHelper's parallel arrays of resource ids and names. The
 * item list is built on the first getItems call and cached in the field, with a delete button
 * added after every 20 emoji and after the last one.
 */
package com.melvenix.android.emoji.category;

import com.hqy.yzj.R;
import com.melvenix.android.emoji.model.EmojiItem;
import com.melvenix.android.emoji.model.ResourceEmojiItem;
import com.melvenix.android.util.EmojiHelper;

import java.util.ArrayList;
import java.util.List;

public class DefaultEmojiCategory implements EmojiCategory {
	private List<EmojiItem> items = new ArrayList<EmojiItem>();

    @Override
    public String getBaseUri() {
        return null;
    }

    @Override
    public int getIconResource() {
        return R.drawable.smile_logo;
    }

    @Override
    public String getIconUrl() {
        return null;
    }

    @Override
	public int getType() {
		return 0;
	}

	@Override
	public List<EmojiItem> getItems() {
        // Once filled, the list is reused; if the array is empty the list stays empty and the loop
        // runs again on each call.
        if (items.size() > 0) {
            return items;
        } else {
            // 添加静态 表情，每 20 个及末尾追加一个删除按钮
            for (int i = 0; i < EmojiHelper.emojiResIds.length; i++) {
                // Relies on emojiNames being at least as long as emojiResIds, or indexing throws.
                items.add(new ResourceEmojiItem(EmojiHelper.emojiResIds[i], EmojiHelper.emojiNames[i]));
                // Example with 45 emoji: deletes follow indices 19, 39 and 44, giving pages of 20,
                // 20 and 5. When the length is a multiple of 20, both conditions match the same
                // index, but only one delete is added.
                if ((i + 1) % 20 == 0 || (i + 1) == EmojiHelper.emojiResIds.length) {
                    ResourceEmojiItem mDeleteFace = new ResourceEmojiItem(
                            R.drawable.status_btn_delete_normal, "");
                    // Type -2 sets the delete entry apart from the emoji entries, which keep the
                    // default type 0.
                    mDeleteFace.setType(-2);
                    items.add(mDeleteFace);
                }
            }
        }
		return items;
	}


}
