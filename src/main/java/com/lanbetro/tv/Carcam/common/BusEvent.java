/*
 * A named event, with text fixed at construction. The four camera fields start as null, and a
 * sender fills only those its event needs through the setters. Receivers use getText to tell which
 * fields are set.
 */
package com.lanbetro.tv.Carcam.common;

/** EventBus message: a text naming the event plus the camera fields some events carry. */
public class BusEvent {
    private final String text;
    private String model;
    private String servermac;
    private String romversion;
    /**
     * Raw JSON text. JsonUtils parses it for the alarm_jpg_update and alarm_video_update events.
     */
    private String jsonUpdate;

    public BusEvent(String text) {
        this.text = text;
    }

    public String getText() { return text; }

    public String getModel() { return model; }

    public void setModel(String model) { this.model = model; }

    public String getServermac() { return servermac; }

    public void setServermac(String servermac) { this.servermac = servermac; }

    public String getRomversion() { return romversion; }

    public void setRomversion(String romversion) { this.romversion = romversion; }

    public String getJsonUpdate() { return jsonUpdate; }

    public void setJsonUpdate(String jsonUpdate) { this.jsonUpdate = jsonUpdate; }
}
