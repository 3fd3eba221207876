/*
 * Checks what a new UserManager reads from SharedPreferences on first start: the device id is kept
 * across instances, a missing diagnostic level reads as 0, and the hear permission is granted.
 */
package io.chirp.sdk.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import io.chirp.sdk.boundary.SettingsStoreSharedPreferences;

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

        // A second instance reads the same device id, so the first instance must have stored it.
        assertEquals(first.getDeviceId(), newUserManager().getDeviceId());
        assertEquals(0, first.getDiagnosticLevel());
        assertTrue(first.getPermissionsData().hasChirpsPermission("hear"));
    }
}
