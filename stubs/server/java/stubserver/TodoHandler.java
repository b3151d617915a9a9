/*
 * Part of the backend stand-in (see StubServer): the todo requests.
 */
package stubserver;

class TodoHandler extends Handler {

    @Override
    void register() {
    }
}
