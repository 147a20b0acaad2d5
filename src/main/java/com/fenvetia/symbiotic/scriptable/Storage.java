/*
 * Gives the script a private app directory for saving and reading named text files, plus read
 * access to bundled JSON through libGDX. Initialize must run first, because both file methods
 * resolve names against the directory it sets. Every stored name passes through
 * resolveInDirectory, which rejects names whose canonical path falls outside that directory.
 */
package com.fenvetia.symbiotic.scriptable;

import android.content.Context;
import android.content.ContextWrapper;
import android.webkit.JavascriptInterface;

import com.badlogic.gdx.Gdx;
import com.fenvetia.symbiotic.core.Symbiotic;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class Storage
{
	ContextWrapper contextWrapper;
	File directory;
	static final String path = "ApplicationData";
	
	@JavascriptInterface
	public void Initialize()
	{
		contextWrapper = new ContextWrapper(Symbiotic.Application.getApplicationContext());
		// getDir creates the directory if it does not exist, with access limited to this app.
		directory = contextWrapper.getDir(path, Context.MODE_PRIVATE);
	}

	String storagePrefix = "";

	public Storage()
	{

	}

	@JavascriptInterface
	public void SetStoragePrefix(String prefix)
	{
		storagePrefix = prefix;
	}
	
	@JavascriptInterface
	public void SaveToIsolatedStorage(String name, String text) throws IOException 
	{
		File myInternalFile = resolveInDirectory(name);
		// Replaces any existing file; the text is encoded with the platform default charset.
		FileOutputStream fos  = new FileOutputStream(myInternalFile);
		byte[] outputBytes = text.getBytes();
		try {
			fos.write(outputBytes);
		} finally {
			fos.close();
		}
	}

	@JavascriptInterface
	public String GetFromIsolatedStorage(String name) throws IOException 
	{
		String myData = "";
		try
		{
			File myInternalFile = resolveInDirectory(name);
	        FileInputStream fis = new FileInputStream(myInternalFile);
	        DataInputStream in = new DataInputStream(fis);
	        try {
	        BufferedReader br = new BufferedReader(new InputStreamReader(in));
	        String strLine;
	        // Lines are joined with their line breaks dropped, so a and b on two lines read back
	        // as ab.
	        while ((strLine = br.readLine()) != null)   
	        {
	          myData = myData + strLine;
	        }
	        } finally {
	        in.close();
	        }
		}
		catch(Exception e)
		{
			myData = "";
		}
		// A missing, unreadable, rejected or empty file all yield the string null.
		return (myData == "" ? "null" : myData);
	}

	@JavascriptInterface
	public String LoadJson(String fileName) {

		String jsonContent = "";
		// Reads bundled internal files; a missing or failing file gives an empty string.
		if (Gdx.files.internal(fileName).exists()) {
			try  {
				jsonContent = Gdx.files.internal(fileName).readString();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		return jsonContent;
	}

	public String getStoragePrefix()
	{
		return storagePrefix;
	}

	private File resolveInDirectory(String name) throws IOException
	{
		File file = new File(directory, name);
		String basePath = directory.getCanonicalPath();
		String targetPath = file.getCanonicalPath();
		// Requiring the separator after the base rejects both ../ escapes and the directory
		// itself: save.json passes, while ../x throws.
		if (!targetPath.startsWith(basePath + File.separator)) {
			throw new IOException("Invalid storage name: " + name);
		}
		return file;
	}

}
