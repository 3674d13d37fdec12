/*
 * Covers the avatar flow on the profile screen: choosing a document, cropping it in
 * CropImageActivity, uploading it and seeing the uploaded picture come back into the toolbar. The
 * setup opens the main activity for a seeded phone and taps the user's name to reach
 * ProfileFragment. pickAPicture is shared by both tests: it answers the document picker with a
 * generated PNG and returns the cropper launch that main starts next. Each test then runs that
 * cropper as a real activity and hands its result back to main. Results must be handed back with
 * the very intent main started, so that Robolectric can match the request code main used.
 */
package app.ui.login;

import static com.hrm.android.market.testing.NewerScreens.clickText;
import static com.hrm.android.market.testing.NewerScreens.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.hrm.android.market.Activity.CropImageActivity;
import com.hrm.android.market.Activity.MainActivity;
import com.hrm.android.market.R;
import com.hrm.android.market.testing.MarketTestBase;
import com.hrm.android.market.testing.NewerScreens;
import com.theartofdev.edmodo.cropper.CropImageView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

public class ProfileFragmentTest extends MarketTestBase {

    /**
     * Rebuilt before every test by openProfile, so no test sees another's screen state.
     */
    private MainActivity main;

    @Before
    public void openProfile() {
        main = NewerScreens.mainAs("09122222222");
        idleUntil(() -> showsText(main, "رضا کریمی"), 20000);
        clickText(main, "رضا کریمی");
        // Both conditions are required: the fragment can be attached before the profile data
        // arrives, and the first-name check below needs the data loaded.
        idleUntil(() -> shown(main) instanceof ProfileFragment && showsText(main, "09122222222"), 10000);
        assertEquals("رضا", ((EditText) main.findViewById(R.id.first_name_edittext)).getText().toString());
    }

    /** The picker the avatar tap opened hands back a picture the user chose. */
    private ShadowActivity.IntentForResult pickAPicture() throws Exception {
        // getNextStartedActivityForResult removes the picker launch from the queue, so the later
        // call at the end of this method returns the cropper launch.
        main.findViewById(R.id.profile_avatar).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.intent.getAction());
        // A 300 by 200 bitmap filled with one colour gives the cropper real pixels to load;
        // nothing checks the colour.
        Bitmap picture = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        new Canvas(picture).drawColor(Color.rgb(30, 120, 200));
        File file = new File(main.getCacheDir(), "picked.png");
        // try-with-resources closes the stream before the app reads the file back through the Uri.
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // RESULT_OK with the file Uri as data stands in for the user's choice in the picker.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        ShadowActivity.IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());
        return crop;
    }

    @Test
    public void theChosenPhotoIsCroppedAndUploaded() throws Exception {
        ShadowActivity.IntentForResult crop = pickAPicture();
        // The cropper is built with the intent main started, so it receives whatever main put in
        // it about the picked picture. setup() runs it through create, start and resume.
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        CropImageView cropView = cropper.findViewById(R.id.cropview);
        // Pressing done before the crop view has loaded the image would leave it nothing to crop.
        idleUntil(() -> cropView.getCroppedImage() != null, 10000);
        cropper.findViewById(R.id.done).performClick();
        idleUntil(cropper::isFinishing, 20000);
        // The cropper must finish with code 1005. The same code is then passed to main, so main
        // takes the same path it would take after a real crop.
        assertEquals(1005, shadowOf(cropper).getResultCode());
        assertEquals(main.getString(R.string.success_uplaod_photo), ShadowToast.getTextOfLatestToast());
        assertNotNull(server().avatarOf("09122222222"));

        shadowOf(main).receiveResult(crop.intent, 1005, shadowOf(cropper).getResultIntent());
        idleFor(300);
        assertTrue(shown(main) instanceof ProfileFragment);
        // the toolbar shows the photo just uploaded, fetched from the server
        ImageView toolbarPhoto = main.findViewById(R.id.imageview_profile_avatar);
        byte[] uploaded = server().avatarOf("09122222222");
        // Bitmap.sameAs compares size, config and every pixel, so a placeholder image cannot
        // satisfy the wait that follows.
        Bitmap photo = BitmapFactory.decodeByteArray(uploaded, 0, uploaded.length);
        idleUntil(() -> toolbarPhoto.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) toolbarPhoto.getDrawable()).getBitmap().sameAs(photo), 10000);
        assertTrue(server().requestLog().stream().anyMatch(line -> line.startsWith("GET /storage/avatars/")));
    }

    @Test
    public void cancellingTheCropOpensThePickerAgain() throws Exception {
        ShadowActivity.IntentForResult crop = pickAPicture();
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        // The cancel click sets result code 1006 synchronously, so this test needs no wait before
        // checking it.
        cropper.findViewById(R.id.cancel).performClick();
        assertEquals(1006, shadowOf(cropper).getResultCode());
        shadowOf(main).receiveResult(crop.intent, 1006, shadowOf(cropper).getResultIntent());
        // Main reacts to 1006 by starting the document picker again, and the test expects that new
        // request to carry code 9000.
        ShadowActivity.IntentForResult again = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, again.intent.getAction());
        assertEquals(9000, again.requestCode);
    }
}
