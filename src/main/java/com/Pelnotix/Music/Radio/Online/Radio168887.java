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

/**
 * Activity listing the station playlist with playback controls in a footer; it binds to the audio
 * service and cache service and reacts to broadcasts from the playlist manager, audio service and
 * ringtone service.
 */
public class Radio168887 extends SherlockListActivity
        implements View.OnClickListener {

    private static boolean sEnabled = true;
    private static ActivityHelper sTitleHelper = new ActivityHelper();
    private ServiceConnection audioConnection = new AudioConnection(this);
    private ServiceConnection cacheConnection = new CacheConnection(this);


    private final Handler mainHandler = new Handler();
    private int displayRotation = -1;


    private int listOffset;


    Runnable progressRunnable = new ProgressRunnable(this);
    PlayerType playerType = PlayerType.STREAM;


    boolean serviceConnected = false;


    private boolean progressWhenReady;


    private boolean retainingConfig;
    // Handle for the expand media file refresh menu item.
    private MenuItem refreshMenuItem;
    private Parcelable listState;
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = false;
    private boolean playlistExpandable;


    private boolean needRefreshAction;
    private Radio168887$PlaylistManagerReceiver playlistManagerReceiver;
    private CacheStateSyncTask pendingTask;
    CacheStore pendingRequest;
    private Radio168887$AudioServiceReceiver audioServiceReceiver;
    private Radio168887$SetRingtoneReceiver setRingtoneReceiver;
    private Toast statusToast = null;


    private int themeIndex = -1;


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
    boolean showingTrackInfo;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    int trackInfoScrollY;
    volatile String lastBad7Html;
    /**
     * Task loading metadata for the track info dialog.
     */
    TrackInfoTask trackInfoTask;
    SeekBar seekBar;
    TextView currentTimeView;
    ProgressHelper progressTimer = new ProgressHelper(new PlayerCallback(this));
    /**
     * The bound audio player service.
     */
    AudioService audioService;
    boolean cacheServiceConnected;
    boolean ignoredFlag;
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
    private boolean bindRequested = false;

    /**
     * Builds the share text as "Title (Artist, Album, Year)", leaving out empty parts, e.g. title
     * "A" with only a year "1999" gives "A (1999)". Without a title the path is used instead, and
     * with neither the listening_to string is filled with an empty value.
     */
    private String buildNowPlayingText(AudioItem audioitem) {
        String s2 = "";
        String s1 = s2;
        if (audioitem != null) {
            String s = audioitem.getTitle();
            if (s != null && s.length() > 0) {
                String s4 = audioitem.getArtist();
                String s5 = audioitem.getAlbum();
                String s6 = audioitem.getYear();
                boolean flag;
                boolean flag1;
                boolean flag2;
                if (s4 != null && s4.length() > 0) {
                    flag = true;
                } else {
                    flag = false;
                }
                if (s5 != null && s5.length() > 0) {
                    flag1 = true;
                } else {
                    flag1 = false;
                }
                if (s6 != null && s6.length() > 0) {
                    flag2 = true;
                } else {
                    flag2 = false;
                }
                s1 = s;
                // The parentheses are added only when at least one of artist, album or year is
                // present, so a bare title gets no empty "()".
                if (flag || flag1 || flag2) {
                    s1 = (new StringBuilder(String.valueOf(s))).append(" (").toString();
                    if (flag) {
                        s1 = (new StringBuilder(String.valueOf(s1))).append(s4).toString();
                        if (flag1) {
                            s1 = (new StringBuilder(String.valueOf(s1))).append(", ").append(s5).toString();
                        }
                        if (flag2) {
                            s1 = (new StringBuilder(String.valueOf(s1))).append(", ").append(s6).toString();
                        }
                    } else if (flag1) {
                        s1 = (new StringBuilder(String.valueOf(s1))).append(s5).toString();
                        if (flag2) {
                            s1 = (new StringBuilder(String.valueOf(s1))).append(", ").append(s6).toString();
                        }
                    } else if (flag2) {
                        s1 = (new StringBuilder(String.valueOf(s1))).append(s6).toString();
                    }
                    s1 = (new StringBuilder(String.valueOf(s1))).append(")").toString();
                }
                // Link-shared items get their path appended after a space, so the shared text
                // carries the stream address.
                if (audioitem.shouldShowUri()) {
                    if (s1.length() > 0) {
                        s1 = (new StringBuilder(String.valueOf(s1))).append(" ").toString();
                    }
                    s1 = (new StringBuilder(String.valueOf(s1))).append(audioitem.getUri()).toString();
                }
            } else {
                s = audioitem.getUri();
                if (s != null && s.length() > 0) {
                    s1 = audioitem.getUri();
                }
            }
        }
        return getString(R.string.listening_to, new Object[] {
            s1
        });
    }

    /**
     * Set the item at the given position as ringtone, notification sound or
     * alarm sound.
     */
    private void setAsRingtoneType(int i, int j) {
        String s = Environment.getExternalStorageState();
        if ("mounted".equals(s)) {
            AudioItem audioitem = null;
            if (playlist != null) {
                if (playlist.isValidIndex(i)) {
                    audioitem = playlist.getItem(i);
                }
                if (audioitem != null) {
                    // A live stream has no fixed file to copy, so it is refused for every ringtone
                    // type.
                    if (audioitem.getType().isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, new Object[] {
                            getRingtoneTypeName(j)
                        }), 1).show();
                        return;
                    }
                    // j is a RingtoneManager type; only TYPE_RINGTONE (1) is gated by
                    // isWifiOnlyDevice, while notification and alarm sounds are always passed on.
                    if (isWifiOnlyDevice() || j != 1) {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.Pelnotix.Music.Radio.Online.SetRingtoneService.AUDIO_ITEM", audioitem);
                        intent.putExtra("com.Pelnotix.Music.Radio.Online.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("com.Pelnotix.Music.Radio.Online.SetRingtoneService.RINGTONE_TYPE", j);
                        startService(intent);
                        return;
                    } else {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, 1).show();
                        return;
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, 1).show();
                    return;
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, 1).show();
                return;
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, new Object[] {
                getRingtoneTypeName(j)
            }), 1).show();
            return;
        }
    }

    /**
     * Load the playlist. This only sends the intent to load the playlist via
     * {@link Radio168887_PlaylistManager}; the actual loading is performed asynchronously
     * and the result sent back via the playlist manager receiver.
     *
     * @param l the maximum number of milliseconds old the cached playlist is allowed
     * to be before it is considered stale.
     */
    private void loadPlaylist(long l) {
        Intent intent = new Intent("com.Pelnotix.Music.Radio.Online.Radio168887.PlaylistManager.action.LOAD", null, this, Radio168887_PlaylistManager.class);
        intent.putExtra("com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.FILENAME", "Radio168887_playlist.json");
        intent.putExtra("com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.MAX_AGE_MILLISECS", l);
        startService(intent);
    }

    /**
     * Refresh the list view adapter using the current playlist and restore the
     * saved list position.
     */
    void refreshListAdapter(ListView listview) {
        if (listview != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio168887));
            } else {
                PlaylistAdapter playlistadapter = (PlaylistAdapter) getListAdapter();
                if (playlistadapter != null) {
                    playlistadapter.setPlaylist(playlist);
                }
            }
            SharedPreferences sharedpreferences = getPreferences(0);
            if (sharedpreferences != null) {
                int i = sharedpreferences.getInt("listIndex", 0);
                int j = sharedpreferences.getInt("listTop", 0);
                // Restores the position written by saveListPosition: first visible index and that
                // row's top offset in pixels.
                getListView().setSelectionFromTop(i, j);
            }
            // Runs only once, on a launch without saved state, and only after the service is bound
            // and a playlist exists. It starts the first track if the service asks for auto play,
            // or if the service is active on some other playlist.
            if (pendingRestore && playlist != null && audioService != null) {
                boolean flag1 = playlist.isSameAs(audioService.getPlaylist());
                boolean flag = false;
                if (audioService.isIdle()) {
                    flag = true;
                } else if (audioService.hasTrack() && !flag1) {
                    flag = true;
                }
                if (flag) {
                    playItemAt(0);
                }
                // Cleared here so later reloads of the playlist never restart playback.
                pendingRestore = false;
            }
        }
    }

    void postTrackInfo(AudioItem audioitem, ItemResult streaminfo) {
        // The task and item are cleared before posting so a later prepare of dialog 3 starts a new
        // lookup instead of reusing them.
        trackInfoTask = null;
        trackInfoItem = null;
        if (mainHandler != null) {
            mainHandler.post(new TrackInfoReadyRunnable(this, audioitem, streaminfo));
        }
    }

    /**
     * Fill the track info fields from the item and, if available, the stream
     * metadata.
     */
    void applyTrackInfo(AudioItem audioitem, ItemResult streaminfo) {
        // ItemResult.empty() is compared by reference and means no metadata; then only the title
        // is shown and the stream section stays empty, which hides it in the dialog.
        if (streaminfo != null && streaminfo != ItemResult.empty()) {
            String separator = System.getProperty("line.separator");
            if (streaminfo.getSongTitle().length() > 0) {
                // The current song goes below the station title after a blank line.
                trackInfoTitle = audioitem.getTitle() + separator + separator + streaminfo.getSongTitle();
            } else {
                trackInfoTitle = audioitem.getTitle();
            }
            trackInfoShoutcast = new StringBuilder()
                    .append(streaminfo.getStatus() != 0 ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline)).append(separator)
                    .append(getString(R.string.metadata_current_listeners,
                            Integer.valueOf(streaminfo.getCurrentListeners()),
                            Integer.valueOf(streaminfo.getUniqueListeners()))).append(separator)
                    .append(getString(R.string.metadata_peak_listeners,
                            Integer.valueOf(streaminfo.getPeakListeners()))).append(separator)
                    .append(getString(R.string.metadata_max_listeners,
                            Integer.valueOf(streaminfo.getMaxListeners()))).append(separator)
                    .append(getString(R.string.metadata_bitrate,
                            Integer.valueOf(streaminfo.getBitrate()))).toString();
        } else {
            trackInfoTitle = audioitem.getTitle();
            trackInfoShoutcast = "";
        }
        // Artist, album and year are always cleared here, so their rows are hidden in the dialog
        // for items filled by this method.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = audioitem.getDescription();
    }

    /**
     * Applies the mode to the activity's playlist and to the service's own playlist, since they
     * may be different objects, then stores the mode name under PLAYLIST_MODE.
     */
    private void setPlaylistMode(PlaylistMode playlistmode, String s) {
        if (playlist != null) {
            playlist.setPlaylistMode(playlistmode);
        }
        Playlist playlist1 = null;
        if (audioService != null) {
            playlist1 = audioService.getPlaylist();
        }
        if (playlist1 != null) {
            playlist1.setPlaylistMode(playlistmode);
        }
        SharedPreferences sharedpreferences = getSharedPreferences("com.Pelnotix.Music.Radio.Online.AudioActivity", 0);
        if (sharedpreferences != null) {
            android.content.SharedPreferences.Editor editor = sharedpreferences.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", playlistmode.name());
                editor.commit();
            }
        }
        if (s != null && s.length() > 0) {
            showToast(s);
        }
    }

    /**
     * Applies the repeat mode to the service and the activity's playlist and stores its name under
     * REPEAT_MODE. An empty or null message shows no toast.
     */
    private void setRepeatMode(RepeatMode repeatmode, String s) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatmode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(repeatmode);
        }
        SharedPreferences sharedpreferences = getSharedPreferences("com.Pelnotix.Music.Radio.Online.AudioActivity", 0);
        if (sharedpreferences != null) {
            android.content.SharedPreferences.Editor editor = sharedpreferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatmode.name());
                editor.commit();
            }
        }
        if (s != null && s.length() > 0) {
            showToast(s);
        }
    }

    /**
     * Shows the pause button only when playing and the service is playing this activity's
     * playlist; otherwise the play button is shown. 8 is GONE and 0 is VISIBLE.
     */
    void updatePlayPauseButtons(boolean flag) {
        boolean flag1;
        if (flag && isPlayingThisPlaylist()) {
            flag1 = true;
        } else {
            flag1 = false;
        }
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (flag1) {
                playButton.setVisibility(8);
            } else {
                playButton.setVisibility(0);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (flag1) {
                pauseButton.setVisibility(0);
            } else {
                pauseButton.setVisibility(8);
            }
        }
    }

    /**
     * Whether the given path has a file in the audio cache.
     */
    boolean isTrackCached(String s) {
        return audioCacheService != null && s != null && s.length() > 0
                && new File(audioCacheService.getFilePath(s)).exists();
    }

    /**
     * True for a non-null path not equal to lastBad7Html; a null path always gives false.
     */
    boolean isDifferentFromLastHtml(String s) {
        boolean flag = false;
        if (s != null && !s.equals(lastBad7Html)) {
            flag = true;
        }
        return flag;
    }

    /**
     * Starts the playback service, setting it to play the track at the given index in the list view. If the
     * service is not bound yet, also binds to it.
     *
     * @param i index of the track to play
     */
    void playItemAt(int i) {
        if (playlist != null) {
            playlist.setCurrentIndex(i);
        }
        if (((AudioItem) getListAdapter().getItem(i)) != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.refresh();
                audioService.setAutoResume(false);
                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("com.Pelnotix.Music.Radio.Online.extra.TRACK_INDEX", i);
                startService(intent);
                // Clearing the cached title view makes refreshPlaybackUi fetch the now playing
                // text again.
                trackTitleView = null;
                // When unbound, the start intent is also used to bind; the UI refresh then waits
                // for the connection.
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
            if (current != null) {
                Playlist.prepare();
                if (!current.isEqualTo(playlist)) {
                    if (!current.isSameAs(newPlaylist)) {
                        return;
                    }
                    int k = current.getCurrentIndex();
                    // The stored index is trusted only while it still points at the item the
                    // service is playing; otherwise the item is looked up in the new playlist.
                    if (k == -1 || !AudioItem.isSame(current.getItem(k), audioService.getCurrentItem())) {
                        AudioItem audioitem = audioService.getCurrentItem();
                        if (audioitem != null) {
                            k = newPlaylist.indexOf(audioitem);
                            if (k == -1) {
                                k = newPlaylist.indexOfUri(audioitem.getUri());
                            }
                        } else {
                            k = -1;
                        }
                    }
                    // An index of -1 from a failed lookup leaves the new playlist's current index
                    // unchanged.
                    if (newPlaylist.isValidIndex(k)) {
                        newPlaylist.setCurrentIndex(k);
                    }
                }
                // The playback state is copied so the list shows the right state for the current
                // item.
                newPlaylist.setPlaybackState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.refresh();
        }
    }

    /**
     * One Toast is reused so quick mode changes replace the message rather than queue several
     * toasts.
     */
    private void showToast(String s) {
        if (s != null) {
            if (s.length() > 0) {
                if (statusToast == null) {
                    statusToast = Toast.makeText(this, "", 0);
                }
                if (statusToast != null) {
                    statusToast.setText(s);
                    statusToast.show();
                }

            }
        }
    }

    /**
     * Accepts only TYPE_RINGTONE, TYPE_NOTIFICATION and TYPE_ALARM; any other type throws
     * IllegalArgumentException.
     */
    private String getRingtoneTypeName(int i) {
        switch (i) {
            case RingtoneManager.TYPE_RINGTONE:
                return getString(R.string.ringtone);
            case RingtoneManager.TYPE_NOTIFICATION:
                return getString(R.string.notification_sound);
            case RingtoneManager.TYPE_ALARM:
                return getString(R.string.alarm_sound);
            default:
                throw new IllegalArgumentException((new StringBuilder("Invalid type: ")).append(i).toString());
        }
    }

    /**
     * Set the string for the current time.
     */
    void setCurrentTimeText(String s) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(s);
        }
    }

    /**
     * Set the string for the track title.
     */
    final void setTrackTitle(String s) {
        // The text is stored even when the view is missing, so it can be saved and restored in the
        // instance state.
        statusText = s;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(s);
        }
    }

    /**
     * Ask the playlist manager to expand the playlist from the bundled track
     * resources.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.Pelnotix.Music.Radio.Online.Radio168887.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio168887_PlaylistManager.class);
        String s = "Radio168887/radio_playlist_464002_378700_168887";
        Playlist build = new PlaylistExpander(this).setFolder(s).setExpandPolicy(ExpandPolicy.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
        if (build != null) {
            Radio168887_PlaylistManager.setCurrentPlaylist(build);
            intent.putExtra("com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.FILES_RES_ID", R.array.Radio168887_track_files);
            intent.putExtra("com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio168887_track_titles);
            intent.putExtra("com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio168887_track_descriptions);
            intent.putExtra("com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio168887_track_types);
            intent.putExtra("com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.FILENAME", "Radio168887_playlist.json");
            intent.putExtra("com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            // If the menu is not built yet, the spinner is queued and shown in
            // onCreateOptionsMenu.
            showRefreshProgress();
            return;
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, 1).show();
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
        PlaylistMode playlistmode = null;
        if (playlistmode == null) {
            if (playlist != null) {
                playlistmode = playlist.getPlaylistMode();
            } else if (audioService != null) {
                playlistmode = audioService.getPlaylistMode();
            } else {
                playlistmode = PlaylistMode.SEQUENTIAL;
            }
        }
        return playlistmode;
    }

    /**
     * Save list offset and height of first item, for restoring later.
     */
    private void saveListPosition() {
        int top = 0;
        int i = getListView().getFirstVisiblePosition();
        View view = getListView().getChildAt(0);
        if (view != null) {
            top = view.getTop();
        }
        SharedPreferences sharedpreferences = getPreferences(0);
        if (sharedpreferences != null) {
            android.content.SharedPreferences.Editor editor = sharedpreferences.edit();
            if (editor != null) {
                editor.putInt("listIndex", i);
                editor.putInt("listTop", top);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlaybackState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    final boolean isPlayingThisPlaylist() {
        boolean flag1 = false;
        boolean flag = flag1;
        if (audioService != null) {
            flag = flag1;
            if (playlist != null) {
                flag = playlist.isSameAs(audioService.getPlaylist());
            }
        }
        return flag;
    }

    /**
     * Despite its name this returns true when the device has a phone type or no telephony manager,
     * and that result gates the ringtone option.
     */
    private boolean isWifiOnlyDevice() {
        TelephonyManager telephonymanager = (TelephonyManager) getSystemService("phone");
        return telephonymanager == null || telephonymanager.getPhoneType() != 0;
    }

    private Intent createShareIntent() {
        String s = "";
        // Without a loaded track in the service, the text comes from the playlist's current item.
        // Otherwise the service's now playing text is used, except for the no_track placeholder.
        if (audioService == null || !audioService.hasTrack()) {
            if (playlist != null) {
                if (playlist.getCurrentIndex() != -1) {
                    s = buildNowPlayingText(playlist.getCurrentItem());
                }
            }
        } else {
            String s1 = audioService.getNowPlayingText();
            if (s1 != null && s1.length() > 0 && !s1.equals(getString(R.string.no_track))) {
                s = getString(R.string.listening_to, new Object[]{
                        s1
                });
            }
            AudioItem audioitem = audioService.getCurrentItem();
            if (audioitem != null && audioitem.shouldShowUri()) {
                if (s.length() > 0) {
                    s = (new StringBuilder(String.valueOf(s))).append(" ").toString();
                }
                s = (new StringBuilder(String.valueOf(s))).append(audioitem.getUri()).toString();
            }
        }
        // Falls back to the app title so the shared text is never empty.
        if (s.length() == 0) {
            s = getString(R.string.listening_to, new Object[] {
                ActivityUtils.getStationName(this, themeIndex)
            });
        }
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/plain");
        intent.putExtra("android.intent.extra.TEXT", s);
        return intent;
    }

    /**
     * Show the progress indicator in the action bar.
     */
    private void showRefreshProgress() {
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
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        progressWhenReady = false;
    }

    /**
     * Stop the paused-state indicator and show the current time.
     */
    void stopPauseIndicator() {
        // The time view is made visible again in case the pause indicator hid it.
        if (progressTimer != null && currentTimeView != null) {
            progressTimer.stopBlinking();
            currentTimeView.setVisibility(0);
        }
    }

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
            if (isPlayingThisPlaylist()) {
                if (audioService.hasTrack()) {
                    // The title is fetched only when the cached view was cleared, so text set by
                    // broadcasts is not overwritten.
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int i = audioService.getPosition();
                    if (i != -1) {
                        setCurrentTimeText(TimeFormatter.format(i));
                    } else {
                        setCurrentTimeText("0:00");
                    }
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
        Radio168887_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    @Override
    protected void onActivityResult(int i, int j, Intent intent) {
        super.onActivityResult(i, j, intent);
    }

    @Override
    public void onBackPressed() {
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
            int i = view.getId();
            if (i == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    // Resumes at the playlist's current index, or index 0 without a playlist.
                    // Player type 3 matches the value used when binding in onStart.
                    intent.putExtra("com.Pelnotix.Music.Radio.Online.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.Pelnotix.Music.Radio.Online.extra.PLAYER_TYPE", 3);
                    startService(intent);
                }
            } else if (i == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
            } else if (i == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
            } else if (i == R.id.prev) {
                // When the service plays another playlist, prev and next only move the selection
                // here and refresh the list without starting playback.
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.moveToPrevious();
                    BaseAdapter baseadapter = (BaseAdapter) getListAdapter();
                    if (baseadapter != null) {
                        baseadapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, 1).show();
                }
            } else if (i == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.moveToNext(AdvanceReason.MANUAL);
                    BaseAdapter baseadapter1 = (BaseAdapter) getListAdapter();
                    if (baseadapter1 != null) {
                        baseadapter1.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, 1).show();
                }
            } else if (i == R.id.indicator_shuffle_box) {
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (i == R.id.indicator_repeat_box) {
                // The switch is on the stored repeat mode, so each tap moves to the next mode.
                switch (RepeatMode.valueOf(getSharedPreferences("com.Pelnotix.Music.Radio.Online.AudioActivity", 0).getString("REPEAT_MODE", RepeatMode.OFF.name()))) {
                    default:
                        break;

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
    public boolean onContextItemSelected(android.view.MenuItem menuitem) {
        boolean flag;
        int i = menuitem.getItemId();
        if (i == -1) {
            flag = super.onContextItemSelected(menuitem);
        } else {
            // Item ids are adapter positions; listOffset turns them into playlist indexes. Group
            // ids choose the action, and id -1 is handled by the superclass.
            i += listOffset;
            switch (menuitem.getGroupId()) {
                case 1:
                    if (ringtoneEnabled) {
                        setAsRingtoneType(i, 1);
                    }
                    break;

                case 2:
                    if (notificationEnabled) {
                        setAsRingtoneType(i, 2);
                    }
                    break;

                case 3:
                    if (alarmEnabled) {
                        // Group 3 maps to RingtoneManager.TYPE_ALARM, which is 4.
                        setAsRingtoneType(i, 4);
                    }
                    break;

                case 4:
                    if (shareEnabled) {
                        Intent intent = null;
                        if (playlist != null) {
                            AudioItem audioitem = playlist.getItem(i);
                            if (audioitem != null) {
                                String s6 = buildNowPlayingText(audioitem);
                                String s = s6;
                                if (s6.length() == 0) {
                                    s = getString(R.string.listening_to, new Object[] {
                                        ActivityUtils.getStationName(this, themeIndex)
                                    });
                                }
                                intent = new Intent("android.intent.action.SEND");
                                intent.setType("text/plain");
                                intent.putExtra("android.intent.extra.TEXT", s);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, 1).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, 1).show();
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;

                case 6:
                    if (playlist != null) {
                        AudioItem audioitem1 = playlist.getItem(i);
                        if (audioitem1 != null) {
                            audioitem1.getType().isLiveStream();
                            trackInfoItem = audioitem1;
                            // Dialog 3 is the progress dialog; its prepare step starts the
                            // metadata lookup for trackInfoItem.
                            showDialog(3);
                        }
                    }
                    break;

                // Groups 11 and 12 download cacheable non-live items, with and without auto play.
                // Without a bound cache service the download is sent as an intent instead.
                case 11:
                    if (playlist != null) {
                        AudioItem audioitem2 = playlist.getItem(i);
                        if (audioitem2 != null && audioitem2.isDownloadable()) {
                            if (!audioitem2.getType().isLiveStream()) {
                                if (audioCacheService != null) {
                                    audioCacheService.download(audioitem2.getUri(), false, true);
                                } else {
                                    Intent intent1 = new Intent("com.Pelnotix.Music.Radio.Online.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                    intent1.putExtra("com.Pelnotix.Music.Radio.Online.extra.FROM_URI", audioitem2.getUri());
                                    intent1.putExtra("com.Pelnotix.Music.Radio.Online.extra.AUTOPLAY", true);
                                    startService(intent1);
                                }
                            }
                        }
                    }
                    break;

                case 12:
                    if (playlist != null) {
                        AudioItem audioitem3 = playlist.getItem(i);
                        if (audioitem3 != null && audioitem3.isDownloadable()) {
                            if (!audioitem3.getType().isLiveStream()) {
                                if (audioCacheService != null) {
                                    audioCacheService.download(audioitem3.getUri(), false, false);
                                } else {
                                    Intent intent2 = new Intent("com.Pelnotix.Music.Radio.Online.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                    intent2.putExtra("com.Pelnotix.Music.Radio.Online.extra.FROM_URI", audioitem3.getUri());
                                    intent2.putExtra("com.Pelnotix.Music.Radio.Online.extra.AUTOPLAY", false);
                                    startService(intent2);
                                }
                            }
                        }
                    }
                    break;

                case 13:
                    if (playlist != null && audioCacheService != null) {
                        AudioItem audioitem4 = playlist.getItem(i);
                        if (audioitem4 != null) {
                            audioCacheService.cancelDownload(audioitem4.getUri());
                        }
                    }
                    break;

                case 14:
                    playItemAt(i);
                    break;

                case 15:
                    playItemAt(i);
                    break;

                case 16:
                    // Pause and stop apply only when the chosen row is the current track of the
                    // playlist the service is playing.
                    if (audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(i)) {
                        audioService.refresh();
                        audioService.setAutoResume(false);
                        startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                    }
                    break;

                case 17:
                    if (audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(i)) {
                        audioService.refresh();
                        audioService.setAutoResume(false);
                        startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                    }
                    break;

                case 18:
                    if (audioService != null && playlist != null) {
                        boolean changed;
                        // For the current track the player is released before the cache entry is
                        // set to state 0; other rows only get their cache state reset, and that
                        // needs the cache service.
                        if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(i)) {
                            audioService.refresh();
                            audioService.setAutoResume(false);
                            audioService.rewind();
                            if (audioCacheService != null) {
                                audioCacheService.setPosition(playlist.getItemUri(i), 0);
                            }
                            changed = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setPosition(playlist.getItemUri(i), 0);
                            changed = true;
                        } else {
                            changed = false;
                        }
                        if (changed) {
                            BaseAdapter baseadapter = (BaseAdapter) getListAdapter();
                            if (baseadapter != null) {
                                baseadapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;

                case 19:
                    if (playlist != null) {
                        AudioItem audioitem5 = playlist.getItem(i);
                        if (audioitem5 != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteCachedFile(audioitem5.getUri());
                            } else {
                                Intent intent3 = new Intent("com.Pelnotix.Music.Radio.Online.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                intent3.putExtra("com.Pelnotix.Music.Radio.Online.extra.FROM_URI", audioitem5.getUri());
                                startService(intent3);
                            }
                        }
                    }
                    break;

                default:
                    return super.onContextItemSelected(menuitem);
            }
            flag = true;
        }
        return flag;
    }




    @Override
    public void onCreate(Bundle bundle) {
        int i = -1;
        super.onCreate(bundle);
        setContentView(R.layout.audio_list);
        ViewStub viewstub = (ViewStub) findViewById(R.id.music_controls);
        if (viewstub != null) {
            viewstub.setLayoutResource(R.layout.radio_controls);
            // An inflated id of -1 leaves the inflated controls with the layout's own id.
            viewstub.setInflatedId(-1);
            View view = viewstub.inflate();
            if (view == null) {
                viewstub.setVisibility(8);
            } else {
                TextView textview = (TextView) view.findViewById(R.id.track_title);
                if (textview != null) {
                    try {
                        textview.setTextColor(android.graphics.Color.parseColor("#bebebe"));
                    } catch (IllegalArgumentException illegalargumentexception) {
                    }
                }
            }
        }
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
        if (themeIndex == i) {
            themeIndex = ActivityUtils.getThemeId(this);
        }
        ActionBar actionbar = getSupportActionBar();
        if (actionbar != null) {
            ActivityUtils.setupActionBar(actionbar, false, sTitleHelper.getScreenTitle(this, "list"));
            ActivityUtils.applyTheme(this, actionbar, themeIndex);
        }
        ListView listview = getListView();
        registerForContextMenu(listview);
        boolean trackInfoPending;
        // After a restart the track info dialog state and texts come back from the bundle; a saved
        // trackInfoItem means a lookup was still running.
        if (bundle == null) {
            trackInfoPending = false;
        } else {
            boolean flag1 = showingTrackInfo = bundle.getBoolean("ShowingTrackInfo");
            lastBad7Html = bundle.getString("LastBad7Html");
            trackInfoItem = (AudioItem) bundle.getParcelable("GettingTrackInfo");
            trackInfoPending = flag1;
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
        boolean flag2;
        if (bundle == null) {
            flag2 = true;
        } else {
            flag2 = false;
        }
        pendingRestore = flag2;
        // If the manager is still loading or expanding, the result comes later through the
        // receiver, so no new load starts here.
        if (!Radio168887_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio168887_track_types, R.array.Radio168887_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                long l;
                // A pending or shown track info dialog forces a fresh load (age 0); otherwise a
                // cached playlist up to 24 hours old is accepted.
                if (showingTrackInfo || trackInfoPending) {
                    l = 0L;
                } else {
                    l = 0x5265c00L;
                }
                loadPlaylist(l);
            } else {
                // A playlist that is not expandable is built straight from the resource arrays and
                // shown at once.
                String s1 = "Radio168887/radio_playlist_464002_378700_168887";
                playlist = (new PlaylistExpander(this)).setFolder(s1).setResources(this, R.array.Radio168887_track_files, R.array.Radio168887_track_titles, R.array.Radio168887_track_descriptions, R.array.Radio168887_track_types).setExpandPolicy(ExpandPolicy.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
                refreshListAdapter(listview);
            }
        } else {
            if (bundle == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Radio168887_track_types, R.array.Radio168887_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Radio168887_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }
        // 3 is AudioManager.STREAM_MUSIC, so the volume keys change music volume.
        setVolumeControlStream(3);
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
    public void onCreateContextMenu(ContextMenu contextmenu, View view, ContextMenu.ContextMenuInfo contextmenuinfo) {
        super.onCreateContextMenu(contextmenu, view, contextmenuinfo);
        AdapterView.AdapterContextMenuInfo adaptercontextmenuinfo = (AdapterView.AdapterContextMenuInfo) contextmenuinfo;
        // Menu item ids hold the adapter position; onContextItemSelected adds listOffset back.
        int i = listOffset;
        int j = adaptercontextmenuinfo.position;
        int k = j + i;
        if (playlist != null) {
            if (playlist.isValidIndex(k)) {
                AudioItem audioitem = playlist.getItem(k);
                if (audioitem != null) {
                    contextmenu.setHeaderTitle(audioitem.getTitle());
                    contextmenu.add(6, adaptercontextmenuinfo.position, 0, R.string.audio_context_menu_track_info);
                } else {
                    contextmenu.setHeaderTitle(R.string.audio_context_menu_title);
                }
                if (ringtoneEnabled && isWifiOnlyDevice()) {
                    contextmenu.add(1, adaptercontextmenuinfo.position, 0, R.string.audio_context_menu_ringtone);
                }
                if (notificationEnabled) {
                    contextmenu.add(2, adaptercontextmenuinfo.position, 0, R.string.audio_context_menu_notification_sound);
                }
                if (alarmEnabled) {
                    contextmenu.add(3, adaptercontextmenuinfo.position, 0, R.string.audio_context_menu_alarm_sound);
                }
                if (shareEnabled) {
                    contextmenu.add(4, adaptercontextmenuinfo.position, 0, R.string.audio_context_menu_share);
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

            case 3:
                ProgressDialog progressdialog = new ProgressDialog(this);
                progressdialog.setMessage(getString(R.string.getting_track_info));
                progressdialog.setIndeterminate(true);
                progressdialog.setOnCancelListener(new CancelTaskOnCancelListener(this));
                return progressdialog;

            case 2:
                LayoutInflater layoutinflater = LayoutInflater.from(this);
                trackInfoView = layoutinflater.inflate(R.layout.audio_track_info, null);
                return new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DismissFlagClickListener(this))
                        .setOnCancelListener(new DismissFlagCancelListener(this))
                        .create();
        }
        return super.onCreateDialog(id);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuinflater = getSupportMenuInflater();
        menuinflater.inflate(R.menu.radio_list_options_menu, menu);
        if (shareMenuEnabled) {
            MenuItem menuitem_1 = menu.findItem(R.id.share);
            if (menuitem_1 != null) {
                // The share provider is only set up when shareMenuEnabled; otherwise the share
                // item is removed from the menu.
                ShareActionProvider shareactionprovider = (ShareActionProvider) menuitem_1.getActionProvider();
                if (shareactionprovider != null) {
                    shareactionprovider.setShareHistoryFileName("share_history.xml");
                    shareactionprovider.setShareIntent(createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        menuinflater.inflate(R.menu.default_options_menu, menu);
        // refreshMenuItem exists only when a refresh action is needed, and a spinner queued
        // through progressWhenReady is shown now that it exists.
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
        AudioService audioservice = audioService;
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        trackInfoItem = null;
        audioService = null;
        if (albumArtView != null) {
            albumArtView.setImageDrawable(null);
            albumArtView.setBackgroundDrawable(null);
            albumArtView = null;
        }
    }

    @Override
    protected void onListItemClick(ListView listview, View view, int i, long l) {
        int j = listOffset + i;
        // Negative playlist indexes, possible with an offset, are ignored.
        if (j >= 0) {
            playItemAt(j);
        }
        super.onListItemClick(listview, view, i, l);
    }

    /**
     * Handles action bar and options menu selections.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuitem) {
        boolean flag = true;
        // Shuffle items return false so ActivityUtils or the superclass can also handle them, for
        // example to update check states.
        int i = menuitem.getItemId();
        switch (i) {
            default:
                flag = false;
                break;

            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, 1).show();
                break;

            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                break;

            case R.id.refresh:
                saveListPosition();
                expandPlaylist();
                break;

            case R.id.share:
                startActivity(createShareIntent());
                break;

            case R.id.shuffle_mode_on:
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                flag = false;
                break;

            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                flag = false;
                break;

            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                } else {
                    flag = false;
                }
                break;

            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                } else {
                    flag = false;
                }
                break;

            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                } else {
                    flag = false;
                }
                break;
        }
        if (!flag) {
            flag = ActivityUtils.handleOptionsItem(this, menuitem) || super.onOptionsItemSelected(menuitem);
        }
        return flag;
    }

    @Override
    protected void onPause() {
        AdManager.onPause(this);
        super.onPause();
        saveListPosition();
        retainingConfig = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        // Each field shows its heading, divider and text only when the value is not empty; an
        // empty title shows the track_has_no_title text.
        if (id == 2) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView textview = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (textview != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        textview.setText(trackInfoTitle);
                    } else {
                        textview.setText(getString(R.string.track_has_no_title));
                    }
                }
                View view = trackInfoView.findViewById(R.id.artist_heading);
                View view1 = trackInfoView.findViewById(R.id.artist_line);
                TextView textview1 = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (view != null) {
                        view.setVisibility(0);
                    }
                    if (view1 != null) {
                        view1.setVisibility(0);
                    }
                    if (textview1 != null) {
                        textview1.setText(trackInfoArtist);
                        textview1.setVisibility(0);
                    }
                } else {
                    if (view != null) {
                        view.setVisibility(8);
                    }
                    if (view1 != null) {
                        view1.setVisibility(8);
                    }
                    if (textview1 != null) {
                        textview1.setVisibility(8);
                    }
                }
                view = trackInfoView.findViewById(R.id.album_heading);
                view1 = trackInfoView.findViewById(R.id.album_line);
                textview1 = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (view != null) {
                        view.setVisibility(0);
                    }
                    if (view1 != null) {
                        view1.setVisibility(0);
                    }
                    if (textview1 != null) {
                        textview1.setText(trackInfoAlbum);
                        textview1.setVisibility(0);
                    }
                } else {
                    if (view != null) {
                        view.setVisibility(8);
                    }
                    if (view1 != null) {
                        view1.setVisibility(8);
                    }
                    if (textview1 != null) {
                        textview1.setVisibility(8);
                    }
                }
                view = trackInfoView.findViewById(R.id.year_heading);
                view1 = trackInfoView.findViewById(R.id.year_line);
                textview1 = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (view != null) {
                        view.setVisibility(0);
                    }
                    if (view1 != null) {
                        view1.setVisibility(0);
                    }
                    if (textview1 != null) {
                        textview1.setText(trackInfoYear);
                        textview1.setVisibility(0);
                    }
                } else {
                    if (view != null) {
                        view.setVisibility(8);
                    }
                    if (view1 != null) {
                        view1.setVisibility(8);
                    }
                    if (textview1 != null) {
                        textview1.setVisibility(8);
                    }
                }
                view = trackInfoView.findViewById(R.id.shoutcast_heading);
                view1 = trackInfoView.findViewById(R.id.shoutcast_line);
                textview1 = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (view != null) {
                        view.setVisibility(0);
                    }
                    if (view1 != null) {
                        view1.setVisibility(0);
                    }
                    if (textview1 != null) {
                        textview1.setText(trackInfoShoutcast);
                        textview1.setVisibility(0);
                    }
                } else {
                    if (view != null) {
                        view.setVisibility(8);
                    }
                    if (view1 != null) {
                        view1.setVisibility(8);
                    }
                    if (textview1 != null) {
                        textview1.setVisibility(8);
                    }
                }
                View view2 = trackInfoView.findViewById(R.id.description_heading);
                view = trackInfoView.findViewById(R.id.description_line);
                textview1 = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (view2 != null) {
                        view2.setVisibility(0);
                    }
                    if (view != null) {
                        view.setVisibility(0);
                    }
                    if (textview1 != null) {
                        textview1.setText(trackInfoDescription);
                        textview1.setVisibility(0);
                        ScrollView scrollview = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollview != null) {
                            // Posted so the saved scroll position is applied after the dialog has
                            // laid out its text.
                            scrollview.post(new ScrollToPositionRunnable(this, scrollview));
                        }
                    }
                } else {
                    if (view2 != null) {
                        view2.setVisibility(8);
                    }
                    if (view != null) {
                        view.setVisibility(8);
                    }
                    if (textview1 != null) {
                        textview1.setVisibility(8);
                    }
                }
            }
        } else if (id == 3) {
            AudioItem audioitem = trackInfoItem;
            if (audioitem != null) {
                // Live streams query stream metadata unless the path equals lastBad7Html, in which
                // case empty info is posted at once.
                if (audioitem.getType().isLiveStream()) {
                    if (isDifferentFromLastHtml(audioitem.getUri())) {
                        trackInfoItem = audioitem;
                        final ItemLoadCallback metadataResultReceiver = new ItemLoadCallback(this, audioitem);
                        MetadataTask2 metadatatask2 = new MetadataTask2(metadataResultReceiver);
                        trackInfoTask = metadatatask2;
                        String as[] = new String[1];
                        as[0] = audioitem.getUri();
                        metadatatask2.execute(as);
                    } else {
                        ItemResult streaminfo = ItemResult.empty();
                        postTrackInfo(audioitem, streaminfo);
                    }
                    return;
                }
                trackInfoItem = audioitem;
                final ItemInfoCallback metadataResultReceiver_1 = new ItemInfoCallback(this, audioitem);
                if (audioitem.isAsset()) {
                    final MetadataTask metadatatask = new MetadataTask(metadataResultReceiver_1);
                    trackInfoTask = metadatatask;
                    try {
                        String s2 = audioitem.getUri();
                        String s3 = playlist != null ? playlist.getFolder() : "Radio168887/radio_playlist_464002_378700_168887";
                        // Asset paths are relative to the playlist folder when one is set.
                        if (s3 != null && !"".equals(s3)) {
                            s2 = (new StringBuilder(String.valueOf(s3))).append("/").append(s2).toString();
                        }
                        AssetFileDescriptor assetfiledescriptor = getAssets().openFd(s2);
                        AssetFileDescriptor assetfiledescriptor1[] = new AssetFileDescriptor[1];
                        assetfiledescriptor1[0] = assetfiledescriptor;
                        metadatatask.execute(assetfiledescriptor1);
                    } catch (IOException ioexception) {
                        ioexception.printStackTrace();
                        trackInfoTask = null;
                        trackInfoItem = null;
                        if (mainHandler != null) {
                            mainHandler.post(new ItemInfoRunnable(this, audioitem));
                        }
                    }
                } else {
                    final StreamLoadTask streamloadtask = new StreamLoadTask(metadataResultReceiver_1);
                    trackInfoTask = streamloadtask;
                    streamloadtask.execute(new String[] {
                        audioitem.getUri()
                    });
                }
            } else if (mainHandler != null) {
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
        // On return, a playlist the manager reports as expanded is expanded again, and a saved one
        // is loaded if it is under 24 hours old.
        if (playlistExpandable) {
            AdManager.onRestart();
            PlaylistStatus playliststatus = Radio168887_PlaylistManager.readStatus(this);
            if (playliststatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (playliststatus == PlaylistStatus.SAVED) {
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
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        AdManager.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Save the list state and the state of the track info dialog.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // The list state is saved in the bundle and also kept in the field.
        listState = getListView().onSaveInstanceState();
        bundle.putParcelable("listState", listState);
        if (trackInfoItem != null) {
            bundle.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        bundle.putString("LastBad7Html", lastBad7Html);
        bundle.putBoolean("ShowingTrackInfo", showingTrackInfo);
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
        boolean flag = true;
        AdManager.onStart(this);
        ActivityUtils.updateActionBar(getSupportActionBar(), themeIndex);
        playerType = PodcastPreferences.getDefaultPlayMode(this);
        // bindRequested stops a second bind while the first is still pending; onStop clears it on
        // unbind.
        if (!serviceConnected && !bindRequested) {
            bindRequested = flag;
            Intent intent = new Intent("com.Pelnotix.Music.Radio.Online.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.Pelnotix.Music.Radio.Online.extra.PLAYER_TYPE", 3);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        // Each receiver is registered once per start and removed in onStop, since the null checks
        // guard against registering twice.
        if (audioServiceReceiver == null) {
            IntentFilter intentfilter = new IntentFilter("com.Pelnotix.Music.Radio.Online.broadcast.STATE_CHANGED");
            intentfilter.addAction("com.Pelnotix.Music.Radio.Online.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentfilter.addAction("com.Pelnotix.Music.Radio.Online.broadcast.POSITION_CHANGED");
            intentfilter.addAction("com.Pelnotix.Music.Radio.Online.broadcast.TRACK_CHANGED");
            intentfilter.addAction("com.Pelnotix.Music.Radio.Online.broadcast.ERROR");
            intentfilter.addCategory("android.intent.category.DEFAULT");
            audioServiceReceiver = new Radio168887$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, intentfilter);
            }
        }
        if (setRingtoneReceiver == null) {
            IntentFilter intentfilter1 = new IntentFilter("com.Pelnotix.Music.Radio.Online.SetRingtoneService.RINGTONE_SET");
            intentfilter1.addAction("com.Pelnotix.Music.Radio.Online.SetRingtoneService.ERROR");
            intentfilter1.addCategory("android.intent.category.DEFAULT");
            setRingtoneReceiver = new Radio168887$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, intentfilter1);
            }
        }
        if (playlistManagerReceiver == null) {
            IntentFilter intentfilter2 = new IntentFilter("com.Pelnotix.Music.Radio.Online.Radio168887.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentfilter2.addAction("com.Pelnotix.Music.Radio.Online.Radio168887.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentfilter2.addAction("com.Pelnotix.Music.Radio.Online.Radio168887.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentfilter2.addAction("com.Pelnotix.Music.Radio.Online.Radio168887.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentfilter2.addAction("com.Pelnotix.Music.Radio.Online.Radio168887.PlaylistManager.broadcast.ERROR");
            intentfilter2.addCategory("android.intent.category.DEFAULT");
            playlistManagerReceiver = new Radio168887$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, intentfilter2);
            }
        }
        refreshPlaybackUi();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Saves the playlist unless the manager is already saving or expanding it.
        if (playlistExpandable && !Radio168887_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (pendingTask != null) {
            pendingTask.cancel(true);
            pendingTask = null;
        }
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
        // Cached views are dropped so they are looked up again after the next start.
        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();
        AdManager.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService audioservice = audioService;
    }
}
