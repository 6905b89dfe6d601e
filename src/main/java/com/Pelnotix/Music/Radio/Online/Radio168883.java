/*
 * Shows one radio station's playlist as a list with play, pause and stop controls, and drives
 * playback through a bound AudioService. The playlist is either built at once from resource arrays
 * or, when expandable, loaded and expanded by Radio168883_PlaylistManager through service intents;
 * the results come back as broadcasts that PlaylistManagerReceiver installs as the new playlist
 * and syncs into the service. Playback changes come back through AudioServiceReceiver, which
 * updates the title, elapsed time and buttons. The track info flow runs from the context menu to a
 * progress dialog, then to a background task whose result fills the trackInfo fields, then to the
 * info dialog. onStart binds the player and registers the receivers, and onStop undoes both.
 */
package com.Pelnotix.Music.Radio.Online;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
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
import android.os.IBinder;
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

/**
 * A list activity on the ActionBarSherlock base; onCreate registers it as the click listener of
 * the play, pause and stop buttons, so their clicks arrive in onClick.
 */
public class Radio168883 extends SherlockListActivity implements View.OnClickListener {

	/**
	 * Ids passed to showDialog and removeDialog; onCreateDialog builds the matching dialog, and id
	 * 0 gets a DialogFactory dialog instead.
	 */
	private static final int DIALOG_TRACK_INFO = 2;

	private static final int DIALOG_GETTING_TRACK_INFO = 3;

	private static boolean enabled = true;
	
	/**
	 * Shared by every instance of this activity; onCreate asks it for the action bar title of the
	 * "list" screen.
	 */
	private static ActivityHelper activityHelper = new ActivityHelper();
	
	/**
	 * Registered in onStart and unregistered and nulled in onStop; null means no receiver is
	 * registered, which lets onStart register a fresh one.
	 */
	private PlaylistManagerReceiver playlistManagerReceiver;

	/**
	 * Cancelled and cleared in onStop.
	 */
	private CacheSyncTask883 metadataTask;
	
	/**
	 * Inflated anew each time DIALOG_TRACK_INFO is created; onPrepareDialog fills its child views
	 * and onSaveInstanceState reads its scroll view.
	 */
	private View trackInfoView;

	/**
	 * Vertical scroll of the track info dialog; it is saved with the instance state and set back
	 * to 0 whenever fresh info is about to be shown.
	 */
	int trackInfoScrollY;
	
	/**
	 * The trackInfo strings hold what the info dialog shows; for every section but the title, a
	 * null or empty value hides the heading, divider and text of that section.
	 */
	String trackInfoTitle;

	String trackInfoAlbum;
	
	String trackInfoArtist;
	
	String trackInfoYear;
	
	String trackInfoShoutcast;
	
	String trackInfoDescription;
	
	/**
	 * Item whose info is being fetched; it is non-null while the progress dialog waits, and it is
	 * saved as a Parcelable so the fetch can restart after the activity is recreated.
	 */
	AudioItem gettingTrackInfoItem;

	/**
	 * The running info task; cancelling the progress dialog or destroying the activity cancels it.
	 */
	TrackInfoTask trackInfoTask;
	
	/**
	 * Stream URL whose status page last failed with code -3 or -1; that URL is not queried again.
	 * Being volatile, a write from the task callback is seen by other threads.
	 */
	volatile String lastBadHtml;
	
	/**
	 * True when the playlist comes through the manager service, which then also saves it on stop
	 * and reloads or re-expands it on restart; false when it is built straight from the resource
	 * arrays.
	 */
	private boolean playlistIsExpandable;
	
	/**
	 * True only for a fresh creation. Whichever of onServiceConnected and updateListAdapter first
	 * sees both a playlist and a service does the first sync and clears it.
	 */
	boolean needsInitialLoad;

	/**
	 * Set in onRetainNonConfigurationInstance and cleared again in onPause.
	 */
	private boolean retainingConfig;

	/**
	 * List scroll state from onRestoreInstanceState; onResume applies it once and then clears it.
	 */
	private Parcelable listState;

	/**
	 * Refresh action of the options menu; it is null until the menu is built, or when the menu has
	 * no refresh item.
	 */
	private MenuItem refreshMenuItem;

	/**
	 * Remembers a spinner request made before the menu existed, so onCreateOptionsMenu can show
	 * the spinner once refreshMenuItem is available.
	 */
	private boolean progressActionPending;

	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh item; it is set whenever the playlist
	 * is expandable.
	 */
	private boolean needRefreshAction;
    
	boolean showingTrackInfo;
	
	/**
	 * Added to each adapter position to get a playlist index in the click and context menu
	 * handlers.
	 */
	private int listOffset;
	
	/**
	 * The list shown on screen; it is replaced whenever the manager broadcasts a loaded or
	 * expanded playlist.
	 */
	Playlist playlist;
	
	CacheStore cacheStore;

	/**
	 * Found by id on first use; onStop clears seekBar so that the next start looks it up again.
	 */
	SeekBar seekBar;
	
	TextView timeCurrentView;
	
	private TextView trackTitleView;
	
	private ImageView albumArtView;
	
	private ImageButton playButton;
	
	private ImageButton pauseButton;
	
	private ImageButton stopButton;
	
	/**
	 * Last text passed to setTrackTitle; it is kept even when the view is missing, so that
	 * onSaveInstanceState can save it and onCreate can restore it.
	 */
	String statusText;

	/**
	 * Set by playerConnection and null while unbound; every use first checks it for null.
	 */
	AudioService audioService;
	
	private AudioServiceReceiver audioServiceReceiver;

	boolean restored;
	
	AudioCacheService audioCacheService;
	
	private SetRingtoneReceiver setRingtoneReceiver;

	/**
	 * -1 means not resolved yet; onCreate resolves it once from ActivityUtils.
	 */
	int themeId = -1;
	
	/**
	 * Refreshed from the podcast preferences on each onStart.
	 */
	private PlayerType playerType = PlayerType.STREAM;

	/**
	 * One Toast is reused, so a new message replaces the one on screen instead of queueing after
	 * it.
	 */
	private Toast statusToast = null; 

	/**
	 * serviceBound becomes true on connect; bindRequested is true while a bind is pending, which
	 * keeps onStart and playTrack from binding twice. Connect, disconnect and onStop reset both.
	 */
	boolean serviceBound = false;
	
	private boolean bindRequested = false;
	
	/**
	 * Switches for the context menu entries; ringtone, notification and alarm start off and share
	 * starts on.
	 */
	private boolean ringtoneEnabled = false;
	
	private boolean notificationEnabled = false;
	
	private boolean alarmEnabled = false;

	private boolean shareEnabled = true;
	
	/**
	 * Decides whether the action bar keeps a share item backed by a ShareActionProvider.
	 */
	private boolean shareMenuEnabled = false;

	/**
	 * Blink phase of the elapsed time: when true, the next seekUpdater tick shows it, and when
	 * false, the next tick hides it.
	 */
	boolean pendingRefresh = false;
	
	/**
	 * Created when the activity is constructed, so the runnables it posts run on that thread's
	 * looper after the current callback returns.
	 */
	private final Handler handler = new Handler();
	
	/**
	 * Display rotation recorded at the end of onCreate.
	 */
	private int lastRotation = -1;
	
