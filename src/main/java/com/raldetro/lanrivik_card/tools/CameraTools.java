/*
 * Picks a resolution from the first front-facing camera that the camera service lists, logging
 * every size that camera offers for SurfaceTexture output and returning the first of them. If no
 * camera faces front, it falls back to 1080 × 1920. A CameraAccessException from the service is
 * rethrown unchecked.
 */
package com.raldetro.lanrivik_card.tools;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.util.Log;
import android.util.Size;

public class CameraTools {

    private static final String TAG = CameraTools.class.getSimpleName();

    public static Size getTargetResolution(Context context) {
        CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        try {
            String[] cameraIdList = manager.getCameraIdList();
            for (String id : cameraIdList) {
                CameraCharacteristics characteristics = manager.getCameraCharacteristics(id);
                Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
                // Back and external cameras are skipped. The first front camera found decides the
                // result, so later cameras are never examined.
                if (facing != CameraCharacteristics.LENS_FACING_FRONT) {
                    continue;
                }
                StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                Size[] sizes = map.getOutputSizes(SurfaceTexture.class);
                Log.e(TAG, "=========size===========");
                for (Size size : sizes) {
                    Log.e(TAG, size.toString());
                }
                Log.e(TAG, sizes[0] + " sizes[0]");
                // sizes[0] is whatever the configuration map lists first; nothing here sorts the
                // sizes by area.
                return sizes[0];
            }
        } catch (CameraAccessException e) {
            throw new RuntimeException(e);
        }
        return new Size(1080, 1920);
    }

}
