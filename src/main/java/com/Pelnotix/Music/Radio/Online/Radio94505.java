/*
 * Runs the station screen: a list of the station's tracks with play, pause and stop controls,
 * per-item context actions and track-info dialogs. On creation it either asks the playlist manager
 * service to load a saved list or builds one from resource arrays. onStart binds the audio service
 * and registers three receivers, which feed loaded lists and playback events back into the shared
 * fields here. Commands go to the service as started-service intents, while state is read from the
 * bound service object. onStop saves the list, unbinds and unregisters, and shuffle and repeat
 * settings persist in shared preferences.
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

public class Radio94505 extends SherlockListActivity implements View.OnClickListener {
	private static boolean debugFlag = true;
	/**
	 * Shared by all instances. It supplies the screen title that onCreate passes to the action bar
	 * setup.
	 */
	private static ActivityHelper themeHelper = new ActivityHelper();
	/**
	 * Drives the blinking of the time display. hideTime starts the blinking and showTime stops it.
	 */
	ProgressHelper controller = new ProgressHelper(new ProgressCallback94505(this));
	/**
	 * Posted on the time view one second after refreshPlaybackUi finds the service playing.
	 */
	Runnable positionUpdater = new PositionUpdateRunnable(this);
	/**
	 * Looked up lazily in resetProgress and cleared in onStop, so the receivers must check it for
	 * null.
	 */
	SeekBar seekBar;
	TextView timeView;
	private TextView trackTitleView;
	private ImageView albumArtView;
	private Radio94505$PlaylistManagerReceiver playlistReceiver;
	private Radio94505$AudioServiceReceiver audioReceiver;
	private Radio94505$SetRingtoneReceiver ringtoneReceiver;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	/**
	 * Holds the last text passed to setTrackTitle. The receivers compare it with the no-track
	 * string, and it is saved and restored across recreation.
	 */
	String statusText;
	/**
	 * The screen's own list. The playlist receiver replaces it when the manager delivers a list,
	 * and isSameAs against the service's list decides whether playback events concern this screen.
	 */
	Playlist playlist;
	PlayerType playerMode = PlayerType.STREAM;
	/**
	 * Bound service object, nulled in onDestroy. Most callers check it for null before use.
	 */
	AudioService audioService;
	AudioCacheService audioCacheService;
	boolean serviceReady;
	boolean bound = false;
	/**
	 * Keeps onStart from binding again while a request is outstanding. onStop clears both this
	 * flag and bound after unbinding.
	 */
	private boolean bindRequested = false;
	private int displayRotation = -1;
	private Parcelable listState;
	/**
	 * Only sharing is enabled by default. Each of these flags gates both the context-menu entry
	 * and its handling in onContextItemSelected.
	 */
	private boolean ringtoneMenuEnabled = false;
	private boolean notificationMenuEnabled = false;
	private boolean alarmMenuEnabled = false;
	private boolean shareMenuEnabled = true;
	boolean dirty = false;
	/**
	 * Set when progress should show before the refresh menu item exists. onCreateOptionsMenu shows
	 * the indicator once it finds the item.
	 */
	private boolean refreshPending;
	/**
	 * Decides whether the options menu keeps the refresh item. It is set when
	 * Playlist.isExpandable accepts the resource arrays.
	 */
	private boolean needRefreshAction;
	/**
	 * Added to adapter positions to get playlist indexes. It keeps its default of zero in this
	 * class.
	 */
	private int listOffset;
	private boolean retainingInstance;
	/**
	 * Decides whether onStop saves the list and whether onRestart reloads or re-expands it.
	 */
	private boolean playlistExpandable;
	private View trackInfoView;
	/**
	 * Saved across recreation. While it is true, onPrepareDialog fills the info dialog from the
	 * trackInfo fields.
	 */
	boolean showingTrackInfo;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Item whose info is being fetched. It is saved across recreation, and onCreate treats a
	 * restored value as a fetch in progress. postTrackInfo clears it.
	 */
	AudioItem pendingItem;
	/**
	 * Stream URI compared by isNewTrackHtml. An item whose URI equals it skips the background
	 * fetch and gets an empty result.
	 */
	volatile String lastTrackHtml;
	/**
	 * The fetch in flight, which onDestroy cancels.
	 */
	TrackInfoTask currentTask;
	private MetadataLoadTask metadataTask;
	private MenuItem refreshMenuItem;
	private boolean shareActionEnabled = false;
	private Toast toast = null;
	CacheStore infoTask;
	/**
	 * True only on a fresh start with no saved state. updateListView uses it once, after the
	 * service is bound, to start track 0, and then clears it.
	 */
	boolean needsInitialSync;
	int themeId = -1;
	int trackInfoScrollY;

	/**
	 * Builds the label as title (artist, album, genre), leaving empty parts out, then appends the
	 * URI when the item asks for it. Without a title, the URI alone is used. Example: title Jazz,
	 * empty artist, album A and genre B give Jazz (A, B). The result is always passed through the
	 * listening_to string.
	 */
	private String buildNowPlayingLabel(AudioItem audioItem) {
		String text = "";
		if (audioItem != null) {
			String body = audioItem.getTitle();
			if (body != null && body.length() > 0) {
				String artistName = audioItem.getArtist();
				String albumTitle = audioItem.getAlbum();
				String reviewText = audioItem.getGenre();

				boolean hasArtist = artistName != null && artistName.length() > 0;
				boolean hasAlbum = albumTitle != null && albumTitle.length() > 0;
				boolean hasReview = reviewText != null && reviewText.length() > 0;

				if (hasArtist || hasAlbum || hasReview) {
					text = body + " (";
					if (hasArtist) {
						text += artistName;
						if (hasAlbum) {
							text += ", " + albumTitle;
						}
						if (hasReview) {
							text += ", " + reviewText;
						}
					} else if (hasAlbum) {
						text += albumTitle;
						if (hasReview) {
							text += ", " + reviewText;
						}
					} else if (hasReview) {
						text += reviewText;
					}
					text += ")";
				} else {
					text = body;
				}

				if (audioItem.shouldShowUri()) {
					if (text.length() > 0) {
						text += " ";
					}
					text += audioItem.getUri();
				}
			} else {
				String alt = audioItem.getUri();
				if (alt != null && alt.length() > 0) {
					text = audioItem.getUri();
				}
			}
		}
		return getString(R.string.listening_to, text);
	}

	/**
	 * Runs its checks in order: external storage is mounted, a playlist exists, the item is valid,
	 * the item is not a live stream, and for ringtones the device has telephony. The first failing
	 * check shows a toast. Otherwise SetRingtoneService is started with the item, folder and type.
	 * describeType throws for any type other than the three RingtoneManager types.
	 */
	private void setAsSound(int position, int type) {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (playlist != null) {
				AudioItem sound = null;
				if (playlist.isValidIndex(position)) {
					sound = playlist.getItem(position);
				}
				if (sound != null) {
					if (sound.getType().isLiveStream()) {
						String msg = getString(R.string.unable_to_set_live_stream,
								describeType(type));
						Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
					} else {
						if (!hasTelephony()
								&& type == RingtoneManager.TYPE_RINGTONE) {
							Toast.makeText(this,
									R.string.unable_to_set_ringtone_on_wifi,
									Toast.LENGTH_LONG).show();
						} else {
							Intent intent = new Intent(this,
									SetRingtoneService.class);
							intent.putExtra(
									"com.Pelnotix.Music.Radio.Online.SetRingtoneService.AUDIO_ITEM", sound);
							intent.putExtra(
									"com.Pelnotix.Music.Radio.Online.SetRingtoneService.AUDIO_FOLDER",
									playlist.getFolder());
							intent.putExtra(
									"com.Pelnotix.Music.Radio.Online.SetRingtoneService.RINGTONE_TYPE",
									type);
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
			String msg = getString(
					R.string.unable_to_set_no_external_storage,
					describeType(type));
			Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the manager service to load the saved JSON list, passing maxAgeMillis through
	 * unchanged. The answer arrives at the playlist receiver as PLAYLIST_LOADED or
	 * PLAYLIST_NOT_LOADED.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		String listFileName = "Radio94505_playlist.json";
		Intent intent = new Intent(
				"com.Pelnotix.Music.Radio.Online.Radio94505.PlaylistManager.action.LOAD", null,
				this,
				Radio94505_PlaylistManager.class);
		intent.putExtra("com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.FILENAME", listFileName);
		intent.putExtra("com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}

	/**
	 * Creates the adapter on first use and afterwards swaps its playlist. It then restores the
	 * scroll position written by savePreferences, defaulting to row 0 at offset 0.
	 */
	void updateListView(ListView lv) {
		if (lv != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist,
						R.layout.audio_list_row_radio94505));
			} else {
				PlaylistAdapter verseAdapter = (PlaylistAdapter) getListAdapter();
				if (verseAdapter != null) {
					verseAdapter.setPlaylist(playlist);
				}
			}
			SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
			if (prefs != null) {
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}

			// On first launch, start playing when the service is idle or holds another playlist.
			if (needsInitialSync && playlist != null && audioService != null) {
				Playlist playlistInUse = audioService.getPlaylist();
				boolean listSynchronized = playlist.isSameAs(playlistInUse);
				// Starts track 0 when the service is idle, or when the service has a track from a
				// list that is not the same as this one. The flag is then cleared either way, so
				// this happens at most once per fresh start. If the service is not yet bound, the
				// flag waits for a later call.
				if (audioService.isIdle() || (audioService.hasTrack() && !listSynchronized)) {
					playTrack(0);
				}
				needsInitialSync = false;
			}
		}
	}

	private final Handler handler = new Handler();

	/**
	 * Clears the in-flight markers, then delivers the result on the handler's thread. The handler
	 * is created with the activity, so this may be called from a background task.
	 */
	void postTrackInfo(AudioItem item, ItemResult result) {
		currentTask = null;
		pendingItem = null;
		if (handler != null) {
			handler.post(new PostTrackInfoRunnable(this, item, result));
		}
	}

	/**
	 * With a non-empty result, the title gains the stream's song title after a blank line, and the
	 * shoutcast block lists status, listeners, peak, maximum and bitrate, one per line. Otherwise
	 * only the item title is kept. Artist, album and year are always cleared, so onPrepareDialog
	 * hides those sections.
	 */
	final void fillTrackInfo(AudioItem item, ItemResult result) {
		if (result != null && result != ItemResult.empty()) {
			String newline = System.getProperty("line.separator");
			if (result.getSongTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + newline + newline + result.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}
			trackInfoShoutcast = new StringBuilder()
					.append(result.getStatus() != 0 ? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline)).append(newline)
					.append(getString(R.string.metadata_current_listeners,
							result.getCurrentListeners(), result.getUniqueListeners())).append(newline)
					.append(getString(R.string.metadata_peak_listeners,
							result.getPeakListeners())).append(newline)
					.append(getString(R.string.metadata_max_listeners,
							result.getMaxListeners())).append(newline)
					.append(getString(R.string.metadata_bitrate,
							result.getBitrate())).toString();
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
	 * Applies the mode to both the screen's list and the service's list, then stores its name
	 * under PLAYLIST_MODE. A toast is shown only for a non-empty message, so menu callers pass
	 * null.
	 */
	private void setPlaylistMode(PlaylistMode mode, String msg) {
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
		}
		Playlist playlist2 = null;
		if (audioService != null) {
			playlist2 = audioService.getPlaylist();
		}
		if (playlist2 != null) {
			playlist2.setPlaylistMode(mode);
		}
		SharedPreferences prefs = getSharedPreferences(
				"com.Pelnotix.Music.Radio.Online.AudioActivity",
				Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor ed = prefs.edit();
			if (ed != null) {
				ed.putString("PLAYLIST_MODE", mode.name());
				ed.commit();
			}
		}
		if (msg != null && msg.length() > 0) {
			showToast(msg);
		}
	}

	/**
	 * Follows the same pattern for repeat, but goes through the service itself rather than its
	 * list. The stored REPEAT_MODE value is what the repeat indicator click reads back.
	 */
	private void setRepeatMode(RepeatMode mode, String msg) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		SharedPreferences prefs = getSharedPreferences(
				"com.Pelnotix.Music.Radio.Online.AudioActivity",
				Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor ed = prefs.edit();
			if (ed != null) {
				ed.putString("REPEAT_MODE", mode.name());
				ed.commit();
			}
		}
		if (msg != null && msg.length() > 0) {
			showToast(msg);
		}
	}

	void updatePlayPauseButtons(boolean state) {
		// Play and pause are never visible together. Pause shows only when state is true and the
		// service is playing this screen's list, so a true state for another list still shows
		// play.
		boolean isPlaying = state && isPlayingPlaylist();
		if (playButton == null) {
			playButton = ((ImageButton) findViewById(R.id.play));
		}
		if (playButton != null) {
			if (isPlaying) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = ((ImageButton) findViewById(R.id.pause));
		}
		if (pauseButton != null) {
			if (isPlaying) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * True only when the cache service is bound, the URI is non-empty and the cache file for that
	 * URI exists on disk.
	 */
	final boolean isCached(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getFilePath(uri)).exists();
	}

	boolean isNewTrackHtml(String html) {
		// A null value never counts as new.
		return html != null && !html.equals(lastTrackHtml);
	}

	/**
	 * Marks the position as current, hands the playlist to the service and sends a play intent
	 * with the track index. The item is read from the adapter, so the adapter must already be set.
	 * When the service is not bound, nothing is sent.
	 */
	void playTrack(int position) {
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}

		AudioItem item = (AudioItem) getListAdapter().getItem(position);
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoResume(false);

			Intent intent = new Intent(audioService.getPlayAction(), null,
					this,
					audioService.getClass());
			intent.putExtra("com.Pelnotix.Music.Radio.Online.extra.TRACK_INDEX", position);
			startService(intent);
			// Dropping the view reference makes refreshPlaybackUi below write the now-playing text
			// again.
			trackTitleView = null;
			if (!bound) {
				bindRequested = true;
				bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
			} else {
				refreshPlaybackUi();
			}
		}
	}

	// Hands a freshly loaded playlist to the service, keeping its current track where possible.
	final void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist current = audioService.getPlaylist();
			// When the service holds no list, the new list is handed over as it is.
			if (current != null) {
				Playlist.prepare();
				// If the service's list equals the screen's list, only the playback state is
				// copied. Otherwise, a service list that is not the same as the new one makes the
				// method return without touching the service.
				if (!current.isEqualTo(playlist)) {
					if (!current.isSameAs(newPlaylist)) {
						return;
					}
					// The stored index is trusted only when its item matches the service's current
					// item. Otherwise the item is looked up in the new list, first by item and
					// then by URI. If neither lookup matches, the index is -1 and the new list's
					// index is left unchanged.
					int index = current.getCurrentIndex();
					if (index == -1 || !AudioItem.isSame(current.getItem(index), audioService.getCurrentItem())) {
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
				newPlaylist.setPlaybackState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

	/**
	 * Reuses one Toast instance, so each new message replaces the text of the same toast.
	 */
	private void showToast(String msg) {
		if (msg != null && msg.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(msg);
				toast.show();
			}
		}
	}

	private String describeType(int type) {
		String text;
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			text = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			text = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			text = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return text;
	}

	void setTimeText(String msg) {
		if (timeView == null) {
			timeView = ((TextView) findViewById(R.id.time_current));
		}
		if (timeView != null) {
			timeView.setText(msg);
		}
	}

	/**
	 * Records the text in statusText even when the view is missing, so the receivers' comparisons
	 * and the saved state still see it.
	 */
	final void setTrackTitle(String title) {
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = ((TextView) findViewById(R.id.track_title));
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	/**
	 * Acts only once the time view has been looked up by setTimeText. It stops the blinking and
	 * makes the clock visible.
	 */
	final void showTime() {
		if (controller != null && timeView != null) {
			controller.stopBlinking();
			timeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Starts blinking instead of hiding the view, leaving visibility to the controller.
	 */
	final void hideTime() {
		if (controller != null) {
			controller.startBlinking();
		}
	}

	final void resetProgress() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setTimeText("0:00");
	}

	/**
	 * Builds a list for the folder without resource arrays and stores it in the manager's static
	 * holder. It then asks the manager to fill the list from the four arrays and save it
	 * afterwards, and the result returns as PLAYLIST_EXPANDED. If the builder returns null, an
	 * error toast is shown and the current list is redisplayed.
	 */
	final void expandPlaylist() {
		int fileRes = R.array.Radio94505_track_files;
		int titleRes = R.array.Radio94505_track_titles;
		int descRes = R.array.Radio94505_track_descriptions;
		int typeRes = R.array.Radio94505_track_types;
		String folder = "Radio94505";
		String fileName = folder + "/radio_playlist_464002_378700_94505";
		String listFileName = "Radio94505_playlist.json";
		Playlist newList = null;

		Intent intent = new Intent(
				"com.Pelnotix.Music.Radio.Online.Radio94505.PlaylistManager.action.EXPAND",
				null,
				getApplicationContext(),
				Radio94505_PlaylistManager.class);
		PlaylistExpander creator = new PlaylistExpander(this);
		newList = creator
				.setFolder(fileName)
				.setExpandPolicy(ExpandPolicy.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF)
				.setOwner(getClass().getName())
				.build();
		if (newList != null) {
			Radio94505_PlaylistManager.setCurrentPlaylist(newList);
			intent.putExtra("com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.FILES_RES_ID", fileRes);
			intent.putExtra("com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.TITLES_RES_ID", titleRes);
			intent.putExtra("com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.DESCRIPTIONS_RES_ID", descRes);
			intent.putExtra("com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.TRACK_TYPES_RES_ID", typeRes);
			intent.putExtra("com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.FILENAME", listFileName);
			intent.putExtra("com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

			startService(intent);
			showProgressIndicator();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			updateListView(getListView());
		}
	}

	// The mode comes from the playlist, then the service, and otherwise defaults to sequential.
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
	 * Stores the first visible row and its pixel offset. Example: row 12 scrolled 30 px up gives
	 * listIndex 12 and listTop -30, which updateListView passes to setSelectionFromTop. Playback
	 * state and index are saved only when a list exists.
	 */
	private void savePreferences() {
		int index = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();

		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();

			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlaybackState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	final boolean isPlayingPlaylist() {
		// The central test for whether service events and controls concern this screen's list.
		return audioService != null && playlist != null && playlist
				.isSameAs(audioService.getPlaylist());
	}

	private boolean hasTelephony() {
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// A missing TelephonyManager counts as having telephony. Only PHONE_TYPE_NONE counts as
		// absent.
		return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Prefers the service's now-playing text, unless it is the no-track string, and adds the item
	 * URI when allowed. Without a loaded track it uses the label of the list's current item. If
	 * the text is still empty, it falls back to the station name.
	 */
	private Intent createShareIntent() {
		String shortText = "";
		if (audioService != null && audioService.hasTrack()) {
			String radioTitle = audioService.getNowPlayingText();
			if (radioTitle != null && radioTitle.length() > 0 && !radioTitle
					.equals(getString(R.string.no_track))) {
				shortText = getString(R.string.listening_to, radioTitle);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.shouldShowUri()) {
				if (shortText.length() > 0) {
					shortText = shortText + " ";
				}
				shortText = shortText + item.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			shortText = buildNowPlayingLabel(playlist.getCurrentItem());
		}

		if (shortText.length() == 0) {
			shortText = getString(R.string.listening_to, ActivityUtils.getStationName(
					this,
					themeId));
		}

		Intent intent = new Intent("android.intent.action.SEND");
		intent.setType("text/plain");
		intent.putExtra("android.intent.extra.TEXT", shortText);

		return intent;
	}

	/**
	 * When the refresh item does not exist yet, the request is recorded so that
	 * onCreateOptionsMenu can show it later.
	 */
	private void showProgressIndicator() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshPending = false;
		} else {
			refreshPending = true;
		}
	}

	final void hideProgressIndicator() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		refreshPending = false;
	}

	/**
	 * Only touches the UI while the service is playing this screen's list. The title is written
	 * only when the title view reference is null, which playTrack and onStop arrange. A position
	 * of -1 shows 0:00.
	 */
	final void refreshPlaybackUi() {
		if (audioService != null && isPlayingPlaylist()) {
			boolean hasTrack = audioService.hasTrack();
			if (hasTrack) {
				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}
				int position = audioService.getPosition();
				if (position != -1) {
					setTimeText(TimeFormatter.format(position));
				} else {
					setTimeText("0:00");
				}
				if (audioService.isPlaying() && timeView != null) {
					// Each call made while the service is playing posts the updater once more.
					timeView.postDelayed(positionUpdater, 1000);
				}
			} else {
				setTimeText("0:00");
			}
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	/**
	 * Publishes the list through the manager's static holder before sending the SAVE request,
	 * because the intent carries only the file name.
	 */
	final void savePlaylist() {
		String listFileName = "Radio94505_playlist.json";
		Intent intent = new Intent(
				"com.Pelnotix.Music.Radio.Online.Radio94505.PlaylistManager.action.SAVE", null,
				this,
				Radio94505_PlaylistManager.class);
		intent.putExtra("com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.FILENAME", listFileName);
		Radio94505_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	@Override
	public void onBackPressed() {
		AdManager.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		if (v != null) {
			int resId = v.getId();
			if (resId == R.id.play) {
				if (audioService != null) {
					// Play hands the screen's list to the service first, then starts at the list's
					// current index, or at 0 when there is no list.
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent intent = new Intent(audioService.getPlayAction(), null,
							this,
							audioService.getClass());
					intent.putExtra("com.Pelnotix.Music.Radio.Online.extra.TRACK_INDEX", playlist != null ? playlist
							.getCurrentIndex() : 0);
					intent.putExtra("com.Pelnotix.Music.Radio.Online.extra.PLAYER_TYPE", 3);
					startService(intent);
				}
			} else if (resId == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(), null,
							this,
							audioService.getClass());
					startService(intent);
				}
			} else if (resId == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null,
							this,
							audioService.getClass());
					startService(intent);
				}
			} else if (resId == R.id.prev) {
				// With the service on another list, prev and next only move this list's cursor and
				// redraw the rows, and nothing plays.
				if (isPlayingPlaylist()) {
					Intent intent = new Intent(audioService.getPreviousAction(), null,
							this,
							audioService.getClass());
					startService(intent);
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
			} else if (resId == R.id.next) {
				if (isPlayingPlaylist()) {
					Intent intent = new Intent(audioService.getNextAction(), null,
							this,
							audioService.getClass());
					startService(intent);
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
			} else if (resId == R.id.indicator_shuffle_box) {
				// Toggles between sequential and shuffle based on the mode getPlaylistMode
				// reports, with a toast for each.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, getString(
							R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(
							R.string.audio_shuffle_is_off));
				}
			} else if (resId == R.id.indicator_repeat_box) {
				// The current mode is read from the saved setting, defaulting to OFF.
				RepeatMode mode = RepeatMode.valueOf(getSharedPreferences(
						"com.Pelnotix.Music.Radio.Online.AudioActivity",
						Context.MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
				// Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF. An unknown saved name
				// makes valueOf throw.
				switch (mode) {
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK, getString(
							R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS, getString(
							R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF, getString(
							R.string.repeat_is_off));
					break;
				default:
					break;
				}
			}
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		// The item id holds the adapter position, as added in onCreateContextMenu, and the group
		// id holds the action. An id of -1 goes straight to the superclass.
		int position = item.getItemId();
		if (position != -1) {
			position += listOffset;
			switch (item.getGroupId()) {
			case MENU_RINGTONE:
				if (ringtoneMenuEnabled) {
					setAsSound(position, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case MENU_NOTIFICATION:
				if (notificationMenuEnabled) {
					setAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case MENU_ALARM:
				if (alarmMenuEnabled) {
					setAsSound(position, RingtoneManager.TYPE_ALARM);
				}
				break;

			case MENU_SHARE:
				if (shareMenuEnabled) {
					Intent sendIntent = null;
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null) {
							String stats = buildNowPlayingLabel(audioItem);
							String content = stats;
							// When the label comes out empty, the station name is shared instead.
							if (content.length() == 0) {
								String appName = ActivityUtils.getStationName(this,
										themeId);
								content = getString(R.string.listening_to,
										appName);
							}
							sendIntent = new Intent(android.content.Intent.ACTION_SEND);
							sendIntent.setType("text/plain");
							sendIntent
									.putExtra(android.content.Intent.EXTRA_TEXT,
											content);
						} else {
							Toast.makeText(this,
									R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this,
								R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
					if (sendIntent != null) {
						startActivity(sendIntent);
					}
				}
				break;

			case MENU_SETCURRENT:
				playTrack(position);
				break;

			case MENU_INFO:
				if (playlist != null) {
					AudioItem verse = playlist.getItem(position);
					if (verse != null) {
						verse.getType().isLiveStream();
						pendingItem = verse;
						// The fetch itself starts in onPrepareDialog for this dialog, which reads
						// pendingItem.
						showDialog(DIALOG_LOADING_METADATA);
					}
				}
				break;

			case MENU_PLAY:
				playTrack(position);
				break;

			case MENU_PAUSE:
				if (audioService != null && playlist != null) {
					Playlist listInUse = audioService.getPlaylist();
					// Pause and stop act only when the service is playing this list and the chosen
					// row is its current track.
					boolean playlistInUse = playlist.isSameAs(listInUse) && playlist
							.isCurrentIndex(position);
					if (playlistInUse) {
						audioService.refresh();
						audioService.setAutoResume(false);
						Intent intent = new Intent(audioService.getPauseAction(),
								null,
								this,
								audioService.getClass());
						startService(intent);
					}
				}
				break;

			case MENU_STOP:
				if (audioService != null && playlist != null) {
					Playlist listInUse = audioService.getPlaylist();
					boolean playlistInUse = playlist.isSameAs(listInUse) && playlist
							.isCurrentIndex(position);
					if (playlistInUse) {
						audioService.refresh();
						audioService.setAutoResume(false);
						Intent intent = new Intent(audioService.getStopAction(),
								null,
								this,
								audioService.getClass());
						startService(intent);
					}
				}
				break;

			case MENU_RESET:
				if (audioService != null && playlist != null) {
					Playlist listInUse = audioService.getPlaylist();
					boolean playlistInUse = playlist.isSameAs(listInUse) && playlist
							.isCurrentIndex(position);
					// When the row is the current track, the service is rewound and the cached
					// position is zeroed. For any other row only the cached resume position is
					// zeroed, which needs the cache service to be bound.
					boolean success = false;
					if (playlistInUse) {
						audioService.refresh();
						audioService.setAutoResume(false);
						audioService.rewind();
						if (audioCacheService != null) {
							audioCacheService.setPosition(playlist.getItemUri(position),
									0);
						}
						success = true;
					} else if (audioCacheService != null) {
						audioCacheService.setPosition(playlist.getItemUri(position), 0);
						success = true;
					}

					if (success) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;

			case MENU_CACHE:
				if (playlist != null) {
					AudioItem verse = playlist.getItem(position);
					// Live streams and non-downloadable items are skipped. With no bound cache
					// service, the request goes out as a DOWNLOAD intent, and AUTOPLAY is true for
					// cache and false for prefetch.
					if (verse != null && verse.isDownloadable() && !verse.getType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.download(verse.getUri(),
									false, true);
						} else {
							Intent intent = new Intent(
									"com.Pelnotix.Music.Radio.Online.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra(
									"com.Pelnotix.Music.Radio.Online.extra.FROM_URI", verse
											.getUri());
							intent.putExtra(
									"com.Pelnotix.Music.Radio.Online.extra.AUTOPLAY",
									true);
							startService(intent);
						}
					}
				}
				break;
			case MENU_PREFETCH:
				if (playlist != null) {
					AudioItem verse = playlist.getItem(position);
					if (verse != null && verse.isDownloadable() && !verse.getType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.download(verse.getUri(),
									false, false);
						} else {
							Intent intent = new Intent(
									"com.Pelnotix.Music.Radio.Online.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra(
									"com.Pelnotix.Music.Radio.Online.extra.FROM_URI", verse
											.getUri());
							intent.putExtra(
									"com.Pelnotix.Music.Radio.Online.extra.AUTOPLAY",
									false);
							startService(intent);
						}
					}
				}
				break;
			case MENU_ABORT:
				if (playlist != null && audioCacheService != null) {
					AudioItem verse = playlist.getItem(position);
					if (verse != null) {
						audioCacheService.cancelDownload(verse.getUri());
					}
				}
				break;
			case MENU_PRUNE:
				if (playlist != null) {
					AudioItem verse = playlist.getItem(position);
					// Deletes directly through the bound cache service, or otherwise sends a
					// DELETE intent to start it.
					if (verse != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteCachedFile(verse.getUri());
						} else {
							Intent intent = new Intent(
									"com.Pelnotix.Music.Radio.Online.AudioCache.action.DELETE",
									null, getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra(
									"com.Pelnotix.Music.Radio.Online.extra.FROM_URI", verse
											.getUri());
							startService(intent);
						}
					}
				}
				break;

			default:
				return super.onContextItemSelected(item);
			}
			return true;
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * Context-menu group ids, which are compared against item group ids and not item ids.
	 */
	private static final int MENU_ALARM = 3;
	private static final int MENU_ABORT = 13;
	private static final int MENU_INFO = 6;
	private static final int MENU_PLAY = 14;
	private static final int MENU_PAUSE = 16;
	private static final int MENU_STOP = 17;
	private static final int MENU_RESET = 18;
	private static final int MENU_CACHE = 11;
	private static final int MENU_PREFETCH = 12;
	private static final int MENU_NOTIFICATION = 2;
	private static final int MENU_RINGTONE = 1;
	static final int MENU_SETCURRENT = 15;
	private static final int MENU_SHARE = 4;
	private static final int MENU_PRUNE = 19;
	/**
	 * Dialog ids for showDialog. They share some values with the menu groups but are a separate
	 * set of ids.
	 */
	private static final int DIALOG_LOADING_METADATA = 3;
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_LOADING_IMAGE = 0;
	/**
	 * Both connections receive this activity, so their callbacks can update its service fields.
	 */
	private ServiceConnection audioCacheConnection = new AudioCacheServiceConnection(this);
	private ServiceConnection audioConnection = new AudioServiceConnection94505(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);
		// The control strip is inflated into a ViewStub. If inflation yields nothing, the stub is
		// hidden.
		ViewStub contentView = (ViewStub) findViewById(R.id.music_controls);
		if (contentView != null) {
			contentView.setLayoutResource(R.layout.radio_controls);
			contentView.setInflatedId(-1);
			View parent = contentView.inflate();
			if (parent == null) {
				contentView.setVisibility(View.GONE);
			} else {
				TextView titleView = (TextView) parent
						.findViewById(R.id.track_title);
				if (titleView != null) {
					try {
						// A colour parse failure is ignored and leaves the default text colour.
						int color = android.graphics.Color.parseColor("#bebebe");
						titleView.setTextColor(color);
					} catch (IllegalArgumentException e) {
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

		if (themeId == -1) {
			themeId = ActivityUtils.getThemeId(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			boolean titleBar = false;
			String theme = themeHelper.getScreenTitle(this, "list");
			ActivityUtils.setupActionBar(actionBar, titleBar, theme);
			ActivityUtils.applyTheme(this, actionBar, themeId);
		}

		ListView lv = getListView();
		registerForContextMenu(lv);

		boolean infoTaskRunning = false;
		// Restores the info-dialog fields, the status title and the flags for the refresh action.
		// A restored pendingItem counts as a fetch still running.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastTrackHtml = savedInstanceState.getString("LastBad7Html");
			String message = "got mLastBad7Html: " + lastTrackHtml;
			pendingItem = (AudioItem) savedInstanceState
					.getParcelable("GettingTrackInfo");
			if (pendingItem != null) {
				infoTaskRunning = true;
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
			refreshPending = savedInstanceState.getBoolean(
					"StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState
					.getBoolean("PlaylistIsExpandable");
		}
		needsInitialSync = (savedInstanceState == null);

		boolean fromStrings = false;
		int typesRes = R.array.Radio94505_track_types;
		// While the manager is already loading, no new request is made, and the list arrives later
		// through the playlist receiver.
		boolean loading = Radio94505_PlaylistManager.isLoading(this);
		if (!loading) {
			// Expandable resources go through the manager. Any others are built directly from the
			// resource arrays and shown at once.
			fromStrings = Playlist.isExpandable(this, typesRes,
					R.array.Radio94505_track_files);
			playlistExpandable = fromStrings;
			boolean fileSet = fromStrings;
			if (fileSet) {
				needRefreshAction = true;
				boolean patience = false;
				// On a plain start, a day's worth of milliseconds (86,400,000) is passed as the
				// maximum age. While track info is showing or being fetched, 0 is passed.
				if (!showingTrackInfo && !infoTaskRunning) {
					patience = true;
				}
				long maxTime = 0;
				if (patience) {
					maxTime = 1000 * 60 * 60 * 24;
				}
				loadPlaylist(maxTime);
			} else {
				int fileRes = R.array.Radio94505_track_files;
				int titleRes = R.array.Radio94505_track_titles;
				int descRes = R.array.Radio94505_track_descriptions;
				String fileName = "Radio94505/radio_playlist_464002_378700_94505";

				PlaylistExpander creator = new PlaylistExpander(this);
				playlist = creator.setFolder(fileName)
						.setResources(this, fileRes, titleRes, descRes, typesRes)
						.setExpandPolicy(ExpandPolicy.AUTOMATIC)
						.setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF)
						.setOwner(getClass().getName()).build();
				updateListView(lv);
			}
		} else {
			// On a fresh start during loading, the refresh action is still enabled when the
			// resources are expandable.
			if (savedInstanceState == null) {
				fromStrings = Playlist.isExpandable(this, typesRes,
						R.array.Radio94505_track_files);
				playlistExpandable = fromStrings;
				needRefreshAction = playlistExpandable;
			}
			// Shows progress when an expansion is already running.
			if (Radio94505_PlaylistManager.isExpanding(this)) {
				showProgressIndicator();
			}
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		View contentLayout = findViewById(R.id.contentLayout);
		AdManager.setup(this, (LinearLayout) contentLayout);

		AppTracker.track(this);

		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// Entries use the group id as the action and the adapter position as the item id.
		// onContextItemSelected adds listOffset back to that position.
		int position = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem verse = playlist.getItem(position);
			if (verse != null) {
				menu.setHeaderTitle(verse.getTitle());
				menu.add(MENU_INFO, info.position, 0,
						R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			// The ringtone entry also requires telephony.
			if (ringtoneMenuEnabled && hasTelephony()) {
				menu.add(MENU_RINGTONE, info.position, 0,
						R.string.audio_context_menu_ringtone);
			}
			if (notificationMenuEnabled) {
				menu.add(MENU_NOTIFICATION, info.position, 0,
						R.string.audio_context_menu_notification_sound);
			}
			if (alarmMenuEnabled) {
				menu.add(MENU_ALARM, info.position, 0,
						R.string.audio_context_menu_alarm_sound);
			}
			if (shareMenuEnabled) {
				menu.add(MENU_SHARE, info.position, 0,
						R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflaterIcs = getSupportMenuInflater();
		inflaterIcs.inflate(R.menu.radio_list_options_menu, menu);

		MenuItem item;
		// The share provider's intent is built once here, from the playback state at the time the
		// menu is created.
		if (shareActionEnabled) {
			item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider provider = (ShareActionProvider) item
						.getActionProvider();
				if (provider != null) {
					String historyFile = "share_history.xml";
					provider.setShareHistoryFileName(historyFile);
					Intent intent = createShareIntent();
					provider.setShareIntent(intent);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		inflaterIcs.inflate(R.menu.default_options_menu, menu);

		// Keeps the refresh item so that pending progress requests can be shown on it.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshPending) {
				showProgressIndicator();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_LOADING_IMAGE:
			dialog = DialogFactory.create(this);
			break;
		case DIALOG_TRACK_INFO: {
			LayoutInflater inflater = LayoutInflater.from(this);
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok,
							new TrackInfoOkListener(this))
					.setOnCancelListener(new TrackInfoCancelListener(this))
					.create();
			break;
		}
		// Shown as an indeterminate progress dialog. The fetch for pendingItem starts in
		// onPrepareDialog.
		case DIALOG_LOADING_METADATA:
			dialog = new ProgressDialog(this);
			((ProgressDialog) dialog).setMessage(getString(
					R.string.getting_track_info));
			((ProgressDialog) dialog).setIndeterminate(true);
			dialog.setOnCancelListener(new FetchCancelListener(this));
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	protected void onDestroy() {
		AdManager.onDestroy(this);

		super.onDestroy();

		AudioService als = audioService;
		// Cancels the running info fetch, so no result is posted to this destroyed screen.
		if (currentTask != null) {
			currentTask.cancel(true);
			currentTask = null;
		}

		pendingItem = null;

		audioService = null;

		if (albumArtView != null) {
			albumArtView.setImageDrawable(null);
			albumArtView.setBackgroundDrawable(null);
			albumArtView = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Converts the adapter position into a playlist index before playing.
		int index = position + listOffset;
		if (index >= 0) {
			playTrack(index);
		}
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		int itemId = item.getItemId();

		switch (itemId) {
		case R.id.stop:
			if (audioService != null) {
				Intent intent = new Intent(audioService.getStopAction(), null,
						this,
						audioService.getClass());
				startService(intent);
			}
			result = true;
			break;

		case R.id.refresh: {
			// Refresh saves the scroll position first, then rebuilds the list through the manager.
			savePreferences();
			expandPlaylist();
			result = true;
			break;
		}
		case R.id.share: {
			Intent sendIntent = createShareIntent();
			startActivity(sendIntent);
			result = true;
			break;
		}

		case R.id.shuffle_mode_on:
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			// Returning false lets ActivityUtils and the superclass also handle the shuffle items.
			result = false;
			break;

		case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			result = false;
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

		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService service = audioService;
			}
			Toast.makeText(this, R.string.no_current_track,
					Toast.LENGTH_LONG)
					.show();
			result = true;
			break;

		default:
			break;
		}
		// Items not handled here go to ActivityUtils and then to the superclass.
		return result || ActivityUtils.handleOptionsItem(this, item)
				|| super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		AdManager.onPause(this);

		super.onPause();

		// Saves the scroll position on every pause, so updateListView can restore it later.
		savePreferences();
		retainingInstance = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// For the info dialog, each section shows its heading, divider and text only when its
		// field is non-empty. For the metadata dialog, this method starts the fetch for
		// pendingItem.
		if (id == DIALOG_TRACK_INFO) {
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

				View artistHeading = trackInfoView
						.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView) trackInfoView
						.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artistText != null) {
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (artistText != null) {
						artistText.setVisibility(View.GONE);
					}
				}

				View albumHeading = trackInfoView
						.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView) trackInfoView
						.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (albumText != null) {
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}
					if (albumText != null) {
						albumText.setVisibility(View.GONE);
					}
				}

				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView) trackInfoView
						.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (yearText != null) {
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					if (yearText != null) {
						yearText.setVisibility(View.GONE);
					}
				}

				View shoutcastHeading = trackInfoView
						.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView
						.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView) trackInfoView
						.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (shoutcastText != null) {
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}
					if (shoutcastText != null) {
						shoutcastText.setVisibility(View.GONE);
					}
				}

				View descriptionHeading = trackInfoView
						.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView
						.findViewById(R.id.description_line);
				TextView descriptionText = (TextView) trackInfoView
						.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription
						.length() > 0) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (descriptionText != null) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						ScrollView scrollView = (ScrollView) trackInfoView
								.findViewById(R.id.scrollview);
						if (scrollView != null) {
							scrollView
									.post(new ScrollToBottomRunnable(this,
											scrollView));
						}
					}
				} else {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.GONE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);
					}
					if (descriptionText != null) {
						descriptionText.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == DIALOG_LOADING_METADATA) {
			final AudioItem verse = pendingItem;
			if (verse != null) {
				if (verse.getType().isLiveStream()) {
					final String html = verse.getUri();
					// A live stream's metadata is fetched in the background only when its URI
					// differs from lastTrackHtml. A repeated URI gets an empty result at once.
					if (isNewTrackHtml(html)) {
						pendingItem = verse;
						TrackLoadListener94505 callback = new TrackLoadListener94505(
								this,
								verse);
						MetadataTask2 task = new MetadataTask2(callback);
						currentTask = task;
						task.execute(new String[] { html });
					} else {
						postTrackInfo(verse, ItemResult.empty());
					}
				} else {
					pendingItem = verse;

					TrackInfoListener94505 callback = new TrackInfoListener94505(
							this,
							verse);
					// An asset item opens a descriptor under the playlist folder, so folder F and
					// URI a.mp3 give F/a.mp3. If opening fails, the fetch markers are cleared and
					// an error runnable is posted.
					boolean loadFromAssets = verse.isAsset();
					if (loadFromAssets) {
						MetadataTask task = new MetadataTask(
								callback);
						currentTask = task;
						try {
							String uri = verse.getUri();
							String folder = playlist != null ? playlist.getFolder() : "Radio94505/radio_playlist_464002_378700_94505";
							if (folder != null && !"".equals(folder)) {
								uri = folder + '/' + uri;
							}
							AssetManager assets = getAssets();
							AssetFileDescriptor afd = assets
									.openFd(uri);
							task.execute(new AssetFileDescriptor[] { afd });
						} catch (IOException e) {
							e.printStackTrace();
							currentTask = null;
							pendingItem = null;
							if (handler != null) {
								handler.post(new MetadataErrorRunnable(
										this,
										verse));
							}
						}
					} else {
						// Any other item is read from its URI by a background task.
						StreamLoadTask task = new StreamLoadTask(
								callback);
						currentTask = task;
						task.execute(new String[] { verse.getUri() });
					}
				}
			} else {
				// With no item to fetch, a runnable is posted instead of a fetch.
				if (handler != null) {
					handler.post(new NullItemRunnable(this));
				}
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

		// Applies only to expandable lists. It re-expands when the manager reports EXPANDED,
		// reloads with a one-day age limit when it reports SAVED, and does nothing for other
		// statuses.
		if (playlistExpandable) {
			AdManager.onRestart();

			PlaylistStatus status = Radio94505_PlaylistManager
					.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				long patience = 1000 * 60 * 60 * 24;
				loadPlaylist(patience);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		// Kept until onResume, which applies the state to the list view once and then drops it.
		listState = state.getParcelable("listState");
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
		// Marks that the activity is being kept across a configuration change. onPause resets the
		// flag.
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// These keys must match the ones read in onCreate. The info dialog's scroll offset is
		// saved only while the dialog is showing.
		super.onSaveInstanceState(outState);

		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);

		if (pendingItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingItem);
		}
		outState.putString("LastBad7Html", lastTrackHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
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
		outState.putBoolean("StartProgressWhenActionReady", refreshPending);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();

		AdManager.onStart(this);

		ActivityUtils.updateActionBar(getSupportActionBar(), themeId);

		playerMode = PodcastPreferences.getDefaultPlayMode(this);

		// Binding and receiver registration are guarded against repeats. onStop unregisters and
		// nulls the receivers, so each start registers fresh ones.
		if (!bound && !bindRequested) {
			bindRequested = true;
			Intent intent = new Intent(
					"com.Pelnotix.Music.Radio.Online.audio.action.START", null, this, AudioService.class);
			// The bind intent starts the service with the START action if it is not already
			// running.
			intent.putExtra("com.Pelnotix.Music.Radio.Online.extra.PLAYER_TYPE", 3);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}

		if (audioReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.Pelnotix.Music.Radio.Online.broadcast.STATE_CHANGED");
			filter
					.addAction("com.Pelnotix.Music.Radio.Online.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter
					.addAction("com.Pelnotix.Music.Radio.Online.broadcast.POSITION_CHANGED");
			filter
					.addAction("com.Pelnotix.Music.Radio.Online.broadcast.TRACK_CHANGED");
			filter.addAction(
					"com.Pelnotix.Music.Radio.Online.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			audioReceiver = new Radio94505$AudioServiceReceiver(this);
			if (audioReceiver != null) {
				registerReceiver(audioReceiver, filter);
			}
		}
		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.Pelnotix.Music.Radio.Online.SetRingtoneService.RINGTONE_SET");
			filter
					.addAction("com.Pelnotix.Music.Radio.Online.SetRingtoneService.ERROR");

			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Radio94505$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}
		if (playlistReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.Pelnotix.Music.Radio.Online.Radio94505.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter
					.addAction("com.Pelnotix.Music.Radio.Online.Radio94505.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter
					.addAction("com.Pelnotix.Music.Radio.Online.Radio94505.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter
					.addAction("com.Pelnotix.Music.Radio.Online.Radio94505.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter
					.addAction("com.Pelnotix.Music.Radio.Online.Radio94505.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Radio94505$PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, filter);
			}
		}
		// Redraws at once in case the service was already bound before this start.
		refreshPlaybackUi();
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Saves the list unless the manager is already saving it.
		if (playlistExpandable && !Radio94505_PlaylistManager.isSaving(this)) {
			savePlaylist();
		}
		if (metadataTask != null) {
			metadataTask.cancel(true);
			metadataTask = null;
		}
		// Unbinding resets both binding flags, so the next onStart binds again.
		if (bound) {
			unbindService(audioConnection);
			bound = false;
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
		// Drops cached views, so they are looked up again after a restart, and so
		// refreshPlaybackUi writes the title anew.
		trackTitleView = null;
		seekBar = null;

		hideProgressIndicator();

		AdManager.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService als = audioService;
	}
}
