package com.valrebex.lock.book.password.secret.imagepicker;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Lets the user take a photo or pick one from the gallery, under request code 234. The result is
 * always a file: the camera writes a new file for each capture, and a picked image is copied into
 * a new file.
 */
public class ImagePicker {

    public static final int PICK_IMAGE_ID = 234;
    /**
     * Files live in the cache folder "images", which the manifest's FileProvider shares with the
     * camera app.
     */
    private static final String IMAGES_FOLDER = "images";
    /**
     * Static, so only the last pickImage call counts. If the process restarted before the result
     * came back, it is null and a camera result yields null.
     */
    private static File cameraFile;

    public static void pickImage(Activity activity, String chooserTitle) {
        // Only the name is reserved and the folder made. The camera writes the file, and a gallery
        // pick leaves it unwritten.
        cameraFile = newImageFile(activity);
        // The authority must equal the one in the manifest's FileProvider: the package name plus
        // ".fileprovider".
        Uri outputUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", cameraFile);
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        // The chooser starts the camera for this app; the clip makes the write grant cover the Uri.
        cameraIntent.setClipData(ClipData.newRawUri("", outputUri));
        cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);

        Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // The chooser lists the gallery, with the camera added as an extra initial choice.
        Intent chooser = Intent.createChooser(galleryIntent, chooserTitle);
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{cameraIntent});
        activity.startActivityForResult(chooser, PICK_IMAGE_ID);
    }

    /**
     * Returns a file Uri of the chosen image, or null when the result is not a successful pick.
     * The camera returns no data Uri, so then the capture file is the image.
     */
    public static Uri getImageFromResult(Context context, int requestCode, int resultCode, Intent data) {
        if (requestCode != PICK_IMAGE_ID || resultCode != Activity.RESULT_OK) {
            return null;
        }
        // Any OK result without a data Uri counts as a camera capture.
        if (data == null || data.getData() == null) {
            return cameraFile == null ? null : Uri.fromFile(cameraFile);
        }
        File file = newImageFile(context);
        try (InputStream in = context.getContentResolver().openInputStream(data.getData());
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return Uri.fromFile(file);
    }

    private static File newImageFile(Context context) {
        File dir = new File(context.getCacheDir(), IMAGES_FOLDER);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // A random UUID name, so a new capture or copy never overwrites an earlier file.
        return new File(dir, UUID.randomUUID().toString() + ".jpg");
    }
}
