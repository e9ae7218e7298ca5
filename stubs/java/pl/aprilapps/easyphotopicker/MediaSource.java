// Stand-in for EasyImage (pl.aprilapps:easyimage, not served from a package registry): only what EditProfileAct calls.
package pl.aprilapps.easyphotopicker;

/**
 * EasyImage has more sources.
 */
public enum MediaSource {
    CAMERA_IMAGE, GALLERY
}
