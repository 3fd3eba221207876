/*
 * Checks how ChirpApiRetrofit turns HTTP replies into results, using a MockWebServer that serves
 * its queued responses one per request, in the order they were queued. A fresh server starts
 * before each test on the port of the chirp.api.url system property and is shut down after it. A
 * new client is built each time, so no queued reply or token carries over between tests. One test
 * maps status codes to API error codes; the other checks the X-Chirp-API header on authentication
 * and that the token from the accepted reply is sent with the next read.
 */
package io.chirp.sdk.boundary.retrofit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import io.chirp.sdk.boundary.responses.AuthenticateResponse;
import io.chirp.sdk.entity.AuthenticateRequestData;
import io.chirp.sdk.entity.ChirpAPIError;
import io.chirp.sdk.entity.ChirpData;

import java.net.URI;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ChirpApiRetrofitTest {

    /**
     * Authentication body with token "abc", say and hear permissions and diagnostic level 20; the
     * tests below serve it with different X-Chirp-API header values.
     */
    private static final String AUTHENTICATED = "{\"token\":\"abc\",\"expires_at\":4102444800000,"
            + "\"permissions\":{\"chirps\":[\"say\",\"hear\"],\"analytics\":true,\"set_protocol\":true},"
            + "\"diagnostic_level\":20}";

    private final MockWebServer server = new MockWebServer();
    private ChirpApiRetrofit api;

    @Before
    public void setUp() throws Exception {
        server.start(URI.create(System.getProperty("chirp.api.url")).getPort());
        api = new ChirpApiRetrofit("k", "s");
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Queues one reply with the given status and an empty JSON object, performs a read and returns
     * the error code the client derived from it. Each call consumes exactly that one queued reply.
     */
    private int readErrorCode(int httpCode) {
        server.enqueue(new MockResponse().setResponseCode(httpCode).setBody("{}"));
        return api.read(new ChirpData("0123456789")).getChirpAPIError().getCode();
    }

    @Test
    public void httpErrorsMapToApiErrors() {
        assertEquals(20400, readErrorCode(400));
        assertEquals(20401, readErrorCode(401));
        assertEquals(20403, readErrorCode(403));
        assertEquals(20404, readErrorCode(404));
        // A 503 gives 20500, not 20503, whereas each 4xx code above keeps its status in the last
        // three digits.
        assertEquals(20500, readErrorCode(503));
        // A status with no mapping falls back to a generic error whose message holds the status
        // and the raw body text.
        server.enqueue(new MockResponse().setResponseCode(418).setBody("teapot"));
        assertEquals(ChirpAPIError.createGenericError("HTTP code: 418 Error body: teapot"),
                api.read(new ChirpData("0123456789")).getChirpAPIError());
    }

    @Test
    public void authenticateChecksTheChirpHeaderAndKeepsTheToken() throws Exception {
        // A header value of 2 counts as a missing header under either spelling of the name, so the
        // client checks the value and not just the header's presence.
        for (String name : new String[] {"X-Chirp-API", "x-chirp-api"}) {
            server.enqueue(new MockResponse().setBody(AUTHENTICATED).addHeader(name, "2"));
            assertEquals(ChirpAPIError.createChirpHeaderMissingError(),
                    api.authenticate(new AuthenticateRequestData("device", null, null)).getChirpAPIError());
        }

        // Only the value 1 is accepted, and the diagnostic level is then read from the body.
        server.enqueue(new MockResponse().setBody(AUTHENTICATED).addHeader("X-Chirp-API", "1"));
        AuthenticateResponse response = api.authenticate(new AuthenticateRequestData("device", null, null));
        assertNull(response.getChirpAPIError());
        assertEquals(20, response.getAuthenticateData().getDiagnosticLevel());

        server.enqueue(new MockResponse().setBody("{\"identifier\":\"0123456789\",\"data\":{\"a\":1}}"));
        // The nested data object comes back in the ChirpData as its JSON text.
        assertEquals(new ChirpData("0123456789", "{\"a\":1}"), api.read(new ChirpData("0123456789")).getChirpData());
        // Requests are recorded in order: the two refused authentications, then the accepted one,
        // then the read, which must carry the kept token.
        server.takeRequest();
        server.takeRequest();
        server.takeRequest();
        assertEquals("abc", server.takeRequest().getHeader("X-Auth-Token"));
    }
}
