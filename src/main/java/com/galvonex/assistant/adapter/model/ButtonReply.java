/*
 * Reply built from an IntentResult that also keeps its button, read in the constructor along with
 * the inherited title and id.
 */
package com.galvonex.assistant.adapter.model;

import com.galvonex.assistant.model.IntentResult;

public class ButtonReply extends BaseReply
{
    private IntentResult.ButtonInfo button;

    public ButtonReply(IntentResult result)
    {
        super(result);
        this.button = result.getButton();
    }

    public IntentResult.ButtonInfo getButton()
    {
        return button;
    }
}
