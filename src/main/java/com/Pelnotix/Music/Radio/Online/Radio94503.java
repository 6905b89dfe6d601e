package com.Pelnotix.Music.Radio.Online;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * List activity for one radio playlist, written on the pattern of Radio94502 for the
 * RadioPlayerTwo* helpers: binds the audio service between onStart and onStop, mirrors its state
 * in the controls, and hands playlist loading, expanding and saving to Radio94503_PlaylistManager.
 */
public class Radio94503 extends SherlockListActivity implements View.OnClickListener
{
	/**
	 * File name the playlist manager loads the saved playlist from and saves it to.
	 */
	private static final String PLAYLIST_FILENAME = "Radio94503_playlist.json";

	/**
	 * Also the asset folder of the tracks. The expander's folder and the openFd path in
	 * onPrepareDialog both use it.
	 */
	private static final String PLAYLIST_ID = "Radio94503/radio_playlist_464002_378700_94503";

	/**
	 * Prefix for the manager's actions and broadcasts. It must match the full action strings that
	 * the playlist receiver compares.
	 */
	private static final String MANAGER = "com.Pelnotix.Music.Radio.Online.Radio94503.PlaylistManager.";

	/**
	 * Unlike MANAGER, this prefix has no Radio94503 part. The receiver reads STATUS under this
	 * same prefix.
	 */
	private static final String EXTRA = "com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.";

	private static ActivityHelper themeHelper = new ActivityHelper();

	/**
	 * ProgressHelper runs this tick every 500 ms while paused. progressRunnable is posted for the
	 * one-second position updates.
	 */
	ProgressHelper progressUpdater = new ProgressHelper(new RadioPlayerTwoBlinkRunnable(this));
	Runnable progressRunnable = new RadioPlayerTwoProgressRunnable(this);

	/**
	 * Looked up lazily by setTimeText. Unlike titleText and seekBar, onStop does not clear it.
	 */
	TextView timeText;

	SeekBar seekBar;

	/**
	 * restoringPosition is true only on a fresh create, so restorePlaybackPosition acts once.
	 */
	boolean showingTrackInfo, restoringPosition, blinkOn, serviceBound, cacheBound;

	/**
	 * refreshInProgress records a spinner request made before the refresh menu item existed;
	 * onCreateOptionsMenu shows the spinner once the item is found.
	 */
	private boolean playlistExpandable, refreshInProgress, needRefreshAction, bindRequested;

	/**
	 * The last live stream whose status page could not be read.
	 */
	volatile String lastHtml;

	/**
	 * These are saved and restored across recreation. Sections that are null or empty are hidden
	 * in dialog 2.
	 */
	String trackInfoTitle, trackInfoAlbum, trackInfoArtist, trackInfoYear, trackInfoShoutcast, trackInfoDescription;

	/**
	 * The last title passed to setTrackTitle. The receiver compares it with no_track.
	 */
	String statusText;

	/**
	 * Scroll offset of dialog 2. It is saved in onSaveInstanceState and reapplied after layout.
	 */
	int trackInfoScrollY;

	private int themeColor;

	private MenuItem refreshMenuItem;

	/**
	 * Created with the activity on the main thread, so runnables posted from tasks run on the UI
	 * thread.
	 */
	private final Handler handler = new Handler();

	/**
	 * Not null while dialog 3 fetches its info. It is saved so that a rotation resumes the lookup.
	 */
	AudioItem pendingTrack;

	private Radio94503$PlaylistManagerReceiver playlistReceiver;

	private Radio94503$SetRingtoneReceiver ringtoneReceiver;

	private Radio94503$AudioServiceReceiver audioReceiver;

	private TextView titleText;

	private View trackInfoView;

	private Toast toast;

	Playlist playlist;

	PlayerType streamType = PlayerType.STREAM;

	AudioService audioService;

	AudioCacheService cacheService;

	private ServiceConnection serviceConnection = new RadioPlayerTwoServiceConnection(this);

	/**
	 * The task that loads the track info.
	 */
	TrackInfoTask loadTask;

