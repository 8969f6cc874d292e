package com.TalriNor.PhotoBlender.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import com.TalriNor.PhotoBlender.ui.MainActivity;
import com.TalriNor.PhotoBlender.utility.ImageUtility;

import java.util.ArrayList;

/**
 * One photo layer of the editor. It can be zoomed and panned (tab 1), and erased (tab 2) so that
 * the layer below shows through.
 */
public class DrawingPanel extends ImageView {

    /**
     * Erase width in drawing coordinates, kept by each stroke as it starts.
     */
    public int strokewidth = 20;
    public float mScaleFactor = 1.f;
    /**
     * Maps a point of the container into drawing coordinates: the inverse of zoomMatrix.
     */
    public Matrix tempMatrix = new Matrix();
    /**
     * Erase strokes. The last entry is always the temp path of the stroke in progress.
     */
    public ArrayList<CustomEraser> paths = new ArrayList<>();

    private Matrix zoomMatrix = new Matrix();
    private Paint erasePaint = new Paint();
    private ScaleGestureDetector scaleDetector;
    private int tabMode;
    private float mX, mY;

    public DrawingPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        erasePaint.setAntiAlias(true);
        erasePaint.setStyle(Paint.Style.STROKE);
        erasePaint.setStrokeJoin(Paint.Join.ROUND);
        erasePaint.setStrokeCap(Paint.Cap.ROUND);
        erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                mScaleFactor *= detector.getScaleFactor();
                zoomMatrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(),
                        detector.getFocusX(), detector.getFocusY());
                updateMatrix();
                return true;
            }
        });
        addTempPath();
    }

    public void setBottomTabMode(int tabMode) {
        this.tabMode = tabMode;
    }

    public int getTabMode() {
        return tabMode;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A layer of its own, so that the strokes clear this photo alone and not the one below.
        int count = canvas.saveLayer(null, null);
        canvas.concat(zoomMatrix);
        super.onDraw(canvas);
        for (CustomEraser eraser : paths) {
            erasePaint.setStrokeWidth(eraser.getStrokeSize());
            canvas.drawPath(eraser.getPaths(), erasePaint);
        }
        canvas.restoreToCount(count);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled panel leaves the touch to CustomLayout, which drives both panels.
        if (!isEnabled())
            return false;
        if (tabMode == 2) {
            float[] point = {event.getX(), event.getY()};
            tempMatrix.mapPoints(point);
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touch_start(point[0], point[1]);
                    break;
                case MotionEvent.ACTION_MOVE:
                    touch_move(point[0], point[1]);
                    break;
                case MotionEvent.ACTION_UP:
                    touch_up();
                    break;
            }
        } else {
            OnTouchParent(event);
        }
        return true;
    }

    /**
     * Zoom tab only: a pinch zooms and a one-finger drag pans.
     */
    public void OnTouchParent(MotionEvent event) {
        if (tabMode != 1)
            return;
        scaleDetector.onTouchEvent(event);
        // After a finger is lifted the drag goes on from one that stays down.
        int index = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP && event.getActionIndex() == 0 ? 1 : 0;
        float x = event.getX(index), y = event.getY(index);
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1) {
            zoomMatrix.postTranslate(x - mX, y - mY);
            updateMatrix();
        }
        mX = x;
        mY = y;
    }

    private void updateMatrix() {
        zoomMatrix.invert(tempMatrix);
        invalidate();
    }

    public void touch_start(float x, float y) {
        CustomEraser eraser = paths.get(paths.size() - 1);
        eraser.setStrokeSize(strokewidth);
        eraser.getPaths().moveTo(x, y);
        mX = x;
        mY = y;
        invalidate();
    }

    public void touch_move(float x, float y) {
        paths.get(paths.size() - 1).getPaths().quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
        mX = x;
        mY = y;
        invalidate();
    }

    public void touch_up() {
        CustomEraser eraser = paths.get(paths.size() - 1);
        eraser.getPaths().lineTo(mX, mY);
        eraser.setTempPath(false);
        eraser.isTouchUp = true;
        addTempPath();
        ((MainActivity) getContext()).showHideUndoMenu(true);
        invalidate();
    }

    private void addTempPath() {
        CustomEraser eraser = new CustomEraser();
        eraser.setPaths(new Path());
        eraser.setStrokeSize(strokewidth);
        eraser.setTempPath(true);
        paths.add(eraser);
    }

    /**
     * Returns a new bitmap with each colour scaled by contrast and offset by brightness.
     */
    public Bitmap changeBitmapContrastBrightness(Bitmap bmp, float contrast, float brightness) {
        return ImageUtility.getInstance().applyColorMatrix(bmp, new float[]{
                contrast, 0, 0, 0, brightness,
                0, contrast, 0, 0, brightness,
                0, 0, contrast, 0, brightness,
                0, 0, 0, 1, 0});
    }

    /**
     * Returns an unchanged copy, never bmp itself.
     */
    public Bitmap changeBitmapContrastBrightness(Bitmap bmp) {
        return changeBitmapContrastBrightness(bmp, 1, 0);
    }
}
