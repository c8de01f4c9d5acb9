package it.drd.UltimatePasswords;

import android.app.Application;
import android.os.Environment;

import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * The host's part of a device layout under Robolectric: on a device the app's data folder is
 * Environment.getDataDirectory() + "/data/" + package, and the SD card is mounted. Here the
 * data folder is a temp dir, so that path is linked to it.
 */
public class HostApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		File link = new File(Environment.getDataDirectory(), "data/" + getPackageName());
		link.getParentFile().mkdirs();
		link.delete();
		try {
			Files.createSymbolicLink(link.toPath(), getDataDir().toPath());
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}
}
