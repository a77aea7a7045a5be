/*
 * Drives image picking across activity results. openAlbum or takePhoto starts the system picker or
 * the camera, the host forwards its onActivityResult here, and the listener receives a URI string
 * to pass to cropPicture. The crop's output file then comes back through onImageReady. The shared
 * instance keeps the photo and crop files between starting an intent and reading its result, so
 * the same instance must handle both calls.
 */
package com.norbelor.game.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * Picks an image from the album or the camera, then crops it to a square through the system
 * apps; the cropped file is handed back by path.
 */
public class CropImageUtils {

    /**
     * Separate codes let onActivityResult tell the three returning intents apart.
     */
    private static final int REQUEST_CODE_ALBUM = 2001;
    private static final int REQUEST_CODE_CAMERA = 2002;
    private static final int REQUEST_CODE_CROP = 2003;

    public interface OnResultListener {
        // An image picked from the album, to be cropped.
        void onCropStart(String uri);

        // A photo just taken, to be cropped.
        void onCropEnd(String uri);

        // The cropped image file.
        void onImageReady(String path);
    }

    private static CropImageUtils instance;

    /**
     * Set by takePhoto and read when the camera returns. The camera writes the photo to this file
     * instead of returning it in the result intent.
     */
    private File photoFile;
    /**
     * Set by cropPicture. onImageReady fires only if the crop app actually wrote this file.
     */
    private File cropFile;

    public static synchronized CropImageUtils getInstance() {
        if (instance == null) {
            instance = new CropImageUtils();
        }
        return instance;
    }

    public void openAlbum(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intent, REQUEST_CODE_ALBUM);
    }

    public void takePhoto(Activity activity) {
        // The timestamp gives each photo its own file in the external cache.
        photoFile = new File(activity.getExternalCacheDir(), "photo_" + System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
        activity.startActivityForResult(intent, REQUEST_CODE_CAMERA);
    }

    public void cropPicture(Activity activity, String uri) {
        cropFile = new File(activity.getExternalCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(Uri.parse(uri), "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("crop", "true");
        // An aspect of 1:1 with a 300 by 300 output gives a square image.
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("scale", true);
        // With return-data false the image does not come back in the result intent. It is read
        // from cropFile instead.
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", "JPEG");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cropFile));
        activity.startActivityForResult(intent, REQUEST_CODE_CROP);
    }

    /**
     * Call from the host's onActivityResult; other request codes and cancelled results are
     * ignored.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data, OnResultListener listener) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_CODE_ALBUM:
                if (data != null && data.getData() != null) {
                    listener.onCropStart(data.getData().toString());
                }
                break;
            case REQUEST_CODE_CAMERA:
                if (photoFile != null) {
                    // The camera's result intent is not read. The photo is found through the file
                    // passed as EXTRA_OUTPUT.
                    listener.onCropEnd(Uri.fromFile(photoFile).toString());
                }
                break;
            case REQUEST_CODE_CROP:
                if (cropFile != null && cropFile.exists()) {
                    listener.onImageReady(cropFile.getAbsolutePath());
                }
                break;
        }
    }
}
