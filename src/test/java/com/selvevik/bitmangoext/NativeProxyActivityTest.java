/*
 * Tests the round trip from a bitmangoext call, through NativeProxyActivity, to a file in the
 * app's files dir. The game activity records the proxy intent that bitmangoext starts.
 * startedProxy builds the proxy from that exact intent, so its extras arrive intact, and setup()
 * runs onCreate, which makes the proxy's own request. answer feeds a canned result back to that
 * request and checks that the proxy finished. Each test then decodes the saved file to check its
 * size.
 */
package com.selvevik.bitmangoext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class NativeProxyActivityTest {
    /**
     * Plays the game's activity, from which bitmangoext starts the proxy.
     */
    private Activity game;

    @Before
    public void setUp() {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = game;
    }

    /** Builds the proxy from the intent that the game's activity started. */
    private NativeProxyActivity startedProxy() {
        Intent started = shadowOf(game).getNextStartedActivity();
        // Building the proxy with the recorded intent matters, because onCreate reads its type and
        // extras from getIntent().
        return Robolectric.buildActivity(NativeProxyActivity.class, started).setup().get();
    }

    /** Answers the proxy's picker or camera request and returns the file it was to write. */
    private File answer(NativeProxyActivity proxy, String action, int resultCode, Intent data) {
        // Checking the action shows which source the proxy chose for the request type.
        ShadowActivity.IntentForResult request = shadowOf(proxy).getNextStartedActivityForResult();
        assertEquals(action, request.intent.getAction());
        shadowOf(proxy).receiveResult(request.intent, resultCode, data);
        assertTrue(proxy.isFinishing());
        // The name matches the fileName each test passes to bitmangoext, so the path points where
        // the proxy should write.
        return new File(proxy.getFilesDir(), "picture.png");
    }

    @Test
    public void shareStartsChooserOfSendWithSubjectAndText() {
        bitmangoext.showShare("Subject", "Text");
        NativeProxyActivity proxy = startedProxy();
        Intent chooser = shadowOf(proxy).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The type comes from the intent showShare built; the proxy only copies it.
        assertEquals("text/plain", send.getType());
        assertEquals("Subject", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Text", send.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(proxy.isFinishing());
    }

    @Test
    public void albumSavesPickedImageScaledToTheRequestedSize() {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://media/external/images/media/1");
        // Makes openInputStream on this URI return the PNG bytes, as a real picker's content URI
        // would.
        shadowOf(game.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));

        bitmangoext.selectAlbum(20, 10, "picture.png");
        File saved = answer(startedProxy(), Intent.ACTION_PICK, Activity.RESULT_OK, new Intent().setData(uri));
        Bitmap picture = BitmapFactory.decodeFile(saved.getPath());
        assertEquals(20, picture.getWidth());
        // The 40x30 source is stretched to exactly 20x10, so the requested size wins over the
        // aspect ratio.
        assertEquals(10, picture.getHeight());
    }

    @Test
    public void cancelledPickWritesNoFile() {
        bitmangoext.selectAlbum(20, 10, "picture.png");
        // A cancelled pick with null data writes no file, though answer still requires the proxy
        // to finish.
        assertFalse(answer(startedProxy(), Intent.ACTION_PICK, Activity.RESULT_CANCELED, null).exists());
    }

    @Test
    public void cameraSavesTheTakenBitmap() {
        Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmangoext.takePhoto(32, 24, "picture.png");
        File saved = answer(startedProxy(), MediaStore.ACTION_IMAGE_CAPTURE, Activity.RESULT_OK,
                new Intent().putExtra("data", photo));
        // A 64x48 photo saved at the requested 32x24 decodes to width 32.
        assertEquals(32, BitmapFactory.decodeFile(saved.getPath()).getWidth());
    }
}
