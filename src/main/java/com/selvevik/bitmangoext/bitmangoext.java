/*
 * Exposes static helpers that Unity's managed code calls to reach Android features: opening URLs
 * and the store, reading package and manifest data, music-stream volume, display size and memory
 * figures, copying PlayerPrefs, native dialogs, photo and share requests, and runtime permission
 * prompts. Each helper reads UnityPlayer.currentActivity when it is called, so the Unity activity
 * must exist before any call. Results come back either as return values, with -1, null, "" or "0"
 * marking failure, or later through niListener from dialog buttons and the permission flow. Photo,
 * album and share requests pass their parameters as intent extras to NativeProxyActivity. init
 * runs a check on the UI thread to record whether AsyncTask is present.
 */
package com.selvevik.bitmangoext;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.Display;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;

public class bitmangoext {
    static final int OPEN_GALLERY = 0;
    static final int OPEN_CAMERA_APP = 1;
    private static final int SAVE_IMAGE = 2;

    /**
     * Starts true and is changed only through setAsyncTaskExist, which init calls; init returns
     * its value.
     */
    private static boolean isAsyncTaskExist = true;

	/**
	 * Private, so the class is used only through its static members.
	 */
	private bitmangoext()
	{
        // This constructor does nothing currently, but that's ok.
	}
	
    /**
	 * Listener passing native code callbacks to Unity's managed layer
	 */
    public static NativeInterfaceListener niListener;
                                                      
    /**
     * Returns true only when some installed activity resolves an ACTION_VIEW intent for the parsed
     * URI. A null url or a missing activity throws inside the try, is logged, and yields false.
     */
    public static boolean CanOpenURL(String url) {
        boolean isOpenableURL = false;
        
        try {
            Activity mainActivity = UnityPlayer.currentActivity;
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);

            // Except for some exceptional cases, URL should open.
            if( intent.resolveActivity(mainActivity.getPackageManager()) != null ) {
                Log.v( "NativeInterface", "bitmangoext.CanOpenURL : true" );
                isOpenableURL = true;
            } else {
                Log.v( "NativeInterface", "bitmangoext.CanOpenURL : false" );
            }
        } catch (Exception e) {
            Log.e("bitmangoext", "CanOpenURL failed: " + e.getMessage());
        }
        
