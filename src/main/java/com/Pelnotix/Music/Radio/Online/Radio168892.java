/*
 * A list activity that shows a station playlist built from resource arrays and controls playback
 * in a bound AudioService. When the arrays need expansion, onCreate asks
 * Radio168892_PlaylistManager to load a saved JSON copy; otherwise it builds the playlist directly
 * with PlaylistExpander. The manager answers through broadcasts that PlaylistManagerReceiver turns
 * into restoreList and syncPlayerPlaylist calls. onStart binds the service and registers three
 * receivers, and onStop saves the playlist, unbinds the service and unregisters the receivers.
 * Playback commands go to the service as startService intents whose actions come from the service.
 * The track info feature runs a progress dialog that starts a background task, and callbacks fill
 * the trackInfo fields that the info dialog shows and saved state keeps.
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
import android.text.format.DateUtils;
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
 * Radio player activity: shows the station playlist, controls AudioService
 * playback and offers ringtone, share and track info actions per track.
 */
public class Radio168892 extends SherlockListActivity implements View.OnClickListener { 

	// ---------------------------------------------------------
	// constants

	/** Dialog IDs. */
	private static final int COPYRIGHT_DIALOG = 0;
	/**
	 * showDialog IDs: the progress dialog starts the metadata fetch in onPrepareDialog, and the
	 * info dialog shows the trackInfo fields.
	 */
	private static final int TRACK_INFO_DIALOG = 2;
	private static final int TRACK_INFO_PROGRESS_DIALOG = 3;

	/** Track context menu group IDs. */
	private static final int SET_RINGTONE_ID = 1;
	/**
	 * The group ID selects the action in onContextItemSelected; onCreateContextMenu passes the row
	 * position as the item ID, and positionOffset is added to it to get the playlist index.
	 */
	private static final int SET_NOTIFICATION_ID = 2;
	private static final int SET_ALARM_ID = 3;
	private static final int SHARE_ID = 4;
	private static final int SHOW_TRACK_INFO_ID = 6;
	private static final int DOWNLOAD_NOW_ID = 11;
	private static final int DOWNLOAD_LATER_ID = 12;
	private static final int CANCEL_DOWNLOAD_ID = 13;
	private static final int PLAY_TRACK_ID = 14;
	private static final int PLAY_CURRENT = 15;
	private static final int PAUSE_ID = 16;
	private static final int STOP_CURRENT_ID = 17;
	private static final int RESTART_TRACK_ID = 18; 
	private static final int DELETE_ID = 19;

	/**
	 * Bundle key used to save the first line of a bad HTML response page
	 * for the current stream.
	 */
	private static final String KEY_LAST_BAD7_HTML = "LastBad7Html";

	/**
	 * Bundle key used to save the AudioItem whose track info is being
	 * retrieved.
	 */
	private static final String KEY_GETTING_TRACK_INFO = "GettingTrackInfo";

	/**
	 * Saved flag that tells whether the track info dialog was showing, so its contents can be
	 * restored after recreation.
	 */
	private static final String KEY_SHOWING_TRACK_INFO = "ShowingTrackInfo";
	
	/** Bundle keys for track info. */
	private static final String KEY_TRACK_INFO_TITLE = "TrackInfoTitle";
	private static final String KEY_TRACK_INFO_ALBUM = "TrackInfoAlbum";
	private static final String KEY_TRACK_INFO_ARTIST = "TrackInfoArtist";
	private static final String KEY_TRACK_INFO_YEAR = "TrackInfoYear";
	private static final String KEY_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
	private static final String KEY_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";

	/**
	 * Saved scroll offset of the track info dialog's scroll view, read back in onCreate with 0 as
	 * the default.
	 */
	private static final String KEY_TRACK_INFO_SCROLLY = "TrackInfoScrollY";
	
	/** Bundle key used to save the ListView's state. */
	private static final String KEY_LISTSTATE = "listState";

	//! Bundle keys for action bar controls.
	private static final String KEY_NEED_PROGRESS = "StartProgressWhenActionReady";
	/**
	 * Saved flag that tells whether the options menu keeps its refresh item.
	 */
	private static final String KEY_NEED_REFRESH = "NeedRefreshAction";

	//! Bundle keys for playlist expansion.
	private static final String KEY_PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";

	/**
	 * Saved copy of statusText, re-applied to the track title view in onCreate.
	 */
	private static final String KEY_STATUS_TEXT = "StatusText";

	/**
	 * File name passed with every LOAD, SAVE and EXPAND request to the playlist manager.
	 */
	private static final String SAVED_PLAYLIST_FILENAME = "Radio168892_playlist.json";

	/**
	 * Folder given to PlaylistExpander; it is also the asset path prefix for track info when no
	 * playlist exists yet.
	 */
	private static final String PLAYLIST_PATH = "Radio168892/radio_playlist_464002_378700_168892";

	/**
	 * Preferences file that stores PLAYLIST_MODE and REPEAT_MODE; the list position goes to the
	 * activity's own getPreferences file.
	 */
	private static final String AUDIO_PREFERENCES_NAME = "com.Pelnotix.Music.Radio.Online.AudioActivity";

	//---------------------------------------------------------
	// static fields

	private static boolean initialized = !false;

	/*
	 * Helper used to get theme-specific resources.
	 */
	private static ActivityHelper themeHelper = new ActivityHelper();

	// ---------------------------------------------------------
	// fields

	private Radio168892$PlaylistManagerReceiver playlistReceiver; // handles notifications from the playlist manager
	/**
	 * Cancelled and cleared in onStop.
	 */
	private RadioPlayerCacheSyncTaskV1 loadTask;

	/**
	 * Inflated once in onCreateDialog; onPrepareDialog fills it and onSaveInstanceState reads its
	 * scroll offset.
	 */
	private View trackInfoView;
	
	/**
	 * Field used to save the scrollY value when the track info dialog is
	 * destroyed.
	 */
	int trackInfoScrollY;

	/** Fields used to save track info so it can be restored onPrepareDialog. */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;

	/** The item whose track info is being retrieved. */
	AudioItem pendingItem;
	/**
	 * The running metadata task; it is cleared when results or errors are scheduled and cancelled
	 * in onDestroy.
	 */
	TrackInfoTask infoTask;

	/**
	 * Field used to save the first line of a bad HTML response page for the
	 * current stream.
	 */
	volatile String lastBad7Html;

	/**
	 * True when Playlist.isExpandable reports that the resource arrays must be expanded. It
	 * chooses the load path in onCreate, the save in onStop and the reload in onRestart.
	 */
	private boolean playlistExpandable;
	/**
	 * True only for a creation without saved state. restoreList uses it to start playback once,
	 * then clears it.
	 */
	boolean initialSync;
	private boolean retainingConfig; // determine whether to reload list

	// Used to save state in the Activity.onSaveInstanceState().
	private Parcelable listState;

	//! Action bar controls.
	private MenuItem refreshItem;
	private boolean refreshPending; // queue use of progress icon startup
	private boolean needRefreshAction; // true if a refresh action is needed

	boolean showingTrackInfo; // track info dialog state

	/**
	 * Added to adapter positions to turn them into playlist indexes in the click and context menu
	 * handlers.
	 */
	private int positionOffset; // needed to support context menu selection

