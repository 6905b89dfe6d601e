/*
 * Runs the radio playlist screen. It shows a Playlist in a list, drives AudioService through start
 * intents and direct calls, and keeps the controls in step with the service's broadcasts. onStart
 * binds the service and registers three receivers, and onStop unbinds and unregisters them, so the
 * service field and the receivers exist only between those calls. The playlist is either built
 * from resource arrays in onCreate or comes from Radio168894_PlaylistManager, which loads, expands
 * and saves it and answers with broadcasts. Track info is fetched by background tasks started from
 * onPrepareDialog and shown through runnables posted to the handler.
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
import android.media.AudioManager;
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

public class Radio168894 extends SherlockListActivity
        implements View.OnClickListener
{


    private static boolean isLoggingEnabled = true;



    /**
     * Asset folder of this station's playlist. It is also used as the folder for asset lookups
     * when no playlist exists.
     */
    private static final String PLAYLIST_ID = "Radio168894/radio_playlist_464002_378700_168894";
    /**
     * File name the playlist manager reads and writes for this station; it is sent with every
     * LOAD, EXPAND and SAVE request.
     */
    private static final String PLAYLIST_FILENAME = "Radio168894_playlist.json";


    /**
     * 1000 * 60 * 60 * 24 = 86,400,000, which fits in an int before it is widened to long. Used as
     * the one-day max age for playlist loads.
     */
    private static final long MILLISECS_PER_DAY = 1000 * 60 * 60 * 24;
    /**
     * Keys under getPreferences(). The list keys hold the scroll row and offset written by
     * savePreferences and read back in refreshListAdapter.
     */
    static final String LIST_INDEX_PREFERENCE = "listIndex";
    static final String LIST_TOP_PREFERENCE = "listTop";
    /**
     * Bundle keys: each value written in onSaveInstanceState is read back under the same key in
     * onCreate, or in onRestoreInstanceState for the list state.
     */
    private static final String LIST_STATE_KEY = "listState";
    static final String PLAYER_STATE_PREFERENCE = "playerState";
    static final String CURRENT_POSITION_PREFERENCE = "currentTrack";
    private static final String NOW_PLAYING_TEXT_KEY = "StatusText";
    private static final String GETTING_TRACK_INFO_KEY = "GettingTrackInfo";
    private static final String LAST_7_BAD_HTML_KEY = "LastBad7Html";
    private static final String SHOWING_TRACK_INFO_KEY = "ShowingTrackInfo";
    private static final String TRACK_INFO_TITLE = "TrackInfoTitle";
    private static final String TRACK_INFO_ALBUM = "TrackInfoAlbum";
    private static final String TRACK_INFO_ARTIST = "TrackInfoArtist";
    private static final String TRACK_INFO_YEAR = "TrackInfoYear";
    private static final String TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
    private static final String TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
    private static final String TRACK_INFO_SCROLLY = "TrackInfoScrollY";
    private static final String PROGRESS_PENDING_KEY = "StartProgressWhenActionReady";
    private static final String REFRESH_ACTION_KEY = "NeedRefreshAction";
    private static final String PLAYLIST_EXPANDABLE_KEY = "PlaylistIsExpandable";


    /**
     * Sound kinds sent to SetRingtoneService as RINGTONE_TYPE and named by getSoundTypeName.
     * Context menu groups 1, 2 and 3 map to 1, 2 and 4.
     */
    private static final int AUDIO_ID_AS_RINGTONE = 1;
    private static final int AUDIO_ID_AS_NOTIFICATION = 2;
    private static final int AUDIO_ID_AS_ALARM = 4;


    /**
     * Managed dialog ids for showDialog; each dialog is created in onCreateDialog and filled in
     * onPrepareDialog.
     */
    private static final int DIALOG_LOADING = 0;
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;

    private static ActivityHelper iconResolver = new ActivityHelper();
    /**
     * Text for the track info dialog, filled by fillTrackInfo and carried across recreation
     * through the bundle.
     */
    String trackTitle, trackAlbum, trackArtist, trackYear, trackShoutcast, trackDescription;
    private View trackInfoView;
    /**
     * themeIndex is -1 until onCreate reads the theme id, and onCreate reads it only while it is
     * -1.
     */
    int trackInfoScrollY, themeIndex = -1;
    /**
     * Item whose track info is being fetched. The context menu sets it, the bundle keeps it, and
     * showTrackInfo or a failed asset open clears it.
     */
    AudioItem pendingItem;

    /**
     * Lookup running for pendingItem; onDestroy cancels it.
     */
    TrackInfoTask pendingLookupTask;
    boolean showingTrackInfo, serviceBound, hasMetadata;
    /**
     * bindRequested stops onStart from binding a second time before onStop. progressPending
     * remembers a spinner request made before the refresh menu item existed.
     */
    private boolean bindRequested, retainingConfig, playlistExpandable, needRefreshAction,
            progressPending;
    private boolean ringtoneEnabled, notificationEnabled, alarmEnabled;
    private boolean shareEnabled = true, shareAvailable;
    /**
     * listOffset is added to list row positions to get playlist indexes. rotation stays -1 until
     * onCreate reads the display.
     */
    private int listOffset, rotation = -1;
    volatile String lastBadHtml;
    private Parcelable listState;
    AudioService audioService;
    AudioCacheService audioCacheService;
    private Radio168894$AudioServiceReceiver receiver;
    private Radio168894$SetRingtoneReceiver ringtoneReceiver;
    private Radio168894$PlaylistManagerReceiver playlistReceiver;
    /**
     * Last text passed to setTrackTitle. The receivers compare it with the no-track placeholder,
     * and it is saved in the bundle.
     */
    String statusText;
    private MenuItem refreshMenuItem;


    /**
     * Default play mode, read again from the preferences on every onStart.
     */
    private PlayerType playbackMode = PlayerType.STREAM;

    PlayerType getPlaybackMode() {
        return playbackMode;
    }
    /**
     * Created on first use and then reused by showToast, which only swaps its text.
     */
    private Toast toast = null;
    /**
     * Created while the activity is constructed, so runnables posted to it run on that thread's
     * looper.
     */
    private final Handler handler = new Handler();
    private ServiceConnection serviceConnection = new AudioServiceConnection894(this);
    private ServiceConnection playlistServiceConnection = new PlaylistServiceConnection(this);
    private ImageButton playButton, pauseButton, stopButton;
    TextView timeCurrentView;
    private TextView trackTitleView;
    SeekBar seekBar;
    boolean tracksLoaded;

    /**
     * The playlist this screen shows and hands to the service. The playlist receiver replaces it
     * as a whole.
     */
    Playlist playlist;

    private LoadTask loadTask;
    CacheStore pendingPlaylistTask;

    private ImageView albumArtView;

    /**
     * Makes the time text blink while paused; pauseProgress starts it and restartProgress stops
     * it.
     */
    ProgressHelper progressPoller = new ProgressHelper(new ProgressListener(this));

    /**
     * Items handled here return true without calling the superclass. Items left unhandled go first
     * to ActivityUtils and then to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false,
                callSuper = true;
        switch (item.getItemId()) {
            case R.id.stop:
                // Stop is sent as a start intent built from the service's own stop action and
                // class, not as a direct call.
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null,
                            this, audioService.getClass()));
                }
                handled = true;
                break;
            case R.id.refresh:
                // The scroll position is saved first, so refreshListAdapter can return to it once
                // the expanded playlist comes back.
                savePreferences();
                expandPlaylist();
                handled = true;
                break;
            case R.id.share:
                Intent intent = createShareIntent();
                startActivity(intent);
                handled = true;
                break;
            case R.id.shuffle_mode_on:
                // handled stays false here, so after the mode change the item still goes to
                // ActivityUtils.handleOptionsItem and, if that declines it, to the superclass.
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                break;
            case R.id.repeat_mode_off:
                // Repeat items count as handled only when a playlist exists; without one they fall
                // through like unknown items.
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track,
                        Toast.LENGTH_LONG).show();
                handled = true;
                break;
        }
        if (handled) {
            callSuper = false;
        } else if (ActivityUtils.handleOptionsItem(this, item)) {
            callSuper = false;
        }
        return callSuper ? super.onOptionsItemSelected(item) : true;
    }

    /**
     * Builds "title (artist, genre, album)" from the non-empty parts, adds the URI when the item
     * asks for it, and wraps the result in the listening_to string. For example, title Song with
     * artist A and album B but no genre gives Song (A, B), and title Song with only genre G gives
     * Song (G). Without a title the URI alone is used. A null item, or one with neither title nor
     * URI, puts an empty description inside the wrapper.
     */
    private String describeItem(AudioItem item) {
        String itemDescription = "";
        if (item != null) {
            String itemTitle = item.getTitle();
            if (itemTitle == null || itemTitle.length() <= 0) {
                // No title, so fall back to the item's location
                String itemLocation = item.getUri();
                if (itemLocation != null && itemLocation.length() > 0) {
                    itemDescription = item.getUri();
                }
            } else {
                String itemArtist = item.getArtist();
                String itemArtistComp = item.getGenre();
                String itemAlbum = item.getAlbum();
                boolean hasArtist = (itemArtist != null && itemArtist.length() > 0);
                boolean hasComposer = (itemArtistComp != null && itemArtistComp.length() > 0);
                boolean hasAlbum = (itemAlbum != null && itemAlbum.length() > 0);

                itemDescription = itemTitle;
                if (hasArtist || hasComposer || hasAlbum) {
                    itemDescription += " (";
                    if (hasArtist) {
                        itemDescription += itemArtist;
                        if (hasComposer) {
                            itemDescription += ", " + itemArtistComp;
                        }
                        if (hasAlbum) {
                            itemDescription += ", " + itemAlbum;
                        }
                    } else if (hasComposer) {
                        itemDescription += itemArtistComp;
                        if (hasAlbum) {
                            itemDescription += ", " + itemAlbum;
                        }
                    } else if (hasAlbum) {
                        itemDescription += itemAlbum;
                    }
                    itemDescription += ")";
                }
                // The URI is added only in the titled branch; an untitled item already shows it as
                // its whole description.
                if (item.shouldShowUri()) {
                    if (itemDescription.length() > 0) {
                        itemDescription += " ";
                    }
                    itemDescription += item.getUri();
                }
            }
        }
        return getString(R.string.listening_to, itemDescription);
    }

    /**
     * The menu item id carries the list row position and the group id picks the action. listOffset
     * is added back, so with an offset of 0, row 3 acts on playlist index 3. Every known group
     * reports handled even when its action was skipped, so only an id of -1 or an unknown group
     * reaches the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem menuItem) {
        boolean handled = false;
        int menuItemIndex = menuItem.getItemId();
        if (menuItemIndex != -1) {
            int position = listOffset + menuItemIndex;
            switch (menuItem.getGroupId()) {
                case 1: // Set as ringtone
                    // Each sound group checks its enabled flag again and passes the matching
                    // AUDIO_ID_AS_ value: 1, 2 or 4.
                    if (ringtoneEnabled) {
                        setAsSound(position, 1);
                    }
                    handled = true;
                    break;
                case 2: // Set as notification sound
                    if (notificationEnabled) {
                        setAsSound(position, 2);
                    }
                    handled = true;
                    break;
                case 3: // Set as alarm sound
                    if (alarmEnabled) {
                        setAsSound(position, 4);
                    }
                    handled = true;
                    break;
                case 4: // Share
                    if (shareEnabled) {
                        Intent intent = null;
                        if (playlist != null) {
                            AudioItem item = playlist.getItem(position);
                            if (item != null) {
                                String desc = describeItem(item);
                                // Falls back to naming the station when the description comes back
                                // empty.
                                if (desc.length() == 0) {
                                    desc = getString(R.string.listening_to,
                                            ActivityUtils.getStationName(this, themeIndex));
                                }
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, desc);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    handled = true;
                    break;
                case 6:
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(position);
                        if (item != null) {
                            boolean isStream = item.getType().isLiveStream();
                            // Only stores the item; onPrepareDialog starts the lookup when the
                            // progress dialog is shown.
                            pendingItem = item;
                            showDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                    handled = true;
                    break;
                case 11:
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(position);
                        if (item != null) {
                            // Groups 11 and 12 download a downloadable item that is not a live
                            // stream, and differ only in the autoplay flag. Without a bound cache
                            // service, the request goes out as a DOWNLOAD start intent that
                            // carries the same URI and flag.
                            if (item.isDownloadable() && !item.getType().isLiveStream()) {
                                AudioCacheService cache = audioCacheService;
                                if (cache != null) {
                                    cache.download(item.getUri(), false, true);
                                } else {
                                    Intent intent = new Intent(
                                            "com.Pelnotix.Music.Radio.Online.AudioCache.action.DOWNLOAD", null,
                                            getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra(
                                            "com.Pelnotix.Music.Radio.Online.extra.FROM_URI", item.getUri());
                                    intent.putExtra("com.Pelnotix.Music.Radio.Online.extra.AUTOPLAY",
                                            true);
                                    startService(intent);
                                }
                            }
                        }
                    }
                    handled = true;
                    break;
                case 12:
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(position);
                        if (item != null) {
                            if (item.isDownloadable() && !item.getType().isLiveStream()) {
                                AudioCacheService cache = audioCacheService;
                                if (cache != null) {
                                    cache.download(item.getUri(), false, false);
                                } else {
                                    Intent intent = new Intent(
                                            "com.Pelnotix.Music.Radio.Online.AudioCache.action.DOWNLOAD", null,
                                            getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra(
                                            "com.Pelnotix.Music.Radio.Online.extra.FROM_URI", item.getUri());
                                    intent.putExtra("com.Pelnotix.Music.Radio.Online.extra.AUTOPLAY",
                                            false);
                                    startService(intent);
                                }
                            }
                        }
                    }
                    handled = true;
                    break;
                case 13:
                    if (playlist != null) {
                        AudioCacheService cache = audioCacheService;
                        if (cache != null) {
                            AudioItem item = playlist.getItem(position);
                            // Cancelling needs the bound cache service; without it, nothing
                            // happens.
                            if (item != null) {
                                cache.cancelDownload(item.getUri());
                            }
                        }
                    }
                    handled = true;
                    break;
                case 14:
                    playTrack(position);
                    handled = true;
                    break;
                case 15:
                    playTrack(position);
                    handled = true;
                    break;
                case 16: // Pause selected item
                    // Pause and stop act only when the service holds this playlist and the chosen
                    // row is its current track; any other row is ignored. Auto-resume is switched
                    // off before the request is sent.
                    if (audioService != null && playlist != null
                            && playlist.isSameAs(audioService.getPlaylist())
                            && playlist.isCurrentIndex(position)) {
                        audioService.refresh();
                        audioService.setAutoResume(false);
                        startService(new Intent(audioService.getPauseAction(), null, this,
                                audioService.getClass()));
                    }
                    handled = true;
                    break;
                case 17: // Stop selected item
                    if (audioService != null && playlist != null
                            && playlist.isSameAs(audioService.getPlaylist())
                            && playlist.isCurrentIndex(position)) {
                        audioService.refresh();
                        audioService.setAutoResume(false);
                        startService(new Intent(audioService.getStopAction(), null, this,
                                audioService.getClass()));
                    }
                    handled = true;
                    break;
                case 18:
                    // Resets a track: if it is the service's current track, playback is stopped
                    // directly, and the cached position is rewound to 0. Either change redraws the
                    // rows.
                    if (audioService != null && playlist != null) {
                        boolean serviceShouldBeStopped = false;
                        if (playlist.isSameAs(audioService.getPlaylist())
                                && playlist.isCurrentIndex(position)) {
                            audioService.refresh();
                            audioService.setAutoResume(false);
                            audioService.stopPlayback();
                            serviceShouldBeStopped = true;
                        }
                        AudioCacheService cache = audioCacheService;
                        if (cache != null) {
                            cache.setPosition(playlist.getItemUri(position), 0);
                            serviceShouldBeStopped = true;
                        }
                        if (serviceShouldBeStopped) {
                            BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                            if (listAdapter != null) {
                                listAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    handled = true;
                    break;
                case 19:
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(position);
                        if (item != null) {
                            AudioCacheService cache = audioCacheService;
                            if (cache != null) {
                                // Deletes the cached copy, either directly through the bound cache
                                // service or through a DELETE start intent.
                                cache.deleteCachedFile(item.getUri());
                            } else {
                                Intent intent = new Intent(
                                        "com.Pelnotix.Music.Radio.Online.AudioCache.action.DELETE", null,
                                        getApplicationContext(), AudioCacheService.class);
                                intent.putExtra(
                                        "com.Pelnotix.Music.Radio.Online.extra.FROM_URI", item.getUri());
                                startService(intent);
                            }
                        }
                    }
                    handled = true;
                    break;
            }
        }
        return handled ? true : super.onContextItemSelected(menuItem);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);
        // The control bar is a ViewStub. It is inflated here with the radio layout and hidden if
        // inflation returns nothing.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            // -1 is View.NO_ID, so the inflated view keeps the id it has in its own layout.
            stub.setInflatedId(-1);
            View inflated = stub.inflate();
            if (inflated == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView trackTitle = (TextView) inflated.findViewById(R.id.track_title);
                if (trackTitle != null) {

                    try {
                        trackTitle.setTextColor(android.graphics.Color.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
                        // If the color string is bad, then just ignore it, they'll see the default
                        // color.
                    }

                }
            }
        }

        // Buttons are looked up only if they are not set yet; updatePlayPauseButtons repeats the
        // same lazy lookup.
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

        if (themeIndex == -1) themeIndex = ActivityUtils.getThemeId(this);

        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            ActivityUtils.setupActionBar(bar, false, iconResolver.getScreenTitle(this, "list"));
            ActivityUtils.applyTheme(this, bar, themeIndex);
        }

        ListView lv = getListView();
        // Long presses on the list then call onCreateContextMenu.
        registerForContextMenu(lv);

        boolean trackInfoPending = false;
        // Restores the dialog, title and refresh state saved by onSaveInstanceState. A saved
        // pendingItem or an open track info dialog marks a track info lookup as pending.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACK_INFO_KEY);
            lastBadHtml = savedInstanceState.getString(LAST_7_BAD_HTML_KEY);
            pendingItem = (AudioItem) savedInstanceState.getParcelable(GETTING_TRACK_INFO_KEY);
            trackInfoPending = (pendingItem != null) || showingTrackInfo;
            trackTitle = savedInstanceState.getString(TRACK_INFO_TITLE);
            trackAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM);
            trackArtist = savedInstanceState.getString(TRACK_INFO_ARTIST);
            trackYear = savedInstanceState.getString(TRACK_INFO_YEAR);
            trackShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST);
            trackDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION);
            trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLLY, 0);
            statusText = savedInstanceState.getString(NOW_PLAYING_TEXT_KEY);
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            progressPending = savedInstanceState.getBoolean(PROGRESS_PENDING_KEY);
            needRefreshAction = savedInstanceState.getBoolean(REFRESH_ACTION_KEY);
            playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_EXPANDABLE_KEY);
        }
        // Only the first list refresh after a fresh start may start playback.
        pendingScrollRestore = (savedInstanceState == null);

        // When the playlist manager is idle, an expandable playlist is loaded from the manager's
        // file, and a fixed one is built from resource arrays at once. The load's max age is 0
        // while track info is pending and 86,400,000 ms otherwise.
        if (!Radio168894_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio168894_track_types,
                    R.array.Radio168894_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                loadPlaylist((showingTrackInfo || trackInfoPending ? 0 : MILLISECS_PER_DAY));
            } else {
                // Builds the playlist directly from the resource arrays, with the current shuffle
                // mode and repeat off, then shows it.
                playlist = new PlaylistExpander(this)
                        .setFolder(PLAYLIST_ID)
                        .setResources(
                                this,
                                R.array.Radio168894_track_files,
                                R.array.Radio168894_track_titles,
                                R.array.Radio168894_track_descriptions,
                                R.array.Radio168894_track_types)
                        .setExpandPolicy(ExpandPolicy.AUTOMATIC)
                        .setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwner(getClass().getName()).build();
                refreshListAdapter(lv);
            }
        } else {
            // While the manager is busy, no new request is sent, and the playlist receiver takes
            // the manager's result. On a fresh start the expandable flags are worked out here,
            // since there is no bundle to supply them.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Radio168894_track_types,
                        R.array.Radio168894_track_files);
                needRefreshAction = playlistExpandable;
            }

            // An expansion already running shows the spinner, or leaves progressPending set until
            // the menu exists.
            if (Radio168894_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // Volume keys then adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LinearLayout adsContainer =
                (LinearLayout) findViewById(R.id.contentLayout);
        AdManager.setup(this, adsContainer);

        AppTracker.track(this);

        // Store initial screen orientation...
        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        // rotation stays -1 if no display is returned.
        if (display != null) {
            rotation = display.getRotation();
        }
    }

    /**
     * Item ids are the raw row positions and group ids name the actions, matching the switch in
     * onContextItemSelected. Entries appear only for a valid playlist index, and the track info
     * entry only when the item exists. The ringtone entry also needs a phone-capable device.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The cast holds because onCreate registers only the list for this menu.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int position = info.position + listOffset;
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                menu.add(6, info.position, 0,
                        R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneEnabled && isPhoneDevice()) {
                menu.add(1, info.position, 0,
                        R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(2, info.position, 0,
                        R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(3, info.position, 0,
                        R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(4, info.position, 0,
                        R.string.audio_context_menu_share);
            }

        }
    }

    /**
     * Dialogs are built once per id; onPrepareDialog fills them each time they are shown.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog result = null;
        switch (id) {
            case DIALOG_LOADING:
                result = DialogFactory.create(this);
                break;
            case DIALOG_TRACK_INFO: {
                // Keep the inflated view, so that onPrepareDialog() can fill it in.
                LayoutInflater factory = LayoutInflater.from(this);
                trackInfoView =
                        factory.inflate(R.layout.audio_track_info, null);
                result = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogOkListener894(this))
                        .setOnCancelListener(new DialogCancelListener(this)).create();
                break;
            }
            case DIALOG_GETTING_TRACK_INFO:
                // An indeterminate spinner that stays up until the lookup started in
                // onPrepareDialog reports back or the user cancels.
                ProgressDialog dialog = new ProgressDialog(this);
                result = dialog;
                dialog.setMessage(getString(R.string.getting_track_info));
                dialog.setIndeterminate(true);
                dialog.setOnCancelListener(new ProgressCancelListener894(this));
                break;
            default:
                result = super.onCreateDialog(id);
                break;
        }
        return result;
    }

    /**
     * Inflates the list menu and the default menu, and keeps or removes the share and refresh
     * items depending on the flags.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();

        // Add the list-specific menu items.
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        // The share provider gets an intent built from what is playing now. When sharing is not
        // available, the share item is removed instead.
        if (shareAvailable) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider provider = (ShareActionProvider) shareItem.getActionProvider();
                if (provider != null) {
                    provider.setShareHistoryFileName("share_history.xml");
                    provider.setShareIntent(createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);

        // Remove/substitute items, if necessary or desired.
        if (needRefreshAction) {
            // Storing the item before showRefreshProgress lets a spinner that was requested
            // earlier through progressPending attach to it now.
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressPending) {
                showRefreshProgress();
            }
        } else {
            // Without a refresh action the field is cleared, so later spinner requests only set
            // progressPending.
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        AdManager.onDestroy(this);
        super.onDestroy();
        // Cancels any running track info lookup and drops the item it was for.
        if (pendingLookupTask != null) {
            pendingLookupTask.cancel(true);
            pendingLookupTask = null;
        }
        pendingItem = null;
        // With the service reference gone, the null checks elsewhere skip all service work.
        audioService = null;
        if (albumArtView != null) {
            // Free the album art image.
            albumArtView.setImageDrawable(null);
            albumArtView.setBackgroundDrawable(null);
            albumArtView = null;
        }
    }


    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            if (id ==
                    R.id.play) {
                // Play hands the current playlist to the service, then asks it to play the
                // playlist's current index, or 0 without a playlist. It uses player type 3, the
                // same type onStart binds with.
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    Intent intent = new Intent(audioService.getPlayAction(), null,
                            this, audioService.getClass());
                    intent.putExtra("com.Pelnotix.Music.Radio.Online.extra.TRACK_INDEX",
                            (playlist != null ? playlist.getCurrentIndex() : 0));
                    intent.putExtra("com.Pelnotix.Music.Radio.Online.extra.PLAYER_TYPE", 3);
                    startService(intent);
                }

            } else if (id ==
                    R.id.pause) {

                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }

            } else if (id == R.id.stop) {


                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }

            } else if (id == R.id.prev) {


                // When the service holds this playlist, the service changes the track. Otherwise
                // only the playlist's own index moves and the rows are redrawn, with no playback.
                if (isServicePlayingPlaylist()) {
                    startService(new Intent(audioService.getPreviousAction(), null,
                            this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.moveToPrevious();
                    BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                    if (listAdapter != null) {
                        listAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isServicePlayingPlaylist()) {
                    startService(new Intent(audioService.getNextAction(),
                            null, this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.moveToNext(AdvanceReason.MANUAL);
                    BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                    if (listAdapter != null) {
                        listAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // SEQUENTIAL switches to SHUFFLE; SHUFFLE or any other mode switches to
                // SEQUENTIAL, each with a toast.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE,
                            getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL,
                            getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {


                // The switch is on the saved repeat mode, so each tap moves to the next mode.
                SharedPreferences repeatSettings = getSharedPreferences(
                        "com.Pelnotix.Music.Radio.Online.AudioActivity", MODE_PRIVATE);
                // The saved value decides the next mode: OFF goes to ONE_TRACK, ONE_TRACK to
                // ALL_TRACKS, and ALL_TRACKS back to OFF. A missing entry reads as OFF, and
                // valueOf throws on a stored name that is not a RepeatMode constant.
                switch (RepeatMode.valueOf(repeatSettings.getString("REPEAT_MODE",
                        RepeatMode.OFF.name()))) {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK,
                                getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS,
                                getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                }

            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        AdManager.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * The row position plus listOffset gives the playlist index; a negative result is ignored.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        int newPosition = listOffset + position;
        if (newPosition >= 0) {
            playTrack(newPosition);
        }
        super.onListItemClick(l, v, position, id);
    }

    /**
     * Saves the scroll position and playback state on every pause, and clears the flag that
     * onRetainNonConfigurationInstance sets.
     */
    @Override
    protected void onPause() {
        AdManager.onPause(this);
        super.onPause();
        savePreferences();
        retainingConfig = false;
    }

    /**
     * The track info dialog is filled from the track fields. The progress dialog starts the lookup
     * that will later fill those fields.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_TRACK_INFO) {
            // Fields are filled only while showingTrackInfo is set and the view built in
            // onCreateDialog exists.
            if (showingTrackInfo) {
                if (trackInfoView != null) {
                    TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (textView != null) {
                        // An empty title shows the no-title string. Below, artist, album, year,
                        // stream info and description each hide their heading, line and text
                        // together when they are null or empty.
                        if (trackTitle != null && trackTitle.length() > 0) {
                            textView.setText(trackTitle);
                        } else {
                            textView.setText(getString(R.string.track_has_no_title));
                        }
                    }
                    View heading = trackInfoView.findViewById(R.id.artist_heading);
                    View line = trackInfoView.findViewById(R.id.artist_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if (trackArtist != null && trackArtist.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackArtist);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                    heading = trackInfoView.findViewById(R.id.album_heading);
                    line = trackInfoView.findViewById(R.id.album_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if (trackAlbum != null && trackAlbum.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackAlbum);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                    heading = trackInfoView.findViewById(R.id.year_heading);
                    line = trackInfoView.findViewById(R.id.year_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if (trackYear != null && trackYear.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackYear);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                    heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    line = trackInfoView.findViewById(R.id.shoutcast_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackShoutcast != null && trackShoutcast.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackShoutcast);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                    heading = trackInfoView.findViewById(R.id.description_heading);
                    line = trackInfoView.findViewById(R.id.description_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if (trackDescription != null && trackDescription.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackDescription);
                            textView.setVisibility(View.VISIBLE);
                            // The scroll is posted to the scroll view, so it runs after the
                            // current pass rather than inside it.
                            final ScrollView scrollView =
                                    (ScrollView) trackInfoView.findViewById(
                                            R.id.scrollview);
                            if (scrollView != null) {
                                scrollView.post(new ScrollToEndRunnable(this,
                                        scrollView));
                            }
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }

                }
            }

        } else if (id == DIALOG_GETTING_TRACK_INFO) {
            // Starts the lookup for pendingItem when the progress dialog is shown. Each task is
            // stored in pendingLookupTask so onDestroy can cancel it.
            if (pendingItem != null) {
                AudioItem itemPtr = pendingItem;
                // A stream is queried with MetadataTask2 unless its URI equals lastBadHtml. In
                // that case the info is shown at once with an empty result.
                if (itemPtr.getType().isLiveStream()) {
                    if (isNewBadHtml(itemPtr.getUri())) {
                        pendingItem = itemPtr;
                        MetadataTask2 task = new MetadataTask2(new StreamInfoCallback(this, itemPtr));
                        pendingLookupTask = task;
                        task.execute(itemPtr.getUri());
                    } else {
                        showTrackInfo(itemPtr, ItemResult.empty());
                    }
                } else {
                    pendingItem = itemPtr;
                    final TrackInfoCallback894 callback = new TrackInfoCallback894(this, itemPtr);
                    // Assets are opened as file descriptors relative to the playlist folder:
                    // folder X and file a.mp3 give X/a.mp3, and an empty folder leaves the file
                    // name alone.
                    if (itemPtr.isAsset()) {
                        MetadataTask task = new MetadataTask(callback);
                        pendingLookupTask = task;
                        try {
                            String audioFile = itemPtr.getUri();
                            String audioFolder = (playlist != null ? playlist.getFolder() : PLAYLIST_ID);
                            // Asset paths are relative to the playlist's audio folder, if it has one.
                            if (audioFolder != null && !"".equals(audioFolder)) {
                                audioFile = audioFolder + "/" + audioFile;
                            }
                            task.execute(getAssets().openFd(audioFile));
                        } catch (IOException e) {
                            e.printStackTrace();
                            pendingLookupTask = null;
                            pendingItem = null;
                            if (handler != null) {
                                handler.post(new IoErrorRunnable(this, itemPtr));
                            }
                        }
                    } else {
                        // Any other item is loaded from its URI by StreamLoadTask.
                        StreamLoadTask task = new StreamLoadTask(callback);
                        pendingLookupTask = task;
                        task.execute(itemPtr.getUri());

                    }
                }

            } else {
                // With no item there is nothing to look up, and a runnable is posted to the
                // handler instead.
                if (handler != null) {
                    handler.post(new NoItemRunnable(this));
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }


    /**
     * Only expandable playlists are refreshed. After an EXPANDED status the playlist is expanded
     * again, and after SAVED it is reloaded with a one-day max age; any other status leaves it as
     * it is.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AdManager.onRestart();
            PlaylistStatus playlistStatus = Radio168894_PlaylistManager.readStatus(this);

            if (playlistStatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (playlistStatus == PlaylistStatus.SAVED) {
                loadPlaylist(MILLISECS_PER_DAY);
            }
        }
    }

    /**
     * The list state is kept until onResume, which applies it once and then clears it.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        listState = savedInstanceState.getParcelable(LIST_STATE_KEY);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }


        AdManager.onResume(this);

    }

    /**
     * Marks that the activity is being recreated for a configuration change; onPause clears the
     * flag again.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        listState = getListView().onSaveInstanceState();
        outState.putParcelable(LIST_STATE_KEY, listState);
        // pendingItem is written only when set, so a null read in onCreate means no lookup was
        // pending.
        if (pendingItem != null) {
            outState.putParcelable(GETTING_TRACK_INFO_KEY, pendingItem);
        }
        outState.putString(LAST_7_BAD_HTML_KEY, lastBadHtml);
        outState.putBoolean(SHOWING_TRACK_INFO_KEY, showingTrackInfo);
        // The scroll offset of the track info text is read and written only while that dialog is
        // showing.
        if (showingTrackInfo && trackInfoView != null) {
            View textView = trackInfoView.findViewById(R.id.scrollview);

            if (textView != null) {
                trackInfoScrollY = textView.getScrollY();
                outState.putInt(TRACK_INFO_SCROLLY, trackInfoScrollY);
            }
        }
        outState.putString(TRACK_INFO_TITLE, trackTitle);
        outState.putString(TRACK_INFO_ALBUM, trackAlbum);
        outState.putString(TRACK_INFO_ARTIST, trackArtist);
        outState.putString(TRACK_INFO_YEAR, trackYear);
        outState.putString(TRACK_INFO_SHOUTCAST, trackShoutcast);
        outState.putString(TRACK_INFO_DESCRIPTION, trackDescription);
        outState.putBoolean(PROGRESS_PENDING_KEY, progressPending);
        outState.putBoolean(REFRESH_ACTION_KEY, needRefreshAction);
        outState.putBoolean(PLAYLIST_EXPANDABLE_KEY, playlistExpandable);
        outState.putString(NOW_PLAYING_TEXT_KEY, statusText);
    }

    /**
     * Binds the service and registers the three receivers that onStop releases, then refreshes the
     * display.
     */
    @Override
    protected void onStart() {
        super.onStart();
        AdManager.onStart(this);
        ActivityUtils.updateActionBar(this.getSupportActionBar(), themeIndex);
        playbackMode = PodcastPreferences.getDefaultPlayMode(this);
        // Binding happens once until onStop resets both flags; the service itself arrives later
        // through serviceConnection.
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            Intent intent = new Intent("com.Pelnotix.Music.Radio.Online.audio.action.START", null,
                    this, AudioService.class);
            intent.putExtra("com.Pelnotix.Music.Radio.Online.extra.PLAYER_TYPE",
                    3);
            bindService(intent, serviceConnection,
                    Context.BIND_AUTO_CREATE);
        }
        // Each receiver is created and registered only while its field is null. onStop unregisters
        // it and sets the field back to null, so each start registers it exactly once.
        if (receiver == null) {
            IntentFilter filter =
                    new IntentFilter(
                            "com.Pelnotix.Music.Radio.Online.broadcast.STATE_CHANGED");
            filter.addAction(
                    "com.Pelnotix.Music.Radio.Online.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.Pelnotix.Music.Radio.Online.broadcast.POSITION_CHANGED");
            filter.addAction("com.Pelnotix.Music.Radio.Online.broadcast.TRACK_CHANGED");
            filter.addAction("com.Pelnotix.Music.Radio.Online.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            receiver = new Radio168894$AudioServiceReceiver(this);
            if (receiver != null) {
                registerReceiver(receiver, filter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter filter =
                    new IntentFilter("com.Pelnotix.Music.Radio.Online.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.Pelnotix.Music.Radio.Online.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Radio168894$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }
        if (playlistReceiver == null) {
            IntentFilter filter =
                    new IntentFilter("com.Pelnotix.Music.Radio.Online.Radio168894.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction(
                    "com.Pelnotix.Music.Radio.Online.Radio168894.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.Pelnotix.Music.Radio.Online.Radio168894.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.Pelnotix.Music.Radio.Online.Radio168894.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.Pelnotix.Music.Radio.Online.Radio168894.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Radio168894$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, filter);
            }
        }
        // Brings the title, time and buttons up to date; it does nothing until the service has
        // connected.
        refreshNowPlaying();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Saves the playlist unless the manager is already saving or expanding it.
        if (playlistExpandable && !Radio168894_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        // Unbinding resets both bind flags, so the next onStart binds again.
        if (serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
            bindRequested = false;
        }
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        // Cached views are dropped so that later calls look them up again.
        trackTitleView = null;
        seekBar = null;
        // Clears any spinner and any pending spinner request.
        hideRefreshProgress();
        AdManager.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Sets the mode on this screen's playlist and on the service's playlist, then saves it under
     * PLAYLIST_MODE in the preferences file it shares with the repeat mode. A null or empty
     * message, as the options menu passes, shows no toast.
     */
    private void setPlaylistMode(PlaylistMode mode, String toastMessage) {
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
        }
        Playlist pl = (audioService != null ? audioService.getPlaylist() : null);
        if (pl != null) {
            pl.setPlaylistMode(mode);
        }
        SharedPreferences settings = getSharedPreferences("com.Pelnotix.Music.Radio.Online.AudioActivity",
                MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * Applies the mode to the service and the playlist, and saves it under REPEAT_MODE, which
     * onClick reads to choose the next mode.
     */
    private void setRepeatMode(RepeatMode mode, String toastMessage) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        SharedPreferences settings = getSharedPreferences("com.Pelnotix.Music.Radio.Online.AudioActivity",
                MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }


    /**
     * Shows pause and hides play only when isPlaying is true and the service holds this playlist.
     * For example, true for a service playing another playlist still shows play.
     */
    void updatePlayPauseButtons(boolean isPlaying) {
        boolean playing = (isPlaying && isServicePlayingPlaylist());

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (playing) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (playing) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }


    /**
     * True for any non-null URI other than lastBadHtml; a null URI never counts as new.
     */
    final boolean isNewBadHtml(String location) {
        return ((location != null) &&
                (!location.equals(lastBadHtml)));
    }


    final PlaylistMode getPlaylistMode() {
        // The mode comes from the playlist, then the service, and is SEQUENTIAL without either.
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
     * Asks the playlist manager to load PLAYLIST_FILENAME, passing maxAge in milliseconds. The
     * playlist receiver handles the PLAYLIST_LOADED and PLAYLIST_NOT_LOADED broadcasts that answer
     * it.
     */
    private void loadPlaylist(long maxAge) { // Max age is in milliseconds


        Intent intent = new Intent(
                "com.Pelnotix.Music.Radio.Online.Radio168894.PlaylistManager.action.LOAD", null, this,
                Radio168894_PlaylistManager.class);
        intent.putExtra(
                "com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        intent.putExtra("com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * Sets or updates the adapter, restores the saved scroll position, and on the first refresh
     * after a fresh start plays track 0 if the service is idle, or busy with another playlist.
     */
    void refreshListAdapter(ListView lv) {
        if (lv != null) {
            // The adapter is created once; later calls swap the current playlist into it.
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist,
                        R.layout.audio_list_row_radio168894));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            // The scroll position saved by savePreferences is restored on every call, not only the
            // first.
            SharedPreferences settings = getPreferences(MODE_PRIVATE);
            if (settings != null) {
                int posn = settings.getInt(LIST_INDEX_PREFERENCE, 0);
                int top = settings.getInt(LIST_TOP_PREFERENCE, 0);
                getListView().setSelectionFromTop(posn, top);
            }
            // pendingScrollRestore is cleared only once both a playlist and the service exist, so
            // a call made before the service connects leaves the one autoplay check for a later
            // call.
            if (pendingScrollRestore && playlist != null && audioService != null) {
                boolean isCurrent =
                        playlist.isSameAs(
                                audioService.getPlaylist());
                // && binds tighter than ||: this is idle, or busy with another playlist.
                if (audioService.isIdle() || audioService.hasTrack() && !isCurrent) {
                    playTrack(0);
                }
                pendingScrollRestore = false;
            }
        }
    }

    /**
     * Makes position the playlist's current index and, with a connected service, hands the service
     * the playlist and asks it to play that index. The list adapter must already be set, because
     * the item is read from it.
     */
    void playTrack(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        AudioItem item = (AudioItem) getListAdapter().getItem(position);
        if (item != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.refresh();
                audioService.setAutoResume(false);
                Intent intent = new Intent(audioService.getPlayAction(), null,
                        this, audioService.getClass());
                intent.putExtra("com.Pelnotix.Music.Radio.Online.extra.TRACK_INDEX", position);
                startService(intent);
                // Clearing the cached title view makes refreshNowPlaying take the title from the
                // service.
                trackTitleView = null;
                // Without a binding, binds with the same play intent; otherwise refreshes the
                // display now.
                if (!serviceBound) {
                    bindRequested = true;
                    bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
                } else {
                    refreshNowPlaying();
                }
            }
        }
    }

    /**
     * Checks in order that external storage is mounted, a playlist exists, the index is valid, the
     * item is not a live stream, and, for a ringtone, that the device is a phone. Each failed
     * check shows its own toast. On success the item, folder and sound id go to
     * SetRingtoneService.
     */
    private void setAsSound(int position, int audioId) {
        String status = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(status)) {
            if (playlist != null) {
                AudioItem item = (playlist.isValidIndex(position)
                        ? playlist.getItem(position) : null);
                if (item != null) {
                    if (item.getType().isLiveStream()) {
                        Toast.makeText(this,
                                getString(
                                        R.string.unable_to_set_live_stream,
                                        getSoundTypeName(audioId)), Toast.LENGTH_LONG)
                                .show();
                    } else if (!isPhoneDevice() &&
                            audioId == AUDIO_ID_AS_RINGTONE) {
                        Toast.makeText(this,
                                R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.Pelnotix.Music.Radio.Online.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.Pelnotix.Music.Radio.Online.SetRingtoneService.AUDIO_FOLDER",
                                playlist.getFolder());
                        intent.putExtra("com.Pelnotix.Music.Radio.Online.SetRingtoneService.RINGTONE_TYPE", audioId);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist,
                        Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage,
                            getSoundTypeName(audioId)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Empty or null messages are ignored.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * Chooses the text in order. First the service's now-playing text, unless it is the no-track
     * placeholder, with the current URI added if the item shows it. Otherwise, only when the
     * service has no track, the description of the playlist's current item. Otherwise the station
     * name. The service text and the station name are wrapped in the listening_to string.
     */
    private Intent createShareIntent() {
        String status = "";
        if (audioService != null && audioService.hasTrack()) {
            String npText = audioService.getNowPlayingText();
            if (npText != null && npText.length() > 0 &&
                    !npText.equals(getString(R.string.no_track))) {
                status = getString(R.string.listening_to, npText);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.shouldShowUri()) {
                if (status.length() > 0) {
                    status += " ";
                }
                status += item.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            AudioItem item = playlist.getCurrentItem();
            status = describeItem(item);
        }
        if (status.length() == 0) {
            status = getString(R.string.listening_to,
                    ActivityUtils.getStationName(this, themeIndex));
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, status);
        return intent;
    }

    /**
     * Shows the spinner on the refresh item now, or sets progressPending so that
     * onCreateOptionsMenu shows it once the item exists.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false; // Prevent the flag from kicking in again
        } else {
            progressPending = true; // Start when preparing for Options menu.
        }
    }

    /**
     * Removes the spinner and cancels any pending request for one.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        progressPending = false;
    }

    /**
     * Acts only while the service holds this playlist. The title comes from the service only when
     * no title view is cached. A position of -1 shows 0:00, and while the service is playing,
     * positionUpdater is posted to the time view to run one second later.
     */
    final void refreshNowPlaying() {
        if (audioService != null && isServicePlayingPlaylist()) {
            if (audioService.hasTrack()) {
                // Display the track title.
                if (trackTitleView == null) // In case it wasn't set beforehand
                    setTrackTitle(audioService.getNowPlayingText());
                int position = audioService.getPosition();
                if (position != -1) {
                    setTimeText(TimeFormatter.format(position));
                } else {
                    setTimeText("0:00");
                }
                if (audioService.isPlaying()) {
                    if (timeCurrentView != null) {
                        timeCurrentView.postDelayed(positionUpdater, 1000);
                    }
                }
            } else {
                setTimeText("0:00");
            }

            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    Runnable positionUpdater = new PositionUpdater894(this);

    /**
     * statusText is kept even when the view is missing, so it can still be saved and compared
     * later.
     */
    final void setTrackTitle(String text) {
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }


    /**
     * Any id other than 1, 2 or 4 throws IllegalArgumentException.
     */
    private String getSoundTypeName(int audioId) {
        String typeName = "";
        switch (audioId) {
            case AUDIO_ID_AS_RINGTONE:
                typeName = getString(R.string.ringtone);
                break;
            case AUDIO_ID_AS_NOTIFICATION:
                typeName = getString(R.string.notification_sound);
                break;
            case AUDIO_ID_AS_ALARM:
                typeName = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + audioId);
        }
        return typeName;
    }

    /**
     * Ends the pending lookup and posts the display work to the handler, so it runs on the
     * activity's thread.
     */
    void showTrackInfo(AudioItem item, ItemResult result) {
        pendingLookupTask = null;
        pendingItem = null;
        if (handler != null) {
            handler.post(new RadioPlayerItemLoadRunnableV3(this, item, result));
        }
    }

    // Fills the track info fields from the item and, for streams, from the server's metadata.
    void fillTrackInfo(AudioItem item, ItemResult result) {
        // A stream result puts the song title after a blank line: Station and Tune give Station,
        // two line separators, then Tune. A status of 0 reads as offline and any other value as
        // online.
        if (result != null && result != ItemResult.empty()) {
            String separator = System.getProperty("line.separator");
            if (result.getSongTitle().length() > 0) {
                trackTitle = item.getTitle() + separator + separator + result.getSongTitle();
            } else {
                trackTitle = item.getTitle();
            }
            trackShoutcast = new StringBuilder()
                    .append(result.getStatus() != 0 ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline)).append(separator)
                    .append(getString(R.string.metadata_current_listeners,
                            result.getCurrentListeners(), result.getUniqueListeners())).append(separator)
                    .append(getString(R.string.metadata_peak_listeners,
                            result.getPeakListeners())).append(separator)
                    .append(getString(R.string.metadata_max_listeners,
                            result.getMaxListeners())).append(separator)
                    .append(getString(R.string.metadata_bitrate,
                            result.getBitrate())).toString();
        } else {
            trackTitle = item.getTitle();
            trackShoutcast = "";
        }
        // Artist, album and year are always cleared, and the description always comes from the
        // item.
        trackArtist = "";
        trackAlbum = "";
        trackYear = "";
        trackDescription = item.getDescription();
    }

    /**
     * True only with a bound cache service, a non-empty location, and an existing file at the
     * cache path for that location.
     */
    boolean isCached(String location) {
        return audioCacheService != null && location != null && location.length() > 0
                && new File(audioCacheService.getFilePath(location)).exists();
    }

    // Hands a reloaded playlist to the service, keeping the service's current track selected.
    void syncServicePlaylist(Playlist newPlaylist) {
        // Does nothing without both a service and a new playlist.
        if (audioService != null && newPlaylist != null) {
            Playlist current = audioService.getPlaylist();
            // When the service has no playlist, the new one is handed over unchanged.
            if (current != null) {
                Playlist.prepare();
                // If the service's playlist is not equal to this screen's playlist and not the
                // same as the new one, the service is left untouched and the method returns.
                if (!current.isEqualTo(playlist)) {
                    if (!current.isSameAs(newPlaylist)) {
                        return;
                    }
                    int currentTrack = current.getCurrentIndex();
                    // The service's current index is kept unless it is -1 or points at a different
                    // item from the one playing. In that case the playing item is searched for in
                    // the new list, first as an item and then by URI, giving -1 when it is absent.
                    if (currentTrack == -1 ||
                            !AudioItem.isSame(current.getItem(currentTrack),
                                    audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            currentTrack = newPlaylist.indexOf(currentItem);
                            if (currentTrack == -1) {
                                currentTrack = newPlaylist.indexOfUri(currentItem.getUri());
                            }
                        } else {
                            currentTrack = -1;
                        }
                    }
                    // An index that is not valid in the new list leaves the new list's current
                    // index unchanged.
                    if (newPlaylist.isValidIndex(currentTrack)) {
                        newPlaylist.setCurrentIndex(currentTrack);
                    }
                }
                // The new list takes the service's playback state, so rows show the same state
                // after the swap.
                newPlaylist.setPlaybackState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.refresh();
        }
    }

    /**
     * Stops the blinking and leaves the time visible; nothing happens while the time view is not
     * cached yet.
     */
    void restartProgress() {
        if (progressPoller != null && timeCurrentView != null) {
            progressPoller.stopBlinking();
            timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Starts the time text blinking; restartProgress stops it.
     */
    void pauseProgress() {
        if (progressPoller != null) {
            progressPoller.startBlinking();
        }
    }

    /**
     * Zeroes the seek bar, looking it up if needed, and sets the time text to 0:00 even when no
     * seek bar is found.
     */
    void resetSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setTimeText("0:00");
    }

    /**
     * Counts as a phone when no TelephonyManager is returned; otherwise any phone type except NONE
     * counts.
     */
    private boolean isPhoneDevice() {
        TelephonyManager manager = null;
        boolean isPhone = true;
        manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (manager != null) {
            isPhone = (manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
        }
        return isPhone;
    }

    /**
     * Builds a playlist with only the folder, modes and owner, with no setResources call, and
     * registers it as the manager's current playlist. It then sends EXPAND with the resource array
     * ids, the file name and a save-after flag. The spinner stays until PLAYLIST_EXPANDED or an
     * ERROR_EXPANDING status reaches the playlist receiver.
     */
    final void expandPlaylist() {
        Intent intent = new Intent(
                "com.Pelnotix.Music.Radio.Online.Radio168894.PlaylistManager.action.EXPAND", null,
                getApplicationContext(),
                Radio168894_PlaylistManager.class);
        Playlist list = new PlaylistExpander(this).setFolder(PLAYLIST_ID)
                .setExpandPolicy(ExpandPolicy.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
        if (list != null) {

            Radio168894_PlaylistManager.setCurrentPlaylist(list);
            intent.putExtra(
                    "com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.FILES_RES_ID", R.array.Radio168894_track_files);
            intent.putExtra("com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio168894_track_titles);
            intent.putExtra(
                    "com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio168894_track_descriptions);
            intent.putExtra(
                    "com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio168894_track_types);
            intent.putExtra(
                    "com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
            intent.putExtra("com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                    true);
            startService(intent);
            showRefreshProgress();
        } else {
            // If the builder returns null, the user is told and the current playlist is shown
            // again.
            Toast.makeText(this, R.string.unable_to_expand_playlist,
                    Toast.LENGTH_LONG).show();
            refreshListAdapter(getListView());
        }
    }

    /**
     * Registers this screen's playlist as the manager's current one, then requests a SAVE to
     * PLAYLIST_FILENAME.
     */
    final void savePlaylist() {
        Intent intent = new Intent(
                "com.Pelnotix.Music.Radio.Online.Radio168894.PlaylistManager.action.SAVE", null, this,
                Radio168894_PlaylistManager.class);
        intent.putExtra(
                "com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        Radio168894_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Stores the first visible row and its top offset in pixels: row 12 scrolled up 30 px saves 12
     * and -30, which refreshListAdapter restores with setSelectionFromTop. With a playlist, it
     * also stores the playback state name and the current index.
     */
    private void savePreferences() {
        int index = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        int top = (v == null ? 0 : v.getTop());
        SharedPreferences settings = getPreferences(MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putInt(LIST_INDEX_PREFERENCE, index);
                editor.putInt(LIST_TOP_PREFERENCE, top);
                if (playlist != null) {
                    editor.putString(PLAYER_STATE_PREFERENCE,
                            playlist.getPlaybackState().name());
                    editor.putInt(CURRENT_POSITION_PREFERENCE,
                            playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * Looks the time view up once and reuses it until onStop or a missing view forces another
     * lookup.
     */
    void setTimeText(String timeText) {
        if (timeCurrentView == null) { // In case it wasn't set beforehand
            timeCurrentView =
                    (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(timeText);
        }
    }

    /**
     * True whenever the service holds a playlist that is the same as this one, whether it is
     * playing, paused or stopped. All the receiver updates and the routing of prev and next depend
     * on it.
     */
    final boolean isServicePlayingPlaylist() {
        boolean playing = false;
        if (audioService != null &&
                playlist != null) {
            if (playlist.isSameAs(audioService.getPlaylist())) {
                playing = true;
            }
        }

        return playing;
    }

    /**
     * True only on a fresh start; refreshListAdapter clears it after its single autoplay check.
     */
    boolean pendingScrollRestore;
}
