package com.quarotia.Taskaid;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

public class addTodo extends Activity implements OnClickListener{

	private Button btnAll;
	private Button btnDone;
	private Button btnUndone;
	private ImageButton btnAddCategory;
	/**
	 * Compared case-insensitively against "Timebased" and "LocationBased"; its first character is
	 * written into the remindertype column on insert.
	 */
	private String reminderType;
	private TextView tvTaskName;
	private Button btnBack;
	/**
	 * Escapes titles before they are inserted, reverses that on every title read back for display,
	 * and shows the validation messages.
	 */
	datetimefunction helper = new datetimefunction(this);
	/**
	 * Id of the parent task; it is the refid of every category row and the refid passed when a new
	 * category is added.
	 */
	private String taskid = "";
	/**
	 * Current filter, A, D or U; kept in a field so toggles and deletes rebuild under the filter
	 * the user last chose.
	 */
	private char type = 'A';

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.addtodo);

		btnAll = (Button) this.findViewById(R.id.btnAll);
		btnDone = (Button) this.findViewById(R.id.btnDone);
		btnUndone = (Button) this.findViewById(R.id.btnUndone);
		btnAddCategory = (ImageButton) this.findViewById(R.id.imgbtnPlus);
		tvTaskName = (TextView) this.findViewById(R.id.tvTaskName);
		btnBack = (Button) this.findViewById(R.id.btnBack);

		btnBack.setOnClickListener(this);
		btnAll.setOnClickListener(this);
		btnDone.setOnClickListener(this);
		btnUndone.setOnClickListener(this);
		btnAddCategory.setOnClickListener(this);

		try {
			// Both fields hold their defaults on a fresh creation, so the intent extras are read
			// here.
			if (reminderType == null || taskid.equalsIgnoreCase("")) {
				Bundle bundle = this.getIntent().getExtras();
				if (bundle != null) {
					if (bundle.containsKey("ReminderType")) {
						reminderType = bundle.getString("ReminderType");
					}
					if (bundle.containsKey("taskid")) {
						taskid = bundle.getString("taskid").toString();
					}
					// Each branch reads the task name only from rows with fromweb = N; if none
					// matches, the title view keeps its layout text. The list is then built
					// unfiltered.
					if (reminderType.equalsIgnoreCase("Timebased")) {
						SQLiteDatabase db = openOrCreateDatabase("taskaid.db", SQLiteDatabase.CREATE_IF_NECESSARY, null);
						Cursor curtaskName = db.query("timebasedlist",
								new String[]{"taskname"},
								"taskid = ? AND fromweb = ?",
								new String[]{taskid,"N"}, null, null, null);
						if (curtaskName != null && curtaskName.moveToFirst()) {
							curtaskName.moveToFirst();
							tvTaskName.setText(helper.str_revescape_sequence(curtaskName.getString(curtaskName.getColumnIndex("taskname"))));
						}
						curtaskName.close();
						db.close();
						this.readTodolist('A');
					}else if (reminderType.equalsIgnoreCase("LocationBased")) {
						SQLiteDatabase db = openOrCreateDatabase("taskaid.db", SQLiteDatabase.CREATE_IF_NECESSARY, null);
						Cursor curtaskName = db.query("locationbasedlist",
								new String[]{"taskname"},
								"taskid = ? AND fromweb = ?",
								new String[]{taskid,"N"}, null, null, null);
						if (curtaskName != null && curtaskName.moveToFirst()) {
							curtaskName.moveToFirst();
							tvTaskName.setText(helper.str_revescape_sequence(curtaskName.getString(curtaskName.getColumnIndex("taskname"))));
						}
						curtaskName.close();
						db.close();
						this.readTodolist('A');
					}
				}
			}
		} catch (Exception e) {
			Toast.makeText(getBaseContext(), e.getMessage(), Toast.LENGTH_LONG)
					.show();
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Runs after onCreate, so the list built in onCreate came from the intent; these values
		// come back from onSaveInstanceState for later rebuilds.
		reminderType = savedInstanceState.getString("ReminderType");
		taskid = savedInstanceState.getString("taskid").toString();
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("ReminderType", reminderType);
		outState.putString("taskid", taskid);
		super.onSaveInstanceState(outState);
	}

	private void readTodolist(char type) {
		try {
			TableLayout tblView = (TableLayout) this.findViewById(R.id.tblBody);
			tblView.removeAllViews();
			SQLiteDatabase db = openOrCreateDatabase("taskaid.db", SQLiteDatabase.CREATE_IF_NECESSARY, null);
			String[] arglist;
			// Only the T or L reminder code changes between the two kinds; the task id and
			// category code C stay the same.
			if (reminderType.equalsIgnoreCase("LocationBased")) {
				arglist = new String[]{taskid,"C","L"}; 
			}else{
				arglist = new String[]{taskid,"C","T"}; 
			}

			Cursor curCategory = db.query("todolist",
					new String[]{"todoid","title"},
					"refid = ? AND categorytype = ? AND remindertype = ?",
					arglist, null, null, null);
			if (curCategory != null && curCategory.moveToFirst()) {
				curCategory.moveToFirst();
				while (curCategory.isAfterLast() == false) {
					LayoutInflater inflater = getLayoutInflater();
					final View tr = inflater.inflate(R.layout.todocategory, null);
					tr.setTag(R.attr.key3,helper.str_revescape_sequence(curCategory.getString(curCategory.getColumnIndex("title"))));
					tr.setTag(R.attr.key1, "task");
					tr.setId(curCategory.getInt(curCategory.getColumnIndex("todoid")));
					this.registerForContextMenu(tr);
					TextView tvTodoHeader = (TextView) tr.findViewById(R.id.tvCategory);
					tvTodoHeader.setText(helper.str_revescape_sequence(curCategory.getString(curCategory.getColumnIndex("title"))));
					Button btnAddCategory = (Button) tr.findViewById(R.id.btnAddCategory);
					btnAddCategory.setTag(R.attr.key1,curCategory.getString(curCategory.getColumnIndex("todoid")).toString());
					btnAddCategory.setOnClickListener( new OnClickListener() {
						@Override
						public void onClick(View v) {
							addTodoTask(v.getTag(R.attr.key1).toString(),'I');
						}
					});
					tblView.addView(tr);// add item to table
					int todoid = curCategory.getInt(curCategory.getColumnIndex("todoid"));
					Cursor curItem = null;
					// A fetches every item of the category; D and U add a status condition.
					// Example: filter D, LocationBased, category 7 gives the arguments 7, I, L, D.
					if (type == 'A') {
						String[] arglistItem;
						if (reminderType.equalsIgnoreCase("LocationBased")) {
							arglistItem = new String[]{String.valueOf(todoid),"I","L"}; 
						}else{
							arglistItem = new String[]{String.valueOf(todoid),"I","T"}; 
						}
						curItem = db.query("todolist",
								null,
								"refid = ? AND categorytype= ? AND remindertype = ?",
								arglistItem, null, null, null);
					} else if(type == 'D'){
						String[] arglistItem;
						if (reminderType.equalsIgnoreCase("LocationBased")) {
							arglistItem = new String[]{String.valueOf(todoid),"I","L","D"}; 
						}else{
							arglistItem = new String[]{String.valueOf(todoid),"I","T","D"}; 
						}
						curItem = db.query("todolist",
								null,
								"refid = ? AND categorytype= ? AND remindertype = ? AND status = ?",
								arglistItem, null, null, null);
					}else if(type == 'U'){
						String[] arglistItem;
						if (reminderType.equalsIgnoreCase("LocationBased")) {
							arglistItem = new String[]{String.valueOf(todoid),"I","L","U"}; 
						}else{
							arglistItem = new String[]{String.valueOf(todoid),"I","T","U"}; 
						}
						curItem = db.query("todolist",
								null,
								"refid = ? AND categorytype= ? AND remindertype = ? AND status = ?",
								arglistItem, null, null, null);
					}

					if (curItem != null && curItem.moveToFirst()) {
						curItem.moveToFirst();
						while (curItem.isAfterLast() == false) {
							CheckBox chktodo = new CheckBox(getBaseContext());
							chktodo.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,30));
							chktodo.setText(helper.str_revescape_sequence(curItem.getString(curItem.getColumnIndex("title"))));
							chktodo.setTextColor(Color.parseColor("#454139"));
							chktodo.setTextSize(12);
							chktodo.setTag(R.attr.key2,curItem.getString(curItem.getColumnIndex("todoid")));
							chktodo.setId(curItem.getInt(curItem.getColumnIndex("todoid")));
							chktodo.setEllipsize(TextUtils.TruncateAt.END);
							chktodo.setSingleLine(true);
							chktodo.setPadding(20, 0, 0, 0);
							chktodo.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
							chktodo.setTag(R.attr.key3,helper.str_revescape_sequence(curItem.getString(curItem.getColumnIndex("title"))));
							// Done items get the checked drawable and struck-through text, so the
							// click handler can tell the state from key1 alone.
							if (curItem.getString(curItem.getColumnIndex("status")).equalsIgnoreCase("D")) {
								chktodo.setTag(R.attr.key1, "Check");
								chktodo.setButtonDrawable(R.drawable.checked_box);
								chktodo.setPaintFlags(chktodo.getPaintFlags()| Paint.STRIKE_THRU_TEXT_FLAG);	
							}else{
								chktodo.setTag(R.attr.key1,"UnCheck");
								chktodo.setButtonDrawable(R.drawable.unchecked_box);
							}
							chktodo.setOnClickListener(this);
							this.registerForContextMenu(chktodo);
							tblView.addView(chktodo);//add Item to Table 
							LinearLayout line = new LinearLayout(getBaseContext());
							line.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,1));
							line.setBackgroundColor(Color.rgb(175,176,158));
							tblView.addView(line);
							curItem.moveToNext();
						}
					}
					curItem.close();
					curCategory.moveToNext();
				}
			}
			curCategory.close();
			db.close();
		} catch (Exception e) {
			Toast.makeText(getBaseContext(), e.getMessage(), Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * Opens a dialog whose text becomes a category under taskid when typeoftodo is C, or an item
	 * under the category id _id when it is I.
	 */
	private void addTodoTask(final String _id, final char typeoftodo) {
		try {
			LinearLayout linLayPopup;
			linLayPopup = new LinearLayout(this);
			final EditText txtTitle = new EditText(getBaseContext());
			txtTitle.setWidth(250);
			txtTitle.setSingleLine(true);
			// Taken once when the dialog is built, so the inserted row carries the T or L of the
			// current reminder type.
			final char remType = reminderType.charAt(0);
			linLayPopup.addView(txtTitle);

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			if (typeoftodo == 'C') {
				builder.setMessage("Enter Todo Category");
			}else if(typeoftodo == 'I'){
				builder.setMessage("Enter Todo Item");
			}
			builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// Titles containing | are rejected for both kinds, and item titles also reject
					// ;. A title that is empty after trimming is refused before any database work.
					if((typeoftodo == 'C' &
							txtTitle.getText().toString().trim().contains("|"))){
						helper.showDialog("special characters are not allowed");
					}else if((typeoftodo == 'I' &
							txtTitle.getText().toString().trim().contains(";")) ||
							txtTitle.getText().toString().trim().contains("|")){
						helper.showDialog("special characters are not allowed");
					}else{
						if(txtTitle.getText().toString().trim().equals("")){
							helper.showDialog("Todo should not be empty...");
						}else{
							SQLiteDatabase db = openOrCreateDatabase("taskaid.db", SQLiteDatabase.CREATE_IF_NECESSARY, null);
							String qryInsert = "INSERT INTO todolist (title, refid, categorytype, remindertype) values ('"
									+ helper.str_escape_sequence(txtTitle.getText().toString().trim())
									+ "', " + Integer.parseInt(_id) + ",'"+typeoftodo+"','"+remType+"')";
							db.execSQL(qryInsert);
							db.close();
							dialog.cancel();
							// Clicking All resets the filter and rebuilds, so the new row shows
							// even when Done or Undone was selected.
							btnAll.performClick();
						}
					}
				}
			});
			builder.setView(linLayPopup);
			builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
			builder.show();
		} catch (Exception e) {
			Toast.makeText(getBaseContext(), e.getMessage(), Toast.LENGTH_LONG)
					.show();
		}
	}


	/**
	 * Handles the three filter buttons, back, the plus button, and every item checkbox; category
	 * rows get no click listener here, and their add buttons have their own.
	 */
	@Override
	public void onClick(View view) {
		if (view == btnAll) {
			btnAll.setBackgroundResource(R.drawable.all_select);
			btnDone.setBackgroundResource(R.drawable.done_normal);
			btnUndone.setBackgroundResource(R.drawable.undone_normal);
			type = 'A';
			readTodolist(type);
		}else if(view == btnDone){
			btnAll.setBackgroundResource(R.drawable.all_normal);
			btnDone.setBackgroundResource(R.drawable.done_select);
			btnUndone.setBackgroundResource(R.drawable.undone_normal);
			type = 'D';
			readTodolist(type);
		}else if(view == btnUndone){
			btnAll.setBackgroundResource(R.drawable.all_normal);
			btnDone.setBackgroundResource(R.drawable.done_normal);
			btnUndone.setBackgroundResource(R.drawable.undone_select);
			type = 'U';
			readTodolist(type);
		}else if(view == btnBack){
			onBackPressed();
		}else if(view == btnAddCategory){
			addTodoTask(taskid,'C');
		}else{
			// Any other view reaching this point is an item checkbox; its key1 tag decides the
			// direction of the flip.
			if (view.getTag(R.attr.key1).toString().equalsIgnoreCase("Check")) {
				SQLiteDatabase db = openOrCreateDatabase("taskaid.db", SQLiteDatabase.CREATE_IF_NECESSARY, null);
				ContentValues cv = new ContentValues();
				cv.put("status", "U");
				db.update("todolist", cv, "todoid = ?",new String[]{ view.getTag(R.attr.key2).toString() });
				db.close();
				// Rebuilding under the same filter means that under Done or Undone the flipped
				// item drops out of the list.
				this.readTodolist(type);
			}else if(view.getTag(R.attr.key1).toString().equalsIgnoreCase("UnCheck")){
				//playing out animation
				view.startAnimation(AnimationUtils.loadAnimation(addTodo.this, android.R.anim.slide_out_right));

				SQLiteDatabase db = openOrCreateDatabase("taskaid.db", SQLiteDatabase.CREATE_IF_NECESSARY, null);
				ContentValues cv = new ContentValues();
				cv.put("status", "D");
				db.update("todolist", cv, "todoid = ?",new String[]{ view.getTag(R.attr.key2).toString() });
				db.close();
				this.readTodolist(type);
			}
		}
	}

	@Override
	public boolean onContextItemSelected(final MenuItem item) {
		// Only the Delete entry added in onCreateContextMenu starts the confirmation; the super
		// result is returned either way.
		if (item.getTitle() == "Delete") {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Are you sure to delete...?")
					.setPositiveButton("Yes",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// This local String shadows the char field of the same name, so the
							// rebuild below names addTodo.this.type explicitly.
							String type = "";
							if (reminderType.equalsIgnoreCase("Timebased")) {
								type = "T";
							}else if(reminderType.equalsIgnoreCase("LocationBased")){
								type = "L";
							}
							SQLiteDatabase db = openOrCreateDatabase("taskaid.db", SQLiteDatabase.CREATE_IF_NECESSARY, null);
							Cursor curCategory = db.query("todolist",
									new String[]{"todoid"},
									"refid = ? AND remindertype = ? AND categorytype = ?",
									new String[]{String.valueOf(item.getItemId()),type,"I"}, null, null, null);
							if (curCategory != null && curCategory.moveToFirst()) {
								curCategory.moveToFirst();
								while (curCategory.isAfterLast() == false) {
									db.delete("todolist", "todoid = ?",new String[] { curCategory.getString((curCategory.getColumnIndex("todoid"))) });
									curCategory.moveToNext();
								}	
							}
							curCategory.close();
							db.delete("todolist", "todoid = ?",new String[] { String.valueOf(item.getItemId()) });
							db.close();
							dialog.cancel();
							// The list is rebuilt under the current filter.
							readTodolist(addTodo.this.type);
						}
					}).setNegativeButton("No",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
			AlertDialog alert = builder.create();
			alert.show();
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) {
		// Header text comes from the key3 title tag, which both category rows and item checkboxes
		// carry.
		menu.setHeaderTitle(v.getTag(R.attr.key3).toString());
		menu.add(0, v.getId(), 0, "Delete");
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	/**
	 * Back and the on-screen back button both just finish the activity.
	 */
	@Override
	public void onBackPressed() {
		this.finish();
	}
}