        return isOpenableURL;
    }


	/**
	 * Reads versionCode of this app's own package and returns -1 when the lookup throws
	 * NameNotFoundException. Other exceptions, such as a null activity, are not caught and reach
	 * the caller.
	 */
	public static int GetBundleVersionCode()
	{
		Log.i("BundleVersionCodeGetter", "GetBundleVersionCode called");
		int versionCode = -1;
		try
		{
			Activity mainActivity = UnityPlayer.currentActivity;
			PackageInfo pi = mainActivity.getPackageManager().getPackageInfo(mainActivity.getPackageName(), 0);
			versionCode = pi.versionCode;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			Log.d("BundleVersionCodeGetter", "Package Not Found");
		}

		return versionCode;
	}

    /**
     * getRealSize reports the full display size in pixels without subtracting system bars, so it
     * can be larger than the app window. Any exception is logged and null is returned, so callers
     * must handle null.
     */
    public static Point GetDeviceSize() {
        try {
            Activity mainActivity = UnityPlayer.currentActivity;

            Display display = mainActivity.getWindowManager().getDefaultDisplay();
            Point outPoint = new Point();
            display.getRealSize(outPoint);
            return outPoint;
        } catch (Exception e) {
            Log.e("bitmangoext", "GetDeviceSize failed: " + e.getMessage());
        }

        return null;
    }

    /**
     * Returns the current volume index of the music stream, or -1 if the audio service cannot be
     * reached or the call throws.
     */
    public static int GetMediaVolume() {
        int rtnVolume = -1;

        try {
            Activity mainActivity = UnityPlayer.currentActivity;
            AudioManager audioManager = (AudioManager)mainActivity.getSystemService(Context.AUDIO_SERVICE);
            rtnVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        } catch (Exception e) {
            Log.e("bitmangoext", "GetMediaVolume failed: " + e.getMessage());
        }

        return rtnVolume;
    }

	/**
	 * Reads the "userLevel" string from the application's manifest meta-data. With no meta-data at
	 * all, metaData is null and getString throws NullPointerException, which is caught so the
	 * method returns "0". A bundle that exists but lacks the key returns null, not "0".
	 */
	public static String GetUserLevel()
	{
		try {
			Activity mainActivity = UnityPlayer.currentActivity;
			ApplicationInfo applicationInfo = mainActivity.getPackageManager().getApplicationInfo(mainActivity.getPackageName(),
					PackageManager.GET_META_DATA);
			Bundle bundle = applicationInfo.metaData;
			String userLevel = bundle.getString("userLevel");

			return userLevel;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("bitmangoext", "Failed to load meta-data, NameNotFound: " + e.getMessage());
		} catch (NullPointerException e) {
			Log.e("bitmangoext", "Failed to load meta-data, NullPointer: " + e.getMessage());
		}

		return "0";
	}

	/**
	 * Returns a code that grantPermission and niListener reuse: 0 when the permission is not
	 * requested in the manifest, 1 when requested but not held, 2 when held, and -1 when the own
	 * package cannot be found. For example, asking for the camera permission in an app that never
	 * declares it returns 0 before the runtime check is reached.
	 */
	public static int HasPermission(String permissionString)
	{
		Log.i("PermissionGranter", "isPermissionGranted called : " + permissionString);
		int returnVal = -1;
		try
		{
			Activity mainActivity = UnityPlayer.currentActivity;
			PackageInfo packageInfo = mainActivity.getPackageManager().getPackageInfo(mainActivity.getPackageName(), PackageManager.GET_PERMISSIONS);
			String[] requestedPermissions = packageInfo.requestedPermissions;
			// requestedPermissions is null when the manifest declares no permissions, so the null
			// check makes that case count as not declared.
			boolean isDefined = requestedPermissions != null && Arrays.asList(requestedPermissions).contains(permissionString);
			if (!isDefined) {
				Log.i("PermissionGranter", permissionString + " - not in AndroidManifest.xml ");
				return 0;
			}
		}
		catch (PackageManager.NameNotFoundException e)
		{
			Log.d("PermissionGranter", "Package Not Found");
			return returnVal;
		}

		// Reached only after the manifest check passed; checkCallingOrSelfPermission then tests
		// the runtime grant for this process.
		if(UnityPlayer.currentActivity.checkCallingOrSelfPermission(permissionString) == PackageManager.PERMISSION_GRANTED){
			return 2;
		}
		else {
			return 1;
		}
	}

    /**
     * Copies every entry from the package's ".v2.playerprefs" preference file into its ".rollback"
     * file without clearing the target first. Keys found only in the target survive, and keys in
     * both take the source value. Returns "unity5Prefempty" when the source has no
     * "InstallVersion" key and nothing is copied, the copy helper's result otherwise, or "" on any
     * exception.
     */
    public static String MergeGameData() {

        try {
            Activity mainActivity = UnityPlayer.currentActivity;
            Context context = mainActivity.getApplicationContext();

            SharedPreferences unity4Prefs = context.getSharedPreferences(context.getPackageName() + ".rollback", Context.MODE_PRIVATE);
            SharedPreferences unity5Prefs = context.getSharedPreferences(context.getPackageName() + ".v2.playerprefs", Context.MODE_PRIVATE);

            String returnCode;

            // empty
            if (!unity5Prefs.contains("InstallVersion")) {
                returnCode = "unity5Prefempty";
            } else {
                // copy
                returnCode = copySharedPreferences(unity5Prefs, unity4Prefs, false);
            }

            return returnCode;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Writes each source entry into toEditor by its runtime type but does not commit; the caller
     * owns the editor and must commit or apply it. Strings are URL-decoded as UTF-8 on the way, so
     * "a%20b+c" is stored as "a b c". A malformed escape such as "%zz" throws and ends the loop,
     * leaving the entries written so far queued in the editor. Returns "success", or the exception
     * message.
     */
    public static String copySharedPreferences(SharedPreferences fromPrefs, SharedPreferences.Editor toEditor) {
        try {
            Map<String, ?> prefsMap = fromPrefs.getAll();

            for (Map.Entry<String, ?> entry : prefsMap.entrySet()) {
                Object v = entry.getValue();
                String key = entry.getKey();

                if (v instanceof String) {
                    toEditor.putString(key, URLDecoder.decode((String) v, "utf-8"));
                } else if (v instanceof Set) {
                    toEditor.putStringSet(key, (Set<String>) v);
                } else if (v instanceof Integer) {
                    toEditor.putInt(key, ((Integer) v).intValue());
                } else if (v instanceof Long) {
                    toEditor.putLong(key, ((Long) v).longValue());
                } else if (v instanceof Float) {
                    toEditor.putFloat(key, ((Float) v).floatValue());
                } else if (v instanceof Boolean) {
                    toEditor.putBoolean(key, ((Boolean) v).booleanValue());
                }
            }

            return "success";
        } catch (UnsupportedEncodingException e) {
            return e.getMessage();
        } catch (Exception e) {
            return e.getMessage();
        }
    }

    /**
     * Opens an editor on toPrefs, optionally clears it, fills it through the editor overload, and
     * then commits. An editor's clear() is applied before its puts at commit time, so with
     * clearDest true the target ends up holding exactly the source entries. Returns the copy
     * result, or "" if opening or committing throws.
     */
    public static String copySharedPreferences(SharedPreferences fromPrefs, SharedPreferences toPrefs,
                                       boolean clearDest){
        try {
            SharedPreferences.Editor toEditor = toPrefs.edit();
            if (clearDest) {
                toEditor.clear();
            }
            
            String returnVal = bitmangoext.copySharedPreferences(fromPrefs, toEditor);

            // commit writes synchronously, so the copied values are on disk before MergeGameData
            // returns its result.
            toEditor.commit();

            return returnVal;
        } catch (Exception e) {
            return "";
        }
    }


	/**
	 * First tries the store app directly, using a market: URI pinned to its package. If that app
	 * is missing, startActivity throws ActivityNotFoundException, and the same details page is
	 * opened as a web URL in whatever app handles it. A failure of the fallback, or any other
	 * exception on the first attempt, is only logged.
	 */
	public static void OpenStore(String packName) {

		Activity mainActivity = UnityPlayer.currentActivity;
		try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + packName));
            intent.setPackage("com.android.vending");
            mainActivity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			try {
				mainActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri
						.parse("https://play.google.com/store/apps/details?id=" + packName)));
			} catch (Exception e2) {
				Log.v( "NativeInterface", "bitmangoext.OpenStore can't load store : " + packName );
			}
        }
        catch (Exception e) {
            Log.v( "NativeInterface", "bitmangoext.OpenStore can't load store : " + packName );
        }

	}


    /**
     * Starts the activity only if one resolves the URI, which avoids the ActivityNotFoundException
     * startActivity would otherwise throw. Unresolved URLs and other failures are only logged, so
     * the caller gets no signal.
     */
    public static void OpenURL(String url) {

        try {
            Activity mainActivity = UnityPlayer.currentActivity;
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);

            if( intent.resolveActivity(mainActivity.getPackageManager()) != null ) {
                // 웹브라우저로 해당 페이지로 연결한다.
                Log.v( "NativeInterface", "bitmangoext.OpenURL : " + url );
                mainActivity.startActivity( intent );
            } else {
                Log.v( "NativeInterface", "bitmangoext.OpenURL can't load url : " + url );
            }
        }
        catch (Exception e) {
            Log.e("bitmangoext", "OpenURL failed: " + e.getMessage());
        }

    }

    /**
     * Sets the music stream to the given index with flags 0, so no volume panel is shown. Valid
     * values run from 0 up to the stream maximum that AudioManager reports.
     */
    public static void SetMediaVolume(int volume) {
        try {
            Activity mainActivity = UnityPlayer.currentActivity;
            AudioManager audioManager = (AudioManager)mainActivity.getSystemService(Context.AUDIO_SERVICE);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        } catch (Exception e) {
            Log.e("bitmangoext", "SetMediaVolume failed: " + e.getMessage());
        }
    }

    /**
     * Passes an empty label for the second button, so the four-argument overload shows only the
     * positive button.
     */
    public static void showAlert(String title, String message, String yesMsg) {
		showAlert(title, message, yesMsg, "");
	}

    /**
     * Shows a non-cancelable dialog whose message holds clickable links. linkTexts and urls are
     * parallel arrays: the i-th text is linked to the i-th url, so urls must be at least as long
     * as linkTexts. Only the first occurrence of each text is linked. The dialog is built on the
     * UI thread, so this method returns before it appears.
     */
    public static void showAlertWithLinks(final String title, final String message, final String[] linkTexts, final String[] urls, final String yesMsg) {
        Log.d("SelvevikExt", "called showAlert");
        final Activity mainActivity = UnityPlayer.currentActivity;

        if (mainActivity == null) {
            Log.e("SelvevikExt", "showAlert : Activity is null..");
            return;
        }

        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    SpannableString ss = new SpannableString(message);

                    for( int i=0; i < linkTexts.length; i++ ) {
                        String linkText = linkTexts[i];
                        String url = urls[i];
                        // If the text is not in the message, indexOf gives -1, setSpan throws, the
                        // catch below logs it, and no dialog is shown. Example: message "See
                        // terms" with linkText "terms" gives a span from 4 to 9.
                        int startIndex = message.indexOf(linkText);
                        int stopIndex = startIndex + linkText.length();

                        ss.setSpan(new URLSpan(url), startIndex, stopIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(UnityPlayer.currentActivity);
                    AlertDialog dialog;

                    // setCancelable(false) stops the back key and outside taps from closing the
                    // dialog, so the cancel listener fires only if the dialog is cancelled from
                    // code.
                    builder.setTitle(title)
                            .setCancelable(false)
                            .setMessage(ss)
                            .setPositiveButton(yesMsg, new DialogInterface.OnClickListener() {

                                //확인버튼 클릭시
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // niListener must be set before the dialog is shown. The
                                    // button label is passed back so managed code can tell which
                                    // button was pressed.
                                    niListener.alertButtonClicked( yesMsg );
                                    dialog.dismiss();
                                }
                            })
                            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    niListener.alertButtonCanceled();
                                }
                            });

                    // The movement method is set after show() because the message TextView is
                    // found only once the dialog is shown. Without it the spans render, but taps
                    // on them do nothing.
                    dialog = builder.create(); // 알림창 객체 생성
                    dialog.show(); // 알림창 띄우기

                    // Important part which clikable link
                    ((TextView)dialog.findViewById(android.R.id.message))
                            .setMovementMethod(LinkMovementMethod.getInstance());

                } catch (Exception e) {
                    Log.e("bitmangoext", "showAlertWithLinks failed: " + e.getMessage());
                }
            }
        });
    }

	/**
	 * Shows a dialog with a title, a message and a positive button, plus a negative button when
	 * noMsg is non-empty. The dialog stays cancelable, so the back key calls alertButtonCanceled
	 * without any button callback.
	 */
	public static void showAlert(final String title, final String message, final String yesMsg, final String noMsg) {
        Log.d("SelvevikExt", "called showAlert");
        final Activity mainActivity = UnityPlayer.currentActivity;

        if (mainActivity == null) {
            Log.e("SelvevikExt", "showAlert : Activity is null..");
            return;
        }

        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    AlertDialog.Builder builder = new AlertDialog.Builder(UnityPlayer.currentActivity);

                    builder.setTitle(title)        // 제목 세팅
                            .setMessage(message)    //메세지 설정
                            .setPositiveButton(yesMsg, new DialogInterface.OnClickListener() {

                                //확인버튼 클릭시
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    niListener.alertButtonClicked( yesMsg );
                                    // dismiss does not fire the cancel listener, so a positive
                                    // press reports only alertButtonClicked.
                                    dialog.dismiss();
                                }
                            }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    Log.v("dev_user", "alert canceled");
                                    niListener.alertButtonCanceled();
                                }
                            });

                    if ((noMsg.equals("") || noMsg.equals(null)) == false)
                        builder.setNegativeButton(noMsg, new DialogInterface.OnClickListener() {

                        //취소 버튼 클릭시 설정
                        public void onClick(DialogInterface dialog, int whichButton) {
                            niListener.alertButtonClicked( noMsg );
                            // cancel() fires the OnCancelListener above, so a negative press
                            // reports alertButtonClicked(noMsg) followed by alertButtonCanceled.
                            dialog.cancel();
                        }

                    });

                    AlertDialog dialog = builder.create(); // 알림창 객체 생성
                    dialog.show(); // 알림창 띄우기

                } catch (Exception e) {
                    Log.e("bitmangoext", "showAlert failed: " + e.getMessage());
                }
            }
        });
    }

    /**
     * Starts NativeProxyActivity with the same extra keys that selectAlbum and takePhoto set,
     * using type "share", with the subject under "title" and the body under "text". Failures are
     * only logged.
     */
    public static void showShare(final String subject, final String text) {
        try {
            Activity mainActivity = UnityPlayer.currentActivity;
            Intent intent = new Intent(mainActivity, NativeProxyActivity.class);
            intent.setType("text/plain");
            intent.putExtra("width", 0);
            intent.putExtra("height", 0);
            intent.putExtra("fileName", "");
            intent.putExtra("title", subject);
            intent.putExtra("text", text);
            intent.putExtra("type", "share");

            mainActivity.startActivity(intent);
        } catch (Exception e) {
            Log.e("bitmangoext", "showShare failed: " + e.getMessage());
        }
    }

    /**
     * Converts availMem from bytes to whole megabytes with two integer divisions; for example,
     * 3,221,225,472 bytes becomes 3072. A result of -1 means the activity or service was
     * unavailable or the query threw.
     */
    public static long getAvailableMemoryByMegabytes() {
        try {
            Activity mainActivity = UnityPlayer.currentActivity;
            
            if (mainActivity == null) {
                // unable to get main activity! return error code
                return -1;
            }

            ActivityManager activityManager = (ActivityManager)mainActivity.getSystemService(Activity.ACTIVITY_SERVICE);

            if (activityManager == null) {
                // unable to get activity service! return error code.
                return -1;
            }

            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memoryInfo);

            return (memoryInfo.availMem / 1024 / 1024);
        }
        catch (Exception e) {
            Log.e("bitmangoext", "getAvailableMemoryByMegabytes failed: " + e.getMessage());
        }

        // unable to get correct memory information
        return -1;
    }

    /**
     * Follows the same path and -1 rules as getAvailableMemoryByMegabytes, but reads totalMem, so
     * 4,294,967,296 bytes becomes 4096.
     */
    public static long getTotalMemoryByMegabytes() {
        try {
            Activity mainActivity = UnityPlayer.currentActivity;

            if (mainActivity == null) {
                return -1;
            }

            ActivityManager activityManager = (ActivityManager)mainActivity.getSystemService(Activity.ACTIVITY_SERVICE);

            if (activityManager == null) {
                return -1;
            }

            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memoryInfo);

            return (memoryInfo.totalMem / 1024 / 1024);
        }
        catch (Exception e) {
            Log.e("bitmangoext", "getTotalMemoryByMegabytes failed: " + e.getMessage());
        }

        // unable to get correct memory information
        return -1;
    }

    /**
     * Queries memory for this process only. getTotalPss is in kilobytes, so dividing by 1024 gives
     * truncated megabytes; for example, 204,800 KB becomes 200. Returns -1 if the activity, the
     * service or the result array is missing, or if the query throws.
     */
    public static long getPSS() {
        try {
            Activity mainActivity = UnityPlayer.currentActivity;

            if (mainActivity == null) {
                return -1;
            }

            ActivityManager activityManager = (ActivityManager)mainActivity.getSystemService(Activity.ACTIVITY_SERVICE);

            if (activityManager == null) {
                return -1;
            }

            int[] myMempid = new int[] {android.os.Process.myPid()};
            Debug.MemoryInfo[] memoryInfoArray = activityManager.getProcessMemoryInfo(myMempid);

            if (memoryInfoArray.length > 0) {
                return (memoryInfoArray[0].getTotalPss() / 1024);
            }
        }
        catch (Exception e) {
            Log.e("bitmangoext", "getPSS failed: " + e.getMessage());
        }

        return -1;
    }

    // Reports the process's private dirty memory in megabytes
    public static long getRSS() {
        // Uses getPSS's single-process query and the same kilobyte-to-megabyte division, returning
        // -1 in the same failure cases.
        try {
            Activity mainActivity = UnityPlayer.currentActivity;

            if (mainActivity == null) {
                return -1;
            }

            ActivityManager activityManager = (ActivityManager)mainActivity.getSystemService(Activity.ACTIVITY_SERVICE);

            if (activityManager == null) {
                return -1;
            }

            int[] myMempid = new int[] {android.os.Process.myPid()};
            Debug.MemoryInfo[] memoryInfoArray = activityManager.getProcessMemoryInfo(myMempid);

            if (memoryInfoArray.length > 0) {
                return (memoryInfoArray[0].getTotalPrivateDirty() / 1024);
            }
        }
        catch (Exception e) {
            Log.e("bitmangoext", "getRSS failed: " + e.getMessage());
        }

        return -1;
    }

    /**
     * Passes width, height and fileName to NativeProxyActivity with type "album" and returns right
     * after starting it. Only ActivityNotFoundException is caught, so a null activity throws to
     * the caller.
     */
    public static void selectAlbum(int width, int height, String fileName) {
        try {
            Activity mainActivity = UnityPlayer.currentActivity;
            Intent intent = new Intent(mainActivity, NativeProxyActivity.class);
            intent.putExtra("width", width);
            intent.putExtra("height", height);
            intent.putExtra("fileName", fileName);
            intent.putExtra("type", "album");

            mainActivity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e("bitmangoext", "selectAlbum failed: " + e.getMessage());
        }
    }

    /**
     * Works like selectAlbum but sets type "camera".
     */
    public static void takePhoto(int width, int height, String fileName) {

        try {
            Activity mainActivity = UnityPlayer.currentActivity;
            Intent intent = new Intent(mainActivity, NativeProxyActivity.class);
            intent.putExtra("width", width);
            intent.putExtra("height", height);
            intent.putExtra("fileName", fileName);
            intent.putExtra("type", "camera");

            mainActivity.startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            Log.e("bitmangoext", "takePhoto failed: " + anfe.getMessage());
        }
    }

    /**
     * Reports through niListener.OnPermissionGranted using HasPermission's codes: 0 when the
     * permission is not in the manifest, and 2 when it is already granted or on API levels below
     * 23. It reports 1 when the request cannot be started; otherwise PermissionFragment reports 1
     * or 2 later. The given activity hosts the fragment, and niListener must already be set.
     */
    public static void grantPermission(final Activity activity, final String permissionString){
        if(bitmangoext.HasPermission(permissionString) == 0){
            niListener.OnPermissionGranted(0);
            return;
        }

        //< api level 23미만은 사용되지 않아 기능도 제공되지 않아 강제로 퍼미션 얻음
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            niListener.OnPermissionGranted(2);
            return;
        }
        try {
            if(activity.checkCallingOrSelfPermission(permissionString) == PackageManager.PERMISSION_GRANTED){
                Log.i("PermissionGranter", "already granted");
                niListener.OnPermissionGranted(2);
                return;
            }
            FragmentManager fragmentManager = activity.getFragmentManager();
            // The permission is passed in the argument bundle so the fragment can read it after
            // re-creation. commit is asynchronous, so the actual request happens later, in the
            // fragment's onStart.
            Fragment fragment = new PermissionFragment();
            Bundle arguments = new Bundle();
            arguments.putString("permission", permissionString);
            fragment.setArguments(arguments);
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(0, fragment);
            transaction.commit();
        } catch(Exception e) {
            Log.w("[PermissionGranter]", String.format("Unable to request permission: %s", e.getMessage()));
            niListener.OnPermissionGranted(1);
            return;
        }

    }

    /**
     * View-less fragment that asks for its "permission" argument. A public static class with the
     * default constructor, so the framework can re-create it when the activity is re-created.
     */
    public static class PermissionFragment extends Fragment {
        @Override
        public void onStart() {
            super.onStart();
            Log.i("PermissionGranter", "fragment start");
            // Requests from onStart, once the fragment is attached, with request code 0, which
            // onRequestPermissionsResult matches.
            requestPermissions(new String[] { getArguments().getString("permission") }, 0);
        }

        @Override
        public void onRequestPermissionsResult(
                int requestCode,
                String[] permissions,
                int[] grantResults) {
            Log.i("PermissionGranter", "onRequestPermissionsResult");
            switch (requestCode) {
                case 0:
                    // An empty grantResults, which occurs when the request is interrupted, counts
                    // as denied and reports 1.
                    if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                        Log.i("PermissionGranter", "Permission Granted");
                        niListener.OnPermissionGranted(2);
                    } else {
                        Log.i("PermissionGranter", "Permission Denied");
                        niListener.OnPermissionGranted(1);
                    }
                    // fragment 사용후 메모리 할당 제거는 필요 할 수 있어 제거함.
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    // Removing itself after reporting keeps the fragment from staying attached to
                    // the activity.
                    transaction.remove(this);
                    transaction.commit();
                    break;
            }
        }
    }

    /**
     * Returns true when auto-rotation is off, that is, when ACCELEROMETER_ROTATION is anything but
     * 1. If the setting cannot be read it is treated as 0, so a failure reports the screen as
     * locked.
     */
    public static boolean isRotationLock() {
        int setting = 0;

        try {
            Activity mainActivity = UnityPlayer.currentActivity;
            setting = Settings.System.getInt(mainActivity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
        } catch (Exception e) {
            Log.i("RotationLockUtil", "Couldn't retrieve auto rotation setting: " + e.getMessage());
            setting = 0;
        }

        return setting != 1;
    }

    /**
     * Checks on the UI thread whether android.os.AsyncTask can be loaded, blocks the calling
     * thread until the check runs, then returns the result. The flag is reset to true first, so a
     * repeated call reflects only the latest check.
     */
    public static boolean init() {
        bitmangoext.setAsyncTaskExist(true);
        final Runnable AsyncTaskChecker = new Runnable() {

            @Override
            public void run() {
                try {
                    Class.forName("android.os.AsyncTask");
                } catch (ClassNotFoundException e) {
                    Log.e("NativeInterface", "android.os.AsyncTask not exist");
                    bitmangoext.setAsyncTaskExist(false);
                } catch (Throwable t) {
                }
                // notify on the Runnable itself wakes the caller below, which waits on the same
                // object.
                synchronized (this) {
                    notify();
                }
            }
        };

        try {
            // When init is called off the UI thread, the caller holds this monitor while posting,
            // and the Runnable's synchronized block cannot run until wait releases it. So the
            // notify cannot arrive before the wait starts.
            synchronized (AsyncTaskChecker) {
                Activity mainActivity = UnityPlayer.currentActivity;
                mainActivity.runOnUiThread(AsyncTaskChecker);
                AsyncTaskChecker.wait();
            }
        } catch (InterruptedException e) {
            // An interrupt ends the wait early, so the returned flag may not yet reflect the
            // check.
            Log.e("NativeInterface", "Thread interrupted while waiting");
        }

        Log.v("NativeInterface", "init end");

        return isAsyncTaskExist;
    }

    /**
     * Package-private, so only code in this package can change the flag that init returns.
     */
    static void setAsyncTaskExist(boolean asyncTaskExist) {
        isAsyncTaskExist = asyncTaskExist;
    }
}