	/**
	 * Binding to AudioService; only an AudioService.AudioBinder yields a service, and any other
	 * binder leaves audioService null.
	 */
	private ServiceConnection playerConnection = new ServiceConnection() {

		public void onServiceConnected(ComponentName comp, IBinder binder) {
			serviceBound = true;
			bindRequested = false;
			if (binder instanceof AudioService.AudioBinder) {
				audioService = ((AudioService.AudioBinder)binder).getService();
				// Brings the time, title and buttons up to date as soon as the service is
				// reachable.
				updatePlaybackUi();
				// Covers the case where the playlist was ready before the service connected;
				// updateListAdapter covers the opposite order.
				if (needsInitialLoad && playlist != null && audioService != null) {
					boolean listPlaying = playlist.isSameAs(audioService.getPlaylist());
					// Track 0 is started only when the service is idle, so a service that is
					// already playing keeps its track.
					if (audioService.isIdle() || audioService.isIdle() && !listPlaying) {
						playTrack(0);
					}
					// Cleared so that the automatic start happens at most once per fresh creation.
					needsInitialLoad = false;
				}
			}
		}

		public void onServiceDisconnected(ComponentName comp) {
			serviceBound = false;
			bindRequested = false;
			// With audioService null, the playback methods do nothing until onStart binds again.
			audioService = null;
		}
		
	};
	
	/**
	 * Connection to the audio cache service; on connect the list adapter is refreshed, and on
	 * disconnect both cache references are dropped.
	 */
	private ServiceConnection audioConnection = new ServiceConnection() {

		public void onServiceConnected(ComponentName comp, IBinder binder) {
			if (binder instanceof ServiceBinder) {
				Radio168883.this.audioCacheService = (AudioCacheService)((ServiceBinder)binder).getService();
				if (Radio168883.this.audioCacheService != null) {
					updateListAdapter(getListView());
				}
			}
		}

		public void onServiceDisconnected(ComponentName comp) {
			Radio168883.this.audioCacheService = null;
			cacheStore = null;
		}
		
	};

	/**
	 * ProgressHelper runs this runnable; pauseSeekUpdater starts the blinking and
	 * restartSeekUpdater stops it.
	 */
	ProgressHelper seekUpdater = new ProgressHelper(new Runnable() {

		public void run() {
			// Each tick flips the elapsed time between shown and hidden, so it blinks while paused.
			if (timeCurrentView != null) {
				if (pendingRefresh) {
					timeCurrentView.setVisibility(View.VISIBLE);
				}
				else {
					timeCurrentView.setVisibility(View.INVISIBLE);
				}
				pendingRefresh = !pendingRefresh;
			}
		}
		
	});

	/**
	 * updatePlaybackUi posts this on timeCurrentView with a one second delay, so the elapsed time
	 * refreshes about once a second until playback stops.
	 */
	Runnable timeUpdateRunnable = new Runnable() {

		public void run() {
			// Reschedules itself while playback is running
			updatePlaybackUi();
		}
		
	};
	
	/**
	 * Builds "title (artist, year, album)", leaving out empty tags, adds the URI when the item
	 * asks for it, and wraps the result in the listening_to string. For example, title "Song" with
	 * only year "1999" and album "Hits" gives "Song (1999, Hits)". An empty title gives the bare
	 * URI with no tags, and a null item gives "".
	 */
	private String getNowPlayingText(AudioItem audioItem) {
		String title;
		if (audioItem != null) {
			title = audioItem.getTitle();
			if (title != null && title.length() > 0) {
				String artist = audioItem.getArtist();
				String year = audioItem.getYear();
				String album = audioItem.getAlbum();
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				// The parentheses appear only when at least one tag is non-empty; with no tags the
				// title stays as it is.
				if (hasArtist || hasYear || hasAlbum) {
					String titleWithTags = title + " (";
					if (hasArtist) {
						titleWithTags += artist;
						if (hasYear) {
							titleWithTags += ", " + year;
						}
						if (hasAlbum) {
							titleWithTags += ", " + album;
						}
					}
					else if (hasYear) {
						titleWithTags += year;
						if (hasAlbum) {
							titleWithTags += ", " + album;
						}
					}
					else if (hasAlbum) {
						titleWithTags += album;
					}
					title = titleWithTags + ")";
				}
				if (audioItem.shouldShowUri()) {
					if (title.length() > 0) {
						title += " ";
					}
					title = title + audioItem.getUri();
				}
			}
			else {
				// Without a title the tags are ignored and the URI alone stands in for it.
				String uri = audioItem.getUri();
				if (uri != null && uri.length() > 0) {
					title = audioItem.getUri();
				}
				else {
					title = "";
				}
			}
		}
		else {
			title = "";
		}
		return getString(R.string.listening_to, title);
	}
	
