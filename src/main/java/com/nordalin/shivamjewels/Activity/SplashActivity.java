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
import app.util.NetworkUtil;

import com.nordalin.shivamjewels.R;
import com.nordalin.shivamjewels.Utility.MKLoader;

import o1.e_2;

import org.json.JSONException;
import org.json.JSONObject;

import p1.h_2;

import callback.ResponseCallback;

import app.config.ApiUrls;

import y0.j_2;
import y0.q_2;

import device.DeviceChecker;

import image.ImageLoader;

import androidx.appcompat.app.AppCompatActivity;

public class SplashActivity extends AppCompatActivity {

    Fragment currentFragment = null;
    String imageUrl = "";
    Boolean isDone = false;
    DeviceChecker sessionManager;
    private static int splashDelay = 2000;
    private ImageView backgroundImage;
    private RelativeLayout mainLayout;
    private Context context;
    private MKLoader loader;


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

        if (NetworkUtil.isConnected(context)) {
            loader.setVisibility(View.VISIBLE);
            JsonApi.getJson(this, String.format(ApiUrls.CONTENT_URL, "splash"), new JSONObject(), true,
                    new ResponseCallback() {
                        @Override
                        public void onFailure(String error) {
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
                                    JSONObject obj = jObj.getJSONObject("data");
                                    if (obj.has("image") && !obj.isNull("image")) {
                                        String imageUrl = obj.getString("image");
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
            if (!InternetActivity.isOpen) {
                Intent intent = new Intent(SplashActivity.this, InternetActivity.class);
                startActivity(intent);
            }
        }
    }

    private void loadImage(String imageUrl) {
        ImageLoader.with(context).u(imageUrl).J0().g(j_2.b).g0(true).m0(new e_2<Drawable>() {
            @Override
            public boolean a(q_2 e, Object model, h_2<Drawable> target, boolean isFirstResource) {
                mainLayout.setBackgroundResource(R.drawable.splash_screen);
                loader.setVisibility(View.GONE);
                navigateToLogin();
                return false;
            }

            @Override
            public boolean b(Drawable resource, Object model, h_2<Drawable> target, v0.a_2 dataSource, boolean isFirstResource) {
                loader.setVisibility(View.GONE);
                navigateToLogin();
                return false;
            }
        }).x0(backgroundImage);
    }

    private void navigateToLogin() {

        new Handler().postDelayed(new Runnable() {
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

        if (sessionManager.shouldClose()) {
            finishAffinity();
        } else {
            fetchSplashData();
        }
    }

}
