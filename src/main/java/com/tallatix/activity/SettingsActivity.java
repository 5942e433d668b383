/*
 * Builds the settings screen: a back button, a switch that stores the lock-screen setting through
 * DownloadDatabaseHelper and, in builds other than release, a clear-cache button. The switch
 * starts from the stored value and writes every change straight back. Turning it on while no
 * lock-screen wallpaper path is stored prompts the user to pick one.
 */
package com.tallatix.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.Toast;

import com.tallatix.foundation.framework.database.DownloadDatabaseHelper;
import com.tallatix.net.FileCacheManager;

import diy.photo.editor.frame.live.wallpaper.BuildConfig;
import diy.photo.editor.frame.live.wallpaper.R;

public class SettingsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initViews();

    }

    private void initViews() {
        findViewById(R.id.setting_iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithAnimation();
            }
        });

        Switch switchLocker = (Switch) findViewById(R.id.switch_locker);
        // 恢复上次锁屏状态
        switchLocker.setChecked(DownloadDatabaseHelper.getInstance(SettingsActivity.this).isLockerEnabled());
        switchLocker.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The new state is saved before the path check, so the switch stays on even when
                // no wallpaper has been chosen yet.
                DownloadDatabaseHelper.getInstance(SettingsActivity.this).setLockerSwitch(isChecked);
                if (isChecked) {
                    // 如果打开锁屏，并且路径为空，则提示用户
                    String path = DownloadDatabaseHelper.getInstance(SettingsActivity.this).getLockerPath();
                    if (TextUtils.isEmpty(path)) {
                        Toast.makeText(SettingsActivity.this, R.string.hint_select_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
        // In release builds the clear-cache section stays hidden and the method returns here, so
        // its button never gets a click listener.
        if (!BuildConfig.BUILD_TYPE.equals("release")) {
            findViewById(R.id.setting_clear_cache).setVisibility(View.VISIBLE);
        } else {
            return;
        }
        findViewById(R.id.bt_setting_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any exception from the toast or from closing the cache is printed and swallowed,
                // so the screen stays open.
                try {
                    clearCache();

                    // Closes the file cache named "diy/file" once clearCache has shown its toast.
                    FileCacheManager.getInstance(SettingsActivity.this, "diy/file").close();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Only shows a toast; the cache object itself is handled by the close call in the click
     * listener.
     */
    private void clearCache() {
        Toast.makeText(this, "start clean cache !", Toast.LENGTH_SHORT).show();
    }

}
