/*
 * Part of the backend stand-in (see StubServer): the groups requests.
 */
package stubserver;

class GroupsHandler extends Handler {

    @Override
    void register() {
    }
}
