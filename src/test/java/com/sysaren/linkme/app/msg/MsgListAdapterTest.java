/*
 * Checks MsgListAdapter under Robolectric: which of four row kinds each item gets from its picture
 * and link, what each row binds, how recycled rows rebind, what a tap on a link row starts and
 * logs, and how pictures load over HTTP. Each test builds the adapter over hand-made items with
 * type id 5 and calls getView directly. The picture test is the exception: it lays the rows out in
 * an attached list so their images actually load.
 */
package com.sysaren.linkme.app.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sysaren.linkme.app.msg.adapter.MsgListAdapter;
import com.sysaren.linkme.lib.bismsg.entity.MsgItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class MsgListAdapterTest {

    private FragmentActivity activity;
    private ListView parent;

    @Before
    public void setUp() {
        // UTC fixes the formatted time: every item's 1500000000000 ms is 2017-07-14 02:40 there.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        parent = new ListView(activity);
    }

    /**
     * Title and text carry the id so rows can be told apart; all items share one timestamp.
     */
    private static MsgItem item(String id, String label, String picUrl, String url) {
        MsgItem item = new MsgItem();
        item.id = id;
        item.title = "title " + id;
        item.description = "text " + id;
        item.label = label;
        item.picUrl = picUrl;
        item.url = url;
        item.msgTime = "1500000000000";
        return item;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void rowKindFollowsPictureAndLinkAndBindsTheItem() {
        // The kinds asserted below are 0 with neither picture nor link, 1 with only a link, 2 with
        // only a picture, and 3 with both. An empty string counts as absent just like null, and a
        // null item is kind 0.
        List<MsgItem> items = Arrays.asList(item("1", "New", "", null),
                item("2", "", null, "https://example.com/a"),
                item("3", null, "https://example.com/p.png", ""),
                item("4", "Hot", "https://example.com/q.png", "https://example.com/b"),
                null);
        MsgListAdapter adapter = new MsgListAdapter(activity, items, 5);

        assertEquals(0, adapter.getItemViewType(0));
        assertEquals(1, adapter.getItemViewType(1));
        assertEquals(2, adapter.getItemViewType(2));
        assertEquals(3, adapter.getItemViewType(3));
        assertEquals(0, adapter.getItemViewType(4));

        View bare = adapter.getView(0, null, parent);
        assertEquals(View.VISIBLE, bare.findViewById(R.id.tv_msg_label).getVisibility());
        assertEquals("New", text(bare, R.id.tv_msg_label));
        assertEquals("title 1", text(bare, R.id.tv_msg_title));
        assertEquals("2017-07-14 02:40", text(bare, R.id.tv_msg_time));
        assertEquals("text 1", text(bare, R.id.item_content));
        // A row without a link lacks the rl_msg_all tap area.
        assertNull(bare.findViewById(R.id.rl_msg_all));

        View link = adapter.getView(1, null, parent);
        // An empty label is hidden with GONE, not shown blank.
        assertEquals(View.GONE, link.findViewById(R.id.tv_msg_label).getVisibility());
        assertTrue(link.findViewById(R.id.rl_msg_all).isClickable());
        assertNull(link.findViewById(R.id.iv_pic));

        View pic = adapter.getView(2, null, parent);
        assertEquals("https://example.com/p.png",
                ((NetworkImageView) pic.findViewById(R.id.iv_pic)).getImageURL());
        assertNull(pic.findViewById(R.id.rl_msg_all));

        View both = adapter.getView(3, null, parent);
        assertEquals("https://example.com/q.png",
                ((NetworkImageView) both.findViewById(R.id.iv_pic)).getImageURL());
        assertEquals("Hot", text(both, R.id.tv_msg_label));

        // A recycled row of the same kind shows the new item, label hidden when it has none.
        List<MsgItem> other = Arrays.asList(item("9", "", null, null));
        // A convertView of the matching kind comes back as the same view, rebound to the new item;
        // the label made visible for item 1 must be hidden again.
        assertSame(bare, new MsgListAdapter(activity, other, 5).getView(0, bare, parent));
        assertEquals(View.GONE, bare.findViewById(R.id.tv_msg_label).getVisibility());
        assertEquals("title 9", text(bare, R.id.tv_msg_title));

        // A null item gets an empty row.
        View empty = adapter.getView(4, null, parent);
        assertEquals("", text(empty, R.id.tv_msg_title));
    }

    @Test
    public void tappingALinkRowOpensItAndRecordsTheClick() {
        List<MsgItem> items = Arrays.asList(item("7", "", null, "https://example.com/a"),
                item("8", "", null, "https://example.com/b"));
        // Both items are link-only, so both use the kind-1 layout and one row can serve either.
        MsgListAdapter adapter = new MsgListAdapter(activity, items, 5);
        View row = adapter.getView(0, null, parent);
        // Recycled for the second item, the row opens and records that one.
        adapter.getView(1, row, parent).findViewById(R.id.rl_msg_all).performClick();

        // Takes the next intent the activity was asked to start.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://example.com/b", started.getDataString());
        // Click records go through Lg's tag. The message joins the action with typeID, which is
        // the adapter's type id 5, and msgID, which is the item id.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Lg");
        assertEquals("CLICK_MSG_ITEM typeID=5 msgID=8", logs.get(logs.size() - 1).msg);
    }

    @Test
    public void appLinkOpensOnlyWithAPageParameter() {
        // Links in the app's own scheme: only item 3, with a non-empty page parameter, should
        // open, and its mixed-case scheme still counts.
        List<MsgItem> items = Arrays.asList(item("1", "", null, "paxklinkme://open"),
                item("2", "", null, "paxklinkme://open?page="),
                item("3", "", null, "PaxkLinkme://open?page=wallet"));
        MsgListAdapter adapter = new MsgListAdapter(activity, items, 5);

        adapter.getView(0, null, parent).findViewById(R.id.rl_msg_all).performClick();
        adapter.getView(1, null, parent).findViewById(R.id.rl_msg_all).performClick();
        // Null means neither of the first two taps started anything.
        assertNull(shadowOf(activity).getNextStartedActivity());

        adapter.getView(2, null, parent).findViewById(R.id.rl_msg_all).performClick();
        assertEquals("PaxkLinkme://open?page=wallet", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void picturesLoadFromTheirUrlAndFailedOnesKeepTheDefault() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 10 by 20 PNG, so a loaded image can be recognised by its size.
        Bitmap.createBitmap(10, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        final byte[] body = png.toByteArray();
        // Port 0 lets the system pick a free port; only /p.png has a handler, so the other URL
        // fails.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/p.png", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        server.start();
        String base = "http://localhost:" + server.getAddress().getPort();
        ListView list = new ListView(activity);
        // Both items have an empty link and a picture, so both rows are kind 2 with a
        // NetworkImageView.
        list.setAdapter(new MsgListAdapter(activity, Arrays.asList(item("1", "", base + "/p.png", ""),
                item("2", "", base + "/missing.png", "")), 5));
        // Attaching the list lays out its rows, which starts their image requests.
        activity.setContentView(list);
        try {
            Drawable loaded = null;
            // Polls at most 100 times and stops once the 10-pixel-wide bitmap appears; the first
            // pass always runs because loaded starts null.
            for (int i = 0; i < 100 && (loaded == null || loaded.getIntrinsicWidth() != 10); i++) {
                // The real sleep lets Volley's network threads fetch the file; the looper step
                // then delivers the response on the main thread.
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                loaded = ((NetworkImageView) list.getChildAt(0).findViewById(R.id.iv_pic)).getDrawable();
            }
            assertEquals(20, loaded.getIntrinsicHeight());
            Drawable failed = ((NetworkImageView) list.getChildAt(1).findViewById(R.id.iv_pic)).getDrawable();
            // The failed request leaves the drawable made from img_msg_default.
            assertEquals(R.drawable.img_msg_default, shadowOf(failed).getCreatedFromResId());
        } finally {
            // Stopped in finally so the port is released even when an assertion fails.
            server.stop(0);
        }
    }
}
