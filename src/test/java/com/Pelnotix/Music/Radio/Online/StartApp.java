/*
 * Resolves the launcher activity through the package manager instead of naming a class, builds it
 * to its resumed state and prints each station row while it looks for the requested name. The
 * station's tap must start an activity; that intent is then run by a StationHost, which serves
 * streams, answers binds and runs started services. Once the track's row is tapped, the host runs
 * pending work before and after two simulated seconds. It then prints each row's state icon and
 * texts, the action bar title and the footer. The host is stopped in a finally block, so the
 * server and services shut down even when a step throws.
 */
package com.Pelnotix.Music.Radio.Online;

import static com.Pelnotix.Music.Radio.Online.StationHost.text;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: runs the app with Robolectric as its host. Launches the app's MAIN/LAUNCHER activity, taps the
 * station named by -Dstation, plays its track named by -Dtrack and prints what the screens show.
 * {@code mvn -B -ntp test -Dtest=StartApp -Dstation="Radio 168883" -Dtrack="Radio 168883 show"}
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        String stationName = System.getProperty("station", "Radio 168883");
        // With the default empty title no row matches, so nothing is tapped and only the resting
        // screens are printed.
        String track = System.getProperty("track", "");
        Application app = RuntimeEnvironment.getApplication();

        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Throws if no activity in the package answers MAIN/LAUNCHER, since resolveActivity then
        // has nothing to return.
        ActivityInfo info = app.getPackageManager().resolveActivity(main, 0).activityInfo;
        main.setClassName(info.packageName, info.name);
        // setup() takes the activity through create, start and resume, so its list is filled
        // before it is read.
        Activity launcher = Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), main).setup().get();
        // The cast requires the launcher to be a SherlockListActivity; any other type throws
        // ClassCastException here.
        ListView stations = ((SherlockListActivity) launcher).getListView();
        System.out.println("== " + launcher.getTitle());
        int tap = -1;
        for (int i = 0; i < stations.getCount(); i++) {
            Object name = stations.getItemAtPosition(i);
            System.out.println("  " + name);
            // If several rows carry the same name, the last of them is tapped.
            tap = name.equals(stationName) ? i : tap;
        }
        if (tap < 0) {
            throw new IllegalArgumentException("no station named '" + stationName + "'");
        }
        // The click goes through the list's item-click listener, which records the activity it
        // starts instead of launching it.
        shadowOf(stations).performItemClick(tap);
        Intent opened = shadowOf(launcher).getNextStartedActivity();
        if (opened == null) {
            throw new IllegalStateException(stationName + " is not in this build");
        }

        @SuppressWarnings("unchecked")
        Class<Activity> screen = (Class<Activity>) Class.forName(opened.getComponent().getClassName());
        StationHost<Activity> host = new StationHost<Activity>(screen);
        try {
            SherlockListActivity station = (SherlockListActivity) host.start(opened);
            ListView playlist = station.getListView();
            for (int i = 0; i < playlist.getCount(); i++) {
                // Every row whose title equals the track is clicked; each click plays that row.
                if (((AudioItem) playlist.getItemAtPosition(i)).getTitle().equals(track)) {
                    shadowOf(playlist).performItemClick(i);
                }
            }
            // The first pump runs the play request through the service and the tasks it starts.
            host.pump();
            // Two simulated seconds let timers such as the footer's clock fire; the second pump
            // then runs whatever they started.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            host.pump();

            System.out.println("== " + stationName + ": " + station.getSupportActionBar().getTitle());
            ListAdapter rows = playlist.getAdapter();
            for (int i = 0; i < rows.getCount(); i++) {
                // A null convertView makes the adapter build a new row, so it reflects the current
                // state without reusing an earlier view.
                View row = rows.getView(i, null, playlist);
                View state = row.findViewById(R.id.audio_row_state);
                // the row's state icon, by its name: audio_row_playing, _paused, _preparing, _selected
                String shown = state.getVisibility() == View.VISIBLE ? app.getResources().getResourceEntryName(
                    shadowOf(((ImageView) state).getDrawable()).getCreatedFromResId()).substring("audio_row_".length()) : "";
                // The state name is padded to 10 characters so the titles line up in a column.
                System.out.println(String.format("  %-10s %s | %s", shown, text(row, R.id.audio_row_title), text(row, R.id.audio_row_description)));
            }
            // The footer views are looked up from the decor view, which holds the whole window.
            View footer = station.getWindow().getDecorView();
            // A visible pause button means playback is running, so it prints as Pause; otherwise
            // it prints as Play.
            System.out.println("  now playing: " + text(footer, R.id.track_title) + "  " + text(footer, R.id.time_current)
                + "  (button: " + (footer.findViewById(R.id.pause).getVisibility() == View.VISIBLE ? "Pause" : "Play") + ")");
        } finally {
            host.stop();
        }
    }
}
