/*
 * Activity that lists the station's tracks and streams, drives playback through a bound
 * AudioService, and shows per-track info. onStart binds the service and registers three receivers,
 * for audio state, ringtone results and playlist manager results, and onStop unbinds and
 * unregisters them. The playlist is either built straight from resource arrays or, when
 * expandable, loaded from or expanded into Radio168893_playlist.json by
 * Radio168893_PlaylistManager, whose broadcasts replace the shared playlist field. List taps,
 * buttons and context menu items become service intents carrying a TRACK_INDEX, while shuffle and
 * repeat choices go to the service, the playlist and shared preferences. Track info is fetched
 * while dialog 3 shows, and the fetching tasks hand their result back through showItem.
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

public class Radio168893 extends SherlockListActivity implements View.OnClickListener {

	/**
	 * Theme resource, looked up in onCreate while still -1; also names the station in share text.
	 */
	int themeId = -1;

	/**
	 * Shared by every instance; supplies the action bar title for the list screen.
	 */
	private static ActivityHelper helper = new ActivityHelper();

	private static boolean enabled = true;

	/**
	 * Replaced from PodcastPreferences on every onStart.
	 */
	private PlayerType playerType = PlayerType.STREAM;
	/**
	 * One toast reused by showToast, so a new message replaces the shown text instead of queueing
	 * another toast.
	 */
	private Toast toast = null;

	/**
	 * Inflated by onCreateDialog(2); onPrepareDialog and onSaveInstanceState look up its child
	 * views.
	 */
	private View trackInfoView;

	/**
	 * Scroll offset of the info text; written to the instance state while the dialog shows and
	 * read back in onCreate with default 0.
	 */
	int trackInfoScrollY;

	/**
	 * Info fields filled by setTrackInfo, carried across recreation and shown by
	 * onPrepareDialog(2); a null or empty field hides its section.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;

	/**
	 * Item whose info is being fetched; non-null means a fetch is pending, which is saved as
	 * GettingTrackInfo and makes onCreate load the playlist with a max age of 0.
	 */
	AudioItem trackInfoItem;

	/**
	 * Running info task; cancelled in onDestroy and cleared by showItem.
	 */
	TrackInfoTask trackInfoTask;

	/**
	 * Compared against a stream's URI to decide whether the stream's metadata
	 * is fetched again.
	 */
	volatile String lastHtml;

	/**
	 * serviceConnected and bindRequested together keep onStart and playFromList from binding
	 * twice; onStop resets both after unbinding.
	 */
	boolean serviceConnected = false;
	private boolean bindRequested = false;

	/**
	 * Chooses between building the playlist directly and going through the playlist manager, and
	 * gates saving in onStop and reloading in onRestart.
	 */
	private boolean playlistExpandable;
	/**
	 * Each flag gates one context menu entry and its handler.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	/**
	 * Keeps the share action in onCreateOptionsMenu; otherwise that item is removed.
	 */
	private boolean showShare = false;

	/**
	 * True only for a fresh launch; updateList then auto-plays the first track and clears it.
	 */
	boolean firstLoad;

	/**
	 * Set while the activity is retained across a configuration change.
	 */
	private boolean retained;

	/**
	 * List view state from onRestoreInstanceState, applied and dropped in onResume.
	 */
	private Parcelable listState;
	/**
	 * Refresh action item; null until the options menu is built or when refresh is removed.
	 */
	private MenuItem refreshItem;
	/**
	 * Records a spinner request made before refreshItem existed, so onCreateOptionsMenu can show
	 * it later.
	 */
	private boolean startProgressWhenReady;
	/**
	 * Keeps the refresh action in the options menu; set when the playlist is expandable.
	 */
	private boolean needRefreshAction;

	/**
	 * Read by onPrepareDialog(2) and onSaveInstanceState, and restored in onCreate.
	 */
	boolean showingTrackInfo;
	/**
	 * Added to each list position to get the playlist index.
	 */
	private int listOffset;

	boolean pendingReload = false;
	boolean blinkVisible;

	/**
	 * Created with the activity on the main thread, so posted runnables run there.
	 */
	private final Handler handler = new Handler();

	/**
	 * Display rotation captured at the end of onCreate; -1 when there is no display.
	 */
	private int rotation = -1;

	/**
	 * Passed to bindService in onStart and playFromList, and to unbindService in onStop.
	 */
	private ServiceConnection serviceConnection = new RadioPlayerServiceConnectionV2(
			this);

	/**
	 * List playlist shared with the receivers; may be a different object from the service's
	 * playlist, which isPlayingPlaylist compares with isSameAs.
	 */
	Playlist playlist;

	/**
	 * seekBar is looked up lazily by resetProgress and cleared in onStop, timeCurrentView lazily
	 * by setTimeText; either may be null, so readers check first.
	 */
	SeekBar seekBar;
	TextView timeCurrentView;

	private TextView trackTitleView;

	private ImageView albumArt;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;

	/**
	 * Last text passed to setTrackTitle, kept even without a view and saved across recreation.
	 */
	String statusText;

	/**
	 * Bound playback service; null before connection and after onDestroy, so callers check it or
	 * isPlayingPlaylist first.
	 */
	AudioService audioService;

	private Radio168893$AudioServiceReceiver audioReceiver;

	CacheStore cacheStore;
	boolean cacheBound;
	/**
	 * When null, downloads and deletes go through startService intents to AudioCacheService
	 * instead of direct calls.
	 */
	AudioCacheService cacheService;
	private ServiceConnection cacheServiceConnection = new RadioPlayerCacheServiceConnectionV2(
			this);
	private Radio168893$SetRingtoneReceiver ringtoneReceiver;
	private Radio168893$PlaylistManagerReceiver playlistReceiver;

	/**
	 * Blinks the time text: stopProgress starts the blink, showTimeCurrent ends it.
	 */
	ProgressHelper progressHelper = new ProgressHelper(
			new RadioPlayerBlinkRunnableV2(this));

	/**
	 * Posted by updateNowPlaying one second ahead while the service is playing.
	 */
	Runnable progressRunnable = new RadioPlayerProgressUpdateRunnableV2(this);

	/**
	 * Cancelled and cleared in onStop.
	 */
	RadioPlayerCacheSyncTaskV2 syncTask;

	/**
	 * Builds the listening-to line: the title followed by album, genre and year in parentheses,
	 * then the URI if the item asks for it; an untitled item shows only its URI. Example: title
	 * Song, album A, no genre, year 1999 gives Song (A, 1999). A null item still returns the
	 * listening_to format around an empty string.
	 */
	private String buildNowPlayingText(AudioItem item) {
		String nowPlayingText = "";
		if (item != null) {
			nowPlayingText = item.getTitle();
			if (nowPlayingText == null || nowPlayingText.length() <= 0) {
				nowPlayingText = item.getUri();
				if (nowPlayingText == null || nowPlayingText.length() <= 0) {
					nowPlayingText = "";
				}
			} else {
				String album = item.getAlbum();
				String genre = item.getGenre();
				String year = item.getYear();

				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasGenre = genre != null && genre.length() > 0;
				boolean hasYear = year != null && year.length() > 0;

				if (hasAlbum || hasGenre || hasYear) {
					nowPlayingText = nowPlayingText + " (";
					if (hasAlbum) {
						nowPlayingText = nowPlayingText + album;
						if (hasGenre) {
							nowPlayingText = nowPlayingText + ", " + genre;
						}
						if (hasYear) {
							nowPlayingText = nowPlayingText + ", " + year;
						}
					} else if (hasGenre) {
						nowPlayingText = nowPlayingText + genre;
						if (hasYear) {
							nowPlayingText = nowPlayingText + ", " + year;
						}
					} else if (hasYear) {
						nowPlayingText = nowPlayingText + year;
					}
					
					nowPlayingText = nowPlayingText + ")";
				}
				
				// Only titled items get here; an untitled item already shows its URI.
				if (item.shouldShowUri()) {
					if (nowPlayingText.length() > 0) {
						nowPlayingText = nowPlayingText + " ";
					}
					nowPlayingText = nowPlayingText + item.getUri();
				}
			}
		}

		return getString(R.string.listening_to, nowPlayingText);
	}

	/**
	 * Checks storage, playlist, item and item type in that order, showing a toast for the first
	 * that fails; otherwise starts SetRingtoneService with the item, the playlist folder and the
	 * RingtoneManager type. typeLabel throws for a type other than ringtone, notification or
	 * alarm.
	 */
	private void setAsSound(final int position, final int soundType) {
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem item = null;
				if (playlist.isValidIndex(position)) {
					item = playlist.getItem(position);
				}
				if (item != null) {
					// Live streams are refused for every sound type.
					if (item.getType().isLiveStream()) {
						Toast.makeText(
								this,
								getString(
										R.string.unable_to_set_live_stream,
										typeLabel(soundType)),
								Toast.LENGTH_LONG).show();
					} else {
						// Only the ringtone type needs telephony; notification and alarm sounds
						// are allowed on devices without it.
						if (!isPhoneCapable() && soundType == RingtoneManager.TYPE_RINGTONE) {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						} else {
							Intent intent = new Intent(this,
									SetRingtoneService.class);
	
							intent.putExtra(
									"com.Pelnotix.Music.Radio.Online.SetRingtoneService.AUDIO_ITEM",
									item);
							intent.putExtra(
									"com.Pelnotix.Music.Radio.Online.SetRingtoneService.AUDIO_FOLDER",
									playlist.getFolder());
							intent.putExtra(
									"com.Pelnotix.Music.Radio.Online.SetRingtoneService.RINGTONE_TYPE",
									soundType);
	
							startService(intent);
						}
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
			Toast.makeText(
					this,
					getString(R.string.unable_to_set_no_external_storage,
							typeLabel(soundType)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager to load Radio168893_playlist.json with maxAge as
	 * MAX_AGE_MILLISECS; onCreate passes 86400000 (one day) or 0 when track info was showing or
	 * pending. PlaylistManagerReceiver handles the LOADED and NOT_LOADED broadcasts.
	 */
	private void loadPlaylist(long maxAge) {
		Intent intent = new Intent("com.Pelnotix.Music.Radio.Online.Radio168893.PlaylistManager.action.LOAD",
				null, this, Radio168893_PlaylistManager.class);

		intent.putExtra(
				"com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.FILENAME",
				"Radio168893_playlist.json");

		intent.putExtra("com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.MAX_AGE_MILLISECS",
				maxAge);

		startService(intent);
	}

	/**
	 * Creates the adapter on first use, else points it at the current playlist, then restores the
	 * scroll position stored by savePreferences. On a fresh launch, once both playlist and service
	 * are present, it starts track 0 when the service is idle or holds a track from another
	 * playlist.
	 */
	void updateList(ListView list) {
		if (list != null) {
			if (getListAdapter() == null) {
				PlaylistAdapter adapter = new PlaylistAdapter(this, playlist,
						R.layout.audio_list_row_radio168893);
				setListAdapter(adapter);
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			SharedPreferences pref = getPreferences(MODE_PRIVATE);
			if (pref != null) {
				int startIndex = pref.getInt("listIndex", 0);
				int top = pref.getInt("listTop", 0);

				// The activity's own list replaces the argument, so the stored position is applied
				// to it.
				list = getListView();
				list.setSelectionFromTop(startIndex, top);
			}

			if (firstLoad && playlist != null && audioService != null) {
				boolean isPlaylist = playlist.isSameAs(audioService.getPlaylist());
				// A service already playing this playlist keeps its track instead of restarting at
				// 0.
				if (audioService.isIdle()
						|| (audioService.hasTrack() && !isPlaylist)) {
					playFromList(0);
				}
				firstLoad = false;
			}
		}
	}

	/**
	 * Final step of a track info fetch: clears the pending task and item, so onSaveInstanceState
	 * no longer records a pending fetch, then posts the display step to the handler.
	 */
	void showItem(AudioItem item, ItemResult info) {
		trackInfoTask = null;
		trackInfoItem = null;

		if (handler != null) {
			handler.post(new RadioPlayerItemLoadRunnableV2(this, item, info));
		}
	}

	/**
	 * Fills the fields dialog 2 shows. With metadata, the stream's song title goes two line breaks
	 * below the item title, and trackInfoShoutcast lists online status, current and unique
	 * listeners, peak, maximum and bitrate on separate lines. Artist, album and year are always
	 * emptied, so onPrepareDialog hides those sections.
	 */
	void setTrackInfo(AudioItem item, ItemResult info) {
		// The empty ItemResult means no metadata was fetched, so only the title is shown.
		if (info != null && info != ItemResult.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			if (info.getSongTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator
						+ info.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}

			// A status of 0 reads as offline; any other value as online.
			trackInfoShoutcast = new StringBuilder()
					.append(info.getStatus() != 0 ? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline))
					.append(lineSeparator)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(info.getCurrentListeners()),
							Integer.valueOf(info.getUniqueListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_peak_listeners,
							Integer.valueOf(info.getPeakListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_max_listeners,
							Integer.valueOf(info.getMaxListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_bitrate,
							Integer.valueOf(info.getBitrate()))).toString();
		} else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}

		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		// The description comes from the item itself, not from fetched metadata.
		trackInfoDescription = item.getDescription();
	}

	/**
	 * Applies the mode to the list playlist and to the service's playlist, which may be separate
	 * objects, then stores it under PLAYLIST_MODE. A null or empty message shows no toast, as with
	 * the options menu calls.
	 */
	private void setPlaylistMode(PlaylistMode mode, String toastMessage) {
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
		}

		Playlist currentPlaylist = null;
		if (audioService != null) {
			currentPlaylist = audioService.getPlaylist();
		}
		if (currentPlaylist != null) {
			currentPlaylist.setPlaylistMode(mode);
		}

		SharedPreferences pref = getSharedPreferences(
				"com.Pelnotix.Music.Radio.Online.AudioActivity", Context.MODE_PRIVATE);
		if (pref != null) {
			SharedPreferences.Editor edit = pref.edit();
			if (edit != null) {
				edit.putString("PLAYLIST_MODE", mode.name());
				// commit writes synchronously, so the stored mode is in place before this method
				// returns.
				edit.commit();
			}
		}

		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}

	/**
	 * Reads REPEAT_MODE from the same preferences setRepeatMode writes, defaulting to OFF;
	 * RepeatMode.valueOf throws if the stored text is not a constant name.
	 */
	private RepeatMode readRepeatMode() {
		SharedPreferences pref = getSharedPreferences(
				"com.Pelnotix.Music.Radio.Online.AudioActivity", Context.MODE_PRIVATE);
		return RepeatMode.valueOf(pref.getString("REPEAT_MODE", RepeatMode.OFF.name()));
	}

	/**
	 * Pushes the mode to the service and the list playlist and stores it, so the repeat toggle in
	 * onClick continues from this value next time.
	 */
	private void setRepeatMode(RepeatMode mode, String toastMessage) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}

		SharedPreferences pref = getSharedPreferences(
				"com.Pelnotix.Music.Radio.Online.AudioActivity", Context.MODE_PRIVATE);
		if (pref != null) {
			SharedPreferences.Editor edit = pref.edit();
			if (edit != null) {
				edit.putString("REPEAT_MODE", mode.name());
				edit.commit();
			}
		}

		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}

	/**
	 * Pause is shown and play hidden only when isPlaying is true and the service is playing this
	 * activity's playlist; in every other case play is shown. Missing button views are skipped.
	 */
	void updatePlayButtons(boolean isPlaying) {
		boolean isPlayingPlaylist = isPlaying && isPlayingPlaylist();

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (isPlayingPlaylist) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (isPlayingPlaylist) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * True only when the cache service is bound and its file path for a non-empty URI exists on
	 * disk.
	 */
	boolean isCached(String uri) {
		return cacheService != null && uri != null && uri.length() > 0
				&& new File(cacheService.getFilePath(uri)).exists();
	}

	/**
	 * False for null, so a null URI never starts a metadata fetch; onPrepareDialog(3) uses this to
	 * choose between fetching and showing the item without metadata.
	 */
	boolean isNewHtml(String html) {
		return html != null && !html.equals(lastHtml);
	}

	/**
	 * Selects position in the playlist, hands the playlist to the service and starts it with that
	 * TRACK_INDEX; binds with the same intent if not yet connected. Requires the list adapter to
	 * be set, since the item is read from it.
	 */
	void playFromList(int position) {
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}

		AudioItem item = (AudioItem) getListAdapter().getItem(position);
		if (item != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.refresh();
				audioService.setAutoResume(false);

				Intent pauseIntent = new Intent(audioService.getPlayAction(), null,
						this, audioService.getClass());
				pauseIntent
						.putExtra("com.Pelnotix.Music.Radio.Online.extra.TRACK_INDEX",
								position);

				startService(pauseIntent);

				// Clearing the cached title view makes updateNowPlaying set the new track's title.
				trackTitleView = null;

				if (!serviceConnected) {
					bindRequested = true;
					bindService(pauseIntent, serviceConnection, BIND_AUTO_CREATE);
				} else {
					updateNowPlaying();
				}
			}
		}
	}

	/**
	 * Hands listPlaylist to the service, first carrying over the service's current track and
	 * playback state when the two are the same list. If the service's playlist is neither equal to
	 * this activity's playlist nor the same list as listPlaylist, it returns without touching the
	 * service.
	 */
	void syncAudioPlaylist(Playlist listPlaylist) {
		if (audioService != null && listPlaylist != null) {
			Playlist audioPlaylist = audioService.getPlaylist();
			if (audioPlaylist != null) {
				Playlist.prepare();
				if (!audioPlaylist.isEqualTo(playlist)) {
					if (!audioPlaylist.isSameAs(listPlaylist)) {
						return;
					}

					// Carry the service's current track over to the new
					// playlist: match it by item first, then by URI.
					int currentTrackIndex = audioPlaylist.getCurrentIndex();
					// Example: service index 3 whose item is still the current item keeps 3; an
					// index of -1 or a different item falls back to searching listPlaylist, and a
					// result that is not a valid index leaves listPlaylist's own index.
					if (currentTrackIndex == -1
							|| !AudioItem.isSame(audioPlaylist.getItem(currentTrackIndex),
									audioService.getCurrentItem())) {
						AudioItem currentTrack = audioService.getCurrentItem();
						if (currentTrack != null) {
							currentTrackIndex = listPlaylist.indexOf(currentTrack);
							if (currentTrackIndex == -1) {
								currentTrackIndex = listPlaylist
										.indexOfUri(currentTrack.getUri());
							}
						} else {
							currentTrackIndex = -1;
						}
					}

					if (listPlaylist.isValidIndex(currentTrackIndex)) {
						listPlaylist.setCurrentIndex(currentTrackIndex);
					}
				}

				// The service's state is copied even when the two playlists are equal.
				listPlaylist.setPlaybackState(audioService.getState());
			}

			// Also reached when the service had no playlist yet.
			audioService.setPlaylist(listPlaylist);
			audioService.refresh();
		}
	}

	/**
	 * statusText is stored before the view lookup, so receivers and onSaveInstanceState see the
	 * text even when the view is missing.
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
	 * Null or empty messages are dropped; one toast is created on first use and reused.
	 */
	private void showToast(String toastMessage) {
		if (toastMessage != null && toastMessage.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(toastMessage);
				toast.show();
			}
		}
	}

	/**
	 * Maps a RingtoneManager type to its label; any other value throws IllegalArgumentException.
	 */
	private String typeLabel(int soundType) {
		String typeLabel;
		switch (soundType) {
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
			throw new IllegalArgumentException("Invalid type: " + soundType);
		}
		return typeLabel;
	}

	/**
	 * Looks the view up on first use and does nothing when the layout lacks it.
	 */
	void setTimeText(String text) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}

		if (timeCurrentView != null) {
			timeCurrentView.setText(text);
		}
	}

	/**
	 * Ends the blink and forces the time visible; does nothing until setTimeText has found the
	 * view.
	 */
	void showTimeCurrent() {
		if (progressHelper != null && timeCurrentView != null) {
			progressHelper.stopBlinking();
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Zeroes the seek bar and time text; called when playback stops.
	 */
	void resetProgress() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setTimeText("0:00");
	}

	/**
	 * Starts the time text blink through progressHelper to mark a paused position.
	 */
	void stopProgress() {
		if (progressHelper != null) {
			progressHelper.startBlinking();
		}
	}

	/**
	 * Builds a playlist for the asset folder, without resources, with the current shuffle mode and
	 * repeat OFF, publishes it through setCurrentPlaylist, then sends EXPAND with the four track
	 * resource arrays and SAVE_AFTER_EXPANDING. The spinner stays until PLAYLIST_EXPANDED or an
	 * ERROR_EXPANDING status hides it. If the builder returns null, a toast is shown and the list
	 * is redrawn with the current playlist.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.Pelnotix.Music.Radio.Online.Radio168893.PlaylistManager.action.EXPAND",
				null, getApplicationContext(), Radio168893_PlaylistManager.class);

		PlaylistExpander builder = new PlaylistExpander(this);

		// This local shadows the playlist field; the field changes only when
		// PlaylistManagerReceiver takes the expanded result.
		Playlist playlist = builder
				.setFolder("Radio168893/radio_playlist_464002_378700_168893")
				.setExpandPolicy(ExpandPolicy.AUTOMATIC).setPlaylistMode(getPlaylistMode())
				.setRepeatMode(RepeatMode.OFF)
				.setOwner(getClass().getName()).build();

		if (playlist != null) {
			Radio168893_PlaylistManager.setCurrentPlaylist(playlist);

			intent.putExtra(
					"com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.FILES_RES_ID",
					R.array.Radio168893_track_files);
			intent.putExtra(
					"com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Radio168893_track_titles);
			intent.putExtra(
					"com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Radio168893_track_descriptions);
			intent.putExtra(
					"com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Radio168893_track_types);

			intent.putExtra(
					"com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.FILENAME",
					"Radio168893_playlist.json");

			intent.putExtra(
					"com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
					true);

			startService(intent);

			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			updateList(getListView());
		}
	}

	/**
	 * Reads the mode from the list playlist, else from the service, else uses SEQUENTIAL.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode mode = null;
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getPlaylistMode();
			} else if (audioService != null) {
				mode = audioService.getPlaylistMode();
			} else {
				mode = PlaylistMode.SEQUENTIAL;
			}
		}
		return mode;
	}

	/**
	 * Stores the first visible row and its pixel offset for updateList, plus the playlist's state
	 * and current index. Example: row 5 scrolled 12 pixels up stores listIndex 5 and listTop -12.
	 */
	private void savePreferences() {
		ListView list = getListView();

		int listIndex = list.getFirstVisiblePosition();
		View v = list.getChildAt(0);
		int listTop = (v == null) ? 0 : v.getTop();

		SharedPreferences pref = getPreferences(MODE_PRIVATE);
		if (pref != null) {
			SharedPreferences.Editor edit = pref.edit();
			if (edit != null) {
				edit.putInt("listIndex", listIndex);
				edit.putInt("listTop", listTop);

				if (playlist != null) {
					edit.putString("playerState", playlist.getPlaybackState().name());
					edit.putInt("currentTrack", playlist.getCurrentIndex());
				}
				edit.commit();
			}
		}
	}

	PlayerType getPlayerType() {
		return playerType;
	}

	/**
	 * True only when the service is bound and its playlist isSameAs this activity's; the audio
	 * receiver ignores broadcasts otherwise.
	 */
	final boolean isPlayingPlaylist() {
		return audioService != null && playlist != null
				&& playlist.isSameAs(audioService.getPlaylist());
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
	 * A missing TelephonyManager counts as a phone, so only a reported PHONE_TYPE_NONE blocks
	 * ringtones.
	 */
	private boolean isPhoneCapable() {
		boolean isPhone;

		TelephonyManager tel = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (tel != null) {
			isPhone = tel.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
		} else {
			isPhone = true;
		}

		return isPhone;
	}

	/**
	 * Play hands the list playlist to the service and starts it at the playlist's current index.
	 * Previous and next go to the service only while it plays this playlist; otherwise they move
	 * the list playlist's index and redraw the rows.
	 */
	@Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();

					Intent intent = new Intent(audioService.getPlayAction(), null,
							this, audioService.getClass());
					intent.putExtra(
							"com.Pelnotix.Music.Radio.Online.extra.TRACK_INDEX",
							playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra(
							"com.Pelnotix.Music.Radio.Online.extra.PLAYER_TYPE",
							3);

					startService(intent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(), null,
							this, audioService.getClass());

					startService(intent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null,
							this, audioService.getClass());

					startService(intent);
				}
			} else if (id == R.id.prev) {
				if (isPlayingPlaylist()) {
					Intent intent = new Intent(audioService.getPreviousAction(), null,
							this, audioService.getClass());

					startService(intent);
				} else {
					if (playlist != null) {
						playlist.moveToPrevious();
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.next) {
				if (isPlayingPlaylist()) {
					Intent intent = new Intent(audioService.getNextAction(), null,
							this, audioService.getClass());

					startService(intent);
				} else {
					if (playlist != null) {
						playlist.moveToNext(AdvanceReason.MANUAL);
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.indicator_shuffle_box) {
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE,
							getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL,
							getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				// The repeat toggle cycles OFF, ONE_TRACK and ALL_TRACKS from the saved mode.
				switch (readRepeatMode()) {
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK,
							getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS,
							getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF,
							getString(R.string.repeat_is_off));
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Each item id carries the adapter position and its group id the action, as
	 * onCreateContextMenu adds them; listOffset turns the position into a playlist index. Groups
	 * 11 and 12 download with and without autoplay, 13 cancels a download, 14 and 15 play, 16 and
	 * 17 pause or stop only the current track of the playing playlist, 18 rewinds, 19 deletes the
	 * cached file and 6 opens the info progress dialog.
	 */
	@Override
	public boolean onContextItemSelected(final android.view.MenuItem item) {
		boolean handled = false;

		final int position = item.getItemId();
		// An id of -1 carries no position, so the item goes to the superclass.
		if (position != -1) {
			final int index = position + listOffset;

			switch (item.getGroupId()) {
			case 1:
				if (ringtoneEnabled) {
					setAsSound(index, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				if (notificationEnabled) {
					setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				if (alarmEnabled) {
					setAsSound(index, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4:
				if (shareEnabled) {
					Intent intent = null;
					if (playlist != null) {
						AudioItem albumArtAudioItem = playlist.getItem(index);
						if (albumArtAudioItem != null) {
							String nowPlayingText = buildNowPlayingText(albumArtAudioItem);
							if (nowPlayingText.length() == 0) {
								nowPlayingText = getString(
										R.string.listening_to, ActivityUtils.getStationName(this,
												themeId));
							}

							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
						} else {
							Toast.makeText(this,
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
			case 11:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null && audioItem.isDownloadable()
							&& !audioItem.getType().isLiveStream()) {
						// A bound cache service is called directly; otherwise a DOWNLOAD intent
						// starts it with the same URI and AUTOPLAY flag.
						if (cacheService != null) {
							cacheService.download(audioItem.getUri(), false,
									true);
						} else {
							Intent intent = new Intent(
									"com.Pelnotix.Music.Radio.Online.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra(
									"com.Pelnotix.Music.Radio.Online.extra.FROM_URI",
									audioItem.getUri());
							intent.putExtra(
									"com.Pelnotix.Music.Radio.Online.extra.AUTOPLAY",
									true);
							startService(intent);
						}
					}
				}
				break;
			case 12:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null && audioItem.isDownloadable()
							&& !audioItem.getType().isLiveStream()) {
						if (cacheService != null) {
							cacheService.download(audioItem.getUri(), false,
									false);
						} else {
							Intent intent = new Intent(
									"com.Pelnotix.Music.Radio.Online.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra(
									"com.Pelnotix.Music.Radio.Online.extra.FROM_URI",
									audioItem.getUri());
							intent.putExtra(
									"com.Pelnotix.Music.Radio.Online.extra.AUTOPLAY",
									false);
							startService(intent);
						}
					}
				}
				break;
			case 13:
				if (playlist != null && cacheService != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						cacheService.cancelDownload(audioItem.getUri());
					}
				}
				break;
			case 14:
				playFromList(index);
				break;
			case 15:
				playFromList(index);
				break;
			case 16:
				if (audioService != null) {
					boolean isPlaylist = playlist != null
							&& playlist.isSameAs(audioService.getPlaylist());
					if (isPlaylist && playlist.isCurrentIndex(index)) {
						audioService.refresh();
						audioService.setAutoResume(false);

						Intent intent = new Intent(
								audioService.getPauseAction(), null, this,
								audioService.getClass());

						startService(intent);
					}
				}
				break;
			case 17:
				if (audioService != null) {
					boolean isPlaylist = playlist != null
							&& playlist.isSameAs(audioService.getPlaylist());
					if (isPlaylist && playlist.isCurrentIndex(index)) {
						audioService.refresh();
						audioService.setAutoResume(false);

						Intent intent = new Intent(
								audioService.getStopAction(), null, this,
								audioService.getClass());

						startService(intent);
					}
				}
				break;
			case 18:
				if (audioService != null && playlist != null) {
					boolean changed = false;
					boolean isPlaylist = playlist.isSameAs(audioService.getPlaylist());
					// For the current track of the playing playlist the service also rewinds; for
					// other rows only the cached position is zeroed, and without a cache service
					// nothing changes and rows are not redrawn.
					if (isPlaylist && playlist.isCurrentIndex(index)) {
						audioService.refresh();
						audioService.setAutoResume(false);
						audioService.rewind();
						if (cacheService != null) {
							cacheService.setPosition(
									playlist.getItemUri(index), 0);
						}
						changed = true;
					} else {
						if (cacheService != null) {
							cacheService.setPosition(
									playlist.getItemUri(index), 0);
							changed = true;
						}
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
						if (cacheService != null) {
							cacheService.deleteCachedFile(audioItem.getUri());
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
			case 6:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						audioItem.getType().isLiveStream();

						// The progress dialog retrieves the track info and
						// then shows it.
						trackInfoItem = audioItem;

						// Dialog 3 is the progress dialog; onPrepareDialog(3) starts the fetch for
						// trackInfoItem.
						showDialog(3);
					}
				}
				break;

			default:
				// Unknown groups go straight to the superclass without setting handled.
				return super.onContextItemSelected(item);
			}

			handled = true;
		}

		return handled ? true : super.onContextItemSelected(item);
	}

	/**
	 * Inflates the controls into the stub, wires the buttons and action bar, and restores saved
	 * state before choosing how the playlist arrives. When the manager is not loading, an
	 * expandable playlist is requested through loadPlaylist and any other is built from the
	 * resource arrays at once. When it is loading, no new request is sent; a fresh launch
	 * recomputes the refresh flags, and a running expansion shows the spinner.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.radio_controls);
			// -1 is View.NO_ID, so the inflated layout keeps its own root id.
			stub.setInflatedId(-1);

			View view = stub.inflate();
			if (view != null) {
				TextView text = (TextView) view.findViewById(R.id.track_title);
				if (text != null) {
					// An unparsable color is ignored and the default text color stays.
					try {
						text.setTextColor(Color.parseColor("#bebebe"));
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

		if (themeId == -1) {
			themeId = ActivityUtils.getThemeId((Context) this);
		}

		ActionBar bar = getSupportActionBar();
		if (bar != null) {
			ActivityUtils.setupActionBar(bar, false, helper.getScreenTitle(this,
					"list"));
			ActivityUtils.applyTheme(this, bar, themeId);
		}

		ListView list = getListView();
		registerForContextMenu(list);

		boolean trackInfoPending;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");

			lastHtml = savedInstanceState.getString("LastBad7Html");
			StringBuilder text = new StringBuilder();
			text.append("got mLastBad7Html: ").append(lastHtml);

			trackInfoItem = savedInstanceState
					.getParcelable("GettingTrackInfo");
			// A pending fetch counts like a showing dialog, which later selects a max age of 0.
			trackInfoPending = trackInfoItem != null ? true : showingTrackInfo;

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
		} else {
			trackInfoPending = false;
		}

		// Only a fresh launch auto-plays in updateList; a recreated activity leaves the service's
		// track alone.
		firstLoad = savedInstanceState == null;

		// When the manager is already loading, no second load request is sent.
		if (!Radio168893_PlaylistManager.isLoading(this)) {
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Radio168893_track_types,
					R.array.Radio168893_track_files);

			if (playlistExpandable) {
				needRefreshAction = true;

				// Max age is one day (86400000 ms) normally and 0 when track info was showing or
				// pending.
				loadPlaylist(!showingTrackInfo && !trackInfoPending ? 86400000L
						: 0L);
			} else {
				PlaylistExpander builder = new PlaylistExpander(this);

				// Non-expandable tracks are built synchronously from the resource arrays and shown
				// at once.
				playlist = builder
						.setFolder("Radio168893/radio_playlist_464002_378700_168893")
						.setResources(this,
								R.array.Radio168893_track_files,
								R.array.Radio168893_track_titles,
                                R.array.Radio168893_track_descriptions,
								R.array.Radio168893_track_types)
						.setExpandPolicy(ExpandPolicy.AUTOMATIC).setPlaylistMode(getPlaylistMode())
						.setRepeatMode(RepeatMode.OFF)
						.setOwner(getClass().getName()).build();

				updateList(list);
			}
		} else {
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this,
						R.array.Radio168893_track_types,
						R.array.Radio168893_track_files);
				needRefreshAction = playlistExpandable;
			}

			if (Radio168893_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		// Volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		AdManager.setup(this,
				(LinearLayout) findViewById(R.id.contentLayout));

		AppTracker.track(this);

		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		if (display != null) {
			rotation = display.getRotation();
		}
	}

	/**
	 * Each entry's item id is the adapter position and its group id the action
	 * onContextItemSelected dispatches on. Nothing is added for an index outside the playlist, the
	 * info entry needs a non-null item, and the ringtone entry also needs telephony.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);

		AdapterView.AdapterContextMenuInfo contextMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int index = contextMenuInfo.position + listOffset;
		if (playlist != null && playlist.isValidIndex(index)) {
			AudioItem audioItem = playlist.getItem(index);
			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.getTitle());

				menu.add(6, contextMenuInfo.position, 0,
						R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			if (ringtoneEnabled && isPhoneCapable()) {
				menu.add(1, contextMenuInfo.position, 0,
						R.string.audio_context_menu_ringtone);
			}

			if (notificationEnabled) {
				menu.add(2, contextMenuInfo.position, 0,
						R.string.audio_context_menu_notification_sound);
			}

			if (alarmEnabled) {
				menu.add(3, contextMenuInfo.position, 0,
						R.string.audio_context_menu_alarm_sound);
			}

			if (shareEnabled) {
				menu.add(4, contextMenuInfo.position, 0,
						R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Dialog 2 shows track info in trackInfoView, 3 is an indeterminate progress shown while info
	 * is fetched, and 0 comes from DialogFactory; with managed dialogs each id is created once and
	 * refreshed in onPrepareDialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case 2:
			trackInfoView = LayoutInflater.from(this).inflate(
					R.layout.audio_track_info, null);

			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok,
							new RadioPlayerDialogOkListenerV2(this))
					.setOnCancelListener(
							new RadioPlayerDialogCancelListenerV2(this))
					.create();
			break;
		case 3:
			ProgressDialog progress = new ProgressDialog(this);
			progress.setMessage(getString(R.string.getting_track_info));
			progress.setIndeterminate(true);
			progress.setOnCancelListener(new RadioPlayerTaskCancelListenerV2(
					this));
			dialog = progress;
			break;
		case 0:
			dialog = DialogFactory.create(this);
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}

	/**
	 * Inflates the radio menu, then the default one; the refresh item is kept only when
	 * needRefreshAction is set, and a spinner requested before the menu existed is shown now.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getSupportMenuInflater();

		menuInflater.inflate(R.menu.radio_list_options_menu, menu);

		if (showShare) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareProvider = (ShareActionProvider) shareItem
						.getActionProvider();
				if (shareProvider != null) {
					shareProvider
							.setShareHistoryFileName("share_history.xml");
					// The share intent is built here from the track current when the menu is
					// created.
					shareProvider.setShareIntent(createShareIntent());
				}

			}
		} else {
			menu.removeItem(R.id.share);
		}

		menuInflater.inflate(R.menu.default_options_menu, menu);

		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			if (startProgressWhenReady) {
				showRefreshProgress();
			}
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels a running info task and drops the service and album art drawables; unbinding already
	 * happened in onStop.
	 */
	@Override
	protected void onDestroy() {
		AdManager.onDestroy(this);

		super.onDestroy();

		AudioService audio = audioService;

		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}

		trackInfoItem = null;
		audioService = null;

		if (albumArt != null) {
			albumArt.setImageDrawable(null);
			albumArt.setBackgroundDrawable(null);
			albumArt = null;
		}
	}

	/**
	 * Plays the tapped row; a negative index after adding listOffset is ignored.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int index = position + listOffset;
		if (index >= 0) {
			playFromList(index);
		}
		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Shuffle items do not set handled, so they also reach ActivityUtils and the superclass;
	 * repeat items count as handled only when a playlist exists.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;

		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				Intent intent = new Intent(audioService.getStopAction(),
						null, this, audioService.getClass());

				startService(intent);
			}
			handled = true;
			break;

		case R.id.refresh:
			// Saving the scroll position first lets updateList restore it after the expanded list
			// is redrawn.
			savePreferences();
			expandPlaylist();

			handled = true;
			break;

		case R.id.share:
			startActivity(createShareIntent());
			handled = true;
			break;

		case R.id.shuffle_mode_on:
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			break;

		case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			break;

		case R.id.repeat_mode_off:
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
			if (playlist != null) {
				AudioService service = audioService;
			}

			Toast.makeText(this, R.string.no_current_track,
					Toast.LENGTH_LONG).show();

			handled = true;
			break;
		}

		if (handled || ActivityUtils.handleOptionsItem(this, item)
				|| super.onOptionsItemSelected(item)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Stores scroll position and playback state each time the screen leaves the foreground, and
	 * clears retained.
	 */
	@Override
	protected void onPause() {
		AdManager.onPause(this);

		super.onPause();

		savePreferences();

		retained = false;
	}

	/**
	 * For dialog 2, sets the title and shows each of the artist, album, year, stream and
	 * description sections only when its field is non-empty. For dialog 3, starts the fetch for
	 * trackInfoItem: a live stream runs MetadataTask2 on its URI when isNewHtml allows, else shows
	 * the item without metadata; an asset opens its file for MetadataTask; other items use
	 * StreamLoadTask. Each task is kept in trackInfoTask so onDestroy can cancel it.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 2) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView view = (TextView) trackInfoView
						.findViewById(R.id.title_text);
				if (view != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						view.setText(trackInfoTitle);
					} else {
						// An untitled track shows a placeholder instead of hiding the section.
						view.setText(getString(R.string.track_has_no_title));
					}
				}

				View heading = trackInfoView
						.findViewById(R.id.artist_heading);
				View line = trackInfoView.findViewById(R.id.artist_line);
				view = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (view != null) {
						view.setText(trackInfoArtist);
						view.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (view != null) {
						view.setVisibility(View.GONE);
					}
				}

				heading = trackInfoView.findViewById(R.id.album_heading);
				line = trackInfoView.findViewById(R.id.album_line);
				view = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (view != null) {
						view.setText(trackInfoAlbum);
						view.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (view != null) {
						view.setVisibility(View.GONE);
					}
				}

				heading = trackInfoView.findViewById(R.id.year_heading);
				line = trackInfoView.findViewById(R.id.year_line);
				view = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (view != null) {
						view.setText(trackInfoYear);
						view.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (view != null) {
						view.setVisibility(View.GONE);
					}
				}

				heading = trackInfoView.findViewById(R.id.shoutcast_heading);
				line = trackInfoView.findViewById(R.id.shoutcast_line);
				view = (TextView) trackInfoView
						.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null
						&& trackInfoShoutcast.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (view != null) {
						view.setText(trackInfoShoutcast);
						view.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (view != null) {
						view.setVisibility(View.GONE);
					}
				}

				heading = trackInfoView
						.findViewById(R.id.description_heading);
				line = trackInfoView.findViewById(R.id.description_line);
				view = (TextView) trackInfoView
						.findViewById(R.id.description_text);
				if (trackInfoDescription != null
						&& trackInfoDescription.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (view != null) {
						view.setText(trackInfoDescription);
						view.setVisibility(View.VISIBLE);

						ScrollView scrollView = (ScrollView) trackInfoView
								.findViewById(R.id.scrollview);
						if (scrollView != null) {
							scrollView.post(new RadioPlayerScrollRunnableV2(
									this, scrollView));
						}
					}

				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (view != null) {
						view.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == 3) {
			if (trackInfoItem != null) {
				AudioItem item = trackInfoItem;
				if (item.getType().isLiveStream()) {
					if (isNewHtml(item.getUri())) {
						trackInfoItem = item;

						RadioPlayerItemCallbackV2 callback = new RadioPlayerItemCallbackV2(
								this, item);
						MetadataTask2 task = new MetadataTask2(callback);
						trackInfoTask = task;
						task.execute(new String[] { item.getUri() });
					} else {
						showItem(item, ItemResult.empty());
					}
				} else {
					trackInfoItem = item;

					RadioPlayerTrackInfoCallbackV2 callback = new RadioPlayerTrackInfoCallbackV2(
							this, item);
					if (item.isAsset()) {
						MetadataTask metadataTask = new MetadataTask(callback);
						trackInfoTask = metadataTask;

						try {
                            String filename = item.getUri();

                            // Asset paths are relative to the playlist folder, or to the folder
                            // the playlist is built from when there is none; an empty folder
                            // leaves the URI as the path. Example: URI a.mp3 in folder F opens
                            // F/a.mp3.
                            String assetFolder = playlist != null ? playlist.getFolder() : "Radio168893/radio_playlist_464002_378700_168893";
                            if (assetFolder != null && !"".equals(assetFolder))
                                filename = assetFolder + "/" + filename;
                            metadataTask.execute(getAssets().openFd(filename));
						} catch (IOException e) {
							e.printStackTrace();

							// A missing asset clears the pending state as showItem does and hands
							// the item to a posted runnable.
							trackInfoTask = null;
							trackInfoItem = null;

							if (handler != null) {
								handler.post(new RadioPlayerShowTrackRunnableV2(
										this, item));
							}
						}
					} else {
						StreamLoadTask loadTask = new StreamLoadTask(callback);
						trackInfoTask = loadTask;
						loadTask.execute(new String[] { item.getUri() });
					}
				}
			} else {
				if (handler != null) {
					handler.post(new RadioPlayerTrackErrorToastRunnableV2(this));
				}
			}
		}

	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * For expandable playlists, reads the manager's status when the screen returns: EXPANDED
	 * expands again, SAVED reloads with a one-day max age, and any other status does nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			AdManager.onRestart();

			PlaylistStatus status = Radio168893_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000);
			}
		}
	}

	/**
	 * Holds the list state until onResume applies it.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		listState = (Parcelable) savedInstanceState.getParcelable("listState");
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
		retained = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Stores what onCreate reads back: list state, pending info item, last compared URI, info
	 * fields and scroll, refresh flags and status text. GettingTrackInfo is written only while a
	 * fetch is pending, so its absence means none was.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		listState = getListView().onSaveInstanceState();

		outState.putParcelable("listState", listState);

		if (trackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}

		outState.putString("LastBad7Html", lastHtml);

		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				// The scroll offset is only read and written while the dialog shows.
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}

		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);

		outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);

		outState.putBoolean("NeedRefreshAction", needRefreshAction);

		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

		outState.putString("StatusText", statusText);
	}

	/**
	 * Prefers the service's now-playing text, skipping the no-track placeholder, and appends the
	 * URI for items that ask for it; without a service track it uses the list's current item, and
	 * with no text at all it names the station. Returns a text/plain ACTION_SEND intent.
	 */
	private Intent createShareIntent() {
		String nowPlayingText = "";
		if (audioService != null && audioService.hasTrack()) {
			String trackTitle = audioService.getNowPlayingText();
			if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track))) {
				nowPlayingText = getString(R.string.listening_to, trackTitle);
			}

			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.shouldShowUri()) {
				if (nowPlayingText.length() > 0) {
					nowPlayingText = nowPlayingText + " ";
				}
				nowPlayingText = nowPlayingText + item.getUri();
			}
		} else {
			// An index of -1 means the list playlist has no current item.
			if (playlist != null && playlist.getCurrentIndex() != -1) {
				nowPlayingText = buildNowPlayingText(playlist.getCurrentItem());
			}
		}
		if (nowPlayingText.length() == 0) {
			nowPlayingText = getString(R.string.listening_to, ActivityUtils.getStationName(this, themeId));
		}

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);

		return intent;

	}

	/**
	 * Binds the audio service once per start, registers each of the three receivers if it is not
	 * registered yet, and refreshes the now-playing display. onStop releases the receivers, so
	 * broadcasts sent while stopped are not received.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		AdManager.onStart(this);

		ActivityUtils.updateActionBar(getSupportActionBar(), themeId);

		playerType = PodcastPreferences.getDefaultPlayMode(this);

		// bindRequested blocks a second bind while the first connection is pending.
		if (!serviceConnected && !bindRequested) {
			bindRequested = true;

			Intent intent = new Intent("com.Pelnotix.Music.Radio.Online.audio.action.START", null, this,
					AudioService.class);
			intent.putExtra("com.Pelnotix.Music.Radio.Online.extra.PLAYER_TYPE",
					3);

			bindService(intent, serviceConnection, BIND_AUTO_CREATE);
		}

		if (audioReceiver == null) {
			// Listens for state changes
			IntentFilter intentFilter = new IntentFilter(
					"com.Pelnotix.Music.Radio.Online.broadcast.STATE_CHANGED");
			// Receiving new now playing text
			intentFilter.addAction("com.Pelnotix.Music.Radio.Online.broadcast.NOW_PLAYING_TEXT_CHANGED");
			// Position changed (for updates when playing)
			intentFilter.addAction("com.Pelnotix.Music.Radio.Online.broadcast.POSITION_CHANGED");
			// Listens for track changes
			intentFilter.addAction("com.Pelnotix.Music.Radio.Online.broadcast.TRACK_CHANGED");
			// Receiving an error
			intentFilter.addAction("com.Pelnotix.Music.Radio.Online.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			audioReceiver = new Radio168893$AudioServiceReceiver(this);
			if (audioReceiver != null) {
				registerReceiver(audioReceiver, intentFilter);
			}
		}

		if (ringtoneReceiver == null) {
			// Receives messages from the SetRingtoneService
			IntentFilter intentFilter = new IntentFilter(
					"com.Pelnotix.Music.Radio.Online.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.Pelnotix.Music.Radio.Online.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			ringtoneReceiver = new Radio168893$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, intentFilter);
			}
		}

		if (playlistReceiver == null) {
			// Receives messages from the PlaylistManager
			IntentFilter intentFilter = new IntentFilter(
					"com.Pelnotix.Music.Radio.Online.Radio168893.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("com.Pelnotix.Music.Radio.Online.Radio168893.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.Pelnotix.Music.Radio.Online.Radio168893.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.Pelnotix.Music.Radio.Online.Radio168893.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.Pelnotix.Music.Radio.Online.Radio168893.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Radio168893$PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, intentFilter);
			}
		}

		updateNowPlaying();
	}

	/**
	 * Saves an expandable playlist unless the manager is already saving, cancels the sync task,
	 * unbinds and unregisters what onStart set up, and drops cached views so they are looked up
	 * again.
	 */
	@Override
	protected void onStop() {
		super.onStop();

		if (playlistExpandable && !Radio168893_PlaylistManager.isSaving(this)) {
			savePlaylist();
		}

		if (syncTask != null) {
			syncTask.cancel(true);
			syncTask = null;
		}

		if (serviceConnected) {
			unbindService(serviceConnection);
			serviceConnected = false;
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

		// Clearing trackTitleView makes the next updateNowPlaying set the title again.
		trackTitleView = null;
		seekBar = null;

		hideRefreshProgress();

		AdManager.onStop(this);
	}

	/**
	 * Removes the spinner and drops any spinner request still waiting for the menu.
	 */
	final void hideRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		startProgressWhenReady = false;
	}

	@Override
	protected void onUserLeaveHint() {

		AudioService audio = audioService;
	}

	/**
	 * The playlist is published through the manager's static current playlist before the SAVE
	 * intent, which carries only the file name.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.Pelnotix.Music.Radio.Online.Radio168893.PlaylistManager.action.SAVE",
				null, this, Radio168893_PlaylistManager.class);

		intent.putExtra(
				"com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.FILENAME",
				"Radio168893_playlist.json");

		Radio168893_PlaylistManager.setCurrentPlaylist(playlist);

		startService(intent);
	}

	/**
	 * Shows the spinner on the refresh item, or records the request for onCreateOptionsMenu when
	 * the menu is not built yet.
	 */
	private void showRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			startProgressWhenReady = false;
		} else {
			startProgressWhenReady = true;
		}
	}

	/**
	 * Acts only while the service plays this activity's playlist. The title is set only when
	 * trackTitleView has not been looked up, as after playFromList or onStop; the time shows the
	 * position, or 0:00 for -1 or no track; progressRunnable is scheduled one second ahead while
	 * playing; and the buttons follow the service's playing state.
	 */
	final void updateNowPlaying() {
		if (audioService != null && isPlayingPlaylist() ) {
			if (audioService.hasTrack()) {
				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}

				int position = audioService.getPosition();
				if (position != -1) {
					setTimeText(TimeFormatter.format(position));
				} else {
					setTimeText("0:00");
				}
				if (audioService.isPlaying()) {
					if (timeCurrentView != null) {
						timeCurrentView.postDelayed(progressRunnable, 1000);
					}
				}
			} else {
				setTimeText("0:00");
			}
			updatePlayButtons(audioService.isPlaying());
		}
	}
}
