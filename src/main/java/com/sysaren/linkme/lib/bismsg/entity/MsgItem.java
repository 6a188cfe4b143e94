package com.sysaren.linkme.lib.bismsg.entity;

import java.io.Serializable;

/**
 * One message: picUrl and url may be empty; msgTime is milliseconds since the epoch, as text.
 */
public class MsgItem implements Serializable {

    public String id;
    public String title;
    public String description;
    public String label;
    public String picUrl;
    public String url;
    public String msgTime;
}
