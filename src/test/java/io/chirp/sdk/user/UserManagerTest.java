package io.chirp.sdk.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import io.chirp.sdk.boundary.SettingsStoreSharedPreferences;
import io.chirp.sdk.entity.AccessToken;
import io.chirp.sdk.entity.AuthenticateData;
import io.chirp.sdk.entity.PermissionsData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserManagerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private UserManager newUserManager() {
        return new UserManager(new SettingsStoreSharedPreferences(context));
    }

    @Test
    public void firstStartKeepsDeviceIdAndReadsMissingLevelAsZero() {
        UserManager first = newUserManager();

        assertEquals(first.getDeviceId(), newUserManager().getDeviceId());
        assertEquals(0, first.getDiagnosticLevel());
        assertTrue(first.getPermissionsData().hasChirpsPermission("hear"));
    }

    @Test
    public void authenticateDataIsReadBackByNewInstance() {
        long expiry = System.currentTimeMillis() + 60_000;
        newUserManager().updateAuthenticateData(new AuthenticateData(
                new AccessToken("token-1", expiry), PermissionsData.getDeniedPermissionsData(), 30));

        UserManager reloaded = newUserManager();

        assertEquals("token-1", reloaded.getAccessToken().getToken());
        assertTrue(reloaded.getAccessToken().isValid());
        assertEquals(30, reloaded.getDiagnosticLevel());
        assertFalse(reloaded.getPermissionsData().hasChirpsPermission("say"));
        assertFalse(reloaded.getPermissionsData().hasAnalyticsPermission());
    }
}
