package com.evrolia.dcrm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.provider.MediaStore;
import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class HomepageTest extends StandInServer {

	/**
	 * Same order as Homepage's buttons, so index number - 1 finds photo number.
	 */
	static final int[] PHOTO_BUTTONS = { R.id.donorPlankBtn, R.id.dcrEquipmentBtn, R.id.donorEquipment2Btn, R.id.donorEquipment3Btn };

	/** Logs SCH1001 in against the stand-in and opens the Homepage that the login starts. */
	static Homepage homepage() {
		Loginpage login = login("SCH1001", "dcr1001");
		// A successful login starts Homepage; its intent is replayed here to build the activity
		// under test.
		return Robolectric.buildActivity(Homepage.class, shadowOf(login).getNextStartedActivity()).setup().get();
	}

	/** Taps the photo's button and answers the camera with a thumbnail of that colour. */
	static void takePhoto(Homepage home, int number, int color) {
		home.findViewById(PHOTO_BUTTONS[number - 1]).performClick();
		IntentForResult camera = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// Proves the click launched the camera with a request code equal to the photo number.
		assertEquals(number, camera.requestCode);
		// A 16 x 12 thumbnail; its width is checked after the Base64 round trip.
		Bitmap thumbnail = Bitmap.createBitmap(16, 12, Bitmap.Config.ARGB_8888);
		thumbnail.eraseColor(color);
		// Delivers RESULT_OK with the bitmap under "data", which is where onActivityResult reads
		// it.
		shadowOf(home).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", thumbnail));
	}

	void upload(final Homepage home) {
		home.findViewById(R.id.uploadBtn).performClick();
		// Homepage's handler dismisses the dialog on any message, so this returns once the upload
		// has had its answer.
		await(() -> !home.progressDialog.isShowing());
	}

	byte[] stored(String photo) throws Exception {
		return Files.readAllBytes(new File(photoFolder, "SCH1001/" + photo + ".jpg").toPath());
	}

	@Test
	public void takenPhotoLandsInItsStaticAndInPhotosInfo() {
		Homepage home = homepage();
		takePhoto(home, 1, Color.RED);
		byte[] jpeg = Base64.decode(Homepage.strBaseimage1, Base64.DEFAULT);
		assertEquals(16, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());
		assertEquals("", Homepage.strBaseimage2);
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), Homepage.current_date);
		// One row is expected: the school, status N, and then 1. The 1 needs CAPTURED_DATE to
		// start with current_date and to have the yyyy-MM-dd HH:mm:ss shape, where each _ matches
		// one character.
		assertEquals(Arrays.asList("SCH1001|N|1"), rows("select SCHOOL_ID, UPLOAD_STATUS, "
				+ "substr(CAPTURED_DATE,1,10) = '" + Homepage.current_date + "' and CAPTURED_DATE like '____-__-__ __:__:__' from PHOTOS_INFO"));
	}

	@Test
	public void uploadOfTwoPhotosStoresThemAndMarksTodaysRows() throws Exception {
		Homepage home = homepage();
		takePhoto(home, 1, Color.RED);
		takePhoto(home, 2, Color.BLUE);
		upload(home);
		assertEquals(Arrays.asList("Photos Uploaded Successfully"), alerts());
		// The stored files must equal, byte for byte, the JPEGs Homepage encoded.
		assertArrayEquals(Base64.decode(Homepage.strBaseimage1, Base64.DEFAULT), stored("donorPlank1"));
		assertArrayEquals(Base64.decode(Homepage.strBaseimage2, Base64.DEFAULT), stored("dcrEquipment"));
		// Photo 3 was never taken, so no file may exist for it.
		assertFalse(new File(photoFolder, "SCH1001/donorEquipment2.jpg").exists());
		assertEquals(Arrays.asList("Y", "Y"), rows("select UPLOAD_STATUS from PHOTOS_INFO"));

		upload(home);
		assertEquals(Arrays.asList("Photos Uploaded Successfully", "Photos Uploaded Successfully"), alerts());
	}

	@Test
	public void allFourPhotosAreSent() throws Exception {
		Homepage home = homepage();
		for (int number = 1; number <= 4; number++)
			takePhoto(home, number, Color.rgb(60 * number, 0, 0));
		upload(home);
		assertEquals(Arrays.asList("Photos Uploaded Successfully"), alerts());
		assertArrayEquals(Base64.decode(Homepage.strBaseimage3, Base64.DEFAULT), stored("donorEquipment2"));
		assertArrayEquals(Base64.decode(Homepage.strBaseimage4, Base64.DEFAULT), stored("donorEquipment3"));
		assertEquals(Arrays.asList("Y", "Y", "Y", "Y"), rows("select UPLOAD_STATUS from PHOTOS_INFO"));
	}

	@Test
	public void refusalForAnUnknownSchoolIsShown() {
		Homepage home = homepage();
		takePhoto(home, 1, Color.RED);
		takePhoto(home, 2, Color.BLUE);
		// After the photos are taken, the code is switched to one the schools file lacks. The test
		// expects the upload to carry this code, be refused with this alert and leave the photo
		// folder empty.
		Loginpage.UserName = "SCH9999";
		upload(home);
		assertEquals(Arrays.asList("Fail to upload the image"), alerts());
		assertEquals(0, photoFolder.list().length);
	}

	@Test
	public void uploadWithoutPhotoOneOrTwoAsksForThem() {
		Homepage home = homepage();
		takePhoto(home, 2, Color.BLUE);
		home.findViewById(R.id.uploadBtn).performClick();
		assertEquals("Please Take Donor Plank & DCR Equipment Photos", ShadowToast.getTextOfLatestToast());
		// A null dialog shows that Loaddata was never called.
		assertEquals(null, home.progressDialog);
	}

	@Test
	public void uploadWithoutNetworkTimesOut() {
		Homepage home = homepage();
		takePhoto(home, 1, Color.RED);
		takePhoto(home, 2, Color.BLUE);
		// With no active network, the expected alert is Time Out and neither row is marked as
		// uploaded.
		networkOff();
		upload(home);
		assertEquals(Arrays.asList("Time Out"), alerts());
		assertEquals(Arrays.asList("N", "N"), rows("select UPLOAD_STATUS from PHOTOS_INFO"));
	}
}
