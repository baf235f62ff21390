/*
 * Gates the main screen behind the device lock. On API 23 and above it creates a keystore AES key
 * that can only be used within one second of user authentication, then tries to encrypt fixed
 * bytes with it. If that works, or the device has no secure lock screen, or the API level is
 * lower, the main screen opens at once. If the key needs authentication, the system credential
 * prompt is shown and a confirmed result retries the encryption. A cancelled prompt shows a toast
 * and closes the screen, and an invalidated key only shows a toast.
 */
package com.nordalin.shivamjewels.Activity;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;
import android.security.keystore.UserNotAuthenticatedException;
import android.widget.Toast;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import error.ErrorUtils;

/**
 * Asks for the device credential before opening the main screen.
 */
public class SystemFingerPrintActivity extends AppCompatActivity {
    /**
     * Fixed input, encrypted only to learn whether the key may be used right now.
     */
    private static final byte[] testData = new byte[]{1, 2, 3, 4, 5, 6};

    /**
     * Set only on API 23 and above and null below; each read sits behind the same level check.
     */
    private KeyguardManager keyguardManager;

    @Override
    protected void onCreate(
            Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Obtain the system-wide KeyguardManager.
            keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        }

        // && short-circuits, so keyguardManager is never read when it is null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !keyguardManager.isKeyguardSecure()) {
            // No secure lock screen is set up, so go straight to the main screen.
            startActivity(new Intent(SystemFingerPrintActivity.this, MainActivity.class));
            finish();
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Generates a key under the alias my_key on each start; tryCipherAuth loads it by
                // the same alias.
                createKey();
                // A key still usable from a recent unlock needs no prompt: open the main screen.
                if (tryCipherAuth()) {
                    onAuthenticated();
                }
            } else {
                // Below API 23 the main screen opens without any prompt.
                onAuthenticated();
            }

        }

    }

    /**
     * Requiring user authentication needs a secure lock screen, which onCreate checks before
     * calling this. The 1-second validity means any use later than that throws
     * UserNotAuthenticatedException and leads to the prompt.
     */
    private void createKey() {
        try {
            // Create an AES key that can only be used shortly after the user has authenticated.
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);

            KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");

            keyGenerator.init(new KeyGenParameterSpec.Builder("my_key", KeyProperties.PURPOSE_ENCRYPT |
                    KeyProperties.PURPOSE_DECRYPT).setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setUserAuthenticationRequired(true)
                    .setUserAuthenticationValidityDurationSeconds(1)
                    .setEncryptionPaddings(
                            KeyProperties.ENCRYPTION_PADDING_PKCS7)
                    .build());
            keyGenerator.generateKey();


        } catch (NoSuchAlgorithmException | NoSuchProviderException
                | InvalidAlgorithmParameterException | KeyStoreException
                | CertificateException | IOException exc) {
            // Any keystore or generator failure ends the app with a RuntimeException.
            throw new RuntimeException("Failed to create a symmetric key", exc);
        }
    }

    private void onCipherSuccess() {
        // The callers of tryCipherAuth open the main screen when the key could be used.
    }

    /**
     * createConfirmDeviceCredentialIntent returns null when no secure lock is set; then nothing
     * starts and the screen stays open. Request code 1 ties the result to onActivityResult.
     */
    private void showCredentialPrompt() {
        Intent intent = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            intent = keyguardManager.createConfirmDeviceCredentialIntent(null, null);
        }
        if (intent != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            startActivityForResult(intent, 1);
        }
    }

    /**
     * Opens the main screen.
     */
    private void onAuthenticated() {

        startActivity(new Intent(SystemFingerPrintActivity.this, MainActivity.class));
        finish();
    }

    /**
     * Handles the result of the device credential prompt.
     */
    @Override
    protected void onActivityResult(
            int requestCode,
            int resultCode,
            @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 1 from showCredentialPrompt is handled here.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {


                // Retrying straight after confirmation falls inside the key's one-second window;
                // if the key still reports no authentication, the prompt is shown again.
                if (tryCipherAuth()) {
                    onAuthenticated();
                }

            } else {
                Toast.makeText(this, "Authentication failed.", Toast.LENGTH_SHORT).show();
                finish();
            }

        }
    }

    /**
     * Returns true only when encryption finished. It returns false after the invalidated-key toast
     * or after starting the prompt, and rethrows any other keystore or cipher error as a
     * RuntimeException.
     */
    private boolean tryCipherAuth() {
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            SecretKey key = (SecretKey) keyStore.getKey("my_key", null);
            Cipher cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES
                    + "/" + KeyProperties.BLOCK_MODE_CBC
                    + "/" + KeyProperties.ENCRYPTION_PADDING_PKCS7);
            // init is where the keystore enforces the authentication window. Both specific
            // exceptions below subclass InvalidKeyException, so their catch blocks must stay ahead
            // of the general one.
            cipher.init(Cipher.ENCRYPT_MODE, key);
            byte[] encrypted = cipher.doFinal(testData);

            onCipherSuccess();

            return true;
        } catch (KeyPermanentlyInvalidatedException e) {

            Toast.makeText(this, "Keys are invalidated after created. Try Again\n" + ErrorUtils.describe(e), Toast.LENGTH_LONG)
                    .show();


        } catch (UserNotAuthenticatedException e) {
            // User is not authenticated, let's authenticate with device credentials.
            showCredentialPrompt();
        } catch (BadPaddingException | IllegalBlockSizeException | KeyStoreException
                | CertificateException | UnrecoverableKeyException | IOException
                | NoSuchPaddingException | NoSuchAlgorithmException | InvalidKeyException e) {
            throw new RuntimeException(e);
        }
        return false;
    }


}
