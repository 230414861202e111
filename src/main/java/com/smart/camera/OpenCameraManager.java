package com.smart.camera;

import com.smart.excutor.PlatformSupportManager;

/**
 * Passes the camera interface class and its default implementation to PlatformSupportManager.
 */
public final class OpenCameraManager extends PlatformSupportManager<OpenCameraInterface> {

    public OpenCameraManager() {
        super(OpenCameraInterface.class, new DefaultOpenCameraInterface());
    }
}
