/*
 * Entry activity: on first creation it configures the Symbiotic engine and starts it with
 * index.html and a splash image, and a recreated activity reattaches to the engine that is already
 * running. The back key goes to the page first; only when the page does not take it does a
 * localized Yes/No dialog appear, and Yes shuts the engine down.
 */
package com.fenvetia.footballtricks;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.fenvetia.symbiotic.core.Symbiotic;
import com.fenvetia.symbiotic.datatypes.ApplicationConfig;

public class MainActivity extends AndroidApplication{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Start runs only once per process; a recreated activity takes over the existing engine
		// instead of building a second WebView and banner.
		if(Symbiotic.Screen==null) {
		
		// Set before Start so that init installs the JavaScript console logger and the banner
		// listener receives the flag.
		Symbiotic.setDebugEnabled(BuildConfig.DEBUG);
			
			ApplicationConfig gameConfig = new ApplicationConfig("index.html");
			gameConfig.adSpaceId = 65838473;
			gameConfig.publisherId = 923866978;
			// Both draw modes reach the page later, when hideSplashScreen sends them.
			gameConfig.drawMode = 0;
			gameConfig.physicsDrawMode = 1;
			Symbiotic.Start(this,R.drawable.splash, gameConfig);
		}
		else Symbiotic.Attach(this);
		
		}
		
	@Override
	public void onBackPressed() {
		if(!Symbiotic.onBackButtonPressed())
        {
        AlertDialog.Builder adb=new AlertDialog.Builder(this);
        // Uses the "en" text when the device language has no entry.
        adb.setTitle(Symbiotic.exitTitle.containsKey(Symbiotic.currentLanguegeCode) ? Symbiotic.exitTitle.get(Symbiotic.currentLanguegeCode) : Symbiotic.exitTitle.get("en"));
        adb.setMessage(Symbiotic.exitMessage.containsKey(Symbiotic.currentLanguegeCode) ? Symbiotic.exitMessage.get(Symbiotic.currentLanguegeCode) : Symbiotic.exitMessage.get("en"));
        adb.setIcon(android.R.drawable.ic_dialog_alert);
        adb.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            Exit();
            }});

        adb.setNegativeButton("No", null);             
        adb.show();
        }    	
	}
	   
	private void Exit(){
		Symbiotic.Exit();	    
		}
	
}
