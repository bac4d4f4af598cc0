package com.lanbetro.tv.Carcam.framework.net.interf;

/** Hears how the download of the camera's ini ended (called on the main thread). */
public interface LoadSystemIniListener {
    void downloadSuccess();

    void downloadFail();
}
