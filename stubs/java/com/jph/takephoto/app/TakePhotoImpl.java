// Stand-in for TakePhoto's TakePhotoImpl: camera and gallery through Android intents, cropped and compressed here.
package com.jph.takephoto.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;

import com.jph.takephoto.compress.CompressConfig;
import com.jph.takephoto.model.CropOptions;
import com.jph.takephoto.model.TImage;
import com.jph.takephoto.model.TResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The picked picture is cut to the crop ratio around its centre, scaled down to the compress
 * config's longest side and saved as a JPEG, lowering the quality until it fits the config's
 * size, into the file of the output URI. That file's path is the result's compress path.
 */
public class TakePhotoImpl implements TakePhoto {

    private static final int REQUEST_CAPTURE = 1001;
    private static final int REQUEST_GALLERY = 1002;

    private final Fragment fragment;
    private final TakeResultListener listener;
    private CompressConfig compressConfig;
    private Uri outPutUri;
    private CropOptions cropOptions;

    public TakePhotoImpl(Fragment fragment, TakeResultListener listener) {
        this.fragment = fragment;
        this.listener = listener;
    }

    /** No compress dialog is shown: the work is done before the result is handed on. */
    @Override
    public void onEnableCompress(CompressConfig config, boolean showCompressDialog) {
        compressConfig = config;
    }

    @Override
    public void onPickFromGalleryWithCrop(Uri outPutUri, CropOptions options) {
        this.outPutUri = outPutUri;
        this.cropOptions = options;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        fragment.startActivityForResult(intent, REQUEST_GALLERY);
    }

    /**
     * The camera writes straight into the output file, shared with it through the app's file
     * provider (authority: package name + ".fileprovider") where file URIs may not be passed on.
     */
    @Override
    public void onPickFromCaptureWithCrop(Uri outPutUri, CropOptions options) {
        this.outPutUri = outPutUri;
        this.cropOptions = options;
        Uri target = outPutUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Context context = fragment.getActivity();
            target = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(outPutUri.getPath()));
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, target)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        fragment.startActivityForResult(intent, REQUEST_CAPTURE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CAPTURE && requestCode != REQUEST_GALLERY) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            listener.takeCancel();
            return;
        }
        Uri source = requestCode == REQUEST_CAPTURE ? outPutUri : (data != null ? data.getData() : null);
        if (source == null) {
            listener.takeFail(null, "No picture was picked");
            return;
        }
        try {
            File saved = new File(outPutUri.getPath());
            save(cropAndScale(source), saved);
            listener.takeSuccess(TResult.of(new TImage(saved.getPath())));
        } catch (IOException e) {
            listener.takeFail(null, e.getMessage());
        }
    }

    /**
     * No crop screen is shown, whereas the library hands the picture to a crop activity where the
     * user picks the area.
     */
    private Bitmap cropAndScale(Uri source) throws IOException {
        int maxPixel = compressConfig != null ? compressConfig.getMaxPixel() : Integer.MAX_VALUE;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(source, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            throw new IOException("Not a picture: " + source);
        }
        // Decodes at the smallest power-of-two reduction that still keeps maxPixel on the longer side.
        int longer = Math.max(options.outWidth, options.outHeight);
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        while (longer / (options.inSampleSize * 2) >= maxPixel) {
            options.inSampleSize *= 2;
        }
        Bitmap picture = decode(source, options);
        if (picture == null) {
            throw new IOException("Not a picture: " + source);
        }

        int width = picture.getWidth();
        int height = picture.getHeight();
        int cropWidth = width;
        int cropHeight = height;
        if ((long) width * cropOptions.getAspectY() > (long) height * cropOptions.getAspectX()) {
            cropWidth = height * cropOptions.getAspectX() / cropOptions.getAspectY();
        } else {
            cropHeight = width * cropOptions.getAspectY() / cropOptions.getAspectX();
        }
        Matrix scale = new Matrix();
        int cropLonger = Math.max(cropWidth, cropHeight);
        if (cropLonger > maxPixel) {
            float factor = (float) maxPixel / cropLonger;
            scale.setScale(factor, factor);
        }
        return Bitmap.createBitmap(picture, (width - cropWidth) / 2, (height - cropHeight) / 2, cropWidth, cropHeight, scale, true);
    }

    private Bitmap decode(Uri source, BitmapFactory.Options options) throws IOException {
        InputStream in = fragment.getActivity().getContentResolver().openInputStream(source);
        if (in == null) {
            throw new IOException("Cannot read " + source);
        }
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    private void save(Bitmap picture, File file) throws IOException {
        int maxSize = compressConfig != null ? compressConfig.getMaxSize() : Integer.MAX_VALUE;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int quality = 90;
        picture.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
        while (bytes.size() > maxSize && quality > 10) {
            quality -= 10;
            bytes.reset();
            picture.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
        }
        OutputStream out = new FileOutputStream(file);
        try {
            bytes.writeTo(out);
        } finally {
            out.close();
        }
    }
}
