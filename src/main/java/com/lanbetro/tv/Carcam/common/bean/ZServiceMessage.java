package com.lanbetro.tv.Carcam.common.bean;

/** EventBus event type: asks zzService to upload the camera's details. It carries no data. */
public class ZServiceMessage {
}
