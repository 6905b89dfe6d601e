/*
 * Shows a radio playlist in a list and drives playback through a bound AudioService. onCreate
 * either builds the playlist itself or asks the playlist manager service to load or expand it. The
 * manager's broadcasts, handled by Radio168888$PlaylistManagerReceiver, later store the list, hand
 * it to the service and bind the adapter. onStart binds the service and registers three receivers
 * that onStop unregisters, so receiver callbacks arrive only between those two calls. Buttons and
 * menus send play, pause, stop, download and ringtone requests as service intents, and dialog 3
 * starts background metadata tasks for the track info dialog.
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
import android.content.res.AssetManager;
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

/**
 * The receivers, connections and runnables that take this activity in their constructors read and
 * write its package-private fields.
 */
public class Radio168888 extends SherlockListActivity implements View.OnClickListener {

	/**
	 * The list the activity shows. It is replaced when the playlist manager reports a load or
	 * expansion, and it is compared with the service's list through isSameAs to decide whether the
	 * service is playing this list.
	 */
	Playlist playlist;
	PlayerType playerType = PlayerType.STREAM;
	private TextView trackTitleView;
	TextView timeCurrent;
	private ImageView albumArt;
	SeekBar seekBar;
	private Radio168888$PlaylistManagerReceiver playlistReceiver;
	private Radio168888$AudioServiceReceiver audioReceiver;
	private Radio168888$SetRingtoneReceiver ringtoneReceiver;

	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	/**
	 * -1 means the theme has not been read yet; onCreate fills it once from
	 * ActivityUtils.getThemeId and passes it to the theme, action bar and station-name calls.
	 */
	int themeIndex = -1;
	
	/**
	 * Added to list positions to get playlist indexes in clicks and context menus; with the
	 * default 0, list position 5 is track 5.
	 */
	private int listOffset;

	/**
	 * Null before a connection fills it and again after onDestroy, so callers check it before each
	 * use.
	 */
	AudioService audioService;
	boolean playerBound;
	AudioCacheService cacheService;
	
	private Toast toast = null;
	/**
	 * isBound is true while the service is connected, and bindRequested stops onStart from binding
	 * twice while a bind is pending. onStop clears both after unbinding, so the next onStart binds
	 * again.
	 */
	boolean isBound = false;
	private boolean bindRequested = false;
	
	/**
	 * These flags gate which context-menu entries are added and acted on; only sharing is on by
	 * default.
	 */
	private boolean ringtoneAllowed = false;
	private boolean notificationAllowed = false;
	private boolean alarmAllowed = false;
	private boolean shareAllowed = true;
	/**
	 * When true, the options menu gets the share action provider; otherwise the share item is
	 * removed.
	 */
	private boolean shareMenuEnabled = false;
	
	/**
	 * The last title passed to setTrackTitle. It is saved across rotation, and the audio receiver
	 * compares it with the no-track string.
	 */
	String statusText;
	
	private MenuItem refreshItem;
	
	/**
	 * needRefreshAction keeps the refresh item in the options menu. progressPending records a
	 * spinner request made before the menu existed, and onCreateOptionsMenu then shows that
	 * spinner.
	 */
	private boolean needRefreshAction;
	private boolean progressPending;
	
	/**
	 * True while the track info dialog is shown. It is saved so that a recreated activity loads
	 * the playlist with a maximum age of 0.
	 */
	boolean showingTrackInfo;
	boolean expandedFlag = false;
	
	int scrollY;
	
	/**
	 * Posted on the time view one second after refreshNowPlaying finds the service playing.
	 */
	Runnable timeUpdater = new ProgressUpdateRunnable(this);
	/**
	 * Created with the activity, so runnables posted to it run on the thread that created it.
	 */
	private final Handler handler = new Handler();
	private Parcelable listState;
	private boolean retainingConfig;
	/**
	 * True only when onCreate ran without saved state. The first bindListAdapter call with a bound
	 * service may then start track 0, and it clears this flag.
	 */
	boolean initialLoad;
	/**
	 * Whether the playlist arrays describe tracks that need expansion; only then is the playlist
	 * loaded, saved and refreshed through the manager service.
	 */
	private boolean playlistExpandable;
	/**
	 * Display rotation read at the end of onCreate, or -1 when no display was found.
	 */
	private int rotation = -1;
	
	// A reference to the task that is getting track information
	TrackInfoTask pendingFetch;
	
	// Results to persist when dialog is recreated, such as after device rotation
	String trackInfoDescription;
	String trackInfoArtist;
	String trackInfoAlbum;
	String trackInfoTitle;
	String trackInfoYear;
	String trackInfoShoutcast;
	
	/**
	 * The track whose info is being fetched for dialog 3; it is parcelled into the saved state so
	 * it survives rotation.
	 */
	AudioItem pendingItem;
	
	private View trackInfoView;
	
	/**
	 * Blinks the time view while playback is paused; startProgressBlink and stopProgressBlink
	 * drive it.
	 */
	ProgressHelper progressController = new ProgressHelper(new BlinkVisibilityRunnable(this));
	
	/**
	 * Cancelled and cleared in onStop.
	 */
	private CacheStateSyncTask2 pendingTask;
	
	// Stream URL of the last status page that could not be read
	volatile String lastHtml;
	
	CacheStore trackInfoLoader;
	
	private static boolean enabled = true;
	
	/**
	 * Supplies the action-bar title for the list screen in onCreate.
	 */
	private static ActivityHelper resourceHelper = new ActivityHelper();
    
