/*
 * Activity that shows a radio station playlist in a list and controls playback through a bound
 * AudioService. onCreate either asks the playlist manager service to load a saved JSON copy or
 * builds the playlist straight from resource arrays. The receiver classes then swap in the
 * manager's result, bind it to the list and sync it to the service. Player buttons, list clicks
 * and context menu items become intents started on the service, and playback broadcasts update the
 * controls. Shuffle and repeat choices live in shared preferences, and list position and track
 * state in the activity preferences. Track info is fetched by background tasks whose results reach
 * a dialog through the handler.
 */
package com.Pelnotix.Music.Radio.Online;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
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

public class Radio168884 extends SherlockListActivity implements View.OnClickListener {
	private static final int DIALOG_ABOUT = 0;
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_LOADING_TRACK_INFO = 3;

	/**
	 * Dialog ids passed to showDialog; DIALOG_LOADING_TRACK_INFO starts a fetch in onPrepareDialog
	 * and hands over to DIALOG_TRACK_INFO via TrackInfoReadyRunnable884.
	 */
	private static boolean debug = true;
	/**
	 * Shared by all instances; supplies the screen title used when the action bar is set up in
	 * onCreate.
	 */
	private static ActivityHelper activityHelper = new ActivityHelper();
	private Radio168884$PlaylistManagerReceiver playlistManagerReceiver;
	private CacheSyncTask884 metadataTask;
	private View trackInfoView;
	/**
	 * Scroll offset of the track info dialog. It is saved in onSaveInstanceState and restored in
	 * onCreate, so a recreated dialog can reopen at the same place.
	 */
	int trackInfoScrollY;
	/**
	 * Title and the other texts below are what the track info dialog shows. setTrackInfo fills
	 * them, onPrepareDialog hides any section whose text is empty, and all of them are kept in the
	 * bundle across recreation.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * The track whose info is being fetched. It is saved in the bundle, and when a restored bundle
	 * holds it, onCreate treats the activity as busy with track info.
	 */
	AudioItem trackInfoItem;
	/**
	 * The running fetch task; cleared when a result is posted and cancelled in onDestroy.
	 */
	TrackInfoTask infoTask;
	/**
	 * isNewHtml compares a stream URI with this value, and a match makes the loading dialog skip
	 * the fetch. It is saved and restored through the bundle.
	 */
	volatile String lastHtml;
	/**
	 * True when the resource arrays describe a playlist the manager can expand. It decides whether
	 * onStop saves and whether onRestart reloads or re-expands.
	 */
	private boolean playlistExpandable;
	/**
	 * Set only on a fresh start with no saved state. bindList then starts track 0 once if the
	 * service is idle, and clears the flag.
	 */
	boolean restorePending;
	private boolean retainingInstance;
	/**
	 * List scroll state taken from the bundle in onRestoreInstanceState and applied once in
	 * onResume.
	 */
	private Parcelable listState;
	private MenuItem refreshMenuItem;
	/**
	 * Set when the refresh spinner was asked for before the refresh menu item existed;
	 * onCreateOptionsMenu applies it once the item is there.
	 */
	private boolean progressPending;
	/**
	 * Decides whether the options menu keeps the refresh item.
	 */
	private boolean needRefreshAction;
	boolean showingTrackInfo;
	/**
	 * Added to a list position to get the playlist index in every list and context menu handler.
	 */
	private int listOffset;
	/**
	 * The playlist bound to the list; the receivers replace it when the manager loads or expands
	 * one, and it stays null until then.
	 */
	Playlist playlist;
	CacheStore pendingOperation;
	/**
	 * Views below are looked up lazily; onStop clears seekBar and titleText so they are found
	 * again after a restart.
	 */
	SeekBar seekBar;
	TextView timeText;
	private TextView titleText;
	private ImageView albumArtView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	/**
	 * Last text passed to setTrackText. The receiver compares it with the 'no track' string, and
	 * it is saved in the bundle.
	 */
	String statusText;
	/**
	 * Always null-checked before use; onDestroy sets it back to null.
	 */
	AudioService audioService;
	private Radio168884$AudioServiceReceiver dataReceiver;
	boolean connected;
	/**
	 * When set, cache actions call it directly; when null, the same actions are sent to
	 * AudioCacheService as intents.
	 */
	AudioCacheService audioCacheService;
	private Radio168884$SetRingtoneReceiver setRingtoneReceiver;
	/**
	 * -1 means not yet read; onCreate fills it from ActivityUtils.
	 */
	int themeId = -1;
	PlayerType playerType = PlayerType.STREAM;
	private Toast toast = null;
	/**
	 * bindRequested blocks a second bindService while a bind is pending; onStop resets both flags
	 * after unbinding.
	 */
	boolean serviceBound = false;
	private boolean bindRequested = false;
	/**
	 * These flags decide which context menu items are added and which selected items are acted on.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationSoundEnabled = false;
	private boolean alarmSoundEnabled = false;
	private boolean shareEnabled = true;
	private boolean showShareMenu = false;
	boolean pendingFlag = false;
	/**
	 * Created while the activity is constructed on the main thread, so runnables posted to it run
	 * on the UI thread.
	 */
	private final Handler handler = new Handler();
	private int rotation = -1;
	private ServiceConnection serviceConnection = new AudioConnection884(this);
	private ServiceConnection cacheServiceConnection = new CacheConnection884(this);
	/**
	 * The progress helper blinks the time field while paused; timeUpdater is posted by
	 * refreshPlaybackUi while playing.
	 */
	ProgressHelper progressController = new ProgressHelper(new PlayerCallback884(this));
	Runnable timeUpdater = new ProgressRunnable884(this);

	/*==================================================================================
	 * getTrackLabel()
	 *==================================================================================*/
	private String getTrackLabel(AudioItem item) {
		// Builds 'title (artist, album, genre)' from the non-empty parts, adds the URI if the item
		// asks for it, and wraps the result in the listening_to string.
		String label;
		if (item != null) {
			// prefer track title
			label = item.getTitle();
			// if there's a title
			if (label != null && label.length() > 0) {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String details = item.getGenre();
				boolean hasArtist = (artist != null && artist.length() > 0);
				boolean hasAlbum = (album != null && album.length() > 0);
				boolean hasDetails = (details != null && details.length() > 0);
				// Example: title Jazz, no artist, album Live, genre Smooth gives 'Jazz (Live,
				// Smooth)'; with no artist, album or genre the bare title is kept.
				if (hasArtist || hasAlbum || hasDetails) {
					String withDetails = label + " (";
					if (hasArtist) {
						withDetails = withDetails + artist;
						if (hasAlbum) {
							withDetails = withDetails + ", " + album;
						}
						if (hasDetails) {
							withDetails = withDetails + ", " + details;
						}
					}
					else if (hasAlbum) {
						withDetails = withDetails + album;
						if (hasDetails) {
							withDetails = withDetails + ", " + details;
						}
					}
					else if (hasDetails) {
						withDetails = withDetails + details;
					}
					label = withDetails + ")";
				}
				// if the file name should be shown too, add it separated by a space
				if (item.shouldShowUri()) {
					if (label.length() > 0) label = label + " ";
					label = label + item.getUri();
				}
			}
			// else try the track file name as label
			else {
				String fileName = item.getUri();
				if (fileName != null && fileName.length() > 0) {
					label = item.getUri();
				}
				else {
					label = "";
				}
			}
		}
		else {
			label = "";
		}
		// A null item or an empty label still yields the listening_to text, with an empty
		// argument.
		return getString(R.string.listening_to, label);
	}

