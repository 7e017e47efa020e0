/*
 * Launches the main activity under Robolectric with native graphics, so the screen can be drawn to
 * a real bitmap. The device-data content provider is registered before the activity is created, so
 * any query the activity makes while starting finds it. Any permission the activity asks for while
 * being created is granted and reported back before the activity is started and resumed. The
 * laid-out decor view is then written to a PNG, and its visible, non-empty texts are printed
 * depth-first.
 */
package ixlemex.apk;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import devicedata.DeviceDataProvider;

import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Starts the app on its host here, Robolectric: mounts the stand-in storage, answers the
 * permission prompt as a user granting all, shows the main screen, draws it into
 * target/screen.png and prints the texts it shows. Run with: mvn test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
    @Test
    public void start() throws Exception {
        // Set before the activity is built, so anything the activity checks while it is created
        // already sees mounted storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The phone's contacts, call log and gallery: the stand-in in stubs/devicedata.
        Robolectric.setupContentProvider(DeviceDataProvider.class, DeviceDataProvider.AUTHORITIES);
        ActivityController<Touch2DiailMainActivity> controller =
                Robolectric.buildActivity(Touch2DiailMainActivity.class).create();
        Touch2DiailMainActivity activity = controller.get();
        // Only the most recent request is answered; a request made earlier during create would get
        // no result callback here.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request != null) {
            // Granting on the shadow application makes later permission checks succeed; the
            // callback below only informs the activity and changes no grant state.
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
            // One result per requested permission, each PERMISSION_GRANTED, so the arrays line up
            // index by index as the callback expects.
            int[] granted = new int[request.requestedPermissions.length];
            Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        }
        // Resumed only after the permission result, so resume runs with the grants in place;
        // visible() attaches the window so the decor view is measured and laid out.
        controller.start().resume().visible();
        // Runs tasks posted to the main looper during start-up, so the drawn screen includes
        // content filled in asynchronously.
        shadowOf(Looper.getMainLooper()).idle();

        View screen = activity.getWindow().getDecorView();
        // The size comes from the layout done by visible(); a zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory, and the target folder must
        // already exist or the stream throws FileNotFoundException.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Main screen written to target/screen.png; it shows:");
        printTexts(screen);
    }

    /**
     * Walks the tree in pre-order; a GONE or INVISIBLE view hides its whole subtree, and TextView
     * subclasses such as buttons are printed too.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
