/*
 * Part of the backend stand-in (see StubServer): the contacts requests.
 */
package stubserver;

class ContactsHandler extends Handler {

    @Override
    void register() {
    }
}
