/*
 * Runs the login screen: when the screen opens it creates the local database, or first asks for
 * runtime permissions on Android 6 and later and creates it only after they are granted. A click
 * reads the credentials into the static UserName and Password. Online, it starts a server call
 * through CheckConnection and shows a blocking progress dialog; offline, it checks the credentials
 * against LOGIN_DETAILS. The server result comes back as a Message code to mHandler, which either
 * opens Homepage, shows an alert, or falls back to the local check.
 */
package com.evrolia.dcrm;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.evrolia.dcrm.database.DBAdapter;
import com.evrolia.dcrm.server.CheckConnection;
import com.evrolia.dcrm.server.WebserviceCall;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class Loginpage extends Activity {


	/**
	 * Latitude and longitude are static, so they belong to the class rather than to one screen
	 * instance.
	 */
	public static String latitude;
	public static String longitude;
	/**
	 * Static so that CheckWithLocalDbData reads the values the click handler last stored; they
	 * must be set before that check runs.
	 */
	public static String UserName;
	public static String Password;
	int count =0;
	//Variuables
	String distictId,reachId;
	//	ProgressDialog
	ProgressDialog progressDialog;
	//Button
	Button loginbtn;
	//EditText
	EditText userNameET,passwordET;
	//	Classes
	CheckConnection conn_obj;
	/**
	 * Built anew on every Loaddata call and handed to CheckConnection, which owns the background
	 * work that replies to it.
	 */
	Handler mHandler;
	DBAdapter db;
	View paramView;

	/**
	 * Installs a handler that turns result codes into UI actions, then shows the progress dialog
	 * before starting the network check so the user cannot interact meanwhile.
	 */
	@SuppressLint("HandlerLeak")
	private void Loaddata(String methodName)
	{
		progressDialog = new ProgressDialog(this);

		mHandler = new Handler()
		{
			// Runs super first, then always dismisses the dialog, whatever the code, so no result
			// leaves the screen blocked.
			public void dispatchMessage(Message msg)
			{
				super.dispatchMessage(msg);
				if (progressDialog.isShowing())
					progressDialog.dismiss();

				// Code 12 is the only one that logs the user straight in; finish removes the login
				// screen from the back stack.
				if (msg.what == 12)
				{

					Intent i =new Intent(Loginpage.this,Homepage.class);
					startActivity(i);
					finish();
				}
				else
				{
					if(msg.what == 13)
					{
						AlertDialog("College Code Was Not Found");
					}
					else if (msg.what == 20)
					{
						AlertDialog("Successfully Submited");
					}
					else if (msg.what == 1)
					{
						System.out.println("********No New Data************");
						AlertDialog("Successfully Data Updated");
					}
					else if (msg.what == 100)
					{
						System.out.println("********Error Occered************");
						AlertDialog(WebserviceCall.Error);
					}
					else if ((msg.what == 11) || (msg.what == 98)||((msg.what == 21)))
					{
						System.out.println("********Soap Fault or xml problem**********");
						AlertDialog(WebserviceCall.Error);
					} 
					else if (msg.what == 10) 
					{
						System.out.println("********No Internet Connection************");
						AlertDialog("Time Out");

					}else{
						CheckWithLocalDbData();
					}
				}
			}
		};
		progressDialog.setCancelable(false);
		progressDialog.setMessage("Please Wait.......");
		progressDialog.show();
		conn_obj = new CheckConnection(this, mHandler, methodName);
		conn_obj.checkNetworkAvailability(methodName);
	}


	/**
	 * Method will check whether internet is available or not.
	 */
	public static boolean isNetworkAvailable(Context ctx)
	{	Log.d("network", "checking if network available");
	// getActiveNetworkInfo returns null when no network is active, which is reported as false
	// rather than dereferenced.
	ConnectivityManager conMgr;
	NetworkInfo net_obj;
	conMgr = (ConnectivityManager) ctx
			.getSystemService(Context.CONNECTIVITY_SERVICE);
	net_obj = conMgr.getActiveNetworkInfo();// getting network status
	Log.d("network", "net object is............." + net_obj);
	if (net_obj == null)
		return false;
	return net_obj.isConnected();

	}//end of isNetworkAvailable method
	/**
	 * Hashes the typed password with the user name through DBAdapter.passwordHash and looks up a
	 * row matching both. sqlEscapeString quotes each value, so a quote in the input cannot change
	 * the SQL. A row found is compared again in Java before Homepage opens; no row gives "Data Not
	 * Found".
	 */
	protected void CheckWithLocalDbData(){

		db = new DBAdapter(this);
		db.open();
		Cursor cursor=null;
		String username=null,password=null,passwordHash=DBAdapter.passwordHash(UserName, Password);
		cursor = db.getTableDataCursor("Select * from LOGIN_DETAILS where USER_NAME="+DatabaseUtils.sqlEscapeString(UserName)+" and PASSWORD="+DatabaseUtils.sqlEscapeString(passwordHash));
		if (cursor.getCount() > 0)
		{
			if(cursor.moveToFirst())
			{
				username = cursor.getString(cursor.getColumnIndex("USER_NAME"));
				password = cursor.getString(cursor.getColumnIndex("PASSWORD"));

			}
			// Cursor and database are closed before navigating or alerting, on both branches.
			cursor.close();
			db.close();
			if(username.equals(UserName) && password.equals(passwordHash))
			{

				Intent i  = new Intent(Loginpage.this,Homepage.class);
				startActivity(i);
				finish();
			}
			else {
				AlertDialog("Invalid UserName And Password");
			}
		}
		else {
			cursor.close();
			db.close();
			AlertDialog("Data Not Found");
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		
		// On Android 6 and later the database is created in onRequestPermissionsResult once the
		// permissions are granted; older versions grant at install, so it is created here.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			requestPermissions();
		} else {
			db = new DBAdapter(Loginpage.this);
			try {
				db.createDataBase();
				db.close();
			} catch (IOException e) {
				e.printStackTrace();
				db.close();
			}
			db.close();
		}
		userNameET = findViewById(R.id.usernameEt);
		passwordET= findViewById(R.id.password);

		loginbtn = findViewById(R.id.loginbtn);	
		loginbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				UserName=userNameET.getText().toString();
				Password=passwordET.getText().toString();
				// Comparing with "" ignoring case is simply an emptiness check; input made only of
				// spaces still passes.
				if(!UserName.equalsIgnoreCase("") && !Password.equalsIgnoreCase(""))
				{
					if(isNetworkAvailable(Loginpage.this))
					{
						Loaddata("getSCHOOLStudentDetails");
					}
					else
						CheckWithLocalDbData();
				}
				else
				{
					Toast.makeText(Loginpage.this, "Please Enter UserName & Password", Toast.LENGTH_LONG).show();
				}
			}
		});
	}
	/**
	 * Shows a non-cancelable alert whose OK button only closes it, so the user must acknowledge
	 * every message.
	 */
	protected void AlertDialog(String string) {
		AlertDialog.Builder adb = new AlertDialog.Builder(this);
		adb.setTitle("Information!!");
		adb.setMessage(string);
		adb.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Action for 'OK' Button

					}
				});
		adb.setCancelable(false);
		adb.show();

	}
	/**
	 * Collects every permission not yet granted into permissionsList and requests them all in one
	 * system dialog; nothing is requested when all are already held.
	 */
	private void requestPermissions() {

		List<String> NotGrantedPermissions = new ArrayList<String>();
		List<String> permissionsList = new ArrayList<String>();
		if (!addPermission(permissionsList, Manifest.permission.INTERNET)) {
			NotGrantedPermissions.add("InterNet");
		}
		if (!addPermission(permissionsList, Manifest.permission.READ_PHONE_STATE)) {
			NotGrantedPermissions.add("Read State");
		}
		if (!addPermission(permissionsList, Manifest.permission.ACCESS_NETWORK_STATE)) {
			NotGrantedPermissions.add("Access network state");
		}
		if (!addPermission(permissionsList, Manifest.permission.ACCESS_WIFI_STATE)) {
			NotGrantedPermissions.add("Access wifi state");
		}
		if (!addPermission(permissionsList, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			NotGrantedPermissions.add("Write enternal Contacts");
		}
		if (!addPermission(permissionsList, Manifest.permission.CAMERA)) {
			NotGrantedPermissions.add("camera");
		}
		if (!addPermission(permissionsList, Manifest.permission.ACCESS_FINE_LOCATION)) {
			NotGrantedPermissions.add("Access Fine Location");
		}
		if (!addPermission(permissionsList, Manifest.permission.ACCESS_COARSE_LOCATION)) {
			NotGrantedPermissions.add("Access Coarse Location");
		}
		if (permissionsList.size() > 0) {
			if (NotGrantedPermissions.size() > 0) {
				String message = "You need to grant access to "
						+ NotGrantedPermissions.get(0);
				for (int i = 1; i < NotGrantedPermissions.size(); i++)
					message = message + ", " + NotGrantedPermissions.get(i);
				try {
					ActivityCompat
							.requestPermissions(
									this,
									permissionsList
											.toArray(new String[permissionsList
													.size()]),
									REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
				} catch (Resources.NotFoundException ex) {
					ex.printStackTrace();
				}
			} else {
				ActivityCompat
						.requestPermissions(
								this,
								permissionsList.toArray(new String[permissionsList
										.size()]),
								REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
			}
		}
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			// Entries not present in the result default to granted, so only permissions the system
			// actually reported as denied can fail the check below.
			case REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS: {
				Map<String, Integer> perms = new HashMap<String, Integer>();
				perms.put(Manifest.permission.READ_PHONE_STATE, PackageManager.PERMISSION_GRANTED);
				perms.put(Manifest.permission.INTERNET, PackageManager.PERMISSION_GRANTED);
				perms.put(Manifest.permission.ACCESS_NETWORK_STATE, PackageManager.PERMISSION_GRANTED);
				perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
				perms.put(Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);

				for (int i = 0; i < permissions.length; i++)
					perms.put(permissions[i], grantResults[i]);

				// Example: if WRITE_EXTERNAL_STORAGE comes back denied, the toast appears and
				// neither the folder nor the database is created.
				if (perms.get(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
						&& perms.get(Manifest.permission.INTERNET) == PackageManager.PERMISSION_GRANTED
						&& perms.get(Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED
						&& perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
						&& perms.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
					// The leading dot makes the folder under DCIM hidden from ordinary file
					// listings.
					createDirIfNotExists(Environment.getExternalStorageDirectory()
							+ "/DCIM/.FMDCP/");
					db = new DBAdapter(Loginpage.this);
					try {
						db.createDataBase();
						db.close();
					} catch (IOException e) {
						e.printStackTrace();
						db.close();
					}
				} else {
					Toast.makeText(this, "Some Permission is Denied",
							Toast.LENGTH_SHORT).show();
				}
			}
			break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions,
						grantResults);
		}
	}
	/**
	 * The request code passed to requestPermissions and matched again in
	 * onRequestPermissionsResult.
	 */
	private final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;
	/**
	 * Adds a missing permission to the list. Returns false when it is missing and no rationale is
	 * due; returns true when it is granted or a rationale should be shown.
	 */
	private boolean addPermission(List<String> permissionsList,
			String permission) {
		if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
			permissionsList.add(permission);
			if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
					permission))
				return false;
		}
		return true;
	}
	/**
	 * Returns true if the folder already exists or mkdirs creates it, false only when creation
	 * fails.
	 */
	public static boolean createDirIfNotExists(String path) {
		boolean ret = true;

		File file = new File(path);
		if (!file.exists()) {
			if (!file.mkdirs()) {
				ret = false;
			}
		}
		return ret;
	}
}
