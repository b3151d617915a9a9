/*
 * Holds one pager page of emoji: its category and the items shown on it, set through Lombok
 * accessors. Equality and hashing compare both fields by value and tolerate nulls.
 */
package com.melvenix.android.ui.view.emotion;

import com.melvenix.android.emoji.category.EmojiCategory;
import com.melvenix.android.emoji.model.EmojiItem;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

public class EmotionPageWrapper {

    @Getter
    @Setter
    private EmojiCategory dataSet;
    @Getter
    @Setter
    private List<EmojiItem> dataItems;


    /**
     * Equal only when canEqual accepts this object and both fields match, two nulls counting as a
     * match.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof EmotionPageWrapper)) return false;
        final EmotionPageWrapper other = (EmotionPageWrapper) o;
        if (!other.canEqual((Object) this)) return false;
        final Object this$dataSet = this.getDataSet();
        final Object other$dataSet = other.getDataSet();
        if (this$dataSet == null ? other$dataSet != null : !this$dataSet.equals(other$dataSet))
            return false;
        final Object this$dataItems = this.getDataItems();
        final Object other$dataItems = other.getDataItems();
        if (this$dataItems == null ? other$dataItems != null : !this$dataItems.equals(other$dataItems))
            return false;
        return true;
    }

    /**
     * Lets a subclass refuse equality with plain wrappers so that equals stays symmetric.
     */
    protected boolean canEqual(Object other) {
        return other instanceof EmotionPageWrapper;
    }

    @Override
    public int hashCode() {
        // Folds each field in with multiplier 59 and uses 43 for a null field; with both fields
        // null the result is (1*59+43)*59+43 = 6061.
        final int PRIME = 59;
        int result = 1;
        final Object $dataSet = this.getDataSet();
        result = result * PRIME + ($dataSet == null ? 43 : $dataSet.hashCode());
        final Object $dataItems = this.getDataItems();
        result = result * PRIME + ($dataItems == null ? 43 : $dataItems.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "EmotionPageWrapper(mEmotionDataSet=" + this.getDataSet() + ", mEmotionDataItems=" + this.getDataItems() + ")";
    }
}
