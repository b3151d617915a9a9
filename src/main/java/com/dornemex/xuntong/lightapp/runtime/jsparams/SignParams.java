package com.dornemex.xuntong.lightapp.runtime.jsparams;

import com.galvonex.request.IProguardKeeper;

import lombok.Data;

/**
 * iAppRevision (handwritten signature): how the signing pad looks, and the signed image the page
 * gets back (base64, with its size).
 */
public class SignParams implements IProguardKeeper {

    @Data
    public static class RequestParams implements IProguardKeeper {
        private int maxWidth;
        private int maxHeight;
        private int penType;
        private String penColor;
        private int penWidth = 10;
        private boolean addStamp;
        private String stampString;
        private int webWidth;
        private int webHeight;
        private int orientation;
        private String url;
        private String userName;
        private String recordId;
        private String fieldName;
    }

    @Data
    public static class ResponseParams implements IProguardKeeper {
        private String bitmap;
        private int height;
        private int width;
    }
}
