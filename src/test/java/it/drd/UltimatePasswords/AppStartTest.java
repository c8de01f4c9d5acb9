/*
 * Finds the app's launcher activity the way a home screen would, from an ACTION_MAIN and
 * CATEGORY_LAUNCHER intent limited to this package. It then starts that class through Robolectric,
 * checks that it is the PIN screen with its OK button, and renders its window to a PNG.
 */
package it.drd.UltimatePasswords;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** The start: the launcher activity of the manifest, as a launcher finds it, and a PNG of its screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

	@Test
	public void launcherStartsThePinKeypad() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(context.getPackageName());
		// Resolution reads the manifest, and resolveActivity returns null when no launcher entry
		// matches, which would end the test here in a NullPointerException.
		ActivityInfo info = context.getPackageManager().resolveActivity(launcher, 0).activityInfo;
		// Making the intent explicit hands the activity the same component that a launcher would
		// start.
		launcher.setClassName(info.packageName, info.name);

		// setup() runs create, start, postCreate, resume and visible, so the layout is measured
		// before it is drawn below.
		Activity activity = Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), launcher)
				.setup().get();

		assertEquals(Password.class, activity.getClass());
		assertNotNull(activity.findViewById(R.id.bttok));
		View screen = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size, and createBitmap throws on a zero width
		// or height.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// FileOutputStream does not create folders, so the target directory must already exist;
		// try-with-resources closes the stream even if compress throws.
		try (FileOutputStream out = new FileOutputStream(new File("target", "start.png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
