/*
 * Application subclass whose onCreate logs its call, checks by name that AsyncTask loads, builds
 * an anonymous AsyncTask, then runs the superclass onCreate last.
 */
package com.selvevik.bitmangoext;

import android.app.Application;
import android.os.AsyncTask;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public class NativeInterfaceApplication extends Application {

	@Override
	public void onCreate() {
		Log.e("NativeInterface", "NativeInterfaceApplication onCreate Called");
		
		try 
		{
			// Class.forName also initializes the class; a missing class is logged, while any other
			// Throwable is swallowed by the empty catch.
			Class.forName("android.os.AsyncTask");
		}
		catch (ClassNotFoundException e)
		{
			Log.e("NativeInterface", "android.os.AsyncTask not exist.");
		} 
		catch (Throwable e) 
		{
		}
		
		// The task is only constructed, never executed.
		new AsyncTask<Void, Void, Set<String>>(){
			@Override
			protected Set<String> doInBackground(Void... arg0) {
				//Init in background here
				Set<String> installedPackageSet = new HashSet<String>();
				return installedPackageSet;
			}
			
			@Override
			protected void onPostExecute(Set<String> installedPackageSet) {

			}
		};
		
		super.onCreate();
	}
}
