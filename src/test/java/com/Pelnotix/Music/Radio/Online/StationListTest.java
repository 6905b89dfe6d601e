/*
 * Builds the StationList launcher and checks that it shows 12 stations, that each row's icon
 * arrives and that a tap opens the right station screen. The icons are loaded off the main thread,
 * so the test polls the main looper until each has a drawable. The last row's name and the
 * activity started by the fifth row are checked against fixed values.
 */
package com.Pelnotix.Music.Radio.Online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StationListTest {

    @Test
    public void listsTheTwelveStationsWithTheirIconsAndATapOpensOne() throws InterruptedException {
        StationList launcher = Robolectric.buildActivity(StationList.class).setup().get();
        ListView list = launcher.getListView();
        assertEquals(12, list.getAdapter().getCount());
        ImageView[] icons = new ImageView[12];
        for (int i = 0; i < icons.length; i++) {
            // Each row is built with no convertView, so every row has its own ImageView to watch.
            icons[i] = (ImageView) list.getAdapter().getView(i, null, list).findViewById(R.id.station_icon);
        }
        for (int i = 0; i < icons.length; i++) {
            // the worker threads post each icon to the main looper
            for (int wait = 0; wait < 500 && icons[i].getDrawable() == null; wait++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertNotNull("icon " + i, icons[i].getDrawable());
        }
        // Position 11 is the last of the 12 rows.
        assertEquals("Radio 94505", ((TextView) list.getAdapter().getView(11, null, list).findViewById(R.id.station_name)).getText());

        // Position 4 is the fifth row; its tap must start Radio168891.
        shadowOf(list).performItemClick(4);
        assertEquals(Radio168891.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }
}
