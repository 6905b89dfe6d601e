/*
 * Checks Playlist's navigation rules and the rows that PlaylistAdapter draws, using small
 * playlists built in memory with PlaylistExpander under Robolectric. A helper builds a three-entry
 * playlist: a stream, a bundled asset with tags, and a remote file. Each test starts from its own
 * fresh build, so no state carries over between tests. The tests cover next and previous under
 * each repeat mode, shuffle picking a different entry, lookups across two separate builds, a
 * Parcel round trip, and the per-row views.
 */
package com.Pelnotix.Music.Radio.Online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Parcel;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Playlist rules the station screens rest on, and the rows that show it. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {
    /**
     * Builds a new three-entry playlist on every call. The four arrays run in parallel, so entry i
     * takes the i-th URI, title, description and type string. The asset's type string also holds
     * artist, album, genre and year values, and the year comes back from getYear in the Parcel
     * check.
     */
    private static Playlist playlist() {
        return new PlaylistExpander(RuntimeEnvironment.getApplication()).setFolder("Radio1/radio_playlist_464002_378700_1")
            .addTracks(new String[] { "http://127.0.0.1:8000/Radio1/live", "id.wav", "http://127.0.0.1:8000/Radio1/show.wav" },
                new String[] { "Live", "ID", "Show" }, new String[] { "", "", "" },
                new String[] { "stream", "asset;Artist;Album;Genre;2013", "remote" }).build();
    }

    @Test
    public void nextAndPreviousFollowRepeat() {
        Playlist playlist = playlist();
        // From the freshly built state, one manual step lands on index 0.
        playlist.moveToNext(AdvanceReason.MANUAL);
        assertEquals(0, playlist.getCurrentIndex());
        playlist.setCurrentIndex(2);
        // With the default repeat mode, stepping past the last entry (2) leaves no current entry
        // (-1), and stepping back from there gives 0.
        playlist.moveToNext(AdvanceReason.MANUAL);
        assertEquals(-1, playlist.getCurrentIndex());
        playlist.moveToPrevious();
        assertEquals(0, playlist.getCurrentIndex());

        playlist.setRepeatMode(RepeatMode.ALL_TRACKS);
        // With ALL_TRACKS both ends wrap: back from 0 goes to 2, and a completed track at 2 goes
        // on to 0.
        playlist.moveToPrevious();
        assertEquals(2, playlist.getCurrentIndex());
        playlist.moveToNext(AdvanceReason.COMPLETED);
        assertEquals(0, playlist.getCurrentIndex());

        playlist.setRepeatMode(RepeatMode.ONE_TRACK);
        // ONE_TRACK holds the index only when the track completed. A manual next still moves on,
        // from 0 to 1.
        playlist.moveToNext(AdvanceReason.COMPLETED);
        assertEquals(0, playlist.getCurrentIndex());
        playlist.moveToNext(AdvanceReason.MANUAL);
        assertEquals(1, playlist.getCurrentIndex());
    }

    @Test
    public void shuffleMovesToAnotherEntry() {
        Playlist playlist = playlist();
        playlist.setPlaylistMode(PlaylistMode.SHUFFLE);
        boolean sawLast = false;
        // Each of the 50 tries restarts from the middle entry. Every pick must be a valid index
        // other than 1, and at least one pick must be the last entry, so a shuffle that never
        // reached index 2 fails.
        for (int i = 0; i < 50; i++) {
            playlist.setCurrentIndex(1);
            playlist.moveToNext(AdvanceReason.MANUAL);
            assertTrue(playlist.isValidIndex(playlist.getCurrentIndex()));
            assertNotEquals(1, playlist.getCurrentIndex());
            sawLast |= playlist.getCurrentIndex() == 2;
        }
        assertTrue(sawLast);
    }

    @Test
    public void entriesAreFoundInARebuiltPlaylist() {
        Playlist playlist = playlist();
        // Two separate builds of the same input. Entries are found in the second by URI and by an
        // item taken from the first, and an unknown URI gives -1. The playlists count as the same
        // but not as equal, so isSameAs and isEqualTo test different things.
        Playlist rebuilt = playlist();
        assertEquals(2, rebuilt.indexOfUri("http://127.0.0.1:8000/Radio1/show.wav"));
        assertEquals(-1, rebuilt.indexOfUri("gone.wav"));
        assertEquals(1, rebuilt.indexOf(playlist.getItem(1)));
        assertTrue(rebuilt.isSameAs(playlist) && !rebuilt.isEqualTo(playlist));
        assertFalse(playlist.getItem(1).isSameAs(AudioItem.empty()));

        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(playlist.getItem(1), 0);
        // Rewinds the parcel so the read starts at the item just written. The copy must match the
        // original through AudioItem.isSame, year included.
        parcel.setDataPosition(0);
        AudioItem copy = parcel.readParcelable(AudioItem.class.getClassLoader());
        assertTrue(AudioItem.isSame(copy, playlist.getItem(1)));
        assertEquals("2013", copy.getYear());
    }

    @Test
    public void rowsShowTheEntriesAndTheSelectedOnesState() {
        // A two-entry playlist with the second entry selected and paused, drawn through the row
        // layout.
        Playlist playlist = new PlaylistExpander(RuntimeEnvironment.getApplication()).setFolder("f").addTracks(new String[] { "a.wav", "b.wav" },
            new String[] { "A", "B" }, new String[] { "first", "second" }, new String[] { "asset", "asset" }).build();
        playlist.setCurrentIndex(1);
        playlist.setPlaybackState(PlaybackState.Paused);
        PlaylistAdapter adapter = new PlaylistAdapter(RuntimeEnvironment.getApplication(), playlist, R.layout.audio_list_row_radio94505);
        View first = adapter.getView(0, null, null);
        View second = adapter.getView(1, null, null);
        assertEquals("second", ((TextView) second.findViewById(R.id.audio_row_description)).getText().toString());
        // Only the selected row shows a state icon: the first row's icon is invisible, and the
        // second row shows the paused drawable.
        assertEquals(View.INVISIBLE, first.findViewById(R.id.audio_row_state).getVisibility());
        assertEquals(R.drawable.audio_row_paused, shadowOf(((ImageView) second.findViewById(R.id.audio_row_state)).getDrawable()).getCreatedFromResId());
    }
}
