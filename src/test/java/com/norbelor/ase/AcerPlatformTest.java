/*
 * Robolectric tests of a library that takes its settings from the intent of the activity it runs
 * in. setInstance builds that intent the way the host app passes it and has the library read it.
 * The tests then check three things: the static fields the library fills, that its encryption
 * switches to the session key from the settings, and that its timeout finishes the activity and
 * starts a warning screen once the given seconds have passed. Static state set by setInstance
 * carries over into each test's checks.
 */
package com.norbelor.ase;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AcerPlatformTest {
    /**
     * Each key is 24 bytes long, the length DESedeKeySpec needs.
     */
    private static final String PUBLIC_KEY = "public-key-0123456789abc";
    private static final String ENCRYPT_KEY = "session-key-0123456789ab";

    // An activity started with JSONDATA as the host app passes it: the settings encrypted under
    // the public key by the library's own encrypt, beside that key. Then setInstance reads it.
    private static Activity setInstance(String strTimeout) throws Exception {
        // The key field is private and static, so it is set by reflection. The settings can then
        // be encrypted under the public key through the library's own encrypt.
        Field fieldKey = TripleDesHelper.class.getDeclaredField("s_key");
        fieldKey.setAccessible(true);
        fieldKey.set(null, PUBLIC_KEY.getBytes());
        String strSettings = new JSONObject().put("id", "u1").put("timeout", strTimeout)
                .put("ISAIToken", "isai").put("GoogleToken", "google").put("EncryptKey", ENCRYPT_KEY).toString();
        String strJsonData = new JSONObject().put("publicKey", PUBLIC_KEY)
                .put("JSONDATA", AcerPlatform.encrypt(strSettings)).toString();
        // Cleared again before the activity exists, so setInstance starts with no key set.
        fieldKey.set(null, null);

        Intent intent = new Intent().putExtra("JSONDATA", strJsonData);
        // create runs the activity's onCreate with this intent, so getIntent returns it when
        // setInstance reads the extra.
        Activity activity = Robolectric.buildActivity(Activity.class, intent).create().get();
        AcerPlatform.setInstance(activity);
        return activity;
    }

    @Test
    public void setInstanceReadsTheSettingsAndEncryptsWithTheSessionKey() throws Exception {
        setInstance("7200");
        assertEquals("u1", AcerPlatform.ID);
        assertEquals("isai", AcerPlatform.ISAITOKEN);
        assertEquals("google", AcerPlatform.GOOGLETOKEN);
        // The timeout goes in as the string "7200" and is read back as 7200 seconds in a long.
        assertEquals(7200L, TripleDesHelper.TIMEOUT);

        String strCipher = AcerPlatform.encrypt("clock in 08:55");
        assertEquals("clock in 08:55", AcerPlatform.decrypt(strCipher));
        // 3DES-CBC under the session key, as the other side decrypts it
        Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
        // An independent check with the JCE: Triple DES in CBC mode with PKCS5 padding, the
        // session key as the key, and the 8 bytes of "12345678" as the IV. The ciphertext is
        // Base64 and is decoded with the basic decoder.
        cipher.init(Cipher.DECRYPT_MODE,
                SecretKeyFactory.getInstance("DESede").generateSecret(new DESedeKeySpec(ENCRYPT_KEY.getBytes())),
                new IvParameterSpec("12345678".getBytes()));
        assertEquals("clock in 08:55",
                new String(cipher.doFinal(java.util.Base64.getDecoder().decode(strCipher)), "UTF-8"));
    }

    @Test
    public void timeoutComesOnlyOnceItsSecondsHavePassed() throws Exception {
        // A one-second timeout, so the test only has to wait about two seconds.
        Activity activity = setInstance("1");
        assertTrue(AcerPlatform.setTimeout());
        assertFalse(AcerPlatform.isTimeout());
        // Before the time is up, checkTimeout leaves the activity running.
        AcerPlatform.checkTimeout(activity);
        assertFalse(activity.isFinishing());

        // The library reads the wall clock in whole seconds: more than 1 s must pass.
        Thread.sleep(2100);
        assertTrue(AcerPlatform.isTimeout());
        AcerPlatform.checkTimeout(activity);
        // Once the time is up, the activity finishes and the warning screen is started with a
        // TimeOut extra.
        assertTrue(activity.isFinishing());
        Intent intentStarted = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.prilevik.twacer.WaringTimeActivity", intentStarted.getComponent().getClassName());
        assertEquals("acer", intentStarted.getStringExtra("TimeOut"));
    }
}
