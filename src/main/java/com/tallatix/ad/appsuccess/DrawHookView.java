/*
 * Draws an animated check mark in a circle, advancing one frame per onDraw call and scheduling the
 * next frame 10 ms later. The circle closes over 60 frames, then the hook's two strokes grow in
 * turn. When the second stroke ends, the view starts height animations on the views given to
 * setAnimView and stops scheduling frames. No field is ever reset, so the sequence plays once per
 * instance.
 */
package com.tallatix.ad.appsuccess;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.tallatix.util.DensityUtil;

import diy.photo.editor.frame.live.wallpaper.R;

public class DrawHookView extends View {

    private int contentTextLineNum = 1;
    private boolean haveChange = true;

    private Context context;

    private boolean isOpen = false;

    public DrawHookView(Context context) {
        super(context);
        this.context = context;
    }

    public DrawHookView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public DrawHookView(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
        this.context = context;
    }

    /**
     * Stroke end points are in 24ths of the radius, measured from the hook's start. The first
     * stroke stops at (9, 9), and the second runs from there to (25, -9), where negative y points
     * up.
     */
    private int line1_x = 0;
    private int line1_y = 0;
    private int line2_x = 0;
    private int line2_y = 0;
    private int progress = 0;

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private ValueAnimator createHeightAnimator(final View view, int start, int end) {
        ValueAnimator animator = ValueAnimator.ofInt(start, end);
        animator.setDuration(550);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Integer value = (Integer) animation.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.height = value.intValue();
                view.setLayoutParams(layoutParams);
            }
        });
        animator.start();
        return animator;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        /* 以下代码完成了对钩出现动画效果的效果外理 */
        // 计算进度
        progress++;

        /* 创建并初始化画笔 */
        Paint paint1 = new Paint();
        paint1.setColor(getResources().getColor(R.color.arc_blue));
        paint1.setStrokeWidth(DensityUtil.dpToPx(context,2));
        paint1.setStyle(Paint.Style.STROKE);
        paint1.setAntiAlias(true); // 抗锯齿

        /* 声明变量 */
        int center_x;
        int center_y;
        int radius; // 圆半径

        /* 外圆中心点x, y坐标 */
        center_x = getWidth() / 2;
        // With center_y tied to center_x, the circle sits in a width-sized square at the top of
        // the view, whatever its height.
        center_y = center_x;

        /* 钩的起点x, y坐标 */
        int hookStartY = center_x;
        // hookStartY and hookY, both center_x, serve as y values; this relies on center_y equalling
        // center_x. Example: width 180 gives center 90, hookX 50, radius 85.
        int hookX = center_x - getWidth() * 2 / 9;
        int hookY = center_x;

        /* 圆的半径 */
        radius = getWidth() / 2 - 5;

        /* 画圆 */
        canvas.drawArc(new RectF(center_x - radius - 1, center_y - radius - 1,
                        center_x + radius + 1, center_y + radius + 1), 235, -360
                        * progress / 60, false, paint1);

        /* 圆完成之后开始画钩 */
        if (progress >= 60) {

            // The arc sweeps counterclockwise from 235 degrees at 6 degrees per frame and closes
            // at progress 60. Later sweeps beyond 360 degrees still draw a full circle. The first
            // stroke grows one unit per hook frame up to 8.
            if (line1_x <= 8) {
                line1_x++;
                line1_y++;
            }
            // 划钩第一线段
            canvas.drawLine(hookX, hookStartY, (float) (hookX + line1_x / 24.0 * radius),
                    (float) (hookY + line1_y / 24.0 * radius), paint1);

            // This branch runs once, on hook frame 8. It seeds the second stroke at (8, 8) and
            // bumps the first stroke to (9, 9), which turns off both branches above for good.
            if (line1_x == 8) {
                line2_x = line1_x;
                line2_y = line1_y;
                line1_x++;
                line1_y++;
            }

            // In that same frame the second stroke becomes (9, 7). It then moves one unit right
            // and one up each frame, reaching x 25 on hook frame 24, which is progress 83.
            if (line1_x >= 8 && line2_x <= 24) {
                line2_x++;
                line2_y--;
            }

            // Once line2_x is 25 it stays there; haveChange, cleared below, keeps later redraws from
            // starting the height animators again.
            if (line2_x == 25 && haveChange) {
                // Without animLLy nothing is animated and isOpen stays false; with it, animImg is
                // used as well. The grown target is (lines × 10 + 275) dp, for example 285 dp for
                // one line.
                if(animLLy != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        createHeightAnimator(animLLy, 0,DensityUtil.dpToPx(context,contentTextLineNum*10 + 275));
                        createHeightAnimator(animImg,animImg.getHeight(),0);
                    }
                    isOpen = true;
                }
                haveChange = false;
            }

            // 划钩第二线段，此处有微调
            canvas.drawLine((float) (hookX + line1_x * radius /  24.0 - 1),
                    (float) (hookY + radius * line1_y / 24.0),
                    (float) (hookX + line2_x / 24.0 * radius),
                    (float) (hookY + line2_y / 24.0 * radius), paint1);
        }

        if (haveChange) {
            postInvalidateDelayed(10);
        }

        // loadFinish fires once, at frame 60.
        if(progress == 60 && listener != null){
            listener.loadFinish();
        }

    }

    private View animLLy;
    private View animImg;
    public void setAnimView(View animLLy,View animImg){
        this.animLLy = animLLy;
        this.animImg = animImg;
    }

    /**
     * An unchanged count is ignored. Before the open animation, only the stored count changes, and
     * it feeds that animation's target. After it, animLLy animates from its current height to the
     * new target, for example 305 dp for three lines.
     */
    public void setContentTextLineNum(int num){
        if(contentTextLineNum != num) {
            contentTextLineNum = num;
            if(isOpen) {
                createHeightAnimator(animLLy, animLLy.getHeight(), DensityUtil.dpToPx(context, contentTextLineNum * 10 + 275));
            }
        }
    }

    public interface LoadListener{

        void loadFinish();

    }

    private LoadListener listener;

    public void setListener(LoadListener listener){
        this.listener = listener;
    }

}
