package com.dornemex.xuntong.lightapp.runtime.jsbridge.operation;

public class RequestCodes {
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
}
