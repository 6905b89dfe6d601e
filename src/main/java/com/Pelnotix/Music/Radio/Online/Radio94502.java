/*
 * Drives a list screen for one radio playlist: it builds or requests the playlist, shows it
 * through a PlaylistAdapter, and sends play, pause, stop, skip and cache requests to AudioService
 * and AudioCacheService as intents. Loading, expanding and saving go to
 * Radio94502_PlaylistManager, whose results return through PlaylistManagerReceiver, and playback
 * state returns through AudioServiceReceiver. Both receivers and the AudioService binding are set
 * up in onStart and removed in onStop, so broadcasts reach the screen only in between. Fields such
 * as audioService, playlist, seekBar and statusText are shared with those receivers and helper
 * runnables, which read and change them directly.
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
import android.graphics.Color;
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
import android.widget.ListAdapter;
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
import java.util.concurrent.TimeUnit;

public class Radio94502 extends SherlockListActivity implements View.OnClickListener
{
	private static final String RADIO_MODULE = "Radio94502";

	/**
	 * File name sent with every LOAD, SAVE and EXPAND request; it resolves to
	 * "Radio94502_playlist.json".
	 */
	private static final String PLAYLIST_FILENAME = RADIO_MODULE + "_playlist.json";

	/**
	 * Folder given to PlaylistExpander, and the asset folder used for track info when no playlist
	 * is loaded.
	 */
	private static final String PLAYLIST_ID = "Radio94502/radio_playlist_464002_378700_94502";

	/**
	 * Shared by all instances; supplies the action bar title in onCreate.
	 */
	private static ActivityHelper themeHelper = new ActivityHelper();

	private static boolean enabled = true;

	/**
	 * Makes the time text blink while paused; AudioServiceReceiver starts it for Paused and stops
	 * it for the other states.
	 */
	ProgressHelper progressUpdater = new ProgressHelper(new RadioPlayerOneBlinkRunnable(this));
	/**
	 * Posted on timeText one second after refreshPlaybackUi finds the service playing.
	 */
	Runnable progressRunnable = new RadioPlayerOneProgressRunnable(this);

	TextView timeText;
	
	SeekBar seekBar;
	
	/**
	 * restoringPosition is true only on a fresh start and lets updateListAdapter auto-start track
	 * 0 once the service is known.
	 */
	boolean showingTrackInfo, cacheBound, restoringPosition;

	/**
	 * refreshInProgress records a spinner request made before the refresh menu item existed, and
	 * needRefreshAction decides whether that item is kept; both survive recreation through the
	 * saved state.
	 */
	private boolean retainingConfig, playlistExpandable, refreshInProgress, needRefreshAction;

    /**
     * URI of the last live stream whose metadata was looked up; a track-info request for the same
     * URI skips the lookup. It is saved under the key LastBad7Html.
     */
    volatile String lastHtml;

    String trackInfoTitle, trackInfoAlbum, trackInfoArtist, trackInfoYear, trackInfoShoutcast, trackInfoDescription;
    
    /**
     * Copy of the text last given to setTrackTitle; it is saved with the instance state and
     * compared with the no_track string by the receivers.
     */
    String statusText;
    
    /**
     * Scroll offset of the track-info dialog, saved with the instance state and reset to 0 by the
     * static savePlaybackState helper.
     */
    int trackInfoScrollY;
    
	/**
	 * -1 means the theme has not been resolved yet; onCreate fills it from
	 * ActivityUtils.getThemeId.
	 */
	int themeColor = -1;

	/**
	 * While these are false, onCreateContextMenu adds no ringtone, notification or alarm entries,
	 * and onContextItemSelected ignores groups 1 to 3.
	 */
	private boolean ringtoneEnabled = false, notificationEnabled = false, alarmEnabled = false;

	private boolean shareEnabled = true;

	/**
	 * When false, onCreateOptionsMenu removes the share action item.
	 */
	private boolean showShareAction = false;

	boolean blinkOn = false;

	private Parcelable listState;

	private MenuItem refreshMenuItem;

	/**
	 * rotation stays -1 until onCreate reads it from the display; positionOffset is added to every
	 * list position to get a playlist index.
	 */
	private int rotation = -1, positionOffset;
	
	/**
	 * Created with the activity, so posted runnables run on the looper of the thread that created
	 * it.
	 */
	private final Handler handler = new Handler();

	/**
	 * Track whose info dialog is being prepared; it is saved as GettingTrackInfo, and onCreate
	 * treats its presence as still getting track info.
	 */
	AudioItem pendingTrack;

	private Radio94502$PlaylistManagerReceiver playlistReceiver;

	private Radio94502$SetRingtoneReceiver ringtoneReceiver;

	private Radio94502$AudioServiceReceiver audioReceiver;

	private RadioPlayerOneCacheSyncTask metadataTask;

	private TextView titleText;

	private ImageButton playButton;
	
	private ImageButton pauseButton;
	
	private ImageButton stopButton;
	
	private ImageView artView;
	
	private View trackInfoView;
	
	private Toast toast = null;

	boolean serviceBound = false;

	/**
	 * Stops onStart from asking for a second binding before onStop resets both flags after
	 * unbinding.
	 */
	private boolean bindRequested = false;

	Playlist playlist;

	/**
	 * Replaced from PodcastPreferences on every onStart.
	 */
	PlayerType streamType = PlayerType.STREAM;
	
	/**
	 * The audio player service we are bound to.
	 */
	AudioService audioService;
	
	/**
	 * The cache files manager service.
	 */
	AudioCacheService cacheService;
	
	/**
	 * Bound in onStart and, if not yet bound, in playTrack; released in onStop.
	 */
	private ServiceConnection serviceConnection = new RadioPlayerOneServiceConnection(this);
	
	private ServiceConnection serviceConnection2 = new RadioPlayerOneCacheConnection(this);
	
	CacheStore sourceTask;

	/**
	 * The task that loads the track info.
	 */	
	TrackInfoTask loadTask;

	/*
	 * (non-Javadoc)
	 * @see com.actionbarsherlock.app.SherlockListActivity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed()
	{
		// The ad manager sees the back press before the activity handles it.
		AdManager.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Handles clicks on the player controls.
	 */
	public void onClick(View view)
	{
		if (view == null)
		{
			return;
		}
		int id = view.getId();
		if (id == R.id.play)
		{
			if (audioService != null)
			{
				// The service is given this playlist before the play request, so TRACK_INDEX
				// refers to it; without a playlist the index falls back to 0.
				audioService.setPlaylist(playlist);
				audioService.refresh();
				Intent startIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				startIntent.putExtra("com.Pelnotix.Music.Radio.Online.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
				startIntent.putExtra("com.Pelnotix.Music.Radio.Online.extra.PLAYER_TYPE", 3);
				startService(startIntent);
			}
		}
		else if (id == R.id.pause)
		{
			if (audioService != null)
			{
				startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
			}
		}
		else if (id == R.id.stop)
		{
			if (audioService != null)
			{
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			}
		}
		else if (id == R.id.prev)
		{
			// When the service plays another playlist or none, prev and next only move the local
			// playlist cursor and redraw the list; no playback request is sent.
			if (isServicePlayingPlaylist())
			{
				startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
			}
			else
			{
				if (playlist != null)
				{
					playlist.moveToPrevious();
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null)
					{
						adapter.notifyDataSetChanged();
					}
				}
				else
				{
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
		}
		else if (id == R.id.next)
		{
			if (isServicePlayingPlaylist())
			{
				startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
			}
			else
			{
				if (playlist != null)
				{
					playlist.moveToNext(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null)
					{
						adapter.notifyDataSetChanged();
					}
				}
				else
				{
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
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
			// The cycle runs OFF, ONE_TRACK, ALL_TRACKS, then back to OFF; a missing preference
			// counts as OFF, and setRepeatMode stores the new value for the next tap.
			switch (repeatMode)
			{
				case OFF:
				{
					setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					break;
				}
				case ONE_TRACK:
				{
					setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					break;
				}
				case ALL_TRACKS:
				{
					setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;
				}
			}
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item)
	{
		// Item IDs carry the list position set in onCreateContextMenu; an ID of -1 is passed
		// straight to the superclass.
		int itemId = item.getItemId();
		if (itemId != -1)
		{
			// Adding positionOffset turns the list position into a playlist index.
			int index = positionOffset + itemId;
			switch (item.getGroupId())
			{
				case 14:
				{
					playTrack(index);
					return true;
				}
				case 15:
				{
					playTrack(index);
					return true;
				}
				case 16:
				{
					if (audioService != null && playlist != null)
					{
						// Pause and stop are sent only when the chosen row is the current track of
						// the playlist the service holds; for any other row nothing happens.
						if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index))
						{
							audioService.refresh();
							audioService.setAutoResume(false);
							startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
						}
					}
					return true;
				}
				case 17:
				{
					if (audioService != null && playlist != null)
					{
						if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index))
						{
							audioService.refresh();
							audioService.setAutoResume(false);
							startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
						}
					}
					return true;
				}
				case 18:
				{
					if (audioService != null && playlist != null)
					{
						// updated records whether a position was reset, and the list is redrawn
						// only then. The current track is rewound in the service and its cached
						// position set to 0; any other track only has its cached position reset,
						// which needs the cache service.
						boolean updated = false;
						if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index))
						{
							audioService.refresh();
							audioService.setAutoResume(false);
							audioService.rewind();
							updated = true;
							if (cacheService != null)
							{
								cacheService.setPosition(playlist.getItemUri(index), 0);
							}
						}
						else
						{
							if (cacheService != null)
							{
								cacheService.setPosition(playlist.getItemUri(index), 0);
								updated = true;
							}
						}
						if (updated)
						{
							BaseAdapter adapter = (BaseAdapter)getListAdapter();
							if (adapter != null)
							{
								adapter.notifyDataSetChanged();
							}
						}
					}
					return true;
				}
				case 19:
				{
					if (playlist != null)
					{
						AudioItem item2 = playlist.getItem(index);
						if (item2 != null)
						{
							// A bound cache service deletes the file directly; otherwise a DELETE
							// intent starts the service with the item URI in FROM_URI.
							if (cacheService != null)
							{
								cacheService.deleteCachedFile(item2.getUri());
							}
							else
							{
								Intent intent = new Intent("com.Pelnotix.Music.Radio.Online.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.Pelnotix.Music.Radio.Online.extra.FROM_URI", item2.getUri());
								startService(intent);
							}
						}
					}
					return true;
				}
				case 11:
				{
					if (playlist != null)
					{
						AudioItem item2 = playlist.getItem(index);
						if (item2 != null)
						{
							// Groups 11 and 12 both download downloadable, non-live items and
							// differ only in the autoplay flag, true for 11 and false for 12, sent
							// as the third download argument or as the AUTOPLAY extra.
							if (item2.isDownloadable())
							{
								if (!item2.getType().isLiveStream())
								{
									if (cacheService != null)
									{
										cacheService.download(item2.getUri(), false, true);
									}
									else
									{
										Intent intent = new Intent("com.Pelnotix.Music.Radio.Online.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
										intent.putExtra("com.Pelnotix.Music.Radio.Online.extra.FROM_URI", item2.getUri());
										intent.putExtra("com.Pelnotix.Music.Radio.Online.extra.AUTOPLAY", true);
										startService(intent);
									}
								}
							}
						}
					}
					return true;
				}
				case 12:
				{
					if (playlist != null)
					{
						AudioItem item2 = playlist.getItem(index);
						if (item2 != null)
						{
							if (item2.isDownloadable())
							{
								if (!item2.getType().isLiveStream())
								{
									if (cacheService != null)
									{
										cacheService.download(item2.getUri(), false, false);
									}
									else
									{
										Intent intent = new Intent("com.Pelnotix.Music.Radio.Online.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
										intent.putExtra("com.Pelnotix.Music.Radio.Online.extra.FROM_URI", item2.getUri());
										intent.putExtra("com.Pelnotix.Music.Radio.Online.extra.AUTOPLAY", false);
										startService(intent);
									}
								}
							}
						}
					}
					return true;
				}
				case 13:
				{
					if (playlist != null)
					{
						// Cancelling needs a bound cache service; without one the request is
						// dropped.
						if (cacheService != null)
						{
							AudioItem item2 = playlist.getItem(index);
							if (item2 != null)
							{
								cacheService.cancelDownload(item2.getUri());
							}
						}
					}
					return true;
				}
				case 6:
				{
					if (playlist != null)
					{
						AudioItem item2 = playlist.getItem(index);
						if (item2 != null)
						{
							// Both kinds of item go to dialog 3, and onPrepareDialog chooses the
							// lookup from pendingTrack.
							if (item2.getType().isLiveStream())
							{
								pendingTrack = item2;
								showDialog(3);
							}
							else
							{
								pendingTrack = item2;
								showDialog(3);
							}
						}
					}
					return true;
				}
				case 1:
				{
					// Groups 1 to 3 map to the RingtoneManager ringtone, notification and alarm
					// types, each only when its flag is set.
					if (ringtoneEnabled)
					{
						setAsSound(index, RingtoneManager.TYPE_RINGTONE);
					}
					return true;
				}
				case 2:
				{
					if (notificationEnabled)
					{
						setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
					}
					return true;
				}
				case 3:
				{
					if (alarmEnabled)
					{
						setAsSound(index, RingtoneManager.TYPE_ALARM);
					}
					return true;
				}
				case 4:
				{
					if (shareEnabled)
					{
						Intent sendIntent = null;
						if (playlist != null)
						{
							AudioItem item2 = playlist.getItem(index);
							if (item2 != null)
							{
								// The share text comes from buildNowPlayingText; when it is empty,
								// a listening_to text built from the station name is used instead.
								String text = buildNowPlayingText(item2);
								if (text.length() == 0)
								{
									String appName = ActivityUtils.getStationName(this, themeColor);
									text = getString(R.string.listening_to, appName);
								}
								sendIntent = new Intent(Intent.ACTION_SEND);
								sendIntent.setType("text/plain");
								sendIntent.putExtra(Intent.EXTRA_TEXT, text);
							}
							else
							{
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						}
						else
						{
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
						if (sendIntent != null)
						{
							startActivity(sendIntent);
						}
					}
					return true;
				}
			}
			// Unknown groups go to the superclass.
			return super.onContextItemSelected(item);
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
		// The controls stub is filled with radio_controls. An inflated ID of -1 lets the inflated
		// view keep its own ID, and if inflation returns no view the stub is hidden.
		ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
		if (stub != null)
		{
			stub.setLayoutResource(R.layout.radio_controls);
			stub.setInflatedId(-1);
			View inflated = stub.inflate();
			if (inflated != null)
			{
				TextView text = (TextView)inflated.findViewById(R.id.track_title);
				if (text != null)
				{
					try
					{
						// Fixed colour for the track title; if parseColor rejects the string with
						// IllegalArgumentException, the layout's colour stays.
						String color = "#bebebe";
						text.setTextColor(Color.parseColor(color));
					}
					catch (IllegalArgumentException e)
					{
						// keep the default color
					}
				}
			}
			else
			{
				stub.setVisibility(View.GONE);
			}
		}
		// Buttons are looked up only if not set yet; updatePlayPauseButtons repeats the same lazy
		// lookup.
		if (playButton == null)
		{
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null)
		{
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null)
		{
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null)
		{
			pauseButton.setOnClickListener(this);
		}
		if (stopButton == null)
		{
			stopButton = (ImageButton)findViewById(R.id.stop);
		}
		if (stopButton != null)
		{
			stopButton.setOnClickListener(this);
		}
		if (themeColor == -1)
		{
			themeColor = ActivityUtils.getThemeId(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
		{
			ActivityUtils.setupActionBar(actionBar, false, themeHelper.getScreenTitle(Radio94502.this, "list"));
			ActivityUtils.applyTheme(this, actionBar, themeColor);
		}

		ListView listView = getListView();
		// A long press on a row opens the menu built in onCreateContextMenu.
		registerForContextMenu(listView);
		boolean showingOrGettingTrackInfo;
		// Restores the values written by onSaveInstanceState; a saved status text is shown in the
		// title at once.
		if (savedInstanceState != null)
		{
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastHtml = savedInstanceState.getString("LastBad7Html");
			String aMessage = "got mLastBad7Html: " + lastHtml;

			pendingTrack = savedInstanceState.getParcelable("GettingTrackInfo");
			// A pending track-info lookup counts as showing track info for the load decision
			// below.
			showingOrGettingTrackInfo = pendingTrack != null ? true : showingTrackInfo;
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
		else
		{
			showingOrGettingTrackInfo = false;
		}
		// Only a fresh start may auto-play track 0; a recreated activity leaves the service's
		// playback alone.
		restoringPosition = savedInstanceState == null;

		// When the manager is idle, an expandable playlist is loaded from its file with a maximum
		// age of one day (86,400,000 ms), or 0 while track info is shown or pending. Otherwise the
		// fixed playlist is built straight from the resource arrays and shown at once.
		if (!Radio94502_PlaylistManager.isLoadingOrExpanding(this))
		{
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio94502_track_types, R.array.Radio94502_track_files);
			if (playlistExpandable)
			{
				needRefreshAction = true;
				loadPlaylist(!showingTrackInfo && !showingOrGettingTrackInfo ? TimeUnit.DAYS.toMillis(1) : 0);
			}
			else
			{
				playlist = new PlaylistExpander(this)
					.setFolder(PLAYLIST_ID)
					.setResources(this, R.array.Radio94502_track_files, R.array.Radio94502_track_titles, R.array.Radio94502_track_descriptions, R.array.Radio94502_track_types)
					.setExpandPolicy(ExpandPolicy.AUTOMATIC)
					.setPlaylistMode(getPlaylistMode())
					.setRepeatMode(RepeatMode.OFF)
					.setOwner(getClass().getName())
					.build();
				updateListAdapter(listView);					
			}
		}
		else
		{				
			// While a load or expansion is already running, the flags are recomputed only on a
			// fresh start, and the spinner appears if expansion is under way; the result arrives
			// through PlaylistManagerReceiver.
			if (savedInstanceState == null)
			{
				needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Radio94502_track_types, R.array.Radio94502_track_files);
			}
			if (Radio94502_PlaylistManager.isExpanding(this))
			{
				showRefreshSpinner();
			}
		}
		// Volume keys control the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		LinearLayout mainLayout = (LinearLayout)findViewById(R.id.contentLayout);
		AdManager.setup(this, mainLayout);
		AppTracker.track(this);

		// The display's rotation is recorded in the rotation field.
		WindowManager windowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		if (display != null)
		{
			rotation = display.getRotation();
		}
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		// Menu item IDs hold the raw list position, and onContextItemSelected adds positionOffset
		// back. Nothing is added for an index outside the playlist.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		int index = info.position + positionOffset;
		if (playlist != null && playlist.isValidIndex(index))
		{
			AudioItem title = null;
			title = playlist.getItem(index);
			if (title != null)
			{
				menu.setHeaderTitle(title.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			}
			else
			{
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// The ringtone entry also needs a phone radio, as judged by hasTelephony.
			if (ringtoneEnabled && hasTelephony())
			{
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled)
			{
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled)
			{
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled)
			{
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}		
	}

	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;;
		switch (id)
		{
			case 0:
			{
				dialog = DialogFactory.create(this);
				break;
			}
			case 2:
			{
				LayoutInflater factory = LayoutInflater.from(this);
				// The inflated view is kept in trackInfoView so that onPrepareDialog and
				// onSaveInstanceState can reach its fields and its scroll view.
				trackInfoView = factory.inflate(R.layout.audio_track_info, null);
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.track_info_dialog_title);
				builder.setView(trackInfoView);
				builder.setPositiveButton(android.R.string.ok, new RadioPlayerOneClickListener(this));
				builder.setOnCancelListener(new RadioPlayerOneCancelListener(this));
				dialog = builder.create();
				break;
			}
			case 3:
			{
				// Dialog 3 is the wait shown while track info is fetched; the lookup itself starts
				// in onPrepareDialog.
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				String message = getString(R.string.getting_track_info);
				progressDialog.setMessage(message);
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new RadioPlayerOneStopCancelListener(this));
				break;
			}
			default:
			{
				dialog = super.onCreateDialog(id);
			}
		}
		return dialog;
	}

	/*
	 * (non-Javadoc)
	 * @see com.actionbarsherlock.app.SherlockListActivity#onCreateOptionsMenu(com.actionbarsherlock.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		// The share provider gets its intent when the menu is built, so its text describes the
		// track playing at that moment.
		if (showShareAction)
		{
			MenuItem shareMenuItem = menu.findItem(R.id.share);
			if (shareMenuItem != null)
			{
				ShareActionProvider shareActionProvider = (ShareActionProvider)shareMenuItem.getActionProvider();
				if (shareActionProvider != null)
				{
					shareActionProvider.setShareHistoryFileName("share_history.xml");
					shareActionProvider.setShareIntent(createShareIntent());
				}
			}
		}
		else
		{
			menu.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu, menu);
		// A spinner requested before this menu item existed is shown now, using the
		// refreshInProgress flag.
		if (needRefreshAction)
		{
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

	/*
	 * (non-Javadoc)
	 * @see com.actionbarsherlock.app.SherlockListActivity#onDestroy()
	 */
	protected void onDestroy()
	{
		AdManager.onDestroy(this);
		super.onDestroy();

		AudioService tmp = audioService;
		// The track-info task is cancelled, allowing it to be interrupted, and the service and
		// image references are dropped.
		if (loadTask != null)
		{
			loadTask.cancel(true);
			loadTask = null;
		}
		pendingTrack = null;
		audioService = null;
		if (artView != null)
		{
			artView.setImageDrawable(null);
			artView.setBackgroundDrawable(null);
			artView = null;
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.actionbarsherlock.app.SherlockListActivity#onListItemClick(android.widget.ListView, android.view.View, int, long)
	 */
	protected void onListItemClick(ListView listView, View view, int position, long id)
	{
		int index = positionOffset + position;
		// positionOffset maps the row to a playlist index; a negative result is ignored.
		if (index >= 0)
		{
			playTrack(index);
		}
		super.onListItemClick(listView, view, position, id);
	}

	/*
	 * (non-Javadoc)
	 * @see com.actionbarsherlock.app.SherlockListActivity#onOptionsItemSelected(com.actionbarsherlock.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean used = false;
		// used marks items handled here; any other item goes on to ActivityUtils.handleOptionsItem
		// and then the superclass.
		switch (item.getItemId())
		{
        	case R.id.goto_current_track:
			{
        		if (playlist != null)
        		{
        			AudioService tmp = audioService;
        		}
        		Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
        		used = true;
        		break;
			}
        	case R.id.repeat_mode_all:
			{
				// Repeat options need a loaded playlist; without one the item is left to the other
				// handlers.
				if (playlist != null)
				{
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					used = true;
				}
				break;
			}
        	case R.id.repeat_mode_single:
			{
				if (playlist != null)
				{
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					used = true;
				}
				break;
			}
        	case R.id.repeat_mode_off:
			{
				if (playlist != null)
				{
					setRepeatMode(RepeatMode.OFF, null);
					used = true;
				}
				break;
			}
        	case R.id.shuffle_mode_off:
			{
				setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
				break;
			}
        	case R.id.shuffle_mode_on:
			{
				setPlaylistMode(PlaylistMode.SHUFFLE, null);
				break;
			}
			case R.id.share:
			{
				startActivity(createShareIntent());
				used = true;
				break;
			}
			case R.id.refresh:
			{
				// The scroll position and playback state are stored before the expansion replaces
				// the playlist.
				savePlaybackState();
				expandPlaylist();
				used = true;
				break;
			}
			case R.id.stop:
			{
				if (audioService != null)
				{
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
				used = true;
				break;
			}
		}
		if (used || ActivityUtils.handleOptionsItem(this, item) || super.onOptionsItemSelected(item))
		{
			return true;
		}
		return used;
	}

	/*
	 * (non-Javadoc)
	 * @see com.actionbarsherlock.app.SherlockListActivity#onPause()
	 */
	@Override
	protected void onPause()
	{
		AdManager.onPause(this);
		super.onPause();
		// The list position and playback state go to preferences on every pause, and
		// updateListAdapter reads them back.
		savePlaybackState();
		retainingConfig = false;
	}

	/**
	 * @param id
	 * @param dialog
	 * @see android.app.Activity#onPrepareDialog(int, android.app.Dialog)
	 */
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);
		// Dialog 2 is refilled each time it opens, using the trackInfo fields set by setTrackInfo.
		if (id == 2)
		{
			if (showingTrackInfo)
			{
				if (trackInfoView != null)
				{
					TextView text = (TextView)trackInfoView.findViewById(R.id.title_text);
					if (text != null)
					{
						// A missing or empty title shows track_has_no_title.
						if (trackInfoTitle != null && trackInfoTitle.length() > 0)
						{
							text.setText(trackInfoTitle);
						}
						else
						{
							text.setText(getString(R.string.track_has_no_title));
						}
					}
					View artField = trackInfoView.findViewById(R.id.artist_heading);
					View artLine = trackInfoView.findViewById(R.id.artist_line);
					TextView atext = (TextView)trackInfoView.findViewById(R.id.artist_text);
					// Each optional field hides its heading, divider and text together when it is
					// empty, so no blank section remains; setTrackInfo always leaves artist, album
					// and year empty.
					if (trackInfoArtist != null && trackInfoArtist.length() > 0)
					{
						if (artField != null)
						{
							artField.setVisibility(View.VISIBLE);
						}
						if (artLine != null)
						{
							artLine.setVisibility(View.VISIBLE);
						}
						if (atext != null)
						{
							atext.setText(trackInfoArtist);
							atext.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (artField != null)
						{
							artField.setVisibility(View.GONE);
						}
						if (artLine != null)
						{
							artLine.setVisibility(View.GONE);
						}
						if (atext != null)
						{
							atext.setVisibility(View.GONE);
						}
					}
					View alField = trackInfoView.findViewById(R.id.album_heading);
					View alLine = trackInfoView.findViewById(R.id.album_line);
					TextView altext = (TextView)trackInfoView.findViewById(R.id.album_text);
					if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
					{
						if (alField != null)
						{
							alField.setVisibility(View.VISIBLE);
						}
						if (alLine != null)
						{
							alLine.setVisibility(View.VISIBLE);
						}
						if (altext != null)
						{
							altext.setText(trackInfoAlbum);
							altext.setVisibility(TextView.VISIBLE);
						}
					}
					else
					{
						if (alField != null)
						{
							alField.setVisibility(View.GONE);
						}
						if (alLine != null)
						{
							alLine.setVisibility(View.GONE);
						}
						if (altext != null)
						{
							altext.setVisibility(TextView.GONE);
						}
					}
					View yeField = trackInfoView.findViewById(R.id.year_heading);
					View yeLine = trackInfoView.findViewById(R.id.year_line);
					TextView yetext = (TextView)trackInfoView.findViewById(R.id.year_text);
					if (trackInfoYear != null && trackInfoYear.length() > 0)
					{
						if (yeField != null)
						{
							yeField.setVisibility(View.VISIBLE);
						}
						if (yeLine != null)
						{
							yeLine.setVisibility(View.VISIBLE);
						}
						if (yetext != null)
						{
							yetext.setText(trackInfoYear);
							yetext.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (yeField != null)
						{
							yeField.setVisibility(View.GONE);
						}
						if (yeLine != null)
						{
							yeLine.setVisibility(View.GONE);
						}
						if (yetext != null)
						{
							yetext.setVisibility(View.GONE);
						}
					}
					View shField = trackInfoView.findViewById(R.id.shoutcast_heading);
					View shLine = trackInfoView.findViewById(R.id.shoutcast_line);
					TextView shtext = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
					if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
					{
						if (shField != null)
						{
							shField.setVisibility(View.VISIBLE);
						}
						if (shLine != null)
						{
							shLine.setVisibility(View.VISIBLE);
						}
						if (shtext != null)
						{
							shtext.setText(trackInfoShoutcast);
							shtext.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (shField != null)
						{
							shField.setVisibility(View.GONE);
						}
						if (shLine != null)
						{
							shLine.setVisibility(View.GONE);
						}
						if (shtext != null)
						{
							shtext.setVisibility(View.GONE);
						}
					}
					View deField = trackInfoView.findViewById(R.id.description_heading);
					View deLine = trackInfoView.findViewById(R.id.description_line);
					TextView detext = (TextView)trackInfoView.findViewById(R.id.description_text);
					if (trackInfoDescription != null && trackInfoDescription.length() > 0)
					{
						if (deField != null)
						{
							deField.setVisibility(View.VISIBLE);
						}
						if (deLine != null)
						{
							deLine.setVisibility(View.VISIBLE);
						}
						if (detext != null)
						{
							detext.setText(trackInfoDescription);
							detext.setVisibility(View.VISIBLE);
							ScrollView scroller = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
							if (scroller != null)
							{
								scroller.post(new RadioPlayerOneScrollRunnable(this, scroller));
							}
						}
					}
					else
					{
						if (deField != null)
						{
							deField.setVisibility(View.GONE);
						}
						if (deLine != null)
						{
							deLine.setVisibility(View.GONE);
						}
						if (detext != null)
						{
							detext.setVisibility(View.GONE);
						}
					}
				}
			}
		}
		else if (id == 3)
		{
			// Dialog 3 starts the lookup for pendingTrack, and the task is kept in loadTask so
			// onDestroy can cancel it.
			AudioItem item = pendingTrack;
			if (item != null)
			{
				if (item.getType().isLiveStream())
				{
					// A live stream whose URI equals lastHtml skips the network lookup and gets an
					// empty result. A null URI also takes this path, because
					// isDifferentFromLastHtml returns false for null.
					if (!isDifferentFromLastHtml(item.getUri()))
					{
						postTrackInfo(item, ItemResult.empty());
					}
					else
					{
						pendingTrack = item;
						RadioPlayerOneTrackListener listener = new RadioPlayerOneTrackListener(Radio94502.this, item);
						MetadataTask2 task = new MetadataTask2(listener);
						loadTask = task;
						task.execute(item.getUri());
					}
				}
				else
				{
					pendingTrack = item;
					RadioPlayerOneLoadedCallback callback = new RadioPlayerOneLoadedCallback(Radio94502.this, item);
					if (item.isAsset())
					{
						// Asset paths are prefixed with the playlist folder, or PLAYLIST_ID when
						// no playlist is loaded: folder F and URI a.mp3 open F/a.mp3. An empty
						// folder leaves the URI unchanged.
						String file = item.getUri();
						String folder = playlist != null ? playlist.getFolder() : PLAYLIST_ID;
						if (folder != null && !"".equals(folder))
						{
							file = folder + "/" + file;
						}
						MetadataTask task = new MetadataTask(callback);
						loadTask = task;
						try
						{
							AssetFileDescriptor afd = getAssets().openFd(file);
							task.execute(afd);
						}
						catch (IOException e)
						{
							// If the asset cannot be opened, the lookup state is cleared and a
							// show-info runnable for the item is posted instead.
							e.printStackTrace();
							loadTask = null;
							pendingTrack = null;
							if (handler != null)
							{
								handler.post(new RadioPlayerOneShowInfoRunnable(Radio94502.this, item));
							}
						}
					}
					else
					{
						// Other non-live items are read through StreamLoadTask using their URI.
						StreamLoadTask task = new StreamLoadTask(callback);
						loadTask = task;
						task.execute(item.getUri());
					}
				}
			}
			else
			{
				// With no pending track, a toast runnable is posted instead.
				if (handler != null)
				{
					handler.post(new RadioPlayerOneToastRunnable(Radio94502.this));
				}
			}
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.actionbarsherlock.app.SherlockListActivity#onPrepareOptionsMenu(com.actionbarsherlock.view.Menu)
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Reloads or re-expands an expandable playlist when restarted.
	 */
	protected void onRestart()
	{
		super.onRestart();
		// Only expandable playlists are refreshed: an EXPANDED status repeats the expansion, and a
		// SAVED status reloads the file with a one-day maximum age.
		if (playlistExpandable)
		{
			AdManager.onRestart();
			PlaylistStatus status = Radio94502_PlaylistManager.readStatus(this);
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

	/*
	 * (non-Javadoc)
	 * @see com.actionbarsherlock.app.SherlockListActivity#onRestoreInstanceState(android.os.Bundle)
	 */
	protected void onRestoreInstanceState(Bundle savedState)
	{
		super.onRestoreInstanceState(savedState);
		// Kept until onResume applies it to the list and clears it.
		listState = savedState.getParcelable("listState");
	}

	/*
	 * (non-Javadoc)
	 * @see com.actionbarsherlock.app.SherlockListActivity#onResume()
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		if (listState != null)
		{
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		AdManager.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance()
	{
		// Marks a configuration change in progress; onPause clears it again.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Saves the list position and the track info state.
	 * 
	 * @see android.app.Activity#onSaveInstanceState
	 */
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// The list state is written to the bundle and also kept in listState.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (pendingTrack != null)
		{
			outState.putParcelable("GettingTrackInfo", pendingTrack);
		}
		outState.putString("LastBad7Html", lastHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The dialog's scroll offset is read only while track info is shown; otherwise no offset
		// is written and onCreate restores 0.
		if (showingTrackInfo)
		{
			if (trackInfoView != null)
			{
				View view = trackInfoView.findViewById(R.id.scrollview);
				if (view != null)
				{
					trackInfoScrollY = view.getScrollY();
					outState.putInt("TrackInfoScrollY", trackInfoScrollY);
				}
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		// A spinner still waiting for its menu item survives recreation under this key.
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
		streamType = PodcastPreferences.getDefaultPlayMode(this);
		// Binding is requested at most once per start; onStop resets both flags after unbinding.
		if (!serviceBound && !bindRequested)
		{
			bindRequested = true;
			Intent intent = new Intent("com.Pelnotix.Music.Radio.Online.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.Pelnotix.Music.Radio.Online.extra.PLAYER_TYPE", 3);
			bindService(intent, serviceConnection, BIND_AUTO_CREATE);
		}
		// Each receiver is created and registered only while its field is null; onStop unregisters
		// it and clears the field, so the next start registers a new one.
		if (audioReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.Pelnotix.Music.Radio.Online.broadcast.STATE_CHANGED");
			filter.addAction("com.Pelnotix.Music.Radio.Online.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.Pelnotix.Music.Radio.Online.broadcast.POSITION_CHANGED");
			filter.addAction("com.Pelnotix.Music.Radio.Online.broadcast.TRACK_CHANGED");
			filter.addAction("com.Pelnotix.Music.Radio.Online.broadcast.ERROR");
			filter.addCategory(android.content.Intent.CATEGORY_DEFAULT);
			audioReceiver = new Radio94502$AudioServiceReceiver(this);
			if (audioReceiver != null)
			{
				registerReceiver(audioReceiver, filter);
			}
		}
		if (ringtoneReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.Pelnotix.Music.Radio.Online.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.Pelnotix.Music.Radio.Online.SetRingtoneService.ERROR");
			filter.addCategory(android.content.Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Radio94502$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null)
			{
				registerReceiver(ringtoneReceiver, filter);
			}
		}
		if (playlistReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.Pelnotix.Music.Radio.Online.Radio94502.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.Pelnotix.Music.Radio.Online.Radio94502.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.Pelnotix.Music.Radio.Online.Radio94502.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.Pelnotix.Music.Radio.Online.Radio94502.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.Pelnotix.Music.Radio.Online.Radio94502.PlaylistManager.broadcast.ERROR");
			filter.addCategory(android.content.Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Radio94502$PlaylistManagerReceiver(this);
			if (playlistReceiver != null)
			{
				registerReceiver(playlistReceiver, filter);
			}
		}
		// Brings the controls in line with the service at once; this has no effect until
		// audioService is set.
		refreshPlaybackUi();
	}

	/*
	 * (non-Javadoc)
	 * @see com.actionbarsherlock.app.SherlockListActivity#onStop()
	 */
	@Override
	protected void onStop()
	{
		super.onStop();
		// An expandable playlist is saved unless the manager is already saving or expanding it.
		if (playlistExpandable)
		{
			if (!Radio94502_PlaylistManager.isSavingOrExpanding(this))
			{
				savePlaylist();
			}
		}
		if (metadataTask != null)
		{
			metadataTask.cancel(true);
			metadataTask = null;
		}
		if (serviceBound)
		{
			unbindService(serviceConnection);
			serviceBound = false;
			bindRequested = false;
		}
		if (audioReceiver != null)
		{
			unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}
		if (ringtoneReceiver != null)
		{
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistReceiver != null)
		{
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		// Cached view references are dropped so later calls look them up again.
		titleText = null;
		seekBar = null;
		// The spinner is cleared, and with it any refresh request still waiting for the menu.
		hideRefreshSpinner();
		AdManager.onStop(this);
	}

	@Override
	protected void onUserLeaveHint()
	{
		AudioService tmp = audioService;
	}

	/**
	 * Build a String of what the user is listening to.
	 * 
	 * @param item AudioItem to listen to.
	 * @return the text telling the user what they're listening to.
	 */
	private String buildNowPlayingText(AudioItem item)
	{
		// Joins the title with artist, album and year in brackets, separated by commas and
		// skipping empty ones, adds the URI when shouldShowUri is set, and wraps the result in
		// listening_to. Example: title Song, artist Ann, no album, year 1999 gives "Song (Ann,
		// 1999)". Without a title the URI alone is used, and a null item gives an empty argument.
		String nowPlaying = "";
		if (item != null)
		{
			String title = item.getTitle();
			if (title != null && title.length() > 0)
			{
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean haveArtist = artist != null && artist.length() > 0;
				boolean haveAlbum = album != null && album.length() > 0;
				boolean haveYear = year != null && year.length() > 0;
				if (haveArtist || haveAlbum || haveYear)
				{
					nowPlaying = title + " ";
					nowPlaying += "(";
					if (haveArtist)
					{
						nowPlaying += artist;
						if (haveAlbum)
						{
							nowPlaying += ", ";
							nowPlaying += album;
						}
						if (haveYear)
						{
							nowPlaying += ", ";
							nowPlaying += year;
						}
					}
					else if (haveAlbum)
					{
						nowPlaying += album;
						if (haveYear)
						{
							nowPlaying += ", ";
							nowPlaying += year;
						}
					}
					else if (haveYear)
					{
						nowPlaying += year;
					}
					nowPlaying += ")";
				}
				else
				{
					nowPlaying = title;
				}
				if (item.shouldShowUri())
				{
					if (nowPlaying.length() > 0)
					{
						nowPlaying += " ";
					}
					nowPlaying += item.getUri();
				}
			}
			else
			{
				title = item.getUri();
				if (title != null && title.length() > 0)
				{
					nowPlaying = item.getUri();
				}
			}
		}
		return getString(R.string.listening_to, nowPlaying);
	}

	void updateListAdapter(ListView listView)
	{
		if (listView != null)
		{
			ListAdapter adapter = getListAdapter();
			// The adapter is created once with the row layout; later calls only swap its playlist.
			if (adapter == null)
			{
				int layout = R.layout.audio_list_row_radio94502;
				PlaylistAdapter localAdapter = new PlaylistAdapter(this, playlist, layout);
				setListAdapter(localAdapter);
			}
			else
			{
				PlaylistAdapter localAdapter = (PlaylistAdapter)getListAdapter();
				if (localAdapter != null)
				{
					localAdapter.setPlaylist(playlist);
				}
			}
			SharedPreferences preferences = getPreferences(MODE_PRIVATE);
			if (preferences != null)
			{
				// Restores the scroll position saved by savePlaybackState; on first use this is
				// row 0 with offset 0.
				int index = preferences.getInt("listIndex", 0);
				int top = preferences.getInt("listTop", 0);
				listView.setSelectionFromTop(index, top);
			}
			// Auto-start runs once: the flag is cleared as soon as both playlist and service are
			// present, whether or not playback started. If either is missing, a later call tries
			// again.
			if (restoringPosition)
			{
				if (playlist != null && audioService != null)
				{
					Playlist svcPlaylist = audioService.getPlaylist();
					boolean same = playlist.isSameAs(svcPlaylist);
					// && binds tighter than ||: playback starts if the service is idle, or if
					// it is paused on a different playlist.
					boolean startPlaying = audioService.isIdle() || audioService.isPaused() && !same;
					if (startPlaying)
					{
						playTrack(0);
					}
					restoringPosition = false;
				}
			}
		}
	}

	/**
	 * Posts a runnable to the main thread that will show the Track Info dialog.
	 */
	void postTrackInfo(AudioItem item, ItemResult result)
	{
		// Lookup state is cleared before posting, so onSaveInstanceState no longer saves a pending
		// track.
		loadTask = null;
		pendingTrack = null;
		if (handler != null)
		{
			handler.post(new RadioPlayerOnePlayRunnable(Radio94502.this, item, result));
		}
	}

	/**
	 * Fills the track info fields from the item and its stream metadata.
	 */
	void setTrackInfo(AudioItem item, ItemResult result)
	{
		// Only a real metadata result fills the stream section; null or the shared empty result
		// leaves it blank.
		if (result != null && result != ItemResult.empty())
		{
			String lineSeparator = System.getProperty("line.separator");
			if (result.getSongTitle().length() > 0)
			{
				// With a song title, the dialog title is the item title, two line separators, then
				// the song: "Station" and "Tune" give Station, a blank line, Tune.
				trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + result.getSongTitle();
			}
			else
			{
				trackInfoTitle = item.getTitle();
			}
			// Five lines: online when status is non-zero and offline otherwise, then current and
			// unique listeners, peak listeners, maximum listeners and bitrate.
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
		// Artist, album and year are always blank here, so onPrepareDialog hides those sections.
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
		// False when the cache service is not bound or the URI is null or empty; otherwise it
		// checks for a file at the cache service's path for that URI.
		return cacheService != null && uri != null && uri.length() > 0 && new File(cacheService.getFilePath(uri)).exists();
	}

	/**
	 * Hands the new playlist to the audio service, keeping its current track where possible.
	 */
	void syncServicePlaylist(Playlist newPlaylist)
	{
		// Nothing happens unless both the service and the new playlist are present.
		if (audioService != null && newPlaylist != null)
		{
			Playlist audioPlaylist = audioService.getPlaylist();
			if (audioPlaylist != null)
			{
				Playlist.prepare();
				// If the service's playlist equals the activity's, only the playback state is
				// copied below. Otherwise, a service playlist that is not the same as the new one
				// is left in place and the method returns without handing anything over.
				if (!audioPlaylist.isEqualTo(playlist))
				{
					if (!audioPlaylist.isSameAs(newPlaylist))
					{
						return;
					}
					// The service's index is kept if it still points at the service's current
					// item; otherwise the item is looked up in the new playlist, first as an item
					// and then by URI. Example: service index 4, but the item is now row 2 of the
					// new list, so indexOf gives 2.
					int currentIndex = audioPlaylist.getCurrentIndex();
					if (currentIndex == -1 || !AudioItem.isSame(audioPlaylist.getItem(currentIndex), audioService.getCurrentItem()))
					{
						AudioItem item = audioService.getCurrentItem();
						if (item != null)
						{
							currentIndex = newPlaylist.indexOf(item);
							if (currentIndex == -1)
							{
								currentIndex = newPlaylist.indexOfUri(item.getUri());
							}
						}
						else
						{
							currentIndex = -1;
						}
					}
					// An index of -1 or out of range leaves the new playlist's own index.
					if (newPlaylist.isValidIndex(currentIndex))
					{
						newPlaylist.setCurrentIndex(currentIndex);
					}
				}
				// The new playlist takes the service's playback state before it replaces the
				// service's playlist.
				newPlaylist.setPlaybackState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

	private void setAsSound(int position, int type)
	{
		String sdState = Environment.getExternalStorageState();
		// Needs mounted external storage, a playlist, a valid index and a non-live item, and
		// ringtones also need telephony; each failure shows its own toast.
		if (Environment.MEDIA_MOUNTED.equals(sdState))
		{
			if (playlist != null)
			{
				AudioItem item = null;
				if (playlist.isValidIndex(position))
				{
					item = playlist.getItem(position);
				}
				if (item != null)
				{
					// live streams cannot be used as sounds
					if (item.getType().isLiveStream())
					{
						String typeStr = getSoundTypeName(type);
						CharSequence msg = getString(R.string.unable_to_set_live_stream, typeStr);
						Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
					}
					else
					{
						if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE)
						{
							CharSequence msg = getString(R.string.unable_to_set_ringtone_on_wifi);
							Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
						}
						else
						{
							// The item, its playlist folder and the RingtoneManager type go to
							// SetRingtoneService, whose result arrives at SetRingtoneReceiver.
							Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra("com.Pelnotix.Music.Radio.Online.SetRingtoneService.AUDIO_ITEM", item);
							intent.putExtra("com.Pelnotix.Music.Radio.Online.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							intent.putExtra("com.Pelnotix.Music.Radio.Online.SetRingtoneService.RINGTONE_TYPE", type);
							startService(intent);							
						}
					}
				}
				else
				{
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			}
			else
			{
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else
		{
			String typeStr = getSoundTypeName(type);
			CharSequence msg = getString(R.string.unable_to_set_no_external_storage, typeStr);
			Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
		}
	}

	private void loadPlaylist(long frequency)
	{
		// frequency is the maximum age in milliseconds sent with the LOAD request; the outcome
		// arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
		Intent intent = new Intent("com.Pelnotix.Music.Radio.Online.Radio94502.PlaylistManager.action.LOAD", null, this, Radio94502_PlaylistManager.class);
		intent.putExtra("com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		intent.putExtra("com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.MAX_AGE_MILLISECS", frequency);
		startService(intent);
	}

	boolean isDifferentFromLastHtml(final String html)
	{
		// A null input gives false, as does one equal to lastHtml; a null lastHtml with a non-null
		// input gives true.
		boolean result = false;
		if (html != null)
		{
			result = !html.equals(lastHtml);
		}
		return result;
	}

	void playTrack(int position)
	{
		// store the index of the track being played
		if (playlist != null)
		{
			// The cursor moves first, so the playlist handed to the service already points at the
			// chosen track.
			playlist.setCurrentIndex(position);
		}
		// Needs a list adapter; no request is sent when the row's item is null or the service is
		// not set.
		AudioItem item = (AudioItem)getListAdapter().getItem(position);
		if (item != null)
		{
			if (audioService != null)
			{
				audioService.setPlaylist(playlist);
				audioService.refresh();
				audioService.setAutoResume(false);
				Intent startIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				startIntent.putExtra("com.Pelnotix.Music.Radio.Online.extra.TRACK_INDEX", position);
				startService(startIntent);
				// Clearing titleText makes refreshPlaybackUi fetch the service's now-playing text
				// again.
				titleText = null;
				// If not yet bound, the same start intent is used to bind; the UI is refreshed
				// only on the already-bound path.
				if (!serviceBound)
				{
					bindRequested = true;
					bindService(startIntent, serviceConnection, BIND_AUTO_CREATE);
				}
				else
				{
					refreshPlaybackUi();
				}
			}
		}
	}

	private void savePlaybackState()
	{
		// The first visible row and its top offset in pixels are stored. For example, row 12
		// scrolled 30 px up gives listIndex 12 and listTop -30, which updateListAdapter passes to
		// setSelectionFromTop.
		int headerCount = getListView().getFirstVisiblePosition();
		int offset = 0;
		View view = getListView().getChildAt(0);
		if (view == null)
		{
			offset = 0;
		}
		else
		{
			offset = view.getTop();
		}
		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		if (preferences != null)
		{
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null)
			{
				editor.putInt("listIndex", headerCount);
				editor.putInt("listTop", offset);
				// Playback state and current index are stored only when a playlist exists.
				if (playlist != null)
				{
					editor.putString("playerState", playlist.getPlaybackState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	private void setRepeatMode(RepeatMode mode, String message)
	{
		// Applies the mode to the service and the playlist, then stores it under REPEAT_MODE,
		// which the repeat toggle in onClick reads as its starting point; a null or empty message
		// shows no toast.
		if (audioService != null)
		{
			audioService.setRepeatMode(mode);
		}
		if (playlist != null)
		{
			playlist.setRepeatMode(mode);
		}
		SharedPreferences preferences = getSharedPreferences("com.Pelnotix.Music.Radio.Online.AudioActivity", MODE_PRIVATE);
		if (preferences != null)
		{
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null)
			{
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0)
		{
			showToast(message);
		}
	}

	private void setPlaylistMode(PlaylistMode mode, String message)
	{
		// The mode is set on both the activity's playlist and the service's, which may be
		// different objects, and then stored under PLAYLIST_MODE.
		if (playlist != null)
		{
			playlist.setPlaylistMode(mode);
		}
		Playlist audioPlaylist = null;
		if (audioService != null)
		{
			audioPlaylist = audioService.getPlaylist();
		}
		if (audioPlaylist != null)
		{
			audioPlaylist.setPlaylistMode(mode);
		}
		SharedPreferences preferences = getSharedPreferences("com.Pelnotix.Music.Radio.Online.AudioActivity", MODE_PRIVATE);
		if (preferences != null)
		{
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null)
			{
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0)
		{
			showToast(message);
		}
	}

	void updatePlayPauseButtons(boolean playing)
	{
		// Pause shows only when playing is true and the service plays this playlist; otherwise
		// play shows, so exactly one of the two is visible when both buttons exist.
		boolean serviceRunning = playing && isServicePlayingPlaylist();
		if (playButton == null)
		{
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null)
		{
			if (serviceRunning)
			{
				playButton.setVisibility(View.GONE);
			}
			else
			{
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null)
		{
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null)
		{
			if (serviceRunning)
			{
				pauseButton.setVisibility(View.VISIBLE);
			}
			else
			{
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	private void showToast(String text)
	{
		if (text != null && text.length() > 0)
		{
			// One Toast is reused, so quick repeated toggles replace its text instead of queuing
			// several toasts.
			if (toast == null)
			{
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null)
			{
				toast.setText(text);
				toast.show();
			}
		}
	}

	void setTimeText(final String text)
	{
		// Looked up on first use; onStop does not clear this reference.
		if (timeText == null)
		{
			timeText = (TextView)findViewById(R.id.time_current);
		}
		if (timeText != null)
		{
			timeText.setText(text);
		}
	}

	private String getSoundTypeName(int type)
	{
		switch (type)
		{
			case RingtoneManager.TYPE_ALARM:
			{
				return getString(R.string.alarm_sound);
			}
			case RingtoneManager.TYPE_NOTIFICATION:
			{
				return getString(R.string.notification_sound);
			}
			case RingtoneManager.TYPE_RINGTONE:
			{
				return getString(R.string.ringtone);
			}
		}
		// Only the three RingtoneManager types used by setAsSound have names; any other value
		// throws.
		throw new IllegalArgumentException("Invalid type: " + type);
	}

	final void setTrackTitle(String aTitle)
	{
		// statusText is updated even when the view is missing, so the saved state and the
		// receivers' no_track checks see the latest text.
		statusText = aTitle;
		if (titleText == null)
		{
			titleText = (TextView)findViewById(R.id.track_title);
		}
		if (titleText != null)
		{
			titleText.setText(aTitle);
		}
	}

	final void expandPlaylist()
	{
		Intent intent = new Intent("com.Pelnotix.Music.Radio.Online.Radio94502.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio94502_PlaylistManager.class);
		// The playlist is built without the resource arrays, which travel in the intent extras
		// instead. It is shared through setCurrentPlaylist, the manager expands it and saves it
		// afterwards, and PlaylistManagerReceiver picks it up on PLAYLIST_EXPANDED.
		Playlist playlist2 = new PlaylistExpander(this)
			.setFolder(PLAYLIST_ID)
			.setExpandPolicy(ExpandPolicy.AUTOMATIC)
			.setPlaylistMode(getPlaylistMode())
			.setRepeatMode(RepeatMode.OFF)
			.setOwner(getClass().getName())
			.build();
		if (playlist2 != null)
		{
			Radio94502_PlaylistManager.setCurrentPlaylist(playlist2);
			intent.putExtra("com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.FILES_RES_ID", R.array.Radio94502_track_files);
			intent.putExtra("com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio94502_track_titles);
			intent.putExtra("com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio94502_track_descriptions);
			intent.putExtra("com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio94502_track_types);
			intent.putExtra("com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
			intent.putExtra("com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshSpinner();
		}
		else
		{
			// If no playlist could be built, the list is redrawn with the existing playlist.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			ListView listView = getListView();
			updateListAdapter(listView);
		}
	}
	
	final PlaylistMode getPlaylistMode()
	{
		PlaylistMode playlistMode = null;
		// Taken from the playlist, then the service, else SEQUENTIAL.
		if (playlistMode == null)
		{
			if (playlist != null)
			{
				playlistMode = playlist.getPlaylistMode();
			}
			else if (audioService != null)
			{
				playlistMode = audioService.getPlaylistMode();
			}
			else
			{
				playlistMode = PlaylistMode.SEQUENTIAL;
			}
		}
		return playlistMode;
	}
	
	final boolean isServicePlayingPlaylist()
	{
		// True only when both the service reference and the playlist exist and the playlist
		// isSameAs the service's; the receivers and UI refreshes use this to ignore another
		// playlist's playback.
		if (audioService != null && playlist != null)
		{
			if (playlist.isSameAs(audioService.getPlaylist()))
			{
				return true;
			}
		}
		return false;
	}

	private boolean hasTelephony()
	{
		TelephonyManager telephony = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		// A missing TelephonyManager counts as a phone; only PHONE_TYPE_NONE gives false.
		if (telephony == null || telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE)
		{
			return true;
		}
		return false;
	}

	private Intent createShareIntent()
	{
		String nowPlaying = "";
		// Uses the service's now-playing text when it has a track, skipping the no_track
		// placeholder and adding the URI when the item asks for it. Otherwise it uses the
		// playlist's current item, and the station name is the last fallback.
		if (audioService != null && audioService.hasTrack())
		{
			String trackTitle = audioService.getNowPlayingText();
			if (trackTitle != null && trackTitle.length() > 0)
			{
				if (!trackTitle.equals(getString(R.string.no_track)))
				{
					nowPlaying = getString(R.string.listening_to, trackTitle);
				}
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null)
			{
				boolean showName = item.shouldShowUri();
				if (showName)
				{
					if (nowPlaying.length() > 0)
					{
						nowPlaying += " ";
					}
					nowPlaying += item.getUri();
				}
			}
		}
		else if (playlist != null)
		{
			if (playlist.getCurrentIndex() != -1)
			{
				nowPlaying = buildNowPlayingText(playlist.getCurrentItem());
			}
		}
		if (nowPlaying.length() == 0)
		{
			String appName = ActivityUtils.getStationName(this, themeColor);
			nowPlaying = getString(R.string.listening_to, appName);
		}
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
		return sendIntent;
	}

	private void showRefreshSpinner()
	{
		// With the menu item present, the spinner shows at once; otherwise refreshInProgress
		// records the request for onCreateOptionsMenu.
		if (refreshMenuItem != null)
		{
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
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

	/**
	 * The track-info helpers' clean-up steps: the lookup is over, a new info dialog opens at the
	 * top, and no track is pending any more.
	 */
	static void hideRefreshSpinner(Radio94502 radio)
	{
		// Clears only the activity's loadTask; no menu item is touched.
		radio.loadTask = null;
	}

	static void savePlaybackState(Radio94502 radio)
	{
		// Resets the track-info dialog's scroll offset to the top.
		radio.trackInfoScrollY = 0;
	}

	static void refreshPlaybackUi(Radio94502 radio)
	{
		// Clears only the pending track; no controls are refreshed.
		radio.pendingTrack = null;
	}

	final void refreshPlaybackUi()
	{
		// Acts only while the service plays this playlist. The title is set only when titleText is
		// null, which playTrack and onStop arrange, and a position of -1 shows 0:00.
		if (audioService != null && isServicePlayingPlaylist())
		{
			if (audioService.hasTrack())
			{
				if (titleText == null)
				{
					setTrackTitle(audioService.getNowPlayingText());
				}
				
				int position = audioService.getPosition();
				if(position != -1)
				{
					setTimeText(TimeFormatter.format(position));
				}
				else
				{
					setTimeText("0:00");
				}
				if(audioService.isPlaying())
				{
					if(timeText != null)
					{
						// While playing, progressRunnable runs once, 1000 ms later, on the time
						// view's message queue.
						timeText.postDelayed(progressRunnable, 1000);
					}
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
		// The SAVE request carries only the file name; the playlist itself is handed over through
		// setCurrentPlaylist before the service is started.
		Intent intent = new Intent("com.Pelnotix.Music.Radio.Online.Radio94502.PlaylistManager.action.SAVE", null, this, Radio94502_PlaylistManager.class);
		intent.putExtra("com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		Radio94502_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}
}
