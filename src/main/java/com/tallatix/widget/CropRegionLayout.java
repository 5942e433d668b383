/*
 * Hosts one crop region: a matrix-transformed image filling the layout plus a "+" button, with
 * touch gestures that pan, scale and rotate the image. Every gesture is accumulated into the
 * single mSuppMatrix, which is then pushed to the first child. onTouchEvent feeds each event to
 * the rotation detector, then to the scale/drag detector, then to the platform gesture detector.
 * Tapping the button or single-tapping the layout reports the region's order through
 * OnPlusClickListener. Only the constructor taking a CropRegion creates the children and
 * detectors; with the other constructors every detector is null and onTouchEvent returns false.
 */
package com.tallatix.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tallatix.gesture.RotationDetector;
import com.tallatix.gesture.ScaleDragDetector;
import com.tallatix.gesture.OnGestureListener;
import com.tallatix.gesture.OnMatrixChangeListener;
import com.tallatix.gesture.OnOutsidePhotoTapListener;
import com.tallatix.gesture.OnPhotoTapListener;
import com.tallatix.gesture.OnScaleChangeListener;
import com.tallatix.gesture.OnSingleFlingListener;
import com.tallatix.gesture.OnViewDragListener;
import com.tallatix.gesture.OnViewTapListener;
import com.tallatix.util.DensityUtil;

import diy.photo.editor.frame.live.wallpaper.R;

public class CropRegionLayout extends RelativeLayout {
    private static float DEFAULT_MAX_SCALE = 3.0f;
    private static float DEFAULT_MID_SCALE = 1.75f;
    private static float DEFAULT_MIN_SCALE = 0.5f;
    private static int DEFAULT_ZOOM_DURATION = 200;

    private OnLongClickListener mLongClickListener;
    private View.OnClickListener mOnClickListener;
    private OnMatrixChangeListener mMatrixChangeListener;
    private int mZoomDuration = DEFAULT_ZOOM_DURATION;

    private float mMinScale = DEFAULT_MIN_SCALE;
    private float mMidScale = DEFAULT_MID_SCALE;
    private float mMaxScale = DEFAULT_MAX_SCALE;
    private boolean mBlockParentIntercept = false;
    /**
     * Assigned in onLayout from child 0, which is cropImageview because init adds it first;
     * checkAndDisplayMatrix casts it to ImageView.
     */
    private View child;
    private CropRegion cropRegion;

    private ImageView cropImageview;
    private ImageView plusImageview;

    /**
     * Mutated in place by every gesture and exposed as the same instance through getSuppMatrix, so
     * changes a caller makes to it also affect what is displayed on the next update.
     */
    private Matrix mSuppMatrix = new Matrix();
    /**
     * Bounds of the image child in this layout's coordinates, refreshed on each layout; its centre
     * is the pivot for rotation.
     */
    private Rect imageRect = new Rect();

    private OnOutsidePhotoTapListener mOutsidePhotoTapListener;
    private OnPhotoTapListener mPhotoTapListener;
    private OnScaleChangeListener mScaleChangeListener;

    private OnSingleFlingListener mSingleFlingListener;
    private OnViewTapListener mViewTapListener;

    private OnViewDragListener mOnViewDragListener;
    public boolean hasImage = false;
    private OnPlusClickListener onPlusClickListener;

    public CropRegionLayout(Context context) {
        super(context);

    }

    public CropRegionLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CropRegionLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private GestureDetector mGestureDetector;
    private ScaleDragDetector mScaleDragDetector;
    private RotationDetector mRotationDetector;

    private OnGestureListener onGestureListener = new OnGestureListener() {
        @Override
        public void onDrag(float dx, float dy) {
            // Drag deltas are dropped while a pinch is active, so a two-finger scale does not also
            // pan the image.
            if (mScaleDragDetector.isScaling())
                return;
            if (mOnViewDragListener != null)
                mOnViewDragListener.onDrag(dx, dy);
            // postTranslate applies after the existing transforms, so dx and dy move the image in
            // view pixels whatever its current scale or rotation.
            mSuppMatrix.postTranslate(dx, dy);

            checkAndDisplayMatrix();
        }

        @Override
        public void onScale(float scaleFactor, float focusX, float focusY) {
            if (mScaleChangeListener != null) {
                mScaleChangeListener.onScale(scaleFactor, focusX, focusY);

            }
            // Scaling about the focus point keeps that point fixed; a factor of 1.1 at focus (100,
            // 50) enlarges the image by 10% around (100, 50).
            mSuppMatrix.postScale(scaleFactor, scaleFactor, focusX, focusY);

            checkAndDisplayMatrix();

        }

        @Override
        public void onFling(float startX, float startY, float velocityX, float velocityY) {

        }
    };




