/*
 * Draws a circular progress indicator: a filled inner disc, a full ring, centred text, then a
 * progress arc that sweeps clockwise from the top for progress/maxProgress of 360 degrees.
 * Colours, widths and text are read once from the CircleProgressBar styleable in init, while the
 * centre, radius and arc bounds are recomputed on every onDraw from the smaller of width and
 * height. Callers set maxProgress, then push values through updateProgress on the UI thread or
 * updateProgressNotInUI from another thread. While maxProgress is 0 only the ring and the text are
 * drawn.
 */
package com.tallatix.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import diy.photo.editor.frame.live.wallpaper.R;

/**
 * 自定义圆形进度条控件
 */
public class CircleProgressBar extends View{

    private static final  String TAG = "CircleProgressBar";

    //圆的背景颜色
    private int innerColor;
    //圆的进度和边框颜色
    private int progressColor;

    private int strokeColor;

    private int textColor;
    private float textSize;
    private CharSequence text;

    private float strokeWidth;
    private float progressWidth;

    //进度刻度
    private long maxProgress = 0;
    /**
     * Compared with maxProgress only at draw time; no clamping is done here, so the sweep angle
     * follows whatever ratio is stored.
     */
    private long  progress = 0;

    private Paint mPaint;//圆的画笔
    private Paint mStrokePaint;//圆弧的画笔
    private Paint mProgressPaint; //进度的画笔

    private RectF strokeOval; //  用于描述圆形边框的矩形，用来作为绘制弧形进度的边界
    private RectF progressOval;

    private Paint textPaint;//文字画笔


    /**
     * Circle centre and inner radius, recomputed in onDraw and read by setRectFPosition to place
     * the arc bounds.
     */
    private float x,y,radius;
    public CircleProgressBar(Context context) {
        super(context);
        init(context,null);
    }

