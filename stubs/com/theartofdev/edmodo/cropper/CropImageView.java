/* Part of the stand-in for Android-Image-Cropper (see CropImage.java): the guideline modes. */
package com.theartofdev.edmodo.cropper;

public class CropImageView {
    public enum Guidelines { OFF, ON_TOUCH, ON }
}
