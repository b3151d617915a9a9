/*
 * Part of the backend stand-in (see StubServer): the meetings requests.
 */
package stubserver;

class MeetingsHandler extends Handler {

    @Override
    void register() {
    }
}