	/**
	 * Builds the screen, restores the saved fields, and then picks how the playlist is obtained.
	 * When the manager service is idle, an expandable playlist is loaded through it, and any other
	 * playlist is built here and bound at once. When the manager is busy, only the refresh state
	 * is set, so its broadcast fills the list later.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		
		// The radio controls replace the stub; if the inflate returns null, the stub is hidden
		// instead.
		ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.radio_controls);
			stub.setInflatedId(-1);
			View inflated = stub.inflate();
			if (inflated == null) {
				stub.setVisibility(View.GONE);
			}
			else {
				TextView trackTitle2 = (TextView)inflated.findViewById(R.id.track_title);
				if (trackTitle2 != null) {
					// parseColor throws IllegalArgumentException on a bad string, and the title
					// then keeps its layout color.
					try {
						trackTitle2.setTextColor(android.graphics.Color.parseColor("#bebebe"));
					}
					catch (IllegalArgumentException x) {}
				}
			}
		}
		
		// Each button is looked up once and wired to onClick; a missing button is skipped.
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		if (stopButton == null) {
			stopButton = (ImageButton)findViewById(R.id.stop);
		}
		if (stopButton != null) {
			stopButton.setOnClickListener(this);
		}
		
		if (themeIndex == -1) {
			themeIndex = ActivityUtils.getThemeId(this);
		}
		
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActivityUtils.setupActionBar(actionBar, false, resourceHelper.getScreenTitle(this, "list"));

			// Set the theme
			ActivityUtils.applyTheme(this, actionBar, themeIndex);
		}

		// A fresh launch has no saved state, and only then may bindListAdapter start track 0 on
		// its own.
		initialLoad = (savedInstanceState == null);
		
		ListView listView = getListView();
		registerForContextMenu(listView);
		
		// Restore instance state
		boolean needLoad2;
		if (savedInstanceState != null) {
			
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastHtml = savedInstanceState.getString("LastBad7Html");
			pendingItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
			// A pending fetch or an open track info dialog makes loadPlaylist pass a maximum age
			// of 0 instead of one day.
			needLoad2 = pendingItem != null || showingTrackInfo;
			
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			scrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			
			statusText = savedInstanceState.getString("StatusText");
			// Puts the last title back on screen before any service broadcast arrives.
			if (statusText != null) {
				setTrackTitle(statusText);
			}

			progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		else {
			needLoad2 = false;
		}
		
		// Create the playlist
		if (!Radio168888_PlaylistManager.isLoadingOrExpanding(this)) {
			boolean hasAssets = Playlist.isExpandable(this, R.array.Radio168888_track_types, R.array.Radio168888_track_files);
			this.playlistExpandable = hasAssets;
			if (hasAssets) {
				needRefreshAction = true;
				// 86400000 ms is one day. A fresh start with no dialog open accepts a saved
				// playlist up to a day old; otherwise the limit is 0.
				loadPlaylist(!showingTrackInfo && !needLoad2 ? 86400000L : 0L);
			}
			else {
				// A playlist that needs no expansion is built from the resource arrays here and
				// shown at once, without the manager service.
				playlist = new PlaylistExpander(this)
					.setFolder("Radio168888/radio_playlist_464002_378700_168888")
					.setResources(this, R.array.Radio168888_track_files, R.array.Radio168888_track_titles, R.array.Radio168888_track_descriptions, R.array.Radio168888_track_types)
					.setExpandPolicy(ExpandPolicy.AUTOMATIC)
					.setPlaylistMode(getPlaylistMode())
					.setRepeatMode(RepeatMode.OFF)
					.setOwner(getClass().getName())
					.build();
				
				bindListAdapter(listView);
			}
		}
		else {
			// The manager is already working, for example after rotation during a load.
			// Expandability is computed only on a fresh start, because otherwise the saved state
			// restores it.
			if (savedInstanceState == null) {
				this.playlistExpandable = Playlist.isExpandable(this, R.array.Radio168888_track_types, R.array.Radio168888_track_files);
				this.needRefreshAction = this.playlistExpandable;
			}
			
			// Shows the spinner now, or marks it pending if the menu does not exist yet.
			if (Radio168888_PlaylistManager.isExpanding(this)) {
				showRefreshSpinner();
			}
		}
		
		// The hardware volume keys adjust the music stream on this screen.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
        LinearLayout contentLayout = (LinearLayout)findViewById(R.id.contentLayout);
        AdManager.setup(this, contentLayout);
        
	    AppTracker.track(this);
	    
	    Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
	    if (display != null) {
	    	rotation = display.getRotation();
	    }
	}

    @Override
    protected void onDestroy() {
		AdManager.onDestroy(this);
		super.onDestroy();
		AudioService player = this.audioService;
		// Cancels any metadata fetch and drops the references to the service, the pending item and
		// the album art, so they are not held after destruction.
		if (pendingFetch != null) {
			pendingFetch.cancel(true);
			pendingFetch = null;
		}
		pendingItem = null;
		this.audioService = null;
		if (albumArt != null) {
			albumArt.setImageDrawable(null);
			albumArt.setBackgroundDrawable(null);
			albumArt = null;
		}
    }
	
    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
		// The list's scroll state is saved here and reapplied once in onResume.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		
		// Written only while a fetch is pending; onCreate reads a missing key as null.
		if (pendingItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingItem);
		}
		
		outState.putString("LastBad7Html", lastHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The dialog's scroll offset is recorded only while the dialog shows; otherwise the key is
		// not written and onCreate reads 0.
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				scrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", scrollY);
			}
		}
		
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);

		outState.putBoolean("StartProgressWhenActionReady", progressPending);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		
		outState.putString("StatusText", statusText);
    }
    
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		listState = savedInstanceState.getParcelable("listState");
	}
    
	@Override
	protected void onResume() {
		super.onResume();
		// Applied once and then cleared, so later resumes keep the user's current scroll.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		AdManager.onResume(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Only manager-backed playlists are refreshed. An EXPANDED status expands again, a SAVED
		// status reloads a saved list up to a day old, and any other status changes nothing.
		if (playlistExpandable) {
			AdManager.onRestart();
			PlaylistStatus status = Radio168888_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks a configuration change in progress; onPause clears the flag.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		MenuInflater menuInflater = getSupportMenuInflater();

		menuInflater.inflate(R.menu.radio_list_options_menu, menu);
		
		// The share intent is built from the current track when the menu is created, not each time
		// the menu opens.
		if (shareMenuEnabled) {
			MenuItem shareMenuItem = menu.findItem(R.id.share);
			if (shareMenuItem != null) {
				ShareActionProvider shareProvider = (ShareActionProvider)shareMenuItem.getActionProvider();
				if (shareProvider != null) {
					shareProvider.setShareHistoryFileName("share_history.xml");
					
					Intent shareIntent = buildShareIntent();
					shareProvider.setShareIntent(shareIntent);
				}
			}
		}
		else {
			menu.removeItem(R.id.share);
		}
		
		menuInflater.inflate(R.menu.default_options_menu, menu);

		// Initialize the refresh item (the action bar refresh spinner)
		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			if (progressPending) {
				showRefreshSpinner();
			}
		}
		else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(final MenuItem menuItem) {
		// result true means the item was handled here. Otherwise ActivityUtils and then the base
		// class get the item, and false is returned only when neither handles it.
		boolean result = false;
		
		switch (menuItem.getItemId()) {
		
		case R.id.stop: {
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			}
			result = true;
			break;
		}
		
		// The list position is saved first, so the rebound list scrolls back to it after
		// expansion.
		case R.id.refresh: {
			savePosition();
			expandPlaylist();
			result = true;
			break;
		}

		case R.id.share: {
			Intent shareIntent = buildShareIntent();
			startActivity(shareIntent);
			result = true;
			break;
		}
		
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			break;
			
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			break;

		case R.id.repeat_mode_off:
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				result = true;
			}
			break;

		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				result = true;
			}
			break;
			
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				result = true;
			}
			break;
			
		case R.id.goto_current_track: {
			if (playlist != null) {
				AudioService player = audioService;
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			result = true;
			break;
		}
		
		}
		
		if (!result && !ActivityUtils.handleOptionsItem(this, menuItem)) {
			if (!super.onOptionsItemSelected(menuItem)) {
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Clears both the pending request and any spinner already shown on the refresh item.
	 */
	final void hideRefreshSpinner() {
		progressPending = false;
		MenuItem item = refreshItem;
		if (item != null) {
			item.setActionView(null);
		}
	}
	
