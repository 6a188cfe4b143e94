/*
 * Binds a list of MsgItem entries to rows in four layouts, chosen per item by whether it has a
 * picture URL, a link URL, both or neither. getItemViewType picks the layout. getView then either
 * reuses a recycled row's holder from its tag, or inflates the layout and builds a holder, and
 * fills the label, text and image views. For the two link layouts, each row keeps its own
 * ItemClickListener as a keyed tag, re-pointed at the current item on every bind. A click opens
 * the link through openUrl and records an action tagged with the adapter's typeId.
 */
package com.sysaren.linkme.app.msg.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.sysaren.linkme.app.msg.ActionRecorder;
import com.sysaren.linkme.app.msg.R;
import com.sysaren.linkme.app.msg.ui.RatioLayout;
import com.sysaren.linkme.immutable.log.Lg;
import com.sysaren.linkme.immutable.utils.TimeUtil;
import com.sysaren.linkme.immutable.utils.UiUtil;
import com.sysaren.linkme.lib.bismsg.entity.MsgItem;
import com.sysaren.linkme.lib.bisnav.ILibBisNavContract;
import com.sysaren.linkme.lib.storage.ILibStorageContract;
import com.sysaren.linkme.lib.tracking.entity.DataRecordType;

import java.util.List;

public class MsgListAdapter extends BaseAdapter {

    private List<MsgItem> items;
    private Context context;
    /**
     * typeId is only reported in click records and does not affect which layout an item gets.
     */
    private int typeId;
    private final int TYPE_INVALID = -1;
    private final int TYPE_BARE = 0;
    private final int TYPE_LINK_ONLY = 1;
    private final int TYPE_PIC_ONLY = 2;
    private final int TYPE_PIC_LINK = 3;

    public MsgListAdapter(Context context, List<MsgItem> items, int typeId) {

        this.context = context;
        this.items = items;
        this.typeId = typeId;
    }

    /**
     * Opens a message link and ignores null or empty URLs. For the paxklinkme scheme
     * (case-insensitive), the jump happens only when the URL has a non-empty page query parameter,
     * and the full URL, not the page name, goes to the page jumper. Any other scheme is handed to
     * the jumper unchecked.
     */
    private void openUrl(String url) {

        if (TextUtils.isEmpty(url)) {
            return;
        }

        Uri uri = Uri.parse(url);
        if ("paxklinkme".equalsIgnoreCase(uri.getScheme())) {
            String pageName = null;
            // Any exception from reading the query is logged and leaves pageName null, so the
            // custom link is dropped without a jump.
            try {
                pageName = uri.getQueryParameter("page");
            }
            catch (IllegalArgumentException e) {
                Lg.e(e);
            }
            catch (Exception e) {
                Lg.e("Exception", e);
            }

            if (!TextUtils.isEmpty(pageName)) {
                ILibBisNavContract.Factory.getSingleInstance().newPageJumper()
                        .handlePageJump(context, url);
            }
        } else { //handle general url
            ILibBisNavContract.Factory.getSingleInstance().newPageJumper()
                    .handlePageJump(context, url);
        }
    }

    /**
     * The list must be non-null here, since size() is called without a check.
     */
    @Override
    public int getCount() {

        return items.size();
    }

    @Override
    public Object getItem(int position) {

        return items.get(position);
    }

    /**
     * Ids are list positions, so they change when items are inserted or removed.
     */
    @Override
    public long getItemId(int position) {

        return position;
    }

    /**
     * The nested conditions reduce to: no picture and no link gives TYPE_BARE (0), link only gives
     * TYPE_LINK_ONLY (1), picture only gives TYPE_PIC_ONLY (2), and both give TYPE_PIC_LINK (3). A
     * null item also gives TYPE_BARE. For example, an empty picUrl with a url set fails the first
     * test, passes the second and returns 1. Results stay in 0 to 3, the range getViewTypeCount
     * declares.
     */
    @Override
    public int getItemViewType(int position) {

        return items.get(position) != null ?
                TextUtils.isEmpty(items.get(position).picUrl)
                        && TextUtils.isEmpty(items.get(position).url) ? TYPE_BARE
                        : TextUtils.isEmpty(items.get(position).picUrl)
                        && !TextUtils.isEmpty(items.get(position).url)
                        ? TYPE_LINK_ONLY
                        : !TextUtils.isEmpty(items.get(position).picUrl)
                        && TextUtils.isEmpty(items.get(position).url)
                        ? TYPE_PIC_ONLY : TYPE_PIC_LINK : TYPE_BARE;
    }

