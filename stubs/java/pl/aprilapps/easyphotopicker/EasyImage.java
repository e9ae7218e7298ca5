// Stand-in for EasyImage (pl.aprilapps:easyimage, not served from a package registry): only what EditProfileAct calls.
package pl.aprilapps.easyphotopicker;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Opens the camera, the gallery or a chooser of both, and turns the image that comes back into a file in the
 * app's cache folder, handed to the callback's onMediaFilesPicked.
 */
public class EasyImage {
    private static final int REQUEST_CHOOSER = 34961;
    private static final int REQUEST_CAMERA = 34962;
    private static final int REQUEST_GALLERY = 34963;

    private final Context context;
    private final String chooserTitle;
    private final String folderName;
    private final boolean allowMultiple;

    private EasyImage(Builder builder) {
        context = builder.context;
        chooserTitle = builder.chooserTitle;
        folderName = builder.folderName;
        allowMultiple = builder.allowMultiple;
    }

    private Intent galleryIntent() {
        return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").putExtra(Intent.EXTRA_ALLOW_MULTIPLE, allowMultiple);
    }

    public void openChooser(Activity activity) {
        Intent chooser = Intent.createChooser(galleryIntent(), chooserTitle);
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{new Intent(MediaStore.ACTION_IMAGE_CAPTURE)});
        activity.startActivityForResult(chooser, REQUEST_CHOOSER);
    }

    public void openCameraForImage(Activity activity) {
        // No EXTRA_OUTPUT is passed, so this stub gets only the camera's small thumbnail in the
        // result, unlike EasyImage, which has the camera write a full-size photo to a file.
        activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
    }

    public void openGallery(Activity activity) {
        activity.startActivityForResult(galleryIntent(), REQUEST_GALLERY);
    }

    public boolean canDeviceHandleGallery() {
        return galleryIntent().resolveActivity(context.getPackageManager()) != null;
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data, Activity activity, DefaultCallback callback) {
        if (requestCode != REQUEST_CHOOSER && requestCode != REQUEST_CAMERA && requestCode != REQUEST_GALLERY) {
            return;
        }
        // The camera answers with a thumbnail in the "data" extra, the gallery with content URIs
        Bitmap thumbnail = data == null ? null : (Bitmap) data.getParcelableExtra("data");
        MediaSource source = requestCode == REQUEST_CAMERA || thumbnail != null ? MediaSource.CAMERA_IMAGE : MediaSource.GALLERY;
        if (resultCode != Activity.RESULT_OK || data == null) {
            callback.onCanceled(source);
            return;
        }
        try {
            File folder = new File(activity.getCacheDir(), folderName);
            folder.mkdirs();
            List<MediaFile> files = new ArrayList<>();
            if (thumbnail != null) {
                File file = File.createTempFile("camera", ".jpg", folder);
                try (OutputStream out = new FileOutputStream(file)) {
                    thumbnail.compress(Bitmap.CompressFormat.JPEG, 100, out);
                }
                files.add(new MediaFile(Uri.fromFile(file), file));
            } else {
                List<Uri> uris = new ArrayList<>();
                ClipData clip = data.getClipData();
                if (clip != null) {
                    for (int i = 0; i < clip.getItemCount(); i++) {
                        uris.add(clip.getItemAt(i).getUri());
                    }
                } else if (data.getData() != null) {
                    uris.add(data.getData());
                }
                for (Uri uri : uris) {
                    File file = File.createTempFile("gallery", ".img", folder);
                    try (InputStream in = activity.getContentResolver().openInputStream(uri);
                         OutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        for (int n; (n = in.read(buffer)) > 0; ) {
                            out.write(buffer, 0, n);
                        }
                    }
                    files.add(new MediaFile(uri, file));
                }
            }
            if (files.isEmpty()) {
                callback.onCanceled(source);
            } else {
                callback.onMediaFilesPicked(files.toArray(new MediaFile[0]), source);
            }
        } catch (Exception e) {
            callback.onImagePickerError(e, source);
        }
    }

    public static class Builder {
        private final Context context;
        private String chooserTitle = "";
        private String folderName = "EasyImage";
        private boolean allowMultiple;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setChooserTitle(String title) {
            chooserTitle = title;
            return this;
        }

        /**
         * Ignored in this stub, unlike EasyImage, which copies picked images into a public gallery
         * folder when this is set.
         */
        public Builder setCopyImagesToPublicGalleryFolder(boolean copy) {
            return this;
        }

        /**
         * Ignored in this stub; EasyImage uses the type to pick which sources its chooser offers,
         * while this stub always offers the gallery plus the camera.
         */
        public Builder setChooserType(ChooserType type) {
            return this;
        }

        public Builder setFolderName(String name) {
            folderName = name;
            return this;
        }

        public Builder allowMultiple(boolean allow) {
            allowMultiple = allow;
            return this;
        }

        public EasyImage build() {
            return new EasyImage(this);
        }
    }
}
