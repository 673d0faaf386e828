/*
 * Short-lived service that, when created, schedules today's remaining reminders for local tasks.
 * It reads rows of "timebasedlist" in taskaid.db whose status is not "D" and whose fromweb is "N".
 * For each row, datetimefunction.getNextDateOfReminder turns the stored datetime and repeat into
 * the next occurrence, which is compared with the current time. Rows due later today get a wake-up
 * alarm that starts notificationService with the task id and ReminderType "Timebased". All work
 * happens in onCreate, which closes the cursor and database and then stops the service itself.
 */
package com.quarotia.Taskaid;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.IBinder;

import java.util.Calendar;

public class reminderService extends Service
{
	private SQLiteDatabase db;
	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
	public void onCreate()
	{
			datetimefunction helper=new datetimefunction(this);
			//select tasks which are not done and not received from web
	        db=openOrCreateDatabase("taskaid.db", SQLiteDatabase.CREATE_IF_NECESSARY, null);	        
			Cursor curAll=db.query("timebasedlist", new String [] {"taskid","datetime","repeat"}, "status != ? AND fromweb = ?",new String[] {"D","N"},null,null,null);
			if(curAll !=null && curAll.moveToFirst())
			{
				curAll.moveToFirst();
				while(!curAll.isAfterLast())
				{
					String longdatetime=curAll.getString(curAll.getColumnIndex("datetime"));
					String repeat=curAll.getString(curAll.getColumnIndex("repeat"));
					
					//if date is today then set reminder for today.
					
					String nextDateTime=helper.getNextDateOfReminder(longdatetime,repeat);
					
					Calendar calCurrent=Calendar.getInstance();
					Calendar calDb=Calendar.getInstance();
					
					calDb.set(helper.getYear(nextDateTime),helper.getMonthFromName(helper.getMonth(nextDateTime))-1,helper.getDay(nextDateTime),helper.getHours(nextDateTime),helper.getMinutes(nextDateTime));
					long millidb=calDb.getTimeInMillis();
					long millicur=calCurrent.getTimeInMillis();
					// diffMin is the number of whole minutes from now to the next occurrence; it
					// must be positive, so occurrences already past are skipped.
					long diffMin = (millidb - millicur)/ (60 * 1000);
					calCurrent.set(Calendar.HOUR_OF_DAY, 0);
					calCurrent.set(Calendar.MINUTE, 0);
					// millicur is moved back to the start of today's hour zero, so the division
					// below counts whole days from then; for example, 18:00 today is about 18
					// hours ahead and gives 0, while 01:00 tomorrow is about 25 hours ahead and
					// gives 1.
					millicur=calCurrent.getTimeInMillis();
					
					//reminder is due later today
					
					if(((millidb)-millicur)/ (24 * 60 * 60 * 1000) == 0 && diffMin > 0)
					{
						Intent intent=new Intent(this,notificationService.class);
						Bundle bundle=new Bundle();
						bundle.putString("taskid", String.valueOf(curAll.getInt(curAll.getColumnIndex("taskid"))));
						bundle.putString("ReminderType", "Timebased");
						intent.putExtras(bundle);
						// Using the task id as request code gives each task its own PendingIntent,
						// so setting an alarm again for the same task replaces the earlier one.
						PendingIntent pendingintent=PendingIntent.getService(this, curAll.getInt(curAll.getColumnIndex("taskid")), intent, 0);
						AlarmManager alarmManager=(AlarmManager)getSystemService(ALARM_SERVICE);
						
						
						 Calendar cal = Calendar.getInstance();
						 // The alarm time is rebuilt from today's date plus the hour and minute of
						 // the stored datetime rather than of nextDateTime, with seconds set to 0.
						 cal.set(helper.getCurrentYear(), helper.getCurrentMonthNo() - 1, helper.getCurrentDay(), helper.getHours(longdatetime),
									helper.getMinutes(longdatetime), 0);
						 long diff = cal.getTimeInMillis() - System.currentTimeMillis();
						
						// Adding diff back to the current time gives the rebuilt calendar time;
						// RTC_WAKEUP wakes the device when the alarm fires.
						alarmManager.set(AlarmManager.RTC_WAKEUP,System.currentTimeMillis()+diff,pendingintent);
					}
					curAll.moveToNext();
				}
			}
			curAll.close();
			db.close();
			this.stopSelf();
	}

	@Override
	public void onDestroy()
	{
			
	}

	@Override
	public void onStart(Intent intent, int startid)
	{
		
	}
}
