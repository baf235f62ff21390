package com.nordalin.shivamjewels.Activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.nordalin.shivamjewels.R;
import com.nordalin.shivamjewels.Utility.DialogHelper;

/**
 * Shown by SplashActivity when there is no network. Retry closes it once the network is back, so
 * the splash screen underneath resumes and loads again. isOpen keeps a second copy from opening.
 */
public class InternetActivity extends AppCompatActivity {

    public static boolean isOpen = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_internet);
        isOpen = true;

        Button retryButton = findViewById(R.id.btnRetry);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DialogHelper.isNetworkAvailable(InternetActivity.this)) {
                    finish();
                } else {
                    DialogHelper.showToast(InternetActivity.this, getString(R.string.connection_off));
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isOpen = false;
    }
}
