/*
 * Runs as a JUnit test with no assertions, acting the host's part and printing what the plug-in
 * returns. It sets the current activity and a listener that prints each callback. It runs init on
 * a worker thread while pumping the main looper, then prints the version code and a permission
 * state. Last, it shows an alert and clicks its button, so the listener's output ends the run.
 */
package com.selvevik.bitmangoext;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: plays the Unity player's part under Robolectric, as the game's scripts call the
 * plug-in. Run with: mvn -q test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    @Test
    public void run() throws Exception {
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        bitmangoext.niListener = new NativeInterfaceListener() {
            public void alertButtonClicked(String buttonText) { System.out.println("alertButtonClicked: " + buttonText); }
            public void alertButtonCanceled() { System.out.println("alertButtonCanceled"); }
            public void OnPermissionGranted(int result) { System.out.println("OnPermissionGranted: " + result); }
        };

        final boolean[] initResult = new boolean[1];
        Thread script = new Thread(() -> initResult[0] = bitmangoext.init());
        script.start();
        // Pumps the main looper while the worker thread runs, in case init waits on work it posted
        // to the UI thread.
        while (script.isAlive()) {
            shadowOf(Looper.getMainLooper()).idle();
            script.join(10);
        }
        System.out.println("init: " + initResult[0]);
        System.out.println("GetBundleVersionCode: " + bitmangoext.GetBundleVersionCode());
        System.out.println("HasPermission(C2D_MESSAGE): "
                + bitmangoext.HasPermission(com.selvevik.sudokucafe1.Manifest.permission.C2D_MESSAGE));

        bitmangoext.showAlert("Welcome", "Ready to play?", "Play");
        // Idles so the posted dialog is shown before the test fetches and clicks it.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles so the click's callback runs, and its line prints, before the test ends.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
