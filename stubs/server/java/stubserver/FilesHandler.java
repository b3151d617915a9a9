/*
 * Part of the backend stand-in (see StubServer): the files requests.
 */
package stubserver;

class FilesHandler extends Handler {

    @Override
    void register() {
    }
}
