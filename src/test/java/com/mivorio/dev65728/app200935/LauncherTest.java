/*
 * Checks that the launcher screen lists the episodes of the feed folder that Host serves. Host
 * serves the folder and the activity is set up. settle then runs the services the screen started,
 * until the main looper is idle. Only after that is the list laid out and its adapter read.
 */
package com.mivorio.dev65728.app200935;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    private Host host;

    @After
    public void tearDown() {
        // host is assigned in the test body, so it is never null here; stopping it shuts down the
        // feed server's HTTP listener.
        host.stop();
    }

    @Test
    public void launcherListsTheFeedsEpisodes() throws Exception {
        host = new Host().serve(Host.FEED);
        ActivityController<Podcast4086> controller = Robolectric.buildActivity(Podcast4086.class).setup();
        // Without settle, the started services would not have run and the adapter would not yet
        // hold the feed's items.
        host.settle();
        ListView list = controller.get().getListView();
        // The list gets a measured 480 by 800 size before any row views are asked for.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        assertEquals(3, list.getAdapter().getCount());
        // Item 0 is episode 3 and position 2 is episode 1, so the adapter holds the three episodes
        // in reverse order of their numbers.
        assertEquals("Episode 3: Looking Ahead", ((AudioItem) list.getAdapter().getItem(0)).getTitle());
        TextView title = (TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.episode_title);
        assertEquals("Episode 1: Welcome", title.getText().toString());
    }
}
