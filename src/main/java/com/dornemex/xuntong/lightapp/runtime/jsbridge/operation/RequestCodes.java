/*
 * Holds constant request codes for activities started from bridge operations. The first group is
 * generated by a static counter: each field takes the counter's current value and then lowers it
 * by one, in declaration order, which yields distinct codes counting down from 40000. The two
 * small groups at the end are fixed literals.
 */
package com.dornemex.xuntong.lightapp.runtime.jsbridge.operation;

public class RequestCodes {
    /**
     * This counter is read only while the class initializes. Static initializers run from top to
     * bottom, so inserting a field in the middle shifts the value of every field after it. For
     * example, requestCode01 is 40000, requestCode38 is 39963 and requestCode41 is 39960.
     */
    private static int nextRequestCode = 40000;

    public static final int requestCode01 = nextRequestCode --;
    public static final int requestCode02 = nextRequestCode --;
    public static final int requestCode03 = nextRequestCode --;
    public static final int requestCode04 = nextRequestCode --;
    public static final int requestCode05 = nextRequestCode --;
    public static final int requestCode06 = nextRequestCode --;
    public static final int requestCode07 = nextRequestCode --;
    public static final int requestCode08 = nextRequestCode --;
    public static final int requestCode09 = nextRequestCode --;
    public static final int requestCode10 = nextRequestCode --;
    public static final int requestCode11 = nextRequestCode --;
    public static final int requestCode12 = nextRequestCode --;
    public static final int requestCode13 = nextRequestCode --;
    public static final int requestCode14 = nextRequestCode --;
    public static final int requestCode15 = nextRequestCode --;
    public static final int requestCode16 = nextRequestCode --;
    public static final int requestCode17 = nextRequestCode --;
    public static final int requestCode18 = nextRequestCode --;
    public static final int requestCode19 = nextRequestCode --;
    public static final int requestCode20 = nextRequestCode --;

    public static final int requestCode21 = nextRequestCode --;
    public static final int requestCode22 = nextRequestCode --;
    public static final int requestCode23 = nextRequestCode --;
    public static final int requestCode24 = nextRequestCode --;
    public static final int requestCode25 = nextRequestCode --;
    public static final int requestCode26 = nextRequestCode --;
    public static final int requestCode27 = nextRequestCode --;
    public static final int requestCode28 = nextRequestCode --;
    public static final int requestCode29 = nextRequestCode --;
    public static final int requestCode30 = nextRequestCode --;
    public static final int requestCode31 = nextRequestCode --;
    public static final int requestCode32 = nextRequestCode --;
    public static final int requestCode33 = nextRequestCode --;
    public static final int requestCode34 = nextRequestCode --;
    public static final int requestCode35 = nextRequestCode --;
    public static final int requestCode36 = nextRequestCode --;
    public static final int requestCode37 = nextRequestCode --;
    public static final int requestCode38 = nextRequestCode --;
    public static final int requestCode39 = nextRequestCode --;
    public static final int requestCode40 = nextRequestCode --;
    public static final int requestCode41 = nextRequestCode --;

    /**
     * These three continue the same countdown, taking 39959, 39958 and 39957.
     */
    public static final int chatPopToRoot = nextRequestCode --;
    public static final int multiImageChoose = nextRequestCode --;
    public static final int enterpriseAuthRequestCode = nextRequestCode --;

    /**
     * Small codes that the file chooser (ActivityFileChooser, 200 + code) and the image chooser
     * (ChooseImageOperation2, 100 + code) offset into ranges of their own.
     */
    public static final int CAMERA_KIND = 1;
    public static final int CAMERA = 2;
    public static final int CAMERA_FROM_KIND = 3;
    public static final int PICK = 4;
    public static final int PICK_FROM_KIND = 5;
    public static final int CROP = 6;
    public static final int CROP_CAMERA = 7;
    public static final int FILE = 8;
    public static final int GENERIC = 9;

    /**
     * This group reuses the values 1 to 7 of the group above, so a raw value alone does not show
     * which set it came from.
     */
    public static final int chooseAll = 1;
    public static final int cameraCut = 2;
    public static final int camera = 3;
    public static final int photoCut = 4;
    public static final int photo = 5;
    public static final int preview = 6;
    public static final int crop = 7;
}
