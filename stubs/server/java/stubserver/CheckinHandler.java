/*
 * Part of the backend stand-in (see StubServer): the checkin requests.
 */
package stubserver;

class CheckinHandler extends Handler {

    @Override
    void register() {
    }
}
