/*
 * Reply carrying only the title and id of an IntentResult.
 */
package com.galvonex.assistant.adapter.model;

import com.galvonex.assistant.model.IntentResult;

public class PlainReply extends BaseReply
{
    public PlainReply(IntentResult result)
    {
        super(result);
    }
}
