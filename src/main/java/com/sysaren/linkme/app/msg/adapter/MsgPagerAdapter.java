/*
 * Supplies one MsgFragment per MsgTypeItem to a view pager, with the type's name as its page
 * title. setTypes swaps in a new list, and because getItemPosition always reports POSITION_NONE,
 * the pager discards its existing fragments and rebuilds them from the new list.
 */
package com.sysaren.linkme.app.msg.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;

import com.sysaren.linkme.app.msg.MsgFragment;
import com.sysaren.linkme.lib.bismsg.entity.MsgTypeItem;

import java.util.List;

public class MsgPagerAdapter extends FragmentStatePagerAdapter {

	private List<MsgTypeItem> types;
	private Fragment currentFragment;

	public MsgPagerAdapter(FragmentManager fm, List<MsgTypeItem> types) {

		super(fm);
		this.types = types;
	}

	public void setTypes(List<MsgTypeItem> types) {

		this.types = types;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {

		return types == null ? 0 : types.size();
	}

	/**
	 * A null list or out-of-range position returns the last fragment created, or null if none has
	 * been.
	 */
	@Override
	public Fragment getItem(int position) {

		if ((types != null) && (position < types.size())) {
			currentFragment = MsgFragment.newInstance(types.get(position));
		}

		return currentFragment;
	}

	@Override
	public int getItemPosition(Object object) {

		return PagerAdapter.POSITION_NONE; // for notify
	}

	@Override
	public CharSequence getPageTitle(int position) {

		return types.get(position).typeName;
	}
}
