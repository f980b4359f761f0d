package app.model;

/**
 * Source to pick from.
 */
public enum PickerSource {
    /**
     * ordinal() follows declaration order: CAMERA is 0 and GALLERY is 1.
     */
    CAMERA,
    GALLERY
}
