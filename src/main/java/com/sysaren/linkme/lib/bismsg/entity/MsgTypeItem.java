package com.sysaren.linkme.lib.bismsg.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One message type, shown as one page, with its messages.
 */
public class MsgTypeItem implements Serializable {

    public int typeId;
    public String typeName;
    public List<MsgItem> msgItems = new ArrayList<MsgItem>();
}
