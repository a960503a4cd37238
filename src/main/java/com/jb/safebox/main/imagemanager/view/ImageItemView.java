/*
 * Draws one image thumbnail: a center-cropped bitmap filling the view or, when there is none, a
 * grey box with a centered not-found icon. setInfo() clears the current bitmap and asks
 * ImageLoader for the item's thumbnail. The result comes back through onImageLoaded and is kept
 * only if it belongs to the current item. setBitmap() shows a given bitmap instead, and
 * setFillBackground() adds a solid color behind the picture, which also turns off the grey border.
 */
package com.jb.safebox.main.imagemanager.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.jb.safebox.LauncherApplication;
import com.jb.safebox.R;
import com.jb.safebox.main.imagemanager.ImageLoader;
import com.jb.safebox.main.imagemanager.db.ImageItem;

public class ImageItemView extends View implements ImageLoader.ImageLoadCallback {

    /**
     * One Paint and one placeholder bitmap are shared by all instances; the fill and border steps
     * set their own color and style on it before drawing.
     */
    private static Paint paint = new Paint();
    private static Bitmap notFoundBitmap;
    private ImageItem item;
    private Bitmap bitmap;
    private ColorDrawable fillDrawable = null;

    static {
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        // Decoded once from the application's resources, so no view context is needed.
        notFoundBitmap = BitmapFactory.decodeResource(LauncherApplication.getInstance()
                .getResources(), R.drawable.img_not_found);
    }

    public ImageItemView(Context context) {
        super(context);
    }

    public ImageItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        if (bitmap != null)
            drawBitmap(canvas, bitmap);
        else {
            paint.setColor(0xFFDBDBDB);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(0, 0, getWidth(), getHeight(), paint);

            canvas.save();
            // Centers the placeholder: in a 100 by 100 view, a 40 by 40 icon is drawn at 30, 30.
            canvas.translate(getWidth() / 2 - notFoundBitmap.getWidth() / 2, getHeight() / 2
                    - notFoundBitmap.getHeight() / 2);
            canvas.drawBitmap(notFoundBitmap, 0, 0, paint);
            canvas.restore();
        }

    }

    private void drawBitmap(Canvas canvas, Bitmap b) {
        // Nothing at all is drawn for a recycled bitmap.
        if (b == null || canvas == null || b.isRecycled())
            return;
        int saveCount = canvas.save();

        final int width = getWidth();
        final int height = getHeight();

        drawFill(canvas);

        // The larger scale makes the bitmap cover the whole view. For a 200 by 100 view and a 400
        // by 400 bitmap, s is 0.5, so the bitmap is drawn 200 by 200 around the center and 50 px
        // fall off the top and bottom.
        float scaleX = (float) width / b.getWidth();
        float scaleY = (float) height / b.getHeight();
        float s = Math.max(scaleX, scaleY);
        canvas.translate(width / 2, height / 2);
        canvas.scale(s, s);// MAX CENTER CROP
        canvas.translate(-b.getWidth() / 2, -b.getHeight() / 2);
        canvas.drawBitmap(b, 0, 0, paint);
        // Restoring before the border keeps the border in plain view coordinates rather than
        // scaled.
        canvas.restoreToCount(saveCount);

        drawBorder(canvas);
    }

    private void drawBorder(Canvas canvas) {
        if (fillDrawable == null) {
            paint.setStrokeWidth(1);
            paint.setColor(0xFF999999);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        }
    }

    private void drawFill(Canvas canvas) {
        if (fillDrawable != null) {
            Rect b = fillDrawable.getBounds();
            // Bounds are reset only when the view size has changed since the last draw.
            if (b.width() != getWidth() || b.height() != getHeight()) {
                fillDrawable.setBounds(0, 0, getWidth(), getHeight());
            }
            fillDrawable.draw(canvas);
        }
    }

    public void setInfo(ImageItem item) {
        this.item = item;
        // Clearing the bitmap first makes the old picture disappear until the new thumbnail
        // arrives.
        this.bitmap = null;
        invalidate();
        loadImage();
    }

    /**
     * <p>
     * Reload
     * </p>
     */
    private void loadImage() {
        ImageLoader.getInstance().loadThumbnail(item, this, true);
    }

    private void requestRedraw() {
        // Calls can come from any thread, and invalidate is allowed only on the main thread, so
        // other threads use postInvalidate.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            invalidate();
        } else {
            postInvalidate();
        }
    }

    public void setBitmap(Bitmap bitmap) {
        // setInfo(null) resets item and bitmap and schedules a redraw; the bitmap is assigned
        // afterwards so that reset does not clear it.
        setInfo(null);
        this.bitmap = bitmap;
    }

    public void setFillBackground(int color) {
        // A color of 0 means no fill, which also brings back the border in drawBorder.
        if (color == 0) {
            fillDrawable = null;
        } else if (fillDrawable == null) {
            fillDrawable = new ColorDrawable(color);
        } else {
            fillDrawable.setColor(color);
        }
        requestRedraw();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        if (heightMode == MeasureSpec.UNSPECIFIED
                || heightMode == MeasureSpec.AT_MOST)
            height = width;

        setMeasuredDimension(width, height);
    }

    @Override
    public void onImageLoaded(ImageItem loadedItem, Bitmap loadedBitmap) {
        // The reference check drops a thumbnail that arrives after the view was given another
        // item.
        if (loadedItem == item) {
            this.bitmap = loadedBitmap;
            requestRedraw();
        }
    }
}
