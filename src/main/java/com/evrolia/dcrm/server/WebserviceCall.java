/*
 * Calls a SOAP web service at one configurable URL, first to log a school in and store its
 * details, then to upload up to four base64 image strings taken from Homepage. Each call builds a
 * fresh SoapObject request, wraps it in a SOAP 1.1 envelope and sends it through HttpTransportSE,
 * overwriting the shared request, envelope and SOAP_ACTION fields. getDonorPlankImage starts an
 * upload chain in which each step calls the next only after an EXIST or SUCCESS reply. The last
 * step that runs marks the day's PHOTOS_INFO rows as uploaded. Results are integer codes: 10 for a
 * timeout, 12 for success, and 1, 11 or 13 for other outcomes.
 */
package com.evrolia.dcrm.server;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.evrolia.dcrm.Homepage;
import com.evrolia.dcrm.Loginpage;
import com.evrolia.dcrm.database.DBAdapter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.net.SocketTimeoutException;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xmlpull.v1.XmlPullParserException;

@SuppressLint("SimpleDateFormat")
public class WebserviceCall extends Thread{

	/**
	 * Static, so any screen can read the last error text or raw reply after a call returns; every
	 * instance shares these values.
	 */
	public static String Error,serverResponse,districtId,reachId;
	String TransDate,TotalTrans;
	SoapSerializationEnvelope  envelope ;
	HttpTransportSE androidHttpTransport;
	Context mContext;
	StringBuilder stringBuilder;
	public static int serverUploadcount;
	DBAdapter db ;
	/**
	 * The SOAP action for each call is this namespace followed by the method name, for example
	 * namespace + "getDcrEquipmentImage".
	 */
	String namespace = "http://student.com/";
	String SOAP_ACTION;

	//the service's address; the system property dcrm.server.url points it elsewhere (e.g. at the stand-in)
	private String url = System.getProperty("dcrm.server.url", "http://203.0.113.10/MDMSERVER/StudentDetails?wsdl");

	SoapObject request = null;
	SoapObject objMessages = null;	
	/**
	 * Needs a Context because DBAdapter is built from it; the adapter is opened and closed around
	 * each write rather than kept open.
	 */
	public WebserviceCall(Context context){
		mContext = context;
		db = new DBAdapter(mContext);
	}

	@SuppressLint("NewApi") 
	public int getSCHOOLStudentDetails(){
		// 11 is returned if a non-timeout exception happens before any other code is set.
		int x = 11;
		try{
			//Call Webservice	
			String methodName = "getSCHOOLStudentDetails";
	        Log.e("Method Name", methodName);
	        SOAP_ACTION = namespace + methodName;
	        request = new SoapObject(namespace, methodName);
	        request.addProperty("userName", Loginpage.UserName);
	        request.addProperty("passWord", Loginpage.Password);
	        envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
	        envelope.setOutputSoapObject(request);
	        // The timeout is given in milliseconds, so 120*1000 is a two-minute limit for this
	        // call.
	        androidHttpTransport = new HttpTransportSE(url,120*1000);
	        androidHttpTransport.debug = true;
	        androidHttpTransport.call(SOAP_ACTION, envelope);
			// The service returns the school data as an XML string inside the SOAP response, so it
			// is parsed a second time below with SAX.
			serverResponse = envelope.getResponse().toString();
			Log.e("Student Details", serverResponse);
			BufferedReader br =  new BufferedReader(new StringReader(serverResponse));
			InputSource is = new InputSource(br  );

			SchoolDetailsXMLParser								parser		=new SchoolDetailsXMLParser() ;			// This is Main parser class object
			SAXParserFactory									spf		    = SAXParserFactory.newInstance();
			SAXParser											sp			= spf.newSAXParser();
			XMLReader											xr			= sp.getXMLReader();
			//Parse the xml
			xr.setContentHandler(parser);
			xr.parse(is);
			
			//Getting the values from parser class
			List<ContentValues>						myData			= parser.list;
			// A null list gives 13, but an empty list still writes the login row and returns 12,
			// because the loop simply inserts nothing.
			if(null!=myData){
				Log.d("COUNT", Integer.toString(myData.size()));
				ContentValues dataValue				= new ContentValues();
				dataValue.put("USER_NAME", Loginpage.UserName);
				// Stores a hash built from user name and password rather than the typed password,
				// so later checks must use DBAdapter.passwordHash with the same arguments.
				dataValue.put("PASSWORD", DBAdapter.passwordHash(Loginpage.UserName, Loginpage.Password));
				db.open();
				db.insertTableDate("LOGIN_DETAILS", dataValue);
				db.close();
				
				db.open();
				// Each row is tagged with the login user name as SCHOOL_ID, so rows from different
				// logins can be told apart in SCHOOL_INFO.
				for(ContentValues school : myData){
					if(school!=null){
						school.put("SCHOOL_ID", Loginpage.UserName);
						db.insertTableDate("SCHOOL_INFO", school);
					}else{
						Log.e("Jobs","Jobs value null");
					}			
				}
				db.close();
				x = 12;
			}else{
				x = 13;
			}
		}catch(SocketTimeoutException e){
			x = 10;
			e.printStackTrace();
		}catch (IOException e) {
			Error = "Server Problem";
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			Error = "Server Problem";
			e.printStackTrace();
		}catch (Exception e) {
			// serverResponse is static, so if the failure came before the reply was read, Error
			// holds the text from an earlier call.
			Error = serverResponse;
			e.printStackTrace();
		}
		return x;
	}

