package com.evrolia.dcrm;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;

import com.evrolia.dcrm.database.DBAdapter;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import webservice.StudentDetailsServer;

/** The tests' base: the web-service stand-in on a loopback port, and what a user does and sees. */
public abstract class StandInServer {

	HttpServer server;
	File photoFolder;

	@Before
	public void startServer() throws IOException {
		photoFolder = Files.createTempDirectory("photos").toFile();
		serve(new File("stubs/webservice/schools.csv"));
		Homepage.strBaseimage1 = Homepage.strBaseimage2 = Homepage.strBaseimage3 = Homepage.strBaseimage4 = "";
	}

	/** Points the app at a stand-in that serves these schools. */
	void serve(File schools) throws IOException {
		server = StudentDetailsServer.start(0, schools, photoFolder);
		System.setProperty("dcrm.server.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/MDMSERVER/StudentDetails?wsdl");
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	/** Types the code and password on a new login screen (its permissions granted), taps Login and waits for the answer. */
	static Loginpage login(String code, String password) {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		final Loginpage activity = Robolectric.buildActivity(Loginpage.class).setup().get();
		((EditText) activity.findViewById(R.id.usernameEt)).setText(code);
		((EditText) activity.findViewById(R.id.password)).setText(password);
		activity.findViewById(R.id.loginbtn).performClick();
		await(() -> activity.progressDialog == null || !activity.progressDialog.isShowing());
		return activity;
	}

	/** Runs the main looper until the condition holds, for 10 s at most. */
	static void await(BooleanSupplier condition) {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("timed out");
	}

	/** The messages of the alerts shown so far. */
	static List<String> alerts() {
		List<String> messages = new ArrayList<String>();
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			if (dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog))
				messages.add(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()));
		return messages;
	}

	static void networkOff() {
		Context context = RuntimeEnvironment.getApplication();
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	/** The rows of a query on the app's database, each row's columns joined by '|'. */
	static List<String> rows(String sql) {
		DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication());
		db.open();
		Cursor cursor = db.getTableDataCursor(sql);
		List<String> rows = new ArrayList<String>();
		while (cursor.moveToNext()) {
			StringBuilder row = new StringBuilder();
			for (int i = 0; i < cursor.getColumnCount(); i++)
				row.append(i == 0 ? "" : "|").append(cursor.getString(i));
			rows.add(row.toString());
		}
		cursor.close();
		db.close();
		return rows;
	}
}
