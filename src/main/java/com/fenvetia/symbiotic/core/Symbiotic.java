/*
 * Holds the whole engine as static state: a libGDX surface and an ad banner stacked in one
 * RelativeLayout, plus a WebView that runs the game page and reaches native code through six
 * objects registered as Native* JavaScript interfaces. Start builds the layout, calls init to
 * create those objects and the banner, shows an optional splash and loads the page from the
 * assets; Attach moves the same state onto a recreated activity. Native code reaches the page only
 * through InvokeScript and LoadScript, which post javascript: URLs to the UI thread. isRunning,
 * read and written under the class lock, decides whether MainAppListener draws frames.
 */
package com.fenvetia.symbiotic.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.graphics.Texture;
import com.fenvetia.banner.BannerListener;
import com.fenvetia.symbiotic.datatypes.ApplicationConfig;
import com.fenvetia.symbiotic.scriptable.Audio;
import com.fenvetia.symbiotic.scriptable.Input;
import com.fenvetia.symbiotic.scriptable.Loader;
import com.fenvetia.symbiotic.scriptable.Physics;
import com.fenvetia.symbiotic.scriptable.Screen;
import com.fenvetia.symbiotic.scriptable.Storage;
import com.smaato.soma.AdDimension;
import com.smaato.soma.AdType;
import com.smaato.soma.BannerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class Symbiotic {

	static final int MAX_SCREEN_WIDTH = 0;
	static final int MAX_SCREEN_HEIGHT = 0;

	// Base classes
	public static Physics Physics;
	public static Audio Sound;
	public static Screen Screen;
	public static Storage Storage;
	public static Input Input;	
	public static Loader Loader;
	
	/**
	 * Banner size in pixels; it is given to the ad settings and used for every layout of the
	 * banner.
	 */
	static final int bannerWidth = 728;
	static final int bannerHeight = 90;
	public static BannerView Banner;
	public static BannerListener BannerListener;

	public static boolean debugEnabled = false;

	/**
	 * Language of the default locale at init; the three text maps are looked up by it and fall
	 * back to "en" when it has no entry.
	 */
	public static String currentLanguegeCode;
	public static Map<String, String> exitMessage = new HashMap<String, String>();
	public static Map<String, String> exitTitle = new HashMap<String, String>();
	public static Map<String, String> loadingTitle = new HashMap<String, String>();

	// Basic components 
	public static AndroidApplication Application;
	public static WebView JSEngine;
	/**
	 * Kept so that Attach can give the same listener to the new activity's libGDX view.
	 */
	static MainAppListener AppListener;
	
	// Loading screen 
	static TextView splashScreen;
	static Timer splashScreenUpdateTimer;
	
	public static ApplicationConfig Config;

	static RelativeLayout gameLayout;
	/**
	 * Start sets these equal to the full-screen size, so the fixed-size branch right after is
	 * skipped; MainAppListener sizes its camera from them.
	 */
	static int screenWidth;
	static int screenHeight;
	static int fullScreenWidth;
	static int fullScreenHeight;
	/**
	 * Set true by hideSplashScreen and Resume, false by Stop and Exit; while it is false,
	 * MainAppListener draws nothing.
	 */
	static boolean isRunning;
	
	/**
	 * Needs Application and Config set first, as Start does: the WebView and banner are built on
	 * Application and the banner reads Config's ids.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	static void init() {
			
		// create the Physics
		Physics = new Physics();
		Sound = new Audio();
		Storage = new Storage();
		Input = new Input();
		Loader = new Loader();
		
		// default Exit/Loading messages and titles
		exitMessage.put("en", "Are you sure?");
        exitMessage.put("ru", "Вы уверены?");
        exitMessage.put("uk", "Ви впевнені?");
        exitTitle.put("en","Exit");
        exitTitle.put("ru", "Выход");
        exitTitle.put("uk", "Вихід");
        loadingTitle.put("en", "Loading");
        loadingTitle.put("ru", "Загрузка");
        loadingTitle.put("uk", "Завантаження");
        
        currentLanguegeCode = Locale.getDefault().getLanguage();


		// Load JS engine
		JSEngine = new WebView(Symbiotic.Application);
		WebSettings webSettings = JSEngine.getSettings();
		webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

		Screen = new Screen();

		// The console logger is installed only if debug was on before init; a later
		// setDebugEnabled call does not add it.
		if (debugEnabled)
		JSEngine.setWebChromeClient(new WebChromeClient()
        {
            public boolean onConsoleMessage(ConsoleMessage cm)
            {
                switch(cm.messageLevel()) {                
                // default sits above DEBUG, so every other level, such as LOG or TIP, falls
                // through to Log.d.
                default:
                case DEBUG:
                Log.d("Javascript", cm.message() + " -- From line "
                        + cm.lineNumber() + " of "
                        + cm.sourceId() );
                break;
                case WARNING:
                	Log.w("Javascript", cm.message() + " -- From line "
                            + cm.lineNumber() + " of "
                            + cm.sourceId());
                    break;
                
                case ERROR:
                    Log.e("Javascript", cm.message() + " -- From line "
                            + cm.lineNumber() + " of "
                            + cm.sourceId());
                    break;}
                // Returning true tells the WebView the message has been handled.
                return true;
            }
        });

		// Each object becomes a page global under that name; Start registers them all before
		// loadUrl, so the page sees them on its first load.
		JSEngine.addJavascriptInterface(Storage, "NativeStorage");
		JSEngine.addJavascriptInterface(Physics, "NativePhysics");
		JSEngine.addJavascriptInterface(Sound, "NativeSound");
		JSEngine.addJavascriptInterface(Screen, "NativeScreen");
		JSEngine.addJavascriptInterface(Input, "NativeInput");	
		JSEngine.addJavascriptInterface(Loader, "NativeLoader");
		

		initializeBanner();
		
		Storage.Initialize();
		
		
        
		Log.d("Symbiotic", "Initialized!");

	}

	
	static void initializeBanner() {
		Banner = new BannerView(Symbiotic.Application);
		Banner.getAdSettings().setPublisherId(Config.publisherId);
		Banner.getAdSettings().setAdspaceId(Config.adSpaceId);
		Banner.setLocationUpdateEnabled(true);
		Banner.getAdSettings().setBannerWidth(bannerWidth);
		Banner.getAdSettings().setBannerHeight(bannerHeight);
		Banner.getAdSettings().setAdType(AdType.IMAGE);
		Banner.getAdSettings().setAdDimension(
		AdDimension.LEADERBOARD);
		Banner.setAutoReloadEnabled(false);
		BannerListener = new BannerListener();
		// The listener takes the flag as it is now; setDebugEnabled forwards later changes to it.
		BannerListener.setDebugEnabled(debugEnabled);
		Banner.addAdListener(BannerListener);
		Banner.setBannerStateListener(BannerListener);
	}
	
	/**
	 * A splash id of -1 fails the greater-than-zero test in Start, so no splash is shown.
	 */
	public static void Start(AndroidApplication application, String url) {
	    Start(application, url, -1);
	}

	/**
	 * Draw mode 1 is sent to the page, but only when Screen exists; Stop can be called before init
	 * or after Exit.
	 */
	public static synchronized void Stop() {
    if(Screen != null)
		InvokeScript("SetDrawMode", 1);
		isRunning = false;
	}

	/**
	 * Puts Config.drawMode back in the page in place of the 1 that Stop sent.
	 */
	public static synchronized void Resume() {
    if(Screen != null)
		InvokeScript("SetDrawMode", Config.drawMode);
		isRunning = true;
	}
	
	
	public static void Start(AndroidApplication application, String url, int splashScreenImageId) {
		Start(application, splashScreenImageId, new ApplicationConfig(url));
	}
	
	
	/**
	 * Order matters: fullscreen flags before any content view, Application and Config before init,
	 * the game view first in gameLayout (Attach later replaces index 0), and the page loaded only
	 * after setContentView.
	 */
	public static void Start(AndroidApplication application,int splashScreenImageId, ApplicationConfig config) {

		Application = application;	
		Config = config;
		if (config.fullscreen)
			setFullscreenWindow();
		DisplayMetrics displaymetrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) Application.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);		 
		wm.getDefaultDisplay().getMetrics(displaymetrics);
		fullScreenWidth = displaymetrics.widthPixels;
		fullScreenHeight = displaymetrics.heightPixels;
		screenWidth = fullScreenWidth;
		screenHeight = fullScreenHeight;
		
		gameLayout = new RelativeLayout(Application);         
        AppListener = new MainAppListener();
        // ApplicationConfig is passed as the libGDX Android configuration for the new surface
        // view.
        SurfaceView gameView = (SurfaceView) Application.initializeForView(AppListener, config);
        if (screenWidth != fullScreenWidth || screenHeight != fullScreenHeight)
        gameView.getHolder().setFixedSize(screenWidth, screenHeight);
        Gdx.graphics.setVSync(false);        
        gameLayout.addView(gameView);
      		
		init();
		
		// the banner starts hidden off-screen to the left
		RelativeLayout.LayoutParams relParams = new RelativeLayout.LayoutParams(Symbiotic.getBannerWidth(),  Symbiotic.getBannerHeight());
		relParams.leftMargin = -Symbiotic.getBannerWidth();
		// On a 720-pixel-high display: 200 - (640 - 720) / 2 = 200 - (-40) = 240; at 1080 pixels
		// it gives 420.
		relParams.topMargin = 200 - (640 - fullScreenHeight)/2;
		gameLayout.addView(Banner,relParams);
		
				
		// Added after the banner, so the splash covers both the game view and the banner until it
		// is removed.
		if (splashScreenImageId > 0) {
		RelativeLayout.LayoutParams splashScreenParams = new RelativeLayout.LayoutParams(fullScreenWidth, fullScreenHeight);
		splashScreenParams.leftMargin = 0;
		splashScreenParams.topMargin = 0;
		
		splashScreen = new TextView(Application);
		splashScreen.setBackgroundResource(splashScreenImageId);
		splashScreen.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
		Typeface font = Typeface.createFromAsset(Application.getAssets(), "fonts/MainFont.ttf");
		splashScreen.setTypeface(font);
		splashScreen.setTextSize(60);
		splashScreen.setTextColor(Color.WHITE);
		splashScreen.setShadowLayer(4, 0, 0, Color.BLACK);
		splashScreen.setText(loadingTitle.containsKey(currentLanguegeCode) ? loadingTitle.get(currentLanguegeCode) : loadingTitle.get("en"));
		gameLayout.addView(splashScreen, splashScreenParams);
		splashScreenUpdateTimer = new Timer();
		splashScreenUpdateTimer.schedule(new TimerTask()
        {
			// dots cycles 1, 2, 3, 0, so the text reads "Loading.", "Loading..", "Loading..." and
			// then plain "Loading".
			int dots = 0;
			String loadingText = loadingTitle.containsKey(currentLanguegeCode) ? loadingTitle.get(currentLanguegeCode) : loadingTitle.get("en");
            @Override
            public void run() {
            	dots = (dots < 3) ? dots + 1 : 0;
            	String originalText = loadingText;
            	for (int i = 0; i < dots; i++)
                    originalText +=".";
            	final String text = originalText;
            		// The timer runs on its own thread, and the TextView may only be changed on
            		// the UI thread.
            		Application.runOnUiThread(new Runnable() {
                        @Override
                        public void run() 
                        {
                        	splashScreen.setText(text);
                        }
                    });
                }
        },500,750);
        }
        
		Application.setContentView(gameLayout);
        
		JSEngine.loadUrl("file:///android_asset/"+Config.url);

	}
	
	/**
	 * Must come before setContentView, as Android requires of window features.
	 */
	static void setFullscreenWindow() {
        Application.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Application.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Application.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
	}
	
	/**
	 * The activities that ran the engine before the current one. libGDX keeps each file texture
	 * under the activity that loaded it.
	 */
	static List<AndroidApplication> previousApplications = new ArrayList<AndroidApplication>();
	
	/**
	 * A recreated activity takes over the running engine: it gets a libGDX view of its own in
	 * place of the old one and shows the same layout. On its first frame the new GL context
	 * reloads the earlier activities' file textures, and the engine resumes, since the old
	 * activity's pause stopped it.
	 */
	public static void Attach(AndroidApplication application) {
		// Application is still the old activity here; it joins the list before being replaced.
		previousApplications.add(Application);
		Application = application;
		if (Config.fullscreen)
			setFullscreenWindow();
		((ViewGroup) gameLayout.getParent()).removeView(gameLayout);
		// Index 0 holds the previous libGDX view, since Start adds the game view first and each
		// Attach reinserts it at 0.
		gameLayout.removeViewAt(0);
		gameLayout.addView(Application.initializeForView(AppListener, Config), 0);
		Application.setContentView(gameLayout);
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				for (AndroidApplication previous : previousApplications)
					Texture.invalidateAllTextures(previous);
				AppListener.resume();
			}
		});
	}
	
	/**
	 * The null checks allow a call before Start, as MainActivity makes; init then hands the stored
	 * flag to the banner listener.
	 */
	public static void setDebugEnabled(boolean value) {
		debugEnabled = value;
		if (BannerListener != null) BannerListener.setDebugEnabled(value);
		if (Screen != null) Screen.setDebugEnabled(value);
	}
	
	/**
	 * Builds a call from the arguments: ("SetDrawMode", 1) gives javascript:SetDrawMode(1); while
	 * ("SetDrawMode", "1") gives javascript:SetDrawMode('1');.
	 */
	public static void InvokeScript(String methodName, Object... args){
		String call="javascript:"+methodName+"(";
		for (int i = 0; i < args.length ; i++)	
		{
		if(args[i] instanceof String)
			args[i] = "'" + args[i].toString().replaceAll("'","\"") + "'"; 
		call+= args[i].toString() + (i < args.length - 1 ? "," : "");
		}
		call += ");";
		LoadScript(call);
	}
	
	/**
	 * Loads a "javascript:" URL in the page. The WebView takes calls on the UI thread, so a call
	 * from another thread is posted there.
	 */
	public static void LoadScript(final String url) {
		// The WebView is read once, on the calling thread, so the posted call uses the engine
		// current at call time.
		final WebView engine = JSEngine;
		Application.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				engine.loadUrl(url);
			}
		});
	}


	public static int getBannerWidth() {
		return bannerWidth;
	}
	
	public static int getBannerHeight()
	{
		return bannerHeight;
	}
	
	public static int getScreenWidth() {
		return screenWidth;
	}
	
	public static int getScreenHeight()
	{
		return screenHeight;
	}
	
	public static int getFullScreenWidth() {
		return fullScreenWidth;
	}
	
	public static int getFullScreenHeight()
	{
		return fullScreenHeight;
	}
	
	/**
	 * Marks the engine running and sends Config's draw modes as quoted strings, e.g. drawMode 0
	 * gives javascript:SetDrawMode('0');, then fades out the splash if one exists.
	 */
	public static synchronized void hideSplashScreen() {
		isRunning = true;
		String drawMode = Integer.toString(Config.drawMode);
		String physicsDrawMode = Integer.toString(Config.physicsDrawMode);
		InvokeScript("SetDrawMode", drawMode);
		InvokeScript("SetPhysicsDrawMode", physicsDrawMode);
		if (splashScreen != null)
		{
			Animation splashScreenAnimation = AnimationUtils.loadAnimation(Application, android.R.anim.fade_out);
	        splashScreenAnimation.setDuration(1000);
	        splashScreenAnimation.setAnimationListener(new AnimationListener() {
	            @Override public void onAnimationStart(Animation animation) {   
	            	// The dot timer stops as the fade starts, so no later tick writes text back
	            	// onto the fading view.
	            	splashScreenUpdateTimer.cancel();
	            	splashScreenUpdateTimer.purge();
	            	splashScreen.setText("");
	            }
	            @Override public void onAnimationRepeat(Animation animation) {}
	            @Override public void onAnimationEnd(Animation animation) 
	            { 
	            	// The splash leaves the layout only when the 1000 ms fade has ended.
	            	gameLayout.removeView(splashScreen);
	            }        		
	        });
	        splashScreen.startAnimation(splashScreenAnimation);
	        
		}
	}
	
	/**
	 * Returns true after calling the page's OnBackButtonClick when Input reports non-default back
	 * behaviour; false leaves MainActivity to show its exit dialog.
	 */
	public static boolean onBackButtonPressed() {
		boolean backPressedOverriden = false;
		
		if (!Symbiotic.Input.isBackButtonBehaviourDefault()) {
		InvokeScript ("OnBackButtonClick");
		backPressedOverriden = true;
        }

		return backPressedOverriden;
	}
	
	/**
	 * Stops drawing, halts the splash timer, destroys the WebView, unloads Screen and Loader,
	 * clears the static references, detaches the banner listener and then has libGDX exit the
	 * activity.
	 */
	public static synchronized void Exit() {
		isRunning = false;
		// The splash's dot timer would otherwise outlive the app it writes to.
		if (splashScreenUpdateTimer != null) splashScreenUpdateTimer.cancel();
		JSEngine.destroy();
		if (Screen != null) Screen.Unload();
		if (Loader != null) Loader.Unload();
		Screen = null;
		Loader = null;
		JSEngine = null;
		Sound = null;
		Input = null;
		Storage = null;
		// The listener is removed while Banner is still set, since both references are cleared
		// right after.
		Banner.removeAdListener(BannerListener);
		Banner = null;
		BannerListener = null;
		AppListener.dispose();
		Application.exit();
		Application = null;
		
	}
	
	public static synchronized boolean isRunning() {
		return isRunning;
	}
}
