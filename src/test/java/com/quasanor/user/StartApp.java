package com.quasanor.user;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import webservice.WebService;

/**
 * The start example: does the host's part and no more. It starts the stand-in web service,
 * grants the manifest's permissions as an installer would, gives the device a location,
 * launches the manifest's launcher activity, follows it to the screen it opens and saves a
 * screenshot of that screen in target/start.png. Run it with `mvn test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {

	@Test
	public void start() throws Exception {
		WebService service = WebService.start();
		try {
			Application app = RuntimeEnvironment.getApplication();
			String[] permissions = app.getPackageManager().getPackageInfo(app.getPackageName(),
					PackageManager.GET_PERMISSIONS).requestedPermissions;
			shadowOf(app).grantPermissions(permissions);

			Location location = new Location(LocationManager.GPS_PROVIDER);
			location.setLatitude(43.0481);
			location.setLongitude(-76.1474);
			location.setTime(System.currentTimeMillis());
			shadowOf((LocationManager) app.getSystemService(Application.LOCATION_SERVICE))
					.setLastKnownLocation(LocationManager.GPS_PROVIDER, location);

			Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			Activity launcher = launch(launch);
			Activity screen = launch(shadowOf(launcher).getNextStartedActivity());
			System.out.println("start: " + launcher.getClass().getSimpleName() + " opened "
					+ screen.getClass().getSimpleName());

			shadowOf(Looper.getMainLooper()).idle();
			View decor = screen.getWindow().getDecorView();
			Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(),
					Bitmap.Config.ARGB_8888);
			decor.draw(new Canvas(bitmap));
			File file = new File("target/start.png");
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("start: screenshot saved in " + file.getAbsolutePath());
		} finally {
			service.stop();
		}
	}

	private static Activity launch(Intent intent) throws ClassNotFoundException {
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class);
		return Robolectric.buildActivity(cls, intent).setup().get();
	}
}
