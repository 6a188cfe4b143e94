/*
 * Action names for tracking, kept as string constants.
 */
package com.sysaren.linkme.lib.tracking.entity;

public class DataRecordType {

    public static class Actions {
        public static final String CLICK_MSG_ITEM = "CLICK_MSG_ITEM";
    }
}
