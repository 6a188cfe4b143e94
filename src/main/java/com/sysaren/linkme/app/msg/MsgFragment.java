/*
 * Shows the messages of one type as a list page. newInstance stores the type as a Serializable in
 * the arguments bundle, and onCreate reads it back to give a MsgListAdapter that type's messages
 * and id.
 */
package com.sysaren.linkme.app.msg;

import android.os.Bundle;
import android.support.v4.app.ListFragment;

import com.sysaren.linkme.app.msg.adapter.MsgListAdapter;
import com.sysaren.linkme.lib.bismsg.entity.MsgTypeItem;

/**
 * One pager page: the messages of one type as a list.
 */
public class MsgFragment extends ListFragment {

    private static final String ARG_TYPE = "type";

    public static MsgFragment newInstance(MsgTypeItem type) {
        MsgFragment fragment = new MsgFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be created through newInstance, because other instances have no
        // arguments to read.
        MsgTypeItem type = (MsgTypeItem) getArguments().getSerializable(ARG_TYPE);
        setListAdapter(new MsgListAdapter(getActivity(), type.msgItems, type.typeId));
    }
}
