// Stand-in for uCrop (com.github.yalantis:ucrop, not served by the registry). No crop screen: the
// crop runs at once on the device (centre crop to the aspect ratio, scaled down to the maximum
// size, saved as JPEG at the destination) and the result is handed to the fragment's
// onActivityResult under the request code, as the crop activity's result would be.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;

/**
 * The crop runs at once, and onActivityResult is found by reflection on whatever object is passed,
 * not through a crop activity. For example, a 4000×3000 image with a 1:1 ratio and a 1000×1000
 * maximum is cut to 3000×3000 starting at x=500, then scaled to 1000×1000 and saved as JPEG at
 * quality 90. A failed crop is reported as RESULT_ERROR with the exception in EXTRA_ERROR.
 */
public class UCrop {

    public static final int REQUEST_CROP = 69;
    public static final int RESULT_ERROR = 96;
    public static final String EXTRA_OUTPUT_URI = "com.yalantis.ucrop.OutputUri";
    public static final String EXTRA_ERROR = "com.yalantis.ucrop.Error";

    private final Uri source;
    private final Uri destination;
    private float aspectX;
    private float aspectY;
    private int maxWidth;
    private int maxHeight;

    private UCrop(Uri source, Uri destination) {
        this.source = source;
        this.destination = destination;
    }

    public static UCrop of(Uri source, Uri destination) {
        return new UCrop(source, destination);
    }

    public UCrop withAspectRatio(float x, float y) {
        this.aspectX = x;
        this.aspectY = y;
        return this;
    }

    public UCrop withMaxResultSize(int width, int height) {
        this.maxWidth = width;
        this.maxHeight = height;
        return this;
    }

    public static Uri getOutput(Intent intent) {
        return intent.getParcelableExtra(EXTRA_OUTPUT_URI);
    }

    /** fragment: an androidx.fragment.app.Fragment (or android.app.Fragment). */
    public void start(Context context, Object fragment) {
        start(context, fragment, REQUEST_CROP);
    }

    public void start(Context context, Object fragment, int requestCode) {
        Intent result = new Intent();
        int resultCode;
        try {
            crop(context);
            result.putExtra(EXTRA_OUTPUT_URI, destination);
            resultCode = Activity.RESULT_OK;
        } catch (Exception e) {
            result.putExtra(EXTRA_ERROR, e);
            resultCode = RESULT_ERROR;
        }
        try {
            Method m = fragment.getClass().getMethod("onActivityResult", int.class, int.class, Intent.class);
            m.invoke(fragment, requestCode, resultCode, result);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("not a fragment: " + fragment, e);
        }
    }

    private void crop(Context context) throws Exception {
        Bitmap bitmap;
        try (InputStream in = context.getContentResolver().openInputStream(source)) {
            bitmap = BitmapFactory.decodeStream(in);
        }
        if (bitmap == null) throw new IllegalArgumentException("not an image: " + source);
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        if (aspectX > 0 && aspectY > 0) {
            float ratio = aspectX / aspectY;
            if (w / (float) h > ratio) {
                int nw = Math.round(h * ratio);
                bitmap = Bitmap.createBitmap(bitmap, (w - nw) / 2, 0, nw, h);
            } else {
                int nh = Math.round(w / ratio);
                bitmap = Bitmap.createBitmap(bitmap, 0, (h - nh) / 2, w, nh);
            }
            w = bitmap.getWidth();
            h = bitmap.getHeight();
        }
        if (maxWidth > 0 && maxHeight > 0 && (w > maxWidth || h > maxHeight)) {
            float scale = Math.min(maxWidth / (float) w, maxHeight / (float) h);
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(w * scale)), Math.max(1, Math.round(h * scale)), true);
        }
        // the destination is a file (Uri.fromFile), written as a file
        try (OutputStream out = "file".equals(destination.getScheme()) ? new FileOutputStream(destination.getPath())
                : context.getContentResolver().openOutputStream(destination)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }
}
