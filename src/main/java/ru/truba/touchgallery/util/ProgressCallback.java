/*
 * Reports progress against a maximum and supplies a scale factor.
 */
package ru.truba.touchgallery.util;

public interface ProgressCallback {
    void onProgress(long progress, long max);

	float getScale();
}
