/*
 * Stand-in for the app's backend (its HTTP API and the IM WebSocket), which can't be had here.
 * It listens on 127.0.0.1:18080, the host that the manifest's meta-data name, keeps its state in
 * memory (seeded from stubs/server/seed.json) and answers each request in the envelope that the
 * app's parsers read: {"success", "errorCode", "error", "data"}. One handler class per area
 * registers its paths in HANDLERS; a path that none serves answers 404 and is logged with its body.
 * Run on its own: scripts/server. Tests start it with StubServer.startFresh().
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoWSD;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer extends NanoWSD {

    public static final int PORT = 18080;
    public static final String WEBSOCKET_PATH = "/im/websocket";

    /** One handler per area; each job adds its requests to its own class. */
    static final Handler[] HANDLERS = {
            new AccountHandler(),
            new ContactsHandler(),
            new MessagesHandler(),
            new GroupsHandler(),
            new CheckinHandler(),
            new TodoHandler(),
            new AppsHandler(),
            new FilesHandler(),
            new MeetingsHandler(),
            new SettingsHandler(),
    };

    private static StubServer running;

    final Store state = new Store();
    final Map<String, Handler.Route> routes = new LinkedHashMap<>();
    /** Every line the stand-in logs (issued codes, refusals, unserved paths), newest last. */
    public final List<String> log = Collections.synchronizedList(new ArrayList<String>());

    public StubServer(int port) {
        super("127.0.0.1", port);
        for (Handler handler : HANDLERS) {
            handler.server = this;
            handler.register();
        }
    }

    /** Starts the stand-in once per process, or resets the running one to the seed. */
    public static synchronized StubServer startFresh() throws IOException {
        if (running == null) {
            running = new StubServer(PORT);
            running.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
        }
        running.state.seed();
        running.log.clear();
        return running;
    }

    public static StubServer get() {
        return running;
    }

    public Store state() {
        return state;
    }

    void log(String line) {
        log.add(line);
        System.out.println("[stub-server] " + line);
    }

    /** The last logged line that starts with the prefix, or null. */
    public String lastLog(String prefix) {
        synchronized (log) {
            for (int i = log.size() - 1; i >= 0; i--) {
                if (log.get(i).startsWith(prefix)) {
                    return log.get(i);
                }
            }
        }
        return null;
    }

    @Override
    protected WebSocket openWebSocket(IHTTPSession session) {
        return new ImSocket(this, session);
    }

    @Override
    protected Response serveHttp(IHTTPSession session) {
        Handler.Call call;
        try {
            call = readCall(session);
        } catch (Exception e) {
            return newFixedLengthResponse(Response.Status.BAD_REQUEST, "text/plain", String.valueOf(e));
        }
        Handler.Route route = routes.get(call.path);
        if (route == null) {
            for (Map.Entry<String, Handler.Route> e : routes.entrySet()) {
                if (e.getKey().endsWith("*") && call.path.startsWith(e.getKey().substring(0, e.getKey().length() - 1))) {
                    route = e.getValue();
                    break;
                }
            }
        }
        if (route == null) {
            log("404 " + session.getMethod() + " " + call.path + " " + call.params + " " + call.bodyText);
            return newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "not served: " + call.path);
        }
        log(session.getMethod() + " " + call.path);
        if (route.auth && call.user == null) {
            log("refused (no valid token) " + call.path);
            return newFixedLengthResponse(Response.Status.UNAUTHORIZED, "application/json",
                    Handler.fail(401, "token is missing or no longer valid").toString());
        }
        try {
            synchronized (state) {
                Object answer = route.endpoint.serve(call);
                if (answer instanceof Response) {
                    return (Response) answer;
                }
                return newFixedLengthResponse(Response.Status.OK, "application/json;charset=utf-8", String.valueOf(answer));
            }
        } catch (Exception e) {
            log("500 " + call.path + " " + e);
            e.printStackTrace();
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, "application/json",
                    Handler.fail(500, String.valueOf(e)).toString());
        }
    }

    private Handler.Call readCall(IHTTPSession session) throws IOException, ResponseException {
        Handler.Call call = new Handler.Call();
        call.path = session.getUri();
        call.method = session.getMethod().name();
        call.headers = session.getHeaders();
        Map<String, String> params = new HashMap<>();
        for (Map.Entry<String, List<String>> e : session.getParameters().entrySet()) {
            params.put(e.getKey(), e.getValue().isEmpty() ? "" : e.getValue().get(0));
        }
        String type = String.valueOf(call.headers.get("content-type"));
        if (session.getMethod() == Method.POST || session.getMethod() == Method.PUT) {
            if (type.startsWith("multipart/")) {
                Map<String, String> files = new HashMap<>();
                if (!type.toLowerCase().contains("charset")) {
                    // the app's form fields are UTF-8; NanoHTTPD reads a part with no charset as ASCII
                    call.headers.put("content-type", type + "; charset=UTF-8");
                }
                session.parseBody(files);
                for (Map.Entry<String, List<String>> e : session.getParameters().entrySet()) {
                    params.put(e.getKey(), e.getValue().isEmpty() ? "" : e.getValue().get(0));
                }
                call.files = files;
                call.bodyText = "";
            } else {
                call.body = readBody(session);
                call.bodyText = new String(call.body, StandardCharsets.UTF_8);
                if (type.startsWith("application/x-www-form-urlencoded")) {
                    for (String pair : call.bodyText.split("&")) {
                        int eq = pair.indexOf('=');
                        if (eq > 0) {
                            params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                                    URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                        }
                    }
                }
            }
        } else {
            call.bodyText = "";
        }
        call.params = params;
        call.json = new JsonObject();
        String text = call.bodyText == null ? "" : call.bodyText.trim();
        if (text.startsWith("{")) {
            try {
                call.json = JsonParser.parseString(text).getAsJsonObject();
            } catch (RuntimeException ignored) {
                // not JSON after all: the handler reads params or the raw body
            }
        }
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (!call.json.has(e.getKey())) {
                call.json.addProperty(e.getKey(), e.getValue());
            }
        }
        call.token = tokenOf(call);
        call.user = state.userByToken(call.token);
        return call;
    }

    private static byte[] readBody(IHTTPSession session) throws IOException {
        String length = session.getHeaders().get("content-length");
        int n = length == null ? 0 : Integer.parseInt(length.trim());
        byte[] body = new byte[n];
        InputStream in = session.getInputStream();
        int read = 0;
        while (read < n) {
            int r = in.read(body, read, n - read);
            if (r < 0) {
                break;
            }
            read += r;
        }
        return body;
    }

    private static final Pattern OAUTH_TOKEN = Pattern.compile("oauth_token=\"([^\"]*)\"");

    /** The OAuth token of the signed request, else the open token of its header or parameters. */
    private static String tokenOf(Handler.Call call) {
        String auth = call.headers.get("authorization");
        if (auth != null) {
            Matcher m = OAUTH_TOKEN.matcher(auth);
            if (m.find() && !m.group(1).isEmpty()) {
                try {
                    return URLDecoder.decode(m.group(1), "UTF-8");
                } catch (Exception e) {
                    return m.group(1);
                }
            }
        }
        String open = call.headers.get("opentoken");
        if (open == null || open.isEmpty()) {
            open = call.params.get("openToken");
        }
        return open;
    }

    /** A fixed-length answer with the given bytes, for handlers that serve files. */
    public static Response bytes(String mime, byte[] data) {
        return newFixedLengthResponse(Response.Status.OK, mime, new ByteArrayInputStream(data), data.length);
    }

    static final Gson GSON = new Gson();

    public static void main(String[] args) throws IOException {
        startFresh();
        System.out.println("[stub-server] listening on http://127.0.0.1:" + PORT + " and ws://127.0.0.1:" + PORT + WEBSOCKET_PATH);
        try {
            Thread.currentThread().join();
        } catch (InterruptedException ignored) {
        }
    }

    static JsonElement parse(String s) {
        return JsonParser.parseString(s);
    }
}
