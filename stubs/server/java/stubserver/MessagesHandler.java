/*
 * Part of the backend stand-in (see StubServer): the messages requests.
 */
package stubserver;

class MessagesHandler extends Handler {

    @Override
    void register() {
    }
}