	/**
	 * The activity's copy of the station list; the service may hold a different object, so code
	 * compares the two with isSameAs.
	 */
	Playlist playlist;
	PodcastFolderHelper downloadFolderHelper;
	/**
	 * Set to null in onStop and looked up again by resetPosition; callers check it for null.
	 */
	SeekBar seekBar;
	TextView timeCurrentView;
	private TextView trackTitleView;
	private ImageView albumArtView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	/**
	 * Mirror of the text in the track title view; it is saved in the bundle and compared with the
	 * no-track string by the audio receiver.
	 */
	String statusText;

	/**
	 * Null until the service connection supplies it and again after onDestroy; almost every use
	 * checks for null first.
	 */
	AudioService audioService;
	private Radio168892$AudioServiceReceiver audioReceiver; // handles notifications from AudioService
	boolean rememberPosition;
	AudioCacheService cacheService;
	boolean pendingRestore; // true while the cache service is connected
	private Radio168892$SetRingtoneReceiver ringtoneReceiver; // handles notifications from SetRingtoneService

	// Used to save the current theme for display in the song status message.
	int themeId = -1;

	/**
	 * Refreshed from PodcastPreferences in every onStart; being static, it is shared by all
	 * instances.
	 */
	private static PlayerType playerType = PlayerType.STREAM;

	/** The default play mode read in onStart; the service connection hands it to the player. */
	static PlayerType getSavedPosition() { return playerType; }

	/**
	 * A single Toast reused by showMessage, so a new message replaces the text on screen instead
	 * of queueing another toast.
	 */
	private Toast toast = null;

	/*
	 * Fields used to prevent calling bindService more than once before
	 * onServiceConnected is called.
	 */
	boolean serviceBound = false;
	private boolean serviceRequested = false;

	/** Ringtone settings, specific to app but not content or service. */
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	/**
	 * These flags control both the entries added in onCreateContextMenu and the actions taken in
	 * onContextItemSelected.
	 */
	private boolean shareEnabled = true;
	/**
	 * Decides whether onCreateOptionsMenu keeps the share action provider or removes the share
	 * item.
	 */
	private boolean showShareAction = false;

	boolean playRequested = false;

	/**
	 * Created with the activity on the main thread, so runnables posted from the metadata
	 * callbacks run on the UI thread.
	 */
	private final Handler uiHandler = new Handler();
	private int displayRotation = -1;

	private ServiceConnection audioConnection = new AudioServiceConnectionAlt(this);
	private ServiceConnection cacheConnection = new CacheServiceConnectionAlt(this);
	/**
	 * Drives the blinking of the time label used while playback is paused; timeUpdater is posted
	 * one second ahead by updateNowPlaying.
	 */
	ProgressHelper progressTimer = new ProgressHelper(new BlinkRunnableAlt(this));
	Runnable timeUpdater = new ProgressUpdateRunnableAlt(this);

	/**
	 * Builds the "listening to" text for one item. The title gets a parenthesised tail of
	 * whichever of artist, album and year are non-empty, and the URI is added after a space when
	 * the item asks for it. With no title the label is the URI alone, or empty.
	 */
	private String buildTrackLabel(final AudioItem audioItem) {
		String label = "";
		if (audioItem != null) {
			String title = audioItem.getTitle();
			if (title != null && title.length() > 0) {
				String artist = audioItem.getArtist();
				String album = audioItem.getAlbum();
				String year = audioItem.getYear();
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				// Tag the title with artist, album and/or year as needed 
				if (hasArtist || hasAlbum || hasYear) {
					// Example: title "Song", artist "A", album empty, year "1999" gives "Song (A,
					// 1999)"; with only album "B" it gives "Song (B)".
					label = title + " (";
					if (hasArtist) {
						label += artist;
						if (hasAlbum) {
							label += ", " + album;
						}
						if (hasYear) {
							label += ", " + year;
						}
					}
					else if (hasAlbum) {
						label += album;
						if (hasYear) {
							label += ", " + year;
						}
					}
					else if (hasYear) {
						label += year;
					}
					label += ")";
				}
				else {
					label = title;
				}
				// Append the item's URI when the item asks for it.
				if (audioItem.shouldShowUri()) {
					if (label.length() > 0) {
						label += " ";
					}
					label += audioItem.getUri();
				}
			}
			else {
				// Without a title only the URI is used, and the shouldShowUri append is skipped,
				// so the URI never appears twice.
				title = audioItem.getUri();
				if (title != null && title.length() > 0) {
					label = audioItem.getUri();
				}
			}
		}
		// Even an empty label is passed into the listening_to format.
		return getString(R.string.listening_to, label);
	}

