/*
 * Part of the backend stand-in (see StubServer): one connection of the IM WebSocket
 * (/im/websocket). The stand-in keeps the open sockets, each with the user of the open token that
 * its handshake carries, so that it can push notices to a user's sockets. It answers "ping" with
 * "pong" and a {"cmd":"message","type":"query"} with the user's latest conversation change.
 */
package stubserver;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoWSD;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ImSocket extends NanoWSD.WebSocket {

    static final List<ImSocket> OPEN = new CopyOnWriteArrayList<>();

    static {
        // The server's read timeout would close a socket that is quiet for a few seconds; a ping
        // every two seconds keeps an idle link open, as the client answers each with a pong.
        java.util.concurrent.ScheduledExecutorService pinger =
                java.util.concurrent.Executors.newSingleThreadScheduledExecutor(r -> {
                    Thread t = new Thread(r, "im-socket-ping");
                    t.setDaemon(true);
                    return t;
                });
        pinger.scheduleWithFixedDelay(() -> {
            for (ImSocket socket : OPEN) {
                try {
                    socket.ping(new byte[0]);
                } catch (IOException e) {
                    OPEN.remove(socket);
                }
            }
        }, 2, 2, java.util.concurrent.TimeUnit.SECONDS);
    }

    private final StubServer server;
    /** The user whose open token the handshake carried, or null. */
    final Store.User user;

    ImSocket(StubServer server, NanoHTTPD.IHTTPSession session) {
        super(session);
        this.server = server;
        this.user = server.state.userByToken(session.getHeaders().get("opentoken"));
    }

    /** Sends the text to every open socket of the given users. */
    static void push(Collection<String> userIds, String text) {
        for (ImSocket socket : OPEN) {
            if (socket.user != null && userIds.contains(socket.user.id)) {
                socket.sendText(text);
            }
        }
    }

    /** Closes every open socket, as a dropped link would. */
    public static void dropAll() {
        for (ImSocket socket : OPEN) {
            try {
                socket.close(NanoWSD.WebSocketFrame.CloseCode.GoingAway, "dropped", false);
            } catch (IOException ignored) {
            }
        }
    }

    private static MessagesHandler messages() {
        for (Handler handler : StubServer.HANDLERS) {
            if (handler instanceof MessagesHandler) {
                return (MessagesHandler) handler;
            }
        }
        return null;
    }

    private void sendText(String text) {
        try {
            send(text);
            server.log("websocket push to " + (user == null ? "-" : user.id) + " " + text);
        } catch (IOException e) {
            OPEN.remove(this);
        }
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
        JsonObject in;
        try {
            in = JsonParser.parseString(message.getTextPayload()).getAsJsonObject();
        } catch (RuntimeException e) {
            return;
        }
        String cmd = in.has("cmd") ? in.get("cmd").getAsString() : "";
        if ("ping".equals(cmd)) {
            sendText("{\"cmd\":\"pong\"}");
        } else if ("message".equals(cmd) && user != null) {
            String time;
            synchronized (server.state) {
                time = messages().latestUpdateTime(user.id);
            }
            if (!time.isEmpty()) {
                JsonObject notice = new JsonObject();
                notice.addProperty("cmd", "message");
                notice.addProperty("lastUpdateTime", time);
                sendText(notice.toString());
            }
        }
    }

    @Override
    protected void onPong(NanoWSD.WebSocketFrame pong) {
    }

    @Override
    protected void onException(IOException exception) {
        OPEN.remove(this);
    }
}