	@Override
	public void onBackPressed()
	{
		AdManager.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Handles clicks on the player controls.
	 */
	public void onClick(View view)
	{
		int id = view.getId();
		if (id == R.id.play)
		{
			if (audioService != null)
			{
				// The service gets this playlist before the play intent so that TRACK_INDEX refers
				// to these tracks.
				audioService.setPlaylist(playlist);
				audioService.refresh();
				Intent startIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				startIntent.putExtra("com.Pelnotix.Music.Radio.Online.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
				// Player type 3 is the same value onStart uses when it binds.
				startIntent.putExtra("com.Pelnotix.Music.Radio.Online.extra.PLAYER_TYPE", 3);
				startService(startIntent);
			}
		}
		else if (id == R.id.pause || id == R.id.stop)
		{
			if (audioService != null)
			{
				startService(new Intent(id == R.id.pause ? audioService.getPauseAction() : audioService.getStopAction(), null, this, audioService.getClass()));
			}
		}
		else if (id == R.id.prev || id == R.id.next)
		{
			// When the service plays another playlist, prev and next only move the local cursor
			// and redraw the list; nothing starts playing.
			if (isServicePlayingPlaylist())
			{
				// audioService is not null here, because isServicePlayingPlaylist checks it.
				startService(new Intent(id == R.id.prev ? audioService.getPreviousAction() : audioService.getNextAction(), null, this, audioService.getClass()));
			}
			else if (playlist != null)
			{
				if (id == R.id.prev)
				{
					playlist.moveToPrevious();
				}
				else
				{
					playlist.moveToNext(AdvanceReason.MANUAL);
				}
				((BaseAdapter)getListAdapter()).notifyDataSetChanged();
			}
			else
			{
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else if (id == R.id.indicator_shuffle_box)
		{
			// Toggles between the two modes.
			if (getPlaylistMode() == PlaylistMode.SEQUENTIAL)
			{
				setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
			}
			else
			{
				setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
			}
		}
		else if (id == R.id.indicator_repeat_box)
		{
			// Starts from the stored mode and moves to the next one.
			RepeatMode repeatMode = RepeatMode.valueOf(getSharedPreferences("com.Pelnotix.Music.Radio.Online.AudioActivity", MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
			// valueOf throws if the stored name is not a RepeatMode. When nothing is stored, OFF
			// is the start.
			switch (repeatMode)
			{
				// The cycle is OFF, ONE_TRACK, ALL_TRACKS, then back to OFF.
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

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item)
	{
		// The menu item id holds the list position, which is the playlist index.
		AudioItem item2 = playlist != null ? playlist.getItem(item.getItemId()) : null;
		// Group 6 is the track info entry and group 4 is share, both added in onCreateContextMenu.
		if (item2 != null && item.getGroupId() == 6)
		{
			// Dialog 3 is the progress dialog; its onPrepareDialog starts the lookup for
			// pendingTrack.
			pendingTrack = item2;
			showDialog(3);
			return true;
		}
		if (item2 != null && item.getGroupId() == 4)
		{
			Intent sendIntent = new Intent(Intent.ACTION_SEND);
			sendIntent.setType("text/plain");
			sendIntent.putExtra(Intent.EXTRA_TEXT, buildNowPlayingText(item2));
			startActivity(sendIntent);
			return true;
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * Called when the activity is first created.
	 */
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		// The controls layout is put into the stub at runtime. Setting the inflated id to -1 keeps
		// the stub's own id.
		ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
		stub.setLayoutResource(R.layout.radio_controls);
		stub.setInflatedId(-1);
		((TextView)stub.inflate().findViewById(R.id.track_title)).setTextColor(Color.parseColor("#bebebe"));
		// prev, next and the shuffle and repeat boxes reach onClick from the layout.
		for (int id : new int[] { R.id.play, R.id.pause, R.id.stop })
		{
			findViewById(id).setOnClickListener(this);
		}
		// Kept for onStart, which reapplies it to the action bar each time.
		themeColor = ActivityUtils.getThemeId(this);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
		{
			ActivityUtils.setupActionBar(actionBar, false, themeHelper.getScreenTitle(this, "list"));
			ActivityUtils.applyTheme(this, actionBar, themeColor);
		}

		ListView listView = getListView();
		// A long press on a row goes to onCreateContextMenu.
		registerForContextMenu(listView);
		boolean showingOrGettingTrackInfo = false;
		if (savedInstanceState != null)
		{
			// Restores the track info dialog state so that a rotation does not lose a dialog that
			// is open or loading.
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastHtml = savedInstanceState.getString("LastBad7Html");
			pendingTrack = savedInstanceState.getParcelable("GettingTrackInfo");
			// A pending track means the info was still being fetched, which counts as showing it.
			showingOrGettingTrackInfo = pendingTrack != null || showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null)
			{
				setTrackTitle(statusText);
			}
			refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		// Playback is restored only on a fresh start, not after a configuration change.
		restoringPosition = savedInstanceState == null;

		// While the manager is busy loading or expanding, no second request is started; its
		// broadcast will deliver the playlist.
		if (!Radio94503_PlaylistManager.isLoadingOrExpanding(this))
		{
			// The result also decides whether the refresh menu item is kept.
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio94503_track_types, R.array.Radio94503_track_files);
			if (playlistExpandable)
			{
				needRefreshAction = true;
				// A cached playlist up to one day old is accepted, unless track info is showing,
				// when age 0 accepts any saved one.
				loadPlaylist(!showingOrGettingTrackInfo ? TimeUnit.DAYS.toMillis(1) : 0);
			}
			else
			{
				// A non-expandable playlist is built in place from the resource arrays and shown
				// at once.
				playlist = newPlaylistExpander()
					.setResources(this, R.array.Radio94503_track_files, R.array.Radio94503_track_titles, R.array.Radio94503_track_descriptions, R.array.Radio94503_track_types)
					.build();
				updateListAdapter(listView);
			}
		}
		else
		{
			if (savedInstanceState == null)
			{
				// After a rotation, these flags come from the saved state instead.
				needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Radio94503_track_types, R.array.Radio94503_track_files);
			}
			if (Radio94503_PlaylistManager.isExpanding(this))
			{
				// Only an expansion shows the spinner; a load in progress does not.
				showRefreshSpinner();
			}
		}
		// The volume keys change the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		AdManager.setup(this, (LinearLayout)findViewById(R.id.contentLayout));
		AppTracker.track(this);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		int index = ((AdapterView.AdapterContextMenuInfo)menuInfo).position;
		AudioItem item = playlist != null ? playlist.getItem(index) : null;
		if (item != null)
		{
			menu.setHeaderTitle(item.getTitle());
			// The row index is stored as the item id, so onContextItemSelected finds the track
			// from it.
			menu.add(6, index, 0, R.string.audio_context_menu_track_info);
			menu.add(4, index, 0, R.string.audio_context_menu_share);
		}
	}

	/**
	 * Dialog ids: 0 from DialogFactory, 2 shows track info, 3 is the spinner shown while info
	 * loads.
	 */
	protected Dialog onCreateDialog(int id)
	{
		if (id == 0)
		{
			return DialogFactory.create(this);
		}
		if (id == 2)
		{
			// The view is kept so that onPrepareDialog and onSaveInstanceState can fill it and
			// read its scroll position.
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			return new AlertDialog.Builder(this)
				.setTitle(R.string.track_info_dialog_title)
				.setView(trackInfoView)
				.setPositiveButton(android.R.string.ok, new RadioPlayerTwoClickListener(this))
				.setOnCancelListener(new RadioPlayerTwoCancelListener(this))
				.create();
		}
		if (id == 3)
		{
			ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new RadioPlayerTwoStopCancelListener(this));
			return progressDialog;
		}
		return super.onCreateDialog(id);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		// As on Radio94502 the share action is not shown; a row is shared from its context menu.
		menu.removeItem(R.id.share);
		// The default items are inflated after the radio items, so they come after them in the
		// menu.
		inflater.inflate(R.menu.default_options_menu, menu);
		// The refresh item exists only for expandable playlists; any pending spinner request is
		// applied once the item is found.
		if (needRefreshAction)
		{
			// Held so the spinner can be set on this item later. It is cleared when the item is
			// removed.
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshInProgress)
			{
				showRefreshSpinner();
			}
		}
		else
		{
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	protected void onDestroy()
	{
		AdManager.onDestroy(this);
		// The running load task is cancelled and the references dropped so that nothing keeps the
		// destroyed activity alive.
		super.onDestroy();
		if (loadTask != null)
		{
			loadTask.cancel(true);
			loadTask = null;
		}
		pendingTrack = null;
		// With the service null, isServicePlayingPlaylist returns false for any later call.
		audioService = null;
	}

	protected void onListItemClick(ListView listView, View view, int position, long id)
	{
		playTrack(position);
		super.onListItemClick(listView, view, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case R.id.goto_current_track:
			{
				// As on Radio94502, this option only shows the no-current-track toast.
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				return true;
			}
			case R.id.repeat_mode_all:
			{
				// Menu items set the mode with a null message, so no toast shows.
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				return true;
			}
			case R.id.repeat_mode_single:
			{
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				return true;
			}
			case R.id.repeat_mode_off:
			{
				setRepeatMode(RepeatMode.OFF, null);
				return true;
			}
			case R.id.shuffle_mode_off:
			{
				setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
				return true;
			}
			case R.id.shuffle_mode_on:
			{
				setPlaylistMode(PlaylistMode.SHUFFLE, null);
				return true;
			}
			case R.id.refresh:
			{
				// The list position is saved before expanding, because updateListAdapter restores
				// it from the preferences.
				savePlaybackState();
				expandPlaylist();
				return true;
			}
			case R.id.stop:
			{
				if (audioService != null)
				{
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
				return true;
			}
		}
		// Items not handled here go to the shared handler and then to the superclass.
		return ActivityUtils.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause()
	{
		AdManager.onPause(this);
		super.onPause();
		// The list scroll position is saved each time the screen leaves the foreground.
		savePlaybackState();
	}

	/**
	 * Dialog 2 is filled from the trackInfo fields; dialog 3 starts the lookup for pendingTrack.
	 */
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);
		if (id == 2 && showingTrackInfo && trackInfoView != null)
		{
			TextView text = (TextView)trackInfoView.findViewById(R.id.title_text);
			// A missing or empty title shows track_has_no_title instead.
			text.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle : getString(R.string.track_has_no_title));
			showTrackInfoSection(R.id.artist_heading, R.id.artist_line, R.id.artist_text, trackInfoArtist);
			showTrackInfoSection(R.id.album_heading, R.id.album_line, R.id.album_text, trackInfoAlbum);
			showTrackInfoSection(R.id.year_heading, R.id.year_line, R.id.year_text, trackInfoYear);
			showTrackInfoSection(R.id.shoutcast_heading, R.id.shoutcast_line, R.id.shoutcast_text, trackInfoShoutcast);
			if (showTrackInfoSection(R.id.description_heading, R.id.description_line, R.id.description_text, trackInfoDescription))
			{
				// Scrolling is posted so that it runs after layout, when the restored offset can
				// apply.
				ScrollView scroller = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
				scroller.post(new RadioPlayerTwoScrollRunnable(this, scroller));
			}
		}
		else if (id == 3)
		{
			AudioItem item = pendingTrack;
			if (item == null)
			{
				// With no pending track, a toast is posted instead.
				handler.post(new RadioPlayerTwoToastRunnable(this));
			}
			else if (item.getType().isLiveStream())
			{
				// A stream whose status page could not be read last time is shown at once with an
				// empty result instead of being fetched again.
				if (!isDifferentFromLastHtml(item.getUri()))
				{
					// postTrackInfo clears loadTask and pendingTrack before it posts.
					postTrackInfo(item, ItemResult.empty());
				}
				else
				{
					MetadataTask2 task = new MetadataTask2(new RadioPlayerTwoTrackListener(this, item));
					// Kept in loadTask so that onDestroy can cancel it.
					loadTask = task;
					task.execute(item.getUri());
				}
			}
			else if (item.isAsset())
			{
				MetadataTask task = new MetadataTask(new RadioPlayerTwoLoadedCallback(this, item));
				loadTask = task;
				try
				{
					// The asset lies in this playlist's folder, which is PLAYLIST_ID (the playlist
					// itself may still be loading after a rotation).
					task.execute(getAssets().openFd(PLAYLIST_ID + "/" + item.getUri()));
				}
				catch (IOException e)
				{
					// If the asset cannot be opened, the dialog still shows the basic item info.
					loadTask = null;
					pendingTrack = null;
					handler.post(new RadioPlayerTwoShowInfoRunnable(this, item));
				}
			}
			else
			{
				// Any other item is loaded from its URI by StreamLoadTask.
				StreamLoadTask task = new StreamLoadTask(new RadioPlayerTwoLoadedCallback(this, item));
				loadTask = task;
				task.execute(item.getUri());
			}
		}
	}

	/**
	 * Reloads or re-expands an expandable playlist when restarted.
	 */
	protected void onRestart()
	{
		super.onRestart();
		// A playlist that cannot be expanded was built from resources in onCreate and is not
		// reloaded.
		if (playlistExpandable)
		{
			AdManager.onRestart();
			// Any status other than EXPANDED or SAVED leaves the current playlist as it is.
			PlaylistStatus status = Radio94503_PlaylistManager.readStatus(this);
			// An expanded playlist is expanded again, and a saved one is reloaded if it is under a
			// day old.
			if (status == PlaylistStatus.EXPANDED)
			{
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED)
			{
				loadPlaylist(TimeUnit.DAYS.toMillis(1));
			}
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		AdManager.onResume(this);
	}

	/**
	 * Saves the track info state and the title shown.
	 */
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// A null track is not stored, so after recreation getParcelable returns null and no lookup
		// starts again.
		if (pendingTrack != null)
		{
			outState.putParcelable("GettingTrackInfo", pendingTrack);
		}
		// Saved so that isDifferentFromLastHtml still works after recreation.
		outState.putString("LastBad7Html", lastHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null)
		{
			// The live scroll offset is read only while the dialog is showing. Otherwise the
			// stored value is not written.
			trackInfoScrollY = trackInfoView.findViewById(R.id.scrollview).getScrollY();
			outState.putInt("TrackInfoScrollY", trackInfoScrollY);
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		// Saved under the key onCreate reads back, so a spinner request survives rotation.
		outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	protected void onStart()
	{
		super.onStart();
		AdManager.onStart(this);
		ActivityUtils.updateActionBar(getSupportActionBar(), themeColor);
		// Read again on every start, so a changed preference applies when the user comes back.
		streamType = PodcastPreferences.getDefaultPlayMode(this);
		// bindRequested prevents a second bind while the first connection is still pending.
		if (!serviceBound && !bindRequested)
		{
			bindRequested = true;
			Intent intent = new Intent("com.Pelnotix.Music.Radio.Online.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.Pelnotix.Music.Radio.Online.extra.PLAYER_TYPE", 3);
			// BIND_AUTO_CREATE creates the service for the binding if it is not running.
			bindService(intent, serviceConnection, BIND_AUTO_CREATE);
		}
		// Receivers are registered here and unregistered in onStop, so broadcasts are handled only
		// while visible.
		if (audioReceiver == null)
		{
			audioReceiver = new Radio94503$AudioServiceReceiver(this);
			// The actions are the same names the receiver compares against, each joined to its
			// prefix.
			registerReceiver(audioReceiver, newIntentFilter("com.Pelnotix.Music.Radio.Online.broadcast.", "STATE_CHANGED", "NOW_PLAYING_TEXT_CHANGED", "POSITION_CHANGED", "ERROR"));
		}
		if (ringtoneReceiver == null)
		{
			ringtoneReceiver = new Radio94503$SetRingtoneReceiver(this);
			registerReceiver(ringtoneReceiver, newIntentFilter("com.Pelnotix.Music.Radio.Online.SetRingtoneService.", "RINGTONE_SET", "ERROR"));
		}
		if (playlistReceiver == null)
		{
			playlistReceiver = new Radio94503$PlaylistManagerReceiver(this);
			registerReceiver(playlistReceiver, newIntentFilter(MANAGER + "broadcast.", "PLAYLIST_LOADED", "PLAYLIST_NOT_LOADED", "PLAYLIST_SAVED", "PLAYLIST_EXPANDED", "ERROR"));
		}
		// Brings the controls up to date with a service that may already be bound.
		refreshNowPlaying();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		// The playlist is saved only when the manager is not already saving or expanding, so one
		// request is not sent on top of another.
		if (playlistExpandable && !Radio94503_PlaylistManager.isSavingOrExpanding(this))
		{
			savePlaylist();
		}
		if (serviceBound)
		{
			unbindService(serviceConnection);
			serviceBound = false;
			bindRequested = false;
		}
		// onStart always registers all three receivers before onStop, so none is null here.
		unregisterReceiver(audioReceiver);
		audioReceiver = null;
		unregisterReceiver(ringtoneReceiver);
		ringtoneReceiver = null;
		unregisterReceiver(playlistReceiver);
		playlistReceiver = null;
		// Cached views are dropped so that they are looked up again after restart.
		titleText = null;
		seekBar = null;
		// With no menu item, a pending spinner request is dropped as well, because
		// refreshInProgress is cleared.
		hideRefreshSpinner();
		AdManager.onStop(this);
	}

	private static IntentFilter newIntentFilter(String prefix, String... actions)
	{
		IntentFilter filter = new IntentFilter();
		for (String action : actions)
		{
			filter.addAction(prefix + action);
		}
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		return filter;
	}

	/**
	 * Shows one section (heading, line, text) of the track info dialog, or hides it when its value
	 * is null or empty; returns whether it shows.
	 */
	private boolean showTrackInfoSection(int headingId, int lineId, int textId, String value)
	{
		boolean shown = value != null && value.length() > 0;
		// GONE rather than INVISIBLE, so a hidden section takes no space.
		int visibility = shown ? View.VISIBLE : View.GONE;
		trackInfoView.findViewById(headingId).setVisibility(visibility);
		trackInfoView.findViewById(lineId).setVisibility(visibility);
		TextView text = (TextView)trackInfoView.findViewById(textId);
		text.setText(value);
		text.setVisibility(visibility);
		return shown;
	}

	/**
	 * Builds "Listening to Title (Artist, Album, Year)" with only the present parts, plus the URI
	 * if the item shows it; with no title, the URI alone.
	 */
	private String buildNowPlayingText(AudioItem item)
	{
		String nowPlaying = item.getTitle();
		if (nowPlaying == null || nowPlaying.length() == 0)
		{
			nowPlaying = item.getUri();
		}
		else
		{
			// For example, title "Song", artist "A", no album, year "1999" gives "Song (A, 1999)".
			String tags = "";
			for (String tag : new String[] { item.getArtist(), item.getAlbum(), item.getYear() })
			{
				if (tag != null && tag.length() > 0)
				{
					tags += (tags.length() > 0 ? ", " : "") + tag;
				}
			}
			if (tags.length() > 0)
			{
				nowPlaying += " (" + tags + ")";
			}
			if (item.shouldShowUri())
			{
				nowPlaying += " " + item.getUri();
			}
		}
		return getString(R.string.listening_to, nowPlaying);
	}

	/**
	 * The adapter is created the first time; later calls only swap its playlist so that list state
	 * is kept.
	 */
	void updateListAdapter(ListView listView)
	{
		// The cast expects that only a PlaylistAdapter is ever set on this list.
		PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
		if (adapter == null)
		{
			setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio94503));
		}
		else
		{
			adapter.setPlaylist(playlist);
		}
		// Restores the scroll position saved by savePlaybackState.
		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		// The defaults 0 and 0 put the list at the top the first time.
		listView.setSelectionFromTop(preferences.getInt("listIndex", 0), preferences.getInt("listTop", 0));
		// Playback is restored from here as well, since the playlist may be set after the service
		// arrives.
		restorePlaybackPosition();
	}

	/**
	 * On a fresh start, once both the playlist and the service are there, plays track 0 if the
	 * service is stopped, or paused on another playlist.
	 */
	void restorePlaybackPosition()
	{
		if (restoringPosition && playlist != null && audioService != null)
		{
			boolean same = playlist.isSameAs(audioService.getPlaylist());
			// && binds before ||, so this plays when the service is idle, or when it is paused on
			// a different playlist.
			if (audioService.isIdle() || audioService.isPaused() && !same)
			{
				playTrack(0);
			}
			// Cleared only when both the playlist and the service are present, so a later call
			// that has both can still act.
			restoringPosition = false;
		}
	}

	/**
	 * Posts a runnable to the main thread that will show the Track Info dialog.
	 */
	void postTrackInfo(AudioItem item, ItemResult result)
	{
		// Clears the load state before posting, so a new request may begin.
		loadTask = null;
		pendingTrack = null;
		handler.post(new RadioPlayerTwoPlayRunnable(this, item, result));
	}

	/**
	 * Fills the track info fields from the item and its stream status.
	 */
	void setTrackInfo(AudioItem item, ItemResult result)
	{
		// The shared empty result means no stream status, so only the item title is shown.
		if (result != null && result != ItemResult.empty())
		{
			String lineSeparator = System.getProperty("line.separator");
			trackInfoTitle = item.getTitle();
			if (result.getSongTitle().length() > 0)
			{
				// The stream song title goes under the station title, separated by a blank line.
				trackInfoTitle += lineSeparator + lineSeparator + result.getSongTitle();
			}
			trackInfoShoutcast = new StringBuilder()
				.append(result.getStatus() != 0 ? getString(R.string.metadata_status_online) : getString(R.string.metadata_status_offline)).append(lineSeparator)
				.append(getString(R.string.metadata_current_listeners, Integer.valueOf(result.getCurrentListeners()), Integer.valueOf(result.getUniqueListeners()))).append(lineSeparator)
				.append(getString(R.string.metadata_peak_listeners, Integer.valueOf(result.getPeakListeners()))).append(lineSeparator)
				.append(getString(R.string.metadata_max_listeners, Integer.valueOf(result.getMaxListeners()))).append(lineSeparator)
				.append(getString(R.string.metadata_bitrate, Integer.valueOf(result.getBitrate()))).toString();
		}
		else
		{
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		// Artist, album and year are blanked, so sections from an earlier item do not remain.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	/**
	 * Returns whether the given URI has a cached file on disk.
	 */
	boolean isCachedFile(String uri)
	{
		// Short-circuits, so a missing service or an empty URI never touches the file system.
		return cacheService != null && uri != null && uri.length() > 0 && new File(cacheService.getFilePath(uri)).exists();
	}

	/**
	 * Hands the new playlist to the audio service, keeping its current track where possible.
	 */
	void syncServicePlaylist(Playlist newPlaylist)
	{
		if (audioService != null && newPlaylist != null)
		{
			Playlist audioPlaylist = audioService.getPlaylist();
			if (audioPlaylist != null)
			{
				// When the service holds another copy of this playlist, its current track is
				// carried over, matched by item and then by URI when the index is stale.
				if (!audioPlaylist.isEqualTo(playlist))
				{
					if (!audioPlaylist.isSameAs(newPlaylist))
					{
						// A service playlist unrelated to the new one is left alone.
						return;
					}
					int currentIndex = audioPlaylist.getCurrentIndex();
					AudioItem item = audioService.getCurrentItem();
					// -1 means the service playlist has no current track.
					if (currentIndex == -1 || !AudioItem.isSame(audioPlaylist.getItem(currentIndex), item))
					{
						currentIndex = item == null ? -1 : newPlaylist.indexOf(item) != -1 ? newPlaylist.indexOf(item) : newPlaylist.indexOfUri(item.getUri());
					}
					// An index of -1 or out of range leaves the new playlist's own current index
					// as it is.
					if (newPlaylist.isValidIndex(currentIndex))
					{
						newPlaylist.setCurrentIndex(currentIndex);
					}
				}
				// The playback state is copied even when the service holds an equal playlist.
				newPlaylist.setPlaybackState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

	private void loadPlaylist(long maxAgeMillis)
	{
		Intent intent = new Intent(MANAGER + "action.LOAD", null, this, Radio94503_PlaylistManager.class);
		intent.putExtra(EXTRA + "FILENAME", PLAYLIST_FILENAME);
		// Max age of a saved playlist in milliseconds; 0 accepts any saved one.
		intent.putExtra(EXTRA + "MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}

	/**
	 * False for null, so a null URI never starts a fetch.
	 */
	boolean isDifferentFromLastHtml(final String uri)
	{
		return uri != null && !uri.equals(lastHtml);
	}

	void playTrack(int position)
	{
		// store the index of the track being played
		if (playlist != null)
		{
			playlist.setCurrentIndex(position);
		}
		// The item is read after the index is stored. A null item starts nothing.
		AudioItem item = (AudioItem)getListAdapter().getItem(position);
		if (item != null && audioService != null)
		{
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoResume(false);
			Intent startIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			startIntent.putExtra("com.Pelnotix.Music.Radio.Online.extra.TRACK_INDEX", position);
			startService(startIntent);
			// Dropping titleText makes refreshNowPlaying take the title from the service again.
			titleText = null;
			if (!serviceBound)
			{
				// If not yet bound, binds with the same intent; refreshNowPlaying runs once
				// connected.
				bindRequested = true;
				bindService(startIntent, serviceConnection, BIND_AUTO_CREATE);
			}
			else
			{
				refreshNowPlaying();
			}
		}
	}

	/**
	 * Stores the first visible row and its top pixel offset for setSelectionFromTop.
	 */
	private void savePlaybackState()
	{
		View view = getListView().getChildAt(0);
		// commit writes before it returns, so updateListAdapter reads the new values straight
		// after.
		getPreferences(MODE_PRIVATE).edit()
			.putInt("listIndex", getListView().getFirstVisiblePosition())
			.putInt("listTop", view == null ? 0 : view.getTop())
			.commit();
	}

	private void setRepeatMode(RepeatMode mode, String message)
	{
		if (audioService != null)
		{
			audioService.setRepeatMode(mode);
		}
		if (playlist != null)
		{
			playlist.setRepeatMode(mode);
		}
		// The mode is also stored, so the repeat button cycles on from it.
		savePlayerMode("REPEAT_MODE", mode.name(), message);
	}

	private void setPlaylistMode(PlaylistMode mode, String message)
	{
		if (playlist != null)
		{
			playlist.setPlaylistMode(mode);
		}
		if (audioService != null && audioService.getPlaylist() != null)
		{
			// The service's playlist may be a different object, so it gets the mode as well.
			audioService.getPlaylist().setPlaylistMode(mode);
		}
		savePlayerMode("PLAYLIST_MODE", mode.name(), message);
	}

	/**
	 * Repeat and playlist modes are kept in one shared preferences file, which AudioService.refresh
	 * applies to its playlist.
	 */
	private void savePlayerMode(String key, String value, String message)
	{
		getSharedPreferences("com.Pelnotix.Music.Radio.Online.AudioActivity", MODE_PRIVATE).edit().putString(key, value).commit();
		if (message != null)
		{
			// One Toast is reused, so rapid messages replace each other.
			if (toast == null)
			{
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			toast.setText(message);
			toast.show();
		}
	}

	void updatePlayPauseButtons(boolean playing)
	{
		// The pause button shows only while this playlist is the one playing.
		boolean serviceRunning = playing && isServicePlayingPlaylist();
		findViewById(R.id.play).setVisibility(serviceRunning ? View.GONE : View.VISIBLE);
		findViewById(R.id.pause).setVisibility(serviceRunning ? View.VISIBLE : View.GONE);
	}

	void setTimeText(final String text)
	{
		if (timeText == null)
		{
			timeText = (TextView)findViewById(R.id.time_current);
		}
		timeText.setText(text);
	}

	final void setTrackTitle(String aTitle)
	{
		// Recorded first, so the title is saved with the instance state and checked by the
		// receivers.
		statusText = aTitle;
		if (titleText == null)
		{
			titleText = (TextView)findViewById(R.id.track_title);
		}
		titleText.setText(aTitle);
	}

	/**
	 * The playlist compressed to its id, modes and owner; with the resource arrays it builds the
	 * whole playlist.
	 */
	private PlaylistExpander newPlaylistExpander()
	{
		return new PlaylistExpander(this)
			.setFolder(PLAYLIST_ID)
			.setExpandPolicy(ExpandPolicy.AUTOMATIC)
			.setPlaylistMode(getPlaylistMode())
			.setRepeatMode(RepeatMode.OFF)
			.setOwner(getClass().getName());
	}

	final void expandPlaylist()
	{
		// The manager expands the compressed playlist from the resource ids in the intent.
		Radio94503_PlaylistManager.setCurrentPlaylist(newPlaylistExpander().build());
		Intent intent = new Intent(MANAGER + "action.EXPAND", null, getApplicationContext(), Radio94503_PlaylistManager.class);
		intent.putExtra(EXTRA + "FILES_RES_ID", R.array.Radio94503_track_files);
		intent.putExtra(EXTRA + "TITLES_RES_ID", R.array.Radio94503_track_titles);
		intent.putExtra(EXTRA + "DESCRIPTIONS_RES_ID", R.array.Radio94503_track_descriptions);
		intent.putExtra(EXTRA + "TRACK_TYPES_RES_ID", R.array.Radio94503_track_types);
		intent.putExtra(EXTRA + "FILENAME", PLAYLIST_FILENAME);
		// Asks the manager to write the expanded playlist under PLAYLIST_FILENAME.
		intent.putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true);
		startService(intent);
		showRefreshSpinner();
	}

	/**
	 * As on Radio94502, the mode is not read back from the playlist or the service.
	 */
	final PlaylistMode getPlaylistMode()
	{
		if (playlist != null)
		{
			return playlist.getPlaylistMode();
		}
		// With no playlist, the service's mode is used, and without a service SEQUENTIAL.
		return audioService != null ? audioService.getPlaylistMode() : PlaylistMode.SEQUENTIAL;
	}

	final boolean isServicePlayingPlaylist()
	{
		// Every service call behind this check may assume that audioService is not null.
		return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
	}

	/**
	 * With no refresh item yet, the request is kept in refreshInProgress for onCreateOptionsMenu.
	 */
	private void showRefreshSpinner()
	{
		if (refreshMenuItem != null)
		{
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			// Cleared once shown, so onCreateOptionsMenu does not apply it again.
			refreshInProgress = false;
		}
		else
		{
			refreshInProgress = true;
		}
	}

	final void hideRefreshSpinner()
	{
		if (refreshMenuItem != null)
		{
			refreshMenuItem.setActionView(null);
		}
		refreshInProgress = false;
	}

	final void refreshNowPlaying()
	{
		if (isServicePlayingPlaylist())
		{
			if (audioService.hasTrack())
			{
				// The title is set only when none is cached, so status text already shown is kept.
				if (titleText == null)
				{
					setTrackTitle(audioService.getNowPlayingText());
				}
				int position = audioService.getPosition();
				// -1 means there is no position yet and shows 0:00.
				setTimeText(position != -1 ? TimeFormatter.format(position) : "0:00");
				if (audioService.isPlaying())
				{
					// Starts the one-second progress ticks while playing.
					timeText.postDelayed(progressRunnable, 1000);
				}
			}
			else
			{
				setTimeText("0:00");
			}
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	final void savePlaylist()
	{
		// The manager reads the playlist from this static slot, so it must be set before the
		// service starts.
		Radio94503_PlaylistManager.setCurrentPlaylist(playlist);
		Intent intent = new Intent(MANAGER + "action.SAVE", null, this, Radio94503_PlaylistManager.class);
		intent.putExtra(EXTRA + "FILENAME", PLAYLIST_FILENAME);
		startService(intent);
	}
}
