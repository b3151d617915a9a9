/*
 * Downloads an image and returns it as a mutable Bitmap. parseNetworkResponse is overridden so the
 * response stream is decoded directly instead of being read as text. It wraps any failure as a
 * NetworkException error and closes the stream in every case. getBitmapFromStream picks the decode
 * strategy by SDK level.
 */
package com.galvonex.checkin.request;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.transport.NetworkResponse;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.transport.NetworkResponse2.RequestCallback;
import com.galvonex.networksdk.request.ApiRequest;
import com.galvonex.networksdk.exception.JsonParseException2;

import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class BitmapRequest extends ApiRequest<Bitmap> {

    public BitmapRequest(@NonNull String url, @Nullable RequestCallback<Bitmap> callback) {
        super(0, url, callback);
    }

    @Override
    public NetworkResponse2<Bitmap> parseNetworkResponse(NetworkResponse nr) {
        // Declared outside the try so the finally block can close it. IOUtils.closeQuietly ignores
        // a null stream and any error while closing.
        InputStream is = null;
        try {
            is = nr.getInputStream();
            return NetworkResponse2.success(getBitmapFromStream(is));
        } catch (Exception e) {
            // Any exception becomes an error response instead of propagating. This includes a
            // decode that yields null and then fails in getBitmapFromStream.
            return NetworkResponse2.error(new NetworkException(e));
        } finally {
            IOUtils.closeQuietly(is);
        }
    }

    private Bitmap getBitmapFromStream(InputStream is) {
        Bitmap bitmap;
        // Only API level 11 decodes straight into a mutable bitmap through inMutable; every other
        // level decodes first and then copies.
        if ((Build.VERSION.SDK_INT) == Build.VERSION_CODES.HONEYCOMB) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inMutable = true;
            bitmap = BitmapFactory.decodeStream(is, null, options);
        } else {
            Bitmap b = BitmapFactory.decodeStream(is);
            // copy(RGB_565, true) returns a new mutable bitmap at 16 bits per pixel with no alpha
            // channel, half the memory of ARGB_8888. If decodeStream returned null, this call
            // throws and parseNetworkResponse reports an error.
            bitmap = b.copy(Bitmap.Config.RGB_565, true);
        }

        return bitmap;
    }

    @Override
    protected Bitmap parse(String raw) throws JsonParseException2 {
        // The image is produced in parseNetworkResponse, so this text parser returns null.
        return null;
    }
}
