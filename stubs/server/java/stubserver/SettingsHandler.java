/*
 * Part of the backend stand-in (see StubServer): the settings requests.
 */
package stubserver;

class SettingsHandler extends Handler {

    @Override
    void register() {
    }
}
