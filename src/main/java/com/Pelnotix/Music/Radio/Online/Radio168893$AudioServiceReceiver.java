/*
 * Turns the audio service's broadcasts into screen updates on the owning Radio168893 activity. A
 * broadcast is acted on only while the activity's playlist is the one the service is playing, as
 * isPlayingPlaylist checks. The action picks the branch: state changes set the play buttons, seek
 * bar, time text and list rows; position changes move the seek bar and time; text changes set the
 * track title; errors show their message as the title. The receiver reads and writes the
 * activity's package-visible fields and views directly, and registerReceiver without a handler
 * delivers onReceive on the main thread.
 */
package com.Pelnotix.Music.Radio.Online;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio168893$AudioServiceReceiver extends BroadcastReceiver
{
  /**
   * Activity whose fields and views every branch updates; fixed by the constructor.
   */
  final Radio168893 radio;

  public Radio168893$AudioServiceReceiver(Radio168893 radio)
  {
    this.radio = radio;
  }

  @Override
  public void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();
    // Broadcasts about another playlist are ignored, so they cannot overwrite this screen's
    // controls.
    if (this.radio.isPlayingPlaylist())
    {
      if ("com.Pelnotix.Music.Radio.Online.broadcast.STATE_CHANGED".equals(action))
      {
        // PlaybackState.valueOf throws when the STATE extra is missing or is not a constant name,
        // so senders must always include a valid one.
        String state = intent.getStringExtra("com.Pelnotix.Music.Radio.Online.extra.STATE");
        intent.getIntExtra("com.Pelnotix.Music.Radio.Online.extra.PLAYER_TYPE", 0);
        switch (PlaybackState.valueOf(state))
        {
        // A track is starting: show its text, treat it as playing so pause is visible, and zero
        // the seek bar and time.
        case Preparing:
          if (this.radio.audioService != null)
            this.radio.setTrackTitle(this.radio.audioService.getNowPlayingText());
          this.radio.updatePlayButtons(true);
          this.radio.showTimeCurrent();
          if (this.radio.seekBar != null)
            this.radio.seekBar.setProgress(0);
          this.radio.setTimeText("0:00");
          break;
        // The title is blanked unless it already shows the no-track text, so that placeholder
        // stays visible after a stop.
        case Stopped:
          this.radio.resetProgress();
          this.radio.updatePlayButtons(false);
          this.radio.showTimeCurrent();
          if ((this.radio.statusText != null) && (!this.radio.statusText.equals(this.radio.getString(R.string.no_track))))
            this.radio.setTrackTitle("");
          break;
        // updateNowPlaying refreshes the time and, while the service plays, schedules the
        // one-second progress runnable.
        case Playing:
          this.radio.updateNowPlaying();
          this.radio.updatePlayButtons(true);
          this.radio.showTimeCurrent();
          break;
        // The last position is kept on screen; stopProgress starts the time text blinking through
        // progressHelper.
        case Paused:
          this.radio.updatePlayButtons(false);
          this.radio.stopProgress();
          break;
        default:
          break;
        }
        // Rows are redrawn after every state change so the adapter reflects the new state.
        BaseAdapter adapter = (BaseAdapter)this.radio.getListAdapter();
        if (adapter != null)
          adapter.notifyDataSetChanged();
      }
      else if ("com.Pelnotix.Music.Radio.Online.broadcast.POSITION_CHANGED".equals(action))
      {
        if (this.radio.seekBar != null)
        {
          // SEEK_POSITION defaults to 0 when absent; the same value drives the seek bar and the
          // formatted time.
          int seekPosition = intent.getIntExtra("com.Pelnotix.Music.Radio.Online.extra.SEEK_POSITION", 0);
          this.radio.seekBar.setProgress(seekPosition);
          this.radio.setTimeText(TimeFormatter.format(seekPosition));
        }
        else
        {
          // Without a seek bar only the time text follows the position.
          int seekPosition = intent.getIntExtra("com.Pelnotix.Music.Radio.Online.extra.SEEK_POSITION", 0);
          this.radio.setTimeText(TimeFormatter.format(seekPosition));
        }
      }
      else if ("com.Pelnotix.Music.Radio.Online.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
      {
        String nowPlayingText = intent.getStringExtra("com.Pelnotix.Music.Radio.Online.extra.NOW_PLAYING_TEXT");
        // Non-empty text is shown unless the service is stopped and the title is not the no-track
        // placeholder; then the title is blanked, matching the Stopped branch.
        if ((nowPlayingText != null) && (nowPlayingText.length() != 0))
        {
          if ((this.radio.audioService != null) && (this.radio.audioService.getState() == PlaybackState.Stopped) && (this.radio.statusText != null) && (!this.radio.statusText.equals(this.radio.getString(R.string.no_track))))
            nowPlayingText = "";
        }
        else
        {
          // Null or empty text falls back to the no-track string.
          nowPlayingText = this.radio.getString(R.string.no_track);
        }
        this.radio.setTrackTitle(nowPlayingText);
      }
      else if ((!"com.Pelnotix.Music.Radio.Online.broadcast.TRACK_CHANGED".equals(action)) && ("com.Pelnotix.Music.Radio.Online.broadcast.ERROR".equals(action)))
      {
        // TRACK_CHANGED gets no handling, so only ERROR reaches here; a null message leaves the
        // title as it was.
        String message = intent.getStringExtra("com.Pelnotix.Music.Radio.Online.extra.ERROR_MESSAGE");
        if (message != null)
          this.radio.setTrackTitle(message);
      }
    }
  }
}
