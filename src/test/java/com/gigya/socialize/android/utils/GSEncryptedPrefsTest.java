/*
 * Robolectric tests of how `GSEncryptedPrefs` stores session fields. `committed` fills every field
 * and commits. A new instance on the same context must read all of them back, and the stored
 * preference must not contain the token in plain text. Before each test a fresh
 * `AndroidKeyStoreProvider` is installed.
 */
package com.gigya.socialize.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import devicekeystore.AndroidKeyStoreProvider;

@RunWith(RobolectricTestRunner.class)
public class GSEncryptedPrefsTest {
    private Context context;

    @Before
    public void newDevice() {
        AndroidKeyStoreProvider.install();
        context = RuntimeEnvironment.getApplication();
    }

    private GSEncryptedPrefs committed() {
        GSEncryptedPrefs prefs = new GSEncryptedPrefs(context);
        prefs.ucid = "ucid-1";
        prefs.gmid = "gmid-1";
        prefs.lastLoginProvider = "site";
        prefs.sessionToken = "token-1";
        prefs.sessionSecret = "secret-1";
        prefs.expirationTime = 1234567890L;
        prefs.tsOffset = -42;
        prefs.commit();
        return prefs;
    }

    @Test
    public void committedFieldsAreStoredEncryptedAndReadBackByNewInstance() {
        committed();
        // `GS_PREFS` in the `GSLIB` file holds the committed data. The empty default keeps
        // `contains` working when the key is absent.
        String stored = context.getSharedPreferences("GSLIB", Context.MODE_PRIVATE).getString("GS_PREFS", "");
        assertFalse(stored.contains("token-1"));

        GSEncryptedPrefs read = new GSEncryptedPrefs(context);
        assertEquals("ucid-1", read.ucid);
        assertEquals("gmid-1", read.gmid);
        assertEquals("site", read.lastLoginProvider);
        assertEquals("token-1", read.sessionToken);
        assertEquals("secret-1", read.sessionSecret);
        assertEquals(1234567890L, read.expirationTime);
        assertEquals(-42, read.tsOffset);
    }

    @Test
    public void nothingIsLoadedOnFirstRunWithoutKeyPair() {
        committed();
        // Installing the provider again drops the key pair while the preferences stay. The stored
        // data then can't be read, and the new instance keeps its defaults: a null token and an
        // expiration of -1.
        AndroidKeyStoreProvider.install();
        GSEncryptedPrefs read = new GSEncryptedPrefs(context);
        assertNull(read.sessionToken);
        assertEquals(-1, read.expirationTime);
    }
}
