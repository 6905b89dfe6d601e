/*
 * Shows the station's track list with footer controls and drives playback through a bound
 * AudioService. onCreate either builds the playlist directly from resource arrays or has the
 * playlist manager load or expand it. The manager's broadcasts and the audio service's are handled
 * by receivers registered in onStart and removed in onStop; these write into the shared fields
 * playlist, audioService, statusText and seekBar. Clicks and menu choices become intents to the
 * audio, cache, ringtone or playlist manager services. Track info uses dialog 3 as progress while
 * a task loads metadata, and dialog 2 to show the stored trackInfo fields.
 */
package com.Pelnotix.Music.Radio.Online;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

public class Radio168887 extends SherlockListActivity
        implements View.OnClickListener {

    private static boolean sEnabled = true;
    /**
     * Shared by every instance; supplies the action bar screen title in onCreate.
     */
    private static ActivityHelper sTitleHelper = new ActivityHelper();
    /**
     * Passed to bindService in onStart and playItemAt and to unbindService in onStop; the same
     * instance must be used for binding and unbinding.
     */
    private ServiceConnection audioConnection = new AudioConnection(this);
    private ServiceConnection cacheConnection = new CacheConnection(this);


    /**
     * Created with the activity on the thread that constructs it, so runnables posted from task
     * callbacks run on the UI thread.
     */
    private final Handler mainHandler = new Handler();
    /**
     * Stays -1 until onCreate reads the default display's rotation.
     */
    private int displayRotation = -1;


    /**
     * Added to list view positions to turn them into playlist indexes in item clicks and context
     * menu actions.
     */
    private int listOffset;


    /**
     * Posted on the time view one second ahead by refreshPlaybackUi while the service is playing.
     */
    Runnable progressRunnable = new ProgressRunnable(this);
    PlayerType playerType = PlayerType.STREAM;


    /**
     * Guards binding and unbinding: onStart binds only when neither this nor bindRequested is set,
     * and onStop unbinds only when this is set.
     */
    boolean serviceConnected = false;


    /**
     * Records a request to show refresh progress made before the refresh menu item existed;
     * onCreateOptionsMenu replays it, and it survives recreation through the saved bundle.
     */
    private boolean progressWhenReady;


    /**
     * Set while the activity hands over a non-configuration instance and cleared again on each
     * pause.
     */
    private boolean retainingConfig;
    // Handle for the expand media file refresh menu item.
    private MenuItem refreshMenuItem;
    /**
     * List view state carried from onRestoreInstanceState to the next onResume, then cleared so it
     * is applied once.
     */
    private Parcelable listState;
    /**
     * Context menu feature flags: only sharing starts enabled; each entry is offered in
     * onCreateContextMenu and acted on in onContextItemSelected only while its flag is set.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = false;
    /**
     * Whether the track resources allow an expandable playlist. It decides between loading the
     * saved playlist and building one from resources, and gates saving in onStop and reloading in
     * onRestart.
     */
    private boolean playlistExpandable;


    /**
     * Whether the options menu keeps its refresh item; set whenever the playlist is found
     * expandable.
     */
    private boolean needRefreshAction;
    private Radio168887$PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * Task cancelled and dropped in onStop.
     */
    private CacheStateSyncTask pendingTask;
    CacheStore pendingRequest;
    private Radio168887$AudioServiceReceiver audioServiceReceiver;
    private Radio168887$SetRingtoneReceiver setRingtoneReceiver;
    private Toast statusToast = null;


    /**
     * Stays -1 until onCreate resolves the theme; also selects the station name used as fallback
     * share text.
     */
    private int themeIndex = -1;


    /**
     * The activity's playlist, also replaced by the playlist manager receiver; it can be a
     * different object from the service's playlist.
     */
    Playlist playlist;


    boolean audioActive = false;
    /**
     * Whether the activity was created without saved state. Cleared once the
     * list adapter has been set up.
     */
    boolean pendingRestore;
    /**
     * The text currently shown in the track title view.
     */
    String statusText;
    /**
     * Whether the track info dialog is up; gates filling dialog 2 and is saved and restored across
     * recreation.
     */
    boolean showingTrackInfo;
    /**
     * Track info texts filled by applyTrackInfo, kept across recreation and shown by
     * onPrepareDialog; a null or empty value hides that section of the dialog.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Scroll offset of the track info view, saved only while the dialog is showing.
     */
    int trackInfoScrollY;
    /**
     * URI compared in isDifferentFromLastHtml; when it equals a live stream's URI, no metadata
     * task is started for it. Volatile, so a write from another thread is seen here.
     */
    volatile String lastBad7Html;
    /**
     * Task loading metadata for the track info dialog.
     */
    TrackInfoTask trackInfoTask;
    /**
     * Found lazily by resetSeekBar and cleared in onStop; while it is null the receivers skip seek
     * bar updates.
     */
    SeekBar seekBar;
    /**
     * Found lazily by setCurrentTimeText; the pause indicator helpers do nothing until it has been
     * set.
     */
    TextView currentTimeView;
    /**
     * Drives the blinking of the time display that serves as the pause indicator.
     */
    ProgressHelper progressTimer = new ProgressHelper(new PlayerCallback(this));
    /**
     * The bound audio player service.
     */
    AudioService audioService;
    boolean cacheServiceConnected;
    boolean ignoredFlag;
    /**
     * Bound cache service; while it is null, download and delete requests go to AudioCacheService
     * as intents instead.
     */
    AudioCacheService audioCacheService;


    private View trackInfoView;
    /**
     * Item containing track information. Populated when the user selects the
     * 'Track Info' context menu option.
     */
    AudioItem trackInfoItem;
    /**
     * The track title. Updated when certain audio events are received and when
     * selecting a new track.
     */
    private TextView trackTitleView;
    /**
     * The album art view.
     */
    private ImageView albumArtView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * Set when a bind is requested so onStart does not issue a second one; cleared together with
     * serviceConnected when onStop unbinds.
     */
    private boolean bindRequested = false;

    /**
     * Builds the listening-to text for an item: the title with any non-empty artist, album and
     * year in brackets joined by commas, or the URI when there is no title, then optionally the
     * URI after a space. The result is always passed through the listening_to string format.
     */
    private String buildNowPlayingText(AudioItem item) {
        String text = "";
        if (item != null) {
            String titleOrUri = item.getTitle();
            if (titleOrUri != null && titleOrUri.length() > 0) {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                boolean hasArtist;
                boolean hasAlbum;
                boolean hasYear;
                if (artist != null && artist.length() > 0) {
                    hasArtist = true;
                } else {
                    hasArtist = false;
                }
                if (album != null && album.length() > 0) {
                    hasAlbum = true;
                } else {
                    hasAlbum = false;
                }
                if (year != null && year.length() > 0) {
                    hasYear = true;
                } else {
                    hasYear = false;
                }
                text = titleOrUri;
                // Example: title Song, artist A, no album, year 1999 gives Song (A, 1999); only an
                // album Alb gives Song (Alb); no extras leave just Song.
                if (hasArtist || hasAlbum || hasYear) {
                    text = (new StringBuilder(String.valueOf(titleOrUri))).append(" (").toString();
                    if (hasArtist) {
                        text = (new StringBuilder(String.valueOf(text))).append(artist).toString();
                        if (hasAlbum) {
                            text = (new StringBuilder(String.valueOf(text))).append(", ").append(album).toString();
                        }
                        if (hasYear) {
                            text = (new StringBuilder(String.valueOf(text))).append(", ").append(year).toString();
                        }
                    } else if (hasAlbum) {
                        text = (new StringBuilder(String.valueOf(text))).append(album).toString();
                        if (hasYear) {
                            text = (new StringBuilder(String.valueOf(text))).append(", ").append(year).toString();
                        }
                    } else if (hasYear) {
                        text = (new StringBuilder(String.valueOf(text))).append(year).toString();
                    }
                    text = (new StringBuilder(String.valueOf(text))).append(")").toString();
                }
                // Items that ask for it get their URI appended after a space, even when the title
                // already names the track.
                if (item.shouldShowUri()) {
                    if (text.length() > 0) {
                        text = (new StringBuilder(String.valueOf(text))).append(" ").toString();
                    }
                    text = (new StringBuilder(String.valueOf(text))).append(item.getUri()).toString();
                }
            } else {
                // Without a title the URI stands in; with neither, the text stays empty but is
                // still formatted into listening_to.
                titleOrUri = item.getUri();
                if (titleOrUri != null && titleOrUri.length() > 0) {
                    text = item.getUri();
                }
            }
        }
        return getString(R.string.listening_to, new Object[] {
            text
        });
    }

    /**
     * Set the item at the given position as ringtone, notification sound or
     * alarm sound.
     */
    private void setAsRingtoneType(int position, int ringtoneType) {
        String storageState = Environment.getExternalStorageState();
        // The check is against Environment.MEDIA_MOUNTED; without mounted external storage nothing
        // is attempted and the toast names the sound type.
        if ("mounted".equals(storageState)) {
            AudioItem item = null;
            if (playlist != null) {
                // An invalid position leaves item null, which is reported as a selected item that
                // could not be read.
                if (playlist.isValidIndex(position)) {
                    item = playlist.getItem(position);
                }
                if (item != null) {
                    // Live streams cannot be set as a sound, so they are refused with a toast
                    // naming the sound type.
                    if (item.getType().isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, new Object[] {
                            getRingtoneTypeName(ringtoneType)
                        }), Toast.LENGTH_LONG).show();
                        return;
                    }
                    // ringtoneType is a RingtoneManager type; only TYPE_RINGTONE (1) is gated by
                    // isWifiOnlyDevice, while notification and alarm sounds are always passed on.
                    if (isWifiOnlyDevice() || ringtoneType != RingtoneManager.TYPE_RINGTONE) {
                        // SetRingtoneService does the work from the item, the playlist folder and
                        // the type; its result arrives as broadcasts to the ringtone receiver.
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.Pelnotix.Music.Radio.Online.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.Pelnotix.Music.Radio.Online.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("com.Pelnotix.Music.Radio.Online.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(intent);
                        return;
                    } else {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        return;
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                    return;
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                return;
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, new Object[] {
                getRingtoneTypeName(ringtoneType)
            }), Toast.LENGTH_LONG).show();
            return;
        }
    }

    /**
     * Load the playlist. This only sends the intent to load the playlist via
     * {@link Radio168887_PlaylistManager}; the actual loading is performed asynchronously
     * and the result sent back via the playlist manager receiver.
     *
     * @param maxAgeMillis the maximum number of milliseconds old the cached playlist is allowed
     * to be before it is considered stale.
     */
    private void loadPlaylist(long maxAgeMillis) {
        // The same file name is used by savePlaylist and expandPlaylist, so load, save and expand
        // all work on one stored playlist.
        Intent intent = new Intent("com.Pelnotix.Music.Radio.Online.Radio168887.PlaylistManager.action.LOAD", null, this, Radio168887_PlaylistManager.class);
        intent.putExtra("com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.FILENAME", "Radio168887_playlist.json");
        intent.putExtra("com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * Refresh the list view adapter using the current playlist and restore the
     * saved list position.
     */
    void refreshListAdapter(ListView listView) {
        if (listView != null) {
            // The adapter is created once; later calls hand it the current playlist instead of
            // replacing it, which assumes it is a PlaylistAdapter.
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio168887));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            // Restores the first visible row and its pixel offset saved by saveListPosition,
            // defaulting to the top for a first launch.
            SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
            if (preferences != null) {
                int listIndex = preferences.getInt("listIndex", 0);
                int listTop = preferences.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }
            // Runs only once, on a launch without saved state, and only after the service is bound
            // and a playlist exists. It starts the first track if the service is idle, or if the
            // service is active on some other playlist.
            if (pendingRestore && playlist != null && audioService != null) {
                boolean serviceHasPlaylist = playlist.isSameAs(audioService.getPlaylist());
                boolean startFirstTrack = false;
                if (audioService.isIdle()) {
                    startFirstTrack = true;
                } else if (audioService.hasTrack() && !serviceHasPlaylist) {
                    startFirstTrack = true;
                }
                if (startFirstTrack) {
                    playItemAt(0);
                }
                // Cleared only once the service and playlist both exist, so a call before the
                // service is bound keeps the restore pending for a later call.
                pendingRestore = false;
            }
        }
    }

    /**
     * Clears the in-flight request before posting, so a later onSaveInstanceState no longer saves
     * it and the next onCreate does not treat track info as pending.
     */
    void postTrackInfo(AudioItem item, ItemResult streamInfo) {
        trackInfoTask = null;
        trackInfoItem = null;
        if (mainHandler != null) {
            mainHandler.post(new TrackInfoReadyRunnable(this, item, streamInfo));
        }
    }

    /**
     * Fill the track info fields from the item and, if available, the stream
     * metadata.
     */
    void applyTrackInfo(AudioItem item, ItemResult streamInfo) {
        // ItemResult.empty() is compared by reference and means no metadata; then only the title
        // is shown and the stream section stays empty, which hides it in the dialog.
        if (streamInfo != null && streamInfo != ItemResult.empty()) {
            String separator = System.getProperty("line.separator");
            // Example: item title Station with song title Song gives Station, two line separators,
            // then Song; an empty song title leaves just Station.
            if (streamInfo.getSongTitle().length() > 0) {
                trackInfoTitle = item.getTitle() + separator + separator + streamInfo.getSongTitle();
            } else {
                trackInfoTitle = item.getTitle();
            }
            // A non-zero status reads as online; current and unique listeners, peak, maximum and
            // bitrate follow, one per line.
            trackInfoShoutcast = new StringBuilder()
                    .append(streamInfo.getStatus() != 0 ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline)).append(separator)
                    .append(getString(R.string.metadata_current_listeners,
                            Integer.valueOf(streamInfo.getCurrentListeners()),
                            Integer.valueOf(streamInfo.getUniqueListeners()))).append(separator)
                    .append(getString(R.string.metadata_peak_listeners,
                            Integer.valueOf(streamInfo.getPeakListeners()))).append(separator)
                    .append(getString(R.string.metadata_max_listeners,
                            Integer.valueOf(streamInfo.getMaxListeners()))).append(separator)
                    .append(getString(R.string.metadata_bitrate,
                            Integer.valueOf(streamInfo.getBitrate()))).toString();
        } else {
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }
        // Artist, album and year are always emptied here, so those dialog sections stay hidden for
        // every item.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    /**
     * Applies the mode to both the activity playlist and the service's playlist, which can be
     * different objects, then stores its name as PLAYLIST_MODE with a synchronous commit. The
     * toast shows only for a non-empty message, so menu callers passing null stay silent.
     */
    private void setPlaylistMode(PlaylistMode playlistMode, String message) {
        if (playlist != null) {
            playlist.setPlaylistMode(playlistMode);
        }
        Playlist servicePlaylist = null;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        }
        if (servicePlaylist != null) {
            servicePlaylist.setPlaylistMode(playlistMode);
        }
        SharedPreferences preferences = getSharedPreferences("com.Pelnotix.Music.Radio.Online.AudioActivity", Context.MODE_PRIVATE);
        if (preferences != null) {
            android.content.SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", playlistMode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Same steps as setPlaylistMode, for the repeat mode. The stored REPEAT_MODE is what the
     * footer repeat toggle reads to pick the next mode, so skipping the write would stall that
     * cycle.
     */
    private void setRepeatMode(RepeatMode repeatMode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }
        SharedPreferences preferences = getSharedPreferences("com.Pelnotix.Music.Radio.Online.AudioActivity", Context.MODE_PRIVATE);
        if (preferences != null) {
            android.content.SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * When both buttons exist exactly one is visible: pause only if playing and the service is on
     * this playlist, so a service playing another playlist still shows play here.
     */
    void updatePlayPauseButtons(boolean playing) {
        boolean showPause;
        if (playing && isPlayingThisPlaylist()) {
            showPause = true;
        } else {
            showPause = false;
        }
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (showPause) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (showPause) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Whether the given path has a file in the audio cache.
     */
    boolean isTrackCached(String path) {
        // False when the cache service is unbound or the path is null or empty; otherwise checks
        // that the cache's file for the path exists on disk.
        return audioCacheService != null && path != null && path.length() > 0
                && new File(audioCacheService.getFilePath(path)).exists();
    }

    boolean isDifferentFromLastHtml(String path) {
        boolean different = false;
        // A null path counts as not different, as does a path equal to lastBad7Html; any other
        // path is different.
        if (path != null && !path.equals(lastBad7Html)) {
            different = true;
        }
        return different;
    }

    /**
     * Starts the playback service, setting it to play the track at the given index in the list view. If the
     * service is not bound yet, also binds to it.
     *
     * @param index index of the track to play
     */
    void playItemAt(int index) {
        if (playlist != null) {
            // The cursor moves even when the service is not bound, so the list can reflect the
            // chosen track.
            playlist.setCurrentIndex(index);
        }
        // The adapter is asked for the item at the list position equal to index, so a missing row
        // starts nothing.
        if (getListAdapter().getItem(index) != null) {
            if (audioService != null) {
                // The service gets this playlist before the play intent, so TRACK_INDEX is read
                // against it; auto-resume is turned off for an explicit choice.
                audioService.setPlaylist(playlist);
                audioService.refresh();
                audioService.setAutoResume(false);
                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("com.Pelnotix.Music.Radio.Online.extra.TRACK_INDEX", index);
                startService(intent);
                // Dropping the title view handle makes the next refreshPlaybackUi look it up again
                // and load the new now-playing text.
                trackTitleView = null;
                // startService comes before bindService, so the service stays running after a
                // later unbind.
                if (!serviceConnected) {
                    bindRequested = true;
                    bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
                } else {
                    refreshPlaybackUi();
                }
            }
        }
    }

    /**
     * Hand the given playlist to the audio service, keeping the current track
     * if the service is already playing an equal playlist.
     */
    void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist current = audioService.getPlaylist();
            // With no playlist in the service, the new one is simply handed over with no index or
            // state copied.
            if (current != null) {
                Playlist.prepare();
                // If the service's playlist differs from the activity's, the new playlist replaces
                // it only when it is the same as the service's. Its current index is then rebuilt
                // from what the service plays; a different playlist leaves the service untouched.
                if (!current.isEqualTo(playlist)) {
                    if (!current.isSameAs(newPlaylist)) {
                        return;
                    }
                    int index = current.getCurrentIndex();
                    // The old index is kept when it still points at the service's current item;
                    // otherwise the item is searched for in the new playlist by item, then by URI.
                    // Example: old index 3 still holding that item gives 3; index -1 with the item
                    // found by URI at 5 gives 5.
                    if (index == -1 || !AudioItem.isSame(current.getItem(index), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(currentItem.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // A -1 or out-of-range result leaves the new playlist's cursor unchanged.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The playback state is copied so the new playlist shows the same state as the
                // service.
                newPlaylist.setPlaybackState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.refresh();
        }
    }

    /**
     * Reuses one Toast, replacing its text, instead of creating one per message; null or empty
     * messages show nothing.
     */
    private void showToast(String message) {
        if (message != null) {
            if (message.length() > 0) {
                if (statusToast == null) {
                    statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
                }
                if (statusToast != null) {
                    statusToast.setText(message);
                    statusToast.show();
                }

            }
        }
    }

    /**
     * Only the three RingtoneManager types have names; any other value throws
     * IllegalArgumentException.
     */
    private String getRingtoneTypeName(int ringtoneType) {
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                return getString(R.string.ringtone);
            case RingtoneManager.TYPE_NOTIFICATION:
                return getString(R.string.notification_sound);
            case RingtoneManager.TYPE_ALARM:
                return getString(R.string.alarm_sound);
            default:
                throw new IllegalArgumentException((new StringBuilder("Invalid type: ")).append(ringtoneType).toString());
        }
    }

    /**
     * Set the string for the current time.
     */
    void setCurrentTimeText(String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    /**
     * Set the string for the track title.
     */
    final void setTrackTitle(String title) {
        // statusText changes even when the view cannot be found, so the receivers and
        // onSaveInstanceState see the latest title.
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Ask the playlist manager to expand the playlist from the bundled track
     * resources.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.Pelnotix.Music.Radio.Online.Radio168887.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio168887_PlaylistManager.class);
        String folder = "Radio168887/radio_playlist_464002_378700_168887";
        // The playlist is built here and placed in the manager's static holder before the EXPAND
        // intent, so the manager expands this instance. The intent carries the resource array ids
        // and asks for a save afterwards.
        Playlist newPlaylist = new PlaylistExpander(this).setFolder(folder).setExpandPolicy(ExpandPolicy.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
        if (newPlaylist != null) {
            Radio168887_PlaylistManager.setCurrentPlaylist(newPlaylist);
            intent.putExtra("com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.FILES_RES_ID", R.array.Radio168887_track_files);
            intent.putExtra("com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio168887_track_titles);
            intent.putExtra("com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio168887_track_descriptions);
            intent.putExtra("com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio168887_track_types);
            intent.putExtra("com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.FILENAME", "Radio168887_playlist.json");
            intent.putExtra("com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            // Progress stays up until the EXPANDED broadcast or an ERROR_EXPANDING status reaches
            // the playlist manager receiver.
            showRefreshProgress();
            return;
        } else {
            // If no playlist could be built, the list is redrawn from whatever playlist is already
            // set.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshListAdapter(getListView());
            return;
        }
    }

    /**
     * Get the playlist mode to use: the playlist's, else the audio service's,
     * else sequential.
     *
     * @return the desired playlist mode.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode playlistMode = null;
        if (playlistMode == null) {
            if (playlist != null) {
                playlistMode = playlist.getPlaylistMode();
            } else if (audioService != null) {
                playlistMode = audioService.getPlaylistMode();
            } else {
                playlistMode = PlaylistMode.SEQUENTIAL;
            }
        }
        return playlistMode;
    }

    /**
     * Save list offset and height of first item, for restoring later.
     */
    private void saveListPosition() {
        int top = 0;
        // Stores the first visible position and its child's top offset, which refreshListAdapter
        // passes to setSelectionFromTop; with no visible child the offset is 0.
        int listIndex = getListView().getFirstVisiblePosition();
        View view = getListView().getChildAt(0);
        if (view != null) {
            top = view.getTop();
        }
        SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
        if (preferences != null) {
            android.content.SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putInt("listIndex", listIndex);
                editor.putInt("listTop", top);
                if (playlist != null) {
                    // Also records the playlist's playback state name and current index when a
                    // playlist exists.
                    editor.putString("playerState", playlist.getPlaybackState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * False whenever the service or the activity playlist is missing; otherwise the playlist
     * decides whether it is the same as the service's.
     */
    final boolean isPlayingThisPlaylist() {
        boolean samePlaylist = false;
        if (audioService != null) {
            if (playlist != null) {
                samePlaylist = playlist.isSameAs(audioService.getPlaylist());
            }
        }
        return samePlaylist;
    }

    /**
     * Returns true when no TelephonyManager is available or the device reports a phone type other
     * than PHONE_TYPE_NONE; the context menu and setAsRingtoneType allow ringtones only when this
     * is true.
     */
    private boolean isWifiOnlyDevice() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService("phone");
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Without a service track, the text comes from the playlist's current item, if any. Otherwise
     * it is the service's now-playing text unless empty or the no-track placeholder, plus the
     * item's URI when it asks for it. An empty result falls back to listening to the station name.
     */
    private Intent createShareIntent() {
        String shareText = "";
        if (audioService == null || !audioService.hasTrack()) {
            if (playlist != null) {
                if (playlist.getCurrentIndex() != -1) {
                    shareText = buildNowPlayingText(playlist.getCurrentItem());
                }
            }
        } else {
            String nowPlayingText = audioService.getNowPlayingText();
            if (nowPlayingText != null && nowPlayingText.length() > 0 && !nowPlayingText.equals(getString(R.string.no_track))) {
                shareText = getString(R.string.listening_to, new Object[]{
                        nowPlayingText
                });
            }
            AudioItem currentItem = audioService.getCurrentItem();
            if (currentItem != null && currentItem.shouldShowUri()) {
                if (shareText.length() > 0) {
                    shareText = (new StringBuilder(String.valueOf(shareText))).append(" ").toString();
                }
                shareText = (new StringBuilder(String.valueOf(shareText))).append(currentItem.getUri()).toString();
            }
        }
        if (shareText.length() == 0) {
            shareText = getString(R.string.listening_to, new Object[] {
                ActivityUtils.getStationName(this, themeIndex)
            });
        }
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/plain");
        intent.putExtra("android.intent.extra.TEXT", shareText);
        return intent;
    }

    /**
     * Show the progress indicator in the action bar.
     */
    private void showRefreshProgress() {
        // Before the options menu exists there is no refresh item, so the request is remembered
        // for onCreateOptionsMenu.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressWhenReady = false;
            return;
        } else {
            progressWhenReady = true;
            return;
        }
    }

    final void hideRefreshProgress() {
        // Also clears the remembered request, so a menu created later does not show stale
        // progress.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        progressWhenReady = false;
    }

    /**
     * Stop the paused-state indicator and show the current time.
     */
    void stopPauseIndicator() {
        // Acts only when both the timer and the time view exist, and forces the time visible again
        // after blinking stops.
        if (progressTimer != null && currentTimeView != null) {
            progressTimer.stopBlinking();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Looks the bar up first if needed, then resets both the bar and the time text to 0:00.
     */
    void resetSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTimeText("0:00");
    }

    /**
     * Start the paused-state indicator.
     */
    void startPauseIndicator() {
        if (progressTimer != null) {
            progressTimer.startBlinking();
        }
    }

    /**
     * Update the track title, current time and play/pause buttons based on the
     * values read from the audio service.
     */
    final void refreshPlaybackUi() {
        if (audioService != null) {
            // Nothing changes unless the service is bound and on this playlist, so another
            // playlist's state never shows here.
            if (isPlayingThisPlaylist()) {
                if (audioService.hasTrack()) {
                    // The title is taken from the service only after the view handle was dropped
                    // by onStop or playItemAt, so a title set by a receiver is not overwritten on
                    // each refresh.
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int position = audioService.getPosition();
                    // A position of -1 shows 0:00 rather than a formatted time.
                    if (position != -1) {
                        setCurrentTimeText(TimeFormatter.format(position));
                    } else {
                        setCurrentTimeText("0:00");
                    }
                    // While playing, progressRunnable is posted one second ahead on the time view.
                    if (audioService.isPlaying() && currentTimeView != null) {
                        currentTimeView.postDelayed(progressRunnable, 1000L);
                    }
                } else {
                    setCurrentTimeText("0:00");
                }
                updatePlayPauseButtons(audioService.isPlaying());
            }
        }
    }

    /**
     * Save the playlist. This only sets the current playlist for the playlist manager, then sends the intent
     * to save the playlist via {@link Radio168887_PlaylistManager}; the actual saving is performed asynchronously.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.Pelnotix.Music.Radio.Online.Radio168887.PlaylistManager.action.SAVE", null, this, Radio168887_PlaylistManager.class);
        intent.putExtra("com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.FILENAME", "Radio168887_playlist.json");
        // The holder must be set before the SAVE intent, since the manager saves whatever playlist
        // it holds.
        Radio168887_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed() {
        // The ad manager sees the back press before the activity handles it.
        AdManager.onBackPressed(this);
        super.onBackPressed();
    }




    /**
     * The OnClickListener should be used only for the playback buttons in the
     * footer.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    // Play hands the service this playlist and asks for its current index, or 0
                    // without a playlist, with player type 3.
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.Pelnotix.Music.Radio.Online.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.Pelnotix.Music.Radio.Online.extra.PLAYER_TYPE", 3);
                    startService(intent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
            } else if (id == R.id.prev) {
                // When the service is on another playlist, previous and next only move this
                // playlist's cursor and redraw the list, without starting playback.
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.moveToPrevious();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.moveToNext(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Shuffle flips between the two modes, judged by getPlaylistMode, and announces
                // the new state in a toast.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                // The switch is on the stored repeat mode, so each tap moves to the next mode.
                switch (RepeatMode.valueOf(getSharedPreferences("com.Pelnotix.Music.Radio.Online.AudioActivity", Context.MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()))) {
                    default:
                        break;

                    // Example: stored OFF becomes ONE_TRACK, the next tap ALL_TRACKS, then OFF
                    // again.
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;

                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;

                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem menuItem) {
        boolean handled;
        // Item ids hold the list position set by onCreateContextMenu; an id of -1 goes straight to
        // the superclass.
        int index = menuItem.getItemId();
        if (index == -1) {
            handled = super.onContextItemSelected(menuItem);
        } else {
            // Adding the offset turns the position back into a playlist index, matching
            // onCreateContextMenu.
            index += listOffset;
            // Groups 1 to 3 set sounds, 4 shares, 6 opens track info, 11 to 13 download with or
            // without autoplay or cancel a download, 14 and 15 play, 16 to 18 pause, stop or
            // rewind, and 19 deletes the cached file.
            switch (menuItem.getGroupId()) {
                case 1:
                    // Each feature flag is checked again here, so an entry cannot act while its
                    // feature is off.
                    if (ringtoneEnabled) {
                        setAsRingtoneType(index, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;

                case 2:
                    if (notificationEnabled) {
                        setAsRingtoneType(index, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;

                case 3:
                    if (alarmEnabled) {
                        setAsRingtoneType(index, RingtoneManager.TYPE_ALARM);
                    }
                    break;

                case 4:
                    if (shareEnabled) {
                        Intent shareIntent = null;
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(index);
                            if (audioItem != null) {
                                String shareText = buildNowPlayingText(audioItem);
                                // The share text is built for the pressed item rather than the
                                // playing one, with the station name as fallback.
                                if (shareText.length() == 0) {
                                    shareText = getString(R.string.listening_to, new Object[] {
                                        ActivityUtils.getStationName(this, themeIndex)
                                    });
                                }
                                shareIntent = new Intent("android.intent.action.SEND");
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra("android.intent.extra.TEXT", shareText);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;

                case 6:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            audioItem.getType().isLiveStream();
                            // The item is kept for onPrepareDialog, which starts loading its
                            // metadata when dialog 3 is shown.
                            trackInfoItem = audioItem;
                            showDialog(3);
                        }
                    }
                    break;

                case 11:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        // Only downloadable, non-live items are fetched: the bound cache service
                        // is called directly, otherwise the same request goes out as a DOWNLOAD
                        // intent with AUTOPLAY true.
                        if (audioItem != null && audioItem.isDownloadable()) {
                            if (!audioItem.getType().isLiveStream()) {
                                if (audioCacheService != null) {
                                    audioCacheService.download(audioItem.getUri(), false, true);
                                } else {
                                    Intent downloadIntent = new Intent("com.Pelnotix.Music.Radio.Online.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                    downloadIntent.putExtra("com.Pelnotix.Music.Radio.Online.extra.FROM_URI", audioItem.getUri());
                                    downloadIntent.putExtra("com.Pelnotix.Music.Radio.Online.extra.AUTOPLAY", true);
                                    startService(downloadIntent);
                                }
                            }
                        }
                    }
                    break;

                case 12:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        // Same as the previous group but without autoplay, both in the direct call
                        // and in the intent.
                        if (audioItem != null && audioItem.isDownloadable()) {
                            if (!audioItem.getType().isLiveStream()) {
                                if (audioCacheService != null) {
                                    audioCacheService.download(audioItem.getUri(), false, false);
                                } else {
                                    Intent downloadIntent = new Intent("com.Pelnotix.Music.Radio.Online.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                    downloadIntent.putExtra("com.Pelnotix.Music.Radio.Online.extra.FROM_URI", audioItem.getUri());
                                    downloadIntent.putExtra("com.Pelnotix.Music.Radio.Online.extra.AUTOPLAY", false);
                                    startService(downloadIntent);
                                }
                            }
                        }
                    }
                    break;

                case 13:
                    // Cancelling needs the bound cache service; without it nothing happens.
                    if (playlist != null && audioCacheService != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            audioCacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    break;

                case 14:
                    playItemAt(index);
                    break;

                case 15:
                    playItemAt(index);
                    break;

                case 16:
                    // Pause and stop act only when the item is the current one in the service's
                    // playlist, so another row's menu cannot stop the playing track.
                    if (audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                        audioService.refresh();
                        audioService.setAutoResume(false);
                        startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                    }
                    break;

                case 17:
                    if (audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                        audioService.refresh();
                        audioService.setAutoResume(false);
                        startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                    }
                    break;

                case 18:
                    if (audioService != null && playlist != null) {
                        boolean changed;
                        // For the service's current item, rewind restarts it and resets its cached
                        // position to 0. Any other item only has its cached position reset, which
                        // needs the cache service. The list is redrawn only when something
                        // changed.
                        if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                            audioService.refresh();
                            audioService.setAutoResume(false);
                            audioService.rewind();
                            if (audioCacheService != null) {
                                audioCacheService.setPosition(playlist.getItemUri(index), 0);
                            }
                            changed = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setPosition(playlist.getItemUri(index), 0);
                            changed = true;
                        } else {
                            changed = false;
                        }
                        if (changed) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;

                case 19:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            // Deletion goes straight to the bound cache service, otherwise as a
                            // DELETE intent for the item's URI.
                            if (audioCacheService != null) {
                                audioCacheService.deleteCachedFile(audioItem.getUri());
                            } else {
                                Intent deleteIntent = new Intent("com.Pelnotix.Music.Radio.Online.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                deleteIntent.putExtra("com.Pelnotix.Music.Radio.Online.extra.FROM_URI", audioItem.getUri());
                                startService(deleteIntent);
                            }
                        }
                    }
                    break;

                default:
                    // Unknown groups return the superclass result instead of true.
                    return super.onContextItemSelected(menuItem);
            }
            handled = true;
        }
        return handled;
    }




    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.audio_list);
        // The control stub is inflated with the radio controls layout; a null inflation result
        // hides it.
        ViewStub viewStub = (ViewStub) findViewById(R.id.music_controls);
        if (viewStub != null) {
            viewStub.setLayoutResource(R.layout.radio_controls);
            viewStub.setInflatedId(View.NO_ID);
            View view = viewStub.inflate();
            if (view == null) {
                viewStub.setVisibility(View.GONE);
            } else {
                TextView titleView = (TextView) view.findViewById(R.id.track_title);
                if (titleView != null) {
                    // parseColor throws IllegalArgumentException for a bad color string, in which
                    // case the default color is kept.
                    try {
                        titleView.setTextColor(android.graphics.Color.parseColor("#bebebe"));
                    } catch (IllegalArgumentException ignored) {
                    }
                }
            }
        }
        // Play, pause and stop send their clicks to onClick.
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        if (stopButton == null) {
            stopButton = (ImageButton) findViewById(R.id.stop);
        }
        if (stopButton != null) {
            stopButton.setOnClickListener(this);
        }
        if (themeIndex == -1) {
            themeIndex = ActivityUtils.getThemeId(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActivityUtils.setupActionBar(actionBar, false, sTitleHelper.getScreenTitle(this, "list"));
            ActivityUtils.applyTheme(this, actionBar, themeIndex);
        }
        ListView listView = getListView();
        registerForContextMenu(listView);
        boolean trackInfoPending;
        // Restores track info, title and menu flags from the keys written by onSaveInstanceState.
        if (bundle == null) {
            trackInfoPending = false;
        } else {
            // A saved in-flight request also counts as pending track info.
            trackInfoPending = showingTrackInfo = bundle.getBoolean("ShowingTrackInfo");
            lastBad7Html = bundle.getString("LastBad7Html");
            trackInfoItem = (AudioItem) bundle.getParcelable("GettingTrackInfo");
            if (trackInfoItem != null) {
                trackInfoPending = true;
            }
            trackInfoTitle = bundle.getString("TrackInfoTitle");
            trackInfoAlbum = bundle.getString("TrackInfoAlbum");
            trackInfoArtist = bundle.getString("TrackInfoArtist");
            trackInfoYear = bundle.getString("TrackInfoYear");
            trackInfoShoutcast = bundle.getString("TrackInfoShoutcast");
            trackInfoDescription = bundle.getString("TrackInfoDescription");
            trackInfoScrollY = bundle.getInt("TrackInfoScrollY", 0);
            statusText = bundle.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            progressWhenReady = bundle.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = bundle.getBoolean("NeedRefreshAction");
            playlistExpandable = bundle.getBoolean("PlaylistIsExpandable");
        }
        boolean createdWithoutState;
        if (bundle == null) {
            createdWithoutState = true;
        } else {
            createdWithoutState = false;
        }
        // Only a fresh launch may auto-start the first track in refreshListAdapter.
        pendingRestore = createdWithoutState;
        // If the playlist manager is idle, an expandable playlist is loaded from its saved file
        // and any other is built from the resource arrays right away. If the manager is busy, its
        // broadcast will deliver the playlist, and only the menu flags and progress are set here.
        if (!Radio168887_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio168887_track_types, R.array.Radio168887_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                long maxAgeMillis;
                // 0x5265c00 is 86,400,000 ms, which is 24 hours; when track info is showing or
                // pending, 0 is passed instead.
                if (showingTrackInfo || trackInfoPending) {
                    maxAgeMillis = 0L;
                } else {
                    maxAgeMillis = 0x5265c00L;
                }
                loadPlaylist(maxAgeMillis);
            } else {
                String folder = "Radio168887/radio_playlist_464002_378700_168887";
                playlist = (new PlaylistExpander(this)).setFolder(folder).setResources(this, R.array.Radio168887_track_files, R.array.Radio168887_track_titles, R.array.Radio168887_track_descriptions, R.array.Radio168887_track_types).setExpandPolicy(ExpandPolicy.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
                // The directly built playlist is shown at once, without waiting for a broadcast.
                refreshListAdapter(listView);
            }
        } else {
            // On recreation the expandable and refresh flags come from the bundle instead.
            if (bundle == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Radio168887_track_types, R.array.Radio168887_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Radio168887_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }
        // Volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdManager.setup(this, (LinearLayout) findViewById(R.id.contentLayout));
        AppTracker.track(this);
        Display display = ((WindowManager) getSystemService("window")).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }


    /**
     * Builds the context menu for a list item, offering only the enabled
     * features.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // The menu item id is the plain list position; onContextItemSelected adds listOffset back.
        int offset = listOffset;
        int position = info.position;
        int index = position + offset;
        if (playlist != null) {
            if (playlist.isValidIndex(index)) {
                AudioItem item = playlist.getItem(index);
                // Track info is offered only for a real item, whose title becomes the menu header.
                if (item != null) {
                    menu.setHeaderTitle(item.getTitle());
                    menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
                } else {
                    menu.setHeaderTitle(R.string.audio_context_menu_title);
                }
                // The ringtone entry also requires isWifiOnlyDevice to be true, the same test
                // setAsRingtoneType applies.
                if (ringtoneEnabled && isWifiOnlyDevice()) {
                    menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
                }
                if (notificationEnabled) {
                    menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
                }
                if (alarmEnabled) {
                    menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
                }
                if (shareEnabled) {
                    menu.add(4, info.position, 0, R.string.audio_context_menu_share);
                }
            }
        }
    }

    /**
     * Creates the dialog with the given id.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            default:
                break;

            case 0:
                return DialogFactory.create(this);

            // Progress dialog shown while track info loads; cancelling it runs
            // CancelTaskOnCancelListener.
            case 3:
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new CancelTaskOnCancelListener(this));
                return progressDialog;

            // The inflated view is kept in trackInfoView so onPrepareDialog and
            // onSaveInstanceState can reach its fields.
            case 2:
                LayoutInflater inflater = LayoutInflater.from(this);
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                return new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DismissFlagClickListener(this))
                        .setOnCancelListener(new DismissFlagCancelListener(this))
                        .create();
        }
        // Ids not matched above fall through to the superclass.
        return super.onCreateDialog(id);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        // The share provider gets an intent built now, from the playback state at menu creation.
        if (shareMenuEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider shareProvider = (ShareActionProvider) shareItem.getActionProvider();
                if (shareProvider != null) {
                    shareProvider.setShareHistoryFileName("share_history.xml");
                    shareProvider.setShareIntent(createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);
        // The refresh item is kept for progress display and a remembered request is replayed;
        // otherwise the item is removed and its handle cleared so progress calls only set the
        // flag.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressWhenReady) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        AdManager.onDestroy(this);
        super.onDestroy();
        // A running track info task is cancelled, and its item and the service handle are dropped.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        trackInfoItem = null;
        audioService = null;
        // Clears the album art view's image and background before dropping the view.
        if (albumArtView != null) {
            albumArtView.setImageDrawable(null);
            albumArtView.setBackgroundDrawable(null);
            albumArtView = null;
        }
    }

    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        int index = listOffset + position;
        // Negative indexes are ignored, but the superclass is called either way.
        if (index >= 0) {
            playItemAt(index);
        }
        super.onListItemClick(listView, view, position, id);
    }

    /**
     * Handles action bar and options menu selections.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        int itemId = item.getItemId();
        switch (itemId) {
            default:
                handled = false;
                break;

            case R.id.goto_current_track:
                // Going to the current track only shows the no-current-track toast.
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                break;

            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                break;

            case R.id.refresh:
                // The list position is saved first so refreshListAdapter can restore it after the
                // expansion.
                saveListPosition();
                expandPlaylist();
                break;

            case R.id.share:
                startActivity(createShareIntent());
                break;

            case R.id.shuffle_mode_on:
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                // Shuffle items still report unhandled, so ActivityUtils and the superclass also
                // see them.
                handled = false;
                break;

            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                handled = false;
                break;

            case R.id.repeat_mode_off:
                // Repeat items count as handled only when a playlist exists.
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                } else {
                    handled = false;
                }
                break;

            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                } else {
                    handled = false;
                }
                break;

            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                } else {
                    handled = false;
                }
                break;
        }
        if (!handled) {
            // Unhandled items go to ActivityUtils first, then to the superclass.
            handled = ActivityUtils.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    protected void onPause() {
        AdManager.onPause(this);
        super.onPause();
        // The list position is saved on every pause.
        saveListPosition();
        retainingConfig = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            // Dialog 2 is filled only while track info is showing and its view exists.
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    // A missing title shows a placeholder text.
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        titleText.setText(trackInfoTitle);
                    } else {
                        titleText.setText(getString(R.string.track_has_no_title));
                    }
                }
                View view = trackInfoView.findViewById(R.id.artist_heading);
                View lineView = trackInfoView.findViewById(R.id.artist_line);
                TextView valueText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                // Each section's heading, line and text are shown together when its value is
                // non-empty and hidden together otherwise; album, year, stream and description
                // repeat this pattern.
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (view != null) {
                        view.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (valueText != null) {
                        valueText.setText(trackInfoArtist);
                        valueText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (valueText != null) {
                        valueText.setVisibility(View.GONE);
                    }
                }
                view = trackInfoView.findViewById(R.id.album_heading);
                lineView = trackInfoView.findViewById(R.id.album_line);
                valueText = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (view != null) {
                        view.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (valueText != null) {
                        valueText.setText(trackInfoAlbum);
                        valueText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (valueText != null) {
                        valueText.setVisibility(View.GONE);
                    }
                }
                view = trackInfoView.findViewById(R.id.year_heading);
                lineView = trackInfoView.findViewById(R.id.year_line);
                valueText = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (view != null) {
                        view.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (valueText != null) {
                        valueText.setText(trackInfoYear);
                        valueText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (valueText != null) {
                        valueText.setVisibility(View.GONE);
                    }
                }
                view = trackInfoView.findViewById(R.id.shoutcast_heading);
                lineView = trackInfoView.findViewById(R.id.shoutcast_line);
                valueText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (view != null) {
                        view.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (valueText != null) {
                        valueText.setText(trackInfoShoutcast);
                        valueText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (valueText != null) {
                        valueText.setVisibility(View.GONE);
                    }
                }
                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                view = trackInfoView.findViewById(R.id.description_line);
                valueText = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (view != null) {
                        view.setVisibility(View.VISIBLE);
                    }
                    if (valueText != null) {
                        valueText.setText(trackInfoDescription);
                        valueText.setVisibility(View.VISIBLE);
                        ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // The saved scroll position is applied by a runnable posted to the
                            // scroll view, after layout.
                            scrollView.post(new ScrollToPositionRunnable(this, scrollView));
                        }
                    }
                } else {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                    if (valueText != null) {
                        valueText.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3) {
            AudioItem item = trackInfoItem;
            if (item != null) {
                // Live streams load stream metadata unless their URI equals lastBad7Html; in that
                // case an empty result is posted at once.
                if (item.getType().isLiveStream()) {
                    if (isDifferentFromLastHtml(item.getUri())) {
                        trackInfoItem = item;
                        final ItemLoadCallback loadCallback = new ItemLoadCallback(this, item);
                        MetadataTask2 liveMetadataTask = new MetadataTask2(loadCallback);
                        trackInfoTask = liveMetadataTask;
                        String uris[] = new String[1];
                        uris[0] = item.getUri();
                        liveMetadataTask.execute(uris);
                    } else {
                        ItemResult streamInfo = ItemResult.empty();
                        postTrackInfo(item, streamInfo);
                    }
                    return;
                }
                trackInfoItem = item;
                final ItemInfoCallback infoCallback = new ItemInfoCallback(this, item);
                // Assets are opened as a file descriptor under the playlist folder; other items
                // are read from their URI by a stream task.
                if (item.isAsset()) {
                    final MetadataTask metadataTask = new MetadataTask(infoCallback);
                    trackInfoTask = metadataTask;
                    try {
                        String assetPath = item.getUri();
                        String folder = playlist != null ? playlist.getFolder() : "Radio168887/radio_playlist_464002_378700_168887";
                        // Example: folder F and URI a.mp3 give F/a.mp3; an empty folder leaves the
                        // URI as it is.
                        if (folder != null && !"".equals(folder)) {
                            assetPath = (new StringBuilder(String.valueOf(folder))).append("/").append(assetPath).toString();
                        }
                        AssetFileDescriptor descriptor = getAssets().openFd(assetPath);
                        AssetFileDescriptor descriptors[] = new AssetFileDescriptor[1];
                        descriptors[0] = descriptor;
                        metadataTask.execute(descriptors);
                    } catch (IOException e) {
                        // If the asset cannot be opened, the request is cleared and
                        // ItemInfoRunnable is posted instead.
                        e.printStackTrace();
                        trackInfoTask = null;
                        trackInfoItem = null;
                        if (mainHandler != null) {
                            mainHandler.post(new ItemInfoRunnable(this, item));
                        }
                    }
                } else {
                    final StreamLoadTask streamLoadTask = new StreamLoadTask(infoCallback);
                    trackInfoTask = streamLoadTask;
                    streamLoadTask.execute(new String[] {
                        item.getUri()
                    });
                }
            } else if (mainHandler != null) {
                // Without an item an error runnable is posted.
                mainHandler.post(new TrackInfoErrorRunnable(this));
                return;
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only expandable playlists reload: an EXPANDED status expands again, and a SAVED one
        // reloads the file with a 24-hour maximum age.
        if (playlistExpandable) {
            AdManager.onRestart();
            PlaylistStatus status = Radio168887_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(0x5265c00L);
            }
        }
    }

    // Keep the saved list state; it is applied to the list view in onResume.
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Saved list state is applied once and then cleared, so later resumes keep the current
        // scroll.
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        AdManager.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Flags the hand-over before the superclass supplies its instance; onPause clears it
        // again.
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Save the list state and the state of the track info dialog.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // The list state is also kept in listState as well as the bundle.
        listState = getListView().onSaveInstanceState();
        bundle.putParcelable("listState", listState);
        // An unfinished track info request is saved only when present; onCreate then treats track
        // info as pending.
        if (trackInfoItem != null) {
            bundle.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        bundle.putString("LastBad7Html", lastBad7Html);
        bundle.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is written only while the info dialog is showing.
        if (showingTrackInfo && trackInfoView != null) {
            View view = trackInfoView.findViewById(R.id.scrollview);
            if (view != null) {
                trackInfoScrollY = view.getScrollY();
                bundle.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        bundle.putString("TrackInfoTitle", trackInfoTitle);
        bundle.putString("TrackInfoAlbum", trackInfoAlbum);
        bundle.putString("TrackInfoArtist", trackInfoArtist);
        bundle.putString("TrackInfoYear", trackInfoYear);
        bundle.putString("TrackInfoShoutcast", trackInfoShoutcast);
        bundle.putString("TrackInfoDescription", trackInfoDescription);
        bundle.putBoolean("StartProgressWhenActionReady", progressWhenReady);
        bundle.putBoolean("NeedRefreshAction", needRefreshAction);
        bundle.putBoolean("PlaylistIsExpandable", playlistExpandable);
        bundle.putString("StatusText", statusText);
    }

    /**
     * Bind to the audio player service, register the broadcast receivers and
     * populate the playback controls with the current state.
     */
    @Override
    protected void onStart() {
        super.onStart();
        AdManager.onStart(this);
        ActivityUtils.updateActionBar(getSupportActionBar(), themeIndex);
        playerType = PodcastPreferences.getDefaultPlayMode(this);
        // Binds once per start: bindRequested blocks a second request while one is outstanding,
        // and the START intent carries player type 3.
        if (!serviceConnected && !bindRequested) {
            bindRequested = true;
            Intent intent = new Intent("com.Pelnotix.Music.Radio.Online.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.Pelnotix.Music.Radio.Online.extra.PLAYER_TYPE", 3);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        // Each receiver is created and registered only when absent, pairing with onStop, which
        // unregisters it and sets it back to null.
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.Pelnotix.Music.Radio.Online.broadcast.STATE_CHANGED");
            filter.addAction("com.Pelnotix.Music.Radio.Online.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.Pelnotix.Music.Radio.Online.broadcast.POSITION_CHANGED");
            filter.addAction("com.Pelnotix.Music.Radio.Online.broadcast.TRACK_CHANGED");
            filter.addAction("com.Pelnotix.Music.Radio.Online.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            audioServiceReceiver = new Radio168887$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.Pelnotix.Music.Radio.Online.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.Pelnotix.Music.Radio.Online.SetRingtoneService.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            setRingtoneReceiver = new Radio168887$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, filter);
            }
        }
        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.Pelnotix.Music.Radio.Online.Radio168887.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.Pelnotix.Music.Radio.Online.Radio168887.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.Pelnotix.Music.Radio.Online.Radio168887.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.Pelnotix.Music.Radio.Online.Radio168887.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.Pelnotix.Music.Radio.Online.Radio168887.PlaylistManager.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            playlistManagerReceiver = new Radio168887$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }
        // Fills the controls from the service; while the service is not bound yet this does
        // nothing.
        refreshPlaybackUi();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // An expandable playlist is saved unless the manager is already saving or expanding it.
        if (playlistExpandable && !Radio168887_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (pendingTask != null) {
            pendingTask.cancel(true);
            pendingTask = null;
        }
        // Unbinds only if connected and resets both flags, so the next onStart binds again.
        if (serviceConnected) {
            unbindService(audioConnection);
            serviceConnected = false;
            bindRequested = false;
        }
        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (setRingtoneReceiver != null) {
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        // View handles are dropped so the next lookups find current views, and refreshPlaybackUi
        // reloads the title from the service; any refresh progress is hidden.
        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();
        AdManager.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
    }
}
