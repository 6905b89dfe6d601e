/*
 * Runs the radio station screen: a list of playlist tracks with play, pause and stop controls, a
 * per-track context menu and a track info dialog. Playback runs in AudioService, which is bound in
 * onStart and unbound in onStop. The activity hands the service its Playlist and sends commands as
 * service intents, while three receivers registered in onStart feed state, position and playlist
 * events back into the fields shared here. The playlist is built directly from resource arrays or,
 * when expandable, goes through Radio168891_PlaylistManager, which takes it through a static slot
 * and replies with broadcasts. List position, modes and the track info fields are saved to
 * preferences or the instance Bundle and read back on the next create.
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
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.io.File;
import java.io.IOException;

public class Radio168891 extends SherlockListActivity implements View.OnClickListener {

	/**
	 * Shared by all instances; here it only supplies the action bar title for the "list" screen.
	 */
	private static ActivityHelper themer = new ActivityHelper();

	/**
	 * A value of -1 means no theme has been chosen yet. onCreate fills it from
	 * ActivityUtils.getThemeId, and it then feeds action bar styling and the station name used
	 * when sharing.
	 */
	int themeStyle = -1;
	/**
	 * Set true when the system asks to retain the instance across a configuration change, and
	 * reset in onPause.
	 */
	private boolean retainingConfig;
	/**
	 * List scroll state captured in onSaveInstanceState, handed back by onRestoreInstanceState and
	 * applied once in onResume.
	 */
	private Parcelable listState;
	/**
	 * The refresh action item. It stays null until onCreateOptionsMenu keeps it, and is null again
	 * whenever needRefreshAction is false and the item is removed.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Records that refresh progress was requested before the menu existed, so onCreateOptionsMenu
	 * can show the spinner once it finds the item.
	 */
	private boolean startProgressWhenReady;
	/**
	 * Whether the refresh action stays in the options menu; it is set true only for an expandable
	 * playlist.
	 */
	private boolean needRefreshAction;
	private boolean playlistExpandable;
	/**
	 * Receivers registered in onStart and unregistered in onStop; each field is non-null exactly
	 * while its receiver is registered.
	 */
	private Radio168891$PlaylistManagerReceiver playlistManagerReceiver;
	private Radio168891$AudioServiceReceiver audioServiceReceiver;
	private Radio168891$SetRingtoneReceiver setRingtoneReceiver;
	private CacheStateSyncTaskAlt loadTask;
	/**
	 * Checked for null before use here and in the receivers; onDestroy clears it.
	 */
	AudioService audioService;
	/**
	 * When this is null, the cache actions in the context menu fall back to starting
	 * AudioCacheService with an intent.
	 */
	AudioCacheService audioCacheService;
	/**
	 * Replaced in onStart by the default play mode from PodcastPreferences and returned by
	 * getSavedPosition.
	 */
	private PlayerType playerType = PlayerType.STREAM;
	private Toast toast = null;
	/**
	 * onStop unbinds only when isBound is true, then clears both isBound and bindRequested so that
	 * the next onStart binds again.
	 */
	boolean isBound = false;
	private boolean bindRequested = false;
	/**
	 * These flags decide which context menu entries are added and acted on; as initialised here,
	 * only sharing is enabled.
	 */
	private boolean ringtoneAllowed = false;
	private boolean notificationSoundAllowed = false;
	private boolean alarmSoundAllowed = false;
	private boolean shareAllowed = true;

	/**
	 * When true, onCreateOptionsMenu wires the share action provider to createShareIntent;
	 * otherwise the share item is removed.
	 */
	private boolean shareProviderEnabled = false;
	/**
	 * The playlist shown in the list. It can differ from the service's playlist, which
	 * isPlayingThisPlaylist checks.
	 */
	Playlist playlist;
	/**
	 * Views found by id on first use and then cached; onStop clears trackTitleView and seekBar so
	 * they are looked up again.
	 */
	private TextView trackTitleView;
	private ImageView albumArtView;
	TextView timeCurrentView;

	/**
	 * These fields back the track info dialog (id 2). applyTrackMetadata fills them, and they
	 * survive recreation through the instance Bundle.
	 */
	int trackInfoScrollY;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoTitle;
	String trackInfoDescription;
	String trackInfoShoutcast;
	/**
	 * True while the track info dialog is showing. onPrepareDialog fills the dialog only when it
	 * is set, and onCreate then loads the playlist with a max age of 0.
	 */
	boolean showingTrackInfo;
	private View trackInfoView;
	/**
	 * The item whose info is being fetched. The context menu sets it before dialog 3 opens, it is
	 * saved in the Bundle so it survives recreation, and showTrackMetadata clears it.
	 */
	AudioItem pendingTrackItem;
	CacheStore pendingLoadTask;
	/**
	 * The running metadata task; onDestroy cancels it, and it is cleared once a result arrives.
	 */
	TrackInfoTask trackInfoTask;
	boolean unusedFlag = false;
	/**
	 * hasNewHtml compares a live stream's URI against this value. It is declared volatile, so a
	 * write on one thread is visible to reads on others.
	 */
	volatile String lastPageHtml;

	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	SeekBar seekBar;

	/**
	 * Created with the activity on the main thread; task results are posted through it so they
	 * reach the UI on that thread.
	 */
	private final Handler uiHandler = new Handler();

	/**
	 * Drives the blinking time display while paused; the audio receiver starts and stops it.
	 */
	ProgressHelper progressTimer;
	/**
	 * Posted to timeCurrentView one second after updateNowPlayingUi sees that playback is running.
	 */
	Runnable progressUpdater;

	/**
	 * The last text given to setTrackTitle. The receivers compare it with the no_track string, and
	 * it is saved and restored through the Bundle.
	 */
	String statusText;

	/**
	 * Display rotation read at the end of onCreate; it is -1 until then.
	 */
	private int displayRotation = -1;
	/**
	 * Added to list adapter positions to turn them into playlist indexes, in item clicks and in
	 * the context menu.
	 */
	private int listOffset;

	boolean wasBound;
	/**
	 * Set only on a fresh create with no saved state. updateListAdapter then starts track 0 once,
	 * if playback is idle or on another playlist, and clears the flag.
	 */
	boolean needsInitialLoad;

	/**
	 * Builds a track's share label: the title, then any of artist, album and genre in parentheses
	 * joined by commas, then the URI when the item asks for it. For example, title Song, artist A,
	 * no album and genre G give "Song (A, G)". With no title, the URI alone is used. The result
	 * always passes through the listening_to string, even when the label is empty.
	 */
	private String formatTrackLabel(AudioItem item) {
		String trackTitle = "";

		if (item != null) {
			String title = item.getTitle();
			if (title != null && title.length() > 0) {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String genre = item.getGenre();
				boolean hasArtist = (artist != null && artist.length() > 0);
				boolean hasAlbum = (album != null && album.length() > 0);
				boolean hasGenre = (genre != null && genre.length() > 0);

				trackTitle = title;

				if (hasArtist || hasAlbum || hasGenre) {
					String trackInfo = " (";
					if (hasArtist) {
						trackInfo += artist;
						if (hasAlbum) {
							trackInfo += ", " + album;
						}
						if (hasGenre) {
							trackInfo += ", " + genre;
						}
					} else if (hasAlbum) {
						trackInfo += album;
						if (hasGenre) {
							trackInfo += ", " + genre;
						}
					} else if (hasGenre) {
						trackInfo += genre;
					}
					trackInfo += ")";
					trackTitle += trackInfo;
				}

				if (item.shouldShowUri()) {
					if (trackTitle.length() > 0) {
						trackTitle += " ";
					}
					trackTitle += item.getUri();
				}
			} else {
				String trackPath = item.getUri();
				if (trackPath != null && trackPath.length() > 0) {
					trackTitle = item.getUri();
				}
			}
		}

		return getString(R.string.listening_to, trackTitle);
	}

	private static boolean sEnabled = true;

	/**
	 * Creates the blink helper and the progress updater before onCreate runs, so the receivers and
	 * updateNowPlayingUi can use them at any point afterwards.
	 */
	public Radio168891() {
		progressTimer = new ProgressHelper(new BlinkRunnable(this));
		progressUpdater = new ProgressUpdateRunnable2(this);
	}

	/**
	 * Asks SetRingtoneService to install the playlist item at index as the sound for a
	 * RingtoneManager type. It checks in turn that external storage is mounted, a playlist exists,
	 * the index is valid and the item is not a live stream. The first check that fails shows a
	 * toast instead.
	 */
	private void setAsSound(int index, int type) {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (playlist != null) {
				AudioItem item = null;
				if (playlist.isValidIndex(index)) {
					item = playlist.getItem(index);
				}
				if (item != null) {
					if (item.getType().isLiveStream()) {
						String message = getString(
								R.string.unable_to_set_live_stream,
								getSoundTypeName(type));
						Toast toast = Toast.makeText(this, message,
								Toast.LENGTH_LONG);
						toast.show();
					} else {
						// A ringtone needs telephony. hasTelephony is false only when the phone
						// type is none, so only devices with no phone radio are refused here.
						if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
							Toast
									.makeText(this,
											R.string.unable_to_set_ringtone_on_wifi,
											Toast.LENGTH_LONG).show();
							return;
						}
						// The service receives the item, the playlist folder and the sound type as
						// extras.
						Intent intent = new Intent(this,
								SetRingtoneService.class);
						intent
								.putExtra(
										"com.Pelnotix.Music.Radio.Online.SetRingtoneService.AUDIO_ITEM",
										item);
						intent
								.putExtra(
										"com.Pelnotix.Music.Radio.Online.SetRingtoneService.AUDIO_FOLDER",
										playlist.getFolder());
						intent
								.putExtra(
										"com.Pelnotix.Music.Radio.Online.SetRingtoneService.RINGTONE_TYPE",
										type);
						startService(intent);
					}
				} else {
					Toast.makeText(this,
							R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
			}
		} else {
			String message = getString(
					R.string.unable_to_set_no_external_storage,
					getSoundTypeName(type));
			Toast toast = Toast.makeText(this, message,
					Toast.LENGTH_LONG);
			toast.show();
		}
	}

	/**
	 * Asks the playlist manager service to load the saved JSON playlist, passing ifOlderThan as
	 * the maximum age in milliseconds. The playlist manager receiver handles the PLAYLIST_LOADED
	 * or PLAYLIST_NOT_LOADED reply, and expands the playlist when nothing was loaded.
	 */
	private void loadPlaylist(long ifOlderThan) {
		Intent intent = new Intent(
				"com.Pelnotix.Music.Radio.Online.Radio168891.PlaylistManager.action.LOAD",
				null, this, Radio168891_PlaylistManager.class);
		intent.putExtra(
				"com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.FILENAME",
				"Radio168891_playlist.json");
		intent
				.putExtra(
						"com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.MAX_AGE_MILLISECS",
						ifOlderThan);
		startService(intent);
	}

	/**
	 * Creates the PlaylistAdapter on first use and afterwards only swaps in the current playlist,
	 * so the list keeps one adapter. It then restores the scroll position saved by
	 * saveListPosition, and on a fresh create it may start the first track.
	 */
	void updateListAdapter(ListView listView) {
		if (listView != null) {
			ListAdapter adapter = getListAdapter();
			if (adapter == null) {
				adapter = new PlaylistAdapter(this, playlist,
						R.layout.audio_list_row_radio168891);
				setListAdapter(adapter);
			} else {
				PlaylistAdapter playlistAdapter = (PlaylistAdapter) adapter;
				if (playlistAdapter != null) {
					playlistAdapter.setPlaylist(playlist);
				}
			}

			SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
			if (settings != null) {
				// listIndex is the first visible row and listTop is that row's pixel offset, both
				// written by saveListPosition; the defaults of 0 show the top of the list.
				int index = settings.getInt("listIndex", 0);
				int top = settings.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}

			if (needsInitialLoad && playlist != null && audioService != null) {
				boolean playingThisPlaylist = playlist.isSameAs(audioService
						.getPlaylist());
				// Track 0 starts when the service is idle, or when it holds a track from a
				// different playlist; if the service is already on this playlist, playback is left
				// alone.
				if (audioService.isIdle()
						|| (audioService.hasTrack() && !playingThisPlaylist)) {
					playTrack(0);
				}
				// The flag is cleared even when nothing was started, so auto-start is tried at
				// most once per fresh create; a null playlist or service leaves it pending.
				needsInitialLoad = false;
			}
		}
	}

	/**
	 * Called when a metadata fetch finishes. It clears the task and the pending item so a new
	 * fetch can start, then posts TrackLoadedRunnable to the UI handler so the dialog is updated
	 * on the main thread.
	 */
	void showTrackMetadata(final AudioItem item, ItemResult result) {
		trackInfoTask = null;
		pendingTrackItem = null;

		if (uiHandler != null) {
			uiHandler.post(new TrackLoadedRunnable(this, item, result));
		}
	}

	/**
	 * Fills the track info fields from a fetch result. With a real result, the title gains the
	 * song title after a blank line, and the stream section lists status, current and unique
	 * listeners, peak listeners, max listeners and bitrate on separate lines. With no result, the
	 * stream section is empty. Artist, album and year are always cleared, so those dialog sections
	 * are hidden.
	 */
	void applyTrackMetadata(AudioItem item, ItemResult result) {
		// The result is compared by reference with the shared empty result, which onPrepareDialog
		// passes when it skips a fetch.
		if (result != null && result != ItemResult.empty()) {
			String newline = System.getProperty("line.separator");
			if (result.getSongTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + newline + newline
						+ result.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}
			// A status of 0 is shown as offline; any other value is shown as online.
			trackInfoShoutcast = new StringBuilder()
					.append(result.getStatus() != 0
							? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline))
					.append(newline)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(result.getCurrentListeners()),
							Integer.valueOf(result.getUniqueListeners())))
					.append(newline)
					.append(getString(R.string.metadata_peak_listeners,
							Integer.valueOf(result.getPeakListeners())))
					.append(newline)
					.append(getString(R.string.metadata_max_listeners,
							Integer.valueOf(result.getMaxListeners())))
					.append(newline)
					.append(getString(R.string.metadata_bitrate,
							Integer.valueOf(result.getBitrate())))
					.toString();
		} else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	/**
	 * Returns the player type chosen in onStart, or STREAM before onStart has run.
	 */
	PlayerType getSavedPosition() {
		return playerType;
	}

	void clearTrackInfoLoading() {
		trackInfoTask = null;
	}

	void resetTrackInfoFields() {
		pendingTrackItem = null;
	}

	/**
	 * A fresh track info dialog starts at the top.
	 */
	void refreshTrackInfoView() {
		trackInfoScrollY = 0;
	}

	/**
	 * True only when oldHtml is non-null and differs from lastPageHtml; onPrepareDialog passes a
	 * live stream's URI here and starts a fetch only when this returns true.
	 */
	boolean hasNewHtml(String oldHtml) {
		return oldHtml != null && !oldHtml.equals(lastPageHtml);
	}

	/**
	 * True only when the cache service is set, uri is non-empty and a file exists at the cache
	 * path for uri.
	 */
	boolean isCachedFile(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getFilePath(uri)).exists();
	}

	/**
	 * Carries the service's current track and state over to the new playlist
	 * and hands it to the service.
	 */
	void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.prepare();
				// When the service's playlist is not the activity's current one, the service's
				// position is carried into newPlaylist.
				if (!servicePlaylist.isEqualTo(playlist)) {
					// The service holds a playlist different from both, so the method returns and
					// the service keeps its own playlist.
					if (!servicePlaylist.isSameAs(newPlaylist)) {
						return;
					}
					// The service playlist's index is trusted only if it points at the item the
					// service is playing. Otherwise that item is looked up in newPlaylist, first
					// as an item and then by URI, and the index stays -1 if it is absent. For
					// example, if index 4 holds a different item from the one playing, the playing
					// item's index in newPlaylist is used instead.
					int index = servicePlaylist.getCurrentIndex();
					if (index == -1
							|| !AudioItem.isSame(servicePlaylist.getItem(index),
									audioService.getCurrentItem())) {
						AudioItem item = audioService.getCurrentItem();
						if (item != null) {
							index = newPlaylist.indexOf(item);
							if (index == -1) {
								index = newPlaylist.indexOfUri(item.getUri());
							}
						} else {
							index = -1;
						}
					}
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// The service's playback state is copied whenever the service has a playlist, even
				// when the index was left unchanged.
				newPlaylist.setPlaybackState(audioService.getState());
			}
			// This is also reached when the service has no playlist, so a fresh service receives
			// newPlaylist.
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

	/**
	 * Shows pause and hides play only when isPlaying is true and the service is on this playlist;
	 * every other case shows play and hides pause. Both buttons are looked up once and then
	 * cached.
	 */
	void updatePlayPauseButtons(boolean isPlaying) {
		boolean isCurrentTrack = false;
		if (isPlaying && isPlayingThisPlaylist()) {
			isCurrentTrack = true;
		}

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (isCurrentTrack) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (isCurrentTrack) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Applies the mode to the activity's playlist and to the service's, which may be different
	 * playlists. It then stores the mode under PLAYLIST_MODE in the shared AudioActivity
	 * preferences and shows a non-empty message as a toast.
	 */
	private void applyPlaylistMode(PlaylistMode mode, String message) {
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
		}
		Playlist audioPlaylist = null;
		if (audioService != null) {
			audioPlaylist = audioService.getPlaylist();
		}
		if (audioPlaylist != null) {
			audioPlaylist.setPlaylistMode(mode);
		}

		SharedPreferences settings = getSharedPreferences(
				"com.Pelnotix.Music.Radio.Online.AudioActivity", Context.MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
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
	 * Pushes the mode to the service and the activity's playlist, and stores it under REPEAT_MODE,
	 * the value the repeat indicator reads to pick the next mode.
	 */
	private void applyRepeatMode(RepeatMode mode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}

		SharedPreferences settings = getSharedPreferences(
				"com.Pelnotix.Music.Radio.Online.AudioActivity", Context.MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}

		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Marks position as current, gives the service this playlist and sends the play action with
	 * that index. If the activity is not bound yet, the same intent is used to bind; if it is
	 * bound, the now-playing UI is refreshed at once.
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
				intent.putExtra(
						"com.Pelnotix.Music.Radio.Online.extra.TRACK_INDEX",
						position);
				startService(intent);
				// updateNowPlayingUi writes the title only while the cached title view is null, so
				// clearing it here makes the title refresh for the new track.
				trackTitleView = null;

				if (!isBound) {
					// Setting bindRequested stops onStart from issuing a second bind.
					bindRequested = true;
					bindService(intent, audioServiceConnection,
							BIND_AUTO_CREATE);
				} else {
					updateNowPlayingUi();
				}
			}
		}
	}

	/**
	 * Reuses one Toast and only changes its text, so quick successive messages replace each other;
	 * null or empty messages are ignored.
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
	 * The time view is looked up on first use; if the layout has no such view, the text is
	 * dropped.
	 */
	void setTimeText(String timeText) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(timeText);
		}
	}

	/**
	 * Maps a RingtoneManager type to its display name. Any other type throws
	 * IllegalArgumentException, and setAsSound passes only the three types handled here.
	 */
	private String getSoundTypeName(int type) {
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

	/**
	 * The text is stored in statusText even when no title view exists, so the receivers' checks
	 * and the saved state still see it.
	 */
	final void setTrackTitle(String trackTitle) {
		statusText = trackTitle;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(trackTitle);
		}
	}

	/**
	 * Builds a playlist for this station's folder without resources and parks it in
	 * Radio168891_PlaylistManager's current slot. It then asks the manager service to expand it
	 * from the four resource arrays and save it to the JSON file afterwards. The reply comes back
	 * as PLAYLIST_EXPANDED or ERROR, and a spinner shows on the refresh item in the meantime.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent(
				"com.Pelnotix.Music.Radio.Online.Radio168891.PlaylistManager.action.EXPAND",
				null, getApplicationContext(), Radio168891_PlaylistManager.class);
		Playlist newPlaylist = new PlaylistExpander(
				this)
				.setFolder(
						"Radio168891/radio_playlist_464002_378700_168891")
				.setExpandPolicy(ExpandPolicy.AUTOMATIC).setPlaylistMode(
						getPlaylistMode()).setRepeatMode(
						RepeatMode.OFF).setOwner(getClass().getName()).build();
		if (newPlaylist != null) {
			Radio168891_PlaylistManager.setCurrentPlaylist(newPlaylist);
			intent
					.putExtra(
							"com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.FILES_RES_ID",
							R.array.Radio168891_track_files);
			intent
					.putExtra(
							"com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.TITLES_RES_ID",
							R.array.Radio168891_track_titles);
			intent
					.putExtra(
							"com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
							R.array.Radio168891_track_descriptions);
			intent
					.putExtra(
							"com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.TRACK_TYPES_RES_ID",
							R.array.Radio168891_track_types);
			intent
					.putExtra(
							"com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.FILENAME",
							"Radio168891_playlist.json");
			intent
					.putExtra(
							"com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
							true);
			startService(intent);
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			updateListAdapter(getListView());
		}
	}

	/**
	 * Reads the mode from the playlist, then the service, and falls back to SEQUENTIAL.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode playlistMode = null;
		if (playlistMode == null) {
			if (playlist != null) {
				playlistMode = playlist.getPlaylistMode();
			} else {
				if (audioService != null) {
					playlistMode = audioService.getPlaylistMode();
				} else {
					playlistMode = PlaylistMode.SEQUENTIAL;
				}
			}
		}
		return playlistMode;
	}

	/**
	 * Stores the first visible row and its top offset, 0 when the list has no children, so
	 * updateListAdapter can restore the scroll. When a playlist exists, it also stores the
	 * playback state and current index.
	 */
	private void saveListPosition() {
		int firstVisiblePos = getListView().getFirstVisiblePosition();
		View itemView = getListView().getChildAt(0);
		int top = (itemView == null) ? 0 : itemView.getTop();

		SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putInt("listIndex", firstVisiblePos);
				editor.putInt("listTop", top);
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlaybackState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * True only when the service is set and its playlist is the same as this activity's; the audio
	 * receiver drops playback broadcasts otherwise.
	 */
	final boolean isPlayingThisPlaylist() {
		if (audioService != null
				&& playlist != null
				&& playlist.isSameAs(audioService
						.getPlaylist())) {
			return true;
		}
		return false;
	}

	/**
	 * A missing TelephonyManager counts as having telephony; otherwise any phone type other than
	 * none does.
	 */
	private boolean hasTelephony() {
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return (telephonyManager == null ? true : telephonyManager
				.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}

	/**
	 * Builds a plain-text send intent. The text comes from the service's now-playing text and item
	 * URI when it has a track, otherwise from the playlist's current item through
	 * formatTrackLabel, and finally from the station name. The no_track placeholder is never used
	 * as the shared title.
	 */
	private Intent createShareIntent() {
		String shareText = "";
		if (audioService != null && audioService.hasTrack()) {
			String trackTitle = audioService.getNowPlayingText();
			if (trackTitle != null
					&& trackTitle.length() > 0
					&& !trackTitle.equals(getString(R.string.no_track))) {
				shareText = getString(R.string.listening_to, trackTitle);
			}
			AudioItem audioItem = audioService.getCurrentItem();
			if (audioItem != null && audioItem.shouldShowUri()) {
				if (shareText.length() > 0) {
					shareText += " ";
				}
				shareText += audioItem.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			AudioItem audioItem = playlist.getCurrentItem();
			shareText = formatTrackLabel(audioItem);
		}
		if (shareText.length() == 0) {
			shareText = getString(R.string.listening_to, ActivityUtils
					.getStationName(this, themeStyle));
		}

		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
		sendIntent.setType("text/plain");
		return sendIntent;
	}

	/**
	 * Puts the indeterminate spinner in the refresh item; if the menu is not built yet, the
	 * request is kept in startProgressWhenReady instead.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem
					.setActionView(R.layout.actionbar_indeterminate_progress);
			startProgressWhenReady = false;
		} else {
			startProgressWhenReady = true;
		}
	}

	/**
	 * This also clears any pending request, so a menu built later starts without the spinner.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		startProgressWhenReady = false;
	}

	/**
	 * Does nothing unless the service is on this playlist. With a track, it writes the title only
	 * when no title view is cached, shows the position (0:00 when the service returns -1) and
	 * schedules progressUpdater one second later while playing. Without a track, it shows 0:00.
	 * The play and pause buttons then follow isPlaying.
	 */
	final void updateNowPlayingUi() {
		if (audioService != null && isPlayingThisPlaylist()) {
			if (audioService.hasTrack()) {
				if (trackTitleView == null) {
					String trackTitle = audioService.getNowPlayingText();
					setTrackTitle(trackTitle);
				}

				int position = audioService.getPosition();
				if (position != -1) {
					setTimeText(TimeFormatter.format(position));
				} else {
					setTimeText("0:00");
				}

				if (audioService.isPlaying() && timeCurrentView != null) {
					timeCurrentView.postDelayed(progressUpdater, 1000);
				}
			} else {
				setTimeText("0:00");
			}
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	/**
	 * The manager service takes the playlist from its static current slot, so the slot is filled
	 * before the service is started.
	 */
	final void savePlaylist() {
		Intent intent = new Intent(
				"com.Pelnotix.Music.Radio.Online.Radio168891.PlaylistManager.action.SAVE",
				null, this, Radio168891_PlaylistManager.class);
		intent.putExtra(
				"com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.FILENAME",
				"Radio168891_playlist.json");
		Radio168891_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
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

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			Intent intent;
			// Play hands the service this playlist and asks it to play the current index, or 0
			// when there is no playlist; the player type extra is the fixed value 3, the same one
			// onStart sends.
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();
					intent = new Intent(audioService.getPlayAction(), null,
							this, audioService.getClass());
					intent
							.putExtra(
									"com.Pelnotix.Music.Radio.Online.extra.TRACK_INDEX",
									(playlist != null ? playlist.getCurrentIndex() : 0));
					intent
							.putExtra(
									"com.Pelnotix.Music.Radio.Online.extra.PLAYER_TYPE",
									3);
					startService(intent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent pauseIntent = new Intent(audioService
							.getPauseAction(), null, this, audioService
							.getClass());
					startService(pauseIntent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent stopIntent = new Intent(audioService.getStopAction(),
							null, this, audioService.getClass());
					startService(stopIntent);
				}
			} else if (id == R.id.prev) {
				// If the service is on this playlist, the service steps to the previous track.
				// Otherwise only the playlist's current index moves and the list redraws, without
				// starting playback.
				if (isPlayingThisPlaylist()) {
					Intent prevIntent = new Intent(audioService.getPreviousAction(),
							null, this, audioService.getClass());
					startService(prevIntent);
				} else if (playlist != null) {
					playlist.moveToPrevious();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isPlayingThisPlaylist()) {
					Intent nextIntent = new Intent(audioService.getNextAction(),
							null, this, audioService.getClass());
					startService(nextIntent);
				} else if (playlist != null) {
					playlist.moveToNext(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// SEQUENTIAL switches to SHUFFLE, and any other mode switches back to SEQUENTIAL.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					applyPlaylistMode(PlaylistMode.SHUFFLE,
							getString(R.string.audio_shuffle_is_on));
				} else {
					applyPlaylistMode(PlaylistMode.SEQUENTIAL,
							getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				// The current mode is read from the saved setting, and each tap moves to the next
				// mode.
				RepeatMode repeatMode = RepeatMode.valueOf(getSharedPreferences(
						"com.Pelnotix.Music.Radio.Online.AudioActivity", Context.MODE_PRIVATE)
						.getString("REPEAT_MODE", RepeatMode.OFF.name()));
				// Each tap moves OFF to ONE_TRACK, ONE_TRACK to ALL_TRACKS and ALL_TRACKS back to
				// OFF; for example, a saved ONE_TRACK becomes ALL_TRACKS and shows the
				// repeating_all_songs toast.
				switch (repeatMode) {
				case OFF:
					applyRepeatMode(RepeatMode.ONE_TRACK,
							getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					applyRepeatMode(RepeatMode.ALL_TRACKS,
							getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					applyRepeatMode(RepeatMode.OFF,
							getString(R.string.repeat_is_off));
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Menu items carry the list position as their id and the action as their group. The id plus
	 * listOffset gives the playlist index, and the group picks the action. Groups 1 to 3 set a
	 * sound, 4 shares, 6 opens track info, 11 and 12 download with and without autoplay, 13
	 * cancels a download, 14 and 15 play, 16 and 17 pause and stop, 18 rewinds and 19 deletes the
	 * cached file. An id of -1 or an unlisted group goes to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = false;
		int index = item.getItemId();

		if (index != -1) {
			handled = true;
			int adjustedPosition = index + listOffset;
			switch (item.getGroupId()) {
			case 1:
				// The permission flags are checked again here, as well as when the menu is built.
				if (ringtoneAllowed) {
					setAsSound(adjustedPosition, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				if (notificationSoundAllowed) {
					setAsSound(adjustedPosition,
							RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				if (alarmSoundAllowed) {
					setAsSound(adjustedPosition, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4:
				if (shareAllowed) {
					Intent intent = null;
					if (playlist != null) {
						AudioItem audioItem = playlist
								.getItem(adjustedPosition);
						if (audioItem != null) {
							String shareText = formatTrackLabel(audioItem);
							if (shareText.length() == 0) {
								shareText = getString(R.string.listening_to,
										ActivityUtils.getStationName(this,
												themeStyle));
							}

							intent = new Intent();
							intent.setAction(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, shareText);
						} else {
							Toast.makeText(
									this,
									R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
					if (intent != null) {
						startActivity(intent);
					}
				}
				break;
			case 6:
				if (playlist != null) {
					final AudioItem audioItem = playlist
							.getItem(adjustedPosition);
					if (audioItem != null) {
						audioItem.getType().isLiveStream();
						pendingTrackItem = audioItem;

						// Dialog 3 is the progress dialog; its onPrepareDialog step starts
						// fetching info for pendingTrackItem.
						showDialog(3);
					}
				}
				break;
			case 11:
				if (playlist != null) {
					final AudioItem audioItem = playlist
							.getItem(adjustedPosition);
					if (audioItem != null && audioItem.isDownloadable()) {
						boolean liveStream = audioItem.getType().isLiveStream();
						if (!liveStream) {
							// When the cache service is set, it is called directly; otherwise it
							// is started with a DOWNLOAD intent carrying the URI and the autoplay
							// flag.
							if (audioCacheService != null) {
								audioCacheService.download(audioItem.getUri(),
										false, true);
							} else {
								Intent intent = new Intent(
										"com.Pelnotix.Music.Radio.Online.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(),
										AudioCacheService.class);
								intent.putExtra(
										"com.Pelnotix.Music.Radio.Online.extra.FROM_URI",
										audioItem.getUri());
								intent
										.putExtra(
												"com.Pelnotix.Music.Radio.Online.extra.AUTOPLAY",
												true);
								startService(intent);
							}
						}
					}
				}
				break;
			case 12:
				if (playlist != null) {
					final AudioItem audioItem = playlist
							.getItem(adjustedPosition);
					if (audioItem != null && audioItem.isDownloadable()) {
						boolean liveStream = audioItem.getType().isLiveStream();
						if (!liveStream) {
							if (audioCacheService != null) {
								audioCacheService.download(audioItem.getUri(),
										false, false);
							} else {
								Intent intent = new Intent(
										"com.Pelnotix.Music.Radio.Online.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(),
										AudioCacheService.class);
								intent.putExtra(
										"com.Pelnotix.Music.Radio.Online.extra.FROM_URI",
										audioItem.getUri());
								intent
										.putExtra(
												"com.Pelnotix.Music.Radio.Online.extra.AUTOPLAY",
												false);
								startService(intent);
							}
						}
					}
				}
				break;
			case 13:
				if (playlist != null) {
					if (audioCacheService != null) {
						final AudioItem audioItem = playlist
								.getItem(adjustedPosition);
						if (audioItem != null) {
							audioCacheService.cancelDownload(audioItem.getUri());
						}
					}
				}
				break;
			case 14:
				playTrack(adjustedPosition);
				break;
			case 15:
				playTrack(adjustedPosition);
				break;
			case 16:
				if (audioService != null && playlist != null) {
					// Only the track the service is currently on can be paused from its row; any
					// other row does nothing.
					if (playlist
							.isSameAs(audioService.getPlaylist())
							&& playlist.isCurrentIndex(adjustedPosition)) {
						audioService.refresh();
						audioService.setAutoResume(false);
						Intent pauseIntent = new Intent(audioService
								.getPauseAction(), null, this, audioService
								.getClass());
						startService(pauseIntent);
					}
				}
				break;
			case 17:
				if (audioService != null && playlist != null) {
					if (playlist
							.isSameAs(audioService.getPlaylist())
							&& playlist.isCurrentIndex(adjustedPosition)) {
						audioService.refresh();
						audioService.setAutoResume(false);
						Intent stopIntent = new Intent(audioService
								.getStopAction(), null, this, audioService
								.getClass());
						startService(stopIntent);
					}
				}
				break;
			case 18:
				if (audioService != null && playlist != null) {
					boolean isCurrentTrack = false;
					if (playlist.isSameAs(audioService
							.getPlaylist())
							&& playlist.isCurrentIndex(adjustedPosition)) {
						// For the current track, the player rewinds and the cached resume position
						// goes back to 0. For any other track, only the cached position is reset,
						// which needs the cache service.
						audioService.refresh();
						audioService.setAutoResume(false);
						audioService.rewind();
						if (audioCacheService != null) {
							audioCacheService.setPosition(playlist
									.getItemUri(adjustedPosition), 0);
						}
						isCurrentTrack = true;
					} else if (audioCacheService != null) {
						audioCacheService.setPosition(playlist
								.getItemUri(adjustedPosition), 0);
						isCurrentTrack = true;
					}
					if (isCurrentTrack) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case 19:
				if (playlist != null) {
					final AudioItem audioItem = playlist
							.getItem(adjustedPosition);
					if (audioItem != null) {
						if (audioCacheService != null) {
							audioCacheService
									.deleteCachedFile(audioItem.getUri());
						} else {
							Intent intent = new Intent(
									"com.Pelnotix.Music.Radio.Online.AudioCache.action.DELETE",
									null, getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra(
									"com.Pelnotix.Music.Radio.Online.extra.FROM_URI",
									audioItem.getUri());
							startService(intent);
						}
					}
				}
				break;
			default:
				handled = super.onContextItemSelected(item);
			}
		} else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		// The radio controls are inflated into the stub; setInflatedId(-1) lets the inflated view
		// keep the id from its own layout.
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.radio_controls);
			stub.setInflatedId(-1);
			View view = stub.inflate();
			if (view != null) {
				TextView trackTitle = (TextView) view
						.findViewById(R.id.track_title);
				if (trackTitle != null) {
					// parseColor throws IllegalArgumentException for a string it cannot parse; in
					// that case the default color stays.
					try {
						trackTitle.setTextColor(android.graphics.Color.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
					}
				}
			} else {
				stub.setVisibility(View.GONE);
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

		// The theme is chosen only once, while themeStyle still holds -1.
		if (themeStyle == -1) {
			themeStyle = ActivityUtils.getThemeId(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActivityUtils.setupActionBar(actionBar, false, themer
					.getScreenTitle(this, "list"));
			ActivityUtils.applyTheme(this, actionBar, themeStyle);
		}

		ListView listView = getListView();

		registerForContextMenu(listView);

		// Set when a track info fetch was pending at save time; it forces a max age of 0 for the
		// playlist load below.
		boolean getLatestFromWeb = false;

		// Restores the track info fields and the menu flags written by onSaveInstanceState.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState
					.getBoolean("ShowingTrackInfo");

			lastPageHtml = savedInstanceState.getString("LastBad7Html");
			pendingTrackItem = (AudioItem) savedInstanceState
					.getParcelable("GettingTrackInfo");
			if (pendingTrackItem != null) {
				getLatestFromWeb = true;
			}
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState
					.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState
					.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");

			if (statusText != null) {
				setTrackTitle(statusText);
			}

			startProgressWhenReady = savedInstanceState
					.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState
					.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState
					.getBoolean("PlaylistIsExpandable");
		}

		// Only a fresh start, not a recreation, may auto-play the first track.
		needsInitialLoad = (savedInstanceState == null);

		// When the manager is idle, the playlist is either loaded through the manager (if
		// expandable) or built here. In the first case, the list is filled later by the playlist
		// manager receiver.
		if (!Radio168891_PlaylistManager
				.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist
					.isExpandable(
							this,
							R.array.Radio168891_track_types,
							R.array.Radio168891_track_files);
			// Expandable playlists keep the refresh action. The max age is 24 * 60 * 60 * 1000 =
			// 86,400,000 ms, or 0 while track info is showing or was being fetched.
			if (playlistExpandable) {
				needRefreshAction = true;
				// Reload the saved playlist if it is older than a day
				loadPlaylist((!showingTrackInfo && !getLatestFromWeb ? 24 * 60 * 60 * 1000
						: 0));
			} else {
				// A non-expandable playlist is built directly from the four resource arrays, with
				// repeat OFF and the current mode, and shown at once.
				playlist = new PlaylistExpander(
						this)
						.setFolder(
								"Radio168891/radio_playlist_464002_378700_168891")
						.setResources(
								this,
								R.array.Radio168891_track_files,
								R.array.Radio168891_track_titles,
								R.array.Radio168891_track_descriptions,
								R.array.Radio168891_track_types)
						.setExpandPolicy(ExpandPolicy.AUTOMATIC).setPlaylistMode(
								getPlaylistMode()).setRepeatMode(
								RepeatMode.OFF).setOwner(getClass().getName())
						.build();
				updateListAdapter(listView);
			}
		} else {
			// The manager is already busy, so no new request is sent; without saved state, the
			// expandable flag is worked out again.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist
						.isExpandable(
								this,
								R.array.Radio168891_track_types,
								R.array.Radio168891_track_files);
				needRefreshAction = playlistExpandable;
			}
			// If expansion is under way, the spinner is shown; before the menu exists, this only
			// sets startProgressWhenReady.
			if (Radio168891_PlaylistManager
					.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		// The hardware volume keys control the music stream while this screen is shown.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		AdManager.setup(this, (LinearLayout) findViewById(R.id.contentLayout));

		AppTracker.track(this);

		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display d = wm.getDefaultDisplay();
		if (d != null) {
			displayRotation = d.getRotation();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.actionbarsherlock.app.SherlockListActivity#onCreateContextMenu(android
	 * .view.ContextMenu, android.view.View,
	 * android.view.ContextMenu.ContextMenuInfo)
	 */
	@Override
	public void onCreateContextMenu(android.view.ContextMenu menu, View view,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);

		AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// The menu item id stores the raw adapter position rather than this shifted position,
		// because onContextItemSelected adds listOffset again.
		int position = adapterMenuInfo.position + listOffset;

		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem audioItem = playlist.getItem(position);
			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.getTitle());
				menu.add(6, adapterMenuInfo.position, 0,
						R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			// The ringtone entry also requires telephony.
			if (ringtoneAllowed && hasTelephony()) {
				menu.add(1, adapterMenuInfo.position, 0,
						R.string.audio_context_menu_ringtone);
			}
			if (notificationSoundAllowed) {
				menu.add(2, adapterMenuInfo.position, 0,
						R.string.audio_context_menu_notification_sound);
			}
			if (alarmSoundAllowed) {
				menu.add(3, adapterMenuInfo.position, 0,
						R.string.audio_context_menu_alarm_sound);
			}

			if (shareAllowed) {
				menu.add(4, adapterMenuInfo.position, 0,
						R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		// Id 0 comes from DialogFactory, id 2 is the track info dialog and id 3 is the cancelable
		// progress dialog shown while fetching.
		switch (id) {
		case 0:
			dialog = DialogFactory.create(this);
			break;
		case 2:
			LayoutInflater factory = LayoutInflater.from(Radio168891.this);
			// The view is kept so that onPrepareDialog and onSaveInstanceState can reach its
			// children.
			trackInfoView = factory.inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(Radio168891.this).setTitle(
					R.string.track_info_dialog_title).setView(trackInfoView)
					.setPositiveButton(android.R.string.ok,
							new DialogOkListener(this)).setOnCancelListener(
							new DismissCancelListener(this)).create();
			break;

		case 3:
			ProgressDialog progressDialog2 = new ProgressDialog(this);
			dialog = progressDialog2;
			progressDialog2.setMessage(getString(R.string.getting_track_info));
			progressDialog2.setIndeterminate(true);
			progressDialog2
					.setOnCancelListener(new CancelLoadListener(this));
			break;

		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);

		if (shareProviderEnabled) {
			com.actionbarsherlock.view.MenuItem shareActionItem = menu
					.findItem(R.id.share);
			if (shareActionItem != null) {
				com.actionbarsherlock.widget.ShareActionProvider shareProvider = (com.actionbarsherlock.widget.ShareActionProvider) shareActionItem
						.getActionProvider();
				if (shareProvider != null) {
					shareProvider.setShareHistoryFileName("share_history.xml");
					shareProvider.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu, menu);

		// The refresh item is kept only for expandable playlists, and a spinner requested earlier
		// is shown now that the item exists.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (startProgressWhenReady) {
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

		// Cancels a running metadata task and drops the references held for the dialog and for
		// playback.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingTrackItem = null;

		audioService = null;

		// Clearing both drawables releases the album art images held by the view.
		if (albumArtView != null) {
			albumArtView.setImageDrawable(null);
			albumArtView.setBackgroundDrawable(null);
			albumArtView = null;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.actionbarsherlock.app.SherlockListActivity#onListItemClick(android
	 * .widget.ListView, android.view.View, int, long)
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Maps the list row to a playlist index; negative results are ignored.
		int adjustedPosition = position + listOffset;
		if (adjustedPosition >= 0) {
			playTrack(adjustedPosition);
		}
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(
			com.actionbarsherlock.view.MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				Intent stopIntent = new Intent(audioService.getStopAction(),
						null, this, audioService.getClass());
				startService(stopIntent);
			}
			handled = true;
			break;
		case R.id.refresh:
			saveListPosition();
			expandPlaylist();
			handled = true;
			break;
		case R.id.share:
			startActivity(createShareIntent());
			handled = true;
			break;
		// The shuffle cases leave handled false, so the item is still offered to
		// ActivityUtils.handleOptionsItem and the superclass below.
		case R.id.shuffle_mode_on:
			applyPlaylistMode(PlaylistMode.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			applyPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			break;
		// The repeat items count as handled only when a playlist exists.
		case R.id.repeat_mode_off:
			if (playlist != null) {
				applyRepeatMode(RepeatMode.OFF, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				applyRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				applyRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
			break;
		case R.id.goto_current_track:
			Toast.makeText(this, R.string.no_current_track,
					Toast.LENGTH_LONG).show();
			handled = true;
			break;
		}
		if (handled || ActivityUtils.handleOptionsItem(this, item)
				|| super.onOptionsItemSelected(item)) {
			handled = true;
		}
		return handled;
	}

	@Override
	protected void onPause() {
		AdManager.onPause(this);

		super.onPause();

		// The scroll position and playback state are saved every time the screen leaves the
		// foreground.
		saveListPosition();

		retainingConfig = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		// Fills the track info dialog. Each section (artist, album, year, stream info and
		// description) shows its heading, divider and text when its field is non-empty, and hides
		// all three otherwise; an empty title shows track_has_no_title.
		if (id == 2) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView text = (TextView) trackInfoView
						.findViewById(R.id.title_text);
				if (text != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						text.setText(trackInfoTitle);
					} else {
						text.setText(getString(R.string.track_has_no_title));
					}
				}

				View labelView = trackInfoView
						.findViewById(R.id.artist_heading);
				View dividerView = trackInfoView.findViewById(R.id.artist_line);
				text = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (labelView != null) {
						labelView.setVisibility(View.VISIBLE);
					}
					if (dividerView != null) {
						dividerView.setVisibility(View.VISIBLE);
					}
					if (text != null) {
						text.setText(trackInfoArtist);
						text.setVisibility(View.VISIBLE);
					}
				} else {
					if (labelView != null) {
						labelView.setVisibility(View.GONE);
					}
					if (dividerView != null) {
						dividerView.setVisibility(View.GONE);
					}
					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}

				labelView = trackInfoView.findViewById(R.id.album_heading);
				dividerView = trackInfoView.findViewById(R.id.album_line);
				text = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (labelView != null) {
						labelView.setVisibility(View.VISIBLE);
					}
					if (dividerView != null) {
						dividerView.setVisibility(View.VISIBLE);
					}
					if (text != null) {
						text.setText(trackInfoAlbum);
						text.setVisibility(View.VISIBLE);
					}
				} else {
					if (labelView != null) {
						labelView.setVisibility(View.GONE);
					}
					if (dividerView != null) {
						dividerView.setVisibility(View.GONE);
					}
					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}

				labelView = trackInfoView.findViewById(R.id.year_heading);
				dividerView = trackInfoView.findViewById(R.id.year_line);
				text = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (labelView != null) {
						labelView.setVisibility(View.VISIBLE);
					}
					if (dividerView != null) {
						dividerView.setVisibility(View.VISIBLE);
					}
					if (text != null) {
						text.setText(trackInfoYear);
						text.setVisibility(View.VISIBLE);
					}
				} else {
					if (labelView != null) {
						labelView.setVisibility(View.GONE);
					}
					if (dividerView != null) {
						dividerView.setVisibility(View.GONE);
					}
					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}

				labelView = trackInfoView.findViewById(R.id.shoutcast_heading);
				dividerView = trackInfoView.findViewById(R.id.shoutcast_line);
				text = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (labelView != null) {
						labelView.setVisibility(View.VISIBLE);
					}
					if (dividerView != null) {
						dividerView.setVisibility(View.VISIBLE);
					}
					if (text != null) {
						text.setText(trackInfoShoutcast);
						text.setVisibility(View.VISIBLE);
					}
				} else {
					if (labelView != null) {
						labelView.setVisibility(View.GONE);
					}
					if (dividerView != null) {
						dividerView.setVisibility(View.GONE);
					}
					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}

				labelView = trackInfoView
						.findViewById(R.id.description_heading);
				dividerView = trackInfoView.findViewById(R.id.description_line);
				text = (TextView) trackInfoView
						.findViewById(R.id.description_text);
				if (trackInfoDescription != null
						&& trackInfoDescription.length() > 0) {
					if (labelView != null) {
						labelView.setVisibility(View.VISIBLE);
					}
					if (dividerView != null) {
						dividerView.setVisibility(View.VISIBLE);
					}
					if (text != null) {
						text.setText(trackInfoDescription);
						text.setVisibility(View.VISIBLE);

						final ScrollView scroller = (ScrollView) trackInfoView
								.findViewById(R.id.scrollview);
						if (scroller != null) {
							// The saved scroll offset is applied after layout, by posting
							// ScrollToPositionRunnable2 to the scroll view.
							scroller
									.post(new ScrollToPositionRunnable2(this,
											scroller));
						}
					}
				} else {
					if (labelView != null) {
						labelView.setVisibility(View.GONE);
					}
					if (dividerView != null) {
						dividerView.setVisibility(View.GONE);
					}
					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == 3) {
			// Dialog 3 starts the fetch for pendingTrackItem. Live streams use MetadataTask2 on
			// the URI, assets use MetadataTask on a file descriptor and other items use
			// StreamLoadTask on the URI; each task is kept in trackInfoTask.
			final AudioItem audioItem = pendingTrackItem;
			if (audioItem != null) {
				boolean liveStream = audioItem.getType().isLiveStream();
				if (liveStream) {
					// A live stream is fetched only when hasNewHtml reports a difference;
					// otherwise the empty result is shown straight away.
					if (hasNewHtml(audioItem.getUri())) {
						pendingTrackItem = audioItem;

						ItemLoadListener listener = new ItemLoadListener(this,
								audioItem);
						final MetadataTask2 getLatestTask = new MetadataTask2(
								listener);
						trackInfoTask = getLatestTask;
						getLatestTask.execute(audioItem.getUri());
					} else {
						showTrackMetadata(audioItem, ItemResult.empty());
					}
				} else {
					pendingTrackItem = audioItem;
					TrackInfoCallback loadCallback = new TrackInfoCallback(
							this, audioItem);
					if (audioItem.isAsset()) {
						MetadataTask assetTask = new MetadataTask(
								loadCallback);
						trackInfoTask = assetTask;
						try {
							String fileName = audioItem.getUri();
							// The asset path is folder/uri; without a playlist, the station's
							// default folder is used, and with an empty folder the bare uri is
							// used. For example, folder F and uri a.mp3 give F/a.mp3.
							String folder = playlist != null ? playlist.getFolder() : "Radio168891/radio_playlist_464002_378700_168891";
							String path = folder != null && !"".equals(folder) ? folder
									+ "/" + fileName
									: fileName;
							assetTask.execute(getAssets().openFd(path));
						} catch (IOException e) {
							e.printStackTrace();
							trackInfoTask = null;
							pendingTrackItem = null;
							if (uiHandler != null) {
								uiHandler.post(new TrackInfoFallbackRunnable(this,
										audioItem));
							}
						}
					} else {
						StreamLoadTask webTask = new StreamLoadTask(
								loadCallback);
						trackInfoTask = webTask;
						webTask.execute(audioItem.getUri());
					}
				}
			} else {
				// With no pending item, the error runnable is posted instead.
				if (uiHandler != null) {
					uiHandler.post(new TrackInfoErrorRunnable2(this));
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(
			com.actionbarsherlock.view.Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// Only expandable playlists are re-synced. An EXPANDED status runs the expansion again,
		// SAVED reloads the file if it is more than 86,400,000 ms (one day) old, and any other
		// status does nothing.
		if (playlistExpandable) {
			AdManager.onRestart();

			PlaylistStatus status = Radio168891_PlaylistManager
					.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(24 * 60 * 60 * 1000);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The state is only kept here; onResume applies it once the list is ready.
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (listState != null) {
			// The field is cleared after use so that later resumes keep the live scroll position.
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}

		AdManager.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks that the instance is being retained; onPause resets the flag.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// The list state is stored in the field as well as in the Bundle.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);

		if (pendingTrackItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingTrackItem);
		}
		outState.putString("LastBad7Html", lastPageHtml);

		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is written only while the dialog is showing; otherwise onCreate reads
		// the default of 0.
		if (showingTrackInfo && trackInfoView != null) {
			View view = trackInfoView.findViewById(R.id.scrollview);
			if (view != null) {
				trackInfoScrollY = view.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}

		// These keys match the ones onCreate reads back.
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady",
				startProgressWhenReady);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();

		AdManager.onStart(this);

		ActivityUtils.updateActionBar(getSupportActionBar(),
				themeStyle);

		// Read again on every start, so a changed preference takes effect.
		playerType = PodcastPreferences
				.getDefaultPlayMode(this);

		// Binds only once: bindRequested blocks repeat binds until onStop clears it together with
		// isBound. The player type extra is the same fixed 3 that the play button sends.
		if (!isBound && !bindRequested) {
			bindRequested = true;
			Intent intent = new Intent(
					"com.Pelnotix.Music.Radio.Online.audio.action.START",
					null, this, AudioService.class);
			intent
					.putExtra(
							"com.Pelnotix.Music.Radio.Online.extra.PLAYER_TYPE",
							3);
			bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
		}

		// Each receiver is created and registered only while its field is null; onStop unregisters
		// it and clears the field, so each start registers exactly one copy.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.Pelnotix.Music.Radio.Online.broadcast.STATE_CHANGED");
			filter
					.addAction("com.Pelnotix.Music.Radio.Online.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter
					.addAction("com.Pelnotix.Music.Radio.Online.broadcast.POSITION_CHANGED");
			filter
					.addAction("com.Pelnotix.Music.Radio.Online.broadcast.TRACK_CHANGED");
			filter
					.addAction("com.Pelnotix.Music.Radio.Online.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio168891$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}

		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.Pelnotix.Music.Radio.Online.SetRingtoneService.RINGTONE_SET");
			filter
					.addAction("com.Pelnotix.Music.Radio.Online.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			setRingtoneReceiver = new Radio168891$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}

		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.Pelnotix.Music.Radio.Online.Radio168891.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter
					.addAction("com.Pelnotix.Music.Radio.Online.Radio168891.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter
					.addAction("com.Pelnotix.Music.Radio.Online.Radio168891.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter
					.addAction("com.Pelnotix.Music.Radio.Online.Radio168891.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter
					.addAction("com.Pelnotix.Music.Radio.Online.Radio168891.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			playlistManagerReceiver = new Radio168891$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}

		// Brings the controls in line with the service's current state.
		updateNowPlayingUi();
	}

	@Override
	protected void onStop() {
		super.onStop();

		// An expandable playlist is saved unless the manager is already saving or expanding.
		if (playlistExpandable
				&& !Radio168891_PlaylistManager
						.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}

		// Unbinds only if bound, and resets bindRequested so that the next onStart binds again.
		if (isBound) {
			unbindService(audioServiceConnection);
			isBound = false;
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

		// Cached views are dropped so they are looked up again; a null trackTitleView also makes
		// updateNowPlayingUi rewrite the title.
		trackTitleView = null;
		seekBar = null;
		// Removes the spinner from the refresh item and clears any pending spinner request.
		hideRefreshProgress();

		AdManager.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
	}

	/**
	 * Passed to both bindService and unbindService, so the same connection object must be used for
	 * each.
	 */
	private ServiceConnection audioServiceConnection = new AudioServiceConnection2(
			this);

	private ServiceConnection cacheServiceConnection = new CacheServiceConnection2(this);
}
