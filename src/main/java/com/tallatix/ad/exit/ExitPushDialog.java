/*
 * Shows a centered dialog with the translucent style and the exit push layout, sized to 320 dp
 * wide and 250 dp tall, that closes when touched outside. The size and gravity are set on the
 * window in onCreate, after the content view is attached.
 */
package com.tallatix.ad.exit;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.tallatix.util.DensityUtil;

import diy.photo.editor.frame.live.wallpaper.R;

public final class ExitPushDialog extends Dialog {

    private int openCount;
    /**
     * Context whose display metrics give the density for the width.
     */
    private Context mContext;

    public ExitPushDialog(Context context) {
        super(context, R.style.translucentDialog);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_exit_push_layout);
        setCanceledOnTouchOutside(true);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics display = null;
        if (null != mContext) {
            Resources resource = mContext.getResources();
            if (null != resource) {
                display = resource.getDisplayMetrics();
            }
        }
        // Width is density times 320, so a density of 2.0 gives 640 pixels.
        lp.width = (int) (display.density * 320.0F);

        if (null == mContext) {
            return;
        }
        // Height is 250 dp turned into pixels by DensityUtil with the dialog's own context.
        lp.height = DensityUtil.dpToPx(getContext(), 250.0F);

        // Writing the attributes back is what makes the new width and height take effect.
        dialogWindow.setAttributes(lp);
        dialogWindow.setGravity(Gravity.CENTER);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
}
