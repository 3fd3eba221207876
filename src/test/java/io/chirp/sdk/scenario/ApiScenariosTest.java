/*
 * Runs the authenticate, create and read scenarios under Robolectric against the stubs.ApiServer,
 * which listens on the ports of the chirp.api.url and chirp.analytics.url system properties. Every
 * callback appends one outcome to the shared results list: "success", a Chirp or an Integer error
 * code. Each test can therefore assert on outcomes by their position, in call order. What
 * authentication stores is checked through freshly built UserManager instances, which read it back
 * from SharedPreferences. Each test assigns server and starts ChirpEngine with KEY before running
 * any scenario.
 */
package io.chirp.sdk.scenario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import io.chirp.chirpengine.ChirpEngine;
import io.chirp.sdk.CallbackCreate;
import io.chirp.sdk.CallbackRead;
import io.chirp.sdk.boundary.ChirpApi;
import io.chirp.sdk.boundary.SettingsStoreSharedPreferences;
import io.chirp.sdk.boundary.StatsCollectorReal;
import io.chirp.sdk.boundary.retrofit.ChirpApiRetrofit;
import io.chirp.sdk.helpers.ChirpErrorFactory;
import io.chirp.sdk.helpers.ConnectivityAdapter;
import io.chirp.sdk.model.Chirp;
import io.chirp.sdk.model.ChirpError;
import io.chirp.sdk.observers.AuthenticateObserver;
import io.chirp.sdk.user.UserManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class ApiScenariosTest {

    /**
     * The lengths matter: badCredentialsAreRefused derives keys of the same length and of a
     * different length from these values.
     */
    public static final String KEY = "k".repeat(25);
    public static final String SECRET = "s".repeat(50);

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<Object> results = new ArrayList<>();
    private ApiServer server;

    /**
     * Every token the server issues expires tokenLifetimeMillis after issue, and every
     * authentication reply reports diagnosticLevel.
     */
    public static ApiServer startServer(long tokenLifetimeMillis, int diagnosticLevel) throws Exception {
        int port = java.net.URI.create(System.getProperty("chirp.api.url")).getPort();
        int analyticsPort = java.net.URI.create(System.getProperty("chirp.analytics.url")).getPort();
        return new ApiServer(port, analyticsPort, KEY, SECRET, tokenLifetimeMillis, diagnosticLevel);
    }

    @After
    public void tearDown() throws Exception {
        // Stops both hosts so that the next test can bind the same ports.
        server.stop();
    }

    /**
     * Builds a new instance each time, so the checks see the settings stored in SharedPreferences
     * rather than state held in memory.
     */
    private UserManager userManager() {
        return new UserManager(new SettingsStoreSharedPreferences(context));
    }

    /**
     * The tests read results right after run() returns, so they depend on run() having delivered
     * its callback by then.
     */
    private void authenticate(ChirpApi api) {
        new AuthenticateScenario(context, api, userManager(), new AuthenticateObserver() {
            @Override
            public void onAuthenticationSuccess() {
                results.add("success");
            }

            @Override
            public void onAuthenticateError(ChirpError chirpError) {
                results.add(chirpError.getCode());
            }
        }, new ConnectivityAdapter(), new StatsCollectorReal(context)).run();
    }

    private final CallbackCreate callbackCreate = new CallbackCreate() {
        @Override
        public void onCreateResponse(Chirp chirp) {
            results.add(chirp);
        }

        @Override
        public void onCreateError(ChirpError chirpError) {
            results.add(chirpError.getCode());
        }
    };

    private final CallbackRead callbackRead = new CallbackRead() {
        @Override
        public void onReadResponse(Chirp chirp) {
            results.add(chirp);
        }

        @Override
        public void onReadError(ChirpError chirpError) {
            results.add(chirpError.getCode());
        }
    };

    /**
     * Returns the last entry of results, which is this create's outcome: a Chirp or an error code.
     */
    private Object create(ChirpApi api, JSONObject data) {
        new CreateScenario(context, api, userManager(), new Chirp(data), callbackCreate,
                new ConnectivityAdapter(), true).run();
        return results.get(results.size() - 1);
    }

    /**
     * Fails the test and prints the result when an error code came back instead of a Chirp.
     */
    private static Chirp chirp(Object result) {
        assertTrue("an error came back: " + result, result instanceof Chirp);
        return (Chirp) result;
    }

    @Test
    public void authenticateStoresTokenPermissionsAndLevel() throws Exception {
        server = startServer(60_000, 20);
        ChirpEngine.start(KEY);

        authenticate(new ChirpApiRetrofit(KEY, SECRET));

        // Exactly one outcome: the authentication succeeded once.
        assertEquals(List.of("success"), results);
        UserManager reloaded = userManager();
        // A fresh UserManager sees the stored token, the level 20 the server reported and the
        // set_protocol permission the server grants on every authentication.
        assertTrue(reloaded.getAccessToken().isValid());
        assertEquals(20, reloaded.getDiagnosticLevel());
        assertTrue(reloaded.getPermissionsData().hasSetProtocolPermission());
    }

    @Test
    public void badCredentialsAreRefused() throws Exception {
        server = startServer(60_000, 20);
        ChirpEngine.start(KEY);

        // Same length as KEY but a different first character: the server rejects it with 20401.
        authenticate(new ChirpApiRetrofit("x" + KEY.substring(1), SECRET));
        // One character longer than KEY: this yields INVALID_CREDENTIALS rather than the server's
        // 20401.
        authenticate(new ChirpApiRetrofit(KEY + "x", SECRET));
        server.stop();
        // Correct credentials with both hosts stopped end with 502.
        authenticate(new ChirpApiRetrofit(KEY, SECRET));

        assertEquals(List.of(20401, ChirpErrorFactory.INVALID_CREDENTIALS, 502), results);
        // No say permission is stored after the three failures.
        assertFalse(userManager().getPermissionsData().hasChirpsPermission("say"));
    }

    @Test
    public void createdChirpIsReadBack() throws Exception {
        server = startServer(60_000, 0);
        ChirpEngine.start(KEY);
        ChirpApi api = new ChirpApiRetrofit(KEY, SECRET);
        authenticate(api);

        // results[0] is "success", so this create's Chirp is results[1].
        Chirp created = chirp(create(api, new JSONObject().put("message", "hello")));
        new ReadScenario(context, api, userManager(), new Chirp(created.getIdentifier()), callbackRead,
                new ConnectivityAdapter(), true).run();

        // results[2] is the outcome of the read.
        Chirp read = chirp(results.get(2));
        assertEquals(created.getIdentifier(), read.getIdentifier());
        assertEquals("hello", read.getJsonData().getString("message"));
        // A set of size 1 means the created and the read chirp report the same getChirpT value.
        assertEquals(1, new HashSet<>(List.of(created.getChirpT(), read.getChirpT())).size());
        Chirp unsaved = new Chirp(new JSONObject().put("message", "hello"));
        assertNull(unsaved.getIdentifier());
        // A set of size 3 means none of these chirps are equal to one another. That includes
        // unsaved, which has the same message as read but no identifier, and the chirp with empty
        // data.
        assertEquals(3, new HashSet<>(List.of(unsaved, new Chirp(new JSONObject()), read)).size());

        // Ten hex digits, the length of the server's identifiers, but never stored by it, so the
        // server answers 404, which becomes 20404 at results[3].
        new ReadScenario(context, api, userManager(), new Chirp("0000000000"), callbackRead,
                new ConnectivityAdapter(), true).run();
        assertEquals(20404, results.get(3));
    }

    @Test
    public void expiredTokenIsRenewedOnce() throws Exception {
        // Tokens live 500 ms, and the sleep of 600 ms lets the one from authenticate expire before
        // the create.
        server = startServer(500, 0);
        ChirpEngine.start(KEY);
        ChirpApi api = new ChirpApiRetrofit(KEY, SECRET);
        authenticate(api);
        Thread.sleep(600);

        // Create still yields the chirp with n = 1 even though its token had expired.
        assertEquals(1, chirp(create(api, new JSONObject().put("n", 1))).getJsonData().getInt("n"));

        // Every token of this server has expired: the renewed one is refused again, and that error ends it.
        server.stop();
        // The new server knows none of the earlier tokens and issues tokens with a lifetime of 0.
        // By the server's test System.currentTimeMillis() >= expiresAt, such a token counts as
        // expired at once.
        server = startServer(0, 0);
        assertEquals(20403, create(api, new JSONObject().put("n", 2)));
        // requestCount includes both hosts. Three requests match the create, one renewal and the
        // retried create answered 403; no second renewal follows.
        assertEquals(3, server.requestCount());
    }
}