    /**
     * Cached child views of a TYPE_BARE row, stored as the row's plain tag so that findViewById
     * runs only when the row is inflated.
     */
    private class Type1Holder {
        TextView labelView;
        TextView titleView;
        TextView timeView;
        TextView contentView;
    }

    /**
     * Holder for TYPE_LINK_ONLY rows; clickLayout is the view that carries the row's
     * ItemClickListener.
     */
    private class Type2Holder {
        TextView labelView;
        TextView titleView;
        TextView timeView;
        TextView contentView;
        RelativeLayout clickLayout;
    }

    /**
     * Holder for TYPE_PIC_ONLY rows. It adds the picture container and the network image view, and
     * no click listener is attached to these rows.
     */
    private class Type3Holder {
        TextView labelView;
        TextView titleView;
        TextView timeView;
        TextView contentView;
        RatioLayout ratioLayout;
        NetworkImageView picView;
    }

    /**
     * Holder for TYPE_PIC_LINK rows, combining the picture views of Type3Holder with the clickable
     * area of Type2Holder.
     */
    private class Type4Holder {
        TextView labelView;
        TextView titleView;
        TextView timeView;
        TextView contentView;
        RatioLayout ratioLayout;
        NetworkImageView picView;
        RelativeLayout clickLayout;
    }

    /**
     * Created once per link row at inflation and kept for the row's lifetime. onClick acts on
     * item, which is the message most recently bound to the row.
     */
    private class ItemClickListener implements View.OnClickListener {

        private int position;

        private MsgItem item;

        public void setPosition(int position) {

            this.position = position;
        }

        public void setItem(MsgItem item) {

            this.item = item;
        }

        @Override
        public void onClick(View v) {

            // A listener that has not yet been given an item does nothing.
            if (items == null || null == item) {
                return;
            }

            String link = item.url;

            // The link is opened only when present, but the click is recorded either way, with the
            // adapter's typeId and the message id.
            if (!TextUtils.isEmpty(link)) {
                openUrl(link);
            }

            ActionRecorder.recordAction(
                    DataRecordType.Actions.CLICK_MSG_ITEM,
                    "typeID", String.valueOf(typeId),
                    "msgID", item.id);
        }
    }

