package com.gigya.socialize.android.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;

import java.io.IOException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.util.Arrays;
import java.util.Calendar;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;
import javax.security.auth.x500.X500Principal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton that keeps the session fields as one AES-encrypted JSON string in the "GSLIB"
 * preferences. The AES key is stored encrypted with an RSA key pair kept in the Android Keystore.
 */
public class GSEncryptedPrefs {
    private static SharedPreferences settings;
    private static GSEncryptedPrefs instance;
    private String encryption;
    private SecretKey secretKey;
    private PublicKey publicKey;
    private PrivateKey privateKey;
    private KeyStore keyStore;
    private final String RSA_CIPHER = "RSA/ECB/PKCS1Padding";
    public String ucid = null;
    public String gmid = null;
    public String lastLoginProvider = null;
    public String sessionToken = null;
    public String sessionSecret = null;
    private Boolean keysExisted;
    public long expirationTime = -1;
    public long tsOffset = 0;

    private static final String GS_PREFS_ALIAS  = "GS_PREFS";
    private static final String GS_PREFA_ALIAS  = "GS_PREFA";
    private static final String GS_KEYSTORE_ALIAS = "GS_ALIAS";
    private static final String ANDROID_KEY_STORE = "AndroidKeyStore";

	/*
	 * If it is the first time we initialized this class, just generate all the
	 * needed keys and secret key. Save it for future usage.
	 */
    GSEncryptedPrefs(Context c) {

        // On any security or I/O failure the object is still built, and the public fields keep
        // their defaults.
        try  {
            settings = c.getSharedPreferences("GSLIB", Context.MODE_PRIVATE);

            // Create a KeyStore to manage our keys
            initKeyStore();
            // Assume no keys exist until generateKeys finds them
            keysExisted = false;
            // Generate or Load our crypographic keys
            initCrypto(c);

            // Loads only when the key pair already existed. A newly made AES key could not decrypt
            // older stored data.
            if (keysExisted) {
                // Load our current preferences
                load();
            }
        } catch (GeneralSecurityException e) {

        } catch (IOException e) {

        }
    }

    public static GSEncryptedPrefs getInstance(Context c) {
        if (instance == null) {
            instance = new GSEncryptedPrefs(c);
        }
        return instance;
    }

	/*
	 * Store the encrypted content to the storage!
	 */
    public void commit() {
        SharedPreferences.Editor edit = settings.edit();
        // The whole field set is written as one value, replacing the previous one. edit.commit
        // writes synchronously.
        try {
            // Encrypt the JSONString from all of the elements
            encryption = AESEncrypt(toJSONString());
            edit.putString(GS_PREFS_ALIAS, encryption);
            edit.commit();
        } catch (GeneralSecurityException e) {

        }
    }

	/*
	 * Load from the preferences the encrypted content and apply it to our very
	 * needed elements. If the decryption fail, none of the elements will be
	 * written from storage.
	 */
    public void load() {
        try {
            String aes = settings.getString(GS_PREFS_ALIAS, null);
            // If nothing is stored, the fields are left as they are.
            if (aes != null) {
                String json = AESDecrypt(aes);
                parse(json);                                            // Apply the preferences if everything was ok
            }

        } catch (GeneralSecurityException e) {

        } catch (IOException e) {

        }
    }

