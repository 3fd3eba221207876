/*
 * STAND-IN for the Chirp API server, which can't be had here: a small working replacement on
 * 127.0.0.1 for the tests and the example, on MockWebServer's dispatcher. It keeps its state in
 * memory and answers the JSON that the converters in io.chirp.sdk.boundary.retrofit.converter read.
 * The analytics host listens on a port of its own and accepts the tokens that the API issued.
 *
 * Run on its own (after `mvn test-compile`):
 *   mvn -q exec:java -Dexec.classpathScope=test -Dexec.mainClass=stubs.ApiServer \
 *       -Dexec.args="PORT ANALYTICS_PORT APP_KEY APP_SECRET TOKEN_LIFETIME_MS DIAGNOSTIC_LEVEL"
 */
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.InetAddress;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public class ApiServer extends Dispatcher {

    /** The message length of the engine's standard protocol: identifiers are this many hex digits. */
    private static final int IDENTIFIER_LENGTH = 10;

    private final String appKey;
    private final String appSecret;
    private final long tokenLifetimeMillis;
    private final int diagnosticLevel;
    private final MockWebServer server = new MockWebServer();
    private final MockWebServer analytics = new MockWebServer();
    private final SecureRandom random = new SecureRandom();
    /** Issued tokens and the time at which each expires. */
    private final Map<String, Long> tokens = new ConcurrentHashMap<>();
    private final Map<String, JsonElement> chirps = new ConcurrentHashMap<>();
    private final List<JsonObject> events = new ArrayList<>();

    public ApiServer(int port, int analyticsPort, String appKey, String appSecret, long tokenLifetimeMillis, int diagnosticLevel)
            throws IOException {
        this.appKey = appKey;
        this.appSecret = appSecret;
        this.tokenLifetimeMillis = tokenLifetimeMillis;
        this.diagnosticLevel = diagnosticLevel;
        server.setDispatcher(this);
        server.start(InetAddress.getByName("127.0.0.1"), port);
        analytics.setDispatcher(this);
        analytics.start(InetAddress.getByName("127.0.0.1"), analyticsPort);
    }

    public static void main(String[] args) throws IOException {
        new ApiServer(Integer.parseInt(args[0]), Integer.parseInt(args[1]), args[2], args[3],
                Long.parseLong(args[4]), Integer.parseInt(args[5]));
        System.out.println("API stand-in listening on 127.0.0.1:" + args[0] + ", analytics on " + args[1]);
    }

    public void stop() throws IOException {
        server.shutdown();
        analytics.shutdown();
    }

    /** The number of requests received so far by both hosts. */
    public int requestCount() {
        return server.getRequestCount() + analytics.getRequestCount();
    }

    /** The analytics events received so far. */
    public synchronized List<JsonObject> events() {
        return new ArrayList<>(events);
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        String path = request.getPath();
        // Events are taken only by the analytics host, and nothing else is.
        if (path.equals("/v1/data") != (request.getRequestUrl().port() == analytics.getPort())) {
            return error(404, 20404, "No path " + path + " on this host.");
        }
        if (path.equals("/v1/authenticate")) {
            return authenticate(body(request).getAsJsonObject());
        }
        Long expiresAt = tokens.get(String.valueOf(request.getHeader("X-Auth-Token")));
        if (expiresAt == null) {
            return error(401, 20401, "Unknown token.");
        }
        if (System.currentTimeMillis() >= expiresAt) {
            return error(403, 20403, "Token expired.");
        }
        if (path.equals("/v1/data")) {
            return data(body(request).getAsJsonArray());
        }
        if (request.getMethod().equals("POST") && path.equals("/v1/chirps")) {
            JsonElement data = body(request).getAsJsonObject().get("data");
            String identifier = randomHex(IDENTIFIER_LENGTH);
            chirps.put(identifier, data);
            return send(200, chirp(identifier, data));
        }
        String identifier = path.startsWith("/v1/chirps/") ? path.substring("/v1/chirps/".length()) : "";
        if (request.getMethod().equals("GET") && chirps.containsKey(identifier)) {
            return send(200, chirp(identifier, chirps.get(identifier)));
        }
        return error(404, 20404, "No chirp " + identifier + ".");
    }

    private MockResponse authenticate(JsonObject request) {
        if (!appKey.equals(text(request, "app_key")) || !appSecret.equals(text(request, "app_secret"))) {
            return error(401, 20401, "Unknown app key or secret.");
        }
        String token = randomHex(32);
        long expiresAt = System.currentTimeMillis() + tokenLifetimeMillis;
        tokens.put(token, expiresAt);

        JsonObject permissions = new JsonObject();
        JsonArray operations = new JsonArray();
        operations.add("say");
        operations.add("hear");
        permissions.add("chirps", operations);
        permissions.addProperty("analytics", true);
        permissions.addProperty("set_protocol", true);

        JsonObject response = new JsonObject();
        response.addProperty("token", token);
        response.addProperty("expires_at", expiresAt);
        response.add("permissions", permissions);
        response.addProperty("diagnostic_level", diagnosticLevel);
        return send(200, response).addHeader("X-Chirp-API", "1");
    }

    private synchronized MockResponse data(JsonArray posted) {
        for (JsonElement event : posted) {
            events.add(event.getAsJsonObject());
            System.out.println("API stand-in received " + text(event.getAsJsonObject(), "operation")
                    + " " + text(event.getAsJsonObject(), "shortcode"));
        }
        return send(200, new JsonObject());
    }

    private static JsonObject chirp(String identifier, JsonElement data) {
        JsonObject chirp = new JsonObject();
        chirp.addProperty("identifier", identifier);
        chirp.add("data", data);
        return chirp;
    }

    private String randomHex(int length) {
        StringBuilder hex = new StringBuilder();
        for (int i = 0; i < length; i++) {
            hex.append(Character.forDigit(random.nextInt(16), 16));
        }
        return hex.toString();
    }

    private static String text(JsonObject json, String name) {
        JsonElement value = json.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static JsonElement body(RecordedRequest request) {
        return JsonParser.parseString(request.getBody().readUtf8());
    }

    private static MockResponse error(int status, int code, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", message);
        return send(status, error);
    }

    private static MockResponse send(int status, JsonElement json) {
        return new MockResponse().setResponseCode(status)
                .addHeader("Content-Type", "application/json; charset=utf-8")
                .setBody(json.toString());
    }
}
