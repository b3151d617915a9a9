/*
 * Part of the backend stand-in (see StubServer): the messages requests.
 */
package stubserver;

import com.google.gson.JsonArray;

class MessagesHandler extends Handler {

    @Override
    void register() {
        on("/xuntong/ecLite/convers/pubacct/publicAccountList.action", this::publicAccounts);
    }

    /** The public accounts the user follows (PublicAccountListResponse: an array of persons): none yet. */
    private Object publicAccounts(Call call) {
        return ok(new JsonArray());
    }
}
