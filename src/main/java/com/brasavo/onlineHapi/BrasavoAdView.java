/*
 * Shows a banner ad in a WebView that it fetches over HTTP and refreshes on a schedule. The
 * constructor builds a request URL from the ad space, the placement and OnlineHAPI's static
 * settings. getNewAd runs the request on a background thread and can fade the view out through
 * mHandler. It then posts the HTML back to the UI thread for loading and always books the next
 * RefreshTask after refreshInterval. Targeting setters append query parameters to targetingStr,
 * which is added to every later request. OnlineHAPI must be set up first, because createAdRequest
 * reads its static fields.
 */
package com.brasavo.onlineHapi;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.WebView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public final class BrasavoAdView extends WebView
{	
	/**
	 * Message codes handled by mHandler. getNewAd sends FADE_OUT_MSG, and the same handler is also
	 * given to the web view client in the constructor.
	 */
	public static final int FADE_OUT_MSG  = 3;
	public static final int FADE_IN_MSG   = 2;

	/**
	 * onMeasure uses these while width or height is still 0, so a fresh view measures 320 by 50.
	 */
	private static final int STANDART_BANNER_HEIGHT     = 50;
	private static final int STANDART_BANNER_WIDTH      = 320;
	/**
	 * Lower bound for refresh intervals that are not zero. setRefreshInterval raises 30 to 60 but
	 * leaves 0 as it is.
	 */
	private static final int DEFAULT_REFRESH_INTERVAL   = 60; // in seconds 
	/**
	 * Serves both as the fade length and as how long the fetch thread sleeps after starting the
	 * fade-out, so the new ad loads only once the old one has faded.
	 */
	private static final int ANIMATION_DURATION         = 1500; //in milisecond 
	private static final String DEFAULT_CONTENT_TYPE    = "text/html";
	/**
	 * Charset used to decode the response when the connection reports no content encoding.
	 */
	private static final String DEFAULT_CONTENT_ENCODING = "utf-8";
	
	/**
	 * Set by setLocation. A value of 0 means the standard banner size is used.
	 */
	private int width;
	private int height;
	private int placement;
	/**
	 * Stays 0 until setRefreshInterval is called. It is passed to the scheduler after every fetch.
	 */
	private int refreshInterval; //in seconds
	private String adSpace;
	/**
	 * Base request URL, rebuilt whenever the ad space or placement changes. targetingStr is
	 * appended at fetch time.
	 */
	private String adRequest;
	/**
	 * Collects query parameters. Each setter call appends, so nothing is ever replaced or removed.
	 */
	private String targetingStr = "";
	private String userAgent; // read on the UI thread, as every WebView call must be
	private BrasavoWebViewClient webViewClient;
	private Animation fadeOutAnimation;
	private Animation fadeInAnimation;
	
	@Override
	protected int computeVerticalScrollRange() {
		// No scroll range, so the ad never scrolls vertically
		return 0;
	}

	/**
	 * Bound to the Looper of the thread that builds the view, normally the UI thread. The fade
	 * animations and the posted page load run there.
	 */
	private Handler mHandler = new Handler() 
	{
		@Override
		public void handleMessage(Message msg) 
		{
			switch (msg.what) 
			{
			  case FADE_OUT_MSG:
				  startCustomAnimation(fadeOutAnimation);
				  break;
	
			  case FADE_IN_MSG:
				  startCustomAnimation(fadeInAnimation);
				  break;
	
			  default:
				  super.handleMessage(msg);
		     }
	     }
	};
	
	/**
	 * Fill-after keeps the view at the animation's final alpha. After a fade-out the view
	 * therefore stays transparent until a fade-in runs.
	 */
	private void startCustomAnimation(Animation animation)
	{
		animation.setDuration(BrasavoAdView.ANIMATION_DURATION);
		animation.setFillEnabled(true);
		animation.setFillAfter(true);
		this.startAnimation(animation);
	}
	
	BrasavoAdView(Activity activity, String adSpace, int placement)
	{
		super(activity);
		this.adSpace = adSpace;
		this.placement = placement;
		// Built after super because it needs the view's context to read the device id.
		this.adRequest = createAdRequest(adSpace, placement);
		this.webViewClient = new BrasavoWebViewClient(activity);
		this.webViewClient.setHandler(this.mHandler);
		this.setWebViewClient(this.webViewClient);
		
		fadeOutAnimation = new AlphaAnimation(1.0F, 0.0F);
		fadeInAnimation  = new AlphaAnimation(0.0F, 1.0F);
		setVerticalScrollBarEnabled(false);
		this.getSettings().setJavaScriptEnabled(true);
		// Cached here on the UI thread, so the background fetch in getNewAd can send it without
		// touching WebView settings.
		this.userAgent = getUserAgent();
	}	
	
	/**
	 * Joins the server URL with fixed protocol, test and type values, the category, the placement,
	 * the current time, the device id and the host categories. The time is taken once, so later
	 * fetches reuse it until setPlacement or setAdSpace rebuilds the URL.
	 */
	private String createAdRequest(String adSpace, int placement)
	{
		StringBuffer sb = new StringBuffer();
    	sb.append(OnlineHAPI.adServerUrl);
    	sb.append("?protocol=1");
    	sb.append("&category=");
    	sb.append(adSpace);
    	sb.append("&time=");
    	sb.append(System.currentTimeMillis());
    	sb.append("&test=");
    	sb.append(0);
    	sb.append("&type=");
    	sb.append(4);
    	sb.append("&placement=");
    	sb.append(placement);
    	sb.append("&format=");
    	sb.append("&HTMLFormat=xhtml");
    	sb.append("&next=http%3A%2F%2Fserver07%2Eads%2Eexample%3A80%2FAI%5FASP%2Fx%2Easp");
    	
    	// The ANDROID_ID from secure settings is sent as the u parameter.
    	final String deviceId = Settings.Secure.getString(this.getContext().getContentResolver(),
            Settings.Secure.ANDROID_ID); 
    	sb.append("&u=" + deviceId);
    	sb.append("&c=" + OnlineHAPI.hostApplicationCategories);
		
		return sb.toString();
	}

	private String getUserAgent() { 
		return this.getSettings().getUserAgentString();
	}
	
	/**
	 * Reads the whole response body of the given connection.
	 */
	private byte [] getData(HttpURLConnection httpConnection) throws IOException 
	{
	    // The nested finally blocks close the byte buffer and then the connection's input stream,
	    // even when reading throws. The IOException still reaches the caller.
	    InputStream in = null;
	    try 
	    {
	        in = httpConnection.getInputStream();
	        byte buffer [] = null; 
	        ByteArrayOutputStream bos = null;
	        try
	        {
	            bos = new ByteArrayOutputStream();
	            int b;
	            while((b = in.read()) != -1){
	              bos.write(b);
	            }
	            buffer = bos.toByteArray();
	        }
	        finally 
	        {
	          if(bos!= null)
	            bos.close();
	        }
	        return buffer;
	        
	    } 
	    finally 
	    {
	        if (in != null) 
	        {
	            in.close();
	        }
	    }
	}
	
	/**
	 * Nothing happens unless the client reports that the previous page finished loading, so
	 * fetches never overlap a pending load. In that case this call also books no RefreshTask.
	 */
	public synchronized void getNewAd() 
	{
		if(this.webViewClient.getDidFinishLoad())
		{
			new Thread() 
			{
				public void run() 
				{
					HttpURLConnection httpConnection = null;
					try 
					{
						String userAgent = BrasavoAdView.this.userAgent;
						// targetingStr is read when the thread runs, so targeting set before that
						// point is included.
						URL url = new URL(BrasavoAdView.this.adRequest + BrasavoAdView.this.targetingStr);
						httpConnection = (HttpURLConnection) url.openConnection();
						httpConnection.setRequestProperty("User-Agent", userAgent);
						
						httpConnection.connect();
						// Any response other than 200 skips loading and leaves the current ad
						// showing. The finally block still books the next refresh.
						if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_OK) 
						{
							// The Content-Encoding header, or utf-8 when it is absent, becomes the
							// charset name for both new String and loadDataWithBaseURL.
							String encoding = httpConnection.getContentEncoding();
							String type = BrasavoAdView.DEFAULT_CONTENT_TYPE;
							if (encoding == null) {
								encoding = BrasavoAdView.DEFAULT_CONTENT_ENCODING;
								}
							byte[] data = getData(httpConnection);
							String html = new String(data, encoding);
							final String charset = encoding;
							
							if(OnlineHAPI.isFadeAnimationEnabled)
							{
								// The fade-out runs on the UI thread while this thread sleeps for
								// the same 1500 ms, so the new HTML arrives after the old ad is
								// fully transparent.
								mHandler.sendMessageDelayed(mHandler.obtainMessage(BrasavoAdView.FADE_OUT_MSG), 0);
								try {
									sleep(BrasavoAdView.ANIMATION_DURATION);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
							// the WebView is loaded on the UI thread, where mHandler runs
							mHandler.post(new Runnable() {
								public void run() {
									BrasavoAdView.this.loadDataWithBaseURL("", html, type, charset, null);
								}
							});
						}
					} 
					catch (IOException ioe)
					{
						// Connection and read failures are only printed. The finally block still
						// disconnects and books the next refresh.
						System.out.println("error: " + ioe);
					}
					finally 
					{
						if (httpConnection != null) 
						{
							httpConnection.disconnect();
						}
						// Runs after success or failure alike, so every completed fetch books the
						// next one.
						BrasavoScheduler.getInstance().scheduleTask(
								new RefreshTask(BrasavoAdView.this),
								BrasavoAdView.this.refreshInterval);
					}
				}
			}.start();
		}
	}
	
	public int getRefreshInterval() {
		return refreshInterval;
	}
	
	/**
	 * Values that are not zero but are below 60 are raised to 60: 15 becomes 60, while 0 and 90
	 * are kept. A value other than 0 triggers an immediate fetch, and a RefreshTask is booked in
	 * every case.
	 */
	public synchronized void setRefreshInterval(int refreshInterval) {
		if(refreshInterval < BrasavoAdView.DEFAULT_REFRESH_INTERVAL && refreshInterval != 0)
			this.refreshInterval = BrasavoAdView.DEFAULT_REFRESH_INTERVAL;
		else
			this.refreshInterval = refreshInterval;
		if(refreshInterval != 0)
			getNewAd();
		BrasavoScheduler.getInstance().scheduleTask(new RefreshTask(this), this.refreshInterval);
	}
	
	/**
	 * Stores the size that onMeasure reports. left and top are not used here.
	 */
	public void setLocation(int left, int top, int width, int height) {
		this.width = width;
		this.height = height;
		this.onMeasure(width, height);
	}

	public void setPlacement(int placement) {
		this.placement = placement;
		this.adRequest = createAdRequest(this.adSpace, placement);
	}
	
	public void setAdSpace(String adSpace) {
		this.adSpace = adSpace;
		this.adRequest = createAdRequest(adSpace, this.placement);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// A value of zero means unset, and the measure specs passed in are ignored.
		final int measuredWidth  = (this.width  == 0 ? BrasavoAdView.STANDART_BANNER_WIDTH  : this.width);
		final int measuredHeight = (this.height == 0 ? BrasavoAdView.STANDART_BANNER_HEIGHT : this.height);
		this.setMeasuredDimension(measuredWidth, measuredHeight);
	}
	
	public enum TargetingKey {POSTAL_CODE, GENDER, AGE, DATE_OF_BIRTH}
	
	/**
	 * Each key maps to a d[...] parameter with a URL-encoded value. Setting the same key twice
	 * appends a second copy.
	 */
	public void setTargetingParameters(TargetingKey key, String value)
	{
		switch (key)
		{
		  case POSTAL_CODE:
			  targetingStr += "&d[pc]="+URLEncoder.encode(value);
			  break;

		  case GENDER:
			  targetingStr += "&d[gender]="+URLEncoder.encode(value);
			  break;

		  case AGE:
			  targetingStr += "&d[age]="+URLEncoder.encode(value);
			  break;

		  case DATE_OF_BIRTH:
			  targetingStr += "&d[dob]="+URLEncoder.encode(value);
			  break;
        }
	}
	
	/**
	 * Free-form form: only the value is encoded, and the key is appended as given.
	 */
	public void setTargetingParameters(String key, String value)
	{
		targetingStr += "&" + key + "=" + URLEncoder.encode(value);
	}
}
