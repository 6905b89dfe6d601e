package com.Pelnotix.Music.Radio.Online;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Radio94503's receiver for SetRingtoneService's results, written on Radio94502's.
 */
public class Radio94503$SetRingtoneReceiver extends BroadcastReceiver
{
	final Radio94503 activity;

	/**
	 * Created in onStart and unregistered in onStop, like the activity's other receivers.
	 */
	public Radio94503$SetRingtoneReceiver(Radio94503 activity)
	{
		super();
		this.activity = activity;
	}

	/**
	 * Both results (RINGTONE_SET and ERROR) are received, but no feedback is shown for either.
	 */
	public void onReceive(Context context, Intent intent)
	{
	}
}
