/*
 * Small working replacement for com.theartofdev.edmodo.cropper.CropImageView (the Android Image
 * Cropper library), which is not served here; written from CropImageActivity's calls. The view
 * shows a bitmap fitted inside it with a crop window over it: the largest window of the set
 * aspect ratio that fits the picture, centred; a drag moves it. Outside the window the picture is
 * dimmed, and the window's border is an oval or a rectangle. getCroppedImage() returns the part of
 * the bitmap under the window (a rectangle, also for the oval shape). There is no zoom, so
 * setAutoZoomEnabled only keeps its flag.
 */
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

public class CropImageView extends View {

    public enum CropShape {
        RECTANGLE, OVAL
    }

    // Pictures are decoded no larger than this on their longer side.
    private static final int MAX_DECODE_SIZE = 2048;

    private Bitmap bitmap;
    private CropShape cropShape = CropShape.RECTANGLE;
    private int aspectRatioX = 1;
    private int aspectRatioY = 1;
    private boolean autoZoomEnabled = true;

    // Where the bitmap is drawn, and the crop window, in view pixels.
    private final RectF imageRect = new RectF();
    private final RectF cropRect = new RectF();
    private float lastTouchX, lastTouchY;
    private boolean dragging;
    // Counts setImageUriAsync calls, so only the latest decode is shown.
    private int loadGeneration;

    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint dimPaint = new Paint();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        dimPaint.setColor(Color.argb(119, 0, 0, 0));
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
    }

    public void setCropShape(CropShape cropShape) {
        this.cropShape = cropShape;
        invalidate();
    }

    public CropShape getCropShape() {
        return cropShape;
    }

    /**
     * Fixes the crop window to aspectRatioX : aspectRatioY, e.g. 1, 1 for a square.
     */
    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        if (aspectRatioX <= 0 || aspectRatioY <= 0) {
            throw new IllegalArgumentException("Cannot set aspect ratio value to a number less than or equal to 0.");
        }
        this.aspectRatioX = aspectRatioX;
        this.aspectRatioY = aspectRatioY;
        resetCropRect();
        invalidate();
    }

    public void setAutoZoomEnabled(boolean autoZoomEnabled) {
        // Nothing reads this flag here; the library's view zooms in when the crop window grows
        // small against the picture.
        this.autoZoomEnabled = autoZoomEnabled;
    }

    public boolean isAutoZoomEnabled() {
        return autoZoomEnabled;
    }

    public void setImageBitmap(Bitmap bitmap) {
        loadGeneration++;
        showBitmap(bitmap);
    }

    /**
     * Decodes the picture at uri (content, file or resource) off the main thread, scaled down to
     * at most 2048 pixels on its longer side, and then shows it; a picture that can't be read is
     * logged and nothing changes.
     */
    public void setImageUriAsync(final Uri uri) {
        final int generation = ++loadGeneration;
        final Context context = getContext().getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // No EXIF rotation is applied here; the library's view turns the picture by its
                // EXIF orientation.
                final Bitmap decoded = decode(context, uri);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (generation == loadGeneration && decoded != null) {
                            showBitmap(decoded);
                        }
                    }
                });
            }
        }, "crop-image-decode").start();
    }

    /**
     * The part of the bitmap under the crop window, at the bitmap's own resolution; null when no
     * bitmap is shown.
     */
    public Bitmap getCroppedImage() {
        if (bitmap == null) {
            return null;
        }
        if (imageRect.isEmpty()) {
            // Not laid out yet: the window is the centred full-size one.
            layoutImage(bitmap.getWidth(), bitmap.getHeight());
        }
        float scale = bitmap.getWidth() / imageRect.width();
        int left = clamp(Math.round((cropRect.left - imageRect.left) * scale), 0, bitmap.getWidth() - 1);
        int top = clamp(Math.round((cropRect.top - imageRect.top) * scale), 0, bitmap.getHeight() - 1);
        int width = clamp(Math.round(cropRect.width() * scale), 1, bitmap.getWidth() - left);
        int height = clamp(Math.round(cropRect.height() * scale), 1, bitmap.getHeight() - top);
        return Bitmap.createBitmap(bitmap, left, top, width, height);
    }

    private void showBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        resetCropRect();
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetCropRect();
    }

    private void resetCropRect() {
        if (bitmap == null) {
            imageRect.setEmpty();
            cropRect.setEmpty();
            return;
        }
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (width <= 0 || height <= 0) {
            imageRect.setEmpty();
            cropRect.setEmpty();
            return;
        }
        layoutImage(width, height);
    }

    // Fits the bitmap in a width x height area and centres the largest window in it.
    private void layoutImage(int width, int height) {
        float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        float imageWidth = bitmap.getWidth() * scale;
        float imageHeight = bitmap.getHeight() * scale;
        float left = getPaddingLeft() + (width - imageWidth) / 2f;
        float top = getPaddingTop() + (height - imageHeight) / 2f;
        imageRect.set(left, top, left + imageWidth, top + imageHeight);

        float ratio = (float) aspectRatioX / aspectRatioY;
        // The window starts at the full fitted size here; the library's view leaves a margin
        // around it, 10% by default.
        float cropWidth = imageWidth;
        float cropHeight = cropWidth / ratio;
        if (cropHeight > imageHeight) {
            cropHeight = imageHeight;
            cropWidth = cropHeight * ratio;
        }
        float cropLeft = imageRect.centerX() - cropWidth / 2f;
        float cropTop = imageRect.centerY() - cropHeight / 2f;
        cropRect.set(cropLeft, cropTop, cropLeft + cropWidth, cropTop + cropHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null || imageRect.isEmpty()) {
            return;
        }
        canvas.drawBitmap(bitmap, null, imageRect, bitmapPaint);

        Path outside = new Path();
        outside.setFillType(Path.FillType.EVEN_ODD);
        outside.addRect(imageRect, Path.Direction.CW);
        if (cropShape == CropShape.OVAL) {
            outside.addOval(cropRect, Path.Direction.CW);
        } else {
            outside.addRect(cropRect, Path.Direction.CW);
        }
        canvas.drawPath(outside, dimPaint);

        // No corner handles or guidelines are drawn here, unlike the library's view.
        if (cropShape == CropShape.OVAL) {
            canvas.drawOval(cropRect, borderPaint);
        } else {
            canvas.drawRect(cropRect, borderPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null || cropRect.isEmpty()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Only a drag inside the window is handled here; the library's view also resizes
                // the window from its edges and corners.
                dragging = cropRect.contains(event.getX(), event.getY());
                lastTouchX = event.getX();
                lastTouchY = event.getY();
                if (dragging) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return dragging;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    moveCropRect(event.getX() - lastTouchX, event.getY() - lastTouchY);
                    lastTouchX = event.getX();
                    lastTouchY = event.getY();
                    invalidate();
                }
                return dragging;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                getParent().requestDisallowInterceptTouchEvent(false);
                return true;
            default:
                return false;
        }
    }

    // Moves the window by dx, dy but keeps it on the picture.
    private void moveCropRect(float dx, float dy) {
        dx = Math.max(imageRect.left - cropRect.left, Math.min(dx, imageRect.right - cropRect.right));
        dy = Math.max(imageRect.top - cropRect.top, Math.min(dy, imageRect.bottom - cropRect.bottom));
        cropRect.offset(dx, dy);
    }

    private static Bitmap decode(Context context, Uri uri) {
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            InputStream in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            try {
                BitmapFactory.decodeStream(in, null, bounds);
            } finally {
                in.close();
            }
            int sampleSize = 1;
            while (Math.max(bounds.outWidth, bounds.outHeight) / sampleSize > MAX_DECODE_SIZE) {
                sampleSize *= 2;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            try {
                return BitmapFactory.decodeStream(in, null, options);
            } finally {
                in.close();
            }
        } catch (IOException | SecurityException e) {
            Log.d("CropImageView", "decode: " + e.getMessage());
            return null;
        }
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(value, max));
    }
}
