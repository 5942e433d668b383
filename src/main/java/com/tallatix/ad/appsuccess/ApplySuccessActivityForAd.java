/*
 * Shows a success screen whose progress bar fills one step per second for five to ten seconds. At
 * the last step the title changes to the success text, the close icon switches to its finished
 * image, and the ad container becomes visible. Tapping close, pressing back or receiving any
 * activity result finishes the screen.
 */
package com.tallatix.ad.appsuccess;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallatix.widget.BGAProgressBar;

import diy.photo.editor.frame.live.wallpaper.R;

import java.util.Random;

public class ApplySuccessActivityForAd extends Activity{

    private FrameLayout mainAdLayout;
    private TextView titleView;
    private ImageView mClose;

    private void initView() {
        mainAdLayout = findViewById(R.id.main_ad_layout);
        titleView = findViewById(R.id.text_hook_title);
        mClose = findViewById(R.id.close);
        // Close works at any time, including before the progress bar has filled.
        mClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Random r = new Random();
        final BGAProgressBar progressBar = findViewById(R.id.pb_downloading);
        final Handler handler = new Handler();
        // nextInt(10) yields 0 to 9, and modulo 6 folds 6 to 9 back onto 0 to 3. So times ranges
        // from 5 to 10, with 5 to 8 twice as likely as 9 or 10. For example, 7 gives 1, so 6
        // steps, the last at 6000 ms.
        int times = (r.nextInt(10))% 6 +5;//5-10
        progressBar.setMax(times);
        for (int i = 1; i <= times; i++) {
            final int final_i = i;
            // Step i runs i seconds after initView. The step where progress reaches max sets the
            // title and close icon and reveals the ad layout.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    progressBar.setProgress(final_i);
                    if(progressBar.getMax() == progressBar.getProgress()){
                        titleView.setText(R.string.apply_success);
                        mClose.setImageResource(R.drawable.btn_pop_close_load_finished);
                        mainAdLayout.setVisibility(View.VISIBLE);
                    }
                }
            }, 1000 * i);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result coming back to this activity closes it, whatever the request or result code.
        this.finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_applysuccess_dialog);
        initView();
        showAd();
    }

    private void setDefaultRecommAd() {
    }

    private void showAd() {
    }

}