    /**
     * Uploads the first image, then continues the chain through getDcrEquipmentImage and returns
     * whatever code that chain ends with.
     */
    public int getDonorPlankImage(){
        int x=11;
        try{
    			String methodName = "getDonorPlankImage";
                Log.e("Method Name", methodName);
                SOAP_ACTION = namespace + methodName;
                request = new SoapObject(namespace, methodName);
                request.addProperty("schoolCode", Loginpage.UserName);
                request.addProperty("donorPlank1", Homepage.strBaseimage1);

                envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
                envelope.setOutputSoapObject(request);

                // 150*1000 gives 150 seconds, longer than the login call, since these requests
                // carry whole base64 images.
                androidHttpTransport = new HttpTransportSE(url,150*1000);
                androidHttpTransport.debug = true;

                androidHttpTransport.call(SOAP_ACTION, envelope);
            Object response = envelope.getResponse();
            System.out.println("----------"+response.toString());
            Log.d("getBIEUpdateLattLag", response.toString());
            // EXIST is accepted like SUCCESS, so an image the server already holds does not stop
            // the chain.
            if(response.toString().equalsIgnoreCase("EXIST") || response.toString().equalsIgnoreCase("SUCCESS")){
                x = getDcrEquipmentImage();
            }else{
                serverResponse = "Fail to upload the image";
                x = 13;
            }
        } catch (SocketTimeoutException e) {
            x = 10;
            e.printStackTrace();
        } catch (IOException e) {
            // IOException and XmlPullParserException leave x at its starting value 11.
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }catch (Exception e) {
            e.printStackTrace();
            x = 11;
        }
        return x;
    }

    public int getDcrEquipmentImage(){
        // Starts at 1, so a reply other than EXIST or SUCCESS, or a generic exception, returns 1
        // instead of 11 or 13.
        int x=1;
        try{
            String methodName = "getDcrEquipmentImage";
            Log.e("Method Name", methodName);
            SOAP_ACTION = namespace + methodName;
            request = new SoapObject(namespace, methodName);
            request.addProperty("schoolCode", Loginpage.UserName);
            request.addProperty("dcrEquipment", Homepage.strBaseimage2);
            envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
            envelope.setOutputSoapObject(request);
            androidHttpTransport = new HttpTransportSE(url,150*1000);
            androidHttpTransport.debug = true;
            androidHttpTransport.call(SOAP_ACTION, envelope);
            Object response = envelope.getResponse();
            if(response.toString().equalsIgnoreCase("EXIST") || response.toString().equalsIgnoreCase("SUCCESS")){
                    // An empty third image ends the chain here, so PHOTOS_INFO is marked uploaded
                    // after only two images are sent.
                    if(Homepage.strBaseimage3.equalsIgnoreCase("")) {
                        db.open();
                        ContentValues cv = new ContentValues();
                        cv.put("UPLOAD_STATUS", "Y");
                        // The quote doubling keeps a user name such as ab'c valid inside the SQL
                        // literal as ab''c. substr(CAPTURED_DATE,1,10) compares only the first ten
                        // characters with Homepage.current_date, so every row captured that day
                        // matches.
                        db.updateTableData("PHOTOS_INFO", cv, "SCHOOL_ID = '" + String.valueOf(Loginpage.UserName).replace("'", "''") + "' and substr(CAPTURED_DATE,1,10)='" + Homepage.current_date + "'");
                        db.close();
                        x = 12;
                    }else{
                        // The code from the next step becomes this method's code, so a failure
                        // further down the chain reaches the first caller unchanged.
                        x = getDonorEquipment2Image();
                    }
            }
        } catch (SocketTimeoutException e) {
            x = 10;
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            x = 11;
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            x = 11;
        }catch (Exception e) {
            e.printStackTrace();
        }
        return x;
    }

