package com.lanbetro.tv.Carcam.common.bean;

/** A camera video; its short name starts with the recording day as yyyyMMdd. */
public class VideoInfo {
    private final String fileShortName;
    /** True while the video is being downloaded. */
    public boolean isRunning;

    public VideoInfo(String fileShortName) {
        this.fileShortName = fileShortName;
    }

    public String getFileShortName() {
        return fileShortName;
    }
}
