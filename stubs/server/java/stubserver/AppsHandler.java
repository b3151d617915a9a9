/*
 * Part of the backend stand-in (see StubServer): the apps requests.
 */
package stubserver;

class AppsHandler extends Handler {

    @Override
    void register() {
    }
}
