/*
 * An ImageView that paints its bitmap through a BitmapShader as a circle whose diameter is the
 * view's shorter side.
 */
package com.zalbevo.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Draws its bitmap scaled into the largest circle that fits the view.
 */
final class CircleImageView extends ImageView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    CircleImageView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        // No drawable, a non-bitmap drawable, or a view not yet measured falls back to normal
        // ImageView drawing.
        if (!(drawable instanceof BitmapDrawable) || getWidth() == 0 || getHeight() == 0) {
            super.onDraw(canvas);
            return;
        }
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        float size = Math.min(getWidth(), getHeight());
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        // X and Y are scaled separately so the whole bitmap fills a size×size square. Example: a
        // 200×100 bitmap in a 300×400 view gets size 300 and scales 1.5 and 3.0, so a non-square
        // bitmap is stretched.
        matrix.setScale(size / bitmap.getWidth(), size / bitmap.getHeight());
        shader.setLocalMatrix(matrix);
        this.paint.setShader(shader);
        // Centre (size/2, size/2) anchors the circle at the top-left, so it is not centred in a
        // non-square view.
        canvas.drawCircle(size / 2, size / 2, size / 2, this.paint);
    }
}
