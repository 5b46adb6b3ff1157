package com.evrolia.dcrm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LoginpageTest extends StandInServer {

	@Test
	public void screenOpensAndAsksForPermissions() {
		Loginpage activity = Robolectric.buildActivity(Loginpage.class).setup().get();
		assertTrue(activity.findViewById(R.id.usernameEt).isShown());
		assertTrue(activity.findViewById(R.id.password).isShown());
		assertTrue(activity.findViewById(R.id.loginbtn).isShown());
		PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		// 124 is the request code the screen uses for its permission request; it is passed back to
		// onRequestPermissionsResult below.
		assertEquals(124, request.requestCode);
		assertTrue(Arrays.asList(request.requestedPermissions).containsAll(Arrays.asList(Manifest.permission.INTERNET,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION)));
	}

	@Test
	public void grantedPermissionsMakeFolderAndDatabaseAndADenialIsSaid() {
		Loginpage activity = Robolectric.buildActivity(Loginpage.class).setup().get();
		String[] permissions = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
		// A new int array is all zeros, which equals PackageManager.PERMISSION_GRANTED, so every
		// permission counts as granted.
		int[] results = new int[permissions.length];
		activity.onRequestPermissionsResult(124, permissions, results);
		// Granting everything is expected to create the DCIM/.FMDCP folder and the database file,
		// with no toast.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "DCIM/.FMDCP").isDirectory());
		assertTrue(activity.getDatabasePath("dcrm.db").exists());
		assertEquals(null, ShadowToast.getTextOfLatestToast());

		// Denying just one permission is enough for the denial toast.
		results[Arrays.asList(permissions).indexOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)] = PackageManager.PERMISSION_DENIED;
		activity.onRequestPermissionsResult(124, permissions, results);
		assertEquals("Some Permission is Denied", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void onlineLoginStoresTheSchoolAndOpensHomepage() {
		Loginpage activity = login("SCH1001", "dcr1001");
		assertEquals(Homepage.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// A successful login finishes this screen after starting Homepage.
		assertTrue(activity.isFinishing());
		// PASSWORD must not contain the typed password, so the password is not kept as plain text.
		assertEquals(Arrays.asList("SCH1001"), rows("select USER_NAME from LOGIN_DETAILS where PASSWORD not like '%dcr1001%'"));
		assertEquals(Arrays.asList("SCH1001|Government High School Ramnagar|D12|R121"),
				rows("select SCHOOL_ID, SCHOOL_NAME, DISTRICT_ID, REACH_ID from SCHOOL_INFO"));
	}

	@Test
	public void passwordTheServerRefusesIsNotFoundEvenWhenCached() throws Exception {
		login("SCH1001", "dcr1001");
		server.stop(0);
		File schools = File.createTempFile("schools", ".csv");
		Files.write(schools.toPath(), Arrays.asList("SCH1001,changed,Government High School Ramnagar,D12,R121"));
		serve(schools);
		Loginpage activity = login("SCH1001", "dcr1001");
		assertEquals(Arrays.asList("College Code Was Not Found"), alerts());
		assertFalse(activity.isFinishing());
		// The refused login adds no second LOGIN_DETAILS row.
		assertEquals(1, rows("select * from LOGIN_DETAILS").size());
	}

	@Test
	public void offlineLoginUsesTheCachedLogin() {
		login("SCH1002", "dcr1002");
		// With no active network, the login is checked against the rows cached by the first login.
		networkOff();
		Loginpage activity = login("SCH1002", "dcr1002");
		assertTrue(activity.isFinishing());
		assertEquals(Arrays.asList(), alerts());

		// SCH1001 never logged in during this test, so nothing is cached for it.
		activity = login("SCH1001", "dcr1001");
		assertFalse(activity.isFinishing());
		assertEquals(Arrays.asList("Data Not Found"), alerts());
	}

	@Test
	public void emptyFieldAsksForBoth() {
		Loginpage activity = login("SCH1001", "");
		assertEquals("Please Enter UserName & Password", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void serverDownIsAServerProblem() {
		// The server is stopped while the network still reports up, so the expected alert is
		// Server Problem rather than Time Out.
		server.stop(0);
		Loginpage activity = login("SCH1001", "dcr1001");
		assertEquals(Arrays.asList("Server Problem"), alerts());
		assertFalse(activity.isFinishing());
	}
}
