package devicekeystore;

import android.security.KeyPairGeneratorSpec;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.KeyStore;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the device's AndroidKeyStore, which Robolectric lacks: a provider named
 * "AndroidKeyStore" with a KeyStore of that type and an RSA KeyPairGenerator that takes a
 * KeyPairGeneratorSpec. The keys live in memory, in the registered provider.
 */
public class AndroidKeyStoreProvider extends Provider {
    private static final String NAME = "AndroidKeyStore";
    private final Map<String, KeyStore.PrivateKeyEntry> entries = new HashMap<>();

    public AndroidKeyStoreProvider() {
        super(NAME, "1.0", "In-memory stand-in for the device's AndroidKeyStore");
        put("KeyStore." + NAME, Store.class.getName());
        put("KeyPairGenerator.RSA", Generator.class.getName());
    }

    /** Registers a new, empty key store, as on a device that never ran the app. */
    public static void install() {
        Security.removeProvider(NAME);
        Security.addProvider(new AndroidKeyStoreProvider());
    }

    private static Map<String, KeyStore.PrivateKeyEntry> entries() {
        return ((AndroidKeyStoreProvider) Security.getProvider(NAME)).entries;
    }

    public static class Generator extends KeyPairGeneratorSpi {
        private KeyPairGeneratorSpec spec;

        @Override
        public void initialize(AlgorithmParameterSpec params, SecureRandom random) {
            spec = (KeyPairGeneratorSpec) params;
        }

        @Override
        public void initialize(int keysize, SecureRandom random) {
            throw new UnsupportedOperationException("the AndroidKeyStore takes a KeyPairGeneratorSpec");
        }

        @Override
        public KeyPair generateKeyPair() {
            try {
                KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA");
                rsa.initialize(spec.getKeySize());
                KeyPair pair = rsa.generateKeyPair();
                // The device key store makes a self-signed X.509 certificate from the spec's
                // subject, serial number and dates; here the chain holds only the public key.
                Certificate[] chain = { new PublicKeyCertificate(pair.getPublic()) };
                entries().put(spec.getKeystoreAlias(), new KeyStore.PrivateKeyEntry(pair.getPrivate(), chain));
                return pair;
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static class Store extends KeyStoreSpi {
        @Override
        public KeyStore.Entry engineGetEntry(String alias, KeyStore.ProtectionParameter protection) {
            return entries().get(alias);
        }

        @Override
        public Key engineGetKey(String alias, char[] password) {
            return engineContainsAlias(alias) ? entries().get(alias).getPrivateKey() : null;
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            return engineContainsAlias(alias) ? entries().get(alias).getCertificateChain() : null;
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            return engineContainsAlias(alias) ? entries().get(alias).getCertificate() : null;
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            // Always null here; the device key store gives the date the entry was made.
            return null;
        }

        /**
         * The device key store can import a key entry through this call; the stub refuses it.
         */
        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
            throw new UnsupportedOperationException();
        }

        /**
         * The device key store accepts certificate entries; the stub refuses them.
         */
        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void engineDeleteEntry(String alias) {
            entries().remove(alias);
        }

        @Override
        public Enumeration<String> engineAliases() {
            return Collections.enumeration(entries().keySet());
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return entries().containsKey(alias);
        }

        @Override
        public int engineSize() {
            return entries().size();
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            return engineContainsAlias(alias);
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            // Always false here, while the device key store reports true for an alias holding only
            // a certificate.
            return false;
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            // Always null here; the device key store looks for an alias whose certificate matches.
            return null;
        }

        @Override
        public void engineStore(OutputStream stream, char[] password) {
            throw new UnsupportedOperationException();
        }

        /**
         * Ignores the stream; the device key store rejects a non-null one.
         */
        @Override
        public void engineLoad(InputStream stream, char[] password) {
        }
    }

    /** Carries only the public key, which is all that is read of the certificate. */
    private static class PublicKeyCertificate extends Certificate {
        private final PublicKey key;

        PublicKeyCertificate(PublicKey key) {
            super("X.509");
            this.key = key;
        }

        @Override
        public PublicKey getPublicKey() {
            return key;
        }

        @Override
        public byte[] getEncoded() {
            return key.getEncoded();
        }

        @Override
        public void verify(PublicKey key) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void verify(PublicKey key, String sigProvider) {
            throw new UnsupportedOperationException();
        }

        @Override
        public String toString() {
            return "certificate of " + key;
        }
    }
}