    /**
     * Only the holder and listener matching itemViewType get assigned; the others stay null, and
     * each switch branch below reads only its own.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        MsgItem item = null;
        Type1Holder holder1 = null;
        Type2Holder holder2 = null;
        Type3Holder holder3 = null;
        Type4Holder holder4 = null;
        ItemClickListener linkClickListener = null;
        ItemClickListener picLinkClickListener = null;
        final int itemViewType = getItemViewType(position);

        // Reuse relies on the list passing back only views created for the same view type, which
        // holds because getItemViewType and getViewTypeCount agree; the plain tag is then cast to
        // that type's holder.
        if (null != convertView) {
            switch (itemViewType) {
                case TYPE_BARE:
                    holder1 = (Type1Holder) convertView.getTag();
                    break;
                case TYPE_LINK_ONLY:
                    holder2 = (Type2Holder) convertView.getTag();
                    // The listener is stored under the clickLayout's resource id, so one row can
                    // carry both the holder tag and the listener.
                    linkClickListener = (ItemClickListener) convertView.getTag(holder2.clickLayout
                            .getId());
                    break;
                case TYPE_PIC_ONLY:
                    holder3 = (Type3Holder) convertView.getTag();
                    break;
                case TYPE_PIC_LINK:
                    holder4 = (Type4Holder) convertView.getTag();
                    picLinkClickListener = (ItemClickListener) convertView.getTag(holder4
                            .clickLayout.getId());
                    break;
            }
        } else {
            switch (itemViewType) {
                case TYPE_BARE:
                    holder1 = new Type1Holder();
                    convertView = LayoutInflater.from(context).inflate(R.layout.msg_list_type1,
                            null);
                    holder1.labelView = (TextView) convertView.findViewById(R.id.tv_msg_label);
                    holder1.timeView = (TextView) convertView.findViewById(R.id.tv_msg_time);
                    holder1.contentView = (TextView) convertView.findViewById(R.id.item_content);
                    holder1.titleView = (TextView) convertView.findViewById(R.id.tv_msg_title);
                    convertView.setTag(holder1);
                    break;
                case TYPE_LINK_ONLY:
                    holder2 = new Type2Holder();
                    convertView = LayoutInflater.from(context).inflate(R.layout.msg_list_type2,
                            null);
                    holder2.labelView = (TextView) convertView.findViewById(R.id.tv_msg_label);
                    holder2.timeView = (TextView) convertView.findViewById(R.id.tv_msg_time);
                    holder2.contentView = (TextView) convertView.findViewById(R.id.item_content);
                    holder2.titleView = (TextView) convertView.findViewById(R.id.tv_msg_title);
                    holder2.clickLayout = (RelativeLayout) convertView.findViewById(R.id
                            .rl_msg_all);
                    // The listener is attached to clickLayout only here, at inflation; later binds
                    // only change its item.
                    linkClickListener = new ItemClickListener();
                    holder2.clickLayout.setOnClickListener(linkClickListener);
                    convertView.setTag(holder2);
                    // setTag(int, Object) needs an application resource id as its key, which the
                    // clickLayout's id provides; the reuse path above reads the listener back by
                    // the same key.
                    convertView.setTag(holder2.clickLayout.getId(), linkClickListener);
                    break;
                case TYPE_PIC_ONLY:
                    holder3 = new Type3Holder();
                    convertView = LayoutInflater.from(context).inflate(R.layout.msg_list_type3,
                            null);
                    holder3.labelView = (TextView) convertView.findViewById(R.id.tv_msg_label);
                    holder3.timeView = (TextView) convertView.findViewById(R.id.tv_msg_time);
                    holder3.contentView = (TextView) convertView.findViewById(R.id.item_content);
                    holder3.titleView = (TextView) convertView.findViewById(R.id.tv_msg_title);
                    holder3.ratioLayout = (RatioLayout) convertView.findViewById(R.id
                            .ratio_layout_pic);
                    holder3.picView = (NetworkImageView) convertView.findViewById(R.id.iv_pic);
                    convertView.setTag(holder3);
                    break;
                case TYPE_PIC_LINK:
                    holder4 = new Type4Holder();
                    convertView = LayoutInflater.from(context).inflate(R.layout.msg_list_type4,
                            null);
                    holder4.labelView = (TextView) convertView.findViewById(R.id.tv_msg_label);
                    holder4.timeView = (TextView) convertView.findViewById(R.id.tv_msg_time);
                    holder4.contentView = (TextView) convertView.findViewById(R.id.item_content);
                    holder4.titleView = (TextView) convertView.findViewById(R.id.tv_msg_title);
                    holder4.ratioLayout = (RatioLayout) convertView.findViewById(R.id
                            .ratio_layout_pic);
                    holder4.picView = (NetworkImageView) convertView.findViewById(R.id.iv_pic);
                    holder4.clickLayout = (RelativeLayout) convertView.findViewById(R.id
                            .rl_msg_all);
                    picLinkClickListener = new ItemClickListener();
                    holder4.clickLayout.setOnClickListener(picLinkClickListener);
                    convertView.setTag(holder4);
                    convertView.setTag(holder4.clickLayout.getId(), picLinkClickListener);
                    break;
            }
        }

        // A null entry is typed TYPE_BARE, and its row is returned as inflated or recycled, with
        // no text set.
        if (items == null || items.get(position) == null) { //nothing to bind
            return convertView;
        }

        item = items.get(position);
        switch (itemViewType) {
            case TYPE_BARE:
                // Label visibility is set both ways on every bind, because a recycled row may
                // still show the previous item's label.
                if (!TextUtils.isEmpty(item.label)) {
                    holder1.labelView.setVisibility(View.VISIBLE);
                    holder1.labelView.setText(item.label);
                } else {
                    holder1.labelView.setVisibility(View.GONE);
                }
                holder1.titleView.setText(item.title);
                // msgTime must hold a decimal long; Long.parseLong throws NumberFormatException
                // for any other text, null included.
                holder1.timeView.setText(TimeUtil.convertTimeStamp(Long.parseLong(item.msgTime)));
                holder1.contentView.setText(item.description);
                break;
            case TYPE_LINK_ONLY:
                if (!TextUtils.isEmpty(item.label)) {
                    holder2.labelView.setVisibility(View.VISIBLE);
                    holder2.labelView.setText(item.label);
                } else {
                    holder2.labelView.setVisibility(View.GONE);
                }
                holder2.titleView.setText(item.title);
                holder2.timeView.setText(TimeUtil.convertTimeStamp(Long.parseLong(item.msgTime)));
                holder2.contentView.setText(item.description);
                // Visibility and the enabled state are set again on every bind, so a recycled row
                // is always clickable.
                holder2.clickLayout.setVisibility(View.VISIBLE);
                // Re-points the row's listener at this position's item; without it, a click would
                // act on whatever message the row showed before.
                linkClickListener.setPosition(position);
                linkClickListener.setItem(item);
                holder2.clickLayout.setEnabled(true);
                break;
            case TYPE_PIC_ONLY:
                if (!TextUtils.isEmpty(item.label)) {
                    holder3.labelView.setVisibility(View.VISIBLE);
                    holder3.labelView.setText(item.label);
                } else {
                    holder3.labelView.setVisibility(View.GONE);
                }
                holder3.titleView.setText(item.title);
                holder3.timeView.setText(TimeUtil.convertTimeStamp(Long.parseLong(item.msgTime)));
                holder3.contentView.setText(item.description);
                UiUtil.setVisibility(holder3.ratioLayout, View.VISIBLE);
                holder3.picView.setVisibility(View.VISIBLE);
                // The default and error images are set before the URL, so the placeholder shows
                // while loading and when the download fails.
                holder3.picView.setDefaultImageResId(R.drawable.img_msg_default);
                holder3.picView.setErrorImageResId(R.drawable.img_msg_default);
                // The image loader is fetched from the storage library's singleton image cache
                // manager on every bind.
                holder3.picView.setImageUrl(item.picUrl, ILibStorageContract.Factory
                        .getSingleInstance(context)
                        .getImageCacheManager()
                        .getImageLoader());
                break;
            case TYPE_PIC_LINK:
                if (!TextUtils.isEmpty(item.label)) {
                    holder4.labelView.setVisibility(View.VISIBLE);
                    holder4.labelView.setText(item.label);
                } else {
                    holder4.labelView.setVisibility(View.GONE);
                }
                holder4.titleView.setText(item.title);
                holder4.timeView.setText(TimeUtil.convertTimeStamp(Long.parseLong(item.msgTime)));
                holder4.contentView.setText(item.description);
                // Same picture binding as TYPE_PIC_ONLY, followed by the click binding used for
                // TYPE_LINK_ONLY.
                UiUtil.setVisibility(holder4.ratioLayout, View.VISIBLE);
                holder4.picView.setVisibility(View.VISIBLE);
                holder4.picView.setDefaultImageResId(R.drawable.img_msg_default);
                holder4.picView.setErrorImageResId(R.drawable.img_msg_default);
                holder4.picView.setImageUrl(item.picUrl, ILibStorageContract.Factory
                        .getSingleInstance(context)
                        .getImageCacheManager()
                        .getImageLoader());
                holder4.clickLayout.setVisibility(View.VISIBLE);
                picLinkClickListener.setPosition(position);
                picLinkClickListener.setItem(item);
                holder4.clickLayout.setEnabled(true);
                break;
        }
        return convertView;
    }

    /**
     * Must cover every value getItemViewType returns; four matches TYPE_BARE through TYPE_PIC_LINK
     * (0 to 3).
     */
    @Override
    public int getViewTypeCount() {

        return 4;
    }
}
