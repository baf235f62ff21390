/*
 * Keeps a static reference to the running Application, set in onCreate, and lazily builds one
 * shared Volley RequestQueue that every request added through addToRequestQueue goes to. Each
 * queued request gets the same timeout, no retries and a common tag, and the queue cache is
 * cleared after each add. A custom HurlStack can fit https connections with a socket factory from
 * createSslSocketFactory, which trusts a single certificate read from a raw resource, checked
 * through a thin delegating trust manager.
 */
package com.nordalin.shivamjewels.Config;

import android.app.Application;
import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.nordalin.shivamjewels.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class AppController extends Application {
    /**
     * Applied as the tag on every request added through addToRequestQueue, so all of them can be
     * cancelled together by this one tag.
     */
    public static final String logTag = AppController.class.getSimpleName();

    /**
     * Stays null until the platform calls onCreate, so getInstance returns null before then.
     */
    private static AppController instance;
    private RequestQueue requestQueue;// request queue

    private static final char[] secretChars =
            {'c', 'h', 'a', 'n', 'g', 'e', 'm', 'e'};

    /**
     * Socket timeout in milliseconds for each request, 30000 ms being 30 seconds.
     */
    int timeoutMs=30000;// time
    //Ssl Check
    HurlStack sslStack = new HurlStack() {
        @Override
        protected HttpURLConnection createConnection(URL url) throws IOException {
            HttpsURLConnection httpsURLConnection = (HttpsURLConnection) super.createConnection(url);
            try {
                httpsURLConnection.setSSLSocketFactory(createSslSocketFactory(getApplicationContext()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return httpsURLConnection;
        }
    };

    //Certificate
    private SSLSocketFactory createSslSocketFactory(Context context) throws IOException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException, CertificateException {

        // Puts a single X.509 certificate into an in-memory key store and builds trust managers
        // from it, so the returned factory accepts server chains that end at that certificate.
        CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
        InputStream certificateInputStream = context.getResources().openRawResource(R.raw.keystore1);

        Certificate ca = certificateFactory.generateCertificate(certificateInputStream);
        certificateInputStream.close();

        KeyStore keyStore = KeyStore.getInstance("BKS");
        // Loading with a null stream and null password creates an empty store, which must happen
        // before any entry is set.
        keyStore.load(null, null);
        keyStore.setCertificateEntry("ca", ca);

        TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagerFactory.init(keyStore);
        TrustManager trustManagers[] = trustManagerFactory.getTrustManagers();
        trustManagers = wrapTrustManagers(trustManagers);

        SSLContext sslContext = SSLContext.getInstance("TLS");
        // Null key managers mean no client certificate is offered; a null random source makes the
        // context use its default.
        sslContext.init(null, trustManagers, null);

        return sslContext.getSocketFactory();
    }

    //Wrap Trust Manager
    private TrustManager[] wrapTrustManagers(TrustManager[] trustManagers) {

        // Needs the factory to return at least one manager with an X.509 one first; each wrapped
        // method forwards to it unchanged.
        final X509TrustManager originalTrustManager = (X509TrustManager) trustManagers[0];
        return new TrustManager[]{
                new X509TrustManager() {
                    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                        originalTrustManager.checkClientTrusted(chain, authType);
                    }

                    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                        originalTrustManager.checkServerTrusted(chain, authType);
                    }

                    public X509Certificate[] getAcceptedIssuers() {
                        return originalTrustManager.getAcceptedIssuers();
                    }
                }
        };
    }

    //create
    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    //get instance
    public static synchronized AppController getInstance() {
        return instance;
    }

    //add request
    public <T> void addToRequestQueue(Request<T> req) {
        // Initial timeout of timeoutMs and zero retries, so the 1.0 backoff multiplier never comes
        // into play and each request gets one attempt.
        req.setRetryPolicy(new DefaultRetryPolicy(timeoutMs, 0, 1.0f));
        req.setTag(logTag);
        getRequestQueue().add(req);
        // getRequestQueue on the line above has already created the queue, so the field is
        // non-null here.
        requestQueue.getCache().clear();
    }

    //get Request queue
    public RequestQueue getRequestQueue() {
        // Created on first use with the application context and reused for every later call.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }
}