	/*==================================================================================
	 * setRingtone()
	 *==================================================================================*/
	private void setRingtone(int index, int type) {
		// Checks in order: storage mounted, playlist present, valid index, item not a live stream,
		// and a phone radio for TYPE_RINGTONE. The first failing check shows a toast; if all pass,
		// SetRingtoneService receives the item, the folder and the type.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem item;
				if (playlist.isValidIndex(index)) {
					item = playlist.getItem(index);
				}
				else {
					item = null;
				}
				if (item != null) {
					if (item.getType().isLiveStream()) {
						// getRingtoneTypeName accepts only the three RingtoneManager types, and
						// each caller here passes one of them.
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
					}
					else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					}
					else {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.Pelnotix.Music.Radio.Online.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.Pelnotix.Music.Radio.Online.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.Pelnotix.Music.Radio.Online.SetRingtoneService.RINGTONE_TYPE", type);
						startService(intent);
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
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
		}
	}

	/*==================================================================================
	 * loadPlaylist()
	 *==================================================================================*/
	private void loadPlaylist(long maxAgeMilliseconds) {
		// Asks the playlist manager to load the saved JSON file with a maximum age in
		// milliseconds. Callers pass 86400000 (24 hours) or 0. The receiver handles the
		// PLAYLIST_LOADED and PLAYLIST_NOT_LOADED replies.
		Intent loadIntent = new Intent("com.Pelnotix.Music.Radio.Online.Radio168884.PlaylistManager.action.LOAD", null, this, Radio168884_PlaylistManager.class);
		loadIntent.putExtra("com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.FILENAME", "Radio168884_playlist.json");
		loadIntent.putExtra("com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliseconds);
		startService(loadIntent);
	}

	/*==================================================================================
	 * bindList()
	 *==================================================================================*/
	void bindList(ListView listView) {
		// The adapter is created on the first call; later calls only hand the existing adapter the
		// new playlist.
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio168884));
			}
			else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			// restore the saved list position
			SharedPreferences preferences = getPreferences(MODE_PRIVATE);
			// Restores the position written by saveListPosition, with row 0 and offset 0 when
			// nothing is stored.
			if (preferences != null) {
				int index = preferences.getInt("listIndex", 0);
				int top = preferences.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}
			// Fresh start only: track 0 plays if the service reports idle. If the playlist or
			// service is still missing, the flag stays set for a later call.
			if (restorePending && playlist != null && audioService != null) {
				boolean samePlaylist = playlist.isSameAs(audioService.getPlaylist());
				if (audioService.isIdle() || audioService.isIdle() && !samePlaylist) {
					playTrack(0);
				}
				restorePending = false;
			}
		}
	}

	/*==================================================================================
	 * postTrackInfo()
	 *==================================================================================*/
	void postTrackInfo(AudioItem item, ItemResult result) {
		// Called when a fetch finishes. The task and item are cleared so a save no longer reports
		// a fetch in progress. The ready runnable is then posted so the dialog swap runs on the
		// main thread.
		infoTask = null;
		trackInfoItem = null;
		if (handler != null) {
			handler.post(new TrackInfoReadyRunnable884(this, item, result));
		}
	}

	static void clearTrackInfoTask(Radio168884 radio) {
		radio.infoTask = null;
	}

	static void clearTrackInfoFields(Radio168884 radio) {
		radio.trackInfoItem = null;
	}

	/*==================================================================================
	 * setTrackInfo()
	 *==================================================================================*/
	void setTrackInfo(AudioItem item, ItemResult result) {
		// The result is compared by identity with ItemResult.empty(), so only the shared empty
		// instance counts as no result.
		if (result != null && result != ItemResult.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			// Example: item title Radio X with song title Song A gives 'Radio X', two line
			// separators, then 'Song A'.
			if (result.getSongTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + result.getSongTitle();
			}
			else {
				trackInfoTitle = item.getTitle();
			}
			// A status of 0 reads as offline and any other value as online. Then come listeners
			// (current and unique), peak, max and bitrate, one per line.
			trackInfoShoutcast = new StringBuilder()
				.append(result.getStatus() != 0 ? getString(R.string.metadata_status_online)
					: getString(R.string.metadata_status_offline)).append(lineSeparator)
				.append(getString(R.string.metadata_current_listeners, result.getCurrentListeners(), result.getUniqueListeners())).append(lineSeparator)
				.append(getString(R.string.metadata_peak_listeners, result.getPeakListeners())).append(lineSeparator)
				.append(getString(R.string.metadata_max_listeners, result.getMaxListeners())).append(lineSeparator)
				.append(getString(R.string.metadata_bitrate, result.getBitrate())).toString();
		}
		else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		// Artist, album and year are always blanked, so onPrepareDialog hides those sections; the
		// description comes from the item.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	/*==================================================================================
	 * setPlaylistMode()
	 *==================================================================================*/
	private void setPlaylistMode(PlaylistMode mode, String message) {
		// Sets the mode on the activity's playlist and on the service's playlist, which can be
		// different objects, then stores the mode name under PLAYLIST_MODE. A null or empty
		// message shows no toast.
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
		}
		Playlist servicePlaylist;
		if (audioService != null) {
			servicePlaylist = audioService.getPlaylist();
		}
		else {
			servicePlaylist = null;
		}
		if (servicePlaylist != null) {
			servicePlaylist.setPlaylistMode(mode);
		}
		SharedPreferences preferences = getSharedPreferences("com.Pelnotix.Music.Radio.Online.AudioActivity", MODE_PRIVATE);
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

	/*==================================================================================
	 * setRepeatMode()
	 *==================================================================================*/
	private void setRepeatMode(RepeatMode mode, String message) {
		// Repeat mode goes to the service itself and to the activity's playlist. REPEAT_MODE is
		// stored too, and the repeat indicator click reads it back to pick the next mode.
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		SharedPreferences preferences = getSharedPreferences("com.Pelnotix.Music.Radio.Online.AudioActivity", MODE_PRIVATE);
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

	/*==================================================================================
	 * updatePlayButtons()
	 *==================================================================================*/
	void updatePlayButtons(boolean playing) {
		// Pause shows only when playing is requested and the activity's playlist is the service's;
		// otherwise play shows. When both buttons exist, exactly one is visible.
		boolean showPause;
		if (playing && isPlayingPlaylist()) {
			showPause = true;
		}
		else {
			showPause = false;
		}
		if (playButton == null) playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null) {
			if (showPause) playButton.setVisibility(View.GONE);
			else playButton.setVisibility(View.VISIBLE);
		}
		if (pauseButton == null) pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null) {
			if (showPause) pauseButton.setVisibility(View.VISIBLE);
			else pauseButton.setVisibility(View.GONE);
		}
	}

	static boolean hasAlbumArt() {
		// Constant false; the callers in this package discard the result.
		return false;
	}

	/*==================================================================================
	 * isCached()
	 *==================================================================================*/
	boolean isCached(String uri) {
		// True only when the cache service exists, the URI is non-empty, and the file path it maps
		// the URI to exists on disk.
		return audioCacheService != null && uri != null && uri.length() > 0 && new File(audioCacheService.getFilePath(uri)).exists();
	}

	/*==================================================================================
	 * isNewHtml()
	 *==================================================================================*/
	boolean isNewHtml(String html) {
		// A null value is never new. Any other value that differs from lastHtml is new, including
		// when lastHtml is null.
		return html != null && !html.equals(lastHtml);
	}

	/*==================================================================================
	 * playTrack()
	 *==================================================================================*/
	void playTrack(int index) {
		// set the playlist's current track to the clicked track
		if (playlist != null) {
			// The current index is set first, so the service starts from this track once it is
			// given the playlist.
			playlist.setCurrentIndex(index);
		}
		// The list position is used directly as the adapter index to check that an item exists.
		if ((AudioItem) getListAdapter().getItem(index) != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoResume(false);
			// The start intent carries the track index. The same intent is used to bind when no
			// connection exists, and bindRequested stops onStart from binding again.
			Intent startIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			startIntent.putExtra("com.Pelnotix.Music.Radio.Online.extra.TRACK_INDEX", index);
			startService(startIntent);
			// Clearing titleText makes refreshPlaybackUi write the service's now-playing text,
			// because it writes only when the view is not cached.
			titleText = null;
			// only bind it once
			if (!serviceBound) {
				bindRequested = true;
				bindService(startIntent, serviceConnection, Context.BIND_AUTO_CREATE);
			}
			else refreshPlaybackUi();
		}
	}

	/*==================================================================================
	 * syncServicePlaylist()
	 *==================================================================================*/
	void syncServicePlaylist(Playlist newPlaylist) {
		// Hands a new playlist to the service while keeping the service's current track. If the
		// service plays a list that differs from the activity's but isSameAs the new one, its
		// current item is found in the new list. The current index is reused when it still points
		// at that item; otherwise the item is looked up by identity, then by URI.
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.prepare();
				if (!servicePlaylist.isEqualTo(playlist)) {
					if (!servicePlaylist.isSameAs(newPlaylist)) {
						// A service playlist unrelated to the new one is left alone: returning
						// skips setPlaylist and refresh.
						return;
					}
					int index = servicePlaylist.getCurrentIndex();
					if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
						AudioItem current = audioService.getCurrentItem();
						if (current != null) {
							// Example: the service is at index 3 but its current item sits at 5 in
							// the new list, so the new list's current index becomes 5.
							index = newPlaylist.indexOf(current);
							if (index == -1) {
								index = newPlaylist.indexOfUri(current.getUri());
							}
						}
						else {
							index = -1;
						}
					}
					// -1 or an out-of-range index leaves the new list's own current index
					// unchanged.
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// Playback state is copied whenever the service had a playlist, whether or not the
				// index was carried over.
				newPlaylist.setPlaybackState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

	/**
	 * Reuses one Toast, so a quick second message replaces the text of the first.
	 */
	void showToast(String message) {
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

	static boolean hasSeekBar() {
		// Constant true; the callers in this package discard the result.
		return true;
	}

	private String getRingtoneTypeName(int type) {
		// Maps the three RingtoneManager types to display names; any other value throws
		// IllegalArgumentException.
		String name;
		switch (type) {
			case RingtoneManager.TYPE_RINGTONE:
				name = getString(R.string.ringtone);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				name = getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_ALARM:
				name = getString(R.string.alarm_sound);
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + type);
		}
		return name;
	}

	/*==================================================================================
	 * setTimeText(String)
	 *==================================================================================*/
	void setTimeText(String text) {
		// The view is looked up on first use; if it is missing, the text is dropped.
		if (timeText == null) timeText = (TextView) findViewById(R.id.time_current);
		if (timeText != null) timeText.setText(text);
	}

	static void setTimeText(Radio168884 radio, String text) {
		// Static entry point that forwards to the instance method for code holding a Radio168884
		// reference.
		radio.setTimeText(text);
	}

	static boolean hasTitleText() {
		return true;
	}

	/*==================================================================================
	 * setTrackText(String)
	 *==================================================================================*/
	final void setTrackText(String text) {
		// The text is stored even when the view is missing, so it can be saved in the bundle and
		// compared by the receiver.
		statusText = text;
		if (titleText == null) titleText = (TextView) findViewById(R.id.track_title);
		if (titleText != null) titleText.setText(text);
	}

	static boolean hasCacheControls() {
		return false;
	}

	static RepeatMode getRepeatMode() {
		// Returns OFF whatever the stored preference; the playlist manager receiver applies it to
		// every loaded or expanded playlist.
		return RepeatMode.OFF;
	}

	/*==================================================================================
	 * expandPlaylist()
	 *==================================================================================*/
	final void expandPlaylist() {
		// Builds a playlist with the folder, modes and owner, and publishes it as the manager's
		// current playlist before EXPAND is sent. The intent carries the resource array ids, the
		// JSON file name and SAVE_AFTER_EXPANDING. The spinner stays until the receiver hides it.
		Intent expandIntent = new Intent("com.Pelnotix.Music.Radio.Online.Radio168884.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio168884_PlaylistManager.class);
		Playlist staticPlaylist = new PlaylistExpander(this)
			.setFolder("Radio168884/radio_playlist_464002_378700_168884")
			.setExpandPolicy(ExpandPolicy.AUTOMATIC)
			.setPlaylistMode(getPlaylistMode())
			.setRepeatMode(RepeatMode.OFF)
			.setOwner(getClass().getName())
			.build();
		if (staticPlaylist != null) {
			Radio168884_PlaylistManager.setCurrentPlaylist(staticPlaylist);
			expandIntent.putExtra("com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.FILES_RES_ID", R.array.Radio168884_track_files);
			expandIntent.putExtra("com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio168884_track_titles);
			expandIntent.putExtra("com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio168884_track_descriptions);
			expandIntent.putExtra("com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio168884_track_types);
			expandIntent.putExtra("com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.FILENAME", "Radio168884_playlist.json");
			expandIntent.putExtra("com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(expandIntent);
			showRefreshProgress();
		}
		else {
			// If build returns null, a toast is shown and the list is bound to the existing
			// playlist.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			bindList(getListView());
		}
	}

	/*==================================================================================
	 * getPlaylistMode()
	 *==================================================================================*/
	final PlaylistMode getPlaylistMode() {
		// The playlist's mode, else the service's, else SEQUENTIAL.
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

	/*==================================================================================
	 * saveListPosition()
	 *==================================================================================*/
	private void saveListPosition() {
		// Example: row 12 is first and scrolled 30 px up, so listIndex 12 and listTop -30 are
		// saved for setSelectionFromTop in bindList.
		int firstVisiblePosition = getListView().getFirstVisiblePosition();
		View firstChild = getListView().getChildAt(0);
		int top = firstChild == null ? 0 : firstChild.getTop();
		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putInt("listIndex", firstVisiblePosition);
				editor.putInt("listTop", top);
				// The playback state name and current index are stored only when a playlist
				// exists.
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlaybackState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/*==================================================================================
	 * isPlayingPlaylist()
	 *==================================================================================*/
	final boolean isPlayingPlaylist() {
		// False while the service is unbound or there is no playlist; list identity is decided by
		// isSameAs.
		return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
	}

	/*==================================================================================
	 * hasTelephony()
	 *==================================================================================*/
	private boolean hasTelephony() {
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// A missing TelephonyManager counts as having telephony; only PHONE_TYPE_NONE counts as no
		// phone.
		return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/*==================================================================================
	 * buildShareIntent()
	 *==================================================================================*/
	private Intent buildShareIntent() {
		// Prefers the service's now-playing text, unless it is the 'no track' placeholder, plus
		// the URI if the item asks for it. Next comes the label of the playlist's current item. An
		// empty result falls back to 'listening to' with the station name.
		String text = "";
		if (audioService != null && audioService.hasTrack()) {
			String nowPlaying = audioService.getNowPlayingText();
			if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track))) {
				text = getString(R.string.listening_to, nowPlaying);
			}
			AudioItem current = audioService.getCurrentItem();
			if (current != null && current.shouldShowUri()) {
				if (text.length() > 0) {
					text = text + " ";
				}
				text = text + current.getUri();
			}
		}
		else if (playlist != null && playlist.getCurrentIndex() != -1) {
			text = getTrackLabel(playlist.getCurrentItem());
		}
		String shareText = text.length() == 0 ? getString(R.string.listening_to, ActivityUtils.getStationName(this, themeId)) : text;
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, shareText);
		return intent;
	}

	/*==================================================================================
	 * showRefreshProgress()
	 *==================================================================================*/
	private void showRefreshProgress() {
		// Swaps the refresh item for an indeterminate progress view. Before the menu exists it
		// only sets progressPending, which onCreateOptionsMenu acts on.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		}
		else {
			// show it once the refresh action is available
			progressPending = true;
		}
	}

	/*==================================================================================
	 * hideRefreshProgress()
	 *==================================================================================*/
	final void hideRefreshProgress() {
		// Clears progressPending even without a menu item, so a spinner requested earlier is not
		// shown later.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressPending = false;
	}

	/*==================================================================================
	 * refreshPlaybackUi()
	 *==================================================================================*/
	final void refreshPlaybackUi() {
		// Acts only while the service plays this playlist. The track text is written only when
		// titleText was cleared, by playTrack or onStop.
		if (audioService != null && isPlayingPlaylist()) {
			if (audioService.hasTrack()) {
				if (titleText == null) {
					setTrackText(audioService.getNowPlayingText());
				}
				int position = audioService.getPosition();
				// A position of -1 is shown as 0:00.
				if (position != -1) {
					setTimeText(TimeFormatter.format(position));
				}
				else {
					setTimeText("0:00");
				}
				if (audioService.isPlaying() && timeText != null) {
					// While playing, the time updater runs 1000 ms later on the time view's
					// thread.
					timeText.postDelayed(timeUpdater, 1000L);
				}
			}
			else {
				setTimeText("0:00");
			}
			updatePlayButtons(audioService.isPlaying());
		}
	}

	/*==================================================================================
	 * savePlaylist()
	 *==================================================================================*/
	final void savePlaylist() {
		// Publishes the activity's playlist as the manager's current playlist before sending SAVE,
		// because the intent carries only the file name.
		Intent saveIntent = new Intent("com.Pelnotix.Music.Radio.Online.Radio168884.PlaylistManager.action.SAVE", null, this, Radio168884_PlaylistManager.class);
		saveIntent.putExtra("com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.FILENAME", "Radio168884_playlist.json");
		Radio168884_PlaylistManager.setCurrentPlaylist(playlist);
		startService(saveIntent);
	}

	/*==================================================================================
	 * onActivityResult(int, int, Intent)
	 *==================================================================================*/
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/*==================================================================================
	 * onBackPressed()
	 *==================================================================================*/
	@Override
	public void onBackPressed() {
		// The ad manager sees the back press before the activity handles it.
		AdManager.onBackPressed(this);
		super.onBackPressed();
	}

	/*==================================================================================
	 * onClick()
	 *==================================================================================*/
	@Override
	public void onClick(View v) {
		// A null view is ignored; otherwise the view id picks the action.
		if (v == null) return;
		int id = v.getId();
		if (id == R.id.play) {
			if (audioService != null) {
				// Play first hands the activity's playlist to the service, so it resumes this
				// list's current track, or track 0 when there is no playlist. PLAYER_TYPE 3
				// matches the value onStart sends when binding.
				audioService.setPlaylist(playlist);
				audioService.refresh();
				Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				playIntent.putExtra("com.Pelnotix.Music.Radio.Online.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
				playIntent.putExtra("com.Pelnotix.Music.Radio.Online.extra.PLAYER_TYPE", 3);
				startService(playIntent);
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
			// Previous and next go to the service only while it plays this list. Otherwise they
			// just move the list's current index and redraw the rows, without starting playback.
			if (isPlayingPlaylist()) {
				startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
			}
			else if (playlist != null) {
				playlist.moveToPrevious();
				BaseAdapter adapter = (BaseAdapter) getListAdapter();
				if (adapter != null) adapter.notifyDataSetChanged();
			}
			else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else if (id == R.id.next) {
			if (isPlayingPlaylist()) {
				startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
			}
			else if (playlist != null) {
				playlist.moveToNext(AdvanceReason.MANUAL);
				BaseAdapter adapter = (BaseAdapter) getListAdapter();
				if (adapter != null) adapter.notifyDataSetChanged();
			}
			else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else if (id == R.id.indicator_shuffle_box) {
			// Toggles between SEQUENTIAL and SHUFFLE from the mode getPlaylistMode reports.
			if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
				setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
			}
			else {
				setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
			}
		}
		else if (id == R.id.indicator_repeat_box) {
			// Starts from the stored mode and moves to the next one.
			RepeatMode repeatMode = RepeatMode.valueOf(getSharedPreferences("com.Pelnotix.Music.Radio.Online.AudioActivity", MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
			// Cycle: OFF to ONE_TRACK to ALL_TRACKS and back to OFF. A stored name that is not a
			// RepeatMode makes valueOf throw.
			switch (repeatMode) {
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;
				default:
					break;
			}
		}
	}

	/*==================================================================================
	 * onContextItemSelected()
	 *==================================================================================*/
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		// The item id is the list row that onCreateContextMenu stored and the group id is the
		// action. An id of -1 goes to the superclass.
		if (item.getItemId() == -1) return super.onContextItemSelected(item);
		// get item position in list
		int position = item.getItemId();
		// convert relative list position to static playlist position
		position = listOffset + position;
		// switch on item group id
		switch (item.getGroupId()) {
			// Each ringtone group acts only while its flag is on, matching the items
			// onCreateContextMenu adds.
			case 1:
				if (ringtoneEnabled) setRingtone(position, RingtoneManager.TYPE_RINGTONE);
				break;
			case 2:
				if (notificationSoundEnabled) setRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
				break;
			case 3:
				if (alarmSoundEnabled) setRingtone(position, RingtoneManager.TYPE_ALARM);
				break;
			case 4:
				// Shares the selected track's label, or shows a toast when the item or the
				// playlist is missing.
				if (shareEnabled) {
					Intent shareIntent;
					if (playlist != null) {
						AudioItem selected = playlist.getItem(position);
						if (selected != null) {
							String label = getTrackLabel(selected);
							String shareText = label.length() == 0
								? getString(R.string.listening_to, ActivityUtils.getStationName(this, themeId)) : label;
							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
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
						startActivity(shareIntent);
					}
				}
				break;
			// Track info context menu group
			case 6:
				// The item is stored before showDialog, so onPrepareDialog for the loading dialog
				// finds it and starts the fetch.
				if (playlist != null) {
					AudioItem selected = playlist.getItem(position);
					if (selected != null) {
						selected.getType().isLiveStream();
						trackInfoItem = selected;
						showDialog(DIALOG_LOADING_TRACK_INFO);
					}
				}
				break;
			case 11:
				if (playlist != null) {
					AudioItem selected = playlist.getItem(position);
					// Only downloadable items that are not live streams are downloaded. The bound
					// cache service is called directly with autoplay on; otherwise a DOWNLOAD
					// intent with AUTOPLAY true starts the cache service.
					if (selected != null && selected.isDownloadable() && !selected.getType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.download(selected.getUri(), false, true);
							break;
						}
						Intent downloadIntent = new Intent("com.Pelnotix.Music.Radio.Online.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
						downloadIntent.putExtra("com.Pelnotix.Music.Radio.Online.extra.FROM_URI", selected.getUri());
						downloadIntent.putExtra("com.Pelnotix.Music.Radio.Online.extra.AUTOPLAY", true);
						startService(downloadIntent);
					}
				}
				break;
			case 12:
				if (playlist != null) {
					AudioItem selected = playlist.getItem(position);
					// Same as the group above but without autoplay.
					if (selected != null && selected.isDownloadable() && !selected.getType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.download(selected.getUri(), false, false);
							break;
						}
						Intent downloadIntent = new Intent("com.Pelnotix.Music.Radio.Online.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
						downloadIntent.putExtra("com.Pelnotix.Music.Radio.Online.extra.FROM_URI", selected.getUri());
						downloadIntent.putExtra("com.Pelnotix.Music.Radio.Online.extra.AUTOPLAY", false);
						startService(downloadIntent);
					}
				}
				break;
			case 13:
				// Cancelling needs the bound cache service; without it nothing happens.
				if (playlist != null && audioCacheService != null) {
					AudioItem selected = playlist.getItem(position);
					if (selected != null) {
						audioCacheService.cancelDownload(selected.getUri());
					}
				}
				break;
			// Play item context menu groups
			case 14:
				// Both play groups start the selected row through playTrack.
				playTrack(position);
				break;
			case 15:
				playTrack(position);
				break;
			case 16:
				// Pause acts only on the track the service is playing now, after refresh and with
				// auto resume turned off.
				if (audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
					audioService.refresh();
					audioService.setAutoResume(false);
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
				break;
			case 17:
				// Stop applies the same current-track check as pause.
				if (audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
					audioService.refresh();
					audioService.setAutoResume(false);
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
				break;
			case 18:
				if (audioService != null && playlist != null) {
					boolean changed;
					// The playing track is rewound in the service and its saved cache position
					// reset to 0. Any other track only gets the cache position reset, which needs
					// the cache service. The rows redraw when either happened.
					if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
						audioService.refresh();
						audioService.setAutoResume(false);
						audioService.rewind();
						if (audioCacheService != null) {
							audioCacheService.setPosition(playlist.getItemUri(position), 0);
						}
						changed = true;
					}
					else if (audioCacheService != null) {
						audioCacheService.setPosition(playlist.getItemUri(position), 0);
						changed = true;
					}
					else {
						changed = false;
					}
					if (changed) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) adapter.notifyDataSetChanged();
					}
				}
				break;
			case 19:
				if (playlist != null) {
					AudioItem selected = playlist.getItem(position);
					if (selected != null) {
						// The bound cache service deletes directly; without it a DELETE intent
						// goes to AudioCacheService.
						if (audioCacheService != null) {
							audioCacheService.deleteCachedFile(selected.getUri());
							break;
						}
						Intent deleteIntent = new Intent("com.Pelnotix.Music.Radio.Online.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
						deleteIntent.putExtra("com.Pelnotix.Music.Radio.Online.extra.FROM_URI", selected.getUri());
						startService(deleteIntent);
					}
				}
				break;
			default:
				return super.onContextItemSelected(item);
		}
		// Every handled group returns true, including groups whose flag was off.
		return true;
	}

/***** CONTEXT MENU **********************************************************************/

	/*==================================================================================
	 * onCreateContextMenu()
	 *==================================================================================*/
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo info) {
		// The info is cast to AdapterContextMenuInfo, so the menu is meant only for list rows.
		super.onCreateContextMenu(menu, view, info);
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) info;
		// adjust position for sub-lists
		int position = menuInfo.position + listOffset;
		AudioItem audioItem;
		// An invalid row returns before any item is added, so the menu stays empty.
		if (playlist != null && playlist.isValidIndex(position)) {
			audioItem = playlist.getItem(position);
			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.getTitle());
				menu.add(6, menuInfo.position, 0, R.string.audio_context_menu_track_info);
			}
			else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
		}
		else return;
		// The ringtone item also needs a phone radio; notification, alarm and share need only
		// their flags.
		if (ringtoneEnabled && hasTelephony()) {
			menu.add(1, menuInfo.position, 0, R.string.audio_context_menu_ringtone);
		}
		if (notificationSoundEnabled) {
			menu.add(2, menuInfo.position, 0, R.string.audio_context_menu_notification_sound);
		}
		if (alarmSoundEnabled) {
			menu.add(3, menuInfo.position, 0, R.string.audio_context_menu_alarm_sound);
		}
		if (shareEnabled) {
			menu.add(4, menuInfo.position, 0, R.string.audio_context_menu_share);
		}
	}

	/*===================================================================================
	 * onCreate()
	 *===================================================================================*/
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		// Inflates the radio controls into the stub. NO_ID lets the inflated layout keep its own
		// root id.
		ViewStub player_stub = (ViewStub) findViewById(R.id.music_controls);
		if (player_stub != null) {
			player_stub.setLayoutResource(R.layout.radio_controls);
			player_stub.setInflatedId(android.view.ViewGroup.NO_ID);
			View inflated = player_stub.inflate();
			if (inflated == null) {
				player_stub.setVisibility(View.GONE);
			}
			else {
				TextView textView = (TextView) inflated.findViewById(R.id.track_title);
				if (textView != null) {
					try {
						// parseColor throws IllegalArgumentException on a bad string, and the
						// exception is caught so the default color stays.
						textView.setTextColor(Color.parseColor("#bebebe"));
					} catch (IllegalArgumentException ex) {
						// ignore error parsing theme color
					}
				}
			}
		}
		if (playButton == null) playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null) playButton.setOnClickListener(this);
		if (pauseButton == null) pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null) pauseButton.setOnClickListener(this);
		if (stopButton == null) stopButton = (ImageButton) findViewById(R.id.stop);
		if (stopButton != null) stopButton.setOnClickListener(this);
		// -1 marks that the theme has not been read yet.
		if (themeId == -1) {
			themeId = ActivityUtils.getThemeId(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActivityUtils.setupActionBar(actionBar, false, activityHelper.getScreenTitle(this, "list"));
			ActivityUtils.applyTheme(this, actionBar, themeId);
		}
		ListView listView = getListView();
		registerForContextMenu(listView);
		boolean gettingTrackInfo;
		// Restores track info and UI flags. A saved fetch item or an open info dialog counts as
		// getting track info.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastHtml = savedInstanceState.getString("LastBad7Html");
			String logMessage = "got mLastBad7Html: " + lastHtml;
			trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			gettingTrackInfo = trackInfoItem != null ? true : showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			// Restored text is pushed straight to the title view.
			if (statusText != null) setTrackText(statusText);
			progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		else {
			gettingTrackInfo = false;
		}
		// Only a fresh start autoplays, through bindList.
		restorePending = (savedInstanceState == null);
		// playlist is not in the playlist manager
		if (!Radio168884_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio168884_track_types, R.array.Radio168884_track_files);
			// possibly downloadable
			if (playlistExpandable) {
				needRefreshAction = true;
				loadPlaylist(!showingTrackInfo && !gettingTrackInfo ? 86400000L : 0L);
			}
			else {
				playlist = new PlaylistExpander(this)
					.setFolder("Radio168884/radio_playlist_464002_378700_168884")
					.setResources(this,
						R.array.Radio168884_track_files,
						R.array.Radio168884_track_titles,
						R.array.Radio168884_track_descriptions,
						R.array.Radio168884_track_types)
					.setExpandPolicy(ExpandPolicy.AUTOMATIC)
					.setPlaylistMode(getPlaylistMode())
					.setRepeatMode(RepeatMode.OFF)
					.setOwner(getClass().getName())
					.build();
				bindList(listView);
			}
		}
		// if playlist manager already has a playlist
		else {
			// if not restoring saved state
			if (savedInstanceState == null) {
				// While the manager is busy, the flags are recomputed only on a fresh start,
				// because a restore already brought them back.
				needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Radio168884_track_types, R.array.Radio168884_track_files);
			}
			// An expansion already under way shows the spinner, which the receiver hides when it
			// ends.
			if (Radio168884_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}
		// Hardware volume keys adjust music volume while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		AdManager.setup(this, (LinearLayout) findViewById(R.id.contentLayout));
		AppTracker.track(this);
		// Save current screen orientation
		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		// The display rotation is recorded when the display is available.
		if (display != null) {
			rotation = display.getRotation();
		}
	}

	/*==================================================================================
	 * onCreateDialog()
	 *==================================================================================*/
	@Override
	protected Dialog onCreateDialog(int id) {
		// The info dialog keeps its inflated view in trackInfoView for onPrepareDialog to fill.
		// The loading dialog is an indeterminate spinner with its own cancel listener.
		Dialog dialog;
		switch (id) {
			case DIALOG_ABOUT:
				dialog = DialogFactory.create(this);
				break;
			case DIALOG_TRACK_INFO:
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				AlertDialog diag = new AlertDialog.Builder(this)
				.setTitle(R.string.track_info_dialog_title)
				.setView(trackInfoView)
				.setPositiveButton(android.R.string.ok, new DialogClickListener884(this))
				.setOnCancelListener(new DialogCancelListener884(this))
				.create();
				dialog = diag;
				break;
			case DIALOG_LOADING_TRACK_INFO:
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new LoadCancelListener884(this));
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}

	/*==================================================================================
	 * onCreateOptionsMenu()
	 *==================================================================================*/
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getSupportMenuInflater();
		menuInflater.inflate(R.menu.radio_list_options_menu, menu);
		// The share provider gets an intent built now from the current track; without
		// showShareMenu the share item is removed.
		if (showShareMenu) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider actionProvider = (ShareActionProvider) shareItem.getActionProvider();
				if (actionProvider != null) {
					actionProvider.setShareHistoryFileName("share_history.xml");
					actionProvider.setShareIntent(buildShareIntent());
				}
			}
		}
		else {
			menu.removeItem(R.id.share);
		}
		// get standard options menu
		menuInflater.inflate(R.menu.default_options_menu, menu);
		// Refresh menu item
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			// if refresh action is available and there's a pending progress request
			if (progressPending) {
				showRefreshProgress();
			}
		}
		else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/*==================================================================================
	 * onDestroy()
	 *==================================================================================*/
	@Override
	protected void onDestroy() {
		// Cancels any running track info fetch and drops the service and album art references so
		// they are not held after destruction.
		AdManager.onDestroy(this);
		super.onDestroy();
		AudioService service = audioService;
		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}
		trackInfoItem = null;
		audioService = null;
		if (albumArtView != null) {
			albumArtView.setImageDrawable(null);
			albumArtView.setBackgroundDrawable(null);
			albumArtView = null;
		}
	}

	/*==================================================================================
	 * onListItemClick()
	 *==================================================================================*/
	@Override
	protected void onListItemClick(ListView listView, View view, int position, long id) {
		// Negative playlist positions are ignored; the superclass still receives the click.
		int playlistPosition = listOffset + position;
		if (playlistPosition >= 0) playTrack(playlistPosition);
		super.onListItemClick(listView, view, position, id);
	}

	/*==================================================================================
	 * onOptionsItemSelected()
	 *==================================================================================*/
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only items marked processed return true at once. The shuffle items set the mode but
		// still fall through to ActivityUtils and the superclass.
		boolean processed = false;
		switch (item.getItemId()) {
			case R.id.stop:
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
				processed = true;
				break;
			// The list position is saved before expanding so bindList can restore it afterwards.
			case R.id.refresh:
				saveListPosition();
				expandPlaylist();
				processed = true;
				break;
			case R.id.share:
				startActivity(buildShareIntent());
				processed = true;
				break;
			case R.id.shuffle_mode_on:
				setPlaylistMode(PlaylistMode.SHUFFLE, null);
				break;
			case R.id.shuffle_mode_off:
				setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
				break;
			case R.id.repeat_mode_off:
				// The repeat items act only when a playlist exists and are otherwise passed on.
				if (playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
					processed = true;
				}
				break;
			case R.id.repeat_mode_single:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					processed = true;
				}
				break;
			case R.id.repeat_mode_all:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					processed = true;
				}
				break;
			case R.id.goto_current_track:
				if (playlist != null) {
					AudioService service = audioService;
				}
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				processed = true;
				break;
			default:
				break;
		}
		if (processed) return true;
		// Unprocessed items go to ActivityUtils first, then to the superclass.
		if (!ActivityUtils.handleOptionsItem(this, item)) return super.onOptionsItemSelected(item);
		else return true;
	}

	/*==================================================================================
	 * onPause()
	 *==================================================================================*/
	@Override
	protected void onPause() {
		AdManager.onPause(this);
		super.onPause();
		// The list position and track state are saved on every pause for bindList to restore.
		saveListPosition();
		retainingInstance = false;
	}

	/*==================================================================================
	 * onPrepareDialog()
	 *==================================================================================*/
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch (id) {
			case DIALOG_TRACK_INFO:
				// The dialog is filled only while showingTrackInfo is set and its view exists.
				if (!showingTrackInfo) break;
				if (trackInfoView == null) break;
				TextView infoTextView = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (infoTextView != null) {
					// An empty or missing title shows the track_has_no_title string instead.
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) infoTextView.setText(trackInfoTitle);
					else infoTextView.setText(getString(com.Pelnotix.Music.Radio.Online.R.string.track_has_no_title));
				}
				View headingView = trackInfoView.findViewById(R.id.artist_heading);
				View divider = trackInfoView.findViewById(R.id.artist_line);
				infoTextView = (TextView) trackInfoView.findViewById(R.id.artist_text);
				// Each section below follows one rule: heading, divider and text are shown
				// together when the text is non-empty and are all GONE otherwise.
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (headingView != null) headingView.setVisibility(View.VISIBLE);
					if (divider != null) divider.setVisibility(View.VISIBLE);
					if (infoTextView != null) {
						infoTextView.setText(trackInfoArtist);
						infoTextView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (headingView != null) headingView.setVisibility(View.GONE);
					if (divider != null) divider.setVisibility(View.GONE);
					if (infoTextView != null) infoTextView.setVisibility(View.GONE);
				}
				headingView = trackInfoView.findViewById(R.id.album_heading);
				divider = trackInfoView.findViewById(R.id.album_line);
				infoTextView = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (headingView != null) headingView.setVisibility(View.VISIBLE);
					if (divider != null) divider.setVisibility(View.VISIBLE);
					if (infoTextView != null) {
						infoTextView.setText(trackInfoAlbum);
						infoTextView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (headingView != null) headingView.setVisibility(View.GONE);
					if (divider != null) divider.setVisibility(View.GONE);
					if (infoTextView != null) infoTextView.setVisibility(View.GONE);
				}
				headingView = trackInfoView.findViewById(R.id.year_heading);
				divider = trackInfoView.findViewById(R.id.year_line);
				infoTextView = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (headingView != null) headingView.setVisibility(View.VISIBLE);
					if (divider != null) divider.setVisibility(View.VISIBLE);
					if (infoTextView != null) {
						infoTextView.setText(trackInfoYear);
						infoTextView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (headingView != null) headingView.setVisibility(View.GONE);
					if (divider != null) divider.setVisibility(View.GONE);
					if (infoTextView != null) infoTextView.setVisibility(View.GONE);
				}
				headingView = trackInfoView.findViewById(R.id.shoutcast_heading);
				divider = trackInfoView.findViewById(R.id.shoutcast_line);
				infoTextView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (headingView != null) headingView.setVisibility(View.VISIBLE);
					if (divider != null) divider.setVisibility(View.VISIBLE);
					if (infoTextView != null) {
						infoTextView.setText(trackInfoShoutcast);
						infoTextView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (headingView != null) headingView.setVisibility(View.GONE);
					if (divider != null) divider.setVisibility(View.GONE);
					if (infoTextView != null) infoTextView.setVisibility(View.GONE);
				}
				headingView = trackInfoView.findViewById(R.id.description_heading);
				divider = trackInfoView.findViewById(R.id.description_line);
				infoTextView = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (headingView != null) headingView.setVisibility(View.VISIBLE);
					if (divider != null) divider.setVisibility(View.VISIBLE);
					if (infoTextView != null) {
						infoTextView.setText(trackInfoDescription);
						infoTextView.setVisibility(View.VISIBLE);
						final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Posted so the scroll is applied after layout.
							scrollView.post(new ScrollRunnable884(this, scrollView));
						}
					}
				}
				else {
					if (headingView != null) headingView.setVisibility(View.GONE);
					if (divider != null) divider.setVisibility(View.GONE);
					if (infoTextView != null) infoTextView.setVisibility(View.GONE);
				}
				break;
			case DIALOG_LOADING_TRACK_INFO:
				// A missing item posts the error runnable instead of fetching.
				AudioItem track = trackInfoItem;
				if (track == null) {
					if (handler != null) {
						handler.post(new TrackInfoErrorRunnable884(this));
					}
					break;
				}
				// stream
				if (track.getType().isLiveStream()) {
					// make sure the html page is different
					if (isNewHtml(track.getUri())) {
						trackInfoItem = track;
						TrackLoadListener884 callback = new TrackLoadListener884(this, track);
						MetadataTask2 mdp = new MetadataTask2(callback);
						infoTask = mdp;
						mdp.execute(track.getUri());
					}
					// Nope, this is old news...
					else {
						postTrackInfo(track, ItemResult.empty());
					}
				}
				else {
					trackInfoItem = track;
					TrackInfoListener884 callback = new TrackInfoListener884(this, track);
					// track packaged in the app's assets
					if (track.isAsset()) {
						MetadataTask assetTask = new MetadataTask(callback);
						infoTask = assetTask;
						try {
							String file = track.getUri();
							String folder = playlist != null ? playlist.getFolder() : "Radio168884/radio_playlist_464002_378700_168884";
							// Example: folder F and file a.mp3 give F/a.mp3; a null or empty
							// folder uses the file name alone.
							String path = folder != null && !"".equals(folder) ? folder + "/" + file : file;
							assetTask.execute(getAssets().openFd(path));
						} catch (IOException ex) {
							// An openFd failure clears the task and item and posts the fallback
							// runnable for the track.
							ex.printStackTrace();
							infoTask = null;
							trackInfoItem = null;
							if (handler != null) {
								handler.post(new TrackInfoFallbackRunnable884(this, track));
							}
						}
					}
					else {
						StreamLoadTask mtp = new StreamLoadTask(callback);
						infoTask = mtp;
						mtp.execute(track.getUri());
					}
				}
				break;
		}
	}

	/*==================================================================================
	 * onPrepareOptionsMenu()
	 *==================================================================================*/
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	/*==================================================================================
	 * onRestart()
	 *==================================================================================*/
	@Override
	protected void onRestart() {
		super.onRestart();
		// if there's a playlist and it's expandable
		if (playlistExpandable) {
			AdManager.onRestart();
			// get the playlist state
			PlaylistStatus state = Radio168884_PlaylistManager.readStatus(this);
			if (state == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			}
			else if (state == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L); // expire in 24 hours
			}
		}
	}

	/*==================================================================================
	 * onRestoreInstanceState()
	 *==================================================================================*/
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// The list state is kept in a field and applied and cleared in onResume.
		super.onRestoreInstanceState(savedInstanceState);
		// restore bundled list state
		listState = savedInstanceState.getParcelable("listState");
	}

	/*==================================================================================
	 * onResume()
	 *==================================================================================*/
	@Override
	protected void onResume() {
		super.onResume();
		// if non-null, restore list state from saved instance state
		if (listState != null) {
			// The state is applied once and then dropped, so a later resume keeps the current
			// scroll.
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		AdManager.onResume(this);
	}

	/*==================================================================================
	 * onRetainNonConfigurationInstance()
	 *==================================================================================*/
	@Override
	public Object onRetainNonConfigurationInstance() {
		// The flag is set when the activity is recreated for a configuration change and cleared
		// again in onPause.
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	/*==================================================================================
	 * onSaveInstanceState(Bundle)
	 *==================================================================================*/
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// The keys written here match the reads in onCreate and onRestoreInstanceState. The dialog
		// scroll offset is taken from its scroll view only while the info dialog is shown.
		super.onSaveInstanceState(savedInstanceState);
		// save list state
		listState = getListView().onSaveInstanceState();
		savedInstanceState.putParcelable("listState", listState);
		// The fetch item is written only while a fetch is pending, so a missing key means none was
		// running.
		if (trackInfoItem != null) savedInstanceState.putParcelable("GettingTrackInfo", trackInfoItem);
		savedInstanceState.putString("LastBad7Html", lastHtml);
		savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View sv = trackInfoView.findViewById(R.id.scrollview);
			if (sv != null) {
				trackInfoScrollY = sv.getScrollY();
				savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
		savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
		savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
		savedInstanceState.putString("TrackInfoYear", trackInfoYear);
		savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
		savedInstanceState.putBoolean("StartProgressWhenActionReady", progressPending);
		savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
		savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		savedInstanceState.putString("StatusText", statusText);
	}

	/*==================================================================================
	 * onStart()
	 *==================================================================================*/
	@Override
	protected void onStart() {
		// Binds with the START action unless a bind exists or is pending. Each receiver is
		// registered only when its field is null, because onStop unregisters and nulls them.
		super.onStart();
		AdManager.onStart(this);
		// apply theme
		ActivityUtils.updateActionBar(getSupportActionBar(), themeId);
		// get the player type
		playerType = PodcastPreferences.getDefaultPlayMode(this);
		// Bind to AudioService
		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			Intent startServiceIntent = new Intent("com.Pelnotix.Music.Radio.Online.audio.action.START", null, this, AudioService.class);
			startServiceIntent.putExtra("com.Pelnotix.Music.Radio.Online.extra.PLAYER_TYPE", 3);
			bindService(startServiceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
		}
		// Register AudioService broadcast receiver
		if (dataReceiver == null) {
			IntentFilter filter = new IntentFilter("com.Pelnotix.Music.Radio.Online.broadcast.STATE_CHANGED");
			filter.addAction("com.Pelnotix.Music.Radio.Online.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.Pelnotix.Music.Radio.Online.broadcast.POSITION_CHANGED");
			filter.addAction("com.Pelnotix.Music.Radio.Online.broadcast.TRACK_CHANGED");
			filter.addAction("com.Pelnotix.Music.Radio.Online.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			dataReceiver = new Radio168884$AudioServiceReceiver(this);
			if (dataReceiver != null) {
				registerReceiver(dataReceiver, filter);
			}
		}
		// Register SetRingtoneService broadcast receiver
		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.Pelnotix.Music.Radio.Online.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.Pelnotix.Music.Radio.Online.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Radio168884$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}
		// Register PlaylistManager broadcast receiver
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.Pelnotix.Music.Radio.Online.Radio168884.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.Pelnotix.Music.Radio.Online.Radio168884.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.Pelnotix.Music.Radio.Online.Radio168884.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.Pelnotix.Music.Radio.Online.Radio168884.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.Pelnotix.Music.Radio.Online.Radio168884.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Radio168884$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}
		// Redraws the controls from whatever service reference the activity holds.
		refreshPlaybackUi();
	}

	/*==================================================================================
	 * onStop()
	 *==================================================================================*/
	@Override
	protected void onStop() {
		super.onStop();
		// Saves an expandable playlist unless the manager is already saving or expanding it.
		if (playlistExpandable && !Radio168884_PlaylistManager.isSavingOrExpanding(this)) savePlaylist();
		// cancel loading of metadata
		if (metadataTask != null) {
			// Cancels the metadata task if one is set.
			metadataTask.cancel(true);
			metadataTask = null;
		}
		// Unbind from AudioService
		if (serviceBound) {
			// Unbinding resets both flags so the next onStart binds again.
			unbindService(serviceConnection);
			serviceBound = false;
			bindRequested = false;
		}
		if (dataReceiver != null) {
			unregisterReceiver(dataReceiver);
			dataReceiver = null;
		}
		if (setRingtoneReceiver != null) {
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}
		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		// Cleared view references are looked up again on next use, which also lets
		// refreshPlaybackUi rewrite the track text.
		titleText = null;
		seekBar = null;
		hideRefreshProgress();
		AdManager.onStop(this);
	}

	/*==================================================================================
	 * onUserLeaveHint()
	 *==================================================================================*/
	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}

}