	/**
	 * Asks SetRingtoneService to install one track as ringtone, notification or alarm sound. The
	 * checks run in order: external storage mounted, playlist present, valid index, not a live
	 * stream, and telephony present for the ringtone type. Results arrive as broadcasts to
	 * SetRingtoneReceiver. typeLabel throws on an unknown type, so type must be one of the three
	 * RingtoneManager constants even on the error paths.
	 */
	private void setRingtone(final int trackIndex, final int type) {
		// Does the device have external storage available?
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				final AudioItem audioItem = playlist.isValidIndex(trackIndex) ? playlist.getItem(trackIndex)
						: null;
				if (audioItem != null) {
					if (audioItem.getType().isLiveStream()) {
						Toast.makeText(
								this,
								getString(R.string.unable_to_set_live_stream,
										typeLabel(type)), Toast.LENGTH_LONG).show();
					}
					else if ( !hasPhoneService() 
							  && type == RingtoneManager.TYPE_RINGTONE ) {
					    Toast.makeText(
                                this,
                                R.string.unable_to_set_ringtone_on_wifi, 
                                Toast.LENGTH_LONG ).show();
                    }
					else {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.Pelnotix.Music.Radio.Online.SetRingtoneService.AUDIO_ITEM", audioItem);
						intent.putExtra("com.Pelnotix.Music.Radio.Online.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.Pelnotix.Music.Radio.Online.SetRingtoneService.RINGTONE_TYPE", type);
						startService(intent);
					}
				}
				else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			}
			else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
						.show();
			}
		}
		else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, typeLabel(type)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Starts a LOAD request for the saved JSON playlist. The reply arrives as PLAYLIST_LOADED, or
	 * as PLAYLIST_NOT_LOADED, which makes PlaylistManagerReceiver expand the list from resources.
	 * onCreate passes a day, or 0 when it is restoring the track info dialog.
	 */
	private void loadPlaylist(final long maxAgeMilliSecs) {
		// Ask the playlist manager to load the playlist from a saved JSON file.
		Intent intent = new Intent("com.Pelnotix.Music.Radio.Online.Radio168892.PlaylistManager.action.LOAD", null, this,
		    Radio168892_PlaylistManager.class);
		intent.putExtra("com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.FILENAME", SAVED_PLAYLIST_FILENAME);
		intent.putExtra("com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliSecs);
		startService(intent);
	}

	/**
	 * Binds the current playlist to the list's adapter, creating the adapter the first time, and
	 * restores the scroll position saved by saveListPosition. The list argument is only checked
	 * for null; the selection is set through getListView.
	 */
	void restoreList(final ListView list) {
		if (list != null) {
		  if (getListAdapter() == null) {
			  setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio168892));
		  }
		  else {
			  PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
			  if (adapter != null) {
			    adapter.setPlaylist(playlist);
			  }
		  }

		  final SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
		  if (preferences != null) {
			  final int index = preferences.getInt("listIndex", 0);
			  final int top = preferences.getInt("listTop", 0);
			  getListView().setSelectionFromTop(index, top);
		  }
		  // Start playback once per creation lifecycle if the player is idle
		  // or busy with another playlist.
		  if (initialSync && playlist != null && audioService != null) {
			  boolean playerOnPlaylist = playlist.isSameAs(audioService.getPlaylist());
			  if (audioService.isIdle()
			          || audioService.hasTrack() && !playerOnPlaylist) {
			          playTrack(0);
		      }
		      initialSync = false;
		  }
		}
	}

	/**
	 * Clears the task and pending item before posting, so a later onSaveInstanceState no longer
	 * records a fetch in progress.
	 */
	void scheduleMetadata(final AudioItem item, final ItemResult details) {
		infoTask = null;
		pendingItem = null;
		if (uiHandler != null) {
			// Schedule display of the results on the main thread.
			uiHandler.post(new TrackLoadedRunnableAlt(this, item, details));
		}
	}

	/** Stores the track info of the given item and its stream metadata. */
	void setTrackInfo(final AudioItem item, final ItemResult details) {
		// ItemResult.empty() marks "no metadata", so the dialog then shows only the item title and
		// an empty server section.
		if (details != null && details != ItemResult.empty()) {
			// Example: item title "Station" and song "Tune" give "Station", two separators, then
			// "Tune". The server block lists online or offline (status non-zero means online),
			// current and unique listeners, peak, maximum and bitrate, one per line.
			final String separator = System.getProperty("line.separator");
			if (details.getSongTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + separator + separator + details.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}
			trackInfoShoutcast = new StringBuilder()
					.append(details.getStatus() != 0 ? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline)).append(separator)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(details.getCurrentListeners()),
							Integer.valueOf(details.getUniqueListeners()))).append(separator)
					.append(getString(R.string.metadata_peak_listeners,
							Integer.valueOf(details.getPeakListeners()))).append(separator)
					.append(getString(R.string.metadata_max_listeners,
							Integer.valueOf(details.getMaxListeners()))).append(separator)
					.append(getString(R.string.metadata_bitrate,
							Integer.valueOf(details.getBitrate()))).toString();
		} else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		// Artist, album and year are always emptied, so onPrepareDialog hides those sections for
		// every item.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	/**
	 * Applies the mode to both the activity's playlist and the service's playlist, which may be
	 * different objects, stores it as PLAYLIST_MODE and shows the optional message.
	 */
	private void setPlaylistMode(final PlaylistMode mode, final String statusStr) {
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
		}
		// This local shadows the field, so the lines below touch only the service's playlist.
		Playlist playlist = null;
		if (audioService != null) {
			playlist = audioService.getPlaylist();
		}
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
		}
		SharedPreferences preferences = getSharedPreferences(
				AUDIO_PREFERENCES_NAME, Context.MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				// commit writes synchronously, so a following read of AUDIO_PREFERENCES_NAME sees
				// the new value.
				editor.commit();
			}
		}
		if (statusStr != null && statusStr.length() > 0) {
			showMessage(statusStr);
		}
	}

	/**
	 * Sets the repeat mode on the service and on the playlist and stores it as REPEAT_MODE, which
	 * the repeat button in onClick reads back to pick the next mode.
	 */
	private void setRepeatMode(final RepeatMode mode, final String statusStr) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		SharedPreferences preferences = getSharedPreferences(
				AUDIO_PREFERENCES_NAME, Context.MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if (statusStr != null && statusStr.length() > 0) {
			showMessage(statusStr);
		}
	}

	/**
	 * Shows pause and hides play only when on is true and the service is playing this playlist;
	 * otherwise play shows. Example: on is true but the service holds another list, so the play
	 * button stays visible.
	 */
	void updatePlayButtons(final boolean on) {
		final boolean timerState = on && isPlayingPlaylist();
		 
		if ( playButton == null ) playButton = (ImageButton) findViewById( R.id.play );
		if (playButton != null) {
			if (timerState) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if ( pauseButton == null ) pauseButton = (ImageButton) findViewById( R.id.pause );
		if (pauseButton != null) {
			if (timerState) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/** Returns true if the given page line differs from the last bad one. */
	boolean isNewStatus(final String status) {
		boolean newHtml = false;
		if (status != null) {
			newHtml = !status.equals(lastBad7Html);
		}
		return newHtml;
	}

	/** Returns true if the given URI has a cached file. */
	boolean isCached(final String uri) {
		return cacheService != null && uri != null && uri.length() > 0
				&& new File(cacheService.getFilePath(uri)).exists();
	}

	/**
	 * Moves the playlist to index, hands the playlist to the service and sends a play intent with
	 * TRACK_INDEX. The adapter must already be set, since the item is looked up through
	 * getListAdapter. With audioService null only the index changes.
	 */
	void playTrack(final int index) {
		 if (playlist != null) {
		     playlist.setCurrentIndex(index);
		 }
		AudioItem item = (AudioItem) getListAdapter().getItem(index);

		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoResume(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, this,
					audioService.getClass());
			intent.putExtra("com.Pelnotix.Music.Radio.Online.extra.TRACK_INDEX", index);
			startService(intent);

			// Clearing the view reference makes the next updateNowPlaying reload the status text,
			// because updateNowPlaying only sets the text when this reference is null.
			trackTitleView = null;

			// The service object can exist while the binding is gone; the play intent is then
			// reused to bind, and the display refresh waits for the connection.
			if (!serviceBound) {
				serviceRequested = true;
				bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
			} else {
				updateNowPlaying();
			}
		}
	}

	/** Synchronizes the player with the given playlist. */
	void syncPlayerPlaylist(final Playlist loaded) {
		if (audioService != null && loaded != null) {
			Playlist original = audioService.getPlaylist();
			if (original != null) {
				Playlist.prepare();
				if (!original.isEqualTo(playlist)) {
					if (!original.isSameAs(loaded)) {
						// A different list returns early, leaving the service on its own playlist
						// without setPlaylist or refresh.
						return;
					}
					int index = original.getCurrentIndex();
					// Example: the old index 3 still points at the playing item, so 3 is used.
					// With index -1 and the playing item at position 5 of the loaded list by URI,
					// index 5 is used.
					if (index == -1 || !AudioItem.isSame(original.getItem(index), audioService.getCurrentItem())) {
						AudioItem current = audioService.getCurrentItem();
						if (current != null) {
							index = loaded.indexOf(current);
							if (index == -1) {
								index = loaded.indexOfUri(current.getUri());
							}
						} else {
							index = -1;
						}
					}
					// An index of -1, or one out of range, leaves the loaded list's own current
					// index.
					if (loaded.isValidIndex(index)) {
						loaded.setCurrentIndex(index);
					}
				}
				loaded.setPlaybackState(audioService.getState());
			}
			// Make the player use the updated playlist.
			audioService.setPlaylist(loaded);
			audioService.refresh();
		}
	}

	/**
	 * Ignores null or empty text, so callers can pass null to skip the message.
	 */
	private void showMessage(final String message) {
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
	 * Maps a RingtoneManager type to its label and throws IllegalArgumentException for any other
	 * value.
	 */
	private String typeLabel(final int type) {
		String typeName = "";
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			typeName = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			typeName = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			typeName = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return typeName;
	}

	void setTimeText(final String timeStr) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(timeStr);
		}
	}

	/**
	 * statusText is recorded even when the view is missing, so saved state and the receivers still
	 * see the latest text.
	 */
	final void setStatusText(final String statusStr) {
		statusText = statusStr;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(statusStr);
		}
	}

	/**
	 * Rebuilds the playlist from resources through the playlist manager. A PlaylistExpander
	 * template with the current mode and repeat OFF is given to the manager before the EXPAND
	 * intent starts, and a progress icon shows until PlaylistManagerReceiver hides it on
	 * PLAYLIST_EXPANDED or an ERROR_EXPANDING status. If build returns null, the list is redrawn
	 * with the existing playlist after a toast.
	 */
	final void expandPlaylist() {
		    Intent i = new Intent("com.Pelnotix.Music.Radio.Online.Radio168892.PlaylistManager.action.EXPAND", null,
		    		getApplicationContext(), Radio168892_PlaylistManager.class);
			PlaylistExpander expander = new PlaylistExpander(this);
			Playlist expanded = expander
				 .setFolder(PLAYLIST_PATH)
				 .setExpandPolicy( ExpandPolicy.AUTOMATIC )
				 .setPlaylistMode( currentPlaylistMode() )
				 .setRepeatMode( RepeatMode.OFF )
				 .setOwner( getClass().getName() )
				 .build();
		
			if (expanded != null) {
				Radio168892_PlaylistManager.setCurrentPlaylist(expanded);
				// Let the playlist manager expand the resource arrays into the
				// playlist and save it as JSON.
				i.putExtra("com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.FILES_RES_ID", R.array.Radio168892_track_files);
				i.putExtra("com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio168892_track_titles);
				i.putExtra("com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio168892_track_descriptions);
				i.putExtra("com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio168892_track_types);
				i.putExtra("com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.FILENAME", SAVED_PLAYLIST_FILENAME);
				i.putExtra("com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
				startService(i);
				showProgress();
			}
			else {
				Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show(); 
				ListView list = getListView();
				restoreList( list );
			}
	}

	/**
	 * Returns the playlist's mode, else the player's mode, else SEQUENTIAL.
	 */
	final PlaylistMode currentPlaylistMode() {
		PlaylistMode result = null; 
		if (result == null) {
			if (playlist != null) {
				result = playlist.getPlaylistMode();
			} else if (audioService != null) {
				result = audioService.getPlaylistMode();
			} 
			else {
				result = PlaylistMode.SEQUENTIAL;
			}
		}
		return result;
	}

	/**
	 * Saves the first visible row and its top offset in pixels, plus the playback state and
	 * current track. Example: row 12 scrolled 30 px above the top saves 12 and -30, which
	 * restoreList feeds to setSelectionFromTop. Called from onPause and before a refresh.
	 */
	private void saveListPosition() {
		final int index = getListView().getFirstVisiblePosition();
		final View view = getListView().getChildAt(0);
		int top = 0;
		if (view != null) {
			top = view.getTop();
		}
		SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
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

	/**
	 * False whenever the service is not connected or plays a different list, which is why callers
	 * guarded by it can use audioService without a null check.
	 */
	final boolean isPlayingPlaylist() {
		boolean result = false;
		if (audioService != null) {
			result = (playlist != null) && (playlist.isSameAs(audioService.getPlaylist()));
		}
		return result;
	}

	/**
	 * A missing TelephonyManager counts as having a phone; only PHONE_TYPE_NONE counts as none.
	 */
	private boolean hasPhoneService() {
		final TelephonyManager telephonyService = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyService == null || telephonyService.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Builds the share text in order of preference: the service's now-playing text unless it is
	 * the no-track string, plus the item URI when shown; otherwise the label of the playlist's
	 * current item; and when that yields nothing, the station name.
	 */
	private Intent createShareIntent() {
		// Get the current track profile.
		String profile = "";
		if (audioService != null && audioService.hasTrack()) {
			String nowPlaying = audioService.getNowPlayingText();
			if (nowPlaying != null && nowPlaying.length() > 0
					&& !nowPlaying.equals(getString(R.string.no_track))) {
				profile = getString(R.string.listening_to, nowPlaying);
			}
			AudioItem audioItem = audioService.getCurrentItem();
			if (audioItem != null && audioItem.shouldShowUri()) {
				if (profile.length() > 0) {
					profile += " ";
				}
				profile += audioItem.getUri();
			}
		}
		else if ( playlist != null && playlist.getCurrentIndex() != -1 ) {
			AudioItem audioItem = playlist.getCurrentItem();
			profile = buildTrackLabel(audioItem);
		}
		if (profile.length() == 0) {
			profile = getString(R.string.listening_to,
					ActivityUtils.getStationName(this, themeId));
		}
		// Return an intent to provide the profile to share providers.
		Intent result = new Intent(Intent.ACTION_SEND);
		result.setType("text/plain");
		result.putExtra(Intent.EXTRA_TEXT, profile);
		return result;
	}

	/**
	 * Before the options menu exists, refreshItem is null, so the request is kept in
	 * refreshPending and onCreateOptionsMenu repeats it.
	 */
	private void showProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshPending = false;
		} else {
			refreshPending = true;
		}
	}

	/**
	 * Also cancels a deferred request, so a menu created later does not show the spinner.
	 */
	final void hideProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		refreshPending = false;
	}

	/** Makes the time display steady and visible. */
	void stopBlinking() {
		if (progressTimer != null && timeCurrentView != null) {
			progressTimer.stopBlinking();
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	/** Lets the time display blink. */
	void startBlinking() {
		if (progressTimer != null) {
			progressTimer.startBlinking();
		}
	}

	/** Resets the seek bar and the time display. */
	void resetPosition() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setTimeText("0:00");
	}

	/**
	 * Refreshes the now-playing display only when the service plays this playlist. The status text
	 * is reloaded only when trackTitleView is null, as after playTrack or onStop. A position of -1
	 * shows 0:00, and while playing the time updater is scheduled one second later.
	 */
	final void updateNowPlaying() {
		if (audioService != null && isPlayingPlaylist()) {
			if (audioService.hasTrack()) {
				if ( trackTitleView == null ) {
					final String nowPlaying = audioService.getNowPlayingText(); 
					setStatusText( nowPlaying );
				}
				final int currentPosition = audioService.getPosition();
				if (currentPosition != -1) {
					setTimeText(TimeFormatter.format(currentPosition));
				} else {
					setTimeText("0:00");
				}
				if (audioService.isPlaying() && timeCurrentView != null) {
					timeCurrentView.postDelayed(timeUpdater, 1000);
				}
			} else {
				setTimeText("0:00");
			}
			boolean isPlaying = audioService.isPlaying();
			updatePlayButtons(isPlaying);
		}
	}

	/**
	 * The playlist is handed to the manager before the SAVE request; PlaylistManagerReceiver takes
	 * no action on the PLAYLIST_SAVED reply.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.Pelnotix.Music.Radio.Online.Radio168892.PlaylistManager.action.SAVE", null, this,
				Radio168892_PlaylistManager.class);
		intent.putExtra("com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.FILENAME", SAVED_PLAYLIST_FILENAME);
		Radio168892_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onBackPressed() {
		AdManager.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Handles the control buttons; onCreate registers this listener on play, pause and stop.
	 */
	@Override
	public void onClick(View view) {
		if (view != null) {
			final int viewId = view.getId();
			if (viewId == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();
					final Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					intent.putExtra("com.Pelnotix.Music.Radio.Online.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
					// Player type 3 matches the value onStart sends when binding.
					intent.putExtra("com.Pelnotix.Music.Radio.Online.extra.PLAYER_TYPE", 3);
					startService(intent);
				}
			} else if (viewId == R.id.pause) {
				if ( audioService != null ) {
					final Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
			} else if ( viewId == R.id.stop ) {
				if ( audioService != null ) {
					final Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
			} else if (viewId == R.id.prev) {
			    // If the service is on this list the service moves to the previous track;
			    // otherwise only the list's selection moves and the rows are redrawn.
			    if (isPlayingPlaylist()) {
                    final Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                else if (playlist != null) {
                    playlist.moveToPrevious();
                    final BaseAdapter playlistAdapter = (BaseAdapter) getListAdapter();
                    if (playlistAdapter != null) {
                        playlistAdapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
			} else if (viewId == R.id.next) {
			    if (isPlayingPlaylist()) {
                    final Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                else if (playlist != null) {
                    playlist.moveToNext(AdvanceReason.MANUAL);
                    final BaseAdapter playlistAdapter = (BaseAdapter) getListAdapter();
                    if (playlistAdapter != null) {
                        playlistAdapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
			} else if (viewId == R.id.indicator_shuffle_box) {
			    // Toggles between the two modes.
			    PlaylistMode currentMode = currentPlaylistMode();
                // Any mode other than SEQUENTIAL counts as shuffle on and switches to SEQUENTIAL.
                if (currentMode == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, 
                            getString(R.string.audio_shuffle_is_on));
                }
                else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, 
                            getString(R.string.audio_shuffle_is_off));
                }
			} else if (viewId == R.id.indicator_repeat_box) {
			    // Cycles off, one track and all tracks, starting from the stored repeat mode.
			    final SharedPreferences repeatPrefs = getSharedPreferences(AUDIO_PREFERENCES_NAME, Context.MODE_PRIVATE);
			    // Cycles from the stored preference, not from the playlist: OFF, then ONE_TRACK,
			    // then ALL_TRACKS, then OFF again. valueOf throws if the stored name is not a
			    // RepeatMode constant.
			    final RepeatMode mode = RepeatMode.valueOf(repeatPrefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
                switch(mode) {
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
		} // END if ( view != null )
	}

	/**
	 * Item ID -1 goes to the superclass. Every other item is the row position, offset into the
	 * playlist. Known groups return true even when their flag is off, and unknown groups return
	 * the superclass result directly.
	 */
	@Override
	public boolean onContextItemSelected(final android.view.MenuItem item) {
		boolean result = false;
		final int itemId = item.getItemId();
		if (itemId != -1) {
			final int index = positionOffset + itemId;
			switch (item.getGroupId()) {
			case SET_RINGTONE_ID:
				if (ringtoneEnabled) {
					setRingtone(index, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case SET_NOTIFICATION_ID:
				if (notificationEnabled) {
					setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case SET_ALARM_ID:
				if (alarmEnabled) {
					setRingtone(index, RingtoneManager.TYPE_ALARM);
				}
				break;
			case SHARE_ID:
				if (shareEnabled) {
					Intent intent = null;
					if (playlist != null) {
						final AudioItem selected = playlist.getItem(index);
						if (selected != null) {
							String nowPlaying = buildTrackLabel(selected);
							if (nowPlaying.length() == 0) {
								nowPlaying = getString(R.string.listening_to, ActivityUtils.getStationName(this, themeId));
							}
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
						}
						else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item,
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
			case SHOW_TRACK_INFO_ID:
				if (playlist != null) {
					final AudioItem item2 = playlist.getItem(index);
					if (item2 != null) {
						item2.getType().isLiveStream();
						pendingItem = item2;
						// pendingItem must be set before showDialog, because onPrepareDialog of
						// the progress dialog reads it to start the fetch.
						showDialog(TRACK_INFO_PROGRESS_DIALOG);
						// onPrepareDialog starts the track info task.
					}
				}
				break;
			case DOWNLOAD_NOW_ID:
				if (playlist != null) {
					AudioItem item2 = playlist.getItem(index);
					if (item2 != null
							&& item2.isDownloadable()
							&& !item2.getType().isLiveStream()) {
						if (cacheService != null) {
							// DOWNLOAD_NOW and DOWNLOAD_LATER differ only in this last argument,
							// and in the AUTOPLAY extra of the fallback intent: true here, false
							// for later.
							cacheService.download(item2.getUri(), false, true );
						}
						else {
							// Start download without waiting for a service binding
							Intent intent = new Intent("com.Pelnotix.Music.Radio.Online.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.Pelnotix.Music.Radio.Online.extra.FROM_URI", item2.getUri() );
							intent.putExtra("com.Pelnotix.Music.Radio.Online.extra.AUTOPLAY", true );
							startService(intent);
						}
					}
				}
				break;
			case DOWNLOAD_LATER_ID:
                if (playlist != null) {
                    AudioItem item2 = playlist.getItem(index);
                    if (item2 != null
                            && item2.isDownloadable()
                            && !item2.getType().isLiveStream()) {
                        if (cacheService != null) {
                            cacheService.download(item2.getUri(), false, false );
                        }
                        else {
                            // Start download without waiting for a service binding
                            Intent intent = new Intent("com.Pelnotix.Music.Radio.Online.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.Pelnotix.Music.Radio.Online.extra.FROM_URI", item2.getUri() );
                            intent.putExtra("com.Pelnotix.Music.Radio.Online.extra.AUTOPLAY", false );
                            startService(intent);
                        }
                    }
                }
                break;
			case CANCEL_DOWNLOAD_ID:
                if (playlist != null && cacheService != null) {
                    final AudioItem item2 = playlist.getItem(index);
                    if (item2 != null) {
                        cacheService.cancelDownload(item2.getUri());
                    }
                }
                break;
			case PLAY_TRACK_ID:
                playTrack(index);
                break;
			case PLAY_CURRENT:
                playTrack(index);
                break;
			case PAUSE_ID:
			    // Pauses only when index is the current track of the list the service is playing.
			    if (audioService != null && playlist != null
			    		&& playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                    audioService.refresh();
                    audioService.setAutoResume(false);
                    final Intent intent2 = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent2);
                }
				break;
			case STOP_CURRENT_ID:
                if (audioService != null && playlist != null
                		&& playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                    audioService.refresh();
                    audioService.setAutoResume(false);
                    final Intent intent2 = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent2);
                }
			    break;
			// On the playing track the service rewinds and the cached position resets to 0; on
			// another track only the cached position resets, which needs the cache service. The
			// list is redrawn only if either happened.
			case RESTART_TRACK_ID:
			    if (audioService != null && playlist != null) {
			        boolean refresh = false;
                    if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                        audioService.refresh();
				        audioService.setAutoResume(false);
                        audioService.rewind();
				        if (cacheService != null) {
				        	cacheService.setPosition(playlist.getItemUri(index), 0);
				        }
                        refresh = true;
				    }
			        else if (cacheService != null) {
			        	cacheService.setPosition(playlist.getItemUri(index), 0);
						refresh = true;
			        }
			        if (refresh) {
                        final BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
				}
				break;
			case DELETE_ID:
                if (playlist != null) {
                    final AudioItem item2 = playlist.getItem(index);
                    if (item2 != null) {
                        // With a bound cache service the file is deleted directly; otherwise a
                        // DELETE intent carries the URI.
                        if (cacheService != null) {
                            cacheService.deleteCachedFile(item2.getUri() );
                        }
                        else {
                            // Delete cached file without waiting for a service binding.
                            final Intent deleteIntent = new Intent("com.Pelnotix.Music.Radio.Online.AudioCache.action.DELETE", null, 
                                    getApplicationContext(),
                                    AudioCacheService.class);
                            deleteIntent.putExtra("com.Pelnotix.Music.Radio.Online.extra.FROM_URI", item2.getUri() );
                            startService(deleteIntent);
                        }
                    }
                }
                break;
			default:
				return super.onContextItemSelected(item);
			}
			result = true;
		}
		else {
			result = super.onContextItemSelected(item);
		}
		return result;
	}

	/**
	 * Inflates the control bar, wires the buttons and theme, restores saved fields, then gets a
	 * playlist. If the manager is already busy, the reply will come through the receiver.
	 * Expandable lists are loaded from JSON, and other lists are built and shown at once.
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		ViewStub controlStub = (ViewStub)findViewById(R.id.music_controls);
		if (controlStub != null) {
			controlStub.setLayoutResource(R.layout.radio_controls);
			controlStub.setInflatedId(View.NO_ID);
			View controls = controlStub.inflate();
			if (controls == null) {
				controlStub.setVisibility(View.GONE);
			}
			else {
				TextView trackNameView = (TextView) controls.findViewById(R.id.track_title);
				if (trackNameView != null) {
					try {
					    trackNameView.setTextColor(Color.parseColor("#bebebe"));
					}
					catch (IllegalArgumentException ex) {
						// nop
					}
				}
			}
		}
		if ( playButton == null ) playButton = (ImageButton) findViewById( R.id.play );
		if( playButton != null ) playButton.setOnClickListener( this );
		
		if ( pauseButton == null ) pauseButton = (ImageButton) findViewById( R.id.pause );
		if( pauseButton != null ) pauseButton.setOnClickListener( this );

		if ( stopButton == null ) stopButton = (ImageButton) findViewById( R.id.stop );
		if( stopButton != null ) stopButton.setOnClickListener( this );
		
		if ( themeId == -1 ) {
		    themeId = ActivityUtils.getThemeId(this);
		}
		ActionBar bar = getSupportActionBar();
		if (bar != null) {
			ActivityUtils.setupActionBar(bar, false,
					themeHelper.getScreenTitle(this, "list"));
			ActivityUtils.applyTheme(this, bar, themeId);
		}

		final ListView listView= getListView();
		registerForContextMenu(listView);

		boolean showTrackInfo;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean(KEY_SHOWING_TRACK_INFO);
			lastBad7Html = savedInstanceState.getString(KEY_LAST_BAD7_HTML);
			String logMessage = "got mLastBad7Html: " + lastBad7Html;
			pendingItem = (AudioItem) savedInstanceState.getParcelable(KEY_GETTING_TRACK_INFO);
			// A fetch in progress or a dialog that was showing both count as showing track info.
			showTrackInfo = pendingItem != null ? true : showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString(KEY_TRACK_INFO_TITLE);
			trackInfoAlbum = savedInstanceState.getString(KEY_TRACK_INFO_ALBUM);
			trackInfoArtist = savedInstanceState.getString(KEY_TRACK_INFO_ARTIST);
			trackInfoYear = savedInstanceState.getString(KEY_TRACK_INFO_YEAR);
			trackInfoShoutcast = savedInstanceState.getString(KEY_TRACK_INFO_SHOUTCAST);
			trackInfoDescription = savedInstanceState.getString(KEY_TRACK_INFO_DESCRIPTION);
			trackInfoScrollY = savedInstanceState.getInt(KEY_TRACK_INFO_SCROLLY, 0);
			statusText = savedInstanceState.getString(KEY_STATUS_TEXT);
			if (statusText != null) {
				// The controls are inflated by now, so setStatusText finds the track title view.
				setStatusText(statusText);
			}
			refreshPending = savedInstanceState.getBoolean(KEY_NEED_PROGRESS);
			needRefreshAction = savedInstanceState.getBoolean(KEY_NEED_REFRESH);
			playlistExpandable = savedInstanceState
					.getBoolean(KEY_PLAYLIST_IS_EXPANDABLE);
		} else {
			showTrackInfo = false;
		}
		initialSync = savedInstanceState == null;
		if (!Radio168892_PlaylistManager.isLoading(this)) {
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Radio168892_track_types,
					R.array.Radio168892_track_files);
			if (playlistExpandable) {
				// With track info to restore the maximum age is 0 instead of a day.
				needRefreshAction = true;
				// Load a saved list, then expand it if it's necessary.
				loadPlaylist(!showingTrackInfo && !showTrackInfo ? DateUtils.DAY_IN_MILLIS
						: 0L);
			} else {
				playlist = new PlaylistExpander(this).setFolder(PLAYLIST_PATH)
						.setResources(this, R.array.Radio168892_track_files,
								R.array.Radio168892_track_titles,
								R.array.Radio168892_track_descriptions,
								R.array.Radio168892_track_types)
						.setExpandPolicy(ExpandPolicy.AUTOMATIC)
						.setPlaylistMode(currentPlaylistMode() )
						.setRepeatMode(RepeatMode.OFF)
						.setOwner( getClass().getName() )
						.build();
				restoreList(listView);
			}
		} else {
			// Recomputed only on a fresh start; after recreation the saved bundle value is kept.
			if (savedInstanceState == null) {
				needRefreshAction = playlistExpandable = Playlist.isExpandable(this,
						R.array.Radio168892_track_types,
						R.array.Radio168892_track_files);
			}
			// Resumes the spinner for an expansion that is still running, for example across a
			// rotation.
			if (Radio168892_PlaylistManager.isExpanding(this)) {
				showProgress();
			}
		}
		
		// Lets the volume keys change the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		AdManager.setup(this, (LinearLayout) findViewById(R.id.contentLayout));
		AppTracker.track(this);

		// Find initial screen rotation.
        final Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
			displayRotation = display.getRotation();
        }
	}  // END onCreate

	/**
	 * Adds entries for a valid row only, using the row position as item ID and the action as
	 * group. The ringtone entry also requires telephony, and a null item gets the generic header
	 * with no track info entry.
	 */
	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View view,
			final ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		final int index = info.position + positionOffset;

		if (playlist != null && playlist.isValidIndex(index)) {
			AudioItem audioItem = playlist.getItem(index);
			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.getTitle());
				menu.add(SHOW_TRACK_INFO_ID, info.position, 0,
						R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneEnabled && hasPhoneService()) {
				menu.add(SET_RINGTONE_ID, info.position, 0,
						R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(SET_NOTIFICATION_ID, info.position, 0,
						R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(SET_ALARM_ID, info.position, 0,
						R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(SHARE_ID, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Called once per ID; onPrepareDialog then runs before each display and fills or starts the
	 * content.
	 */
	@Override
	protected Dialog onCreateDialog(final int id) {
		Dialog dialog = null;
		switch (id) {
		case COPYRIGHT_DIALOG:
			dialog = DialogFactory.create(this);
			break;
		case TRACK_INFO_DIALOG:
			LayoutInflater inflater = LayoutInflater.from(this);
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
			// The OK, cancel and progress cancel listeners get the activity, so they can reach its
			// track info state.
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new RadioPlayerDialogOkListenerV1(this))
					.setOnCancelListener(new RadioPlayerDialogCancelListenerV1(this))
					.create();
			break;

		case TRACK_INFO_PROGRESS_DIALOG:
			ProgressDialog pdialog = new ProgressDialog(this);
			dialog = pdialog;
			pdialog.setMessage(getString(R.string.getting_track_info));
			pdialog.setIndeterminate(true);
			pdialog.setOnCancelListener(new RadioPlayerTaskCancelListenerV1(this));
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	/**
	 * Builds the menu from two resources. The share intent is computed now, so it reflects the
	 * track at menu creation. The refresh item stays only when needRefreshAction is set, and a
	 * deferred spinner is applied now that the item exists.
	 */
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		final MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		if (showShareAction) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareProvider = (ShareActionProvider) shareItem
						.getActionProvider();
				if (shareProvider != null) {
					shareProvider
							.setShareHistoryFileName("share_history.xml");
					shareProvider.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			if (refreshPending) {
				showProgress();
			}
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels the metadata task and drops the service reference and album art drawables; unbinding
	 * from the service happens in onStop.
	 */
	@Override
	protected void onDestroy() {
		AdManager.onDestroy(this);
		super.onDestroy();
		final AudioService p = audioService;
		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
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
	protected void onListItemClick(final ListView list, View view, int position, long id) {
		final int index = positionOffset + position;
		if (index >= 0) {
			playTrack(index);
		}
		super.onListItemClick(list, view, position, id);
	}

	/**
	 * Shuffle items never set handled, so the return value comes from ActivityUtils or the
	 * superclass. Repeat items count as handled only when a playlist exists. goto_current_track
	 * always shows the no-current-track toast.
	 */
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean result = false;
		boolean handled = false;
		final int id = item.getItemId();

		switch (id) {
		case R.id.stop:
			if (audioService != null) {
				final Intent intent = new Intent(audioService.getStopAction(), null, this,
						audioService.getClass());
				startService(intent);
			}
			handled = true;
			break;
		case R.id.refresh:
			// Saves the scroll position first so that restoreList can return to it after the
			// re-expanded list arrives.
			saveListPosition();
			expandPlaylist();
			handled = true;
			break;
		case R.id.share:
			Intent intent = createShareIntent();
			startActivity(intent);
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
				final AudioService p = audioService;
			}
			Toast.makeText(this, R.string.no_current_track,
					Toast.LENGTH_LONG).show();
			handled = true;
			break;
		default:
			break;
		}
		if (handled || ActivityUtils.handleOptionsItem(this, item)
				|| super.onOptionsItemSelected(item)) {
			result = true;
		}
		return result;
	}

	@Override
	protected void onPause() {
		AdManager.onPause(this);
		super.onPause();
		// Runs on every pause, so the scroll position survives leaving the screen.
		saveListPosition();
		retainingConfig = false;
	}
	
	/**
	 * For the info dialog, each section (artist, album, year, server, description) is shown with
	 * its text or hidden with its heading and line when empty. For the progress dialog, a fetch
	 * starts that suits the pending item's kind, and a null item posts an error toast.
	 */
	@Override
	protected void onPrepareDialog(final int id, final Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == TRACK_INFO_DIALOG) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (titleView != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleView.setText(trackInfoTitle);
					}
					else {
						titleView.setText(getString(R.string.track_has_no_title));
					}
				}
				
				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistView = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artistView != null) {
						artistView.setText(trackInfoArtist);
						artistView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (artistView != null) {
						artistView.setVisibility(View.GONE);
					}
				}
				
				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumView = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (albumView != null) {
						albumView.setText(trackInfoAlbum);
						albumView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}
					if (albumView != null) {
						albumView.setVisibility(View.GONE);
					}
				}
				
				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearView = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (yearView != null) {
						yearView.setText(trackInfoYear);
						yearView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					if (yearView != null) {
						yearView.setVisibility(View.GONE);
					}
				}
				
				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (shoutcastView != null) {
						shoutcastView.setText(trackInfoShoutcast);
						shoutcastView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}
					if (shoutcastView != null) {
						shoutcastView.setVisibility(View.GONE);
					}
				}
				
				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionView = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (descriptionView != null) {
						descriptionView.setText(trackInfoDescription);
						descriptionView.setVisibility(View.VISIBLE);
						ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Posted to the scroll view's queue, so it runs after onPrepareDialog
							// returns.
							scrollView.post(new RadioPlayerScrollRunnableV1( this, scrollView ) );
						}
					}
				}
				else {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.GONE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);
					}
					if (descriptionView != null) {
						descriptionView.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == TRACK_INFO_PROGRESS_DIALOG) {
			final AudioItem item = pendingItem;
			if (item != null) {
				if (item.getType().isLiveStream()) {
					// Query the stream's metadata only for a page not already seen as bad.
					if (isNewStatus(item.getUri())) {
						pendingItem = item;
						final RadioPlayerItemCallbackV1 callback = new RadioPlayerItemCallbackV1(this, item);
						final MetadataTask2 task = new MetadataTask2(callback);
						infoTask = task;
						task.execute(new String[] { item.getUri() });
					} else {
						scheduleMetadata(item, ItemResult.empty());
					}
				} else {
					pendingItem = item;
					final RadioPlayerTrackInfoCallbackV1 callback = new RadioPlayerTrackInfoCallbackV1(this, item);

					if (item.isAsset()) {
						final MetadataTask task = new MetadataTask(callback);
						infoTask = task;

						try { 
						  String fileName = item.getUri();
						  String sharedDir = playlist != null ? playlist.getFolder() : PLAYLIST_PATH; 
						  // Example: folder "dir" and URI "a.mp3" open asset "dir/a.mp3"; an empty
						  // or null folder opens "a.mp3".
						  String path = sharedDir != null && !"".equals(sharedDir)
								  ? sharedDir + "/" + fileName : fileName;
						  task.execute(new AssetFileDescriptor[] { getAssets().openFd(path) });
						} catch (IOException exc) {
							exc.printStackTrace();
							// Clears the task state so the failed fetch is not saved or resumed,
							// then posts a toast on the UI thread.
							infoTask = null;
							pendingItem = null;
							if (uiHandler != null) {
								// Schedule a runnable to show toast.
								uiHandler.post(new RadioPlayerShowTrackRunnableV1(this, item));
							}
						}

					} else {
						final StreamLoadTask task = new StreamLoadTask(callback);
						infoTask = task;
						task.execute(new String[] { item.getUri() });
					}
				}
			} else {
				if (uiHandler != null) {
					// Schedule a runnable to show toast.
					uiHandler.post(new RadioPlayerTrackErrorToastRunnableV1(this));
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

    /**
     * Only for expandable playlists: a manager status of EXPANDED leads to expanding again, SAVED
     * to reloading with a one-day maximum age, and any other status to nothing.
     */
    @Override
    protected void onRestart() { 
        super.onRestart();
        if (playlistExpandable) {
            AdManager.onRestart();
            final PlaylistStatus status = Radio168892_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(DateUtils.DAY_IN_MILLIS);
            }
        }
    }

    @Override
	protected void onRestoreInstanceState(final Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Held until onResume applies it to the list view and clears it.
		listState = savedInstanceState.getParcelable(KEY_LISTSTATE);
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
	 * The pending item is saved only while a fetch is running. The scroll offset is captured only
	 * while the info dialog is showing, and onCreate otherwise reads 0.
	 */
	@Override
	public void onSaveInstanceState(final Bundle outState) { 
		super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
		outState.putParcelable(KEY_LISTSTATE, listState);
		if (pendingItem != null) {
			outState.putParcelable(KEY_GETTING_TRACK_INFO, pendingItem);
		}
		outState.putString(KEY_LAST_BAD7_HTML, lastBad7Html);
		outState.putBoolean(KEY_SHOWING_TRACK_INFO, showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt(KEY_TRACK_INFO_SCROLLY, trackInfoScrollY);
			}
		}
		outState.putString(KEY_TRACK_INFO_TITLE, trackInfoTitle);
		outState.putString(KEY_TRACK_INFO_ALBUM, trackInfoAlbum);
		outState.putString(KEY_TRACK_INFO_ARTIST, trackInfoArtist);
		outState.putString(KEY_TRACK_INFO_YEAR, trackInfoYear);
		outState.putString(KEY_TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
		outState.putString(KEY_TRACK_INFO_DESCRIPTION, trackInfoDescription);
		outState.putBoolean(KEY_NEED_PROGRESS, refreshPending);
		outState.putBoolean(KEY_NEED_REFRESH, needRefreshAction);
		outState.putBoolean(KEY_PLAYLIST_IS_EXPANDABLE, playlistExpandable);
		outState.putString(KEY_STATUS_TEXT, statusText);
	}

	/**
	 * Binds the service once, guarded by serviceBound and serviceRequested, and registers each
	 * receiver only if onStop has cleared it. The closing updateNowPlaying does nothing after a
	 * fresh creation, since the connection has not delivered the service yet.
	 */
	@Override
	protected void onStart() {
	  Intent intent;
	  super.onStart();
	  AdManager.onStart(this);
	  ActivityUtils.updateActionBar(getSupportActionBar(), themeId);
	  playerType = PodcastPreferences.getDefaultPlayMode(this);
	  if (!serviceBound && !serviceRequested) {
	      serviceRequested = true;
	      intent = new Intent("com.Pelnotix.Music.Radio.Online.audio.action.START", null, this, AudioService.class);
	      intent.putExtra("com.Pelnotix.Music.Radio.Online.extra.PLAYER_TYPE", 3 );
	      bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
	  }
	  
	  if (audioReceiver == null) {
		  final IntentFilter intentFilter = new IntentFilter("com.Pelnotix.Music.Radio.Online.broadcast.STATE_CHANGED");
		  intentFilter.addAction("com.Pelnotix.Music.Radio.Online.broadcast.NOW_PLAYING_TEXT_CHANGED");
		  intentFilter.addAction("com.Pelnotix.Music.Radio.Online.broadcast.POSITION_CHANGED");
		  intentFilter.addAction("com.Pelnotix.Music.Radio.Online.broadcast.TRACK_CHANGED");
		  intentFilter.addAction("com.Pelnotix.Music.Radio.Online.broadcast.ERROR");
		  intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

		  audioReceiver = new Radio168892$AudioServiceReceiver(this);
		  if (audioReceiver != null) {
				registerReceiver(audioReceiver, intentFilter);
		  }
	  }
	  if ( ringtoneReceiver == null ) {
		  IntentFilter intentFilter = 
				  new IntentFilter("com.Pelnotix.Music.Radio.Online.SetRingtoneService.RINGTONE_SET");
		  intentFilter.addAction("com.Pelnotix.Music.Radio.Online.SetRingtoneService.ERROR");
		  intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

		  ringtoneReceiver = 
				  new Radio168892$SetRingtoneReceiver(this);
		  if (ringtoneReceiver != null) {
			  registerReceiver(ringtoneReceiver, intentFilter);
		  }
	  }
	  if ( playlistReceiver == null ) {
		  final IntentFilter mediaManagerIntentFilter = new IntentFilter(
				  "com.Pelnotix.Music.Radio.Online.Radio168892.PlaylistManager.broadcast.PLAYLIST_LOADED" );
		  mediaManagerIntentFilter.addAction(
				  "com.Pelnotix.Music.Radio.Online.Radio168892.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
		  mediaManagerIntentFilter.addAction(
				  "com.Pelnotix.Music.Radio.Online.Radio168892.PlaylistManager.broadcast.PLAYLIST_SAVED");
		  mediaManagerIntentFilter.addAction(
				  "com.Pelnotix.Music.Radio.Online.Radio168892.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
		  mediaManagerIntentFilter.addAction(
				  "com.Pelnotix.Music.Radio.Online.Radio168892.PlaylistManager.broadcast.ERROR");
		  mediaManagerIntentFilter
		  .addCategory(Intent.CATEGORY_DEFAULT);

		  playlistReceiver = new Radio168892$PlaylistManagerReceiver(this);
		  if ( playlistReceiver != null ) {
			  registerReceiver( playlistReceiver, mediaManagerIntentFilter );
		  }
	  }
	  
	  updateNowPlaying();
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Skips the save while the manager is already saving.
		if (playlistExpandable && !Radio168892_PlaylistManager
				.isSaving(this)) {
			savePlaylist();
		}
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		if (serviceBound) {
			unbindService(audioConnection);
			// Clearing both flags lets the next onStart bind again.
			serviceBound = false;
			serviceRequested = false;
		}
		
		if ( audioReceiver != null ) {
		      unregisterReceiver( audioReceiver );
		      audioReceiver = null;
		 }
		if (ringtoneReceiver != null) { 
			unregisterReceiver( ringtoneReceiver );
			ringtoneReceiver = null; 
		}
		if ( playlistReceiver != null ) { 
			unregisterReceiver( playlistReceiver );
			playlistReceiver = null; 
		}
	    
        // Clearing these references makes the lazy lookups run again and lets updateNowPlaying
        // reload the status text.
        trackTitleView = null; // The text labels are looked up again when needed.
        seekBar = null;
	    
	    hideProgress();
	    
        AdManager.onStop(this);
	}

	@Override
    protected void onUserLeaveHint() {
        final AudioService p = audioService;
    }
}
