/*
 * Both routes feed one pipeline: takePhoto and tryToOpenAlbum start an activity for result under
 * their own request code, onActivityResult turns either outcome into a Uri, and CompressTask
 * decodes, shrinks and writes that Uri off the main thread before calling the subclass hook.
 * mPhotoFile is the state that has to last from the camera launch to its result, so it also
 * travels through the saved instance state under a fixed key. A cancelled pick, an unreadable
 * image or a finishing activity ends the flow without any call to the subclass.
 */
package com.caldalix.eentertainment.ui.common.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;

import com.caldalix.ui.view.imageselector.ImageBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Base of the screens that pick images. showImageSelectDialog offers the camera or the gallery
 * (Android's own intents); the picked image is scaled down to at most MAX_SIDE px a side, saved
 * as a JPEG in the cache and handed to handleCompressedImageFile on the main thread. mImageBean is
 * the slot the subclass is filling. Java, so that Kotlin callers can use both mImageBean and
 * getMImageBean()/setMImageBean().
 *
 * @see VideoSelectBaseActivity
 */
@SuppressLint("Registered")
public abstract class ImageSelectBaseActivity extends SimpleBaseActivity {

    /**
     * The two request codes let onActivityResult tell the launches apart; a result under any other
     * code is ignored.
     */
    private static final int REQUEST_TAKE_PHOTO = 2001;
    private static final int REQUEST_PICK_IMAGE = 2002;
    /**
     * Longest side of the saved image; the sampling loop stops at twice this value, and an exact
     * scale does the rest.
     */
    private static final int MAX_SIDE = 1280;
    private static final int JPEG_QUALITY = 80;

    private ImageBean mImageBean;

    /** Where the camera writes the photo being taken. */
    private File mPhotoFile;

    public ImageBean getMImageBean() {
        return mImageBean;
    }

    public void setMImageBean(ImageBean imageBean) {
        mImageBean = imageBean;
    }

    /**
     * If the activity is recreated while the camera is open, mPhotoFile would otherwise be null in
     * onActivityResult and the photo would be dropped.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mPhotoFile != null) {
            outState.putString("image_select_photo_file", mPhotoFile.getAbsolutePath());
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Null when nothing was saved, in which case mPhotoFile keeps its current value.
        String path = savedInstanceState.getString("image_select_photo_file");
        if (path != null) {
            mPhotoFile = new File(path);
        }
    }

    protected void showImageSelectDialog() {
        new AlertDialog.Builder(this)
                .setItems(new String[]{"拍照", "从相册选择"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Index 0 is the first item, the camera; any other index opens the album.
                        // The negative button has no listener and only closes the list.
                        if (which == 0) {
                            takePhoto();
                        } else {
                            tryToOpenAlbum();
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    private void takePhoto() {
        // Prefers the external cache and falls back to the internal cache when external storage is
        // not available.
        File dir = getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir();
        // The timestamp gives each photo its own file, so a new shot does not overwrite an earlier
        // one.
        mPhotoFile = new File(dir, "photo_" + System.currentTimeMillis() + ".jpg");
        Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? FileProvider.getUriForFile(this, "com.caldalix.eentertainment.provider", mPhotoFile)
                : Uri.fromFile(mPhotoFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // Lets the camera app write the photo into the content Uri, and read it.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_TAKE_PHOTO);
    }

    protected void tryToOpenAlbum() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_PICK_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results stop here, with no callback.
        if (resultCode != Activity.RESULT_OK) return;
        if (requestCode == REQUEST_TAKE_PHOTO && mPhotoFile != null) {
            // A file Uri is fine here because it is only opened by this app's own ContentResolver,
            // which reads file Uris.
            new CompressTask().execute(Uri.fromFile(mPhotoFile));
        } else if (requestCode == REQUEST_PICK_IMAGE && data != null && data.getData() != null) {
            new CompressTask().execute(data.getData());
        }
    }

    /**
     * Called on the main thread with the compressed JPEG of the picked image.
     */
    protected abstract void handleCompressedImageFile(File file);

    /**
     * An inner class, so it can use the activity's content resolver, cache directory and
     * handleCompressedImageFile.
     */
    @SuppressLint("StaticFieldLeak")
    private class CompressTask extends AsyncTask<Uri, Void, File> {

        @Override
        protected File doInBackground(Uri... uris) {
            try {
                // First pass reads only the size, to choose a power-of-two sample size.
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                decode(uris[0], options);
                int sampleSize = 1;
                // Halves until the longest side is at most twice MAX_SIDE: 4000x3000 gives 4000 >
                // 2560, then 2000 ≤ 2560, so sampleSize is 2. If the bounds could not be read, the
                // loop does not run.
                while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_SIDE * 2) {
                    sampleSize *= 2;
                }
                // New options so inJustDecodeBounds is false again; decode opens a fresh stream,
                // because the first one was consumed and closed.
                options = new BitmapFactory.Options();
                options.inSampleSize = sampleSize;
                Bitmap bitmap = decode(uris[0], options);
                // Null when the stream could not be opened or the data is not an image; the task
                // then ends without a callback.
                if (bitmap == null) return null;
                // Continuing the example, 2000x1500 gives scale 0.64 and a 1280x960 result; images
                // already within MAX_SIDE keep their size, since scale ≥ 1 is never applied.
                float scale = (float) MAX_SIDE / Math.max(bitmap.getWidth(), bitmap.getHeight());
                if (scale < 1f) {
                    bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                            Math.round(bitmap.getHeight() * scale), true);
                }
                File file = new File(getCacheDir(), "compressed_" + System.currentTimeMillis() + ".jpg");
                OutputStream out = new FileOutputStream(file);
                // The finally block closes the file stream even when compress throws.
                try {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
                } finally {
                    out.close();
                }
                return file;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }

        /**
         * Opens a new stream for each call, so it can run once for the bounds and once for the
         * pixels; it returns null when the resolver gives no stream.
         */
        private Bitmap decode(Uri uri, BitmapFactory.Options options) throws IOException {
            InputStream in = getContentResolver().openInputStream(uri);
            if (in == null) return null;
            try {
                return BitmapFactory.decodeStream(in, null, options);
            } finally {
                in.close();
            }
        }

        @Override
        protected void onPostExecute(File file) {
            // No callback when compression failed or the activity is already finishing.
            if (file != null && !isFinishing()) {
                handleCompressedImageFile(file);
            }
        }
    }
}
