/*
 * Broadcast receiver that logs each received intent's action, or "NULL" when there is none, and
 * then calls Service.sendIncomingMessage with a null message.
 */
package com.garmeza.mobilauto;

import android.content.Context;
import android.content.Intent;

import androidx.legacy.content.WakefulBroadcastReceiver;

public class AlarmBroadcastReceiver extends WakefulBroadcastReceiver
{
	public static final String EXTRA_WAKE_LOCK_ID = "android.support.content.wakelockid";

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action =  (intent == null) ? null : intent.getAction();
		Utilities.log("AlarmBroadcastReceiver.onReceive():action=" +
				(Utilities.isStringEmpty(action, false) ? "NULL" : action));
		Service.sendIncomingMessage((String) null, true, true);
	}
}
