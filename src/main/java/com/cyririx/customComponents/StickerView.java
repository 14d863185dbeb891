/*
 * Draws a sticker bitmap scaled to fit inside this view's own size, centered horizontally and
 * aligned to the top, and writes the scale into the static CameraActivity.uiScaleX and uiScaleY,
 * the same fields ScaledStickerView writes.
 */
package com.cyririx.customComponents;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Log;
import android.view.View;

import com.cyririx.CameraActivity;

/**Class for drawing a sticker bitmap
 * Extends the view class
 * The bitmap is scaled to fit the view and centered horizontally
 */
public class StickerView extends View {
    private Bitmap bitmap;

    public StickerView(Context context, Bitmap bitmap) {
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
           canvas.save();
           // Unlike ScaledStickerView, the fit uses this view's own width and height; before
           // layout they are 0, which gives a scale of 0.
           CameraActivity.uiScaleY=Math.min((float)getHeight()/(float)bitmap.getHeight(),(float)getWidth()/(float)bitmap.getWidth());
           CameraActivity.uiScaleX= CameraActivity.uiScaleY;
           // Centering works as in ScaledStickerView: the unscaled center is moved to the canvas
           // center, then the bitmap is scaled about its top-center.
           canvas.translate(canvas.getWidth()/2-(bitmap.getWidth()/2), 0);
           canvas.scale(CameraActivity.uiScaleX, CameraActivity.uiScaleY, bitmap.getWidth()/2,0);
           Log.v("OnDraw","width stickera je: " + String.valueOf(bitmap.getWidth()));
           Log.v("OnDraw","height stickera je: " + String.valueOf(bitmap.getHeight()));
           Log.v("OnDraw","width canvasa je: " + String.valueOf(canvas.getWidth()));
           Log.v("OnDraw","height canvasa je: " + String.valueOf(canvas.getHeight()));
           canvas.drawBitmap(bitmap, 0, 0, null);
           canvas.restore();
       }
   }
}
