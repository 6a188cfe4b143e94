/*
 * Checks MsgPagerAdapter inside a real ViewPager: one page per message type, titled with its name
 * and listing its messages' titles. It also checks a full rebuild when setTypes replaces the
 * types. The titles are read back from the rows each page's list has laid out.
 */
package com.sysaren.linkme.app.msg;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sysaren.linkme.app.msg.adapter.MsgPagerAdapter;
import com.sysaren.linkme.lib.bismsg.entity.MsgItem;
import com.sysaren.linkme.lib.bismsg.entity.MsgTypeItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MsgPagerTest {

    /**
     * Makes one item per title, with ids built from the name and index; msgTime "0" gives the rows
     * a valid epoch time to format.
     */
    static MsgTypeItem type(int id, String name, String... titles) {
        MsgTypeItem type = new MsgTypeItem();
        type.typeId = id;
        type.typeName = name;
        for (int i = 0; i < titles.length; i++) {
            MsgItem item = new MsgItem();
            item.id = name + i;
            item.title = titles[i];
            item.msgTime = "0";
            type.msgItems.add(item);
        }
        return type;
    }

    /** The titles shown by the list of each page the pager holds, in page order. */
    private static List<String> shownTitles(ViewPager pager) {
        List<String> pages = new ArrayList<String>();
        for (int p = 0; p < pager.getChildCount(); p++) {
            // Each page's view holds a ListView under android.R.id.list, as ListFragment pages do.
            ListView list = (ListView) pager.getChildAt(p).findViewById(android.R.id.list);
            StringBuilder titles = new StringBuilder();
            // Only rows already laid out are children, so these short lists are read in full.
            for (int r = 0; r < list.getChildCount(); r++) {
                titles.append(((TextView) list.getChildAt(r).findViewById(R.id.tv_msg_title)).getText()).append(';');
            }
            pages.add(titles.toString());
        }
        return pages;
    }

    @Test
    public void pagerShowsOneMessageListPerTypeAndRebuildsOnSetTypes() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ViewPager pager = new ViewPager(activity);
        // The pager gets an id because fragment pages are added to a container by its id.
        pager.setId(View.generateViewId());
        activity.setContentView(pager);
        MsgPagerAdapter adapter = new MsgPagerAdapter(activity.getSupportFragmentManager(),
                Arrays.asList(type(1, "System", "Welcome", "Update"), type(2, "Offers", "Sale")));
        pager.setAdapter(adapter);
        // Idling the main looper runs pending fragment transactions and layout before the pages
        // are read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, adapter.getCount());
        assertEquals("Offers", adapter.getPageTitle(1));
        // Both pages are held at once, since the pager keeps the neighbour of the current page.
        assertEquals(Arrays.asList("Welcome;Update;", "Sale;"), shownTitles(pager));

        adapter.setTypes(Arrays.asList(type(3, "News", "Headline")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("News", adapter.getPageTitle(0));
        // Only the new type's page remains, and no list of the old types is still shown.
        assertEquals(Arrays.asList("Headline;"), shownTitles(pager));

        adapter.setTypes(null);
        // A null list is taken as no types.
        assertEquals(0, adapter.getCount());
    }
}
