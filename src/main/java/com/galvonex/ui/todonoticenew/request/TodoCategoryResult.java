package com.galvonex.ui.todonoticenew.request;

import com.galvonex.ui.todonoticenew.category.TagItem;
import com.galvonex.ui.todonoticenew.data.TodoDataManager.TagSource;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Wraps the categories parsed from the response's data array, together with a TagSource that
 * callers attach afterwards through setTodoData.
 */
public class TodoCategoryResult {
    public TodoCategoryResult(JSONObject json) {
        // With a null object or a missing data array, categories stays null. It is also null for
        // an empty array, because fromJsonArray returns null in that case.
        if (json != null) {
            JSONArray array = json.optJSONArray("data");
            categories = TagItem.fromJsonArray(array);
        }

    }

    public TagSource getTodoData() {
        return todoData;
    }

    public List<TagItem> getCategories() {
        return categories;
    }

    public void setTodoData(TagSource todoData) {
        this.todoData = todoData;
    }

    private TagSource todoData;
    private List<TagItem> categories;

}
