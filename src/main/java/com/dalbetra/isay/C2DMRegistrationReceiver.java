/*
 * Handles two push broadcasts from the Google cloud messaging service. A registration result with
 * no error sends the new registration id to the game server, along with the user id and token held
 * in UserProfile and the device's country and language. An incoming message becomes a notification
 * whose text, badge, sound and game id come from the message extras, and tapping it opens
 * GameListActivity. The sound setting is read from the shared user preferences. A wake lock held
 * in a static field is shared by every receiver instance.
 */
package com.dalbetra.isay;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;

import com.dalbetra.isay.AppHelpers.ApplicationData;
import com.dalbetra.isay.GameModels.UserProfile;
import com.dalbetra.isay.Models.AsyncCallHandler;
import com.dalbetra.isay.Models.AsyncCallRunnable;
import com.dalbetra.isay.Models.XMLReqManager;

import java.util.List;
import java.util.Locale;

public class C2DMRegistrationReceiver extends BroadcastReceiver {
	
	private static String KEY = "c2dmPref";
	private static String REGISTRATION_KEY="registrationKey";
	
	private static PowerManager.WakeLock mWakeLock;

	private Context context;

	
	
	private static final String WAKELOCK_KEY = "C2DM_FAX";
	 
	 @Override
	public void onReceive(Context context, Intent intent) {	        
		 

		
        String action = intent.getAction();
        
        // Comparing from the literal side means a null action matches neither branch, so the
        // broadcast is ignored.
        if ("com.google.android.c2dm.intent.REGISTRATION".equals(action)) {
                        
                String registrationId = intent.getStringExtra("registration_id");
                String error = intent.getStringExtra("error");
                
                        
                // When the error extra is set, nothing is sent and the registration id is not
                // read.
                if(error==null){
	                
	    	  		// send the registration ID to the game server
	    	  		XMLReqManager req  = new XMLReqManager(context); 	  					
					// Country and language come from the default locale, for example "US" and
					// "en".
					req.MobileC2DMRegIDUpdateModelSetup(UserProfile.myGameUserID, UserProfile.myGameToken, registrationId, Locale.getDefault().getCountry() ,Locale.getDefault().getLanguage());
	    	  					    	  					
	    	
	    	// The callback body is empty, so the server's reply to the registration update is
	    	// never read.
	    	AsyncCallRunnable aCallRun = new AsyncCallRunnable() {
				
				@Override
				public void run() {
					
				}
			};	    	  				                        
					    	  				                
			// The request runs through AsyncCallHandler rather than on the receiver's own thread.
			AsyncCallHandler aCall = new AsyncCallHandler(context, aCallRun);						
			aCall.execute(req);				
                        
                }
        } else if ("com.google.android.c2dm.intent.RECEIVE".equals(action)) {
        		 
        		// A message with no extras makes the getString calls below throw, and the catch at
        		// the end drops the notification.
        		Bundle extras = intent.getExtras();
    			 // Any exception, such as a non-numeric gid, drops the notification; it is logged.
    			 try{
 					 						
 						NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
 						String contentText = extras.getString("alert");
 						String badge = extras.getString("badge");
 						String sound = extras.getString("sound");
 						String gameID = extras.getString("gid");
 						
 						inboxStyle.addLine(contentText);

 						// The sound setting defaults to on when the preference has never been
 						// stored.
 						SharedPreferences pref = context.getSharedPreferences(ApplicationData.userPrefFileName, Context.MODE_PRIVATE);
 						boolean notSoundIsOn = pref.getBoolean("GameNotifySound", true);

 						NotificationCompat.Builder  mBuilder =  new NotificationCompat.Builder(context)
 						 
					    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
 								R.drawable.notification_icon_big))
 						.setSmallIcon(R.drawable.notification_white)
 						.setContentInfo(badge)

 					    .setContentTitle(context.getResources().getString(R.string.NOTIFICATION_TITLE))
 					    .setContentText(contentText)
 					    ;
 						                			                                                	                		                		 
                     // The sound name is mapped to a raw resource. For example, "Ding.mp3" becomes
                     // .../raw/ding. A message without a sound plays none.
                     if(notSoundIsOn && sound != null)mBuilder.setSound(Uri.parse("android.resource://"+ context.getPackageName() + "/raw/"+sound.replace(".mp3", "").toLowerCase(Locale.ENGLISH))
                     	            );

 					// The tap target is the game list, which receives the game id as a long extra:
 					// "42" becomes 42L.
 					Intent resultIntent = new Intent(context, GameListActivity.class);

 					if(gameID!=null)resultIntent.putExtra("GameIDToGo", Long.valueOf(gameID));// send GameID if one was given
 					// With CLEAR_TOP, a game list already in the task is brought forward and the
 					// activities above it are removed.
 					resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

 					TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
 					stackBuilder.addNextIntent(resultIntent);
 					
 					// Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and
 					// replaces its extras, so the latest message's game id wins.
 					PendingIntent resultPendingIntent =stackBuilder.getPendingIntent(0,PendingIntent.FLAG_UPDATE_CURRENT );
 					mBuilder.setContentIntent(resultPendingIntent);
 					NotificationManager mNotificationManager =
 							    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
 					
 					mBuilder.setStyle(inboxStyle);
 					// The fixed id 1 makes each new message replace the previous notification
 					// rather than add another.
 					mNotificationManager.notify(1, mBuilder.build());

                                      
    			 }catch(Exception e){ e.printStackTrace(); }
    		 
        }
        
}
        
        /**
         * Returns true only when a running process named after this package has foreground
         * importance. A null process list counts as not in the foreground.
         */
        private boolean isAppOnForeground(Context context) {
        	  ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        	  List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        	  if (appProcesses == null) {
        	    return false;
        	  }
        	  final String packageName = context.getPackageName();
        	  for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
        	    if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.processName.equals(packageName)) {
        	      return true;
        	    }
        	  }
        	  return false;
        	}
        
 
 /**
  * The wake lock is created once and shared statically. Every call acquires it again, and each
  * acquire ends by itself after a minute, as nothing here releases it.
  */
 static void runIntentInService(Context context, Intent intent) {        
         if (mWakeLock == null) {
                 PowerManager pm = (PowerManager) context            		
                         .getSystemService(Context.POWER_SERVICE);

           
                 // A partial wake lock keeps the CPU running but lets the screen turn off.
                 mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                         WAKELOCK_KEY);
         }
         mWakeLock.acquire(60 * 1000);
     }
 
}
