package com.zalnolio.framework.camera.cache;

public class CameraClientFactory {

    /**
     * for camera calling
     *
     * @param cacheTag
     * @return a new camera session
     */
    public static CameraCallback create(String cacheTag) {
        // Each call returns a new session, and nothing is shared between calls. cacheTag is passed
        // straight to it.
        return new CameraSession(cacheTag);

    }
}
