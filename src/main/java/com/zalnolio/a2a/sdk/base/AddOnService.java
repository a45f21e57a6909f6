package com.zalnolio.a2a.sdk.base;

/**
 * Checks whether the screen add-on that remote control of this device needs is installed, and
 * downloads it when the user agrees.
 */
public interface AddOnService {

    interface CheckDownloadCallback {
        /** The add-on is missing or old: the app asks the user (downloadAndInstall or not). */
        void onUpdate();

        /** The user chose not to install it. */
        void onNotUpdate();

        /** This device needs no add-on. */
        void onNotDetected();

        /** The add-on is installed and current. */
        void onInstall();
    }

    void startCheckDownload(boolean needConfirm, CheckDownloadCallback callback, String url);

    void downloadAndInstall();

    void dontDownloadAndInstall();

    void stop();
}
