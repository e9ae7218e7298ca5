// Stand-in for EasyImage (pl.aprilapps:easyimage, not served from a package registry): only what EditProfileAct calls.
package pl.aprilapps.easyphotopicker;

public abstract class DefaultCallback {
    public abstract void onMediaFilesPicked(MediaFile[] imageFiles, MediaSource source);

    public void onImagePickerError(Throwable error, MediaSource source) {
    }

    public void onCanceled(MediaSource source) {
    }
}