    /**
     * Third link of the chain. It repeats getDcrEquipmentImage's pattern with the third image and
     * the same 1/10/11/12 codes.
     */
    public int getDonorEquipment2Image(){
        int x=1;
        try{
            String methodName = "getDonorEquipment2Image";
            Log.e("Method Name", methodName);
            SOAP_ACTION = namespace + methodName;
            request = new SoapObject(namespace, methodName);
            request.addProperty("schoolCode", Loginpage.UserName);
            request.addProperty("donorEquipment2", Homepage.strBaseimage3);
            envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
            envelope.setOutputSoapObject(request);
            androidHttpTransport = new HttpTransportSE(url,150*1000);
            androidHttpTransport.debug = true;
            androidHttpTransport.call(SOAP_ACTION, envelope);
            Object response = envelope.getResponse();
            if(response.toString().equalsIgnoreCase("EXIST") || response.toString().equalsIgnoreCase("SUCCESS")){
                // An empty fourth image ends the chain here after three uploads.
                if(Homepage.strBaseimage4.equalsIgnoreCase("")) {
                    db.open();
                    ContentValues cv = new ContentValues();
                    cv.put("UPLOAD_STATUS", "Y");
                    db.updateTableData("PHOTOS_INFO", cv, "SCHOOL_ID = '" + String.valueOf(Loginpage.UserName).replace("'", "''") + "' and substr(CAPTURED_DATE,1,10)='" + Homepage.current_date + "'");
                    db.close();
                    x = 12;
                }else{
                    x = getDonorEquipment3Image();
                }
            }
        } catch (SocketTimeoutException e) {
            x = 10;
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            x = 11;
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            x = 11;
        }catch (Exception e) {
            e.printStackTrace();
        }
        return x;
    }

    /**
     * Last link of the chain, which always marks the photos uploaded on success because no image
     * follows the fourth.
     */
    public int getDonorEquipment3Image(){
        int x=1;
        try{
            String methodName = "getDonorEquipment3Image";
            Log.e("Method Name", methodName);
            SOAP_ACTION = namespace + methodName;
            request = new SoapObject(namespace, methodName);
            request.addProperty("schoolCode", Loginpage.UserName);
            request.addProperty("donorEquipment3", Homepage.strBaseimage4);
            envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
            envelope.setOutputSoapObject(request);
            androidHttpTransport = new HttpTransportSE(url,150*1000);
            androidHttpTransport.debug = true;
            androidHttpTransport.call(SOAP_ACTION, envelope);
            Object response = envelope.getResponse();
            // Only a successful fourth upload updates PHOTOS_INFO. Any other reply leaves the rows
            // unmarked and returns 1.
            if(response.toString().equalsIgnoreCase("EXIST") || response.toString().equalsIgnoreCase("SUCCESS")){
                db.open();
                ContentValues cv = new ContentValues();
                cv.put("UPLOAD_STATUS","Y");
                db.updateTableData("PHOTOS_INFO",cv, "SCHOOL_ID = '"+String.valueOf(Loginpage.UserName).replace("'", "''")+"' and substr(CAPTURED_DATE,1,10)='"+Homepage.current_date+"'");
                db.close();
                x = 12;
            }
        } catch (SocketTimeoutException e) {
            x = 10;
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            x = 11;
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            x = 11;
        }catch (Exception e) {
            e.printStackTrace();
        }
        return x;
    }

}