	@Override
	public void onBackPressed() {
		AdManager.onBackPressed(this);
		super.onBackPressed();
	}
	
	
	@Override
	protected void onPause() {
		AdManager.onPause(this);
		super.onPause();
		// Saves the list position and the playback state to the activity's preferences each time
		// the screen is left.
		savePosition();
		retainingConfig = false;
	}

	/**
	 * Writes the first visible row and its pixel offset, plus the playback state name and current
	 * index when a playlist exists, then commits synchronously. bindListAdapter reads listIndex
	 * and listTop back.
	 */
	private void savePosition() {
		int firstVisble = getListView().getFirstVisiblePosition();
		View firstPosition = getListView().getChildAt(0);
		int top = firstPosition == null ? 0 : firstPosition.getTop();
		
		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putInt("listIndex", firstVisble);
				editor.putInt("listTop", top);
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlaybackState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
		
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		AdManager.onStart(this);
		ActivityUtils.updateActionBar(getSupportActionBar(), themeIndex);
		
		// The default play mode preference is read again on every start.
		playerType = PodcastPreferences.getDefaultPlayMode(this);
		// Start and bind to the AudioService
		if (!isBound && !bindRequested) {
			bindRequested = true;
			Intent serviceIntent = new Intent("com.Pelnotix.Music.Radio.Online.audio.action.START", null, this, AudioService.class);
			serviceIntent.putExtra("com.Pelnotix.Music.Radio.Online.extra.PLAYER_TYPE", 3);
		    bindService(serviceIntent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		
		// Register the Service receiver
		if (audioReceiver == null) {
			IntentFilter filter = new IntentFilter("com.Pelnotix.Music.Radio.Online.broadcast.STATE_CHANGED");
			filter.addAction("com.Pelnotix.Music.Radio.Online.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.Pelnotix.Music.Radio.Online.broadcast.POSITION_CHANGED");
			filter.addAction("com.Pelnotix.Music.Radio.Online.broadcast.TRACK_CHANGED");
			filter.addAction("com.Pelnotix.Music.Radio.Online.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new Radio168888$AudioServiceReceiver(this);
			if (audioReceiver != null) {
				registerReceiver(audioReceiver, filter);
			}
		}
		
		// Register the ringtone receiver
		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.Pelnotix.Music.Radio.Online.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.Pelnotix.Music.Radio.Online.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Radio168888$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}
		
		// Register the PlaylistManager receiver
		if (playlistReceiver == null) {
			IntentFilter filter = new IntentFilter("com.Pelnotix.Music.Radio.Online.Radio168888.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.Pelnotix.Music.Radio.Online.Radio168888.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.Pelnotix.Music.Radio.Online.Radio168888.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.Pelnotix.Music.Radio.Online.Radio168888.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.Pelnotix.Music.Radio.Online.Radio168888.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Radio168888$PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, filter);
			}
		}
		
		// Brings the controls up to date in case the service is already bound and playing.
		refreshNowPlaying();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Saves the current list through the manager unless it is already saving or expanding, so
		// a restart can reload it.
		if (playlistExpandable && !Radio168888_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		if (pendingTask != null) {
			pendingTask.cancel(true);
			pendingTask = null;
		}
		if (isBound) {
			unbindService(audioConnection);
			isBound = false;
			bindRequested = false;
		}
		if (audioReceiver != null) {
			unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}
		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		// The cached title view and seek bar are dropped, and setTrackTitle and resetSeekBar look
		// them up again when needed.
		trackTitleView = null;
		seekBar = null;
		hideRefreshSpinner();
		AdManager.onStop(this);
	}
	
	@Override
	protected void onUserLeaveHint() {
		AudioService player = this.audioService;
	}
	
	/**
	 * True only when both the service and this playlist exist and the service's playlist isSameAs
	 * this one. The receivers and controls use it to ignore a service that plays another list.
	 */
	final boolean isPlaybackActive() {
		AudioService player = audioService;
		if (player != null) {
			Playlist state = playlist;
			if (state != null) {
				return (state.isSameAs(player.getPlaylist()));
			}
		}
		return false;
	}
	
	/**
	 * True when url differs from lastHtml; a null url gives false. Dialog 3 uses it to avoid
	 * fetching again for the same stream.
	 */
	boolean isNewTrack(String url) {
		if (url != null) {
			return !url.equals(lastHtml);
		}
		return false;
	}
	
	/**
	 * A track counts as cached only when the cache service is bound and the file for its uri
	 * exists on disk; a null or empty uri is never cached.
	 */
	boolean isTrackCached(String uri) {
		return cacheService != null && uri != null && uri.length() > 0 && new File(cacheService.getFilePath(uri)).exists();
	}
	
	/**
	 * Start playing a track.
	 * @param index The zero-based index of the track
	 */
	void playTrack(int index) {
		
		// The index is set on the playlist before the service receives the list, so the service's
		// list already points at the chosen track.
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		
		// The adapter must hold an item at the same index; without one nothing is started.
		AudioItem item = (AudioItem)getListAdapter().getItem(index);
		if (item != null) {
			AudioService player = audioService;
			if (player != null) {
				player.setPlaylist(playlist);
				player.refresh();
				player.setAutoResume(false);
			}
			else {
				// Without a bound service nothing plays, and the index set above stays on the
				// playlist.
				return;
			}
			
			Intent serviceIntent = new Intent(player.getPlayAction(), null, this, player.getClass());
			serviceIntent.putExtra("com.Pelnotix.Music.Radio.Online.extra.TRACK_INDEX", index);
			// The play request carries the index as TRACK_INDEX, and auto-resume is turned off
			// before it is sent.
			startService(serviceIntent);
			
			// Cleared so that refreshNowPlaying() sets the title again
			trackTitleView = null;
			
			// bindService on the play intent binds when no connection exists; otherwise the
			// controls refresh at once.
			if (!isBound) {
				// Start the service if it hasn't been started and bind to it
				bindRequested = true;
			    bindService(serviceIntent, audioConnection, Context.BIND_AUTO_CREATE);
			}
			else {
				refreshNowPlaying();
			}
		}
	}
	
	/**
	 * Does nothing unless the service plays this list. With a track it shows the title only when
	 * no title view is cached, shows the position or 0:00 when the position is -1, and schedules
	 * the next time update while playing. It then sets the play and pause buttons.
	 */
	final void refreshNowPlaying() {

		// Refresh the play/pause buttons
		if (audioService != null) {
			if (isPlaybackActive()) {
				
				// Refresh the time and track title
				if (audioService.hasTrack()) {
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int duration = audioService.getPosition();
					if (duration != -1) {
						setTimeText(TimeFormatter.format(duration));
					}
					else {
						setTimeText("0:00");
					}
					if (audioService.isPlaying()) {
						// Start updating the time
						if (timeCurrent != null) {
							timeCurrent.postDelayed(timeUpdater, 1000L);
						}
					}
				}
				else {
					setTimeText("0:00");
				}
				
				updatePlayButtons(audioService.isPlaying());
				
			}
		}
	
	}
	
	/**
	 * The title is recorded in statusText even when the view is missing, so it is still saved and
	 * restored across rotation.
	 */
	final void setTrackTitle(String title) {
		this.statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}
	
	/**
	 * Looks the time view up lazily and does nothing if the layout has none.
	 */
	void setTimeText(String timeText) {
		if (timeCurrent == null) {
			timeCurrent = (TextView)findViewById(R.id.time_current);
		}
		if (timeCurrent != null) {
			timeCurrent.setText(timeText);
		}
	}
	
	void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setTimeText("0:00");
	}
	
	void stopProgressBlink() {
		// Skipped when the time view has not been looked up yet; otherwise blinking stops and the
		// view is made visible.
		if (progressController != null && timeCurrent != null) {
			progressController.stopBlinking();
			timeCurrent.setVisibility(View.VISIBLE);
		}
	}
	
	void startProgressBlink() {
		if (progressController != null) {
			progressController.startBlinking();
		}
	}
	
	@Override
	public boolean onContextItemSelected(final android.view.MenuItem contextItem) {

		final int itemId = contextItem.getItemId();
		// Items with id -1 are not list entries and go to the base class.
		if (itemId == -1) {
			return super.onContextItemSelected(contextItem);
		}
		
		// This item's ID is its position in the list; the group ID is the operation
		int index = listOffset + itemId;
		
		// Execute the operation
		switch (contextItem.getGroupId()) {
		
		// Groups 1 to 3 set the track as ringtone, notification sound or alarm sound, each gated
		// again by its flag.
		case 1:
			if (ringtoneAllowed) {
				setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
			}
			break;
			
		case 2:
			if (notificationAllowed) {
				setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
			}
			break;
			
		case 3:
			if (alarmAllowed) {
				setAsRingtone(index, RingtoneManager.TYPE_ALARM);
			}
			break;
			
		// Shares the track's describeItem text as plain text; a missing playlist or item shows an
		// error toast instead.
		case 4: {
			if (shareAllowed) {
				Intent sharingIntent;
				if (playlist != null) {
					AudioItem item = playlist.getItem(index);
					if (item != null) {
						String trackText = describeItem(item);
						if (trackText.length() == 0) {
							trackText = getString(R.string.listening_to, ActivityUtils.getStationName(this, themeIndex));
						}
						sharingIntent = new Intent(Intent.ACTION_SEND);
						sharingIntent.setType("text/plain");
						sharingIntent.putExtra(Intent.EXTRA_TEXT, trackText);
					}
					else {
						Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						sharingIntent = null;
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					sharingIntent = null;
				}
				if (sharingIntent != null) {
					startActivity(sharingIntent);
				}
			}
			break;
		}
			
		case 6: {
			// Track info
			if (playlist != null) {
				AudioItem item = playlist.getItem(index);
				if (item != null) {
					item.getType().isLiveStream();
					pendingItem = item;
					// Dialog 3 is the progress dialog, and onPrepareDialog starts the metadata
					// fetch for pendingItem.
					showDialog(3);
				}
			}
			break;
		}
		
		case 11: {
			// Download and play
			if (playlist != null) {
				AudioItem item = playlist.getItem(index);
				// Only downloadable items that are not live streams are fetched. With the cache
				// service bound the call goes to it directly; otherwise a DOWNLOAD intent starts
				// the service with AUTOPLAY set.
				if (item != null && item.isDownloadable() && !item.getType().isLiveStream()) {
					if (cacheService != null) {
						cacheService.download(item.getUri(), false, true);
					}
					else {
						Intent serviceIntent = new Intent("com.Pelnotix.Music.Radio.Online.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
						serviceIntent.putExtra("com.Pelnotix.Music.Radio.Online.extra.FROM_URI", item.getUri());
						serviceIntent.putExtra("com.Pelnotix.Music.Radio.Online.extra.AUTOPLAY", true);
						startService(serviceIntent);
					}
				}
			}
			break;
		}
		
		case 12: {
			// Download only
			if (playlist != null) {
				AudioItem item = playlist.getItem(index);
				// The same as download-and-play, but with autoplay false.
				if (item != null && item.isDownloadable() && !item.getType().isLiveStream()) {
					if (cacheService != null) {
						cacheService.download(item.getUri(), false, false);
					}
					else {
						Intent serviceIntent = new Intent("com.Pelnotix.Music.Radio.Online.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
						serviceIntent.putExtra("com.Pelnotix.Music.Radio.Online.extra.FROM_URI", item.getUri());
						serviceIntent.putExtra("com.Pelnotix.Music.Radio.Online.extra.AUTOPLAY", false);
						startService(serviceIntent);
					}
				}
			}
			break;
		}
		
		case 13: {
			// Cancel a download
			if (playlist != null && cacheService != null) {
				AudioItem item = playlist.getItem(index);
				if (item != null) {
					cacheService.cancelDownload(item.getUri());
				}
			}
			break;
		}
		
		case 14:
			playTrack(index);
			break;
			
		case 15:
			playTrack(index);
			break;
			
		case 16:
			// Pause and stop apply only when the service plays this list and the chosen item is
			// its current track.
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
			// Reset the saved position
			if (audioService != null && playlist != null) {
				boolean needRefresh;
				// Example: if item 2 is current in the service's list, it is rewound and its
				// cached position is zeroed. Item 4 of another list only has its cached position
				// zeroed, which needs the cache service. Either way the list redraws.
				if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
					audioService.refresh();
					audioService.setAutoResume(false);
					audioService.rewind();
					if (cacheService != null) {
						cacheService.setPosition(playlist.getItemUri(index), 0);
					}
					needRefresh = true;
				}
				else if (cacheService != null) {
					cacheService.setPosition(playlist.getItemUri(index), 0);
					needRefresh = true;
				}
				else {
					needRefresh = false;
				}
				if (needRefresh) {
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			}
			break;
			
		case 19: {
			// Delete the cached file
			if (playlist != null) {
				AudioItem item = playlist.getItem(index);
				if (item != null) {
					// Deletion goes straight to the bound cache service or, without one, through a
					// DELETE intent.
					if (cacheService != null) {
						cacheService.deleteCachedFile(item.getUri());
					}
					else {
						Intent serviceIntent = new Intent("com.Pelnotix.Music.Radio.Online.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
						serviceIntent.putExtra("com.Pelnotix.Music.Radio.Online.extra.FROM_URI", item.getUri());
						startService(serviceIntent);
					}
				}
			}
			break;
		}
			
		default:
			// Allow the Activity to handle the event
			return super.onContextItemSelected(contextItem);
	
		}
		
		return true;
	}
	
	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View view, final ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		
		// The menu is built only for valid playlist indexes. Each entry's item id is the list
		// position, so onContextItemSelected can add listOffset back.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		int index = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(index)) {
			AudioItem item = playlist.getItem(index);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			}
			else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			
			// The ringtone entry also needs phone service, the same check that setAsRingtone
			// makes.
			if (ringtoneAllowed && hasPhoneService()) {
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationAllowed) {
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmAllowed) {
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
            if (shareAllowed) {
            	menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
		}
	}
		
	@Override
	protected void onListItemClick(final ListView l, final View v, final int position, final long id) {
		int index = listOffset + position;
		// A negative index is ignored; any other index goes to playTrack.
		if (index >= 0) {
			playTrack(index);
		}
		
		super.onListItemClick(l, v, position, id);
	}
	
	/**
	 * Start the playlist manager to load the playlist; the items are shown when it reports back.
	 * @param maxAgeMillisecs The maximum age of the saved playlist
	 */
	private void loadPlaylist(long maxAgeMillisecs) {
		// The results come back as broadcasts handled by Radio168888$PlaylistManagerReceiver, and
		// a NOT_LOADED reply leads to expandPlaylist.
		Intent serviceIntent = new Intent("com.Pelnotix.Music.Radio.Online.Radio168888.PlaylistManager.action.LOAD", null, this, Radio168888_PlaylistManager.class);
		serviceIntent.putExtra("com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.FILENAME", "Radio168888_playlist.json");
		serviceIntent.putExtra("com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillisecs);
		startService(serviceIntent);
	}
 
	/**
	 * Start the playlist manager to expand the items in the playlist; the items are shown when it reports back.
	 */
	final void expandPlaylist() {
		Intent serviceIntent = new Intent("com.Pelnotix.Music.Radio.Online.Radio168888.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio168888_PlaylistManager.class);
		// The unexpanded list is stored as the manager's current playlist before the request
		// starts. The receiver later reads the expanded list back from getCurrentPlaylist.
		Playlist expandedPlaylist = new PlaylistExpander(this)
			.setFolder("Radio168888/radio_playlist_464002_378700_168888")
			.setExpandPolicy(ExpandPolicy.AUTOMATIC)
			.setPlaylistMode(getPlaylistMode())
			.setRepeatMode(RepeatMode.OFF)
			.setOwner(getClass().getName())
			.build();
		if (expandedPlaylist != null) {
			Radio168888_PlaylistManager.setCurrentPlaylist(expandedPlaylist);
			
			serviceIntent.putExtra("com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.FILES_RES_ID", R.array.Radio168888_track_files);
			serviceIntent.putExtra("com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio168888_track_titles);
			serviceIntent.putExtra("com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio168888_track_descriptions);
			serviceIntent.putExtra("com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio168888_track_types);
	
			serviceIntent.putExtra("com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.FILENAME", "Radio168888_playlist.json");
	
			serviceIntent.putExtra("com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(serviceIntent);
			showRefreshSpinner();
		}
		else {
			// When the builder returns null, a toast reports it and the existing playlist is bound
			// again.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			bindListAdapter(getListView());
		}
	}
	
	final void savePlaylist() {
		Intent serviceIntent = new Intent("com.Pelnotix.Music.Radio.Online.Radio168888.PlaylistManager.action.SAVE", null, this, Radio168888_PlaylistManager.class);
		serviceIntent.putExtra("com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.FILENAME", "Radio168888_playlist.json");
		// The list to save is passed through the manager's static current playlist, so it must be
		// set before the service starts.
		Radio168888_PlaylistManager.setCurrentPlaylist(playlist);
		
		startService(serviceIntent);
	}

	/**
	 * Shows the playlist in the list and restores the saved scroll position.
	 */
	void bindListAdapter(final ListView lv) {
		if (lv != null) {
			// The adapter is created once and afterwards only given the new playlist, so the list
			// view keeps the same adapter.
			if (getListAdapter() == null) {
				PlaylistAdapter ad = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio168888);
				setListAdapter(ad);
			}
			else {
				PlaylistAdapter ad = (PlaylistAdapter)getListAdapter();
				if (ad != null) {
					ad.setPlaylist(playlist);
				}
			}
			
			// Restore the position
			SharedPreferences preferences = getPreferences(MODE_PRIVATE);
			if (preferences != null) {
				int listIndex = preferences.getInt("listIndex", 0);
				int listTop = preferences.getInt("listTop", 0);
				// Restores the row and pixel offset stored by savePosition, or 0 and 0 when none
				// were saved.
				getListView().setSelectionFromTop(listIndex, listTop);
			}
			
			if (initialLoad && playlist != null && audioService != null) {
				boolean isCurPlaylist = playlist.isSameAs(audioService.getPlaylist());
				// On the first load with a bound service, an idle service or a service paused on
				// another list starts track 0. Example: a service paused on this same list keeps
				// its state.
				if (audioService.isIdle() || (audioService.isPaused() && !isCurPlaylist)) {
					playTrack(0);
				}
				
				initialLoad = false;
			}
		}
	}
	
	/**
	 * Keeps the service's current track and state when it switches to the given playlist.
	 */
	void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist oldList = audioService.getPlaylist();
			if (oldList != null) {
				Playlist.prepare();
				// When the service's list differs from this activity's list, the new list must be
				// the same playlist as the service's; otherwise the method returns and the service
				// keeps its list.
				if (!oldList.isEqualTo(playlist)) {
					if (!oldList.isSameAs(newPlaylist)) {
						return;
					}
					int currentIndex = oldList.getCurrentIndex();
					// The old index is kept only when it still points at the service's current
					// item. An index that ends up invalid leaves the new list's index unchanged.
					if (currentIndex == -1 || !AudioItem.isSame(oldList.getItem(currentIndex), audioService.getCurrentItem())) {
						// Look the current item up in the new playlist, by item and then by file
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							currentIndex = newPlaylist.indexOf(currentItem);
							if (currentIndex == -1) {
								currentIndex = newPlaylist.indexOfUri(currentItem.getUri());
							}
						}
						else {
							currentIndex = -1;
						}
					}
					if (newPlaylist.isValidIndex(currentIndex)) {
						newPlaylist.setCurrentIndex(currentIndex);
					}
				}
				// The new list takes the service's playback state whenever the service had a list.
				newPlaylist.setPlaybackState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

	/**
	 * The mode comes from this playlist, then from the service, and is SEQUENTIAL when neither is
	 * there.
	 */
	final PlaylistMode getPlaylistMode() {

		PlaylistMode mode = null;
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getPlaylistMode();
			}
			else if (audioService != null) {
				mode = audioService.getPlaylistMode();
			}
			else {
				mode = PlaylistMode.SEQUENTIAL;
			}
		}
		return mode;
	}
	
	private boolean hasPhoneService() {
		TelephonyManager telephonyService = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		// True unless the telephony manager reports PHONE_TYPE_NONE; a null manager counts as
		// having phone service.
		boolean hasPhoneService = telephonyService == null || telephonyService.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
		return hasPhoneService;
	}
	
	//
	// Progress
	//

	private void showRefreshSpinner() {
		// Before the options menu exists, the request is only recorded in progressPending, and
		// onCreateOptionsMenu calls back here once refreshItem is set.
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		}
		else {
			progressPending = true;
		}
	}

	//
	// Sharing
	//
	
	private Intent buildShareIntent() {
		// The text comes from the service's now-playing text plus the item's uri when it is shown,
		// else from the playlist's current item, else from the station name. Example: now-playing
		// text "Song" with a shown uri gives the listening_to text for "Song", a space, and the
		// uri.
		String trackText = "";
		if (audioService != null && audioService.hasTrack()) {
			String nowPlaying = audioService.getNowPlayingText();
			if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track))) {
				trackText = getString(R.string.listening_to, nowPlaying);
			}
			
			AudioItem audioItem = audioService.getCurrentItem();
			if (audioItem != null && audioItem.shouldShowUri()) {
				if (trackText.length() > 0) {
					trackText = trackText + " ";
				}
				trackText = trackText + audioItem.getUri();
			}
		}
		else if (playlist != null && playlist.getCurrentIndex() != -1) {
			AudioItem currentTrack = playlist.getCurrentItem();
			trackText = describeItem(currentTrack);
		}
		
		if (trackText.length() == 0) {
			trackText = getString(R.string.listening_to, ActivityUtils.getStationName(this, themeIndex));
		}
		
		Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, trackText);
		
		return sharingIntent;
	}
	
	/**
	 * Builds "title (artist, genre, album)" from the tags that are present, appends the uri when
	 * it is shown, and wraps the result in the listening_to string. Example: title "Song", artist
	 * "A", no genre and album "B" gives "Song (A, B)". An untitled item uses its uri alone.
	 */
	private String describeItem(AudioItem item) {
		String nowPlaying = "";
		
		if (item != null) {
			nowPlaying = item.getTitle();
			if (nowPlaying != null && nowPlaying.length() > 0) {
				String artist = item.getArtist();
				String genre = item.getGenre();
				String album = item.getAlbum();
				
				// Create the tags template
				boolean hasArtist;
				if (artist != null && artist.length() > 0) {
					hasArtist = true;
				}
				else {
					hasArtist = false;
				}
				
				boolean hasGenre;
				if (genre != null && genre.length() > 0) {
					hasGenre = true;
				}
				else {
					hasGenre = false;
				}
				
				boolean hasAlbum;
				if (album != null && album.length() > 0) {
					hasAlbum = true;
				}
				else {
					hasAlbum = false;
				}
				
				if (hasArtist || hasGenre || hasAlbum) {
					String tags = nowPlaying + " (";
					if (hasArtist) {
						tags += artist;
						if (hasGenre) {
							tags += ", " + genre;
						}
						if (hasAlbum) {
							tags += ", " + album;
						}
					}
					else if (hasGenre) {
						tags += genre;
						if (hasAlbum) {
							tags += ", " + album;
						}
					}
					else if (hasAlbum) {
						tags += album;
					}
					tags += ")";
					nowPlaying = tags;
				}
				
				if (item.shouldShowUri()) {
					if (nowPlaying.length() > 0) {
						nowPlaying = nowPlaying + " ";
					}
					nowPlaying = nowPlaying + item.getUri();
				}
			}
			else {
				String desc = item.getUri();
				if (desc != null && desc.length() > 0) {
					nowPlaying = item.getUri();
				}
				else {
					nowPlaying = "";
				}
			}
		}
		
		String postText = getString(R.string.listening_to, nowPlaying);
		return postText;
	}
	
	// Activity/Task interaction
	
	/**
	 * Clears the pending request and shows the result on the UI thread.
	 * @param item
	 * @param infoResult
	 */
	void showTrackInfo(AudioItem item, ItemResult infoResult) {

		// The handler was created with the activity, so the posted runnable runs on that thread
		// after the pending fields are cleared.
		pendingFetch = null;
		pendingItem = null;
		
		if (handler != null) {
			handler.post(new ItemLoadedRunnable(this, item, infoResult));
		}
	}
	
	/**
	 * Fills the track info fields from the item and the stream server's status.
	 */
	void applyTrackInfo(AudioItem item, ItemResult infoResult) {
		// A null or empty result leaves only the item title and description, and artist, album and
		// year are blanked in every case. Example: title "Jazz FM" with song "Tune" gives "Jazz
		// FM", two line breaks, then "Tune".
		if (infoResult != null && infoResult != ItemResult.empty()) {
			String newline = System.getProperty("line.separator");
			if (infoResult.getSongTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + newline + newline + infoResult.getSongTitle();
			}
			else {
				trackInfoTitle = item.getTitle();
			}
			// Status 0 counts as offline, and any other value as online.
			trackInfoShoutcast = new StringBuilder()
				.append(infoResult.getStatus() != 0 ? getString(R.string.metadata_status_online) : getString(R.string.metadata_status_offline))
				.append(newline)
				.append(getString(R.string.metadata_current_listeners, infoResult.getCurrentListeners(), infoResult.getUniqueListeners()))
				.append(newline)
				.append(getString(R.string.metadata_peak_listeners, infoResult.getPeakListeners()))
				.append(newline)
				.append(getString(R.string.metadata_max_listeners, infoResult.getMaxListeners()))
				.append(newline)
				.append(getString(R.string.metadata_bitrate, infoResult.getBitrate()))
				.toString();
		}
		else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}
	
	/**
	 * These static helpers let the callback and runnable classes clear the pending fetch or item
	 * and set the time text.
	 */
	static void resetTrackInfo(Radio168888 radio) {
		radio.pendingFetch = null;
	}
	
	static void clearPendingTrackInfo(Radio168888 radio) {
		radio.pendingItem = null;
	}
	
	static void setTimeText(Radio168888 radio, String timeText) {
		radio.setTimeText(timeText);
	}
	
	//
	// Audio connection events
	//

	private ServiceConnection audioConnection = new AudioServiceConnection(this);
	private ServiceConnection cacheConnection = new CacheServiceConnection(this);
	
	/**
	 * Applies the mode to this list and to the service's list, which may be a different object. It
	 * then stores the mode's name under PLAYLIST_MODE in shared preferences and shows a non-empty
	 * message as a toast.
	 */
	private void setPlaylistMode(PlaylistMode mode, String message) {
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
		}
		Playlist localPlaylist;
		AudioService localService = audioService;
		if (localService != null) {
			localPlaylist = localService.getPlaylist();
		}
		else {
			localPlaylist = null;
		}
		if (localPlaylist != null) {
			localPlaylist.setPlaylistMode(mode);
		}

		SharedPreferences preferences = getSharedPreferences("com.Pelnotix.Music.Radio.Online.AudioActivity", Context.MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}
	
	/**
	 * Sets the mode on the service and on this list, then stores its name as REPEAT_MODE, the
	 * value the repeat indicator reads to pick the next mode.
	 */
	private void setRepeatMode(RepeatMode mode, String message) {
		AudioService localService = audioService;
		if (localService != null) {
			localService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		SharedPreferences preferences = getSharedPreferences("com.Pelnotix.Music.Radio.Online.AudioActivity", Context.MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	//
	// Util
	//
	
	private String getTypeLabel(int type) {
		// Any type other than the three RingtoneManager types throws IllegalArgumentException.
		String typeLabel;
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			typeLabel = getString(R.string.ringtone); 
			break;

		case RingtoneManager.TYPE_NOTIFICATION:
			typeLabel = getString(R.string.notification_sound);
			break;

		case RingtoneManager.TYPE_ALARM:
			typeLabel = getString(R.string.alarm_sound);
			break;

		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		
		return typeLabel;
	}
	
	/**
	 * Sets the selected track as a ringtone/notification/alert
	 * @param trackIndex
	 * @param type One of the RingtoneManager TYPE_ values
	 */
	private void setAsRingtone(final int trackIndex, final int type) {
		// The checks run in order: external storage mounted, a playlist, a valid index with an
		// item, not a live stream, and phone service for the ringtone type only. Each failure
		// shows its own toast, and success hands the item, folder and type to SetRingtoneService.
		String storageState = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(storageState)) {
			if (playlist != null) {
				AudioItem audioItem;
				if (playlist.isValidIndex(trackIndex)) {
					// Get the item data
					audioItem = playlist.getItem(trackIndex);
				}
				else {
					audioItem = null;
				}
				
				if (audioItem != null) {
					// Check if the target is a file or a live stream
					if (!audioItem.getType().isLiveStream()) {
						if (hasPhoneService() || type != RingtoneManager.TYPE_RINGTONE) {
							Intent serviceIntent = new Intent(this, SetRingtoneService.class);
							serviceIntent.putExtra("com.Pelnotix.Music.Radio.Online.SetRingtoneService.AUDIO_ITEM", audioItem);
							serviceIntent.putExtra("com.Pelnotix.Music.Radio.Online.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							serviceIntent.putExtra("com.Pelnotix.Music.Radio.Online.SetRingtoneService.RINGTONE_TYPE", type);
							startService(serviceIntent);
						}
						else {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						}
					}
					else {
						String ringTypeName = getTypeLabel(type);
						String errorMessage = getString(R.string.unable_to_set_live_stream, new Object[] { ringTypeName });
						Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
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
			String ringTypeName = getTypeLabel(type);
			String errorMessage = getString(R.string.unable_to_set_no_external_storage, new Object[] { ringTypeName });
			Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
		}
	}

	//
	// Toast
	//
	
	private void showToast(final String text) {
		// One Toast instance is created lazily and reused for every message.
		if (text != null && text.length() > 0) {
			Toast theToast = toast;
			if (theToast == null) {
				theToast = toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (theToast != null) {
				theToast.setText(text);
				theToast.show();
			}
		}
	}

	//
	// Dialogs
	//

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		
		// Dialog 2 shows the stored track info fields. Each section's heading, divider and text
		// are shown only when its field is non-empty; otherwise all three are hidden.
		if (id == 2) {
			if (showingTrackInfo && trackInfoView != null) {
				
				// Populate the title
				TextView text = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (text != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						text.setText(trackInfoTitle); 
					}
					else {
						text.setText(getString(R.string.track_has_no_title));
					}
				}

				// Populate the artist
				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistDivider = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistDivider != null) {
						artistDivider.setVisibility(View.VISIBLE);
					}
					if (artistText != null) {
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistDivider != null) {
						artistDivider.setVisibility(View.GONE);
					}
					if (artistText != null) {
						artistText.setVisibility(View.GONE);
					}
				}

				// Populate the album
				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumDivider = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumDivider != null) {
						albumDivider.setVisibility(View.VISIBLE);
					}
					if (albumText != null) {
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}
					if (albumDivider != null) {
						albumDivider.setVisibility(View.GONE);
					}
					if (albumText != null) {
						albumText.setVisibility(View.GONE);
					}
				}
				
				// Populate the year
				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearDivider = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearDivider != null) {
						yearDivider.setVisibility(View.VISIBLE);
					}
					if (yearText != null) {
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}
					if (yearDivider != null) {
						yearDivider.setVisibility(View.GONE);
					}
					if (yearText != null) {
						yearText.setVisibility(View.GONE);
					}
				}

				// Populate the shoutcast info
				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastDivider = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastDivider != null) {
						shoutcastDivider.setVisibility(View.VISIBLE);
					}
					if (shoutcastText != null) {
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}
					if (shoutcastDivider != null) {
						shoutcastDivider.setVisibility(View.GONE);
					}
					if (shoutcastText != null) {
						shoutcastText.setVisibility(View.GONE);
					}
				}
				
				// Populate the description
				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionDivider = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionDivider != null) {
						descriptionDivider.setVisibility(View.VISIBLE);
					}
					if (descriptionText != null) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);

						// Posted to the scroll view, so it runs after the current pass instead of
						// at once.
						ScrollView view = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (view != null) {
							view.post(new AltScrollToPositionRunnable(this, view));
						}
					}
				}
				else {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.GONE);
					}
					if (descriptionDivider != null) {
						descriptionDivider.setVisibility(View.GONE);
					}
					if (descriptionText != null) {
						descriptionText.setVisibility(View.GONE);
					}
				}
			}
		}
		else if (id == 3) {
			AudioItem item = pendingItem;
			if (item != null) {
				if (item.getType().isLiveStream()) {
					// Live stream: read the server status unless it already failed for this stream
					if (isNewTrack(item.getUri())) {
						pendingItem = item;

						AltItemLoadCallback callback = new AltItemLoadCallback(this, item);
						MetadataTask2 task = new MetadataTask2(callback);
						pendingFetch = task;
						task.execute(new String[] { item.getUri() });
					}
					else {
						// A stream whose status read already failed shows the item without server
						// data.
						showTrackInfo(item, ItemResult.empty());
					}
				}
				else {
					pendingItem = item;
					AltItemInfoCallback callback = new AltItemInfoCallback(this, item);
					if (item.isAsset()) {
						// Bundled asset
						MetadataTask task = new MetadataTask(callback);
						pendingFetch = task;
						try {
							String filename = item.getUri();
							// Example: folder F and file x.mp3 open F/x.mp3, while a null or empty
							// folder opens the file name alone.
							String playlistFolder = playlist != null ? playlist.getFolder() : "Radio168888/radio_playlist_464002_378700_168888";
							String assetPath;
							if (playlistFolder != null && !"".equals(playlistFolder)) {
								assetPath = playlistFolder + "/" + filename;
							}
							else {
								assetPath = filename;
							}

							AssetManager assetManager = getAssets();
							AssetFileDescriptor afd = assetManager.openFd(assetPath);
							
							task.execute(new AssetFileDescriptor[] { afd });
						}
						catch (IOException x) {
							x.printStackTrace();
							pendingFetch = null;
							pendingItem = null;
							if (handler != null) {
								handler.post(new AltItemInfoRunnable(this, item));
							}
						}
					}
					else {
						// Remote file
						StreamLoadTask task = new StreamLoadTask(callback);
						pendingFetch = task;
						task.execute(new String[] { item.getUri() });
					}
				}
			}
			else if (handler != null) {
				handler.post(new AltTrackInfoErrorRunnable(this));
			}
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		// Id 2 inflates the track info view and keeps it in trackInfoView for onPrepareDialog and
		// onSaveInstanceState. Id 3 is an indeterminate progress dialog whose cancel listener
		// takes this activity.
		final Dialog dialog;
		switch (id) {
		case 0:
			dialog = DialogFactory.create(this);
			break;
			
		case 2: {
			LayoutInflater layoutInflater = LayoutInflater.from(this);
			trackInfoView = layoutInflater.inflate(R.layout.audio_track_info, null);
			
			dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.track_info_dialog_title)
				.setView(trackInfoView)
				.setPositiveButton(android.R.string.ok, new AltDismissFlagClickListener(this))
				.setOnCancelListener(new AltDismissFlagCancelListener(this))
				.create();
			break;
		}
		
		case 3: {
			ProgressDialog dlg = new ProgressDialog(this);
			dialog = dlg;
			dlg.setMessage(getString(R.string.getting_track_info));
			dlg.setIndeterminate(true);
			dlg.setOnCancelListener(new AltCancelTaskOnCancelListener(this));
			break;
		}
		
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
	
	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			
			// Play hands this list to the service and starts the playlist's current index, or
			// index 0 when there is no playlist.
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					serviceIntent.putExtra("com.Pelnotix.Music.Radio.Online.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					serviceIntent.putExtra("com.Pelnotix.Music.Radio.Online.extra.PLAYER_TYPE", 3);
					startService(serviceIntent);
				}
			}
			else if (id == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
			}
			else if (id == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
			}
			else if (id == R.id.prev) {
				if (isPlaybackActive()) {
					// The service is playing this playlist
					startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
				}
				else if (playlist != null) {
					// Only move the selection in the list
					playlist.moveToPrevious();
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (id == R.id.next) {
				if (isPlaybackActive()) {
					// The service is playing this playlist
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				}
				else if (playlist != null) {
					// Only move the selection in the list
					playlist.moveToNext(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (id == R.id.indicator_shuffle_box) {
				PlaylistMode mode = getPlaylistMode();
				if (mode == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				}
				else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			}
			else if (id == R.id.indicator_repeat_box) {
				// The stored name must be a RepeatMode constant, because valueOf throws on any
				// other value.
				RepeatMode mode = RepeatMode.valueOf(getSharedPreferences("com.Pelnotix.Music.Radio.Online.AudioActivity", Context.MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
				// The switch starts from the last mode stored by setRepeatMode, so taps cycle through the modes.
				switch (mode) {
				case OFF: {
					setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					break;
				}
				case ONE_TRACK: {
					setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					break;
				}
				case ALL_TRACKS: {
					setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;
				}
				default:
					break;
				}
			}
		}
	}
	
	/** Update the play and pause buttons using isPlaybackActive() */
	final void updatePlayButtons(boolean isPlaying) {
		
		// A playing service on another list still shows the play button. Example: isPlaying true
		// with isPlaybackActive false shows play and hides pause.
		isPlaying = isPlaying && isPlaybackActive();
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			if (isPlaying) {
				playButton.setVisibility(View.GONE);
			}
			else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (isPlaying) {
				pauseButton.setVisibility(View.VISIBLE);
			}
			else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}
}
