/*
 * Reply built from an IntentResult that also keeps its list of items; the list reference is stored
 * as given and is null when the result has none.
 */
package com.galvonex.assistant.adapter.model;

import com.galvonex.assistant.model.IntentResult;

import java.util.List;

public class ListReply extends BaseReply
{
    private List<IntentResult.ListItem> items;

    public ListReply(IntentResult result)
    {
        super(result);
        this.items = result.getList();
    }

    public List<IntentResult.ListItem> getItems()
    {
        return items;
    }
}
