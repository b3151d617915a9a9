/*
 * Static helpers that pick a camera size from candidate lists by aspect ratio and by closeness to
 * a target side length. They also test whether integer and string lists contain a value.
 */
package com.galvonex.camera.util;

import android.hardware.Camera;
import android.util.Log;

import java.util.List;

public class CameraSizeUtils {
    private static final String TAG = CameraSizeUtils.class.getSimpleName();

    /**
     * Chooses from preferredMediaSize, or from allAvailablePreviewSize when that is null, and
     * keeps only candidates also present in allAvailablePreviewSize. For video, the first
     * candidate whose longer side equals exactMediaSize and does not exceed maxMediaSize is
     * returned at once. Otherwise an exact ratio match beats any approximate one. Among exact
     * matches, the longer side closest to exactMediaSize wins, with later ties replacing earlier
     * ones. Among approximate matches, the smallest ratio difference wins, and ties go to the
     * closer size.
     */
    public static Camera.Size chooseOptimalSize(final List<Camera.Size> preferredMediaSize,
                                                final List<Camera.Size> allAvailablePreviewSize,
                                                int desiredWidth,
                                                int desiredHeight,
                                                int maxMediaSize,
                                                int exactMediaSize,
                                                final boolean isVideo) {
        Camera.Size optimalSize = null;
        boolean haveExactRatio = false;

        double minSizeDiff = Double.MAX_VALUE; // difference in size between preferred and provided
        double minRatioDiff = Double.MAX_VALUE; // difference in aspect ratio between preferred and provided
        // Candidate ratios are always short side over long side, so an exact match needs
        // desiredWidth to be the shorter side; for example, 720x1280 gives 0.5625, which matches
        // both 1080x1920 and 1280x720.
        double aspectRatio = (double) desiredWidth / desiredHeight;

        final List<Camera.Size> sizes = preferredMediaSize == null ? allAvailablePreviewSize : preferredMediaSize;

        for (Camera.Size size : sizes) {
            if (!allAvailablePreviewSize.contains(size)) {
                continue;
            }
            double camWidth = Math.min(size.width, size.height);
            double camHeight = Math.max(size.width, size.height);
            double ratio = camWidth / camHeight;

            Log.d(TAG, "getOptimalMediaSize: " + ratio);
            if (isVideo) {
                if (camHeight == exactMediaSize && camHeight <= maxMediaSize) {
                    if (allAvailablePreviewSize.contains(size)) {
                        return size;
                    }
                }
            }

            if (ratio == aspectRatio) {
                // With exactMediaSize 1280, 1920x1080 (difference 640) is replaced by a later
                // 1280x720 (difference 0) at the same ratio.
                if (!haveExactRatio || Math.abs(camHeight - exactMediaSize) <= minSizeDiff) {
                    optimalSize = size;
                    minSizeDiff = Math.abs(camHeight - exactMediaSize);
                }
                haveExactRatio = true;
            } else if (!haveExactRatio) {
                double absRatioDiff = Math.abs(ratio - aspectRatio);
                if (absRatioDiff < minRatioDiff) {
                    optimalSize = size;
                    minRatioDiff = absRatioDiff;
                    // The size difference is reset along with the new best, so later ties are
                    // compared against this candidate.
                    minSizeDiff = Math.abs(camHeight - exactMediaSize);
                } else {
                    if (absRatioDiff == minRatioDiff) {
                        if (Math.abs(camHeight - exactMediaSize) < minSizeDiff) {
                            minSizeDiff = Math.abs(camHeight - exactMediaSize);
                            optimalSize = size;
                        }
                    }
                }
            }
        }

        if (optimalSize == null) {
			// no size matched by ratio, take the provided size whose
			// longer side is closest to the exact media size
			minSizeDiff = Double.MAX_VALUE;
            for (Camera.Size size : sizes) {
                double camSize = Math.max(size.width, size.height);
                if (Math.abs(camSize - exactMediaSize) < minSizeDiff) {
                    if (allAvailablePreviewSize.contains(size)) {
                        optimalSize = size;
                        minSizeDiff = Math.abs(camSize - exactMediaSize);
                    }
                }
            }
		}
        
        return optimalSize;
    }

    public static boolean containsInt(List<Integer> list, int value) {
        // A null or empty list returns false; elements are unboxed for the int comparison.
        if (list == null || list.size() <= 0) {
            return false;
        }
        for (int i = 0; i < list.size(); i++) {
            if (value == list.get(i))
                return true;
        }
        return false;
    }

    public static boolean containsString(List<String> list, String value) {
        if (list == null || list.size() <= 0) {
            return false;
        }
        for (int i = 0; i < list.size(); i++) {
            // value is the receiver of equals, so it must be non-null whenever the list has
            // elements.
            if (value.equals(list.get(i)))
                return true;
        }
        return false;
    }
}
