/*
 * Shows a splash screen whose background is a promotion image from the server, then opens the
 * login screen after a fixed delay. Each onResume either closes the app when
 * sessionManager.shouldClose() is true, or requests the splash data when online and otherwise
 * opens the no-connection screen. Every outcome leads into navigateToLogin: a missing image, an
 * error status, bad JSON, a failed request, a failed image load or a loaded one. Its isDone flag
 * lets only the first call schedule the switch.
 */
package com.nordalin.shivamjewels.Activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import app.util.JsonApi;

import com.nordalin.shivamjewels.R;
import com.nordalin.shivamjewels.Utility.DialogHelper;
import com.nordalin.shivamjewels.Utility.MKLoader;

import org.json.JSONException;
import org.json.JSONObject;

import app.callback.ResponseCallback;

import app.config.ApiUrls;

import device.DeviceChecker;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import androidx.appcompat.app.AppCompatActivity;

public class SplashActivity extends AppCompatActivity {

    Fragment currentFragment = null;
    String imageUrl = "";
    /**
     * Set by the first navigateToLogin call; every later call returns at once.
     */
    Boolean isDone = false;
    DeviceChecker sessionManager;
    /**
     * Delay in milliseconds, 2000 = 2 s, counted from the reply or the image load rather than from
     * activity start.
     */
    private static int splashDelay = 2000;
    private ImageView backgroundImage;
    private RelativeLayout mainLayout;
    private Context context;
    private MKLoader loader;
    /**
     * Holds the delayed switch to login so onDestroy can cancel it.
     */
    private final Handler handler = new Handler();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_splash);
        mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);
        backgroundImage = findViewById(R.id.image);
        loader = (MKLoader) findViewById(R.id.progressbar);

        sessionManager = new DeviceChecker(context);
    }

    private void fetchSplashData() {

        if (DialogHelper.isNetworkAvailable(context)) {
            loader.setVisibility(View.VISIBLE);
            // Fills "splash" into the promotion URL template.
            JsonApi.getJson(this, String.format(ApiUrls.getTodaysPromotionUrl, "splash"), new JSONObject(), true,
                    new ResponseCallback() {
                        @Override
                        public void onFailure(String error) {
                            // On any failure the bundled splash drawable becomes the background
                            // and the switch is still scheduled.
                            mainLayout.setBackgroundResource(R.drawable.splash_screen);
                            loader.setVisibility(View.GONE);
                            navigateToLogin();
                        }

                        @Override
                        public void onResponse(String response) {

                            try {

                                JSONObject jObj = new JSONObject(response);
                                int code = jObj.getInt("status");
                                if (code == 200) {
                                    JSONObject splashData = jObj.getJSONObject("data");
                                    if (splashData.has("image") && !splashData.isNull("image")) {
                                        String imageUrl = splashData.getString("image");
                                        loadImage(imageUrl);
                                    } else {
                                        mainLayout.setBackgroundResource(R.drawable.splash_screen);
                                        loader.setVisibility(View.GONE);
                                        navigateToLogin();
                                    }
                                } else {
                                    mainLayout.setBackgroundResource(R.drawable.splash_screen);
                                    loader.setVisibility(View.GONE);
                                    navigateToLogin();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                mainLayout.setBackgroundResource(R.drawable.splash_screen);
                                loader.setVisibility(View.GONE);
                                navigateToLogin();
                            }
                        }
                    });

        } else {
            // Offline: opens the no-connection screen unless InternetActivity.isOpen says it is
            // already showing. navigateToLogin is not called, so the next onResume tries again.
            if (!InternetActivity.isOpen) {
                Intent intent = new Intent(SplashActivity.this, InternetActivity.class);
                startActivity(intent);
            }
        }
    }

    private void loadImage(String imageUrl) {
        // Both disk and memory caches are skipped, so the image is fetched from the network on
        // every load.
        Glide.with(context).load(imageUrl).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                mainLayout.setBackgroundResource(R.drawable.splash_screen);
                loader.setVisibility(View.GONE);
                navigateToLogin();
                // Returning false leaves Glide's normal failure handling in place, while the
                // bundled drawable set above stays as the layout background.
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                loader.setVisibility(View.GONE);
                navigateToLogin();
                return false;
            }
        }).into(backgroundImage);
    }

    private void navigateToLogin() {

        // onResume can run more than once, for example after the no-connection screen, so repeated
        // replies must not start login twice.
        if (isDone) {
            return;
        }
        isDone = true;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
            }
        }, splashDelay);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Checked on every resume, before any request is made.
        if (sessionManager.shouldClose()) {
            finishAffinity();
        } else {
            fetchSplashData();
        }
    }

    @Override
    protected void onDestroy() {
        // Drops a pending switch so a destroyed splash screen does not open login.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

}
