/*
 * Receives every push the IM SDK delivers, parses its text as JSON and passes it to the handler
 * whose command string matches. The handlers are created once in the constructor and kept in a
 * HashSet, so the order in which they are checked is unspecified. If two handlers returned the
 * same command, which one ran would not be fixed. cancelAll forwards cancel to every registered
 * handler. A command with no matching handler is logged, and a payload that is not valid JSON has
 * its stack trace printed and is then dropped.
 */
package com.galvonex.im.client;

import com.galvonex.im.client.handler.AddressBookPushHandler;
import com.galvonex.im.client.handler.AppSubPushHandler;
import com.galvonex.im.client.handler.AuthPushHandler;
import com.galvonex.im.client.handler.CloudParamHandler;
import com.galvonex.im.client.handler.ExitExtGroupPushHandler;
import com.galvonex.im.client.handler.ExitGroupPushHandler;
import com.galvonex.im.client.handler.ExtMessagePushHandler;
import com.galvonex.im.client.handler.ExtMessageReadPushHandler;
import com.galvonex.im.client.handler.ExtSystemMsgHandler;
import com.galvonex.im.client.handler.MercErrorHandler;
import com.galvonex.im.client.handler.MessageHandler;
import com.galvonex.im.client.handler.MessageReadHandler;
import com.galvonex.im.client.handler.PresenceHandler;
import com.galvonex.im.client.handler.PubAcctChangeHandler;
import com.galvonex.imsdk.PushObserver;
import com.galvonex.imsdk.push.PushLogger;

import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class AllCmdObserver extends PushObserver.Stub {
    /**
     * Holds one instance of each handler built in the constructor; the set is only read after
     * construction.
     */
    private Set<CmdHandler> cmdHandlers = new HashSet<>();

    public AllCmdObserver() {
        cmdHandlers.add(new AddressBookPushHandler());
        cmdHandlers.add(new AppSubPushHandler());
        cmdHandlers.add(new AuthPushHandler());
        cmdHandlers.add(new ExitExtGroupPushHandler());
        cmdHandlers.add(new ExitGroupPushHandler());
        cmdHandlers.add(new ExtMessagePushHandler());
        cmdHandlers.add(new ExtMessageReadPushHandler());
        cmdHandlers.add(new ExtSystemMsgHandler());
        cmdHandlers.add(new CloudParamHandler());
        cmdHandlers.add(new MessageHandler());
        cmdHandlers.add(new MessageReadHandler());
        cmdHandlers.add(new PresenceHandler());
        cmdHandlers.add(new PubAcctChangeHandler());
        cmdHandlers.add(new MercErrorHandler());
    }

    public void cancelAll() {
        for (CmdHandler handler : cmdHandlers) {
            handler.cancel();
        }
    }

    @Override
    public boolean isTopicSubscribed(String command) {
        // Returning true for every command subscribes this observer to all topics, so filtering
        // happens only in onEvent.
        return true;
    }

    @Override
    public void onEvent(String cmd, String pushText) {
        try {
            // Parsing happens before matching, so a payload that is not JSON is dropped even when
            // a handler exists for cmd.
            JSONObject json = new JSONObject(pushText);
            boolean push = false;
            for (CmdHandler handler : cmdHandlers) {
                // StringUtils.equals is null-safe: a null cmd would match only a handler returning
                // null, which the NonNull contract excludes.
                if (StringUtils.equals(cmd, handler.getCmd())) {
                    handler.process(json);
                    push = true;
                    // Stopping at the first match means each push reaches at most one handler.
                    break;
                }
            }

            if (!push)
                PushLogger.log("AllCmdObserver", "Unsupported message : " + pushText);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
