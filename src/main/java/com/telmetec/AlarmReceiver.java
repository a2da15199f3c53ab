/*
 * Receives a broadcast and opens NowView in a new task, passing today's year, month and day as
 * strings.
 */
package com.telmetec;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.Calendar;

public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    	Intent i = new Intent(context, NowView.class);
    	Bundle bundle = new Bundle();
		bundle.putString("year",String.valueOf(Calendar.getInstance().get(Calendar.YEAR)));
		// Calendar.MONTH counts from zero, so one is added to send 1 to 12.
		bundle.putString("month",String.valueOf((Calendar.getInstance().get(Calendar.MONTH)+1)));
		bundle.putString("day",String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH)));
		i.putExtras(bundle);
		// A receiver's Context is not an activity, so starting an activity from it needs a new
		// task.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }
}
