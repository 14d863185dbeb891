/*
 * Draws a sticker bitmap scaled to fit inside CameraActivity.preview, centered horizontally and
 * aligned to the top, and publishes the scale through the static CameraActivity.uiScaleX and
 * uiScaleY. The canvas size of the last draw is kept for getCanvasWidth and getCanvasHeight, which
 * return 0 until a draw with a bitmap has happened.
 */
package com.cyririx.customComponents;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Log;
import android.view.View;

import com.cyririx.CameraActivity;

/**
 * A sticker view that sizes its bitmap according to the size of the image view held by the
 * @link {CameraActivity} class instead of its own size. It also remembers the size of the canvas
 * it was last drawn on.
 */

public class ScaledStickerView extends View {
    private Bitmap bitmap;
    private int canvasWidth;
    private int canvasHeight;

    public ScaledStickerView(Context context, Bitmap bitmap) {
        super(context);
        this.bitmap = bitmap;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap != null) {
            // Save and restore keep the translate and scale from affecting anything drawn on the
            // canvas afterwards.
            canvas.save();
            CameraActivity.uiScaleY=1;
            CameraActivity.uiScaleX=1;
            // The fit-inside scale is the smaller of the height and width ratios: a 540x1200
            // bitmap in a 1080x1920 preview gives min(1.6, 2.0) = 1.6.
            CameraActivity.uiScaleY=Math.min((float)CameraActivity.preview.getHeight()/(float)bitmap.getHeight(),
                    (float)CameraActivity.preview.getWidth()/(float)bitmap.getWidth());
            CameraActivity.uiScaleX= CameraActivity.uiScaleY;
            // The translate puts the unscaled bitmap's center at the canvas center, and the scale
            // pivots on the bitmap's top-center, so the scaled bitmap stays centered: on a
            // 1080-wide canvas the 540-wide bitmap shifts by 270 and, at 1.6, spans 108 to 972.
            canvas.translate(canvas.getWidth()/2-(bitmap.getWidth()/2), 0);
            canvas.scale(CameraActivity.uiScaleX, CameraActivity.uiScaleY, bitmap.getWidth()/2,0);
            Log.v("OnDraw","width stickera je: " + String.valueOf(bitmap.getWidth()));
            Log.v("OnDraw","height stickera je: " + String.valueOf(bitmap.getHeight()));
            Log.v("OnDraw","width canvasa je: " + String.valueOf(canvas.getWidth()));
            Log.v("OnDraw","height canvasa je: " + String.valueOf(canvas.getHeight()));
            canvasWidth=canvas.getWidth();
            canvasHeight=canvas.getHeight();
            canvas.drawBitmap(bitmap, 0, 0, null);
            canvas.restore();
        }
    }

    public int getCanvasWidth() {
        return canvasWidth;
    }

    public int getCanvasHeight() {
        return canvasHeight;
    }

}