    private void initCrypto(Context c) throws NoSuchAlgorithmException,
            InvalidAlgorithmParameterException, NoSuchProviderException,
            KeyStoreException, UnrecoverableEntryException,
            IllegalBlockSizeException, BadPaddingException,
            NoSuchPaddingException, InvalidKeyException {
        // Order matters: generateKeys writes the encrypted AES key, then loadKeys reads it back.
        // So the key in use always comes from preferences, even on first run.
        generateKeys(c);
        loadKeys();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void generateKeys(Context c)
            throws NoSuchAlgorithmException, NoSuchProviderException,
            InvalidAlgorithmParameterException, KeyStoreException,
            InvalidKeyException, NoSuchPaddingException, BadPaddingException,
            IllegalBlockSizeException, UnrecoverableEntryException {
        // If we don't have a keystore alias with the right name yet
        if (!keyStore.containsAlias(GS_KEYSTORE_ALIAS)) {
            // Marks the keys as new, so the constructor skips load.
            keysExisted = false;
            // Generate the RSA key pairs (this is generated only if we don't have the alias)
            /* This represents the start and end date to a key pair -  tells
             * the OS when the key become & off - relevant for 18+ and above
             */
            Calendar start = Calendar.getInstance();
            Calendar end = Calendar.getInstance();
            // the key is valid for 25 years
            end.add(Calendar.YEAR, 25);

            // Initialise the key pair generator
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", ANDROID_KEY_STORE);

            KeyPairGeneratorSpec certificate;

            // From KitKat on, key size and type are set explicitly. Before that the builder's
            // defaults apply.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                certificate = new KeyPairGeneratorSpec.Builder(c)
                        .setAlias(GS_KEYSTORE_ALIAS)
                        .setKeySize(2048)
                        .setKeyType("RSA")
                        .setEndDate(end.getTime())
                        .setStartDate(start.getTime())
                        .setSerialNumber(BigInteger.ONE)
                        .setSubject(new X500Principal("CN = Secured Preference Store, O = Example Org"))
                        .build();
            } else {
                certificate = new KeyPairGeneratorSpec.Builder(c)
                        .setAlias(GS_KEYSTORE_ALIAS)
                        .setEndDate(end.getTime())
                        .setStartDate(start.getTime())
                        .setSerialNumber(BigInteger.ONE)
                        .setSubject(new X500Principal("CN = Secured Preference Store, O = Example Org"))
                        .build();
            }
            // Initialise the KeyPairGenerator using the spec we created above
            generator.initialize(certificate);
            // Generate new asymmetric RSA keys
            generator.generateKeyPair();
            // Load from the Key Store the Keys
            KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry) keyStore.getEntry(GS_KEYSTORE_ALIAS, null);
            publicKey = privateKeyEntry.getCertificate().getPublicKey();
            privateKey = privateKeyEntry.getPrivateKey();

            // Generate symmetric AES Secret Key using the Key Generator
            KeyGenerator keyGen = KeyGenerator.getInstance("AES");
            keyGen.init(128);
            secretKey = keyGen.generateKey();

            // Encrypt AES Secret Key using RSA public key
            Cipher cipher = Cipher.getInstance(RSA_CIPHER);
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            byte[] encryptedKeyBytes = cipher.doFinal(secretKey.getEncoded());
            String encryptedKey =  bytesToString(encryptedKeyBytes);

            // Store the encoded key into preferences

            SharedPreferences.Editor edit = settings.edit();
            edit.putString(GS_PREFA_ALIAS, encryptedKey);
            edit.commit();
        } else {
            // If the alias holds some other kind of entry, it is deleted and made again. The
            // recursion stops because the new entry is a PrivateKeyEntry.
            if (!keyStore.entryInstanceOf(GS_KEYSTORE_ALIAS, KeyStore.PrivateKeyEntry.class)) {
                // The entry is of the wrong type - it doesn't represent a private key entry. Recreate it
                keyStore.deleteEntry(GS_KEYSTORE_ALIAS);
                generateKeys(c);
            } else {
                keysExisted = true;
            }
        }
    }

    private void loadKeys()
            throws KeyStoreException, UnrecoverableEntryException,
            NoSuchAlgorithmException, NoSuchPaddingException,
            InvalidKeyException, BadPaddingException,
            IllegalBlockSizeException {
        // If there is no usable entry, the keys stay null and all later encryption fails.
        if (keyStore.containsAlias(GS_KEYSTORE_ALIAS) && keyStore.entryInstanceOf(GS_KEYSTORE_ALIAS, KeyStore.PrivateKeyEntry.class)) {
            // Load the PrivateKeyEntry
            KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry) keyStore.getEntry(GS_KEYSTORE_ALIAS , null);
            publicKey = privateKeyEntry.getCertificate().getPublicKey();
            privateKey = privateKeyEntry.getPrivateKey();

            // Load values from the preferences
            String encryptedKey = settings.getString(GS_PREFA_ALIAS, null);

            Cipher cipher = Cipher.getInstance(RSA_CIPHER);
            cipher.init(Cipher.DECRYPT_MODE, privateKey);
            byte[] secretKeyBytes = cipher.doFinal(stringToBytes(encryptedKey));
            secretKey = new SecretKeySpec(secretKeyBytes, 0, secretKeyBytes.length, "AES");
        }
    }

    private String AESEncrypt(String input)
            throws NoSuchPaddingException, NoSuchAlgorithmException,
            InvalidKeyException, BadPaddingException, IllegalBlockSizeException, NoSuchProviderException {
        // AESDecrypt must use this same transformation string and key.
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, secretKey);
        byte[] encryptedData = cipher.doFinal(input.getBytes());
        return bytesToString(encryptedData);
    }

    private String AESDecrypt(String encryptedText)
            throws NoSuchPaddingException, NoSuchAlgorithmException,
            NoSuchProviderException, InvalidKeyException, IOException,
            BadPaddingException, IllegalBlockSizeException {
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, secretKey);
        byte[] data = stringToBytes(encryptedText);
        byte[] decryptedData = cipher.doFinal(data);
        return new String(decryptedData);
    }

    private void initKeyStore() throws KeyStoreException,
            CertificateException, UnrecoverableEntryException, NoSuchAlgorithmException, IOException, NoSuchProviderException, InvalidAlgorithmParameterException {
        keyStore = KeyStore.getInstance(ANDROID_KEY_STORE);
        keyStore.load(null);
    }

    private String toJSONString () {
        JSONObject ret = new JSONObject();
		/*
		 * Add the data into the object and
		 * return the string representation
		 */
        try {
            // JSONObject.put drops a key whose value is null. parse then reads it back as null, so
            // null fields round-trip.
            ret.put("ucid", ucid);
            ret.put("gmid", gmid);
            ret.put("lastLoginProvider", lastLoginProvider);
            ret.put("sessionToken", sessionToken);
            ret.put("sessionSecret", sessionSecret);
            ret.put("expirationTime", expirationTime);
            ret.put("tsOffset", tsOffset);
            return ret.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            // An empty string here is encrypted as-is. On load, parse cannot read it and leaves
            // the fields unchanged.
            return "";
        }
    }

    private void parse (String json) {
        try {
            JSONObject obj = new JSONObject(json);
            ucid = obj.optString("ucid", null);
            gmid = obj.optString("gmid", null);
            lastLoginProvider = obj.optString("lastLoginProvider", null);
            sessionToken = obj.optString("sessionToken", null);
            sessionSecret = obj.optString("sessionSecret", null);
            // These fallbacks, -1 and 0, match the field defaults.
            expirationTime = obj.optLong("expirationTime", -1);
            tsOffset = obj.optLong("tsOffset", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds a leading 1 byte so the number is positive and leading zero bytes survive. E.g.
     * {0x00,0xFF} becomes 0x0100FF = 65791, which is "1erj" in base 36. An empty array gives "1".
     */
    private String bytesToString(byte[] input) {
        // Make a fake array with 1 extra byte in the beginning
        byte[] big = new byte[input.length+1];
        // Now set the first byte to 1 - guarantees the number is greater than 0
        big[0] = 1;
        System.arraycopy(input, 0, big, 1, input.length);
        // Get the Big Integer with positive values
        BigInteger bigInteger = new BigInteger(big);
        return bigInteger.toString(36);
    }

    private byte[] stringToBytes(String input) {
        // The leading 0x01 has its high bit clear, so toByteArray adds no sign byte and index 0 is
        // always that marker. Dropping it gives back the original bytes.
        BigInteger num = new BigInteger(input, 36);
        byte[] big = num.toByteArray();
        // The orig contains more because of the extra byte in the beginning, get rid of it.
        return Arrays.copyOfRange(big, 1, big.length);
    }
}
