package com.lanbetro.tv.Carcam.framework.presenter.model;

/**
 * One trip (a segment of the camera's GPS track). dateRaw, the first point's yyyyMMddHHmmss, is
 * its key; date is "yyyy-MM-dd HH:mm", duration "HH:mm-HH:mm", spend e.g. "1h 05min", distance km
 * as text (null until known), timeConsumeSeconds whole seconds, the positions "lat,lng".
 * timeContained / distanceContained: already counted in the totals. isSel and isOpenDelete are
 * list state only.
 */
public class NewNotesNodatabase {
    private final String dateRaw, date, spend, duration, timeConsumeSeconds, startPosition, completePosition;
    private String distance;
    private final boolean timeContained, distanceContained;
    private boolean isSel, isOpenDelete;

    public NewNotesNodatabase(String dateRaw, String date, String spend, String duration, String distance,
                              String timeConsumeSeconds, String startPosition, String completePosition,
                              boolean timeContained, boolean distanceContained) {
        this.dateRaw = dateRaw;
        this.date = date;
        this.spend = spend;
        this.duration = duration;
        this.distance = distance;
        this.timeConsumeSeconds = timeConsumeSeconds;
        this.startPosition = startPosition;
        this.completePosition = completePosition;
        this.timeContained = timeContained;
        this.distanceContained = distanceContained;
    }

    public String getDateRaw() { return dateRaw; }

    public String getDate() { return date; }

    public String getSpend() { return spend; }

    public String getDuration() { return duration; }

    public String getDistance() { return distance; }

    public void setDistance(String distance) { this.distance = distance; }

    public String getTimeConsumeSeconds() { return timeConsumeSeconds; }

    public String getStartPosition() { return startPosition; }

    public String getCompletePosition() { return completePosition; }

    public boolean isTimeContained() { return timeContained; }

    public boolean isDistanceContained() { return distanceContained; }

    public boolean isSel() { return isSel; }

    public void setIsSel(boolean isSel) { this.isSel = isSel; }

    public boolean isOpenDelete() { return isOpenDelete; }

    public void setIsOpenDelete(boolean isOpenDelete) { this.isOpenDelete = isOpenDelete; }
}
