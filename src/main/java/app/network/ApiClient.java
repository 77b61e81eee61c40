/*
 * Sends form-encoded POST requests to the app's servers and returns the answer as JSON, as text or
 * as an image stream, choosing per call between an Apache HttpClient path and a Volley path by
 * AppConfig.useVolley. Callers fill the private form fields through the setters; each request
 * method then reads those fields, adds an encrypted passphrase and an encrypted length checksum
 * under "SM", and sends them. Text and JSON replies are accepted only when they have the form
 * payload, "#2##2", then hex IV plus ciphertext, and the decrypted number equals the payload
 * length; otherwise the result is empty or unchanged. Results pass through shared instance fields
 * (responseStream, volleyResult, jsonResult, responseText, responseReady), so calls on one
 * instance overwrite each other's state, and the Volley methods block their caller by polling
 * responseReady. Known hosts get an HttpClient whose HTTPS scheme is built from a bundled BKS key
 * store.
 */
package app.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.AppHelper;
import app.config.AesCipher;
import app.config.AppConfig;
import eldefen.cryptowin.R;

/**
 * Holds one set of form values plus the last response state, so one instance is configured through
 * the setters and then used for one or more request calls that all send the same stored values.
 */
public class ApiClient {
	
	public ApiClient() {
		super();
	}
	
	/**
	 * Raw body, or the error message, written by the Volley string callbacks and read by the
	 * waiting thread once responseReady turns true.
	 */
	String volleyResult = null;
	/**
	 * Decoded image from requestStreamVolley's callback, or null when Volley reported an error.
	 */
	Bitmap bitmap = null;
	/**
	 * Body stream of the latest Apache response, read and closed by readResponse or
	 * requestStringApache, or handed to the caller by requestStreamApache.
	 */
	InputStream responseStream = null;
	/**
	 * Last JSON object parsed from a verified reply; it is never reset to null, so a request whose
	 * reply fails verification or parsing returns the object from an earlier call on this
	 * instance, or null on the first call.
	 */
	JSONObject jsonResult = null;
	/**
	 * Payload text that passed the length check, reset to "" before each check so a failed check
	 * parses "" and leaves jsonResult untouched.
	 */
	String responseText = "";
	
	// Loads the pinned key store that belongs to the target host
	protected SSLSocketFactory createSslSocketFactory(Context context,String url) {
		try {
			final KeyStore ks = KeyStore.getInstance("BKS");
			// Stays 0 when no substring matches; openRawResource(0) then throws
			// Resources.NotFoundException and the catch below takes over.
			int pinInt = 0;
			if(url.contains("api-main.example")) {
				pinInt = R.raw.pin1;
			}
			else if(url.contains("api-studio.example")) {
				pinInt = R.raw.pin7;
			} else if(url.contains("api-wallet.example")) {
				pinInt = R.raw.wallet_pin;
			} else if(url.contains("api-studio-co.example")) {
				pinInt = R.raw.studio_co_pin;
			} else if(url.contains("api-partner.example")) {
				pinInt = R.raw.partner_pin;
			}
				
			final InputStream in = context.getResources().openRawResource(pinInt);

			try {
				// The store password comes from a string resource; a wrong password or a file that
				// is not BKS makes load throw and sends control to the fallback.
				ks.load(in, context.getString(R.string.pinPassword).toCharArray());
			} finally {
				// Closing in finally releases the resource stream whether or not load succeeded.
				in.close();
			}

			// The returned object is an SSLSocketFactory subtype built on the loaded store, which
			// is what the https Scheme in createHttpClient registers.
			return new PinnedKeyStoreSocketFactory(ks);
		} catch( Exception e ) {
			// Without the pinned store no server certificate is trusted
			try {
				final KeyStore empty = KeyStore.getInstance(KeyStore.getDefaultType());
				// load(null, null) is what turns a fresh KeyStore into a usable empty store;
				// without it the SSLSocketFactory constructor would get an uninitialised store.
				empty.load(null, null);
				return new SSLSocketFactory(empty);
			} catch( Exception e2 ) {
				// Only reached when even the empty store cannot be built; the caller then gets
				// null in place of a factory.
				return null;
			}
		}
	}