    /**
     * Pushes the accumulated matrix to the image; the image only honours it because its scale type
     * is MATRIX.
     */
    private void checkAndDisplayMatrix() {

        ((ImageView) child).setImageMatrix(mSuppMatrix);

        child.invalidate();
    }


    public CropRegionLayout(Context context, CropRegion cropRegion) {
        this(context);

        init(context, cropRegion);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Relies on the image view being child 0; the plus button added second is never
        // transformed.
        child = getChildAt(0);
        imageRect.top = child.getTop();
        imageRect.left = child.getLeft();
        imageRect.right = child.getRight();
        imageRect.bottom = child.getBottom();
    }




    private void init(Context context, final CropRegion cropRegion) {

        this.cropRegion = cropRegion;
        //添加可裁剪框
        cropImageview = new ImageView(context);
        LayoutParams viewLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        cropImageview.setLayoutParams(viewLayoutParams);
        // MATRIX is required for setImageMatrix to take effect; other scale types make the view
        // compute its own matrix.
        cropImageview.setScaleType(ImageView.ScaleType.MATRIX);
        addView(cropImageview);

        //添加加号
        plusImageview = new ImageView(context);
        plusImageview.setImageResource(R.drawable.edit_plus_selector);
        LayoutParams plusLayoutParams = new LayoutParams(DensityUtil.dpToPx(context, 43.33f), DensityUtil.dpToPx(context, 43.33f));

        // An explicit position is used only when both coordinates are non-zero, and it is
        // converted to margins relative to the region's top-left; plusX 300 with left 250 gives
        // leftMargin 50.
        if (cropRegion.plusX != 0 && cropRegion.plusY != 0) {
            plusLayoutParams.leftMargin = cropRegion.plusX - cropRegion.left;
            plusLayoutParams.topMargin = cropRegion.plusY - cropRegion.top;
        } else {
            plusLayoutParams.addRule(CENTER_IN_PARENT);
        }

        plusImageview.setLayoutParams(plusLayoutParams);
        plusImageview.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onPlusClickListener != null)
                    onPlusClickListener.onPlusClick(cropRegion.order);
            }
        });

        addView(plusImageview);

        // Because setOnClickListener is overridden below, this stores the listener in
        // mOnClickListener instead of registering a View click listener; it fires from
        // onSingleTapConfirmed, and any later setOnClickListener call replaces it.
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onPlusClickListener != null)
                    onPlusClickListener.onPlusClick(cropRegion.order);
            }
        });

        // Create Gesture Detectors...
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

            @Override
            public void onLongPress(MotionEvent e) {
                if (mLongClickListener != null) {
                    // The long press is reported with the image child as the view, not this
                    // layout.
                    mLongClickListener.onLongClick(child);
                }
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

                // Returning false leaves flings unconsumed; swipes are handled by the scale/drag
                // detector instead.
                return false;
            }
        });

        mScaleDragDetector = new ScaleDragDetector(context, onGestureListener);

        mRotationDetector = new RotationDetector(context,
                new RotationDetector.OnRotateListener() {
                    public boolean onRotate(RotationDetector detector) {
                        float degrees = detector.getAngle();
                        Log.i("rotation", "degree = " + degrees);
                        // The detector's angle is negated before being posted to the matrix,
                        // rotating about the image centre.
                        setRotationBy(-degrees);
                        return true;
                    }

                    @Override
                    public void onRotateEnd(RotationDetector detector) {

                    }

                    @Override
                    public boolean onRotateBegin(RotationDetector detector) {
                        Log.i("rotation", "begin");
                        return true;
                    }

                });

        // Single taps dispatch mOnClickListener and mViewTapListener from here; replacing this
        // listener through setOnDoubleTapListener drops both.
        mGestureDetector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (mOnClickListener != null) {
                    mOnClickListener.onClick(child);
                }
                final float x = e.getX(), y = e.getY();

                if (mViewTapListener != null) {
                    mViewTapListener.onViewTap(child, x, y);
                }


                return false;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {

                // Double taps are consumed without changing the matrix.
                return true;
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {

                return false;
            }
        });
    }


    public void setPlusImageviewGone()
    {
        plusImageview.setVisibility(GONE);
    }

    public void setRotationBy(float degrees) {
        // The pivot comes from the last onLayout, so before the first layout it is (0, 0).
        mSuppMatrix.postRotate(degrees, imageRect.centerX(), imageRect.centerY());
        checkAndDisplayMatrix();
    }

    /**
     * Replaces the listener that receives single-tap and double-tap events.
     *
     * @param listener - Listener to be registered.
     */
    public void setOnDoubleTapListener(GestureDetector.OnDoubleTapListener listener) {
        // Replaces the listener installed in init, which also removes the single-tap dispatch to
        // the click and view-tap listeners.
        mGestureDetector.setOnDoubleTapListener(listener);
    }

    /**
     * Allows to plug-in Custom Scale Change listener
     *
     * @param listener - Listener to be registered
     */
    public void setOnScaleChangeListener(OnScaleChangeListener listener) {
        mScaleChangeListener = listener;
    }

    /**
     * Allows to plug-in Custom Fling listener
     *
     * @param listener - Listener to be registered
     */
    public void setOnSingleFlingListener(OnSingleFlingListener listener) {
        mSingleFlingListener = listener;
    }

    @Override
    public void setOnLongClickListener(OnLongClickListener l) {
        // Overrides View's version; the listener is invoked only from the gesture detector's long
        // press, not by View's own long-click handling.
        mLongClickListener = l;
    }

    @Override
    public void setOnClickListener(final View.OnClickListener onClickListener) {

        // Stored here and invoked only on a confirmed single tap, with the image child as the
        // view.
        mOnClickListener = onClickListener;

    }

    public void setOnMatrixChangeListener(OnMatrixChangeListener listener) {
        mMatrixChangeListener = listener;
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        mPhotoTapListener = listener;
    }

    public void setOnOutsidePhotoTapListener(OnOutsidePhotoTapListener listener) {
        mOutsidePhotoTapListener = listener;
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        mViewTapListener = listener;
    }

    public void setOnViewDragListener(OnViewDragListener mOnViewDragListener) {
        this.mOnViewDragListener = mOnViewDragListener;
    }



    public Matrix getSuppMatrix() {
        return mSuppMatrix;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Each detector must see every event in this order to track multi-finger state; handled is
        // overwritten by the scale/drag result, so the rotation result only counts when that
        // detector is null, and a consuming gesture detector forces true.
        boolean handled = false;

        // Try the rotation detector, then the Scale/Drag detector
        if (mRotationDetector != null) {
            handled = mRotationDetector.onTouchEvent(ev);
        }
        if (mScaleDragDetector != null) {
            boolean wasScaling = mScaleDragDetector.isScaling();
            boolean wasDragging = mScaleDragDetector.isDragging();

            handled = mScaleDragDetector.onTouchEvent(ev);

            boolean didntScale = !wasScaling && !mScaleDragDetector.isScaling();
            boolean didntDrag = !wasDragging && !mScaleDragDetector.isDragging();

            // True only when the scale/drag detector was neither scaling nor dragging before or
            // after this event.
            mBlockParentIntercept = (didntScale && didntDrag);
        }

        // Check to see if the user double tapped
        if (mGestureDetector != null && mGestureDetector.onTouchEvent(ev)) {
            handled = true;
        }






        return handled;
    }

    /**
     * 设置图片
     * @param bitmap
     */
    public void setImageBitmap(Bitmap bitmap)
    {
        // hasImage tracks whether a bitmap is set; passing null clears both.
        if (bitmap == null) {
            hasImage = false;
        } else {
            hasImage = true;
        }
        cropImageview.setImageBitmap(bitmap);
    }


    public interface OnPlusClickListener
    {
        void onPlusClick(int order);
    }

    public void setOnPlusClickListener(OnPlusClickListener onPlusClickListener)
    {
        this.onPlusClickListener = onPlusClickListener;
    }

}
