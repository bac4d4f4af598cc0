package com.lanbetro.tv.Carcam.common.bean;

/** EventBus event type: asks zzService to check the newest camera firmware. It carries no data. */
public class HardVersion {
}
