// Stand-in for the Baidu cluster demo's BadgViewPostprocessor: frames a marker picture and badges it with the cluster's size.
package com.baidu.mapapi.clusterutil;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.baidu.mapapi.clusterutil.clustering.Cluster;
import com.facebook.imagepipeline.request.BasePostprocessor;

/**
 * A Fresco postprocessor for the picture of a cluster's marker.
 */
public class BadgViewPostprocessor extends BasePostprocessor {

    private final Cluster<?> cluster;

    public BadgViewPostprocessor(Context context, Cluster<?> cluster) {
        this.cluster = cluster;
    }

    /**
     * Copies with a Canvas rather than Fresco's native copy, then draws on the copy.
     */
    @Override
    public void process(Bitmap destBitmap, Bitmap sourceBitmap) {
        Canvas canvas = new Canvas(destBitmap);
        canvas.drawBitmap(sourceBitmap, 0, 0, null);
        drawBadge(canvas, destBitmap.getWidth(), cluster.getItems().size());
    }

    /**
     * A white frame around the picture; for more than one item, a red disc with the count in its
     * top right corner.
     */
    public static void drawBadge(Canvas canvas, int width, int count) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        float frame = Math.max(1, width / 25f);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(frame);
        paint.setColor(Color.WHITE);
        canvas.drawRect(frame / 2, frame / 2, width - frame / 2, canvas.getHeight() - frame / 2, paint);
        if (count <= 1) {
            return;
        }
        float radius = width / 6f;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.RED);
        canvas.drawCircle(width - radius, radius, radius, paint);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(radius * (count > 99 ? 0.8f : 1.1f));
        String text = count > 99 ? "99+" : String.valueOf(count);
        canvas.drawText(text, width - radius, radius - (paint.descent() + paint.ascent()) / 2, paint);
    }
}
