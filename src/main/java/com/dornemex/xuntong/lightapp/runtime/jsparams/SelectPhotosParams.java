package com.dornemex.xuntong.lightapp.runtime.jsparams;

import com.galvonex.request.IProguardKeeper;

import java.util.List;

import lombok.Data;

/**
 * selectPhoto: the answer, the urls of the uploaded photos.
 */
public class SelectPhotosParams implements IProguardKeeper {

    @Data
    public static class ResponseParams implements IProguardKeeper {
        private List<String> urls;
    }
}
