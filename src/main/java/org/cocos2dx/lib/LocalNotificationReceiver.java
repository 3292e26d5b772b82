/*
 * Turns a broadcast into a system notification, but only when the Cocos2dxActivity context is
 * missing or not active. The id comes from the intent extra, and the text is read from default
 * shared preferences under "notifications" plus that id. Tapping the notification opens the app's
 * launch activity with that id and a local flag as extras.
 */
package org.cocos2dx.lib;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

public class LocalNotificationReceiver extends BroadcastReceiver {
	
	@SuppressLint("NewApi")
	@Override
	public void onReceive(Context context, Intent intent) {
		try{
			Cocos2dxActivity activity = (Cocos2dxActivity)Cocos2dxActivity.getContext();
			if (activity == null || !activity.isActive()){

				// A missing extra gives id 0, so the text is read from key notifications0.
				int id = intent.getIntExtra("notification_id", 0);
				
				SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
				// A missing preference gives an empty message, and the notification is still
				// posted with no text.
				String message =  preferences.getString("notifications"+id, "");
				
				Log.w("notifications", "Notification " + message + " id:"+id + " activity: "+activity + " active:"+(activity!=null?activity.isActive():false));

				Intent notificationIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
				Log.w("notifications", "Intent " + intent);
				notificationIntent.putExtra("notification_local", true);
				notificationIntent.putExtra("notification_id", id);
				// SINGLE_TOP lets an instance already on top receive the intent instead of
				// stacking a new one.
				notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				Log.w("notifications", "Intent2 " + notificationIntent);
				// The id as request code gives each notification its own PendingIntent and extras.
				PendingIntent contentIntent = PendingIntent.getActivity(context, id,
						notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

				// The title is the app label, and a zero labelRes makes getString throw, which
				// ends in the catch with no notification.
				int titleId = context.getApplicationInfo().labelRes;
				String titleName = context.getString(titleId);

				NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
				builder.setContentTitle(titleName);
				builder.setContentText(message);
				builder.setSmallIcon(context.getApplicationInfo().icon);
				Drawable draw = context.getPackageManager().getApplicationIcon(context.getPackageName());
				if (draw instanceof BitmapDrawable)
				{
					// Only a bitmap icon becomes the large icon; any other is left out.
					Bitmap bmp = ((BitmapDrawable)draw).getBitmap();
					builder.setLargeIcon(bmp);
				}
				builder.setTicker(message);
				builder.setAutoCancel(true);
				builder.setDefaults(Notification.DEFAULT_ALL);
				builder.setContentIntent(contentIntent);
				// The expanded text style is added only above SDK 16, so older versions show just
				// the normal content text.
				if (Build.VERSION.SDK_INT > 16) {
					builder.setStyle(new NotificationCompat.BigTextStyle()
			        	 .bigText(message));
				}
				


				NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		        // Posting with an id already in use replaces that notification, so each id shows
		        // at most once.
		        manager.notify(id, builder.build());

				
			}
		}catch (Throwable t){
			// Any failure is printed and swallowed, so the receiver returns normally and no
			// notification appears.
			t.printStackTrace();
		}
		
	}	
	
}
