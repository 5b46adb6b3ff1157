/*
 * Lets the user photograph four items with the device camera and upload them. Each photo button
 * starts the camera with its own request code, 1 to 4. onActivityResult turns the returned
 * thumbnail into a Base64 JPEG, keeps it in a static string and logs a PHOTOS_INFO row with status
 * N. Once photos 1 and 2 exist, the upload button shows a blocking progress dialog and passes a
 * Handler to CheckConnection, and the message code that comes back picks the alert shown. The
 * static strings and current_date are shared with other classes and outlive this activity.
 */
package com.evrolia.dcrm;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.evrolia.dcrm.database.DBAdapter;
import com.evrolia.dcrm.server.CheckConnection;
import com.evrolia.dcrm.server.WebserviceCall;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class Homepage extends Activity {

	//Base64 JPEGs of the four photos, sent by WebserviceCall
	public static String strBaseimage1 = "", strBaseimage2 = "", strBaseimage3 = "", strBaseimage4 = "";
	/**
	 * Today's day as yyyy-MM-dd. It is set only in onCreate, so it does not move on while the
	 * activity stays open.
	 */
	public static String current_date;
	//	ProgressDialog
	ProgressDialog progressDialog;
	//Buttons: one a photo (request code = its number), then upload
	Button[] photoBtns;
	Button uploadBtn;
	//	Classes
	CheckConnection conn_obj;
	Handler mHandler;
	DBAdapter db;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.homepage);
		current_date = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

		photoBtns = new Button[] { findViewById(R.id.donorPlankBtn), findViewById(R.id.dcrEquipmentBtn),
				findViewById(R.id.donorEquipment2Btn), findViewById(R.id.donorEquipment3Btn) };
		for (int i = 0; i < photoBtns.length; i++) {
			// Copied into a final local so each listener captures its own value. Button i gets
			// code i + 1, which onActivityResult maps back with requestCode - 1.
			final int requestCode = i + 1;
			photoBtns[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), requestCode);
				}
			});
		}
		uploadBtn = findViewById(R.id.uploadBtn);
		uploadBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only photos 1 and 2 are required; strings 3 and 4 may still be empty.
				if (!strBaseimage1.equalsIgnoreCase("") && !strBaseimage2.equalsIgnoreCase("")) {
					Loaddata("getDonorPlankImage");
				} else {
					Toast.makeText(Homepage.this, "Please Take Donor Plank & DCR Equipment Photos", Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Ignores a cancelled capture, a missing result and any request code outside 1..4. The
		// range check also keeps photoBtns[requestCode - 1] inside the array.
		if (resultCode != RESULT_OK || data == null || requestCode < 1 || requestCode > photoBtns.length)
			return;
		// With no output location given, the camera hands back a small thumbnail Bitmap in the
		// "data" extra.
		Bitmap photo = (Bitmap) data.getExtras().get("data");
		photoBtns[requestCode - 1].setCompoundDrawablesWithIntrinsicBounds(null, new BitmapDrawable(getResources(), photo), null, null);

		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		photo.compress(Bitmap.CompressFormat.JPEG, 100, stream);
		// Base64.DEFAULT wraps the text with line breaks. Retaking the same photo overwrites the
		// earlier string below.
		String strBaseimage = Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);
		// The guard above limits requestCode to 1..4, so default stands for photo 4.
		switch (requestCode) {
			case 1: strBaseimage1 = strBaseimage; break;
			case 2: strBaseimage2 = strBaseimage; break;
			case 3: strBaseimage3 = strBaseimage; break;
			default: strBaseimage4 = strBaseimage;
		}

		// One row is added for each capture, so taking photo 1 twice leaves two rows. SCHOOL_ID is
		// whatever Loginpage.UserName holds at that moment.
		ContentValues cv = new ContentValues();
		cv.put("SCHOOL_ID", Loginpage.UserName);
		cv.put("CAPTURED_DATE", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		cv.put("UPLOAD_STATUS", "N");
		db = new DBAdapter(this);
		db.open();
		db.insertTableDate("PHOTOS_INFO", cv);
		db.close();
	}

	@SuppressLint("HandlerLeak")
	private void Loaddata(String methodName)
	{
		progressDialog = new ProgressDialog(this);

		// The Handler binds to the main thread's looper, so replies from the background thread run
		// here on the UI thread. Every message first closes the progress dialog. Then 12 means
		// success, 13 shows the server's own text, and 10 means time out, which CheckConnection
		// also sends at once when there is no network. Any other code gives a generic error.
		mHandler = new Handler()
		{
			public void dispatchMessage(Message msg)
			{
				super.dispatchMessage(msg);
				if (progressDialog.isShowing())
					progressDialog.dismiss();

				if (msg.what == 12)
				{
					AlertDialog("Photos Uploaded Successfully");
				}
				else if (msg.what == 13)
				{
					AlertDialog(WebserviceCall.serverResponse);
				}
				else if (msg.what == 10)
				{
					AlertDialog("Time Out");
				}
				else
				{
					AlertDialog("Error While Uploading, Please Try Again");
				}
			}
		};
		// Not cancelable, so the user cannot start a second upload until a message closes it.
		progressDialog.setCancelable(false);
		progressDialog.setMessage("Please Wait.......");
		progressDialog.show();
		conn_obj = new CheckConnection(this, mHandler, methodName);
		conn_obj.checkNetworkAvailability(methodName);
	}

	/**
	 * Shows a modal information dialog; the OK button has a null listener, so it just dismisses
	 * the dialog.
	 */
	protected void AlertDialog(String string) {
		AlertDialog.Builder adb = new AlertDialog.Builder(this);
		adb.setTitle("Information!!");
		adb.setMessage(string);
		adb.setPositiveButton("OK", null);
		adb.setCancelable(false);
		adb.show();
	}
}
