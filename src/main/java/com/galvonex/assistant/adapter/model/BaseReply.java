/*
 * Snapshot of an IntentResult's title and id, taken once at construction; subclasses add the
 * button or list part of the same result.
 */
package com.galvonex.assistant.adapter.model;

import com.galvonex.assistant.model.IntentResult;

public class BaseReply
{
    private String title;
    private String id;

    public BaseReply(IntentResult result)
    {
        this.title = result.getTitle();
        this.id = result.getId();
    }

    public String getId()
    {
        return id;
    }

    public String getTitle()
    {
        return title;
    }
}