	/**
	 * Builds an HTTP/1.1 client with UTF-8 as the content charset, plain sockets for http on port
	 * 80 and the host-specific factory for https on port 443; URLs on other ports or schemes are
	 * not covered by this registry.
	 */
	public HttpClient createHttpClient(Context context, String url)
	{
		try {
			final HttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);

			final SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			registry.register(new Scheme("https", createSslSocketFactory(context,url), 443));

			// The thread-safe connection manager lets the returned client serve requests from
			// several threads, although each request method here creates its own client.
			final ClientConnectionManager ccm = new ThreadSafeClientConnManager(params,registry);

			return new DefaultHttpClient(ccm, params);
		} catch( Exception e ) {
			// Any exception while building the registry or manager leads to a default client that
			// uses the library's standard scheme registry instead of the host-specific store.
			return new DefaultHttpClient();
		}
	
	}
	
    /**
     * Routes to the Volley path only when AppConfig.useVolley is exactly the string "true"; null
     * or any other value selects the Apache path. Both branches log at error level with the tag
     * APICLIENT.
     */
    public JSONObject requestJson(String url,Context context) {

	    if(AppConfig.useVolley!=null && AppConfig.useVolley.equals("true")){
		    Log.e("APICLIENT", "Volley");
			return requestJsonVolley(url, context);
	    }
	    else{
		    Log.e("APICLIENT", "Apache");
		    return requestJsonApache(url, context);
	    }
    }
	/**
	 * Re-read from a string resource at the start of every request; only its encrypted hex form
	 * ever leaves the device.
	 */
	private String passphrase = "";
	private String selectedCoin = "";
	private String customData = "";
	private String mrRewardData = "";
    private String userId= "";
    private String email= "";
    private String language= "";
    private String country= "";
    private String win= "";
    private String allPoints= "";
    private String ads= "";
    private String videoAds= "";
    /**
     * userStateId, coins, usd, usdPrice and locale have no setter in this class and no assignment
     * besides the declaration, so they are sent as empty strings.
     */
    private String userStateId= "";
    private String coins= "";
    private String usd= "";
    private String usdPrice= "";
    private String withdrawalNumber= "";
    private String locale= "";
    private String referalCode= "";
    private String referalUserId= "";
    private String phoneName= "";
    private String mac= "";
    private String secondaryId = "";
    private String thirdId = "";
    private String s6Token = "";
    private String promotionalCode = "";
    private String advertiser = "";
    private String withdrawalEmail = "";
    private String code = "";
	/**
	 * packageName and appVersion have no setter; each request method fills them from the Context,
	 * and they stay null until the first lookup succeeds.
	 */
	private String packageName;
	private String appVersion;
	/**
	 * Sent as the field "da" and counted in the length checksum, unlike s6Token, which is sent as
	 * "S6" but not counted.
	 */
	private String advertisingId =  "";
	private String wallet =  "";
	
	/**
	 * Returns its argument unchanged and ignores the Context; every form value but S6, da and the
	 * Volley passphrase field goes through it, so the sent values equal the stored ones.
	 */
	private String passThrough(Context context, String value){
		return value;
	}
	/**
	 * Runs the whole Apache JSON exchange in order: refresh passphrase and package data, pick a
	 * client, build the form, add the checksum, execute the POST, then let readResponse verify the
	 * body and set jsonResult, which is returned.
	 */
	public JSONObject requestJsonApache(String url,Context context){
		
		passphrase = context.getString(R.string.passphrase);

		try {
	        if(AppConfig.forceHttps.equals("true")) {
    	        url = url.replace("http://","https://");	
    	    }
	    } catch (Exception e) {		
	    }
		try {
			packageName = context.getPackageName();
		} catch (Exception e) {}
		try {
			// If the package lookup fails, appVersion keeps the value from an earlier call on this
			// instance.
			appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {}
		
	    try{     
	    	             
	        // The host-specific client is used only when the enabled flag is null or "true" and
	        // the URL contains one of the five host substrings; every other case uses a
	        // DefaultHttpClient with the platform's normal trust.
	        HttpClient httpClient;
	        // Pinned client for known hosts unless pinning has been disabled
	        if(
	            (AppConfig.getEnabledFlag() == null || AppConfig.getEnabledFlag().equals("true")) &&
	            (url.contains("api-main.example") || url.contains("api-studio.example") || url.contains("api-wallet.example") || url.contains("api-studio-co.example") || url.contains("api-partner.example"))
	        )
	            httpClient = createHttpClient(context,url);
	        else
	            httpClient = new DefaultHttpClient();

    	    HttpPost httppost = new HttpPost(url);
            List<NameValuePair> postVars = new ArrayList<>();
			// Stays "" when any cipher step throws, and the empty string is then sent and counted
			// as length 0 in the checksum.
			String bundleEncrypted = "";
			try {
				// Key bytes, algorithm name and transformation all come from string resources;
				// getBytes uses the platform default charset.
				byte[] key = context.getString(R.string.aesKey).getBytes();
				String algorithm = context.getString(R.string.aesAlgorithm);
				String transformation = context.getString(R.string.aesTransformation);
				SecretKeySpec key2 = new SecretKeySpec(key, algorithm);
				Cipher cipher = Cipher.getInstance(transformation);
				// The IV is one cipher block of fresh random bytes, so the same passphrase
				// encrypts to a different value on every request.
				int toPadLength = cipher.getBlockSize();
				byte[] bytes2 = new byte[toPadLength];
				SecureRandom random2 = new SecureRandom();
				random2.nextBytes(bytes2);
				IvParameterSpec ivParams = new IvParameterSpec(bytes2);
				cipher.init(Cipher.ENCRYPT_MODE, key2, ivParams);
				String dataToEncrypt2 = AppHelper.padToBlock(passphrase);
				byte[] dataBytes2 = dataToEncrypt2.getBytes();
				byte[] dataByteEncript2 = cipher.doFinal(dataBytes2);
				// The sent value is hex(IV) followed by hex(ciphertext); with a 16-byte block and
				// a 32-byte ciphertext that is 32 + 64 = 96 hex characters, which is the figure
				// bundleEncrypted adds to the checksum.
				bundleEncrypted = AppHelper.bytesToHex(ivParams.getIV());
				bundleEncrypted += AppHelper.bytesToHex(dataByteEncript2);

			} catch (Exception e) {
			}
        	// The name of this field is itself read from a string resource, as are the names used
        	// for secondaryId and thirdId below.
        	postVars.add(new BasicNameValuePair(context.getString(R.string.passThrough),passThrough(context,bundleEncrypted)));
			postVars.add(new BasicNameValuePair("bundle",passThrough(context,packageName)));
			postVars.add(new BasicNameValuePair("myVer",passThrough(context,appVersion)));
            postVars.add(new BasicNameValuePair("email",passThrough(context,email)));
            postVars.add(new BasicNameValuePair("language",passThrough(context,language)));
            postVars.add(new BasicNameValuePair("country",passThrough(context,country)));
            postVars.add(new BasicNameValuePair("win",passThrough(context,win)));
            postVars.add(new BasicNameValuePair(context.getString(R.string.secondaryId),passThrough(context,secondaryId)));
            postVars.add(new BasicNameValuePair(context.getString(R.string.thirdId),passThrough(context,thirdId)));
            postVars.add(new BasicNameValuePair("S6",s6Token));
            postVars.add(new BasicNameValuePair("allPoints",passThrough(context,allPoints)));
            postVars.add(new BasicNameValuePair("ads",passThrough(context,ads)));
            postVars.add(new BasicNameValuePair("videoads",passThrough(context,videoAds)));
            postVars.add(new BasicNameValuePair("userStateId",passThrough(context,userStateId)));
            postVars.add(new BasicNameValuePair("userId",passThrough(context,userId)));
            postVars.add(new BasicNameValuePair("coins",passThrough(context,coins)));
            postVars.add(new BasicNameValuePair("usd",passThrough(context,usd)));
            postVars.add(new BasicNameValuePair("usdPrice",passThrough(context,usdPrice)));
            postVars.add(new BasicNameValuePair("withdrawalNumber",passThrough(context,withdrawalNumber)));
            postVars.add(new BasicNameValuePair("idioma",passThrough(context,locale)));
            postVars.add(new BasicNameValuePair("referalCode",passThrough(context,referalCode)));
            postVars.add(new BasicNameValuePair("referalUserId",passThrough(context,referalUserId)));
            postVars.add(new BasicNameValuePair("phoneName",passThrough(context,phoneName)));
            postVars.add(new BasicNameValuePair("mac",passThrough(context,mac)));
            postVars.add(new BasicNameValuePair("promotionalCode",passThrough(context,promotionalCode)));
            postVars.add(new BasicNameValuePair("withdrawalEmail",passThrough(context,withdrawalEmail)));
            postVars.add(new BasicNameValuePair("code",passThrough(context,code)));
            postVars.add(new BasicNameValuePair("da",advertisingId));
            postVars.add(new BasicNameValuePair("advertiser",passThrough(context,advertiser)));
            postVars.add(new BasicNameValuePair("selectedCoin",passThrough(context,selectedCoin)));
			postVars.add(new BasicNameValuePair("pseudoId",passThrough(context,AppConfig.pseudoId)));
			postVars.add(new BasicNameValuePair("CustomData",passThrough(context,customData)));
			postVars.add(new BasicNameValuePair("MRoutVRewa",passThrough(context,mrRewardData)));
			postVars.add(new BasicNameValuePair("Wallet",passThrough(context,wallet)));
            
            // Checksum: sum of the trimmed lengths of the identifying values
            int lengthAll = userId.trim().length() + email.trim().length() + secondaryId.trim().length() + thirdId.trim().length()
                    + ads.trim().length() + videoAds.trim().length() + advertiser.trim().length() + appVersion.trim().length()
                    + mac.trim().length() + bundleEncrypted.trim().length() + packageName.trim().length()
                    + withdrawalEmail.trim().length() + code.trim().length() + advertisingId.trim().length();
            String val1 = "" + lengthAll;
		    // Starts as the plain number, so if encryption fails the "SM" field carries the count
		    // unencrypted.
		    String val2 = val1;
		    try {
		        byte[] key = context.getString(R.string.aesKey).getBytes();
                String algorithm = context.getString(R.string.aesAlgorithm);
                String transformation = context.getString(R.string.aesTransformation);
		        SecretKeySpec key2 = new SecretKeySpec(key, algorithm);
		        Cipher cipher = Cipher.getInstance(transformation);
		        int toPadLength = cipher.getBlockSize();
                byte[] bytes2 = new byte[toPadLength];
				SecureRandom random2 = new SecureRandom();
				random2.nextBytes(bytes2);
				IvParameterSpec ivParams = new IvParameterSpec(bytes2);
		        cipher.init(Cipher.ENCRYPT_MODE, key2, ivParams);
		        // The count is encrypted the same way as the passphrase, with its own random IV,
		        // giving hex(IV) + hex(ciphertext).
		        String dataToEncrypt2 = AppHelper.padToBlock(val1);
		        byte[] dataBytes2 = dataToEncrypt2.getBytes();
		        byte[] dataByteEncript2 = cipher.doFinal(dataBytes2);
		        val2 = AppHelper.bytesToHex(ivParams.getIV());
                val2 += AppHelper.bytesToHex(dataByteEncript2);
                
            } catch (Exception e) {
            }
            // Added after every counted value is known, since the checksum needs the final
            // bundleEncrypted.
            postVars.add(new BasicNameValuePair("SM",val2));
	        httppost.setEntity(new UrlEncodedFormEntity(postVars));

	        // The HTTP status is not examined; whatever body comes back is kept for readResponse.
	        HttpResponse response = httpClient.execute(httppost);
	        HttpEntity entity = response.getEntity();
	        responseStream = entity.getContent();
	    }catch(ClientProtocolException e) {
	    	// Both failure kinds are only logged; control still falls through to readResponse
	    	// below.
	    	Log.e("APICLIENT", "E1" + e.toString() + " --- " + e.getMessage());
	    }catch(IOException ew) {
	    	Log.e("APICLIENT", "E2" + ew.toString() + " --- " + url);
	    } 
        // readResponse returns at once on a null stream, so after a failed request the method
        // returns jsonResult as it was before.
        readResponse(context);
        return jsonResult;
	}
	

	/**
	 * Same useVolley switch as requestJson; the Volley path returns a PNG re-encoding of a decoded
	 * image, the Apache path the raw response body.
	 */
	public InputStream requestStream(String url,Context context) {

	    if(AppConfig.useVolley!=null && AppConfig.useVolley.equals("true")){
		    Log.e("APICLIENT", "Volley Stream");
		    return requestStreamVolley(url, context);
	    }
	    else{
		    Log.e("APICLIENT", "Apache Stream");
		    return requestStreamApache(url, context);
	    }
    }

	/**
	 * Sends a POST with an empty form, without passphrase, checksum or the forceHttps rewrite, and
	 * returns the body stream unread; the caller owns and must close it. Returns null when
	 * execution throws a protocol or I/O exception.
	 */
	public InputStream requestStreamApache(String url,Context context){
		
	    try{      
	        HttpClient httpClient;
	        if(
	            (AppConfig.getEnabledFlag() == null || AppConfig.getEnabledFlag().equals("true")) &&
	            (url.contains("api-main.example") || url.contains("api-studio.example") || url.contains("api-wallet.example") || url.contains("api-studio-co.example") || url.contains("api-partner.example"))
	        )
	            httpClient = createHttpClient(context,url);
	        else
	            httpClient = new DefaultHttpClient();
	        HttpPost httppost = new HttpPost(url);
            List<NameValuePair> postVars = new ArrayList<NameValuePair>();
            httppost.setEntity(new UrlEncodedFormEntity(postVars));

	        HttpResponse response = httpClient.execute(httppost);
	        HttpEntity entity = response.getEntity();
	        // The stream is also kept in responseStream, shared with the other Apache methods.
	        responseStream = entity.getContent();
	        return responseStream;
	    }catch(ClientProtocolException e) {
	    	Log.e("APICLIENT", "E5" + e.toString() + " --- " + e.getMessage());
	    	
	    }catch(IOException ew) {
	    	Log.e("APICLIENT", "E6" + ew.toString() + " --- " + url);
	    }
		return null;
    }

	/**
	 * Fetches an image through Volley, waits until a callback fires, then returns the bitmap
	 * re-encoded as PNG bytes in memory, or null when Volley reported an error.
	 */
	public InputStream requestStreamVolley(String url,Context context){

		// Reset before the request is queued so the polling loop below waits for this request's
		// callback rather than an earlier one.
		responseReady = false;

		passphrase = context.getString(R.string.passphrase);

		try {
	        if(AppConfig.forceHttps.equals("true")) {
    	        url = url.replace("http://","https://");
    	    }
	    } catch (Exception e) {
	    }
		try {
			packageName = context.getPackageName();
		} catch (Exception e) {}
		try {
			appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {}


	    try{

			// A new queue is created per call. Volley delivers listener callbacks on the main
			// thread, so this method has to run on another thread for the polling loop to ever see
			// responseReady become true.
			RequestQueue queue = Volley.newRequestQueue(context);

            // Zero maximum width and height ask Volley to decode the image at its full size
            // without scaling.
            ImageRequest request = new ImageRequest(url, new Response.Listener<Bitmap>() {
				@Override
				public void onResponse(Bitmap response) {
					bitmap = response;
					responseReady = true;
				}
			} , 0, 0,null, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					bitmap = null;
					responseReady = true;
				}
			});

			// A 30-second timeout with zero retries, so one slow or failed attempt ends the
			// request.
			request.setRetryPolicy(new DefaultRetryPolicy(30000,0,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
			queue.add(request);


	    }catch(Exception e) {
	    	Log.e("APICLIENT", "E5" + e.toString() + " --- " + e.getMessage());
	    }

		// Block until one of the callbacks has run
		while(!responseReady){
			try{
				// Polls every 200 ms; an interruption is swallowed and the loop keeps waiting.
				Thread.sleep(200);
			} catch (Exception e){

			}

		}


		if (bitmap == null)
			return null;
		ByteArrayOutputStream bao = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument of 0 has no effect on the output.
		bitmap.compress(Bitmap.CompressFormat.PNG, 0, bao);
		byte[] ba = bao.toByteArray();

		// The in-memory stream holds no system resource, so a caller that forgets to close it
		// loses nothing.
		return new ByteArrayInputStream(ba);
	}

	/**
	 * Same useVolley switch as requestJson, for callers that want the verified payload as text
	 * instead of a parsed object.
	 */
	public String requestString(String url,Context context) {

	    if(AppConfig.useVolley!=null && AppConfig.useVolley.equals("true")){
		    Log.e("APICLIENT", "Volley String");
		    return requestStringVolley(url, context);
	    }
	    else{
		    Log.e("APICLIENT", "Apache String");
		    return requestStringApache(url, context);
	    }

    }

	/**
	 * Sends the same form and checksum as requestJsonApache, then reads and verifies the body
	 * itself and returns the payload text, or "" when no stream is available or the length check
	 * fails.
	 */
	public String requestStringApache(String url,Context context){
		
		StringBuilder builder = new StringBuilder();
		String response = "";

		passphrase = context.getString(R.string.passphrase);

		try {
	        if(AppConfig.forceHttps.equals("true")) {
    	        url = url.replace("http://","https://");
    	    }
	    } catch (Exception e) {		
	    }
		try {
			packageName = context.getPackageName();
		} catch (Exception e) {}
		try {
			appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {}

	    try{     
	        HttpClient httpClient;
	        if(
	            (AppConfig.getEnabledFlag() == null || AppConfig.getEnabledFlag().equals("true")) &&
	            (url.contains("api-main.example") || url.contains("api-studio.example") || url.contains("api-wallet.example") || url.contains("api-studio-co.example") || url.contains("api-partner.example"))
	        )
	            httpClient = createHttpClient(context,url);
	        else
	            httpClient = new DefaultHttpClient();

    	    HttpPost httppost = new HttpPost(url);
            List<NameValuePair> postVars = new ArrayList<NameValuePair>();
			String bundleEncrypted = "";
			try {
				byte[] key = context.getString(R.string.aesKey).getBytes();
				String algorithm = context.getString(R.string.aesAlgorithm);
				String transformation = context.getString(R.string.aesTransformation);
				SecretKeySpec key2 = new SecretKeySpec(key, algorithm);
				Cipher cipher = Cipher.getInstance(transformation);
				int toPadLength = cipher.getBlockSize();
				byte[] bytes2 = new byte[toPadLength];
				SecureRandom random2 = new SecureRandom();
				random2.nextBytes(bytes2);
				IvParameterSpec ivParams = new IvParameterSpec(bytes2);
				cipher.init(Cipher.ENCRYPT_MODE, key2, ivParams);
				String dataToEncrypt2 = AppHelper.padToBlock(passphrase);
				byte[] dataBytes2 = dataToEncrypt2.getBytes();
				byte[] dataByteEncript2 = cipher.doFinal(dataBytes2);
				bundleEncrypted = AppHelper.bytesToHex(ivParams.getIV());
				bundleEncrypted += AppHelper.bytesToHex(dataByteEncript2);

			} catch (Exception e) {
			}
            postVars.add(new BasicNameValuePair(context.getString(R.string.passThrough),passThrough(context,bundleEncrypted)));
			postVars.add(new BasicNameValuePair("bundle",passThrough(context,packageName)));
			postVars.add(new BasicNameValuePair("myVer",passThrough(context,appVersion)));
            postVars.add(new BasicNameValuePair("email",passThrough(context,email)));
            postVars.add(new BasicNameValuePair("language",passThrough(context,language)));
            postVars.add(new BasicNameValuePair("country",passThrough(context,country)));
            postVars.add(new BasicNameValuePair("win",passThrough(context,win)));
            postVars.add(new BasicNameValuePair(context.getString(R.string.secondaryId),passThrough(context,secondaryId)));
            postVars.add(new BasicNameValuePair(context.getString(R.string.thirdId),passThrough(context,thirdId)));
            postVars.add(new BasicNameValuePair("S6",s6Token));
            postVars.add(new BasicNameValuePair("allPoints",passThrough(context,allPoints)));
            postVars.add(new BasicNameValuePair("ads",passThrough(context,ads)));
            postVars.add(new BasicNameValuePair("videoads",passThrough(context,videoAds)));
            postVars.add(new BasicNameValuePair("userStateId",passThrough(context,userStateId)));
            postVars.add(new BasicNameValuePair("userId",passThrough(context,userId)));
            postVars.add(new BasicNameValuePair("coins",passThrough(context,coins)));
            postVars.add(new BasicNameValuePair("usd",passThrough(context,usd)));
            postVars.add(new BasicNameValuePair("usdPrice",passThrough(context,usdPrice)));
            postVars.add(new BasicNameValuePair("withdrawalNumber",passThrough(context,withdrawalNumber)));
            postVars.add(new BasicNameValuePair("idioma",passThrough(context,locale)));
            postVars.add(new BasicNameValuePair("referalCode",passThrough(context,referalCode)));
            postVars.add(new BasicNameValuePair("referalUserId",passThrough(context,referalUserId)));
            postVars.add(new BasicNameValuePair("phoneName",passThrough(context,phoneName)));
            postVars.add(new BasicNameValuePair("mac",passThrough(context,mac)));
            postVars.add(new BasicNameValuePair("promotionalCode",passThrough(context,promotionalCode)));
            postVars.add(new BasicNameValuePair("withdrawalEmail",passThrough(context,withdrawalEmail)));
            postVars.add(new BasicNameValuePair("code",passThrough(context,code)));
            postVars.add(new BasicNameValuePair("da",advertisingId));
            postVars.add(new BasicNameValuePair("advertiser",passThrough(context,advertiser)));
            postVars.add(new BasicNameValuePair("selectedCoin",passThrough(context,selectedCoin)));
			postVars.add(new BasicNameValuePair("pseudoId",passThrough(context,AppConfig.pseudoId)));
			postVars.add(new BasicNameValuePair("CustomData",passThrough(context,customData)));
			postVars.add(new BasicNameValuePair("MRoutVRewa",passThrough(context,mrRewardData)));
			postVars.add(new BasicNameValuePair("Wallet",passThrough(context,wallet)));

		    int lengthAll = userId.trim().length() + email.trim().length() + secondaryId.trim().length() + thirdId.trim().length()
		            + ads.trim().length() + videoAds.trim().length() + advertiser.trim().length() + appVersion.trim().length()
		            + mac.trim().length() + bundleEncrypted.trim().length() + packageName.trim().length()
		            + withdrawalEmail.trim().length() + code.trim().length() + advertisingId.trim().length();
		    String val1 = "" + lengthAll;
		    String val2 = val1;
		    try {
		        byte[] key = context.getString(R.string.aesKey).getBytes();
                String algorithm = context.getString(R.string.aesAlgorithm);
                String transformation = context.getString(R.string.aesTransformation);
		        SecretKeySpec key2 = new SecretKeySpec(key, algorithm);
		        Cipher cipher = Cipher.getInstance(transformation);
		        int toPadLength = cipher.getBlockSize();
                byte[] bytes2 = new byte[toPadLength];
				SecureRandom random2 = new SecureRandom();
				random2.nextBytes(bytes2);
				IvParameterSpec ivParams = new IvParameterSpec(bytes2);
		        cipher.init(Cipher.ENCRYPT_MODE, key2, ivParams);
		        String dataToEncrypt2 = AppHelper.padToBlock(val1);
		        byte[] dataBytes2 = dataToEncrypt2.getBytes();
		        byte[] dataByteEncript2 = cipher.doFinal(dataBytes2);
		        val2 = AppHelper.bytesToHex(ivParams.getIV());
                val2 += AppHelper.bytesToHex(dataByteEncript2);
                
            } catch (Exception e) {
            }
            postVars.add(new BasicNameValuePair("SM",val2));

	        httppost.setEntity(new UrlEncodedFormEntity(postVars));

	        HttpResponse httpResponse = httpClient.execute(httppost);
	        HttpEntity entity = httpResponse.getEntity();
	        responseStream = entity.getContent();
	    }catch(ClientProtocolException e) {
	    	Log.e("APICLIENT", "E3" + e.toString() + " --- " + e.getMessage());
	    	
	    }catch(IOException ew) {
	    	Log.e("APICLIENT", "E4" + ew.toString() + " --- " + url);
	    }

		// Returns "" when responseStream is null; a stream left from an earlier call on this
		// instance is not cleared by this method.
		if (responseStream == null)
			return response;
		try {
			// ISO-8859-1 maps each byte to exactly one char, so the later length comparison counts
			// bytes. readLine drops each line ending and "\n" is appended instead, so a body with
			// CRLF endings is measured with single "\n" separators.
			BufferedReader reader = new BufferedReader(new InputStreamReader(responseStream, "iso-8859-1"), 8);

			String line = null;
			while ((line = reader.readLine()) != null) {
				builder.append(line + "\n");
			}
			responseStream.close();
		} catch (UnsupportedEncodingException e) {
		} catch (IOException ew) {
		}
		// Response is "<payload>#2##2<hex IV + encrypted payload length>"
		String source = builder.toString().trim();
		// The marker contains no regex metacharacters, so split matches it literally; without a
		// marker val2 is "", substring then throws and the catch returns "".
		String arrSource[] = source.split("#2##2");
		String val1 = arrSource[0];
		String val2 = arrSource.length > 1 ? arrSource[1] : "";

		try {
			byte[] key = context.getString(R.string.aesKey).getBytes();
			String algorithm = context.getString(R.string.aesAlgorithm);
			String transformation = context.getString(R.string.aesTransformation);

			SecretKeySpec key2 = new SecretKeySpec(key, algorithm);
			Cipher cipher = Cipher.getInstance(transformation);
			// Two hex characters per byte, so the IV prefix is twice the block size, for example
			// 32 characters for a 16-byte block; the rest of val2 is the ciphertext.
			int toPadLength = cipher.getBlockSize() * 2;
			byte[] bytes2 = AesCipher.hexStringToByteArray(val2.substring(0, toPadLength));
			IvParameterSpec ivParams = new IvParameterSpec(bytes2);
			cipher.init(Cipher.DECRYPT_MODE, key2, ivParams);
			byte[] dataBytesDecript2 = AesCipher.hexStringToByteArray(val2.substring((cipher.getBlockSize() * 2)));
			byte[] dataByteDecript2 = cipher.doFinal(dataBytesDecript2);
			String dataDecripted2 = new String(dataByteDecript2);

			response = "";
			// Worked example: a payload {"ok":1} is 8 characters, so the reply must decrypt to
			// text that trims to "8"; "9" or a non-number leaves response "" through the
			// comparison or the catch.
			if(Integer.parseInt(dataDecripted2.trim()) == val1.length())
				response = val1;

		} catch (Exception e) {
			response = "";
		}

        return response;
	}
	
	/**
	 * Shared between the Volley callbacks and the polling loops of all three Volley methods, so
	 * only one Volley request per instance can be waited on at a time.
	 */
	boolean responseReady = false;
	
	/**
	 * Posts the same form as the Apache path through a Volley StringRequest, blocks until a
	 * callback fires, and returns the payload only when it passes the same length check; otherwise
	 * "".
	 */
	public String requestStringVolley(String url,Context context){
		responseReady = false;

		String response = "";

		passphrase = context.getString(R.string.passphrase);

		try {
	        if(AppConfig.forceHttps.equals("true")) {
    	        url = url.replace("http://","https://");	
    	    }
	    } catch (Exception e) {		
	    }
		try {
			packageName = context.getPackageName();
		} catch (Exception e) {}
		try {
			appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {}

		// A final copy is needed because the anonymous request subclass below reads the Context
		// inside getParams.
		final Context finalContext = context;

	    try{

			RequestQueue queue = Volley.newRequestQueue(context);
    	    

            StringRequest request = new StringRequest(Request.Method.POST, url,
                

            new Response.Listener<String>(){
                
                public void onResponse(String response){
                    // Volley decodes the body with the charset from the response headers, so the
                    // length compared later is counted in chars of that decoding.
                    volleyResult = response;
                    responseReady = true;
                }
            },

            new Response.ErrorListener() {
				@Override
					public void onErrorResponse(VolleyError error) {
					    // The error message stands in for a body and goes through the same check,
					    // so an error only yields text if the message itself has the expected
					    // format.
					    volleyResult = error.getMessage();
					    responseReady = true;
				    }
					}) {
					@Override
                    protected Map<String, String> getParams() {

						String bundleEncrypted = "";
						try {
							byte[] key = finalContext.getString(R.string.aesKey).getBytes();
							String algorithm = finalContext.getString(R.string.aesAlgorithm);
							String transformation = finalContext.getString(R.string.aesTransformation);
							SecretKeySpec key2 = new SecretKeySpec(key, algorithm);
							Cipher cipher = Cipher.getInstance(transformation);
							int toPadLength = cipher.getBlockSize();
							byte[] bytes2 = new byte[toPadLength];
							SecureRandom random2 = new SecureRandom();
							random2.nextBytes(bytes2);
							IvParameterSpec ivParams = new IvParameterSpec(bytes2);
							cipher.init(Cipher.ENCRYPT_MODE, key2, ivParams);
							String dataToEncrypt2 = AppHelper.padToBlock(passphrase);
							byte[] dataBytes2 = dataToEncrypt2.getBytes();
							byte[] dataByteEncript2 = cipher.doFinal(dataBytes2);
							bundleEncrypted = AppHelper.bytesToHex(ivParams.getIV());
							bundleEncrypted += AppHelper.bytesToHex(dataByteEncript2);


						} catch (Exception e) {
						}

            		    // A HashMap gives no fixed field order in the body, unlike the list in the
            		    // Apache path; names and values are the same.
            		    Map<String, String>  params = new HashMap<String, String>();
			            params.put(finalContext.getString(R.string.passThrough),bundleEncrypted);
						params.put("bundle",passThrough(finalContext,packageName));
	            		params.put("myVer",passThrough(finalContext,appVersion));
	            		params.put("email",passThrough(finalContext,email));
	            		params.put("language",passThrough(finalContext,language));
	            		params.put("country",passThrough(finalContext,country));
	            		params.put("win",passThrough(finalContext,win));
	                    params.put(finalContext.getString(R.string.secondaryId),passThrough(finalContext, secondaryId));
	                    params.put(finalContext.getString(R.string.thirdId),passThrough(finalContext, thirdId));
	                    params.put("S6", s6Token);
	            		params.put("allPoints",passThrough(finalContext,allPoints));
	            		params.put("ads",passThrough(finalContext,ads));
	            		params.put("videoads",passThrough(finalContext,videoAds));
	            		params.put("userStateId",passThrough(finalContext,userStateId));
	            		params.put("userId",passThrough(finalContext,userId));
	            		params.put("coins",passThrough(finalContext,coins));
	            		params.put("usd",passThrough(finalContext,usd));
	            		params.put("usdPrice",passThrough(finalContext,usdPrice));
	            		params.put("withdrawalNumber",passThrough(finalContext,withdrawalNumber));
	            		params.put("idioma",passThrough(finalContext,locale));
	            		params.put("referalCode",passThrough(finalContext,referalCode));
	            		params.put("referalUserId",passThrough(finalContext,referalUserId));
	            		params.put("phoneName",passThrough(finalContext,phoneName));
	            		params.put("mac",passThrough(finalContext,mac));
	            		params.put("promotionalCode",passThrough(finalContext,promotionalCode));
	            		params.put("advertiser",passThrough(finalContext, advertiser));
	            		params.put("selectedCoin",passThrough(finalContext,selectedCoin));
	            		params.put("withdrawalEmail",passThrough(finalContext,withdrawalEmail));
	            		params.put("code",passThrough(finalContext,code));
						params.put("pseudoId",passThrough(finalContext,AppConfig.pseudoId));
						params.put("CustomData",passThrough(finalContext,customData));
						params.put("MRoutVRewa",passThrough(finalContext,mrRewardData));
						params.put("Wallet",passThrough(finalContext,wallet));
		    int lengthAll = userId.trim().length() + email.trim().length() + secondaryId.trim().length() + thirdId.trim().length()
		            + ads.trim().length() + videoAds.trim().length() + advertiser.trim().length() + appVersion.trim().length()
		            + mac.trim().length() + bundleEncrypted.trim().length() + packageName.trim().length()
		            + withdrawalEmail.trim().length() + code.trim().length() + advertisingId.trim().length();
		    // Same checksum as the Apache path: the counted fields are identical, and
		    // advertisingId is counted even though "da" is put into the map only after "SM".
		    String val1 = "" + lengthAll;
		    String val2 = val1;
		    try {
		        byte[] key = finalContext.getString(R.string.aesKey).getBytes();
                String algorithm = finalContext.getString(R.string.aesAlgorithm);
                String transformation = finalContext.getString(R.string.aesTransformation);
		        SecretKeySpec key2 = new SecretKeySpec(key, algorithm);
		        Cipher cipher = Cipher.getInstance(transformation);
		        int toPadLength = cipher.getBlockSize();
                byte[] bytes2 = new byte[toPadLength];
				SecureRandom random2 = new SecureRandom();
				random2.nextBytes(bytes2);
				IvParameterSpec ivParams = new IvParameterSpec(bytes2);
		        cipher.init(Cipher.ENCRYPT_MODE, key2, ivParams);
		        String dataToEncrypt2 = AppHelper.padToBlock(val1);
		        byte[] dataBytes2 = dataToEncrypt2.getBytes();
		        byte[] dataByteEncript2 = cipher.doFinal(dataBytes2);
		        val2 = AppHelper.bytesToHex(ivParams.getIV());
                val2 += AppHelper.bytesToHex(dataByteEncript2);
            } catch (Exception e) {
            }
	            
		    params.put("SM",val2);
		    			params.put("da",advertisingId);
		                return params;
                    }
                };
            
			request.setRetryPolicy(new DefaultRetryPolicy(30000,0,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
			queue.add(request);
					
	    }catch(Exception e) {
	    	Log.e("APICLIENT", "E5" + e.toString() + " --- " + e.getMessage()); 	    	
	    }
	    
	    // Same 200 ms polling as requestStreamVolley, with the same need to be called off the main
	    // thread.
	    while(!responseReady){
        	try{
        		Thread.sleep(200);
        	} catch (Exception e){
        		
        	}
        	
        }
        

	    	String source = volleyResult.trim();
	    	String arrSource[] = source.split("#2##2");
			String val1 = arrSource[0];
			// A missing marker gives val2 "", so substring throws and response stays "".
			String val2 = arrSource.length > 1 ? arrSource[1] : "";

			try {
				byte[] key = context.getString(R.string.aesKey).getBytes();
				String algorithm = context.getString(R.string.aesAlgorithm);
				String transformation = context.getString(R.string.aesTransformation);

				SecretKeySpec key2 = new SecretKeySpec(key, algorithm);
				Cipher cipher = Cipher.getInstance(transformation);
				int toPadLength = cipher.getBlockSize() * 2;
				byte[] bytes2 = AesCipher.hexStringToByteArray(val2.substring(0, toPadLength));
				IvParameterSpec ivParams = new IvParameterSpec(bytes2);
				cipher.init(Cipher.DECRYPT_MODE, key2, ivParams);
				byte[] dataBytesDecript2 = AesCipher.hexStringToByteArray(val2.substring((cipher.getBlockSize() * 2)));
				byte[] dataByteDecript2 = cipher.doFinal(dataBytesDecript2);
				String dataDecripted2 = new String(dataByteDecript2);

				// The same length rule as requestStringApache; on any mismatch or exception
				// response keeps its initial "".
				if (Integer.parseInt(dataDecripted2.trim()) == val1.length())
					response = val1;

			} catch (Exception e) {

			}

        return response;
	}
	
	/**
	 * Volley counterpart of requestJsonApache: same form and checksum, same blocking wait, then
	 * verification and JSON parsing into jsonResult, which is returned.
	 */
	public JSONObject requestJsonVolley(String url,Context context){

		responseReady = false;
		
		passphrase = context.getString(R.string.passphrase);

		try {
	        if(AppConfig.forceHttps.equals("true")) {
    	        url = url.replace("http://","https://");	
    	    }
	    } catch (Exception e) {		
	    }
		try {
			packageName = context.getPackageName();
		} catch (Exception e) {}
		try {
			appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {}

		final Context finalContext = context;

	    try{
    	    
			RequestQueue queue = Volley.newRequestQueue(context);
	    	    
                StringRequest request = new StringRequest(Request.Method.POST, url,

            new Response.Listener<String>(){
                
                public void onResponse(String response){
       
                    volleyResult = response;
                    responseReady = true;

                }
            },
			
			                new Response.ErrorListener() {
				                @Override
					                public void onErrorResponse(VolleyError error) {
					                    volleyResult = error.getMessage();
                                        responseReady = true;
				            }
					        }) {
					        @Override
                            protected Map<String, String> getParams() {

							String bundleEncrypted = "";
							try {
								byte[] key = finalContext.getString(R.string.aesKey).getBytes();
								String algorithm = finalContext.getString(R.string.aesAlgorithm);
								String transformation = finalContext.getString(R.string.aesTransformation);
								SecretKeySpec key2 = new SecretKeySpec(key, algorithm);
								Cipher cipher = Cipher.getInstance(transformation);
								int toPadLength = cipher.getBlockSize();
								byte[] bytes2 = new byte[toPadLength];
								SecureRandom random2 = new SecureRandom();
								random2.nextBytes(bytes2);
								IvParameterSpec ivParams = new IvParameterSpec(bytes2);
								cipher.init(Cipher.ENCRYPT_MODE, key2, ivParams);
								String dataToEncrypt2 = AppHelper.padToBlock(passphrase);
								byte[] dataBytes2 = dataToEncrypt2.getBytes();
								byte[] dataByteEncript2 = cipher.doFinal(dataBytes2);
								bundleEncrypted = AppHelper.bytesToHex(ivParams.getIV());
								bundleEncrypted += AppHelper.bytesToHex(dataByteEncript2);


							} catch (Exception e) {
							}
                		    Map<String, String>  params = new HashMap<String, String>();
				            params.put(finalContext.getString(R.string.passThrough),bundleEncrypted);
							params.put("bundle",passThrough(finalContext,packageName));
		                    params.put("myVer",passThrough(finalContext,appVersion));
		                    params.put("email",passThrough(finalContext,email));
		                    params.put("language",passThrough(finalContext,language));
		                    params.put("country",passThrough(finalContext,country));
		                    params.put("win",passThrough(finalContext,win));
                            params.put(finalContext.getString(R.string.secondaryId),passThrough(finalContext, secondaryId));
                            params.put(finalContext.getString(R.string.thirdId),passThrough(finalContext, thirdId));
                            params.put("S6", s6Token);
		                    params.put("allPoints",passThrough(finalContext,allPoints));
		                    params.put("ads",passThrough(finalContext,ads));
		                    params.put("videoads",passThrough(finalContext,videoAds));
		                    params.put("userStateId",passThrough(finalContext,userStateId));
		                    params.put("userId",passThrough(finalContext,userId));
		                    params.put("coins",passThrough(finalContext,coins));
		                    params.put("usd",passThrough(finalContext,usd));
		                    params.put("usdPrice",passThrough(finalContext,usdPrice));
		                    params.put("withdrawalNumber",passThrough(finalContext,withdrawalNumber));
		                    params.put("idioma",passThrough(finalContext,locale));
		                    params.put("referalCode",passThrough(finalContext,referalCode));
		                    params.put("referalUserId",passThrough(finalContext,referalUserId));
		                    params.put("phoneName",passThrough(finalContext,phoneName));
		                    params.put("mac",passThrough(finalContext,mac));
		                    params.put("promotionalCode",passThrough(finalContext,promotionalCode));
		                    params.put("advertiser",passThrough(finalContext, advertiser));
		                    params.put("selectedCoin",passThrough(finalContext,selectedCoin));
		                    params.put("withdrawalEmail",passThrough(finalContext,withdrawalEmail));
		                    params.put("code",passThrough(finalContext,code));
				    		params.put("pseudoId",passThrough(finalContext,AppConfig.pseudoId));
				    		params.put("CustomData",passThrough(finalContext,customData));
				    		params.put("MRoutVRewa",passThrough(finalContext,mrRewardData));
				    		params.put("Wallet",passThrough(finalContext,wallet));

		    int lengthAll = userId.trim().length() + email.trim().length() + secondaryId.trim().length() + thirdId.trim().length()
		            + ads.trim().length() + videoAds.trim().length() + advertiser.trim().length() + appVersion.trim().length()
		            + mac.trim().length() + bundleEncrypted.trim().length() + packageName.trim().length()
		            + withdrawalEmail.trim().length() + code.trim().length() + advertisingId.trim().length();
		    String val1 = "" + lengthAll;
		    String val2 = val1;
		    try {
		        byte[] key = finalContext.getString(R.string.aesKey).getBytes();
                String algorithm = finalContext.getString(R.string.aesAlgorithm);
                String transformation = finalContext.getString(R.string.aesTransformation);
		        SecretKeySpec key2 = new SecretKeySpec(key, algorithm);
		        Cipher cipher = Cipher.getInstance(transformation);
		        int toPadLength = cipher.getBlockSize();
                byte[] bytes2 = new byte[toPadLength];
				SecureRandom random2 = new SecureRandom();
				random2.nextBytes(bytes2);
				IvParameterSpec ivParams = new IvParameterSpec(bytes2);
		        cipher.init(Cipher.ENCRYPT_MODE, key2, ivParams);
		        String dataToEncrypt2 = AppHelper.padToBlock(val1);
		        byte[] dataBytes2 = dataToEncrypt2.getBytes();
		        byte[] dataByteEncript2 = cipher.doFinal(dataBytes2);
		        val2 = AppHelper.bytesToHex(ivParams.getIV());
                val2 += AppHelper.bytesToHex(dataByteEncript2);
            } catch (Exception e) {
            }
	            
		    
				params.put("SM",val2);
		    			params.put("da",advertisingId);
		                return params;

                    }
                };
            
			request.setRetryPolicy(new DefaultRetryPolicy(30000,0,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
			queue.add(request);
					
	    }catch(Exception e) {
	    	Log.e("APICLIENT", "E5" + e.toString() + " --- " + e.getMessage()); 	    	
	    }

	    while(!responseReady){
        	try{
        		Thread.sleep(200);
        	} catch (Exception e){
        		
        	}
        	
        }
	    
		try{
	    	
        	// Cleared before the check so a failed verification leads to parsing "".
        	responseText = "";
	    	String source = volleyResult.trim();

			String arrSource[] = source.split("#2##2");
			String val1 = arrSource[0];
			// Unlike the other readers this index has no length check; a reply without the marker
			// throws here and the outer catch only prints, leaving jsonResult as it was.
			String val2 = arrSource[1];

			try {
				byte[] key = context.getString(R.string.aesKey).getBytes();
				String algorithm = context.getString(R.string.aesAlgorithm);
				String transformation = context.getString(R.string.aesTransformation);

				SecretKeySpec key2 = new SecretKeySpec(key, algorithm);
				Cipher cipher = Cipher.getInstance(transformation);
				int toPadLength = cipher.getBlockSize() * 2;
				byte[] bytes2 = AesCipher.hexStringToByteArray(val2.substring(0, toPadLength));
				IvParameterSpec ivParams = new IvParameterSpec(bytes2);
				cipher.init(Cipher.DECRYPT_MODE, key2, ivParams);
				byte[] dataBytesDecript2 = AesCipher.hexStringToByteArray(val2.substring((cipher.getBlockSize() * 2)));
				byte[] dataByteDecript2 = cipher.doFinal(dataBytesDecript2);
				String dataDecripted2 = new String(dataByteDecript2);

				if (Integer.parseInt(dataDecripted2.trim()) == val1.length())
					responseText = val1;

			} catch (Exception e) {
				responseText = "";
			}

        	try {
				// JSONObject("") throws JSONException, so a reply that fails verification leaves
				// jsonResult holding its earlier value.
				jsonResult = new JSONObject(responseText);
        	} catch (JSONException e) {
        	}
        } catch(Exception e){
        	try {
	        	System.out.println("e11: " + e);
			} catch (Exception ew) {
				System.out.println("e11: " + ew);
			}
		}
    
	    return jsonResult;
	}

	// Reads the Apache response, verifies the payload length and parses it as JSON
	private void readResponse(Context context){
        StringBuilder builder = new StringBuilder();
		if (responseStream == null)
			return;
        try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(responseStream, "iso-8859-1"), 8);
			
			String line = null;
			while ((line = reader.readLine()) != null) {
			   builder.append(line + "\n");
			}
			responseStream.close();
			// Reset before verification so that only a payload passing the check below can reach
			// the JSON parser.
			responseText = "";
	    	String source = builder.toString().trim();
			String arrSource[] = source.split("#2##2");
			String val1 = arrSource[0];
			// The length guard makes a reply without the marker fail in the decrypt step instead
			// of at the split.
			String val2 = arrSource.length > 1 ? arrSource[1] : "";

			try {
				byte[] key = context.getString(R.string.aesKey).getBytes();
				String algorithm = context.getString(R.string.aesAlgorithm);
				String transformation = context.getString(R.string.aesTransformation);

				SecretKeySpec key2 = new SecretKeySpec(key, algorithm);
				Cipher cipher = Cipher.getInstance(transformation);
				int toPadLength = cipher.getBlockSize() * 2;
				byte[] bytes2 = AesCipher.hexStringToByteArray(val2.substring(0, toPadLength));
				IvParameterSpec ivParams = new IvParameterSpec(bytes2);
				cipher.init(Cipher.DECRYPT_MODE, key2, ivParams);
				byte[] dataBytesDecript2 = AesCipher.hexStringToByteArray(val2.substring((cipher.getBlockSize() * 2)));
				byte[] dataByteDecript2 = cipher.doFinal(dataBytesDecript2);
				String dataDecripted2 = new String(dataByteDecript2);

				// Only an exact match between the decrypted number and the payload length lets the
				// payload through; for a 12-character payload the decrypted text must trim to
				// "12".
				if (Integer.parseInt(dataDecripted2.trim()) == val1.length())
					responseText = val1;

			} catch (Exception e) {
				responseText = "";
			}

	        try{
	        	// A JSON parse failure is ignored, so jsonResult then keeps the object from an
	        	// earlier call.
	        	jsonResult = new JSONObject(responseText);   			
	        } catch (JSONException e) {
	        }
        } catch(UnsupportedEncodingException e) {
			System.out.println("e11: " + e);
        } catch (IOException ew) {
			System.out.println("e11: " + ew);
        }
	}
	
	/**
	 * Counted in the length checksum and sent under a field name read from a string resource.
	 */
	public void setSecondaryId(String value){
		this.secondaryId = value;
	}

	public void setThirdId(String value){
		this.thirdId = value;
	}

	/**
	 * Counted in the checksum; values are trimmed before counting, so surrounding spaces do not
	 * change the sum.
	 */
	public void setEmail(String value){
		this.email = value;
	}
	
	public void setCountry(String value){
		this.country = value;
	}
	
	public void setLanguage(String value){
		this.language = value;
	}
	
	public void setWin(String value){
		this.win = value;
	}
	
	public void setAllPoints(String value){
		this.allPoints = value;
	}
	
	/**
	 * Counted in the checksum and sent as "mac".
	 */
	public void setMac(String value){
		this.mac = value;
	}
	
	public void setAds(String value){
		this.ads = value;
	}
	
	public void setVideoAds(String value){
		this.videoAds = value;
	}
	
	/**
	 * Counted in the checksum; like every setter this only stores the value, which every later
	 * request on this instance then sends.
	 */
	public void setUserId(String value){
		this.userId = value;
	}
	
	public void setAdvertiser(String value){
		this.advertiser = value;
	}
	
	/**
	 * Counted in the checksum and sent as "code".
	 */
	public void setCode(String value){
		this.code = value;
	}
	
	public void setSelectedCoin(String value){
		this.selectedCoin = value;
	}

	public void setCustomData(String value){
		this.customData = value;
	}

	public void setMrRewardData(String value){
		this.mrRewardData = value;
	}
		
	/**
	 * Sent as "da" without passThrough and counted in the checksum.
	 */
	public void setAdvertisingId(String value){
		this.advertisingId = value;
	}
	
	/**
	 * Counted in the checksum; withdrawalNumber, set below, is sent but not counted.
	 */
	public void setWithdrawalEmail(String value){
		this.withdrawalEmail = value;
	}
	
	public void setWithdrawalNumber(String value){
		this.withdrawalNumber = value;
	}
	
	public void setReferalCode(String value){
		this.referalCode = value;
	}
	
	public void setReferalUserId(String value){
		this.referalUserId = value;
	}	
	
	public void setPhoneName(String value){
		this.phoneName = value;
	}
	
	public void setPromotionalCode(String value){
		this.promotionalCode = value;
	}
	
	/**
	 * Sent as "S6" without passThrough and not counted in the checksum, so changing it never
	 * alters the "SM" value.
	 */
	public void setS6Token(String value){
		this.s6Token = value;
	}

	/**
	 * Sent as "Wallet" by both paths and not counted in the checksum.
	 */
	public void setWallet(String value){
		this.wallet = value;
	}

}
