/*
 * A mutable bean of four strings, each with a getter and setter that store and return the value
 * unchanged; nothing is checked, so any field left unset reads back as null.
 */
package com.lanbetro.tv.Carcam.framework.presenter.model;

/** One entry of the camera's alarm_video_update: the video, its folder and its thumbnail. */
public class NewFirmwareMp4json {
    private String filename;
    private String mp4folder;
    private String titlefolder;
    /**
     * relatedImageName is kept apart from the two folders, and nothing here joins it to a folder,
     * so callers build any path themselves.
     */
    private String relatedImageName;

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getMp4folder() {
        return mp4folder;
    }

    public void setMp4folder(String mp4folder) {
        this.mp4folder = mp4folder;
    }

    public String getTitlefolder() {
        return titlefolder;
    }

    public void setTitlefolder(String titlefolder) {
        this.titlefolder = titlefolder;
    }

    public String getRelatedImageName() {
        return relatedImageName;
    }

    public void setRelatedImageName(String relatedImageName) {
        this.relatedImageName = relatedImageName;
    }
}
