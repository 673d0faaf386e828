/*
 * Lists the locally stored users as checkboxes, lets the person pick recipients, and sends one
 * stored time based or location based task to the server for those users. onCreate takes the task
 * id and reminder type from the launching intent or from saved state, and every onResume rebuilds
 * the checkbox table from the userlist table. Checkbox clicks toggle uid strings in userIds. The
 * share button checks the selection, the connection, the login and the task's date before starting
 * ShareTaskThread. That thread runs sharetask off the UI thread, which builds the form post,
 * parses the XML reply and, on success, records the share through addSharedTask.
 */
package com.quarotia.Taskaid;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Calendar;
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
import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * The activity is its own click listener for the three buttons and for every user checkbox, so
 * onClick tells them apart by reference and by view id.
 */
public class shareTask extends Activity implements View.OnClickListener {
    TableLayout tblUserList;
    String taskid, reminderType;
    Button btnAddUser, btnShareNow;
    LayoutInflater inflater;
    /**
     * Holds the uid of each checked user as a decimal string, since each checkbox's view id is set
     * to its uid. The list is saved across recreation and also supplies the recipient count stored
     * by addSharedTask.
     */
    ArrayList<String> userIds;
    datetimefunction helper;
    TextView tvTitle; String Caller;
    private Button btnBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share);

        btnAddUser = (Button) findViewById(R.id.btnAddUser);
        btnShareNow = (Button) findViewById(R.id.btnShareNow);
        tblUserList = (TableLayout) findViewById(R.id.tblUserList);
        inflater = getLayoutInflater();
        userIds = new ArrayList<String>();
        helper = new datetimefunction(this);
        tvTitle = (TextView) findViewById(R.id.tvTitle);

        btnBack = (Button) findViewById(R.id.btnBack);

        btnAddUser.setOnClickListener(this);
        btnShareNow.setOnClickListener(this);
        btnBack.setOnClickListener(this);

        // After recreation the saved bundle wins and the intent extras are not read again, so a
        // selection made before a rotation survives.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("taskid")) {
                taskid = savedInstanceState.getString("taskid");
            }
            if (savedInstanceState.containsKey("remindertype")) {
                reminderType = savedInstanceState.getString("remindertype");
            }
            if (savedInstanceState.containsKey("userIds")) {
                userIds = savedInstanceState.getStringArrayList("userIds");
            }
        } else {
            // On a first launch, extras missing from the intent leave taskid and reminderType
            // null.
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                if (bundle.containsKey("taskid")) {
                    taskid = bundle.getString("taskid");

                }
                if (bundle.containsKey("remindertype")) {
                    reminderType = bundle.getString("remindertype");
                }
                if (bundle.containsKey("Caller")) {
                    Caller = bundle.getString("Caller");
                }
            }
        }

    }

    @Override
    protected void onResume() {

        // The table is rebuilt on every resume, so users added in the manageuser screen opened by
        // btnAddUser appear on return.
        loadUser();
        super.onResume();

    }

    /**
     * Clears the table, then adds one inflated userinfo row per userlist record, sorted by first
     * and last name joined and upper-cased. A row is checked again when its uid is already in
     * userIds, which is how a saved selection is shown after recreation or after returning from
     * manageuser.
     */
    private void loadUser() {
        tblUserList.removeAllViews();
        SQLiteDatabase db = openOrCreateDatabase("taskaid.db", SQLiteDatabase.CREATE_IF_NECESSARY, null);
        Cursor curUserList = db.query("userlist", null, null, null, null, null, "upper(firstname || lastname) ASC ");
        if (curUserList != null && curUserList.moveToFirst()) {
            while (curUserList.isAfterLast() == false) {
                View tr = inflater.inflate(R.layout.userinfo, null);
                CheckBox chkUsername = (CheckBox) tr.findViewById(R.id.chkUserName);
                // Reusing the uid as the checkbox's view id lets onClick recover the uid with
                // v.getId() and no extra lookup. For example, a user with uid 12 gets a checkbox
                // whose id is 12, and clicking it toggles "12" in userIds.
                chkUsername.setId(curUserList.getInt(curUserList.getColumnIndex("uid")));
                chkUsername.setOnClickListener(this);
                chkUsername.setText(helper.str_revescape_sequence(helper.str_revescape_sequence(curUserList.getString(curUserList.getColumnIndex("firstname")))) + " "
                        + helper.str_revescape_sequence(curUserList.getString(curUserList.getColumnIndex("lastname"))));
                // userIds stores strings, so the integer uid is turned into its string form before
                // the contains check.
                if (userIds != null && userIds.contains(String.valueOf(curUserList.getInt(curUserList.getColumnIndex("uid"))))) {
                    chkUsername.setChecked(true);
                }
                TextView tvEmailId = (TextView) tr.findViewById(R.id.tvEmailId);
                tvEmailId.setText("Email : " + helper.str_revescape_sequence(curUserList.getString(curUserList.getColumnIndex("emailid"))));
                tblUserList.addView(tr);
                curUserList.moveToNext();
            }

        }
        curUserList.close();
        db.close();
    }

    /**
     * Returns true when the task's next occurrence, as given by helper.getNextDateOfReminder from
     * the stored datetime and repeat values, is not later than the current minute. It returns
     * false when no timebasedlist row matches taskid.
     */
    private boolean isPassedTask() {
        SQLiteDatabase db = openOrCreateDatabase("taskaid.db", SQLiteDatabase.CREATE_IF_NECESSARY, null);
        Cursor curTaskInfo = db.query("timebasedlist", new String[]{"datetime", "repeat"}, "taskid = ?", new String[]{taskid}, null, null, null);
        if (curTaskInfo != null && curTaskInfo.moveToFirst()) {
            String longDatetime = curTaskInfo.getString(curTaskInfo.getColumnIndex("datetime"));
            String repeat = curTaskInfo.getString(curTaskInfo.getColumnIndex("repeat"));
            String nextDatetime = helper.getNextDateOfReminder(longDatetime, repeat);

            Calendar calDb = Calendar.getInstance();
            Calendar calCurrent = Calendar.getInstance();
            // Calendar months are zero based, so the month number taken from the month name is
            // reduced by one. Only year, month, day, hour and minute are set. Seconds and
            // milliseconds stay at the values from when each Calendar was created, and since both
            // calendars are created together these nearly cancel in the difference.
            calDb.set(helper.getYear(nextDatetime), helper.getMonthFromName(helper.getMonth(nextDatetime)) - 1, helper
                    .getDay(nextDatetime), helper.getHours(nextDatetime), helper.getMinutes(nextDatetime));
            calCurrent.set(helper.getCurrentYear(), helper.getCurrentMonthNo() - 1, helper.getCurrentDay(), helper.getCurrentHours(), helper
                    .getCurrentMinutes());

            long millisecCurrent = calCurrent.getTimeInMillis();
            long millisecDb = calDb.getTimeInMillis();

            // Both times are truncated to whole seconds of difference. For example, a next
            // occurrence at 10:05 with the clock at 10:05 gives 0 and counts as passed, while
            // 10:06 gives 60 and does not.
            long diffSec = (millisecDb - millisecCurrent) / 1000;

            if (diffSec <= 0) {

                curTaskInfo.close();
                db.close();
                return true;
            }
        }

        curTaskInfo.close();
        db.close();
        return false;
    }

    @Override
    public void onClick(View v) {

        // Each branch is checked in turn, and any view that is not one of the three buttons is
        // treated as a user checkbox.
        if (v == btnAddUser) {
            Intent intent = new Intent(v.getContext(), manageuser.class);
            startActivity(intent);
        } else if (v == btnBack) {
            onBackPressed();
        } else if (v == btnShareNow) {

            // The checks run in order: at least one selected user, then connectivity, then stored
            // login details, then the reminder type and date. Each failure shows its own message,
            // and no network work starts.
            if (userIds != null && userIds.size() > 0) {

                if (helper.checkInternetConnection()) {
                    String[] userInfo = helper.getUserInfo();
                    if (userInfo[0] != null && userInfo[1] != null) {

                        // Location based tasks can always be shared, time based ones only while still upcoming
                        if ((this.reminderType.equalsIgnoreCase("LocationBased")) || (this.reminderType.equalsIgnoreCase("Timebased"))
                                && !isPassedTask()) {

                            // The share runs in an AsyncTask because sharetask does database reads
                            // and a blocking HTTP call that must stay off the UI thread.
                            new ShareTaskThread().execute();
                        } else {

                            helper.showDialog("You can not share a passed task");
                        }

                    } else {
                        Toast.makeText(getBaseContext(), "Invalid login details...", Toast.LENGTH_LONG).show();
                    }

                } else {
                    helper.showDialog("Network not found");

                }

            } else {

                Toast.makeText(getBaseContext(), "Please Select users for share a task", Toast.LENGTH_LONG).show();

            }

        } else {

            // A click toggles the uid. For example, clicking uid 7 twice adds "7" and then removes
            // it, leaving no duplicates in userIds.
            if (userIds != null) {
                if (userIds.contains(String.valueOf(v.getId())))
                    userIds.remove(String.valueOf(v.getId()));
                else
                    userIds.add(String.valueOf(v.getId()));
            } else {
                userIds.add(String.valueOf(v.getId()));
            }
        }

    }

    /**
     * Returns 1 only when the server reply's root status attribute is 1. In that case the returned
     * reminder id is also stored locally. It returns 0 for missing login details, no matching task
     * row, a non-repeating time based task already in the past, status 0, any other status, or any
     * exception during the post or the parse.
     */
    private int sharetask() {
        ResponseHandler<String> res = new BasicResponseHandler();
        String[] userInfo = helper.getUserInfo();
        String uname = userInfo[0];
        String pass = userInfo[1];
        if (uname != null && pass != null) {

            HttpPost httppost = new HttpPost(helper.getURL());

            HttpParams params = new BasicHttpParams();
            HttpProtocolParams.setContentCharset(params, "UTF-8");
            DefaultHttpClient httpclient = new DefaultHttpClient(params);

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);

            // All selected uids are joined with "|" and sent in the toUserId field.
            String touserid = getUserIdString();


            if ((reminderType != null) && reminderType.equalsIgnoreCase("Timebased")) {
                SQLiteDatabase db = openOrCreateDatabase("taskaid.db", SQLiteDatabase.CREATE_IF_NECESSARY, null);
                Cursor curTimebasedtask = db.query("timebasedlist", new String[]{"taskname", "desc", "datetime", "repeat"}, "taskid = ?",
                        new String[]{taskid}, null, null, null);
                if (curTimebasedtask != null && curTimebasedtask.moveToFirst()) {

                    curTimebasedtask.moveToFirst();
                    String taskname = helper.str_revescape_sequence(curTimebasedtask.getString(curTimebasedtask.getColumnIndex("taskname")));
                    String taskdesc = helper.str_revescape_sequence(curTimebasedtask.getString(curTimebasedtask.getColumnIndex("desc")));
                    String longdatetime = curTimebasedtask.getString(curTimebasedtask.getColumnIndex("datetime"));
                    String repeat = curTimebasedtask.getString(curTimebasedtask.getColumnIndex("repeat"));
                    // The next occurrence is used only for the past-date check below. The date
                    // that is sent is formatted from the stored datetime itself.
                    String nextDateTime = helper.getNextDateOfReminder(longdatetime, repeat);

                    Calendar calCurrent = Calendar.getInstance();
                    Calendar calDb = Calendar.getInstance();
                    calCurrent.set(helper.getCurrentYear(), helper.getCurrentMonthNo() - 1, helper.getCurrentDay(), helper.getCurrentHours(), helper
                            .getCurrentMinutes());
                    calDb.set(helper.getYear(nextDateTime), helper.getMonthFromName(helper.getMonth(nextDateTime)) - 1, helper.getDay(nextDateTime),
                            helper.getHours(nextDateTime), helper.getMinutes(nextDateTime));
                    long millidb = calDb.getTimeInMillis();
                    long millicur = calCurrent.getTimeInMillis();
                    // The difference is in whole minutes. Only tasks whose repeat value is "N" are
                    // rejected when it is negative. Repeating tasks are always sent because they
                    // have a later occurrence.
                    long diffMin = (millidb - millicur) / (1000 * 60);
                    if (repeat.equalsIgnoreCase("N")) {
                        if (diffMin < 0) {
                            curTimebasedtask.close();
                            db.close();
                            return 0;
                        }
                    }
                    // The repeat value is reduced to the two-letter code sent to the server. For
                    // example, "N" becomes "NO".
                    repeat = getRepeatInTwoChar(repeat);
                    // The date is sent as day/month/year followed by "-" and hour:minute, with
                    // each part except the year zero-padded to two digits. For example, hour 9 and
                    // minute 7 become "09:07".
                    String datetime = pad(helper.getDay(longdatetime)) + "/"
                            + pad(helper.getMonthFromName(helper.getMonth(longdatetime))) + "/" + helper.getYear(longdatetime);

                    datetime += "-" + pad(helper.getHours(longdatetime)) + ":" + pad(helper.getMinutes(longdatetime));

                    String timePriority = "S";
                    // The first letter of the reminder type plus "B" gives the server's type code,
                    // so "Timebased" gives "TB" and "LocationBased" gives "LB".
                    String remType = reminderType.charAt(0) + "B";
                    String category = null;
                    String item = null;
                    Cursor curtodocategory = db.query("todolist", new String[]{"todoid", "title"},
                            "refid = ? AND remindertype = ? AND categorytype = ?", new String[]{taskid, "T", "C"}, null, null, null);
                    if (curtodocategory != null && curtodocategory.moveToFirst()) {
                        curtodocategory.moveToFirst();
                        while (curtodocategory.isAfterLast() == false) {
                            // category collects titles ending in "|", and item collects one group
                            // per category, with items joined by ";" and each group ending in "|".
                            // So a category with no items still takes up a slot, and the two
                            // strings line up by position.
                            if (category == null) {
                                category = helper.str_revescape_sequence(curtodocategory.getString(curtodocategory.getColumnIndex("title"))) + "|";
                            } else {
                                category = category + helper.str_revescape_sequence(curtodocategory.getString(curtodocategory.getColumnIndex("title"))) + "|";
                            }

                            Cursor curtodoItem = db.query("todolist", new String[]{"title"}, "refid = ? AND remindertype = ? AND categorytype = ?",
                                    new String[]{curtodocategory.getString(curtodocategory.getColumnIndex("todoid")), "T", "I"}, null, null, null);
                            if (curtodoItem != null && curtodoItem.moveToFirst()) {
                                curtodoItem.moveToFirst();
                                while (curtodoItem.isAfterLast() == false) {
                                    if (item == null) {
                                        item = helper.str_revescape_sequence(curtodoItem.getString(curtodoItem.getColumnIndex("title"))) + ";";
                                    } else {
                                        item = item + helper.str_revescape_sequence(curtodoItem.getString(curtodoItem.getColumnIndex("title"))) + ";";
                                    }

                                    curtodoItem.moveToNext();
                                }
                                // The trailing ";" of the current group is replaced by "|". This
                                // works because earlier groups already end in "|". For example,
                                // "x;y|z;" becomes "x;y|z|".
                                item = item.substring(0, item.length() - 1);
                                item = item + "|";
                            } else {
                                // A category with no items adds an empty group. For example,
                                // categories A with items x and y, then B with none, give category
                                // "A|B" and item "x;y|" once the last separator is trimmed.
                                if (item == null)
                                    item = "|";
                                else
                                    item = item + "|";
                            }
                            curtodoItem.close();
                            curtodocategory.moveToNext();
                        }
                        // Removes the final "|" from each string. If no categories exist, both
                        // stay null and are posted as null values.
                        if (category != null && !category.equalsIgnoreCase(""))
                            category = category.substring(0, category.length() - 1);
                        if (item != null && !item.equalsIgnoreCase(""))
                            item = item.substring(0, item.length() - 1);

                    }
                    curtodocategory.close();

                    curTimebasedtask.close();
                    db.close();

                    nameValuePairs.add(new BasicNameValuePair("doAction", "ASSIGNREMINDER"));
                    nameValuePairs.add(new BasicNameValuePair("username", uname));
                    // The stored user name is sent both as username and as email.
                    nameValuePairs.add(new BasicNameValuePair("email", uname));
                    nameValuePairs.add(new BasicNameValuePair("password", pass));
                    nameValuePairs.add(new BasicNameValuePair("toUserId", touserid));
                    nameValuePairs.add(new BasicNameValuePair("reminderType", remType));
                    nameValuePairs.add(new BasicNameValuePair("reminderTitle", taskname));
                    nameValuePairs.add(new BasicNameValuePair("reminderDate", datetime));
                    nameValuePairs.add(new BasicNameValuePair("reminderComment", taskdesc));
                    nameValuePairs.add(new BasicNameValuePair("repeat", repeat));
                    nameValuePairs.add(new BasicNameValuePair("timePriority", timePriority));
                    nameValuePairs.add(new BasicNameValuePair("category", category));
                    nameValuePairs.add(new BasicNameValuePair("item", item));

                    try {

                        // The pairs are form-url-encoded into the POST body of the URL given by
                        // helper.getURL, and the client was set up to use UTF-8 as its content
                        // charset.
                        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                        String responseBody = httpclient.execute(httppost, res);
                        // The numeric HTML entity for an apostrophe is turned back into a literal
                        // apostrophe before the XML is parsed.
                        if (responseBody.contains("&#039;")) {
                            responseBody = responseBody.replace("&#039;", "'");
                        }
                        // The reply is parsed as an XML document from a string. The root element's
                        // status attribute decides the result, and a missing or non-numeric
                        // attribute throws, which ends in the catch block.
                        DocumentBuilder db1 = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                        InputSource is1 = new InputSource();
                        is1.setCharacterStream(new StringReader(responseBody));
                        Document doc = db1.parse(is1);
                        Element elRoot = doc.getDocumentElement();

                        if (Integer.parseInt(elRoot.getAttribute("status")) == 0) {

                            return 0;

                        } else if (Integer.parseInt(elRoot.getAttribute("status")) == 1) {

                            // On success the text of the first reminderid element is the server's
                            // id for the shared reminder. It is stored locally together with the
                            // type code and the sender's user name.
                            Element elreminderid = (Element) doc.getElementsByTagName("reminderid").item(0);
                            String remid = getNodeValue(elreminderid);
                            addSharedTask(remType, remid, uname);
                            return 1;

                        }

                    } catch (Exception e) {

                        // Exceptions are printed and then fall through to the final return 0,
                        // which the UI reports as a failed share.
                        e.printStackTrace();
                    }
                } else {
                    curTimebasedtask.close();
                    db.close();
                }
            } else if ((reminderType != null) && reminderType.equalsIgnoreCase("LocationBased")) {
                // Location based branch: the same flow as the time based one, without a date
                // check. It sends latitude, longitude, accuracy as the radius, and address instead
                // of a date and repeat value.
                SQLiteDatabase db = openOrCreateDatabase("taskaid.db", SQLiteDatabase.CREATE_IF_NECESSARY, null);
                Cursor curLocBased = db.query("locationbasedlist", null, "taskid = ?", new String[]{taskid}, null, null, null);
                if (curLocBased != null && curLocBased.moveToFirst()) {

                    curLocBased.moveToFirst();
                    String taskname = helper.str_revescape_sequence(curLocBased.getString(curLocBased.getColumnIndex("taskname")));
                    String taskdesc = helper.str_revescape_sequence(curLocBased.getString(curLocBased.getColumnIndex("desc")));
                    String latitude = curLocBased.getString(curLocBased.getColumnIndex("latitude"));
                    String longitude = curLocBased.getString(curLocBased.getColumnIndex("longitude"));
                    String accuracy = curLocBased.getString(curLocBased.getColumnIndex("accuracy"));
                    String address = helper.str_revescape_sequence(curLocBased.getString(curLocBased.getColumnIndex("address")));
                    String remType = reminderType.charAt(0) + "B";
                    curLocBased.close();

                    // Unlike the time based branch, both strings start empty. They are turned into
                    // null afterwards, but only when at least one category row was found.
                    String category = "";
                    String item = "";
                    Cursor curtodocategory = db.query("todolist", new String[]{"todoid", "title"},
                            "refid = ? AND remindertype = ? AND categorytype = ?", new String[]{taskid, "L", "C"}, null, null, null);
                    if (curtodocategory != null && curtodocategory.moveToFirst()) {
                        curtodocategory.moveToFirst();
                        while (curtodocategory.isAfterLast() == false) {
                            category = category + helper.str_revescape_sequence(curtodocategory.getString(curtodocategory.getColumnIndex("title")))
                                    + "|";

                            Cursor curtodoItem = db.query("todolist", new String[]{"title"}, "refid = ? AND remindertype = ? AND categorytype = ?",
                                    new String[]{curtodocategory.getString(curtodocategory.getColumnIndex("todoid")), "L", "I"}, null, null, null);
                            if (curtodoItem != null && curtodoItem.moveToFirst()) {
                                curtodoItem.moveToFirst();
                                while (curtodoItem.isAfterLast() == false) {

                                    item = item + helper.str_revescape_sequence(curtodoItem.getString(curtodoItem.getColumnIndex("title"))) + ";";
                                    curtodoItem.moveToNext();
                                }
                                // After at least one item has been added, the string always has
                                // content, so the trailing ";" is swapped for "|" as in the time
                                // based branch.
                                if (item.length() > 0) {
                                    item = item.substring(0, item.length() - 1);
                                    item = item + "|";
                                }
                            } else {

                                item = item + "|";

                            }
                            curtodoItem.close();
                            curtodocategory.moveToNext();
                        }
                        if (category.length() > 0)
                            category = category.substring(0, category.length() - 1);
                        if (item.length() > 0)
                            item = item.substring(0, item.length() - 1);
                        // Empty strings are sent as null values, so the server sees the same
                        // fields as in the time based branch when no categories exist.
                        if (category.equals(""))
                            category = null;
                        if (item.equals(""))
                            item = null;
                    }
                    curtodocategory.close();

                    curLocBased.close();
                    db.close();

                    nameValuePairs.add(new BasicNameValuePair("doAction", "ASSIGNREMINDER"));
                    nameValuePairs.add(new BasicNameValuePair("username", uname));
                    nameValuePairs.add(new BasicNameValuePair("email", uname));
                    nameValuePairs.add(new BasicNameValuePair("password", pass));
                    nameValuePairs.add(new BasicNameValuePair("toUserId", touserid));
                    nameValuePairs.add(new BasicNameValuePair("reminderType", remType));
                    nameValuePairs.add(new BasicNameValuePair("reminderTitle", taskname));
                    nameValuePairs.add(new BasicNameValuePair("latitude", latitude));
                    nameValuePairs.add(new BasicNameValuePair("longitude", longitude));
                    // The stored accuracy column is sent in the reminderRadius field.
                    nameValuePairs.add(new BasicNameValuePair("reminderRadius", accuracy));
                    nameValuePairs.add(new BasicNameValuePair("reminderAddress", address));
                    nameValuePairs.add(new BasicNameValuePair("reminderComment", taskdesc));
                    nameValuePairs.add(new BasicNameValuePair("category", category));
                    nameValuePairs.add(new BasicNameValuePair("item", item));

                    try {

                        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                        String responseBody = httpclient.execute(httppost, res);
                        if (responseBody.contains("&#039;")) {
                            responseBody = responseBody.replace("&#039;", "'");
                        }
                        DocumentBuilder db1 = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                        InputSource is1 = new InputSource();
                        is1.setCharacterStream(new StringReader(responseBody));
                        Document doc = db1.parse(is1);
                        Element elRoot = doc.getDocumentElement();

                        if (Integer.parseInt(elRoot.getAttribute("status")) == 0) {

                            return 0;

                        } else if (Integer.parseInt(elRoot.getAttribute("status")) == 1) {

                            Element elreminderid = (Element) doc.getElementsByTagName("reminderid").item(0);
                            String remid = getNodeValue(elreminderid);
                            addSharedTask(remType, remid, uname);
                            return 1;

                        }

                    } catch (Exception e) {

                        // As in the other branch, a failure is only logged and the method returns
                        // 0.
                        System.out.println("Error:" + e.getMessage());
                    }

                } else {
                    curLocBased.close();
                    db.close();
                }
            }
        }
        // Reached for an unknown or null reminder type, missing login details, or a status other
        // than 0 or 1.
        return 0;
    }

    /**
     * Records a successful share in sharedtasklist. totalperson is the number of selected users,
     * and acceptedperson starts at 0.
     */
    private void addSharedTask(String remtype, String remid, String username) {

        SQLiteDatabase db = openOrCreateDatabase("taskaid.db", SQLiteDatabase.CREATE_IF_NECESSARY, null);
        String qryInsert = "INSERT INTO sharedtasklist (taskid, remid, remindertype, totalperson, acceptedperson, sharedtaskdate, username) "
                + "VALUES (?,?,?,?," + " 0,?,?" + " )";

        // The count comes from userIds at the moment of insertion, so it matches the recipients
        // just sent. The user name is escaped through helper.str_escape_sequence before storage.
        db.execSQL(qryInsert, new Object[]{taskid, remid, remtype, String.valueOf(userIds.size()),
                helper.getCurrentDateString(), helper.str_escape_sequence(username)});
        db.close();

    }

    /**
     * Joins the selected uids with "|". For example, ["3", "8"] gives "3|8", and an empty or null
     * list gives "".
     */
    private String getUserIdString() {

        String str = "";
        if (userIds != null && userIds.size() > 0) {
            for (int i = 0; i < userIds.size(); i++) {
                str += userIds.get(i) + "|";
            }
            // Removes the separator added after the last id.
            str = str.substring(0, str.length() - 1);
        }
        return str;
    }

    /**
     * Maps only the first character of the stored repeat value to a server code: 'D' gives "DA",
     * 'W' gives "WE", 'M' gives "MO", 'Y' gives "YE", and anything else gives "NO". An empty
     * string would throw at charAt(0).
     */
    private String getRepeatInTwoChar(String repeat) {
        String repeatNew = "NO";
        char repType = repeat.charAt(0);
        switch (repType) {
            case 'D':
                repeatNew = "DA";
                break;
            case 'W':
                repeatNew = "WE";
                break;
            case 'M':
                repeatNew = "MO";
                break;
            case 'Y':
                repeatNew = "YE";
                break;

            default:
                repeatNew = "NO";
                break;
        }
        return repeatNew;
    }

    /**
     * Returns the text of the element's first child when that child is character data. Otherwise
     * it returns an empty string. For example, an element holding 42 yields "42", and an empty
     * element yields "".
     */
    private String getNodeValue(Element e) {
        String str = "";
        Node child = e.getFirstChild();
        if (child instanceof CharacterData) {
            CharacterData cd = (CharacterData) child;
            str = cd.getData();
        }
        return str;
    }

    /**
     * Zero-pads to two digits for the date string. For example, 7 gives "07" and 12 gives "12".
     * Values of 100 or more and negative values are returned without padding.
     */
    private static String pad(int c) {
        if (c >= 10)
            return String.valueOf(c);
        else
            return "0" + String.valueOf(c);
    }

    /**
     * Back, the btnBack button, and a successful share all simply finish this activity.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * taskid, reminderType and the selection are kept so that onCreate can restore them after
     * recreation. Caller is not saved.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("taskid", taskid);
        outState.putStringArrayList("userIds", userIds);
        outState.putString("remindertype", reminderType);
        super.onSaveInstanceState(outState);
    }

    /**
     * Shows a cancelable progress dialog while sharetask runs in the background, then reports the
     * result with a toast. On success it closes the activity.
     */
    private class ShareTaskThread extends AsyncTask<Void, Void, Integer> implements DialogInterface.OnCancelListener {
        ProgressDialog progressDialog;
        /**
         * Holds the result of sharetask so onCancelled can still report a share that finished
         * before the cancel took effect. It stays 0 until sharetask returns.
         */
        int i = 0;

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(shareTask.this);
            progressDialog.setTitle("Sharing...");
            progressDialog.setMessage("please wait...");
            // Cancelling the dialog, for example with the back key, calls onCancel below, which
            // cancels this task.
            progressDialog.setCancelable(true);
            progressDialog.setOnCancelListener(this);
            progressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(Void... params) {

            // The result is stored in the field as well as returned, because after a cancel the
            // value goes to onCancelled instead of onPostExecute.
            i = sharetask();


            return i;
        }

        @Override
        protected void onPostExecute(Integer result) {

            super.onPostExecute(result);

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // 1 is the only value sharetask returns for success. Every 0 result, whatever the
            // cause, shows the same failure message.
            if (result == 1) {
                Toast.makeText(shareTask.this, "Task shared successfully", Toast.LENGTH_LONG).show();
                onBackPressed();
            } else {
                Toast.makeText(shareTask.this, "Task could not shared successfully", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected void onCancelled() {

            super.onCancelled();

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // cancel(true) does not undo a post that already completed. When i is already 1, the
            // share is reported as successful and the activity closes, just as onPostExecute
            // would.
            if (i == 1) {
                Toast.makeText(getBaseContext(), "Task shared successfully", Toast.LENGTH_LONG).show();
                onBackPressed();
            } else {
                Toast.makeText(getBaseContext(), "Stopped sharing", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            if (dialog != null)
                dialog.dismiss();
            // Passing true asks for the background thread to be interrupted. After this, AsyncTask
            // calls onCancelled instead of onPostExecute.
            cancel(true);

        }
    }
}
