/*
 * Runs a list screen for one radio station's playlist and drives a separately bound audio service
 * through intents. onCreate builds the controls, then either asks Radio94504_PlaylistManager to
 * load a saved JSON playlist or builds one directly from resource arrays. The manager answers
 * through PlaylistManagerReceiver, which installs the playlist and syncs it into the service.
 * onStart binds the service and registers three receivers that keep the buttons, clock and title
 * in step with playback; onStop saves, unbinds and unregisters them, so the screen follows
 * playback only between those two calls. List clicks, the control buttons, the context menu and
 * the options menu become service intents, local playlist moves or cache requests, and background
 * tasks fill a track-info dialog.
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

public class Radio94504 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Main-thread handler used to post metadata results and error updates back to the UI.
     */
    private final Handler handler = new Handler();
    private MenuItem refreshItem;
    /**
     * List scroll state from the saved bundle. onResume applies it once and then clears it.
     */
    private Parcelable listState;
    /**
     * The running track-info fetch, which onDestroy cancels.
     */
    TrackInfoTask infoTask;
    /**
     * The item whose info progress dialog 3 is fetching. It is saved across recreation under the
     * key GettingTrackInfo.
     */
    AudioItem pendingItem;
    /**
     * The screen's playlist. It stays null until onCreate builds it or the playlist manager
     * delivers one.
     */
    Playlist playlist;
    boolean idle;
    /**
     * Added to list positions to turn them into playlist indices in the click and context-menu
     * handlers.
     */
    private int pageOffset;
    private boolean retainingConfig;
    AudioService audioService;
    /**
     * Whether the options menu keeps its refresh item. It becomes true when the playlist can be
     * expanded.
     */
    private boolean needRefreshAction;
    private boolean playlistExpandable;
    /**
     * Remembers a spinner request made before the refresh menu item existed, and
     * onCreateOptionsMenu replays it.
     */
    private boolean startProgressWhenReady;
    /**
     * True only for a start without saved state. populateList uses it once to autoplay the first
     * track.
     */
    boolean freshStart;
    TextView timeText;
    private TextView titleText;
    SeekBar seekBar;
    CacheStore infoLoader;
    AudioCacheService cacheService;
    /**
     * Each receiver reference is non-null only between onStart and onStop, so null also means the
     * receiver is not registered.
     */
    private Radio94504$AudioServiceReceiver audioReceiver;
    private Radio94504$SetRingtoneReceiver ringtoneReceiver;
    private Radio94504$PlaylistManagerReceiver playlistReceiver;
    private ImageView albumArt;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    private CancelableTask cancelableTask;
    /**
     * Together with binding, this keeps onStart and playTrackAt from binding twice. onStop clears
     * both when it unbinds.
     */
    boolean serviceConnected;
    private boolean binding;
    private static ActivityHelper resources;
    private static boolean flag;
    /**
     * These switches decide which context-menu and share entries appear. As constructed, only
     * shareEnabled is true.
     */
    private boolean ringtoneEnabled;
    private boolean notificationEnabled;
    private boolean alarmEnabled;
    private boolean shareEnabled;
    private boolean shareHistory;
    ProgressHelper progressHelper;
    /**
     * refreshNowPlaying posts this on timeText one second ahead while the service plays.
     */
    Runnable positionUpdater;
    /**
     * The trackInfo fields hold the text of track-info dialog 2. applyTrackInfo fills them, and
     * they survive recreation through the instance bundle.
     */
    String trackInfoTitle;
    String trackInfoDescription;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    boolean showingTrackInfo;
    int scrollY;
    PlayerType sourceType;
    private View trackInfoView;
    /**
     * isDifferentHtml compares stream URIs with this value. A live stream whose URI matches skips
     * the network metadata fetch.
     */
    volatile String lastBadHtml;
    boolean serviceBound;
    /**
     * The last text passed to setTrackTitle. It is kept so the title survives recreation and so
     * the receivers can compare it with the no-track string.
     */
    String statusText;
    /**
     * -1 means the theme is unresolved; onCreate resolves it.
     */
    int themeId;
    private Toast toast;
    private ServiceConnection cacheConnection;
    private ServiceConnection playerConnection;
    private int rotation;
    
    static {
        Radio94504.resources = new ActivityHelper();
        Radio94504.flag = true;
    }
    
    /**
     * The connections, progress helper and position updater are built once per activity, so every
     * bindService and unbindService call passes the same ServiceConnection object, as Android
     * requires for unbinding.
     */
    public Radio94504() {
        this.sourceType = PlayerType.STREAM;
        this.themeId = -1;
        this.toast = null;
        this.serviceConnected = false;
        this.binding = false;
        this.ringtoneEnabled = false;
        this.notificationEnabled = false;
        this.alarmEnabled = false;
        this.shareEnabled = true;
        this.shareHistory = false;
        this.idle = false;
        this.rotation = -1;
        this.playerConnection = new RadioPlayerThreeServiceConnection(this);
        this.cacheConnection = new CacheConnection2(this);
        this.progressHelper = new ProgressHelper(new ProgressCallback94504(this));
        this.positionUpdater = new PositionUpdater(this);
    }
    
    /**
     * Builds the listening-to text for one item: the title, then artist, album and year in
     * parentheses, then the URI when the item asks for it. For example, title Song, artist A, no
     * album and year 1999 give "Song (A, 1999)". With no title only the URI is used, and a null
     * item gives the resource string with an empty argument.
     */
    private String describeNowPlaying(final AudioItem audioItem) {
        String string = "";
        if (audioItem != null) {
            final String title = audioItem.getTitle();
            if (title != null && title.length() > 0) {
                final String artist = audioItem.getArtist();
                final String album = audioItem.getAlbum();
                final String year = audioItem.getYear();
                final boolean hasArtist = artist != null && artist.length() > 0;
                final boolean hasAlbum = album != null && album.length() > 0;
                final boolean hasYear = year != null && year.length() > 0;
                // The parenthesised part appears only when at least one of the three fields is
                // non-empty, so a bare title never gets an empty "()".
                if (hasArtist || hasAlbum || hasYear) {
                    string = title + " (";
                    if (hasArtist) {
                        string = string + artist;
                        if (hasAlbum) {
                            string = string + ", " + album;
                        }
                        if (hasYear) {
                            string = string + ", " + year;
                        }
                    }
                    else if (hasAlbum) {
                        // Album without artist gives, for example, "Song (Album, 1999)".
                        string += album;
                        if (hasYear) {
                            string += ", " + year;
                        }
                    }
                    else if (hasYear) {
                        string += year;
                    }
                    string += ")";
                }
                else {
                    string = title;
                }
                // The URI is appended only after a title; the untitled branch below uses the URI
                // alone.
                if (audioItem.shouldShowUri()) {
                    if (string.length() > 0) {
                        string += " ";
                    }
                    string += audioItem.getUri();
                }
            }
            else {
                final String uri = audioItem.getUri();
                if (uri != null && uri.length() > 0) {
                    string = audioItem.getUri();
                }
            }
        }
        return this.getString(R.string.listening_to, string);
    }
    
    /**
     * type is 1, 2 or 4, the ringtone, notification and alarm types that getTypeName names. The
     * checks run in order: storage mounted, playlist present, index valid, item not a live stream,
     * then phone capability for ringtones. Each failed check shows a toast; only when every check
     * passes is SetRingtoneService started with the item, the playlist folder and the type.
     */
    private void setItemAsRingtone(final int position, final int type) {
        // "mounted" is Environment.MEDIA_MOUNTED, so any other storage state refuses the request.
        if ("mounted".equals(Environment.getExternalStorageState())) {
            if (this.playlist != null) {
                AudioItem item;
                if (this.playlist.isValidIndex(position)) {
                    item = this.playlist.getItem(position);
                }
                else {
                    item = null;
                }
                if (item != null) {
                    if (item.getType().isLiveStream()) {
                        Toast.makeText(this, this.getString(R.string.unable_to_set_live_stream, this.getTypeName(type)), Toast.LENGTH_LONG).show();
                    }
                    else if (!this.isNotGsmPhone() && type == 1) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    }
                    else {
                        final Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.Pelnotix.Music.Radio.Online.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.Pelnotix.Music.Radio.Online.SetRingtoneService.AUDIO_FOLDER", this.playlist.getFolder());
                        intent.putExtra("com.Pelnotix.Music.Radio.Online.SetRingtoneService.RINGTONE_TYPE", type);
                        this.startService(intent);
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            }
            else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else {
            Toast.makeText(this, this.getString(R.string.unable_to_set_no_external_storage, this.getTypeName(type)), Toast.LENGTH_LONG).show();
        }
    }
    
    /**
     * Asks the playlist manager to load the saved JSON playlist, with maxAge in milliseconds. The
     * result arrives later as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast handled by
     * PlaylistManagerReceiver.
     */
    private void loadPlaylist(final long maxAge) {
        final Intent intent = new Intent("com.Pelnotix.Music.Radio.Online.Radio94504.PlaylistManager.action.LOAD", null, this, Radio94504_PlaylistManager.class);
        intent.putExtra("com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.FILENAME", "Radio94504_playlist.json");
        intent.putExtra("com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        this.startService(intent);
    }
    
    /**
     * The first call creates the adapter, and later calls only swap in the current playlist, so
     * the same adapter object survives reloads. The saved scroll position is then reapplied and,
     * on a fresh start, playback may begin.
     */
    void populateList(final ListView listView) {
        if (listView != null) {
            if (this.getListAdapter() == null) {
                this.setListAdapter(new PlaylistAdapter(this, this.playlist, R.layout.audio_list_row_radio94504));
            }
            else {
                final PlaylistAdapter list = (PlaylistAdapter)this.getListAdapter();
                if (list != null) {
                    list.setPlaylist(this.playlist);
                }
            }
            final SharedPreferences preferences = this.getPreferences(Context.MODE_PRIVATE);
            if (preferences != null) {
                // listIndex and listTop are written by savePlaybackState and default to 0, the top
                // of the list.
                this.getListView().setSelectionFromTop(preferences.getInt("listIndex", 0), preferences.getInt("listTop", 0));
            }
            // Autoplay of track 0 happens at most once per fresh start, only after both the
            // playlist and the service exist. freshStart is cleared even when nothing plays.
            if (this.freshStart && this.playlist != null && this.audioService != null) {
                final boolean samePlaylist = this.playlist.isSameAs(this.audioService.getPlaylist());
                // Track 0 starts only when the service reports itself idle.
                if (this.audioService.isIdle() || (this.audioService.isIdle() && !samePlaylist)) {
                    this.playTrackAt(0);
                }
                this.freshStart = false;
            }
        }
    }
    
    /**
     * The running task and pending item are cleared before posting, so a dialog recreated
     * afterwards sees no fetch in progress. The posted runnable carries the item and result onto
     * the main thread.
     */
    void scheduleMetadataUpdate(final AudioItem audioItem, final ItemResult itemResult) {
        this.infoTask = null;
        this.pendingItem = null;
        if (this.handler != null) {
            this.handler.post(new RadioPlayerThreePlayRunnable(this, audioItem, itemResult));
        }
    }
    
    // Fills the track info fields from the item and, for streams, from the server's status result.
    void applyTrackInfo(final AudioItem item, final ItemResult result) {
        // A result counts only when it is neither null nor the shared empty result. With one, its
        // song title follows a blank line: title Station and song Song become Station, two line
        // separators, Song.
        if (result != null && result != ItemResult.empty()) {
            final String separator = System.getProperty("line.separator");
            if (result.getSongTitle().length() > 0) {
                this.trackInfoTitle = item.getTitle() + separator + separator + result.getSongTitle();
            }
            else {
                this.trackInfoTitle = item.getTitle();
            }
            // Five lines: online when status is non-zero, otherwise offline; then current and
            // unique listeners, peak listeners, maximum listeners and bitrate.
            this.trackInfoShoutcast = new StringBuilder()
                    .append(result.getStatus() != 0 ? this.getString(R.string.metadata_status_online)
                    : this.getString(R.string.metadata_status_offline)).append(separator)
                    .append(this.getString(R.string.metadata_current_listeners,
                    Integer.valueOf(result.getCurrentListeners()), Integer.valueOf(result.getUniqueListeners()))).append(separator)
                    .append(this.getString(R.string.metadata_peak_listeners,
                    Integer.valueOf(result.getPeakListeners()))).append(separator)
                    .append(this.getString(R.string.metadata_max_listeners,
                    Integer.valueOf(result.getMaxListeners()))).append(separator)
                    .append(this.getString(R.string.metadata_bitrate,
                    Integer.valueOf(result.getBitrate()))).toString();
        }
        else {
            this.trackInfoTitle = item.getTitle();
            this.trackInfoShoutcast = "";
        }
        // Artist, album and year are always cleared here, so dialog 2 hides those rows for every
        // item filled through this method.
        this.trackInfoArtist = "";
        this.trackInfoAlbum = "";
        this.trackInfoYear = "";
        this.trackInfoDescription = item.getDescription();
    }
    
    /**
     * True only when the cache service is bound, the URI is non-empty and the cache file for that
     * URI exists on disk.
     */
    boolean isCached(final String uri) {
        return this.cacheService != null && uri != null && uri.length() > 0 && new File(this.cacheService.getFilePath(uri)).exists();
    }
    
    // Hands the given playlist to the service, carrying over the service's current track and state.
    void syncServicePlaylist(final Playlist newPlaylist) {
        if (this.audioService != null && newPlaylist != null) {
            final Playlist servicePlaylist = this.audioService.getPlaylist();
            // A service holding no playlist simply receives newPlaylist, with no index or state
            // carried over.
            if (servicePlaylist != null) {
                Playlist.prepare();
                // If the service's playlist is not equal to this.playlist and is not the same as
                // newPlaylist, the method returns without touching the service at all.
                if (!servicePlaylist.isEqualTo(this.playlist)) {
                    if (!servicePlaylist.isSameAs(newPlaylist)) {
                        return;
                    }
                    // The service's own index is kept only while its item matches the service's
                    // current item. Otherwise the current item is looked up in newPlaylist, first
                    // as an item and then by URI; for example, a current item at index 5 of
                    // newPlaylist gives 5.
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index), this.audioService.getCurrentItem())) {
                        final AudioItem current = this.audioService.getCurrentItem();
                        if (current != null) {
                            index = newPlaylist.indexOf(current);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(current.getUri());
                            }
                        }
                        else {
                            index = -1;
                        }
                    }
                    // An index of -1, or one out of range, leaves newPlaylist's own current index
                    // unchanged.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The service's playback state is copied so the new playlist starts with the state
                // the service is in.
                newPlaylist.setPlaybackState(this.audioService.getState());
            }
            this.audioService.setPlaylist(newPlaylist);
            this.audioService.refresh();
        }
    }
    
    /**
     * The mode is applied to both the screen's playlist and the service's playlist so they agree,
     * and its name is stored as PLAYLIST_MODE in the shared AudioActivity preferences. A null or
     * empty message shows no toast.
     */
    private void setShuffleMode(final PlaylistMode shuffleMode, final String message) {
        if (this.playlist != null) {
            this.playlist.setPlaylistMode(shuffleMode);
        }
        Playlist currentPlaylist;
        if (this.audioService != null) {
            currentPlaylist = this.audioService.getPlaylist();
        }
        else {
            currentPlaylist = null;
        }
        if (currentPlaylist != null) {
            currentPlaylist.setPlaylistMode(shuffleMode);
        }
        final SharedPreferences sharedPreferences = this.getSharedPreferences("com.Pelnotix.Music.Radio.Online.AudioActivity", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            final SharedPreferences.Editor edit = sharedPreferences.edit();
            if (edit != null) {
                edit.putString("PLAYLIST_MODE", shuffleMode.name());
                edit.commit();
            }
        }
        if (message != null && message.length() > 0) {
            this.showToast(message);
        }
    }
    
    /**
     * The mode goes to the service and to the screen's playlist, and is then stored as
     * REPEAT_MODE. onClick reads that stored value to choose the next mode in the cycle.
     */
    private void setRepeatMode(final RepeatMode repeatMode, final String message) {
        if (this.audioService != null) {
            this.audioService.setRepeatMode(repeatMode);
        }
        if (this.playlist != null) {
            this.playlist.setRepeatMode(repeatMode);
        }
        final SharedPreferences sharedPreferences = this.getSharedPreferences("com.Pelnotix.Music.Radio.Online.AudioActivity", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            final SharedPreferences.Editor edit = sharedPreferences.edit();
            if (edit != null) {
                edit.putString("REPEAT_MODE", repeatMode.name());
                edit.commit();
            }
        }
        if (message != null && message.length() > 0) {
            this.showToast(message);
        }
    }
    
    /**
     * When both buttons exist, exactly one is visible. Pause shows only when playing is true and
     * the service holds this playlist, and missing buttons are looked up again first.
     */
    void updatePlayControls(final boolean playing) {
        final boolean showPause = playing && this.isPlayingThisPlaylist();
        if (this.playButton == null) {
            this.playButton = (ImageButton)this.findViewById(R.id.play);
        }
        if (this.playButton != null) {
            if (showPause) {
                this.playButton.setVisibility(View.GONE);
            }
            else {
                this.playButton.setVisibility(View.VISIBLE);
            }
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            if (showPause) {
                this.pauseButton.setVisibility(View.VISIBLE);
            }
            else {
                this.pauseButton.setVisibility(View.GONE);
            }
        }
    }
    
    boolean isDifferentHtml(final String uri) {
        // False for a null URI or one equal to lastBadHtml; while lastBadHtml is null, every
        // non-null URI counts as different.
        return uri != null && !uri.equals(this.lastBadHtml);
    }
    
    /**
     * Sets the current index, hands the whole playlist to the service and sends its play action
     * with TRACK_INDEX. The list adapter must already be set by populateList, because its item at
     * index is read before anything is sent.
     */
    void playTrackAt(final int index) {
        if (this.playlist != null) {
            this.playlist.setCurrentIndex(index);
        }
        if ((AudioItem)this.getListAdapter().getItem(index) != null && this.audioService != null) {
            this.audioService.setPlaylist(this.playlist);
            this.audioService.refresh();
            // Autoresume is turned off before an explicit play request.
            this.audioService.setAutoResume(false);
            final Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
            intent.putExtra("com.Pelnotix.Music.Radio.Online.extra.TRACK_INDEX", index);
            this.startService(intent);
            // refreshNowPlaying rewrites the title only while titleText is null, so clearing it
            // here makes the title update for the new track.
            this.titleText = null;
            // If not yet connected, the service is bound with flag 1 (Context.BIND_AUTO_CREATE),
            // and binding is marked so onStart does not bind again. Otherwise the controls are
            // refreshed now.
            if (!this.serviceConnected) {
                this.binding = true;
                this.bindService(intent, this.playerConnection, 1);
            }
            else {
                this.refreshNowPlaying();
            }
        }
    }
    
    /**
     * One Toast is reused, so a new message replaces the one on screen instead of queuing behind
     * it.
     */
    private void showToast(final String message) {
        if (message != null && message.length() > 0) {
            if (this.toast == null) {
                this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (this.toast != null) {
                this.toast.setText(message);
                this.toast.show();
            }
        }
    }
    
    void setTimeText(final String text) {
        // The view is looked up when missing, and the call does nothing if the layout has no
        // time_current view.
        if (this.timeText == null) {
            this.timeText = (TextView)this.findViewById(R.id.time_current);
        }
        if (this.timeText != null) {
            this.timeText.setText(text);
        }
    }
    
    /**
     * Maps 1, 2 and 4 to display names. Any other type throws IllegalArgumentException.
     */
    private String getTypeName(final int type) {
        String string = null;
        switch (type) {
            default: {
                throw new IllegalArgumentException("Invalid type: " + type);
            }
            case 1: {
                string = this.getString(R.string.ringtone);
                break;
            }
            case 2: {
                string = this.getString(R.string.notification_sound);
                break;
            }
            case 4: {
                string = this.getString(R.string.alarm_sound);
                break;
            }
        }
        return string;
    }
    
    final void setTrackTitle(final String statusText) {
        // statusText is stored even when there is no title view, so it can still be saved with the
        // instance and restored in onCreate.
        this.statusText = statusText;
        if (this.titleText == null) {
            this.titleText = (TextView)this.findViewById(R.id.track_title);
        }
        if (this.titleText != null) {
            this.titleText.setText(statusText);
        }
    }
    
    /**
     * Builds a playlist for the station folder without the resource arrays that onCreate's direct
     * build sets, and makes it the manager's current playlist. It then sends EXPAND with those
     * arrays, SAVE_AFTER_EXPANDING and the JSON filename, and shows the spinner until
     * PLAYLIST_EXPANDED or ERROR_EXPANDING arrives. If the builder returns null, a toast appears
     * and the list is populated from the playlist already held.
     */
    final void expandPlaylist() {
        final Intent intent = new Intent("com.Pelnotix.Music.Radio.Online.Radio94504.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Radio94504_PlaylistManager.class);
        final Playlist newPlaylist = new PlaylistExpander(this).setFolder("Radio94504" + "/" + "radio_playlist_464002_378700_94504").setExpandPolicy(ExpandPolicy.AUTOMATIC).setPlaylistMode(this.getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(this.getClass().getName()).build();
        if (newPlaylist != null) {
            Radio94504_PlaylistManager.setCurrentPlaylist(newPlaylist);
            intent.putExtra("com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.FILES_RES_ID", R.array.Radio94504_track_files);
            intent.putExtra("com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio94504_track_titles);
            intent.putExtra("com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio94504_track_descriptions);
            intent.putExtra("com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio94504_track_types);
            intent.putExtra("com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.FILENAME", "Radio94504_playlist.json");
            intent.putExtra("com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            this.startService(intent);
            this.showRefreshAction();
        }
        else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            this.populateList(this.getListView());
        }
    }
    
    final PlaylistMode getPlaylistMode() {
        // The playlist's mode is preferred, then the service's, and SEQUENTIAL when neither exists.
        PlaylistMode mode = null;
        if (mode == null) {
            if (this.playlist != null) {
                mode = this.playlist.getPlaylistMode();
            }
            else if (this.audioService != null) {
                mode = this.audioService.getPlaylistMode();
            }
            else {
                mode = PlaylistMode.SEQUENTIAL;
            }
        }
        return mode;
    }
    
    /**
     * Stores the first visible row and its pixel offset; a row 12 scrolled 30 px up gives
     * listIndex 12 and listTop -30. It also stores the playlist's state and current index when a
     * playlist exists. commit writes synchronously, so the values are on disk before the activity
     * goes on.
     */
    private void savePlaybackState() {
        final int firstVisiblePosition = this.getListView().getFirstVisiblePosition();
        final View child = this.getListView().getChildAt(0);
        int top;
        if (child == null) {
            top = 0;
        }
        else {
            top = child.getTop();
        }
        final SharedPreferences preferences = this.getPreferences(Context.MODE_PRIVATE);
        if (preferences != null) {
            final SharedPreferences.Editor edit = preferences.edit();
            if (edit != null) {
                edit.putInt("listIndex", firstVisiblePosition);
                edit.putInt("listTop", top);
                if (this.playlist != null) {
                    edit.putString("playerState", this.playlist.getPlaybackState().name());
                    edit.putInt("currentTrack", this.playlist.getCurrentIndex());
                }
                edit.commit();
            }
        }
    }
    
    /**
     * False whenever the service is not bound or no playlist is loaded. The receivers and many
     * controls use this check.
     */
    final boolean isPlayingThisPlaylist() {
        return this.audioService != null && this.playlist != null && this.playlist.isSameAs(this.audioService.getPlaylist());
    }
    
    /**
     * Returns false only when the telephony service reports phone type 0 (no phone radio); a
     * missing telephony manager counts as true.
     */
    private boolean isNotGsmPhone() {
        final TelephonyManager telephonyManager = (TelephonyManager)this.getSystemService("phone");
        return telephonyManager == null || telephonyManager.getPhoneType() != 0;
    }
    
    /**
     * Uses the service's now-playing text first, unless it is the no-track string, and adds the
     * item's URI when the item shows it. Without a track it describes the playlist's current item.
     * If both give nothing, it shares listening to the station name, always as a plain-text
     * ACTION_SEND intent.
     */
    private Intent createShareIntent() {
        String string = "";
        if (this.audioService != null && this.audioService.hasTrack()) {
            final String nowPlaying = this.audioService.getNowPlayingText();
            if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(this.getString(R.string.no_track))) {
                string = this.getString(R.string.listening_to, nowPlaying);
            }
            final AudioItem currentItem = this.audioService.getCurrentItem();
            if (currentItem != null && currentItem.shouldShowUri()) {
                if (string.length() > 0) {
                    string += " ";
                }
                string += currentItem.getUri();
            }
        }
        else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
            string = this.describeNowPlaying(this.playlist.getCurrentItem());
        }
        String shareText;
        if (string.length() == 0) {
            shareText = this.getString(R.string.listening_to, ActivityUtils.getStationName(this, this.themeId));
        }
        else {
            shareText = string;
        }
        final Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/plain");
        intent.putExtra("android.intent.extra.TEXT", shareText);
        return intent;
    }
    
    /**
     * If the menu is not built yet, the request is stored in startProgressWhenReady, and
     * onCreateOptionsMenu replays it.
     */
    private void showRefreshAction() {
        if (this.refreshItem != null) {
            this.refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            this.startProgressWhenReady = false;
        }
        else {
            this.startProgressWhenReady = true;
        }
    }
    
    /**
     * This also drops any stored request, so a later menu build does not show a leftover spinner.
     */
    final void hideRefreshAction() {
        if (this.refreshItem != null) {
            this.refreshItem.setActionView(null);
        }
        this.startProgressWhenReady = false;
    }
    
    /**
     * Does nothing unless the service holds this playlist. A position of -1 shows 0:00. While the
     * service plays, positionUpdater is posted one second out, and the buttons follow the
     * service's playing flag.
     */
    final void refreshNowPlaying() {
        if (this.audioService != null && this.isPlayingThisPlaylist()) {
            if (this.audioService.hasTrack()) {
                // The title is written only after titleText has been reset, such as by playTrackAt
                // or onStop, so a title set by a broadcast is not overwritten on every refresh.
                if (this.titleText == null) {
                    this.setTrackTitle(this.audioService.getNowPlayingText());
                }
                final int position = this.audioService.getPosition();
                if (position != -1) {
                    this.setTimeText(TimeFormatter.format(position));
                }
                else {
                    this.setTimeText("0:00");
                }
                if (this.audioService.isPlaying() && this.timeText != null) {
                    this.timeText.postDelayed(this.positionUpdater, 1000L);
                }
            }
            else {
                this.setTimeText("0:00");
            }
            this.updatePlayControls(this.audioService.isPlaying());
        }
    }
    
    /**
     * The intent carries only the filename, so the playlist to save is handed over through the
     * manager's static current-playlist slot before the service starts.
     */
    final void savePlaylistFile() {
        final Intent intent = new Intent("com.Pelnotix.Music.Radio.Online.Radio94504.PlaylistManager.action.SAVE", null, this, Radio94504_PlaylistManager.class);
        intent.putExtra("com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.FILENAME", "Radio94504_playlist.json");
        Radio94504_PlaylistManager.setCurrentPlaylist(this.playlist);
        this.startService(intent);
    }
    
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }
    
    @Override
    public void onBackPressed() {
        // The ad layer is notified before the default back handling finishes the activity.
        AdManager.onBackPressed(this);
        super.onBackPressed();
    }
    
    /**
     * Routes the control buttons and the shuffle and repeat indicators. When the service is not
     * playing this playlist, prev and next only move the local index.
     */
    @Override
    public void onClick(final View view) {
        if (view != null) {
            final int id = view.getId();
            if (id == R.id.play) {
                // Play re-sends the whole playlist and starts at its current index, or 0 without a
                // playlist, with PLAYER_TYPE 3, the same type onStart binds with.
                if (this.audioService != null) {
                    this.audioService.setPlaylist(this.playlist);
                    this.audioService.refresh();
                    final Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                    int index;
                    if (this.playlist != null) {
                        index = this.playlist.getCurrentIndex();
                    }
                    else {
                        index = 0;
                    }
                    intent.putExtra("com.Pelnotix.Music.Radio.Online.extra.TRACK_INDEX", index);
                    intent.putExtra("com.Pelnotix.Music.Radio.Online.extra.PLAYER_TYPE", 3);
                    this.startService(intent);
                }
            }
            else if (id == R.id.pause) {
                if (this.audioService != null) {
                    this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                }
            }
            else if (id == R.id.stop) {
                if (this.audioService != null) {
                    this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
            }
            else if (id == R.id.prev) {
                // With the service on this playlist, prev and next go to the service; otherwise
                // only the local current index moves and the list redraws, and nothing plays.
                if (this.isPlayingThisPlaylist()) {
                    this.startService(new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass()));
                }
                else if (this.playlist != null) {
                    this.playlist.moveToPrevious();
                    final BaseAdapter list = (BaseAdapter)this.getListAdapter();
                    if (list != null) {
                        list.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.next) {
                if (this.isPlayingThisPlaylist()) {
                    this.startService(new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass()));
                }
                else if (this.playlist != null) {
                    this.playlist.moveToNext(AdvanceReason.MANUAL);
                    final BaseAdapter list2 = (BaseAdapter)this.getListAdapter();
                    if (list2 != null) {
                        list2.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.indicator_shuffle_box) {
                // Toggle: SEQUENTIAL becomes SHUFFLE, and any other mode becomes SEQUENTIAL.
                if (this.getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    this.setShuffleMode(PlaylistMode.SHUFFLE, this.getString(R.string.audio_shuffle_is_on));
                }
                else {
                    this.setShuffleMode(PlaylistMode.SEQUENTIAL, this.getString(R.string.audio_shuffle_is_off));
                }
            }
            else if (id == R.id.indicator_repeat_box) {
                // The last stored repeat mode decides the next mode in the cycle.
                final SharedPreferences repeatPrefs = this.getSharedPreferences("com.Pelnotix.Music.Radio.Online.AudioActivity", Context.MODE_PRIVATE);
                // A missing key defaults to OFF, so the first tap selects ONE_TRACK; the cycle
                // runs OFF, ONE_TRACK, ALL_TRACKS and back to OFF. The stored text must be a
                // RepeatMode name for valueOf to accept it.
                final RepeatMode repeatMode = RepeatMode.valueOf(repeatPrefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
                switch (repeatMode) {
                    case OFF: {
                        this.setRepeatMode(RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song));
                        break;
                    }
                    case ONE_TRACK: {
                        this.setRepeatMode(RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs));
                        break;
                    }
                    case ALL_TRACKS: {
                        this.setRepeatMode(RepeatMode.OFF, this.getString(R.string.repeat_is_off));
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
        }
    }
    
    /**
     * Item ids are the adapter positions set in onCreateContextMenu, shifted by pageOffset into
     * playlist indices, and the group id picks the action. Every group handled here reports true
     * even when its feature is off or its item is missing, so the event never falls through to the
     * superclass.
     */
    @Override
    public boolean onContextItemSelected(final android.view.MenuItem menuItem) {
        final int itemId = menuItem.getItemId();
        boolean handled;
        if (itemId != -1) {
            final int position = itemId + this.pageOffset;
            switch (menuItem.getGroupId()) {
                default: {
                    handled = super.onContextItemSelected(menuItem);
                    break;
                }
                // Groups 1 to 3 map to ringtone types 1, 2 and 4, each only while its feature
                // switch is on.
                case 1: {
                    if (this.ringtoneEnabled) {
                        this.setItemAsRingtone(position, 1);
                    }
                    handled = true;
                    break;
                }
                case 2: {
                    if (this.notificationEnabled) {
                        this.setItemAsRingtone(position, 2);
                    }
                    handled = true;
                    break;
                }
                case 3: {
                    if (this.alarmEnabled) {
                        this.setItemAsRingtone(position, 4);
                    }
                    handled = true;
                    break;
                }
                case 4: {
                    // Sharing uses describeNowPlaying for the tapped row rather than the service's
                    // current track.
                    if (this.shareEnabled) {
                        Intent shareIntent;
                        if (this.playlist != null) {
                            final AudioItem item = this.playlist.getItem(position);
                            if (item != null) {
                                final String description = this.describeNowPlaying(item);
                                final String shareText = description.length() == 0
                                        ? this.getString(R.string.listening_to, ActivityUtils.getStationName(this, this.themeId))
                                        : description;
                                shareIntent = new Intent("android.intent.action.SEND");
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra("android.intent.extra.TEXT", shareText);
                            }
                            else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                                shareIntent = null;
                            }
                        }
                        else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                            shareIntent = null;
                        }
                        if (shareIntent != null) {
                            this.startActivity(shareIntent);
                        }
                    }
                    handled = true;
                    break;
                }
                case 14: {
                    // Groups 14 and 15 both start playback at the tapped position.
                    this.playTrackAt(position);
                    handled = true;
                    break;
                }
                case 15: {
                    this.playTrackAt(position);
                    handled = true;
                    break;
                }
                case 19: {
                    if (this.playlist != null) {
                        final AudioItem item = this.playlist.getItem(position);
                        if (item != null) {
                            // With the cache service bound, the file is deleted directly;
                            // otherwise a DELETE intent starts the cache service to do it.
                            if (this.cacheService != null) {
                                this.cacheService.deleteCachedFile(item.getUri());
                                handled = true;
                                break;
                            }
                            final Intent intent = new Intent("com.Pelnotix.Music.Radio.Online.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.Pelnotix.Music.Radio.Online.extra.FROM_URI", item.getUri());
                            this.startService(intent);
                            handled = true;
                            break;
                        }
                    }
                    handled = true;
                    break;
                }
                // Downloads only downloadable, non-live items. Group 12 passes autoplay false and
                // group 11 passes true, through the third download argument or the AUTOPLAY extra.
                case 12: {
                    if (this.playlist != null) {
                        final AudioItem item = this.playlist.getItem(position);
                        if (item != null && item.isDownloadable() && !item.getType().isLiveStream()) {
                            if (this.cacheService != null) {
                                this.cacheService.download(item.getUri(), false, false);
                                handled = true;
                                break;
                            }
                            final Intent intent2 = new Intent("com.Pelnotix.Music.Radio.Online.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                            intent2.putExtra("com.Pelnotix.Music.Radio.Online.extra.FROM_URI", item.getUri());
                            intent2.putExtra("com.Pelnotix.Music.Radio.Online.extra.AUTOPLAY", false);
                            this.startService(intent2);
                            handled = true;
                            break;
                        }
                    }
                    handled = true;
                    break;
                }
                case 13: {
                    // Cancelling needs a bound cache service, because there is no intent fallback.
                    if (this.playlist != null && this.cacheService != null) {
                        final AudioItem item = this.playlist.getItem(position);
                        if (item != null) {
                            this.cacheService.cancelDownload(item.getUri());
                        }
                    }
                    handled = true;
                    break;
                }
                case 11: {
                    if (this.playlist != null) {
                        final AudioItem item = this.playlist.getItem(position);
                        if (item != null && item.isDownloadable() && !item.getType().isLiveStream()) {
                            if (this.cacheService != null) {
                                this.cacheService.download(item.getUri(), false, true);
                                handled = true;
                                break;
                            }
                            final Intent intent3 = new Intent("com.Pelnotix.Music.Radio.Online.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                            intent3.putExtra("com.Pelnotix.Music.Radio.Online.extra.FROM_URI", item.getUri());
                            intent3.putExtra("com.Pelnotix.Music.Radio.Online.extra.AUTOPLAY", true);
                            this.startService(intent3);
                            handled = true;
                            break;
                        }
                    }
                    handled = true;
                    break;
                }
                case 6: {
                    // Group 6 stores the item and opens progress dialog 3; onPrepareDialog then
                    // starts the fetch for pendingItem.
                    AudioItem pendingItem = null;
                    boolean infoHandled;
                    if (this.playlist != null) {
                        final AudioItem item = this.playlist.getItem(position);
                        if (item != null) {
                            item.getType().isLiveStream();
                            pendingItem = item;
                            infoHandled = true;
                        }
                        else {
                            infoHandled = true;
                        }
                    }
                    else {
                        infoHandled = true;
                    }
                    if (pendingItem != null) {
                        this.pendingItem = pendingItem;
                        this.showDialog(3);
                    }
                    handled = infoHandled;
                    break;
                }
                case 17: {
                    if (this.audioService != null && this.playlist != null) {
                        // Group 17 stops and group 16 pauses, but only when the row is the
                        // service's current track in this playlist. Autoresume is turned off
                        // first.
                        final boolean isCurrent = this.playlist.isSameAs(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(position);
                        if (isCurrent) {
                            this.audioService.refresh();
                            this.audioService.setAutoResume(false);
                            this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                        }
                    }
                    handled = true;
                    break;
                }
                case 16: {
                    if (this.audioService != null && this.playlist != null) {
                        final boolean isCurrent = this.playlist.isSameAs(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(position);
                        if (isCurrent) {
                            this.audioService.refresh();
                            this.audioService.setAutoResume(false);
                            this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                        }
                    }
                    handled = true;
                    break;
                }
                case 18: {
                    if (this.audioService != null && this.playlist != null) {
                        boolean changed;
                        // Group 18 rewinds the playing track and resets its cached position to 0.
                        // For any other row only the cached position is reset, which needs a bound
                        // cache service; the list redraws only if something changed.
                        if (this.playlist.isSameAs(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(position)) {
                            this.audioService.refresh();
                            this.audioService.setAutoResume(false);
                            this.audioService.rewind();
                            if (this.cacheService != null) {
                                this.cacheService.setPosition(this.playlist.getItemUri(position), 0);
                            }
                            changed = true;
                        }
                        else if (this.cacheService != null) {
                            this.cacheService.setPosition(this.playlist.getItemUri(position), 0);
                            changed = true;
                        }
                        else {
                            changed = false;
                        }
                        if (changed) {
                            final BaseAdapter list = (BaseAdapter)this.getListAdapter();
                            if (list != null) {
                                list.notifyDataSetChanged();
                            }
                        }
                    }
                    handled = true;
                    break;
                }
            }
        }
        else {
            // An item id of -1 goes straight to the default handling.
            handled = super.onContextItemSelected(menuItem);
        }
        return handled;
    }
    
    @Override
    public void onCreate(final Bundle bundle) {
        // Controls are wired and the theme set before the playlist is loaded or built. Saved state
        // is read first so the load's maxAge can depend on a pending track-info request.
        super.onCreate(bundle);
        this.setContentView(R.layout.audio_list);
        final ViewStub viewStub = (ViewStub)this.findViewById(R.id.music_controls);
        if (viewStub != null) {
            viewStub.setLayoutResource(R.layout.radio_controls);
            // -1 is View.NO_ID, so the inflated layout keeps its own root id.
            viewStub.setInflatedId(-1);
            final View inflate = viewStub.inflate();
            if (inflate == null) {
                viewStub.setVisibility(View.GONE);
            }
            else {
                final TextView textView = (TextView)inflate.findViewById(R.id.track_title);
                if (textView != null) {
                    try {
                        // parseColor throws IllegalArgumentException on a malformed string, and
                        // the catch leaves the default colour in place.
                        textView.setTextColor(android.graphics.Color.parseColor("#bebebe"));
                    }
                    catch (IllegalArgumentException ex) {}
                }
            }
        }
        if (this.playButton == null) {
            this.playButton = (ImageButton)this.findViewById(R.id.play);
        }
        if (this.playButton != null) {
            this.playButton.setOnClickListener(this);
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            this.pauseButton.setOnClickListener(this);
        }
        if (this.stopButton == null) {
            this.stopButton = (ImageButton)this.findViewById(R.id.stop);
        }
        if (this.stopButton != null) {
            this.stopButton.setOnClickListener(this);
        }
        if (this.themeId == -1) {
            this.themeId = ActivityUtils.getThemeId(this);
        }
        final ActionBar supportActionBar = this.getSupportActionBar();
        if (supportActionBar != null) {
            ActivityUtils.setupActionBar(supportActionBar, false, Radio94504.resources.getScreenTitle(this, "list"));
            ActivityUtils.applyTheme(this, supportActionBar, this.themeId);
        }
        final ListView listView = this.getListView();
        this.registerForContextMenu(listView);
        boolean trackInfoPending = false;
        // Restores the track-info text and spinner flags. trackInfoPending is true when a fetch
        // was in progress or the info dialog was open.
        if (bundle != null) {
            this.showingTrackInfo = bundle.getBoolean("ShowingTrackInfo");
            this.lastBadHtml = bundle.getString("LastBad7Html");
            final String message = "got mLastBad7Html: " + this.lastBadHtml;
            this.pendingItem = (AudioItem)bundle.getParcelable("GettingTrackInfo");
            boolean pending;
            if (this.pendingItem != null) {
                pending = true;
            }
            else {
                pending = this.showingTrackInfo;
            }
            this.trackInfoTitle = bundle.getString("TrackInfoTitle");
            this.trackInfoAlbum = bundle.getString("TrackInfoAlbum");
            this.trackInfoArtist = bundle.getString("TrackInfoArtist");
            this.trackInfoYear = bundle.getString("TrackInfoYear");
            this.trackInfoShoutcast = bundle.getString("TrackInfoShoutcast");
            this.trackInfoDescription = bundle.getString("TrackInfoDescription");
            this.scrollY = bundle.getInt("TrackInfoScrollY", 0);
            this.statusText = bundle.getString("StatusText");
            if (this.statusText != null) {
                this.setTrackTitle(this.statusText);
            }
            this.startProgressWhenReady = bundle.getBoolean("StartProgressWhenActionReady");
            this.needRefreshAction = bundle.getBoolean("NeedRefreshAction");
            this.playlistExpandable = bundle.getBoolean("PlaylistIsExpandable");
            trackInfoPending = pending;
        }
        // Only a start without saved state autoplays; see populateList.
        this.freshStart = (bundle == null);
        // While the manager is already loading or expanding, nothing new starts, and its result
        // broadcast will fill the list.
        if (!Radio94504_PlaylistManager.isLoadingOrExpanding(this)) {
            this.playlistExpandable = Playlist.isExpandable(this, R.array.Radio94504_track_types, R.array.Radio94504_track_files);
            if (this.playlistExpandable) {
                this.needRefreshAction = true;
                long maxAge;
                if (!this.showingTrackInfo && !trackInfoPending) {
                    // 86,400,000 ms is 24 hours. With a track-info request pending, maxAge 0 is
                    // sent instead.
                    maxAge = 86400000L;
                }
                else {
                    maxAge = 0L;
                }
                this.loadPlaylist(maxAge);
            }
            else {
                // A playlist that cannot be expanded is built straight from the resource arrays
                // and shown at once, with no round trip through the manager.
                this.playlist = new PlaylistExpander(this).setFolder("Radio94504" + "/" + "radio_playlist_464002_378700_94504").setResources(this, R.array.Radio94504_track_files, R.array.Radio94504_track_titles, R.array.Radio94504_track_descriptions, R.array.Radio94504_track_types).setExpandPolicy(ExpandPolicy.AUTOMATIC).setPlaylistMode(this.getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(this.getClass().getName()).build();
                this.populateList(listView);
            }
        }
        else {
            // After recreation the restored flags are kept, and only a fresh start recomputes
            // them.
            if (bundle == null) {
                this.playlistExpandable = Playlist.isExpandable(this, R.array.Radio94504_track_types, R.array.Radio94504_track_files);
                this.needRefreshAction = this.playlistExpandable;
            }
            if (Radio94504_PlaylistManager.isExpanding(this)) {
                this.showRefreshAction();
            }
        }
        // Stream 3 is AudioManager.STREAM_MUSIC, so the volume keys adjust music volume on this
        // screen.
        this.setVolumeControlStream(3);
        AdManager.setup(this, (LinearLayout)this.findViewById(R.id.contentLayout));
        AppTracker.track(this);
        final Display defaultDisplay = ((WindowManager)this.getSystemService("window")).getDefaultDisplay();
        if (defaultDisplay != null) {
            this.rotation = defaultDisplay.getRotation();
        }
    }
    
    /**
     * Items take the raw adapter position as their id, and onContextItemSelected adds pageOffset
     * back. Nothing is added for an invalid index, and the ringtone entry also requires
     * isNotGsmPhone, as setItemAsRingtone does.
     */
    @Override
    public void onCreateContextMenu(final ContextMenu contextMenu, final View view, final ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(contextMenu, view, menuInfo);
        final AdapterView.AdapterContextMenuInfo adapterContextMenuInfo = (AdapterView.AdapterContextMenuInfo)menuInfo;
        final int position = adapterContextMenuInfo.position + this.pageOffset;
        if (this.playlist != null && this.playlist.isValidIndex(position)) {
            final AudioItem item = this.playlist.getItem(position);
            if (item != null) {
                contextMenu.setHeaderTitle(item.getTitle());
                contextMenu.add(6, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_track_info);
            }
            else {
                contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (this.ringtoneEnabled && this.isNotGsmPhone()) {
                contextMenu.add(1, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (this.notificationEnabled) {
                contextMenu.add(2, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (this.alarmEnabled) {
                contextMenu.add(3, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (this.shareEnabled) {
                contextMenu.add(4, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_share);
            }
        }
    }
    
    /**
     * Dialog 2 is the track-info view filled in onPrepareDialog, 3 is a cancellable spinner shown
     * while the info loads, and 0 comes from DialogFactory.
     */
    @Override
    protected Dialog onCreateDialog(final int id) {
        Dialog dialog;
        switch (id) {
            default: {
                dialog = super.onCreateDialog(id);
                break;
            }
            case 2: {
                // trackInfoView is kept so onPrepareDialog and onSaveInstanceState can reach its
                // child views.
                this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new InfoOkListener(this)).setOnCancelListener(new InfoCancelListener(this)).create();
                break;
            }
            case 3: {
                final ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(this.getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new ProgressCancelListener(this));
                break;
            }
            case 0: {
                dialog = DialogFactory.create(this);
                break;
            }
        }
        return dialog;
    }
    
    /**
     * The share item is kept only when shareHistory is on, which is false as constructed. The
     * refresh item is kept only when needRefreshAction is true, and a spinner request stored
     * earlier is replayed on it.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        final MenuInflater supportMenuInflater = this.getSupportMenuInflater();
        supportMenuInflater.inflate(R.menu.radio_list_options_menu, menu);
        if (this.shareHistory) {
            final MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                final ShareActionProvider shareActionProvider = (ShareActionProvider)item.getActionProvider();
                if (shareActionProvider != null) {
                    shareActionProvider.setShareHistoryFileName("share_history.xml");
                    // The share intent is built once, when the menu is created.
                    shareActionProvider.setShareIntent(this.createShareIntent());
                }
            }
        }
        else {
            menu.removeItem(R.id.share);
        }
        supportMenuInflater.inflate(R.menu.default_options_menu, menu);
        if (this.needRefreshAction) {
            this.refreshItem = menu.findItem(R.id.refresh);
            if (this.startProgressWhenReady) {
                this.showRefreshAction();
            }
        }
        else {
            this.refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    protected void onDestroy() {
        // The info task is cancelled with interruption, and the service and image references are
        // dropped so the destroyed activity holds none of them.
        AdManager.onDestroy(this);
        super.onDestroy();
        AudioService audioService = this.audioService;
        if (this.infoTask != null) {
            this.infoTask.cancel(true);
            this.infoTask = null;
        }
        this.pendingItem = null;
        this.audioService = null;
        if (this.albumArt != null) {
            this.albumArt.setImageDrawable(null);
            this.albumArt.setBackgroundDrawable(null);
            this.albumArt = null;
        }
    }
    
    @Override
    protected void onListItemClick(final ListView listView, final View view, final int position, final long id) {
        // Click position plus pageOffset gives the playlist index, and negative results are
        // ignored.
        final int index = position + this.pageOffset;
        if (index >= 0) {
            this.playTrackAt(index);
        }
        super.onListItemClick(listView, view, position, id);
    }
    
    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        // The shuffle items never set handled, so they also pass through
        // ActivityUtils.handleOptionsItem. The repeat items count as handled only when a playlist
        // exists.
        boolean handled = false;
        switch (menuItem.getItemId()) {
            default: {
                handled = false;
                break;
            }
            case R.id.stop: {
                if (this.audioService != null) {
                    this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
                handled = true;
                break;
            }
            case R.id.refresh: {
                // Scroll position is saved before expanding, so the rebuilt list reopens at the
                // same rows.
                this.savePlaybackState();
                this.expandPlaylist();
                handled = true;
                break;
            }
            case R.id.share: {
                this.startActivity(this.createShareIntent());
                handled = true;
                break;
            }
            case R.id.shuffle_mode_on: {
                this.setShuffleMode(PlaylistMode.SHUFFLE, null);
                break;
            }
            case R.id.shuffle_mode_off: {
                this.setShuffleMode(PlaylistMode.SEQUENTIAL, null);
                break;
            }
            case R.id.repeat_mode_off: {
                if (this.playlist != null) {
                    this.setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                    break;
                }
                break;
            }
            case R.id.repeat_mode_single: {
                if (this.playlist != null) {
                    this.setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                    break;
                }
                break;
            }
            case R.id.repeat_mode_all: {
                if (this.playlist != null) {
                    this.setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                    break;
                }
                break;
            }
            case R.id.goto_current_track: {
                if (this.playlist != null) {
                    final AudioService service = this.audioService;
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            }
        }
        // Returns true when the item was handled here or by ActivityUtils; otherwise the
        // superclass decides.
        boolean result = true;
        if (handled || ActivityUtils.handleOptionsItem(this, menuItem)) {
            result = true;
        }
        else if (!super.onOptionsItemSelected(menuItem)) {
            result = false;
        }
        return result;
    }
    
    @Override
    protected void onPause() {
        AdManager.onPause(this);
        super.onPause();
        // Scroll and playback state are stored on every pause, so populateList can restore them
        // after any restart.
        this.savePlaybackState();
        this.retainingConfig = false;
    }
    
    @Override
    protected void onPrepareDialog(final int id, final Dialog dialog) {
        // For dialog 2, each info row (heading, divider and text) shows only when its field is
        // non-empty, and an empty title shows the no-title string. For dialog 3, the fetch for
        // pendingItem starts here.
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            if (this.showingTrackInfo && this.trackInfoView != null) {
                final TextView textView = (TextView)this.trackInfoView.findViewById(R.id.title_text);
                if (textView != null) {
                    if (this.trackInfoTitle != null && this.trackInfoTitle.length() > 0) {
                        textView.setText(this.trackInfoTitle);
                    }
                    else {
                        textView.setText(this.getString(R.string.track_has_no_title));
                    }
                }
                final View viewById = this.trackInfoView.findViewById(R.id.artist_heading);
                final View viewById2 = this.trackInfoView.findViewById(R.id.artist_line);
                final TextView textView2 = (TextView)this.trackInfoView.findViewById(R.id.artist_text);
                if (this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
                    if (viewById != null) {
                        viewById.setVisibility(View.VISIBLE);
                    }
                    if (viewById2 != null) {
                        viewById2.setVisibility(View.VISIBLE);
                    }
                    if (textView2 != null) {
                        textView2.setText(this.trackInfoArtist);
                        textView2.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (viewById != null) {
                        viewById.setVisibility(View.GONE);
                    }
                    if (viewById2 != null) {
                        viewById2.setVisibility(View.GONE);
                    }
                    if (textView2 != null) {
                        textView2.setVisibility(View.GONE);
                    }
                }
                final View viewById3 = this.trackInfoView.findViewById(R.id.album_heading);
                final View viewById4 = this.trackInfoView.findViewById(R.id.album_line);
                final TextView textView3 = (TextView)this.trackInfoView.findViewById(R.id.album_text);
                if (this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
                    if (viewById3 != null) {
                        viewById3.setVisibility(View.VISIBLE);
                    }
                    if (viewById4 != null) {
                        viewById4.setVisibility(View.VISIBLE);
                    }
                    if (textView3 != null) {
                        textView3.setText(this.trackInfoAlbum);
                        textView3.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (viewById3 != null) {
                        viewById3.setVisibility(View.GONE);
                    }
                    if (viewById4 != null) {
                        viewById4.setVisibility(View.GONE);
                    }
                    if (textView3 != null) {
                        textView3.setVisibility(View.GONE);
                    }
                }
                final View viewById5 = this.trackInfoView.findViewById(R.id.year_heading);
                final View viewById6 = this.trackInfoView.findViewById(R.id.year_line);
                final TextView textView4 = (TextView)this.trackInfoView.findViewById(R.id.year_text);
                if (this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
                    if (viewById5 != null) {
                        viewById5.setVisibility(View.VISIBLE);
                    }
                    if (viewById6 != null) {
                        viewById6.setVisibility(View.VISIBLE);
                    }
                    if (textView4 != null) {
                        textView4.setText(this.trackInfoYear);
                        textView4.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (viewById5 != null) {
                        viewById5.setVisibility(View.GONE);
                    }
                    if (viewById6 != null) {
                        viewById6.setVisibility(View.GONE);
                    }
                    if (textView4 != null) {
                        textView4.setVisibility(View.GONE);
                    }
                }
                final View viewById7 = this.trackInfoView.findViewById(R.id.shoutcast_heading);
                final View viewById8 = this.trackInfoView.findViewById(R.id.shoutcast_line);
                final TextView textView5 = (TextView)this.trackInfoView.findViewById(R.id.shoutcast_text);
                if (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
                    if (viewById7 != null) {
                        viewById7.setVisibility(View.VISIBLE);
                    }
                    if (viewById8 != null) {
                        viewById8.setVisibility(View.VISIBLE);
                    }
                    if (textView5 != null) {
                        textView5.setText(this.trackInfoShoutcast);
                        textView5.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (viewById7 != null) {
                        viewById7.setVisibility(View.GONE);
                    }
                    if (viewById8 != null) {
                        viewById8.setVisibility(View.GONE);
                    }
                    if (textView5 != null) {
                        textView5.setVisibility(View.GONE);
                    }
                }
                final View viewById9 = this.trackInfoView.findViewById(R.id.description_heading);
                final View viewById10 = this.trackInfoView.findViewById(R.id.description_line);
                final TextView textView6 = (TextView)this.trackInfoView.findViewById(R.id.description_text);
                if (this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
                    if (viewById9 != null) {
                        viewById9.setVisibility(View.VISIBLE);
                    }
                    if (viewById10 != null) {
                        viewById10.setVisibility(View.VISIBLE);
                    }
                    if (textView6 != null) {
                        textView6.setText(this.trackInfoDescription);
                        textView6.setVisibility(View.VISIBLE);
                        final ScrollView scrollView = (ScrollView)this.trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // The scroll is posted so it runs after the scroll view has laid out
                            // the new description text.
                            scrollView.post(new DescriptionScroller(this, scrollView));
                        }
                    }
                }
                else {
                    if (viewById9 != null) {
                        viewById9.setVisibility(View.GONE);
                    }
                    if (viewById10 != null) {
                        viewById10.setVisibility(View.GONE);
                    }
                    if (textView6 != null) {
                        textView6.setVisibility(View.GONE);
                    }
                }
            }
        }
        else if (id == 3 && this.pendingItem != null) {
            final AudioItem pendingItem = this.pendingItem;
            // Live streams fetch metadata with MetadataTask2 on the URI, unless it equals
            // lastBadHtml; then the dialog is fed the empty result at once.
            if (pendingItem.getType().isLiveStream()) {
                if (this.isDifferentHtml(pendingItem.getUri())) {
                    this.pendingItem = pendingItem;
                    final MetadataCallback metadataCallback = new MetadataCallback(this, pendingItem);
                    final MetadataTask2 metadataTask = new MetadataTask2(metadataCallback);
                    this.infoTask = metadataTask;
                    metadataTask.execute(new String[] { pendingItem.getUri() });
                }
                else {
                    this.scheduleMetadataUpdate(pendingItem, ItemResult.empty());
                }
            }
            else {
                // Non-live items are read by a TrackCallback task: assets open from the APK under
                // the playlist folder, and anything else is read by StreamLoadTask from its URI.
                this.pendingItem = pendingItem;
                final TrackCallback trackCallback = new TrackCallback(this, pendingItem);
                if (pendingItem.isAsset()) {
                    final MetadataTask assetTask = new MetadataTask(trackCallback);
                    this.infoTask = assetTask;
                    try {
                        final String uri = pendingItem.getUri();
                        // With folder F and URI a.mp3, the asset path is F/a.mp3; an empty folder
                        // uses the URI as it is.
                        final String folder = this.playlist != null ? this.playlist.getFolder() : "Radio94504" + "/" + "radio_playlist_464002_378700_94504";
                        String path;
                        if (folder != null && !"".equals(folder)) {
                            path = folder + "/" + uri;
                        }
                        else {
                            path = uri;
                        }
                        assetTask.execute(new AssetFileDescriptor[] { this.getAssets().openFd(path) });
                    }
                    catch (IOException ex) {
                        ex.printStackTrace();
                        this.infoTask = null;
                        this.pendingItem = null;
                        if (this.handler != null) {
                            this.handler.post(new TrackErrorUpdater(this, pendingItem));
                        }
                    }
                }
                else {
                    final StreamLoadTask streamTask = new StreamLoadTask(trackCallback);
                    this.infoTask = streamTask;
                    streamTask.execute(new String[] { pendingItem.getUri() });
                }
            }
        }
        else if (id == 3 && this.handler != null) {
            // The dialog was restored without a pending item, so it gives way to an error toast.
            this.handler.post(new EmptyTrackUpdater(this));
        }
    }
    
    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }
    
    @Override
    protected void onRestart() {
        super.onRestart();
        // Only an expandable playlist is refreshed. EXPANDED status runs expansion again, SAVED
        // reloads with a 24-hour maximum age, and other statuses do nothing.
        if (this.playlistExpandable) {
            AdManager.onRestart();
            final PlaylistStatus status = Radio94504_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                this.expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED) {
                this.loadPlaylist(86400000L);
            }
        }
    }
    
    @Override
    protected void onRestoreInstanceState(final Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        this.listState = bundle.getParcelable("listState");
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // The saved list state is applied once and dropped, so later resumes keep whatever scroll
        // the user has since made.
        if (this.listState != null) {
            this.getListView().onRestoreInstanceState(this.listState);
            this.listState = null;
        }
        AdManager.onResume(this);
    }
    
    @Override
    public Object onRetainNonConfigurationInstance() {
        this.retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }
    
    @Override
    public void onSaveInstanceState(final Bundle bundle) {
        // These keys mirror the ones read in onCreate and onRestoreInstanceState, and renaming one
        // side breaks restoration.
        super.onSaveInstanceState(bundle);
        this.listState = this.getListView().onSaveInstanceState();
        bundle.putParcelable("listState", this.listState);
        if (this.pendingItem != null) {
            bundle.putParcelable("GettingTrackInfo", this.pendingItem);
        }
        bundle.putString("LastBad7Html", this.lastBadHtml);
        bundle.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        // The dialog's scroll offset is read only while the info dialog is showing; otherwise the
        // last stored scrollY is saved.
        if (this.showingTrackInfo && this.trackInfoView != null) {
            final View viewById = this.trackInfoView.findViewById(R.id.scrollview);
            if (viewById != null) {
                this.scrollY = viewById.getScrollY();
                bundle.putInt("TrackInfoScrollY", this.scrollY);
            }
        }
        bundle.putString("TrackInfoTitle", this.trackInfoTitle);
        bundle.putString("TrackInfoAlbum", this.trackInfoAlbum);
        bundle.putString("TrackInfoArtist", this.trackInfoArtist);
        bundle.putString("TrackInfoYear", this.trackInfoYear);
        bundle.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
        bundle.putString("TrackInfoDescription", this.trackInfoDescription);
        bundle.putBoolean("StartProgressWhenActionReady", this.startProgressWhenReady);
        bundle.putBoolean("NeedRefreshAction", this.needRefreshAction);
        bundle.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        bundle.putString("StatusText", this.statusText);
    }
    
    @Override
    protected void onStart() {
        // Binds with PLAYER_TYPE 3 unless already connected or a bind is pending, registers each
        // receiver not yet registered, then refreshes the controls.
        super.onStart();
        AdManager.onStart(this);
        ActivityUtils.updateActionBar(this.getSupportActionBar(), this.themeId);
        this.sourceType = PodcastPreferences.getDefaultPlayMode(this);
        if (!this.serviceConnected && !this.binding) {
            this.binding = true;
            final Intent intent = new Intent("com.Pelnotix.Music.Radio.Online.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.Pelnotix.Music.Radio.Online.extra.PLAYER_TYPE", 3);
            this.bindService(intent, this.playerConnection, 1);
        }
        if (this.audioReceiver == null) {
            final IntentFilter intentFilter = new IntentFilter("com.Pelnotix.Music.Radio.Online.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.Pelnotix.Music.Radio.Online.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.Pelnotix.Music.Radio.Online.broadcast.POSITION_CHANGED");
            // AudioServiceReceiver acts only on the other four actions.
            intentFilter.addAction("com.Pelnotix.Music.Radio.Online.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.Pelnotix.Music.Radio.Online.broadcast.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            this.audioReceiver = new Radio94504$AudioServiceReceiver(this);
            if (this.audioReceiver != null) {
                this.registerReceiver(this.audioReceiver, intentFilter);
            }
        }
        if (this.ringtoneReceiver == null) {
            final IntentFilter intentFilter2 = new IntentFilter("com.Pelnotix.Music.Radio.Online.SetRingtoneService.RINGTONE_SET");
            intentFilter2.addAction("com.Pelnotix.Music.Radio.Online.SetRingtoneService.ERROR");
            intentFilter2.addCategory("android.intent.category.DEFAULT");
            this.ringtoneReceiver = new Radio94504$SetRingtoneReceiver(this);
            if (this.ringtoneReceiver != null) {
                this.registerReceiver(this.ringtoneReceiver, intentFilter2);
            }
        }
        if (this.playlistReceiver == null) {
            final IntentFilter intentFilter3 = new IntentFilter("com.Pelnotix.Music.Radio.Online.Radio94504.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter3.addAction("com.Pelnotix.Music.Radio.Online.Radio94504.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            // PlaylistManagerReceiver takes no action for PLAYLIST_SAVED.
            intentFilter3.addAction("com.Pelnotix.Music.Radio.Online.Radio94504.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter3.addAction("com.Pelnotix.Music.Radio.Online.Radio94504.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter3.addAction("com.Pelnotix.Music.Radio.Online.Radio94504.PlaylistManager.broadcast.ERROR");
            intentFilter3.addCategory("android.intent.category.DEFAULT");
            this.playlistReceiver = new Radio94504$PlaylistManagerReceiver(this);
            if (this.playlistReceiver != null) {
                this.registerReceiver(this.playlistReceiver, intentFilter3);
            }
        }
        // Refreshes at once in case the service is already bound from an earlier start.
        this.refreshNowPlaying();
    }
    
    @Override
    protected void onStop() {
        // Saves the playlist unless the manager is already saving or expanding, then cancels
        // cancelableTask, unbinds and unregisters every receiver. Each receiver field is set back
        // to null so onStart registers it again.
        super.onStop();
        if (this.playlistExpandable && !Radio94504_PlaylistManager.isSavingOrExpanding(this)) {
            this.savePlaylistFile();
        }
        if (this.cancelableTask != null) {
            this.cancelableTask.cancel(true);
            this.cancelableTask = null;
        }
        if (this.serviceConnected) {
            this.unbindService(this.playerConnection);
            this.serviceConnected = false;
            this.binding = false;
        }
        if (this.audioReceiver != null) {
            this.unregisterReceiver(this.audioReceiver);
            this.audioReceiver = null;
        }
        if (this.ringtoneReceiver != null) {
            this.unregisterReceiver(this.ringtoneReceiver);
            this.ringtoneReceiver = null;
        }
        if (this.playlistReceiver != null) {
            this.unregisterReceiver(this.playlistReceiver);
            this.playlistReceiver = null;
        }
        // Clearing these makes the next refresh or broadcast look the views up again.
        this.titleText = null;
        this.seekBar = null;
        this.hideRefreshAction();
        AdManager.onStop(this);
    }
    
    @Override
    protected void onUserLeaveHint() {
        final AudioService audioService = this.audioService;
    }
}
