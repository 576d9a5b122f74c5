package com.talbevik.app.talbevik.custom_views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Signature pad. Finger strokes are drawn onto a white bitmap, which getFileUri saves as a PNG.
 * Erasing is drawing with the erase colour and a wider stroke.
 */
public class DrawingView extends View {

    private static final int BACKGROUND_COLOR = Color.WHITE;
    private static final float PENCIL_WIDTH_DP = 3f;
    private static final float ERASER_WIDTH_DP = 24f;
    private static final float TOUCH_TOLERANCE = 4f;

    private Bitmap bitmap;
    private Canvas bitmapCanvas;
    private final Path path = new Path();
    private final Paint paint = new Paint();
    private final Paint bitmapPaint = new Paint(Paint.DITHER_FLAG);
    private float lastX;
    private float lastY;
    private boolean moved;

    public DrawingView(Context context) {
        super(context);
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        setPencilColor(Color.BLACK);
    }

    public void setPencilColor(int color) {
        paint.setColor(color);
        paint.setStrokeWidth(dp(PENCIL_WIDTH_DP));
    }

    public void setEraceColor(int color) {
        paint.setColor(color);
        paint.setStrokeWidth(dp(ERASER_WIDTH_DP));
    }

    /**
     * Saves the current drawing to signature.png in the cache dir (overwriting the previous one)
     * and returns its file Uri, or null if writing fails.
     */
    public Uri getFileUri() {
        ensureBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1));
        File file = new File(getContext().getCacheDir(), "signature.png");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // nothing to do
                }
            }
        }
        return Uri.fromFile(file);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w > 0 && h > 0) {
            ensureBitmap(w, h);
        }
    }

    // Makes a bitmap of the given size, keeping what was drawn on the old one.
    private void ensureBitmap(int w, int h) {
        if (bitmap != null && bitmap.getWidth() == w && bitmap.getHeight() == h) {
            return;
        }
        Bitmap newBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas newCanvas = new Canvas(newBitmap);
        newCanvas.drawColor(BACKGROUND_COLOR);
        if (bitmap != null) {
            newCanvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
            bitmap.recycle();
        }
        bitmap = newBitmap;
        bitmapCanvas = newCanvas;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
        } else {
            canvas.drawColor(BACKGROUND_COLOR);
        }
        // The stroke in progress is drawn on top until the finger lifts.
        canvas.drawPath(path, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Keep a scrolling parent from taking the stroke.
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                path.reset();
                path.moveTo(x, y);
                moved = false;
                lastX = x;
                lastY = y;
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(x - lastX) >= TOUCH_TOLERANCE || Math.abs(y - lastY) >= TOUCH_TOLERANCE) {
                    // Smooth the line through the midpoints.
                    path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                    moved = true;
                    lastX = x;
                    lastY = y;
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                path.lineTo(x, y);
                if (!moved) {
                    // A tap without movement still leaves a dot.
                    path.lineTo(x + 0.1f, y);
                }
                ensureBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1));
                bitmapCanvas.drawPath(path, paint);
                path.reset();
                invalidate();
                break;
            case MotionEvent.ACTION_CANCEL:
                path.reset();
                invalidate();
                break;
            default:
                return false;
        }
        return true;
    }

    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }
}