    public CircleProgressBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context,attrs);
    }


    public CircleProgressBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context,attrs);
    }


    //从布局文件中获取相应属性值，并完成相应的初始化操作
    private void init(Context context, AttributeSet attrs) {
        // The numeric indices below are positions in the R.styleable.CircleProgressBar array, so
        // reordering the attributes in its declaration changes which value each read returns.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleProgressBar);

        text = a.getText(5);
        // A missing text attribute yields null, so it is replaced by an empty string and onDraw's
        // text.toString() always has a value.
        if (text == null) text = "";

        Log.d(TAG,text.toString());
        textColor = a.getColor(7, getResources().getColor(R.color.fontWhite));
        textSize = a.getDimension(6, getResources().getDimension(R.dimen.fontSizeTitle));
        Log.d(TAG,"textSize = " +textSize);
        strokeWidth = a.getDimension(0,0);
        // Without attributes the stroke width is 0 and the progress width is 1 pixel.
        progressWidth = a.getDimension(2,1);

        Log.i(TAG,"strok = " + strokeWidth);
        Log.i(TAG,"progressWidth = " + progressWidth);


        innerColor = a.getColor(4, getResources().getColor(R.color.progressBar_inner));
        progressColor = a.getColor(3, getResources().getColor(R.color.arc_blue));

        strokeColor = a.getColor(1, getResources().getColor(R.color.stroke_color));

        //设置圆形画笔

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(innerColor);
        mPaint.setStyle(Paint.Style.FILL);


        //圆弧边框画笔
        mStrokePaint = new Paint();
        mStrokePaint.setAntiAlias(true);
        mStrokePaint.setStyle(Paint.Style.STROKE);
        mStrokePaint.setColor(progressColor);
        mStrokePaint.setStrokeWidth(strokeWidth);

        //圆弧进度画笔
        mProgressPaint = new Paint();
        mProgressPaint.setAntiAlias(true);
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setColor(progressColor);
        mProgressPaint.setStrokeWidth(progressWidth);


        //设置文字画笔
        textPaint = new Paint();
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
        textPaint.setTypeface(Typeface.DEFAULT);


        strokeOval = new RectF();
        progressOval = new RectF();

        // Recycle only after every attribute has been read; the TypedArray must not be used
        // afterwards.
        a.recycle();
    }

    public void setText(String text)
    {

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);


       int w = getWidth();

        int h = getHeight();

       Log.i(TAG,"w::" + w);
        Log.i(TAG,"h::" + h);
        Log.i(TAG,"mw::" + getMeasuredWidth());

        int size;

        // Uses the smaller side so the circle fits the view; for a 200x300 view size is 200, and
        // the circle sits in the top-left 200x200 square.
        if (w!=h)
        {
            size = Math.min(w,h);
        }else {
            size = w;
        }

        //设置圆心坐标
        Log.i(TAG,"size = " + w);
        x = size/2;
        y = size/2;
        // With size 200, progressWidth 4 and strokeWidth 2, the centre is (100, 100) and the disc
        // radius is 94, leaving room for both strokes.
        radius = x  - progressWidth - strokeWidth;

        Log.i(TAG,"x = " + x);
        Log.i(TAG,"y = " + y);
        Log.i(TAG,"r = " + radius);

        //画内圆
        canvas.drawCircle(x,y,radius,mPaint);

        //画圆形边框

        setRectFPosition(strokeOval,strokeWidth,progressWidth);//设置矩形

        setRectFPosition(progressOval,strokeWidth,progressWidth);
        // The stroke paint is shared with the progress arc below, which changes its colour, so the
        // ring colour is restored on every draw.
        mStrokePaint.setColor(progressColor);
        // Start angle -90 is the top of the circle, and a 360-degree sweep draws the full ring.
        canvas.drawArc(strokeOval,-90,360,false,mStrokePaint);




        //画文字
        Paint.FontMetrics fm = textPaint.getFontMetrics();

        // Centres the text vertically: fm.top is negative and fm.bottom positive, so with top -20
        // and bottom 6 the baseline is y + 10 - 3 = y + 7, placing the middle of the glyph box on
        // y.
        float baselineY = y - fm.top/2 - fm.bottom/2;

        canvas.drawText(text.toString(), x, (int) baselineY, textPaint);//画文字


        // Switched after the ring and text so that only the progress arc uses strokeColor.
        mStrokePaint.setColor(strokeColor);

        // Guards the division below; with no maximum set there is no meaningful fraction.
        if (maxProgress==0) return;

        // The cast makes the division floating point; 30 of 120 gives 0.25 * 360 = 90 degrees. The
        // arc is drawn twice over the same bounds: first with the stroke paint at strokeWidth,
        // then with the progress paint at progressWidth on top.
        canvas.drawArc(strokeOval,-90,(float) progress/maxProgress *360,false,mStrokePaint);//画进度圆弧
        canvas.drawArc(strokeOval,-90,(float)progress/ maxProgress *360,false,mProgressPaint);//画进度圆弧

    }


    //设置进度的最大值
    public void setMaxProgress(long progress){
        // Does not trigger a redraw, so a new maximum shows on the next invalidate, for example
        // from updateProgress.
        this.maxProgress = progress;

    }

    //更新进度
    public void updateProgress(long progress){
        this.progress = progress;
        invalidate();
    }

    //在非主线程更新进度
    public void updateProgressNotInUI(int progress){
        this.progress = progress;
        // postInvalidate queues the redraw on the UI thread, which is why this variant may be
        // called from a worker thread.
        postInvalidate();
    }

    //重新设置边框位置
    private void setRectFPosition(RectF rectF, float strokeWidth, float progressWidth) {

        // Insets by both widths on every side of the square the circle is drawn in, whose center
        // is (x, y).
        rectF.top = rectF.left = progressWidth + strokeWidth;

        // Mirrors the left and top inset about the centre; with x = y = 100 and widths 4 and 2 the
        // bounds are 6 to 194 on both axes.
        rectF.right = 2 * x - progressWidth - strokeWidth;
        rectF.bottom = 2 * y - progressWidth - strokeWidth;

    }



}
