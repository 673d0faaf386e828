/*
 * Asks a web service for the pending-task count and posts a notification when the count has grown.
 * onStart reads the sound, ringtone and vibrate settings and the last stored "newTasks" count,
 * then starts an AsyncTask. Its doInBackground runs checkInternetConnection, getSynchronizeCount
 * and updateNewSyncTaskInPreference off the main thread. Its onPostExecute compares the two counts
 * on the main thread, notifies if the count rose, and stops the service. The "newTasks" value in
 * the "FIRST_TIME" preferences carries the count from one run to the next.
 */
package com.quarotia.Taskaid;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.NameValuePair;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class PushNotificationService extends Service {
       
	private final String TAG="PushNotificationService";
	/**
	 * These fields are refreshed from preferences on every onStart and read later in
	 * onPostExecute.
	 */
	private boolean isSound;
	private String soundUri;
	private boolean isVibrate;
	@Override
	public void onCreate() {
		super.onCreate();
		Log.d(TAG,"onCreate()");
	}
	
	@Override
	public void onStart(Intent intent,int startId){
		super.onStart(intent, startId);
		Log.d(TAG,"onStart()");
		
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		isSound = pref.getBoolean("sound", true);
		// soundUri is set only when sound is on, and onPostExecute parses it only under the same
		// flag.
		if (isSound)
			soundUri = pref.getString("Ringtone", String
					.valueOf(RingtoneManager
							.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)));
		isVibrate = pref.getBoolean("Vibrate", false);

		SharedPreferences preferences=getSharedPreferences("FIRST_TIME", MODE_PRIVATE);
		// With no stored key the old count is 0, so on a first run any positive server count
		// triggers a notification.
		int oldSyncTask=0;
		if(preferences.contains("newTasks"))
		    oldSyncTask=preferences.getInt("newTasks", 0);
		
		// getSyncTasks off the main thread; the notification follows on it in onPostExecute
		final int oldCount=oldSyncTask;
		new AsyncTask<Void, Void, Integer>() {
			@Override
			protected Integer doInBackground(Void... params) {
				// Without a network the old count comes back unchanged, so the comparison in
				// onPostExecute fails and nothing is shown.
				int newSyncTask=oldCount;
				if(checkInternetConnection()){
					newSyncTask=Integer.parseInt(getSynchronizeCount());
					// The new count is stored before onPostExecute compares. For example, with 2
					// stored and a server count of 5, the service notifies and stores 5, and a
					// later run that again gets 5 shows nothing.
					updateNewSyncTaskInPreference(newSyncTask);		
				}
				return newSyncTask;
			}

			@Override
			protected void onPostExecute(Integer newSyncTask) {
				Log.d(TAG,String.valueOf(newSyncTask));
				// Only a strict increase notifies. A drop from 5 to 3 just stores 3, so a later
				// rise to 4 notifies again.
				if(newSyncTask>oldCount){
					Intent syncIntent=new Intent(PushNotificationService.this,synchronize.class);
					// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent that opens
					// synchronize.
					PendingIntent pendingintent=PendingIntent.getActivity(PushNotificationService.this, 0, syncIntent, PendingIntent.FLAG_UPDATE_CURRENT);
					NotificationManager notificationManager=(NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
					Notification notification=new Notification(R.drawable.notification,"You have "+String.valueOf(newSyncTask)+" new task", System.currentTimeMillis());
					notification.flags|= Notification.FLAG_AUTO_CANCEL;
					// Tapping the notification removes it. Re-posting id 0 while it is still shown
					// updates it without a new sound.
					notification.flags|=Notification.FLAG_ONLY_ALERT_ONCE;
					
					if(isSound)
						notification.sound=Uri.parse(soundUri);
					
					if(isVibrate){
						Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
						// The pattern waits 0 ms, vibrates 1000 ms, pauses 200 ms and vibrates
						// 1000 ms again; -1 means it does not repeat.
						long[] pattern = {0, 1000, 200,1000};       
						vibrator.vibrate(pattern, -1);
					}
					 
					notification.setLatestEventInfo(getApplicationContext(),"You have new task","you have got "+String.valueOf(newSyncTask)+" new task from web",pendingintent);
					// The fixed id 0 makes each new notification replace the previous one.
					notificationManager.notify(0, notification);
				}
				
				// The service always stops after one check, whether or not it notified.
				stopSelf();
			}
		}.execute();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG,"onDestroy()");
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	public void updateNewSyncTaskInPreference(int count){
		
		SharedPreferences prefrence=getSharedPreferences("FIRST_TIME", MODE_PRIVATE);
		SharedPreferences.Editor editor = prefrence.edit();
		editor.putInt("newTasks", count);
		editor.commit();
	}
	
	/**
	 * Returns true only if an active network exists and reports itself both available and
	 * connected.
	 */
	public boolean checkInternetConnection() {
		ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		if (conMgr.getActiveNetworkInfo() != null
				&& conMgr.getActiveNetworkInfo().isAvailable()
				&& conMgr.getActiveNetworkInfo().isConnected()) {
			return true;
		} else
			return false;
	}
	
	/**
	 * Returns the count as a string. It gives "0" when credentials are missing, when the response
	 * status is 0, or when no element matches. It gives the stored count when anything throws.
	 */
	public String getSynchronizeCount() {
		String username, password;
		username=password=null;
		
		SharedPreferences prefrence = getSharedPreferences("userdetails", MODE_PRIVATE);
		// Both keys must be present, or the method returns "0" without a request.
		if (prefrence.contains("username") && prefrence.contains("password")) {
			username = prefrence.getString("username", null);
			password = prefrence.getString("password", null);
		}

		if (username == null || password == null) {
			return "0";
		}
		
		// the system property "taskaid.url" points the app at another server, e.g. a local one
		final String url = System.getProperty("taskaid.url", "https://www.app-server.example/userscript.php");
		HttpPost httppost = new HttpPost(url);
		HttpParams params = new BasicHttpParams();
		HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
		DefaultHttpClient httpclient = new DefaultHttpClient(params);
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		String reminderstatus = "P";
		nameValuePairs.add(new BasicNameValuePair("doAction", "GETREMINDERCOUNT"));
		nameValuePairs.add(new BasicNameValuePair("username", username));
		nameValuePairs.add(new BasicNameValuePair("password", password));
		nameValuePairs.add(new BasicNameValuePair("flagbox", "IN"));
		nameValuePairs.add(new BasicNameValuePair("reminderstatus", reminderstatus));
		try {
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			ResponseHandler<String> res = new BasicResponseHandler();
			// BasicResponseHandler throws for HTTP status codes of 300 or more, so those responses
			// end in the catch block.
			String responseBody = httpclient.execute(httppost, res);
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// keep entity references unexpanded in the server response
			dbf.setExpandEntityReferences(false);
			DocumentBuilder db = null;
			db = dbf.newDocumentBuilder();
			InputSource source = new InputSource();

			source.setCharacterStream(new StringReader(responseBody));
			Document doc = db.parse(source);
			// This reads the "status" attribute of the document's first child. If that attribute
			// is missing, the null node throws, and the catch block returns the stored count.
			Node att = doc.getChildNodes().item(0).getAttributes()
					.getNamedItem("status");
			if (Integer.parseInt(att.getNodeValue()) == 0) {
				return "0";
			} else if (Integer.parseInt(att.getNodeValue()) == 1) {
				// The first remindercount element with status "P" and type "both" (case ignored)
				// supplies the result. For example, status="P" type="both" count="3" returns "3".
				NodeList nodes = doc.getElementsByTagName("remindercount");
				for (int i = 0; i < nodes.getLength(); i++) {
					Node status = nodes.item(i).getAttributes().getNamedItem(
							"status");
					Node type = nodes.item(i).getAttributes().getNamedItem(
							"type");
					Node count = nodes.item(i).getAttributes().getNamedItem(
							"count");

					if (status.getNodeValue().equalsIgnoreCase("P")
							&& type.getNodeValue().equalsIgnoreCase("both")) {
						return count.getNodeValue();
					}
				}
			}
		} catch (Exception e) {
			System.out.println("Error : " + e.getMessage());
			// a failed request keeps the stored count, so its tasks are not announced again
			return String.valueOf(getSharedPreferences("FIRST_TIME", MODE_PRIVATE).getInt("newTasks", 0));
		}
		
		// This is reached for a status other than 0 or 1, or when nothing matched. The caller then
		// stores 0 as the new count.
		return "0";
	}
}
