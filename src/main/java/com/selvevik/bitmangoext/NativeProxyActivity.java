/*
 * Works as a short-lived go-between that the game starts and that always ends by finishing itself.
 * onCreate branches on the "type" extra: a share request fires a chooser and finishes at once,
 * while "album" and "camera" launch a picker or the camera for a result. onActivityResult tells
 * the two picture sources apart by bitmangoext's request codes, then reads the launching intent
 * again for the target size and file name. Any other type starts nothing and leaves the activity
 * open.
 */
package com.selvevik.bitmangoext;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Started by bitmangoext.showShare, selectAlbum and takePhoto with the extras "type" ("share",
 * "album" or "camera"), "width", "height", "fileName", and for share "title" and "text". A picked
 * or taken picture is scaled to width x height and saved as PNG under fileName in the app's files
 * dir, which the game reads when its activity resumes.
 */
public class NativeProxyActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String type = intent.getStringExtra("type");

        if ("share".equals(type)) {
            Intent send = new Intent(Intent.ACTION_SEND);
            // The MIME type is copied from the launching intent's own type, not from an extra, so
            // the caller must set it there.
            send.setType(intent.getType());
            send.putExtra(Intent.EXTRA_SUBJECT, intent.getStringExtra("title"));
            send.putExtra(Intent.EXTRA_TEXT, intent.getStringExtra("text"));
            // The chooser is started and the proxy finishes right away, so it never waits for the
            // share to complete.
            startActivity(Intent.createChooser(send, intent.getStringExtra("title")));
            finish();
        } else if ("album".equals(type)) {
            // The picker's result carries a content URI in its data, which onActivityResult opens
            // through the content resolver.
            startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
                    bitmangoext.OPEN_GALLERY);
        } else if ("camera".equals(type)) {
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), bitmangoext.OPEN_CAMERA_APP);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or empty result skips saving, so no file is written and the game sees no new
        // picture.
        if (resultCode == RESULT_OK && data != null) {
            try {
                Bitmap picture;
                if (requestCode == bitmangoext.OPEN_GALLERY) {
                    InputStream in = getContentResolver().openInputStream(data.getData());
                    picture = BitmapFactory.decodeStream(in);
                    in.close();
                } else {
                    // The camera app returns only a small bitmap in the "data" extra, with no file
                    // URI.
                    picture = data.getParcelableExtra("data");
                }
                Intent intent = getIntent();
                // The picture is scaled to exactly width x height, without keeping its aspect
                // ratio. For example, 40x30 becomes 20x10.
                Bitmap scaled = Bitmap.createScaledBitmap(picture, intent.getIntExtra("width", 0),
                        intent.getIntExtra("height", 0), true);
                FileOutputStream out = new FileOutputStream(new File(getFilesDir(), intent.getStringExtra("fileName")));
                // PNG is lossless, so the quality argument 100 has no effect on the result.
                scaled.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.close();
            } catch (Exception e) {
                // Any failure, such as a stream that can't open or a bitmap that can't be scaled,
                // is only logged, and the activity still finishes below.
                Log.e("bitmangoext", "NativeProxyActivity failed to save the picture: " + e.getMessage());
            }
        }
        // finish runs on every path through this method, so control always returns to the game's
        // activity.
        finish();
    }
}
