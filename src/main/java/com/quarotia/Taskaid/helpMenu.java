package com.quarotia.Taskaid;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

//This class display help menu for all help topics
public class helpMenu extends Activity {

	private ListView lstHelp;
	private Button btnBack;
	private String[] pages;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.helpmenu);
		
		//set references of ui layout
		lstHelp = (ListView) findViewById(R.id.lstHelp);
		btnBack = (Button) findViewById(R.id.btnBack);
		
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//close help screen
				onBackPressed();
			}
		});
		
		// settings and pages are parallel arrays: a clicked row's position indexes pages, so both
		// must keep the same order and length.
		String[] settings = new String[]{"Add Reminder Location Based", "Add Reminder Time Based", "Disable & Enable Reminders", "Edit Reminder Location Based", "Edit Reminder Time Based", "Setting Location Based Service", "Manage Users","User Registration","Sharing Reminders","Reminder Synchronization"}; //array of strings to hold list of topics for which we want to display help
		pages = new String[]{"create_location_based_task.php", "create_time_based_task.php","disable_task.php","edit_location_based_task.php","edit_time_based_task.php","location_service_setting.php","manage_users.php","register-user.php","share_task.php","synchronization_task.php"}; //array of strings to hold  list of pages for which we want to display help
		ArrayList<String> arrHelp = new ArrayList<String>();
		
		for(int i=0;i<settings.length;i++){
			arrHelp.add(settings[i]); //add each help topic in the list 
		}
		
		CustomAdapter adapter = new CustomAdapter(arrHelp);	//set adapter to create view
		lstHelp.setAdapter(adapter);	//set custom adapter to show help in list view
		adapter.notifyDataSetChanged();	 //notify for adapter to dataset change or not
	}
	
	/**
	 * Both the on-screen back button and system back just finish this screen.
	 */
	@Override
	public void onBackPressed(){
		//close help screen
		finish();
	}
	
	//adapter that creates the rows of help topics
	private class CustomAdapter extends BaseAdapter implements View.OnClickListener{

		ArrayList<String> helpList;
		
		public CustomAdapter(ArrayList<String> helpList) {
			this.helpList = helpList;
		}
		
		//returns number of views in list
		@Override
		public int getCount() {
			return helpList.size();
		}

		@Override
		public Object getItem(int position) {
			return helpList.get(position);
		}

		/**
		 * The row position doubles as the item id.
		 */
		@Override
		public long getItemId(int id) {
			return id;
		}
		
		//method used to perform operations on every list items
		@Override
		public View getView(int position, View view, ViewGroup parent) {
			View v = view;
			
			if(v == null){
			
			v = getLayoutInflater().inflate(R.layout.help, null); //inflate the row layout
			
			TextView tvHelp = (TextView) v.findViewById(R.id.tvHelpName);
			tvHelp.setText(helpList.get(position));	//used to set content of help
			
			Button btn = (Button) v.findViewById(R.id.btn);
			btn.setTag(R.attr.key1, position);	//used to set tag for view
			btn.setOnClickListener(this);
			}else{
				TextView tvHelp = (TextView) v.findViewById(R.id.tvHelpName);
				tvHelp.setText(helpList.get(position));	//used to set position content of help
				v.findViewById(R.id.btn).setTag(R.attr.key1, position);
			}
			
			// Set again on every call because a recycled row shows a different position; onClick
			// reads this tag to choose the page.
			v.setTag(R.attr.key1, position);	//used to set tag to pre-defined key
			v.setOnClickListener(this);
			return v;
		}
		
		//perform the operation on click of the view
		@Override
		public void onClick(View v) {
			// The tag holds the row position, used as the index into pages.
			int id = (Integer) v.getTag(R.attr.key1); //get value pre-defined key
			
			//used to display values of the topic on the screen
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.help-pages.example/"+pages[id])); //set URL to fetch particular topic document
			startActivity(intent);
		}
		
	}
}
