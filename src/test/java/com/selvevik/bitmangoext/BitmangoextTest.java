/*
 * Robolectric tests of bitmangoext's static calls, run against a real, fully set-up Activity.
 * setUp stores a fresh activity in UnityPlayer.currentActivity, which bitmangoext reads. It also
 * installs a listener that appends each callback, in order, to calls. Dialogs and permission
 * requests go through the main looper, so the tests call idle() before inspecting them. Shadow
 * package and permission state is altered inside single tests to steer which branch bitmangoext
 * takes.
 */
package com.selvevik.bitmangoext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BitmangoextTest {
    /**
     * Rebuilt in each setUp; the recreation test replaces it with its own controller's activity.
     */
    private Activity activity;
    /**
     * Tests compare this list as a whole, so a missing, extra or reordered callback fails them.
     */
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so it can start intents and
        // show dialogs.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Static fields outlive a single test, so they are reassigned here before every test.
        UnityPlayer.currentActivity = activity;
        bitmangoext.niListener = new NativeInterfaceListener() {
            public void alertButtonClicked(String buttonText) { calls.add("clicked " + buttonText); }
            public void alertButtonCanceled() { calls.add("canceled"); }
            public void OnPermissionGranted(int result) { calls.add("permission " + result); }
        };
    }

    /**
     * Registers a resolving app for exactly this VIEW intent; any other URL still resolves to
     * nothing.
     */
    private void installHandler(String url) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "org.example.browser";
        info.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), info);
    }

    @Test
    public void manifestNamesTheApplicationAndItsOnCreateRuns() {
        // Robolectric builds the Application class named in the test manifest, so this checks that
        // wiring and that its onCreate logged.
        assertTrue(RuntimeEnvironment.getApplication() instanceof NativeInterfaceApplication);
        assertTrue(ShadowLog.getLogsForTag("NativeInterface").stream()
                .anyMatch(l -> l.msg.equals("NativeInterfaceApplication onCreate Called")));
    }

    @Test
    public void initFromWorkerThreadRunsTheCheckOnTheUiThread() throws Exception {
        // A one-element array lets the lambda store its result, since it can only capture
        // effectively final locals.
        final boolean[] result = new boolean[1];
        Thread script = new Thread(() -> result[0] = bitmangoext.init());
        script.start();
        // The main looper is pumped in 10 ms steps while the script thread lives. Any work init
        // posts to the UI thread and waits for runs only here; without the idle() calls that
        // thread would never finish.
        while (script.isAlive()) {
            shadowOf(Looper.getMainLooper()).idle();
            script.join(10);
        }
        assertTrue(result[0]);
    }

    @Test
    public void canOpenUrlOnlyWhenAnAppHandlesIt() {
        // With no handler registered the answer is false. The last assert shows that a null
        // current activity also gives false.
        assertFalse(bitmangoext.CanOpenURL("https://example.org/"));
        installHandler("https://example.org/");
        assertTrue(bitmangoext.CanOpenURL("https://example.org/"));
        UnityPlayer.currentActivity = null;
        assertFalse(bitmangoext.CanOpenURL("https://example.org/"));
    }

    @Test
    public void openUrlStartsViewIntentOnlyWhenOneResolves() {
        ShadowActivity shadow = shadowOf(activity);
        bitmangoext.OpenURL("https://example.org/");
        // getNextStartedActivity returns null when nothing was started, proving OpenURL starts
        // nothing when no app resolves the URL.
        assertNull(shadow.getNextStartedActivity());
        installHandler("https://example.org/");
        bitmangoext.OpenURL("https://example.org/");
        Intent started = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://example.org/", started.getDataString());
    }

    @Test
    public void openStoreUsesPlayStoreAppElseHttpsPage() {
        ShadowActivity shadow = shadowOf(activity);
        bitmangoext.OpenStore("com.example.game");
        Intent market = shadow.getNextStartedActivity();
        assertEquals("market://details?id=com.example.game", market.getDataString());
        // The first attempt targets the Play Store package directly with the market scheme.
        assertEquals("com.android.vending", market.getPackage());

        // With checkActivities on, starting an intent that nothing resolves throws. The market
        // intent then fails and OpenStore is expected to fall back to the https page that
        // installHandler makes resolvable.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        installHandler("https://play.google.com/store/apps/details?id=com.example.game");
        bitmangoext.OpenStore("com.example.game");
        assertEquals("https://play.google.com/store/apps/details?id=com.example.game",
                shadow.getNextStartedActivity().getDataString());
    }

    @Test
    public void versionCodeIsTheManifests() {
        // Expects the versionCode that Robolectric reports for the test package.
        assertEquals(1, bitmangoext.GetBundleVersionCode());
    }

    @Test
    public void deviceSizeIsTheDisplaysRealSize() {
        // Only the real size is set, so the check shows GetDeviceSize uses the display's real
        // metrics.
        shadowOf(activity.getWindowManager().getDefaultDisplay()).setRealWidth(1080);
        shadowOf(activity.getWindowManager().getDefaultDisplay()).setRealHeight(2340);
        assertEquals(new Point(1080, 2340), bitmangoext.GetDeviceSize());
    }

    @Test
    public void mediaVolumeIsSetAndReadBack() {
        // The shadowed audio service keeps the set level, so the read returns the same 5.
        bitmangoext.SetMediaVolume(5);
        assertEquals(5, bitmangoext.GetMediaVolume());
    }

    @Test
    public void userLevelIsTheMetaDataElseZero() throws Exception {
        // With no meta-data the value is "0" as a string. Changing the metaData afterwards shows
        // that it is read again on each call.
        assertEquals("0", bitmangoext.GetUserLevel());
        Bundle metaData = new Bundle();
        metaData.putString("userLevel", "7");
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData = metaData;
        assertEquals("7", bitmangoext.GetUserLevel());
    }

    @Test
    public void hasPermissionTellsUndeclaredDeniedAndGranted() {
        // The codes follow the listener's scale: RECORD_AUDIO is undeclared (0), CAMERA is
        // declared but not granted (1), then granted (2).
        assertEquals(0, bitmangoext.HasPermission(Manifest.permission.RECORD_AUDIO));
        assertEquals(1, bitmangoext.HasPermission(Manifest.permission.CAMERA));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        assertEquals(2, bitmangoext.HasPermission(Manifest.permission.CAMERA));
    }

    /**
     * Idles first so the posted request is started, then answers it with the extras the system
     * returns, for CAMERA with the given result. The second idle lets the resulting callback reach
     * the listener.
     */
    private void answerPermissionRequest(int grantResult) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent answer = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[] {Manifest.permission.CAMERA})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[] {grantResult});
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, answer);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void grantPermissionAsksTheUserAndReportsTheAnswer() {
        // An undeclared permission is reported as 0 with no request to answer. Only the two CAMERA
        // calls need answering: denied gives 1 and granted gives 2.
        bitmangoext.grantPermission(activity, Manifest.permission.RECORD_AUDIO);
        bitmangoext.grantPermission(activity, Manifest.permission.CAMERA);
        answerPermissionRequest(PackageManager.PERMISSION_DENIED);
        bitmangoext.grantPermission(activity, Manifest.permission.CAMERA);
        answerPermissionRequest(PackageManager.PERMISSION_GRANTED);
        assertEquals(List.of("permission 0", "permission 1", "permission 2"), calls);
    }

    @Test
    public void permissionRequestOutlivesActivityRecreation() {
        // The controller is kept so recreate() can destroy and rebuild the activity while the
        // request is still open.
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
        bitmangoext.grantPermission(activity, Manifest.permission.CAMERA);
        shadowOf(Looper.getMainLooper()).idle();
        activity = controller.recreate().get();
        // The restored fragment asks again in onStart; its answer is reported once.
        answerPermissionRequest(PackageManager.PERMISSION_GRANTED);
        // Exactly one report is expected, with none from the destroyed instance.
        assertEquals(List.of("permission 2"), calls);
    }

    @Test
    public void mergeGameDataCopiesDecodedEntriesIntoRollback() {
        String pkg = activity.getPackageName();
        // Both files are named from the package: Unity's player prefs file and the rollback store.
        SharedPreferences unity5 = activity.getSharedPreferences(pkg + ".v2.playerprefs", Context.MODE_PRIVATE);
        SharedPreferences rollback = activity.getSharedPreferences(pkg + ".rollback", Context.MODE_PRIVATE);
        // An empty source returns "unity5Prefempty" instead of copying.
        assertEquals("unity5Prefempty", bitmangoext.MergeGameData());

        // The rollback file is pre-seeded so the test can show which keys are overwritten and
        // which are kept.
        rollback.edit().putString("kept", "old").putString("name", "old").commit();
        unity5.edit().putInt("InstallVersion", 3).putString("name", "a%20b+c").commit();
        assertEquals("success", bitmangoext.MergeGameData());
        // URL decoding turns both %20 and + into spaces, so "a%20b+c" becomes "a b c" and replaces
        // "old".
        assertEquals("a b c", rollback.getString("name", null));
        // The int keeps its type in the copy and is not turned into a string.
        assertEquals(3, rollback.getInt("InstallVersion", 0));
        assertEquals("old", rollback.getString("kept", null));
    }

    @Test
    public void malformedEscapeEndsTheCopyWithItsMessage() {
        SharedPreferences from = activity.getSharedPreferences("from", Context.MODE_PRIVATE);
        SharedPreferences to = activity.getSharedPreferences("to", Context.MODE_PRIVATE);
        // "%zz" is not a valid hex escape, so URLDecoder throws. copySharedPreferences is expected
        // to return that exception's message and to have written nothing.
        from.edit().putString("bad", "%zz").commit();
        assertTrue(bitmangoext.copySharedPreferences(from, to, true).startsWith("URLDecoder"));
        assertFalse(to.contains("bad"));
    }

    /**
     * Idles so the posted show runs, then returns the newest dialog, or null if none was shown.
     */
    private AlertDialog shownAlert() {
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void alertReportsPressesAndCancels() {
        bitmangoext.showAlert("Title", "Message", "Yes");
        AlertDialog single = shownAlert();
        // The one-button form leaves the negative button hidden.
        assertFalse(single.getButton(DialogInterface.BUTTON_NEGATIVE).isShown());
        single.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        bitmangoext.showAlert("Title", "Message", "Yes", "No");
        shownAlert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        bitmangoext.showAlert("Title", "Message", "Yes", "No");
        shownAlert().cancel();
        // Idles so the posted cancel callbacks reach the listener before the assert. The expected
        // list holds two cancel reports for the three dialogs.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("clicked Yes", "clicked No", "canceled", "canceled"), calls);
    }

    @Test
    public void alertWithLinksSpansTheLinkTexts() {
        bitmangoext.showAlertWithLinks("Title", "Read the terms", new String[] {"terms"},
                new String[] {"https://example.org/terms"}, "OK");
        TextView message = shownAlert().findViewById(android.R.id.message);
        URLSpan[] spans = ((Spanned) message.getText()).getSpans(0, message.length(), URLSpan.class);
        assertEquals("https://example.org/terms", spans[0].getURL());
        // "terms" starts at index 9 of "Read the terms": "Read " is 5 chars and "the " is 4.
        assertEquals(9, ((Spanned) message.getText()).getSpanStart(spans[0]));
        // Without LinkMovementMethod the spans would show but not respond to taps.
        assertTrue(message.getMovementMethod() instanceof LinkMovementMethod);
    }

    @Test
    public void alertWithLinkMissingFromMessageShowsNoDialog() {
        bitmangoext.showAlertWithLinks("Title", "Read the terms", new String[] {"privacy"},
                new String[] {"https://example.org/privacy"}, "OK");
        // A link text missing from the message means no dialog is shown at all.
        assertNull(shownAlert());
    }

    @Test
    public void memoryFiguresComeFromActivityManager() {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        info.availMem = 3221225472L;
        info.totalMem = 8L << 30;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
        // 3221225472 / 1048576 = 3072 MB, and (8 << 30) / 1048576 = 8192 MB.
        assertEquals(3072, bitmangoext.getAvailableMemoryByMegabytes());
        assertEquals(8192, bitmangoext.getTotalMemoryByMegabytes());
        // Under Robolectric both process memory figures are expected to fall back to -1.
        assertEquals(-1, bitmangoext.getPSS());
        assertEquals(-1, bitmangoext.getRSS());
        UnityPlayer.currentActivity = null;
        // With no current activity the memory call returns -1 instead of failing.
        assertEquals(-1, bitmangoext.getAvailableMemoryByMegabytes());
    }

    @Test
    public void rotationIsLockedUnlessAutoRotateIsOn() {
        // ACCELEROMETER_ROTATION 1 means auto-rotate is on, so the screen is not locked; 0 means
        // locked.
        Settings.System.putInt(activity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
        assertFalse(bitmangoext.isRotationLock());
        Settings.System.putInt(activity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
        assertTrue(bitmangoext.isRotationLock());
    }
}
