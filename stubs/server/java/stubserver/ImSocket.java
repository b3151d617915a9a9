/*
 * Part of the backend stand-in (see StubServer): one connection of the IM WebSocket
 * (/im/websocket). The stand-in keeps the open sockets so that it can push notices to them.
 */
package stubserver;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoWSD;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

class ImSocket extends NanoWSD.WebSocket {

    static final List<ImSocket> OPEN = new CopyOnWriteArrayList<>();

    private final StubServer server;

    ImSocket(StubServer server, NanoHTTPD.IHTTPSession session) {
        super(session);
        this.server = server;
    }

    @Override
    protected void onOpen() {
        OPEN.add(this);
        server.log("websocket open " + getHandshakeRequest().getUri());
    }

    @Override
    protected void onClose(NanoWSD.WebSocketFrame.CloseCode code, String reason, boolean initiatedByRemote) {
        OPEN.remove(this);
    }

    @Override
    protected void onMessage(NanoWSD.WebSocketFrame message) {
        server.log("websocket message " + message.getTextPayload());
    }

    @Override
    protected void onPong(NanoWSD.WebSocketFrame pong) {
    }

    @Override
    protected void onException(IOException exception) {
        OPEN.remove(this);
    }
}