	/**
	 * Checks in order that external storage is mounted, a playlist exists, the index is valid and
	 * the item is not a live stream, and for the ringtone type only, that the device has
	 * telephony. Each failure shows a long toast. If all checks pass, SetRingtoneService gets the
	 * item, its folder and the type, and reports back by broadcast. Any type other than the three
	 * RingtoneManager types makes getTypeLabel throw.
	 */
	private void setAsRingtone(int position, int type) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			Playlist list = playlist;
			if (list != null) {
				AudioItem item = null;
				if (list.isValidIndex(position)) {
					item = list.getItem(position);
				}
				if (item != null) {
					if (item.getType().isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getTypeLabel(type)), Toast.LENGTH_LONG).show();
					}
					else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					}
					else {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.Pelnotix.Music.Radio.Online.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.Pelnotix.Music.Radio.Online.SetRingtoneService.AUDIO_FOLDER", list.getFolder());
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
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getTypeLabel(type)), Toast.LENGTH_LONG).show();
		}		
	}

	/**
	 * Asks the manager service to read the saved JSON playlist under the given age limit; it
	 * answers with PLAYLIST_LOADED, or with PLAYLIST_NOT_LOADED, on which the receiver expands
	 * from resources instead.
	 */
	private void loadPlaylist(long cacheTimeoutMillisecs) {
		Intent intent = new Intent("com.Pelnotix.Music.Radio.Online.Radio168883.PlaylistManager.action.LOAD", null, this, Radio168883_PlaylistManager.class);
		intent.putExtra("com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.FILENAME", "Radio168883_playlist.json");
		intent.putExtra("com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.MAX_AGE_MILLISECS", cacheTimeoutMillisecs);
		startService(intent);
	}

	/**
	 * Creates the adapter the first time and afterwards only swaps its playlist, then restores the
	 * scroll position that saveListPosition stored in this activity's preferences.
	 */
	private void updateListAdapter(ListView listView) {
		if (listView != null) {
			ListAdapter listAdapter = getListAdapter();
			if (listAdapter == null) {
				setListAdapter(new PlaylistAdapter(Radio168883.this, playlist, R.layout.audio_list_row_radio168883));
			}
			else {
				// Only a PlaylistAdapter is ever set on this list, so the cast holds.
				PlaylistAdapter adapter = (PlaylistAdapter)listAdapter;
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
			if (prefs != null) {
				int listIndex = prefs.getInt("listIndex", 0);
				int listTop = prefs.getInt("listTop", 0);
				// listIndex is the first visible row and listTop its pixel offset; for example, 5
				// and -20 put row 5 twenty pixels above the top edge.
				getListView().setSelectionFromTop(listIndex, listTop);
			}
			if (needsInitialLoad && playlist != null && audioService != null) {
				// Sync AudioService with list
				boolean listPlaying = playlist.isSameAs(audioService.getPlaylist());
				if (audioService.isIdle() || audioService.isIdle() && !listPlaying) {
					playTrack(0);
				}
				needsInitialLoad = false;
			}
		}
	}

	/**
	 * Clears the pending task and item at once, but swaps the progress dialog for the info dialog
	 * in a posted runnable, so removeDialog does not run while onPrepareDialog is still preparing
	 * the dialog it removes.
	 */
	private void fetchTrackInfo(final AudioItem item, final ItemResult result) {
		trackInfoTask = null;
		gettingTrackInfoItem = null;
		if (handler != null) {
			handler.post(new Runnable() {

				public void run() {
					trackInfoScrollY = 0;
					setTrackInfo(item, result);
					removeDialog(DIALOG_GETTING_TRACK_INFO);
					showingTrackInfo = true;
					showDialog(DIALOG_TRACK_INFO);
				}
				
			});
		}
	}

	/**
	 * With metadata, the song title goes under the item title after a blank line; for example,
	 * "Jazz Radio" and "Blue" give "Jazz Radio", an empty line, then "Blue". The stream block is
	 * five lines: online or offline (status non-zero means online), current and unique listeners,
	 * peak, maximum and bitrate. Artist, album and year are always cleared here, and the file tag
	 * path fills them in afterwards.
	 */
	private void setTrackInfo(AudioItem item, ItemResult result) {
		// Both null and ItemResult.empty() mean no stream metadata: the title is shown alone and
		// the stream section stays hidden because its text is empty.
		if (result != null && result != ItemResult.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			if (result.getSongTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + result.getSongTitle();
			}
			else {
				trackInfoTitle = item.getTitle();
			}
			trackInfoShoutcast = new StringBuilder()
					.append(result.getStatus() != 0 ? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline))
					.append(lineSeparator)
					.append(getString(R.string.metadata_current_listeners, result.getCurrentListeners(), result.getUniqueListeners()))
					.append(lineSeparator)
					.append(getString(R.string.metadata_peak_listeners, result.getPeakListeners()))
					.append(lineSeparator)
					.append(getString(R.string.metadata_max_listeners, result.getMaxListeners()))
					.append(lineSeparator)
					.append(getString(R.string.metadata_bitrate, result.getBitrate()))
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

	// True if the given URI has already been downloaded into the audio cache
	boolean isCached(String uri) {
		// Returns false when no cache service is bound or the URI is null or empty; otherwise it
		// checks that the file exists at the path the cache service gives for that URI.
		return audioCacheService != null && uri != null && uri.length() > 0 && new File(audioCacheService.getFilePath(uri)).exists();
	}

	/**
	 * Gives newList to the service while keeping its current track. The reconciliation runs only
	 * when the service's playlist differs from the activity's. The service's own index is kept
	 * unless it is -1 or points at an item other than the one playing; then the playing item is
	 * looked up in newList, first by equality and then by URI. For example, with index -1 and URI
	 * u at position 4 of newList, the current index becomes 4. A null service playlist skips all
	 * this but still installs newList.
	 */
	private void syncServicePlaylist(Playlist newList) {
		if (audioService != null && newList != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				// prepare is called before isEqualTo on each sync.
				Playlist.prepare();
				if (!servicePlaylist.isEqualTo(playlist)) {
					if (!servicePlaylist.isSameAs(newList)) {
						// The service holds an unrelated playlist, so neither its index nor its
						// playlist is touched.
						return;
					}
					int index = servicePlaylist.getCurrentIndex();
					if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							index = newList.indexOf(currentItem);
							if (index == -1) {
								index = newList.indexOfUri(currentItem.getUri());
							}
						}
						else {
							index = -1;
						}
					}
					if (newList.isValidIndex(index)) {
						newList.setCurrentIndex(index);
					}
				}
				// Copies the service's state onto the new list so that its rows show the same
				// playing or paused state.
				newList.setPlaybackState(audioService.getState());
			}
			audioService.setPlaylist(newList);
			audioService.refresh();
		}
	}

	/**
	 * Sets the mode on both the activity's list and the service's list, since they may be
	 * different objects, then persists it under PLAYLIST_MODE; a null or empty message, as the
	 * menu paths pass, skips the toast.
	 */
	private void setPlaylistMode(PlaylistMode shuffleState, String toastMessage) {
		Playlist list = playlist;
		if (list != null) {
			list.setPlaylistMode(shuffleState);
		}
		AudioService service = audioService;
		list = service != null ? service.getPlaylist() : null;
		if (list != null) {
			list.setPlaylistMode(shuffleState);
		}
		SharedPreferences prefs = getSharedPreferences("com.Pelnotix.Music.Radio.Online.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", shuffleState.name());
				editor.commit();
			}
		}
		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}

	/**
	 * Applies the mode to the service and the list and stores it under REPEAT_MODE, the key
	 * onClick reads to cycle to the next mode.
	 */
	private void setRepeatMode(RepeatMode repeatState, String toastMessage) {
		AudioService service = audioService;
		if (service != null) {
			service.setRepeatMode(repeatState);
		}
		Playlist list = playlist;
		if (list != null) {
			list.setRepeatMode(repeatState);
		}
		SharedPreferences prefs = getSharedPreferences("com.Pelnotix.Music.Radio.Online.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatState.name());
				editor.commit();
			}
		}
		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}

	/**
	 * Exactly one of play and pause is visible; pause shows only when the service is playing and
	 * its playlist is this one.
	 */
	private void updatePlayPauseButtons(boolean isPlaying) {
		boolean showPause = isPlaying && isCurrentPlaylistPlaying();
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			if (showPause) {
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
			if (showPause) {
				pauseButton.setVisibility(View.VISIBLE);
			}
			else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Returns true for a non-null value that differs from lastBadHtml, so null or the last failed
	 * stream URL gives false; onPrepareDialog passes a stream URI here.
	 */
	private boolean hasChangedHtml(String html) {
		boolean changed;
		if (html != null && !html.equals(lastBadHtml)) {
			changed = true;
		}
		else {
			changed = false;
		}
		return changed;
	}
	
	/**
	 * Moves the playlist to the position, then reads the item through the adapter at the same
	 * position, which relies on adapter rows matching playlist indexes. startService keeps the
	 * service running apart from the binding. trackTitleView is cleared so that the next
	 * updatePlaybackUi reads the now playing text again.
	 */
	private void playTrack(int position) {
		Playlist currentPlaylist = playlist;
		if (currentPlaylist != null) {
			currentPlaylist.setCurrentIndex(position);
		}
		AudioItem audioItem = (AudioItem)getListAdapter().getItem(position);
		if (audioItem != null && audioService != null) {
			audioService.setPlaylist(currentPlaylist);
			audioService.refresh();
			// Auto resume is turned off before each play that the user starts, as the pause and
			// stop context actions also do.
			audioService.setAutoResume(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.Pelnotix.Music.Radio.Online.extra.TRACK_INDEX", position);
			startService(intent);
			trackTitleView = null;
			if (!serviceBound) {
				bindRequested = true;
				// When unbound, the connection callback updates the screen once the bind
				// completes, so nothing is updated here.
				bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
			}
			else {
				updatePlaybackUi();
			}
		}
	}
	
	private void showToast(String text) {
		if (text != null && text.length() > 0) {
			if (statusToast == null) {
				statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (statusToast != null) {
				statusToast.setText(text);
				statusToast.show();
			}
		}
	}
	
	/**
	 * Only the ringtone, notification and alarm types have labels; any other value throws
	 * IllegalArgumentException.
	 */
	private String getTypeLabel(int ringtoneType) {
		String label;
		switch (ringtoneType) {
		case RingtoneManager.TYPE_RINGTONE:
			label = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			label = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			label = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return label;
	}

	private void setTimeText(String timeText) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView)findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(timeText);
		}
	}
	
	/**
	 * The text is recorded in statusText before the view lookup, so it is still saved when the
	 * view is not found.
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
	 * Builds the base playlist (folder, automatic expand policy, current shuffle mode, repeat off,
	 * this class as owner), hands it to the manager as the current playlist and sends EXPAND with
	 * the four resource arrays. The spinner stays until PLAYLIST_EXPANDED or an ERROR_EXPANDING
	 * status arrives. If build returns null, a toast is shown and the existing list is redrawn.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.Pelnotix.Music.Radio.Online.Radio168883.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio168883_PlaylistManager.class);
		PlaylistExpander expander = new PlaylistExpander(this);
		Playlist list = expander.setFolder("Radio168883/radio_playlist_464002_378700_168883").setExpandPolicy(ExpandPolicy.AUTOMATIC).setPlaylistMode(getShuffleMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
		if (list != null) {
			Radio168883_PlaylistManager.setCurrentPlaylist(list);
			intent.putExtra("com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.FILES_RES_ID", R.array.Radio168883_track_files);
			intent.putExtra("com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio168883_track_titles);
			intent.putExtra("com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio168883_track_descriptions);
			intent.putExtra("com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio168883_track_types);
			intent.putExtra("com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.FILENAME", "Radio168883_playlist.json");
			intent.putExtra("com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		}
		else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateListAdapter(getListView());
		}
	}

	/**
	 * Takes the activity's playlist first, then the service's mode, and falls back to SEQUENTIAL.
	 */
	final PlaylistMode getShuffleMode() {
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

	/**
	 * Stores the first visible row and its top offset, plus the playback state name and current
	 * index when a playlist exists; commit writes the values synchronously.
	 */
	private void saveListPosition() {
		int listIndex = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		// An empty list has no child view, so the offset defaults to 0.
		int listTop = v == null ? 0 : v.getTop();

		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", listIndex);
				editor.putInt("listTop", listTop);
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlaybackState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * True when the service holds this playlist, whatever its state; it does not mean that audio
	 * is playing.
	 */
	final boolean isCurrentPlaylistPlaying() {
		return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
	}

	/**
	 * Stops the blinking and forces the time visible, since the blink may have stopped on a hidden
	 * phase.
	 */
	private void restartSeekUpdater() {
		if (seekUpdater != null && timeCurrentView != null) {
			seekUpdater.stopBlinking();
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * A missing TelephonyManager counts as telephony being present, so the ringtone option is not
	 * hidden on that account.
	 */
	private boolean hasTelephony() {
		boolean hasTelephony;
		TelephonyManager telephony = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		if (telephony == null) {
			hasTelephony = true;
		}
		else {
			hasTelephony = telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
		}
		return hasTelephony;
	}

	/**
	 * The share text comes from the first source that has it: the service's now playing text
	 * (skipped when it equals the no_track text) plus the URI when the item asks for it; then the
	 * playlist's current item; then the station name.
	 */
	private Intent createShareIntent() {
		String title = "";
		if (audioService != null && audioService.hasTrack()) {
			String trackTitle = audioService.getNowPlayingText();
			if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track))) {
				title = getString(R.string.listening_to, trackTitle);
			}
			AudioItem audioItem = audioService.getCurrentItem();
			if (audioItem != null && audioItem.shouldShowUri()) {
				if (title.length() > 0) {
					title += " ";
				}
				title = title + audioItem.getUri();
			}
		}
		else if (playlist != null && playlist.getCurrentIndex() != -1) {
			title = getNowPlayingText(playlist.getCurrentItem());
		}
		if (title.length() == 0) {
			title = getString(R.string.listening_to, ActivityUtils.getStationName(this, themeId));
		}
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, title);
		return shareIntent;
	}

	/**
	 * Shows the spinner now if the menu item exists; otherwise it marks the request so that
	 * onCreateOptionsMenu shows it later.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressActionPending = false;
		}
		else {
			progressActionPending = true;
		}
	}

	private void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setTimeText("0:00");
	}

	/**
	 * Also clears the pending flag, so a menu created later does not show a spinner for finished
	 * work.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressActionPending = false;
	}
	
	/**
	 * Works only when this playlist is in the service. The title is set only while trackTitleView
	 * is null, and playTrack and onStop clear it to force a reload. A position of -1 shows 0:00.
	 * While the service plays, the next tick is posted.
	 */
	final void updatePlaybackUi() {
		if (audioService != null && isCurrentPlaylistPlaying()) {
			if (audioService.hasTrack()) {
				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}
				int time = audioService.getPosition();
				if (time != -1) {
					setTimeText(TimeFormatter.format(time));
				}
				else {
					setTimeText("0:00");
				}
				if (audioService.isPlaying() && timeCurrentView != null) {
					timeCurrentView.postDelayed(timeUpdateRunnable, 1000L);
				}
			}
			else {
				setTimeText("0:00");
			}
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}
	
	/**
	 * Registers the playlist as the manager's current one and sends SAVE to write it to the JSON
	 * file.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.Pelnotix.Music.Radio.Online.Radio168883.PlaylistManager.action.SAVE", null, this, Radio168883_PlaylistManager.class);
		intent.putExtra("com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.FILENAME", "Radio168883_playlist.json");
		Radio168883_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	private void pauseSeekUpdater() {
		if (seekUpdater != null) {
			seekUpdater.startBlinking();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onBackPressed() {
		// The ad manager is told before the default back handling finishes the activity.
		AdManager.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Play gives the activity's playlist to the service and starts at its current index, or 0
	 * without a playlist. Prev and next go to the service when it plays this list; otherwise only
	 * the list cursor moves and the rows are redrawn. Shuffle toggles, and any mode other than
	 * SEQUENTIAL turns it off.
	 */
	@Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();
			if (id == R.id.play) {
				AudioService service = audioService;
				if (service != null) {
					service.setPlaylist(playlist);
					service.refresh();
					Intent intent = new Intent(service.getPlayAction(), null, Radio168883.this, service.getClass());
					int currentTrack = playlist != null ? playlist.getCurrentIndex() : 0;
					intent.putExtra("com.Pelnotix.Music.Radio.Online.extra.TRACK_INDEX", currentTrack);
					intent.putExtra("com.Pelnotix.Music.Radio.Online.extra.PLAYER_TYPE", 3);
					startService(intent);
				}
			}
			else if (id == R.id.pause) {
				AudioService service = audioService;
				if (service != null) {
					Intent intent = new Intent(service.getPauseAction(), null, Radio168883.this, service.getClass());
					startService(intent);
				}
			}
			else if (id == R.id.stop) {
				AudioService service = audioService;
				if (service != null) {
					Intent intent = new Intent(service.getStopAction(), null, Radio168883.this, service.getClass());
					startService(intent);
				}
			}
			else if (id == R.id.prev) {
				if (isCurrentPlaylistPlaying()) {
					AudioService service = audioService;
					Intent intent = new Intent(service.getPreviousAction(), null, Radio168883.this, service.getClass());
					startService(intent);
				}
				else {
					if (playlist != null) {
						playlist.moveToPrevious();
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
					else {
						Toast.makeText(Radio168883.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			}
			else if (id == R.id.next) {
				if (isCurrentPlaylistPlaying()) {
					AudioService service = audioService;
					Intent intent = new Intent(service.getNextAction(), null, Radio168883.this, service.getClass());
					startService(intent);
				}
				else {
					if (playlist != null) {
						playlist.moveToNext(AdvanceReason.MANUAL);
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
					else {
						Toast.makeText(Radio168883.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			}
			else if (id == R.id.indicator_shuffle_box) {
				PlaylistMode shuffleState = getShuffleMode();
				if (shuffleState == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				}
				else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			}
			else if (id == R.id.indicator_repeat_box) {
				// Cycles OFF, ONE_TRACK, ALL_TRACKS, OFF, starting from the stored value; a stored
				// name that is not a RepeatMode makes valueOf throw.
				RepeatMode repeatState = RepeatMode.valueOf(getSharedPreferences("com.Pelnotix.Music.Radio.Online.AudioActivity", Context.MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
				switch (repeatState) {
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
					// Leave repeat state as it currently is
					break;
				}
			}
		}
	}

	/**
	 * The menu item id is the adapter position and the group id picks the action, and
	 * onContextItemSelected adds listOffset to the position. Every handled group returns true,
	 * even when a disabled feature or a missing item means nothing happens. An id of -1 or an
	 * unknown group goes to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean result;
		int id = item.getItemId();
		if (id != -1) {
			AudioItem audioItem;
			String title;
			int index = listOffset + id;
			switch (item.getGroupId()) {
				case 1:
					if (ringtoneEnabled) {
						setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
					}
					break;
				case 2:
					if (notificationEnabled) {
						setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				case 3:
					if (alarmEnabled) {
						setAsRingtone(index, RingtoneManager.TYPE_ALARM);
					}
					break;
				case 4:
					if (shareEnabled) {
						Intent intent = null;
						if (playlist != null) {
							AudioItem audioItem2 = playlist.getItem(index);
							if (audioItem2 != null) {
								title = getNowPlayingText(audioItem2);
								if (title.length() == 0) {
									title = getString(R.string.listening_to, ActivityUtils.getStationName(this, themeId));
								}
								intent = new Intent(Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(Intent.EXTRA_TEXT, title);
							}
							else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						}
						else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
						if (intent != null) {
							startActivity(intent);
						}
					}
					break;
				case 6:
					if (playlist != null) {
						audioItem = playlist.getItem(index);
						if (audioItem != null) {
							audioItem.getType().isLiveStream();
							// Storing the item before showDialog lets onPrepareDialog find it and
							// start the fetch.
							gettingTrackInfoItem = audioItem;
							showDialog(DIALOG_GETTING_TRACK_INFO);
						}
					}
					break;
				case 11:
					if (playlist != null) {
						audioItem = playlist.getItem(index);
						// Groups 11 and 12 both download, with autoplay on and off. Live streams
						// and non-downloadable items are skipped, and without a bound cache
						// service the request goes out as a DOWNLOAD intent.
						if (audioItem != null && audioItem.isDownloadable() && !audioItem.getType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.download(audioItem.getUri(), false, true);
							}
							else {
								Intent intent = new Intent("com.Pelnotix.Music.Radio.Online.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.Pelnotix.Music.Radio.Online.extra.FROM_URI", audioItem.getUri());
								intent.putExtra("com.Pelnotix.Music.Radio.Online.extra.AUTOPLAY", true);
								startService(intent);
							}
						}
					}
					break;
				case 12:
					if (playlist != null) {
						audioItem = playlist.getItem(index);
						if (audioItem != null && audioItem.isDownloadable() && !audioItem.getType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.download(audioItem.getUri(), false, false);
							}
							else {
								Intent intent = new Intent("com.Pelnotix.Music.Radio.Online.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.Pelnotix.Music.Radio.Online.extra.FROM_URI", audioItem.getUri());
								intent.putExtra("com.Pelnotix.Music.Radio.Online.extra.AUTOPLAY", false);
								startService(intent);
							}
						}
					}
					break;
				case 13:
					if (playlist != null) {
						if (audioCacheService != null) {
							AudioItem audioItem2 = playlist.getItem(index);
							if (audioItem2 != null) {
								audioCacheService.cancelDownload(audioItem2.getUri());
							}
						}
					}
					break;
				case 14:
					playTrack(index);
					break;
				case 15:
					playTrack(index);
					break;
				case 16:
					if (audioService != null && playlist != null) {
						// Pause, stop and rewind act on the service only when this row is the
						// current track of the playlist that the service is playing.
						if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
							audioService.refresh();
							audioService.setAutoResume(false);
							Intent intent = new Intent(audioService.getPauseAction(), null, Radio168883.this, audioService.getClass());
							startService(intent);
						}
					}
					break;
				case 17:
					if (audioService != null && playlist != null) {
						if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
							audioService.refresh();
							audioService.setAutoResume(false);
							Intent intent = new Intent(audioService.getStopAction(), null, Radio168883.this, audioService.getClass());
							startService(intent);
						}
					}
					break;
				case 18:
					if (audioService != null && playlist != null) {
						boolean needUpdate = false;
						if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
							audioService.refresh();
							audioService.setAutoResume(false);
							audioService.rewind();
							if (audioCacheService != null) {
								audioCacheService.setPosition(playlist.getItemUri(index), 0);
							}
							needUpdate = true;
						}
						else if (audioCacheService != null) {
							audioCacheService.setPosition(playlist.getItemUri(index), 0);
							needUpdate = true;
						}
						if (needUpdate) {
							BaseAdapter adapter = (BaseAdapter)getListAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;
				case 19:
					if (playlist != null) {
						AudioItem audioItem2 = playlist.getItem(index);
						if (audioItem2 != null) {
							if (audioCacheService != null) {
								audioCacheService.deleteCachedFile(audioItem2.getUri());
							}
							else {
								Intent intent = new Intent("com.Pelnotix.Music.Radio.Online.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.Pelnotix.Music.Radio.Online.extra.FROM_URI", audioItem2.getUri());
								startService(intent);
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

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		
		setContentView(R.layout.audio_list);

		// The controls are inflated from radio_controls into the stub; an inflated id of -1
		// (NO_ID) lets the inflated view keep its own layout id.
		ViewStub musicControls = (ViewStub)findViewById(R.id.music_controls);
		if (musicControls != null) {
			musicControls.setLayoutResource(R.layout.radio_controls);
			musicControls.setInflatedId(-1);
			View controlsView = musicControls.inflate();
			if (controlsView == null) {
				musicControls.setVisibility(View.GONE);
			}
			else {
				TextView view = (TextView)controlsView.findViewById(R.id.track_title);
				if (view != null) {
					try {
						// If the colour string does not parse, the theme colour stays.
						view.setTextColor(Color.parseColor("#bebebe"));
					}
					catch (IllegalArgumentException e) {
						// Leave color as initialized by theme
					}
				}
			}
		}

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

		// True when a track info dialog was pending or open; the load below then passes a maximum
		// age of 0 instead of 24 hours (86,400,000 ms).
		boolean gotTrackInfo = false;
		if (icicle != null) {
			showingTrackInfo = icicle.getBoolean("ShowingTrackInfo");
			lastBadHtml = icicle.getString("LastBad7Html");
			String message = "got mLastBad7Html: " + lastBadHtml;
			gettingTrackInfoItem = (AudioItem)icicle.getParcelable("GettingTrackInfo");
			gotTrackInfo = gettingTrackInfoItem != null ? true : showingTrackInfo;
			trackInfoTitle = icicle.getString("TrackInfoTitle");
			trackInfoAlbum = icicle.getString("TrackInfoAlbum");
			trackInfoArtist = icicle.getString("TrackInfoArtist");
			trackInfoYear = icicle.getString("TrackInfoYear");
			trackInfoShoutcast = icicle.getString("TrackInfoShoutcast");
			trackInfoDescription = icicle.getString("TrackInfoDescription");
			trackInfoScrollY = icicle.getInt("TrackInfoScrollY", 0);

			statusText = icicle.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}

			progressActionPending = icicle.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = icicle.getBoolean("NeedRefreshAction");
			playlistIsExpandable = icicle.getBoolean("PlaylistIsExpandable");
		}
        
		// A restored instance does not auto-play track 0 again.
		needsInitialLoad = icicle == null;
        
		// When the manager is not already loading, the source is decided here: an expandable
		// playlist goes through the manager, and any other playlist is built on the spot and shown
		// at once.
		if (!Radio168883_PlaylistManager.isLoading(this)) {
			playlistIsExpandable = Playlist.isExpandable(this, R.array.Radio168883_track_types, R.array.Radio168883_track_files);
			if (playlistIsExpandable) {
				needRefreshAction = true;
				loadPlaylist(!showingTrackInfo && !gotTrackInfo ? 24*60*60*1000L : 0L);
			}
			else {
				// Build the playlist directly from the resource arrays
				PlaylistExpander expander = new PlaylistExpander(Radio168883.this);
				playlist = expander.setFolder("Radio168883/radio_playlist_464002_378700_168883").setResources(this, R.array.Radio168883_track_files, R.array.Radio168883_track_titles, R.array.Radio168883_track_descriptions, R.array.Radio168883_track_types).setExpandPolicy(ExpandPolicy.AUTOMATIC).setPlaylistMode(getShuffleMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
				updateListAdapter(listView);
			}
		}
		else {
			// The manager is still busy, for example across a rotation, and its broadcast will
			// deliver the playlist. Only a fresh start recomputes the flags, because a restored
			// state already holds them.
			if (icicle == null) {
				needRefreshAction = playlistIsExpandable = Playlist.isExpandable(this, R.array.Radio168883_track_types, R.array.Radio168883_track_files);
			}
			if (Radio168883_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}
		
		// Volume keys then adjust the music stream even while nothing plays.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		final LinearLayout contentLayout = (LinearLayout)findViewById(R.id.contentLayout);
		AdManager.setup(this, contentLayout);

		AppTracker.track(this);

		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			lastRotation = display.getRotation();
		}
	}
	
	/**
	 * Each entry stores the adapter position as its id, not the playlist index. The track info
	 * entry appears only when the item exists, and the ringtone entry also needs telephony.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu contextMenu, final View view, final ContextMenu.ContextMenuInfo contextMenuInfo) {
		super.onCreateContextMenu(contextMenu, view, contextMenuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)contextMenuInfo;
		int index = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(index)) {
			AudioItem audioItem = playlist.getItem(index);
			if (audioItem != null) {
				contextMenu.setHeaderTitle(audioItem.getTitle());
				contextMenu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			}
			else {
				contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneEnabled && hasTelephony()) {
				contextMenu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				contextMenu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				contextMenu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				contextMenu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Both the OK button and cancel clear showingTrackInfo and remove the info dialog, so the next
	 * open inflates a fresh view. Cancelling the progress dialog cancels the running task and
	 * forgets the item.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case 0:
			dialog = DialogFactory.create(this);
			break;
		case DIALOG_TRACK_INFO:
			LayoutInflater inflater = LayoutInflater.from(this);
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
			AlertDialog.Builder builder = new AlertDialog.Builder(Radio168883.this);
			builder.setTitle(R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					showingTrackInfo = false;
					removeDialog(DIALOG_TRACK_INFO);
				}

			}).setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				public void onCancel(DialogInterface dialog) {
					showingTrackInfo = false;
					removeDialog(DIALOG_TRACK_INFO);
				}

			});
			dialog = builder.create();
			break;
		case DIALOG_GETTING_TRACK_INFO:
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				public void onCancel(DialogInterface dialog) {
					if (trackInfoTask != null) {
						trackInfoTask.cancel(true);
						trackInfoTask = null;
					}
					gettingTrackInfoItem = null;
				}
		    	
			});
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
	
	/**
	 * The share intent is computed once, when the menu is built. The refresh item is kept only
	 * when needRefreshAction is set, and any spinner requested before the menu existed is shown
	 * now.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater actionBarInflater = getSupportMenuInflater();
		actionBarInflater.inflate(R.menu.radio_list_options_menu, menu);
		if (shareMenuEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareProvider = (ShareActionProvider)shareItem.getActionProvider();
				if (shareProvider != null) {
					shareProvider.setShareHistoryFileName("share_history.xml");
					shareProvider.setShareIntent(createShareIntent());
				}
			}
		}
		else {
			menu.removeItem(R.id.share);
		}
		actionBarInflater.inflate(R.menu.default_options_menu, menu);
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressActionPending) {
				showRefreshProgress();
			}
		}
		else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		AdManager.onDestroy(this);
		super.onDestroy();
		
		// A fetch still running is cancelled.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		
		gettingTrackInfoItem = null;

		audioService = null;

		// The album art drawables are released.
		if (albumArtView != null) {
			albumArtView.setImageDrawable(null);
			albumArtView.setBackgroundDrawable(null);
			albumArtView = null;
		}
	}

	@Override
	protected void onListItemClick(ListView listView, View v, int position, long id) {
		int index = position + listOffset;
		// Negative indexes are ignored.
		if (index >= 0) {
			playTrack(index);
		}
		super.onListItemClick(listView, v, position, id);
	}

	/**
	 * The shuffle entries leave result false, so they also pass through
	 * ActivityUtils.handleOptionsItem and the superclass. Refresh saves the list position first,
	 * so updateListAdapter can restore it after the expansion.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		int itemId = item.getItemId();
		switch (itemId) {
		case R.id.stop:
			if (audioService != null) {
				Intent intent = new Intent(audioService.getStopAction(), null, Radio168883.this, audioService.getClass());
				startService(intent);
			}
			result = true;
			break;
		case R.id.refresh:
			saveListPosition();
			expandPlaylist();
			result = true;
			break;
		case R.id.share:
			startActivity(createShareIntent());
			result = true;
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
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			result = true;
			break;
		}
		boolean handled;
		if (result || ActivityUtils.handleOptionsItem(this, item) || super.onOptionsItemSelected(item)) {
			handled = true;
		}
		else {
			handled = false;
		}
		return handled;
	}

	@Override
	protected void onPause() {
		AdManager.onPause(this);
		super.onPause();
		// The list position is saved on every pause so that the next adapter update can restore
		// it.
		saveListPosition();
		retainingConfig = false;
	}

	/**
	 * For the info dialog, the title is always shown, with a fallback text when empty, and each
	 * other section shows only when its text is non-empty. For the progress dialog, the fetch
	 * starts here: a live stream queries its status page with MetadataTask2, an asset is read by
	 * MetadataTask from its file descriptor, and any other item is read by StreamLoadTask from its
	 * URI.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == DIALOG_TRACK_INFO) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleTextView = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (titleTextView != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleTextView.setText(trackInfoTitle);
					}
					else {
						titleTextView.setText(getString(R.string.track_has_no_title));
					}
				}
	
				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistTextView = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artistTextView != null) {
						artistTextView.setText(trackInfoArtist);
						artistTextView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (artistTextView != null) {
						artistTextView.setVisibility(View.GONE);
					}
				}
	            
				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumTextView = (TextView)trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (albumTextView != null) {
						albumTextView.setText(trackInfoAlbum);
						albumTextView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}
					if (albumTextView != null) {
						albumTextView.setVisibility(View.GONE);
					}
				}

				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearTextView = (TextView)trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (yearTextView != null) {
						yearTextView.setText(trackInfoYear);
						yearTextView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					if (yearTextView != null) {
						yearTextView.setVisibility(View.GONE);
					}
				}
	            
				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastTextView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (shoutcastTextView != null) {
						shoutcastTextView.setText(trackInfoShoutcast);
						shoutcastTextView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}
					if (shoutcastTextView != null) {
						shoutcastTextView.setVisibility(View.GONE);
					}
				}
	            
				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionTextView = (TextView)trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (descriptionTextView != null) {
						descriptionTextView.setText(trackInfoDescription);
						descriptionTextView.setVisibility(View.VISIBLE);
						final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// ScrollRunnable883 gets this activity and the scroll view, and runs
							// from the view's message queue after the content above has been set.
							scrollView.post(new ScrollRunnable883(this, scrollView));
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
					if (descriptionTextView != null) {
						descriptionTextView.setVisibility(View.GONE);
					}
				}
			}
		}
		else if (id == DIALOG_GETTING_TRACK_INFO) {
			final AudioItem item = gettingTrackInfoItem;
			if (item != null) {
				if (item.getType().isLiveStream()) {
					// The task is started only when the stream URL differs from lastBadHtml. An
					// unchanged URL shows the dialog with ItemResult.empty() instead.
					if (hasChangedHtml(item.getUri())) {
						gettingTrackInfoItem = item;
						TrackLoadListener taskFinished = new TrackLoadListener() {

							public void onLoaded(ItemResult result) {
								fetchTrackInfo(item, result);
							}

							public void onError(String url, int code) {
								// A stream whose server has no status page (-3, -1) is not asked again.
								if (code == -3 || code == -1) {
									lastBadHtml = url;
								}
							}
		        			
						};
						MetadataTask2 metadataTask2 = new MetadataTask2(taskFinished);
						trackInfoTask = metadataTask2;
						metadataTask2.execute(new String[]{item.getUri()});
					}
					else {
						fetchTrackInfo(item, ItemResult.empty());
					}
				}
				else {
					gettingTrackInfoItem = item;
					TrackInfoListener taskFinished = new TrackInfoListener() {

						public void onTrackInfo(TrackInfo streamResult) {
							// This path swaps the dialogs directly instead of going through
							// fetchTrackInfo, and adds the file's tags after setTrackInfo clears
							// them.
							removeDialog(DIALOG_GETTING_TRACK_INFO);
							trackInfoTask = null;
							gettingTrackInfoItem = null;
							setTrackInfo(item, null);
							// The file's own tags fill the sections that setTrackInfo leaves empty.
							if (streamResult != null) {
								trackInfoArtist = streamResult.getArtist();
								trackInfoAlbum = streamResult.getAlbum();
								trackInfoYear = streamResult.getYear();
							}
							trackInfoScrollY = 0;
							showingTrackInfo = true;
							showDialog(DIALOG_TRACK_INFO);
						}
	        			
					};
					if (item.isAsset()) {
						MetadataTask assetTask = new MetadataTask(taskFinished);
						trackInfoTask = assetTask;
						try {
							String fileName = item.getUri();
							String folder = playlist != null ? playlist.getFolder() : "Radio168883/radio_playlist_464002_378700_168883";
							// With folder "F" and file "a.mp3" the asset path is "F/a.mp3"; an
							// empty or null folder leaves "a.mp3".
							String path = folder != null && !"".equals(folder) ? folder + "/" + fileName : fileName;
							assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
						}
						catch (IOException e) {
							e.printStackTrace();
							trackInfoTask = null;
							gettingTrackInfoItem = null;
							if (handler != null) {
								handler.post(new Runnable() {

									public void run() {
										// If the asset cannot be opened, the dialog still opens
										// with just the title and description.
										fetchTrackInfo(item, null);
									}

								});
							}
						}
					}
					else {
						StreamLoadTask streamLoadTask = new StreamLoadTask(taskFinished);
						trackInfoTask = streamLoadTask;
						streamLoadTask.execute(new String[]{item.getUri()});
					}
				}
			}
			else if (handler != null) {
				// With no item, for example after the dialog was cancelled, the progress dialog is
				// removed on the next handler pass.
				handler.post(new Runnable() {
					
					public void run() {
						removeDialog(DIALOG_GETTING_TRACK_INFO);
					}
					
				});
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
		// Only expandable playlists are refreshed: a stored EXPANDED status expands again, SAVED
		// reloads under the 24 hour limit, and other statuses do nothing.
		if (playlistIsExpandable) {
			AdManager.onRestart();
			PlaylistStatus playlistStatus = Radio168883_PlaylistManager.getStoredStatus(this);
			if (playlistStatus == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			}
			else if (playlistStatus == PlaylistStatus.SAVED) {
				loadPlaylist(24*60*60*1000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		// Held until onResume, when the list has its adapter.
		listState = state.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (listState != null) {
			ListView list = getListView();
			list.onRestoreInstanceState(listState);
			listState = null;
		}
		AdManager.onResume(this);
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks a configuration change in progress; onPause clears it again.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The keys must match those that onCreate reads. The scroll offset is read live from the
		// dialog, and only while it is showing.
		super.onSaveInstanceState(outState);
		ListView list = getListView();
		listState = list.onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (gettingTrackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", gettingTrackInfoItem);
		}
		outState.putString("LastBad7Html", lastBadHtml);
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
		outState.putBoolean("StartProgressWhenActionReady", progressActionPending);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistIsExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();
		AdManager.onStart(this);
		ActionBar actionBar = getSupportActionBar();
		ActivityUtils.updateActionBar(actionBar, themeId);
		playerType = PodcastPreferences.getDefaultPlayMode(this);
		// The bind uses the START action with player type 3. The checks keep a bind that is
		// pending or already made from being repeated.
		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			Intent intent = new Intent("com.Pelnotix.Music.Radio.Online.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.Pelnotix.Music.Radio.Online.extra.PLAYER_TYPE", 3);
			bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
		}
		// Each receiver is registered only when its field is null, so repeated starts never
		// register twice; onStop unregisters all three and nulls them.
		if (audioServiceReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.Pelnotix.Music.Radio.Online.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.Pelnotix.Music.Radio.Online.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.Pelnotix.Music.Radio.Online.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.Pelnotix.Music.Radio.Online.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.Pelnotix.Music.Radio.Online.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			
			audioServiceReceiver = new AudioServiceReceiver();
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, intentFilter);
			}
		}
		if (setRingtoneReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.Pelnotix.Music.Radio.Online.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.Pelnotix.Music.Radio.Online.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			
			setRingtoneReceiver = new SetRingtoneReceiver();
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, intentFilter);
			}
		}
		if (playlistManagerReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.Pelnotix.Music.Radio.Online.Radio168883.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("com.Pelnotix.Music.Radio.Online.Radio168883.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.Pelnotix.Music.Radio.Online.Radio168883.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.Pelnotix.Music.Radio.Online.Radio168883.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.Pelnotix.Music.Radio.Online.Radio168883.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			
			playlistManagerReceiver = new PlaylistManagerReceiver();
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, intentFilter);
			}
		}
		// Shows the current state right away, without waiting for the first broadcast.
		updatePlaybackUi();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The playlist is saved unless the manager is already saving it.
		if (playlistIsExpandable && !Radio168883_PlaylistManager.isSaving(this)) {
			savePlaylist();
		}
		if (metadataTask != null) {
			metadataTask.cancel(true);
			metadataTask = null;
		}
		if (serviceBound) {
			unbindService(playerConnection);
			serviceBound = false;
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
		// Cached views are dropped so the next start looks them up again and reloads the title.
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();
		AdManager.onStop(this);
	}
	
	@Override
	protected void onUserLeaveHint() {
	}

	public static class AudioCacheServiceReceiver extends BroadcastReceiver {

		Radio168883 radio;

		@Override
		public void onReceive(Context context, Intent intent) {
		}

	}

	/**
	 * All broadcasts are ignored unless the service holds this playlist. A STATE_CHANGED extra
	 * that is not a PlaybackState name makes valueOf throw. After any state change the rows are
	 * redrawn, so that their playing marks follow.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent i) {
			String action = i.getAction();
			if (isCurrentPlaylistPlaying()) {
				if ("com.Pelnotix.Music.Radio.Online.broadcast.STATE_CHANGED".equals(action)) {
					String value = i.getStringExtra("com.Pelnotix.Music.Radio.Online.extra.STATE");
					int playerTypeValue = i.getIntExtra("com.Pelnotix.Music.Radio.Online.extra.PLAYER_TYPE", 0);
					PlaybackState newState = PlaybackState.valueOf(value);
					switch (newState) {
					case Preparing:
						if (audioService != null) {
							setTrackTitle(audioService.getNowPlayingText());
						}
						updatePlayPauseButtons(true);
						restartSeekUpdater();
						if (seekBar != null) {
							seekBar.setProgress(0);
						}
						setTimeText("0:00");
						break;
					case Stopped:
						resetSeekBar();
						updatePlayPauseButtons(false);
						restartSeekUpdater();
						// A stop clears the title unless it already shows the no_track text.
						if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
							setTrackTitle("");
						}
						break;
					case Playing:
						updatePlaybackUi();
						updatePlayPauseButtons(true);
						restartSeekUpdater();
						break;
					case Paused:
						updatePlayPauseButtons(false);
						pauseSeekUpdater();
						break;
					default:
						break;
					}

					BaseAdapter list = (BaseAdapter)getListAdapter();
					if (list != null) {
						list.notifyDataSetChanged();
					}
				}
				else if ("com.Pelnotix.Music.Radio.Online.broadcast.POSITION_CHANGED".equals(action)) {
					if (seekBar != null) {
						// The same position drives both the seek bar and the elapsed time text.
						int seekPosition = i.getIntExtra("com.Pelnotix.Music.Radio.Online.extra.SEEK_POSITION", 0);
						seekBar.setProgress(seekPosition);
						setTimeText(TimeFormatter.format(seekPosition));
					}
					else {
						int seekPosition = i.getIntExtra("com.Pelnotix.Music.Radio.Online.extra.SEEK_POSITION", 0);
						setTimeText(TimeFormatter.format(seekPosition));
					}
				}
				else if ("com.Pelnotix.Music.Radio.Online.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
					String nowPlayingText = i.getStringExtra("com.Pelnotix.Music.Radio.Online.extra.NOW_PLAYING_TEXT");
					// An empty text shows no_track; while stopped, any other text is blanked
					// unless the title already reads no_track.
					if (nowPlayingText == null || nowPlayingText.length() == 0) {
						nowPlayingText = getString(R.string.no_track);
					}
					else if (audioService != null && audioService.getState() == PlaybackState.Stopped
							&& statusText != null && !statusText.equals(getString(R.string.no_track))) {
						nowPlayingText = "";
					}
					setTrackTitle(nowPlayingText);
				}
				else if ("com.Pelnotix.Music.Radio.Online.broadcast.TRACK_CHANGED".equals(action)) {
				}
				else if ("com.Pelnotix.Music.Radio.Online.broadcast.ERROR".equals(action)) {
					String errorMessage = i.getStringExtra("com.Pelnotix.Music.Radio.Online.extra.ERROR_MESSAGE");
					if (errorMessage != null) {
						setTrackTitle(errorMessage);
					}
				}
			}
		}

	}

	/**
	 * For PLAYLIST_LOADED and PLAYLIST_EXPANDED, serviceHasOurPlaylist and the shuffle mode are
	 * read before the playlist is replaced, so they still refer to the old list and the new list
	 * inherits the old shuffle mode. Repeat is always reset to OFF. Only the loaded path saves
	 * again, and only the expanded path hides the spinner.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent i) {
			final String action = i.getAction();
			if ("com.Pelnotix.Music.Radio.Online.Radio168883.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				boolean serviceHasOurPlaylist = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(playlist));
				RepeatMode repeatMode = RepeatMode.OFF;
				PlaylistMode shuffleMode = getShuffleMode();
				Playlist newList = Radio168883_PlaylistManager.getCurrentPlaylist();
				if (newList != null) {
					playlist = newList;
					playlist.setRepeatMode(repeatMode);
					playlist.setPlaylistMode(shuffleMode);
					syncServicePlaylist(playlist);
					updateListAdapter(getListView());
					savePlaylist();
					if (serviceHasOurPlaylist) {
						audioService.setPlaylist(playlist);
						audioService.refresh();
					}
					updatePlaybackUi();
					// A load that lands while paused restarts the blinking.
					if (audioService != null && isCurrentPlaylistPlaying() && audioService.getState() == PlaybackState.Paused) {
						pauseSeekUpdater();
					}
				}
			}
			else if ("com.Pelnotix.Music.Radio.Online.Radio168883.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				expandPlaylist();
			}
			else if ("com.Pelnotix.Music.Radio.Online.Radio168883.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				boolean serviceHasOurPlaylist = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(playlist));
				RepeatMode repeatMode = RepeatMode.OFF;
				PlaylistMode shuffleMode = getShuffleMode();
				Playlist newList = Radio168883_PlaylistManager.getCurrentPlaylist();
				if (newList != null) {
					playlist = newList;
					playlist.setRepeatMode(repeatMode);
					playlist.setPlaylistMode(shuffleMode);
					syncServicePlaylist(playlist);
					updateListAdapter(getListView());
					if (serviceHasOurPlaylist) {
						audioService.setPlaylist(playlist);
						audioService.refresh();
					}
				}
				hideRefreshProgress();
			}
			else if ("com.Pelnotix.Music.Radio.Online.Radio168883.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			}
			else if ("com.Pelnotix.Music.Radio.Online.Radio168883.PlaylistManager.broadcast.ERROR".equals(action)) {
				String value = i.getStringExtra("com.Pelnotix.Music.Radio.Online.PlaylistManager.extra.STATUS");
				if (value != null) {
					// Any other error status leaves the spinner as it is; a status that is not a
					// PlaylistStatus name makes valueOf throw.
					PlaylistStatus status = PlaylistStatus.valueOf(value);
					switch (status) {
					case ERROR_EXPANDING:
						hideRefreshProgress();
						break;
					default:
						break;
					}
				}
			}
		}

	}

	public class SetRingtoneReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent i) {
			String action = i.getAction();
			if ("com.Pelnotix.Music.Radio.Online.SetRingtoneService.RINGTONE_SET".equals(action)) {
			}
			else if ("com.Pelnotix.Music.Radio.Online.SetRingtoneService.ERROR".equals(action)) {
			}
		}

	}

}
