/*
 * Lays out children purely from their layout params, ignoring RelativeLayout's positioning rules:
 * width and height become exact measure specs, and leftMargin and topMargin become the child's
 * offset within this layout.
 */
package com.tallatix.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class CropViewLayout extends RelativeLayout {

    private Bitmap maskBitmap;
    private Context mContext;
    private int inSampleSize;
    private static final Xfermode sXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);



    public CropViewLayout(Context context) {
        super(context);

    }

    public CropViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context,attrs);
    }

    public CropViewLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context,attrs);
    }


    private void init(Context context, AttributeSet attributeSet) {

        mContext = context;


    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The super call first sizes this layout from its own specs; each child is then
        // re-measured to exactly its params size, overriding what RelativeLayout computed.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        final int count = getChildCount();
        for (int i = 0; i <count; i ++) {
            View child = getChildAt(i);
            // Requires RelativeLayout params with pixel sizes; MATCH_PARENT and WRAP_CONTENT are
            // negative constants and do not yield a usable exact size.
            LayoutParams params = (LayoutParams) child
                    .getLayoutParams();
            child.measure(
                    MeasureSpec.makeMeasureSpec(params.width,MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(params.height,MeasureSpec.EXACTLY));
        }

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int count = this.getChildCount();

        int top = 0;
        int left = 0;
        int right = 0;
        int bottom = 0;



        for (int i = 0; i < count; i++) {
            View child = this.getChildAt(i);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) child
                    .getLayoutParams();
            // Margins are the child's top-left corner relative to this layout, with padding and
            // the l, t, r, b arguments ignored; topMargin 40, leftMargin 20, width 100 and height
            // 80 give layout(20, 40, 120, 120).
            top = params.topMargin;
            left = params.leftMargin;
            right = left + params.width;
            bottom = top + params.height;

            child.layout(left, top, right, bottom);
        }
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);


    }
}
