/*
 * Decodes a list of files into KdFile objects, accepting "data" either as an object holding a
 * "docInfos" array or directly as an array.
 */
package com.dornemex.eas.eclite.message.openserver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.dornemex.eas.eclite.support.net.BaseResponse;
import com.melvenix.android.domain.KdFile;

public class DocInfoListResponse extends BaseResponse {
    public List<KdFile> docInfos;

    public DocInfoListResponse() {
        this.docInfos = new ArrayList();
    }

    @Override
    protected void decodeBody(JSONObject response) throws Exception {
        if (response != null) {
            // The branch is chosen by the text form of "data": {"docInfos":[a,b]} starts with "{"
            // and takes the object path, while [a,b] takes the array path; both add two KdFile
            // entries. A missing "data" makes get throw, and a value that is neither object nor
            // array makes getJSONArray throw.
            if (response.get("data").toString().startsWith("{")) {
                // reads the object from the inherited json field
                JSONObject object = this.json.getJSONObject("data");
                if (object != null) {
                    JSONArray array = object.optJSONArray("docInfos");
                    if (array != null) {
                        // docInfos is created in the constructor, so decoded entries are appended
                        // to whatever the list already holds.
                        if (this.docInfos == null) {
                            this.docInfos = new ArrayList();
                        }
                        for (int i = 0; i < array.length(); i++) {
                            KdFile docInfo = new KdFile(array.optJSONObject(i));
                            if (docInfo != null) {
                                this.docInfos.add(docInfo);
                            }
                        }
                    }
                }
            } else {
                JSONArray array = response.getJSONArray("data");
                if (array != null) {
                    if (this.docInfos == null) {
                        this.docInfos = new ArrayList();
                    }
                    for (int i = 0; i < array.length(); i++) {
                        KdFile docInfo = new KdFile(array.optJSONObject(i));
                        if (docInfo != null) {
                            this.docInfos.add(docInfo);
                        }
                    }
                }
            }
        }
    }
}
