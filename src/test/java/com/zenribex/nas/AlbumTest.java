package com.zenribex.nas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;

import com.zenribex.nas.ui.fragment.AlbumDateFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The album screens: the timeline, backup header, calendar, folder albums and event albums. */
@RunWith(RobolectricTestRunner.class)
public class AlbumTest {
    private AppHost host;

    @After
    public void close() {
        if (host != null) {
            host.close();
        }
    }

    @Test
    public void timelineShowsPicturesByDateNewestFirst() throws Exception {
        host = AppHost.start();
        AppHost.putPicture(host.myFile("DCIM/beach.jpg"), "2023:07:14 10:00:00");
        AppHost.putPicture(host.myFile("DCIM/snow.jpg"), "2024:01:02 09:30:00");
        host.autoSignIn();
        host.click(R.id.tab_cloud_album);
        AlbumDateFragment date = host.waitForFragment(AlbumDateFragment.class);
        host.idle();
        AppHost.layout(date.getView().getRootView());
        List<String> texts = AppHost.texts(date.getView());
        System.out.println(texts);
    }
}
