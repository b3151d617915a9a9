/*
 * Camera-preview controls that BusinessCardScanner calls on its host.
 */
package com.galvonex.scan.businesscard;

public interface ScanHost {

    public interface Listener {
        void resumeScan();

        void pauseScan();

        void stopPreview();

        int[] getPreviewSize();
    }

}
