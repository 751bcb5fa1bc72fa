/*
 * Robolectric checks of Brasaria_PushServer_Statics helpers: app label lookup, MD5, cfg lookup,
 * Wi-Fi MAC, root check, running-service check and channel. Each uses the test application's
 * context, so the expected values come from the test app's label and assets.
 */
package brasaria.android.PushServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class PushHelpersTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void appNameIsTheLabelOrNullForAnUnknownPackage() {
		assertEquals("brasaria.android", Brasaria_PushServer_Statics.getAppName(context));
		// Overriding only the package name makes the label lookup miss, which is expected to give
		// null rather than throw.
		assertNull(Brasaria_PushServer_Statics.getAppName(new ContextWrapper(context) {
			@Override
			public String getPackageName() {
				return "no.such.app";
			}
		}));
	}

	@Test
	public void md5IsLowercaseHex() {
		// The MD5 of "abc" in lowercase, two-digit hex.
		assertEquals("900150983cd24fb0d6963f7d28e17f72", Brasaria_PushServer_Statics.Brasaria_Md5("abc"));
	}

	@Test
	public void localDataReadsTheCfgAndGivesZeroForAMissingKey() {
		assertEquals("http://localhost:18080/push", Brasaria_PushServer_Statics.parseLocalData(context, "initPushUrl"));
		// A missing key yields the string "0", not null.
		assertEquals("0", Brasaria_PushServer_Statics.parseLocalData(context, "noSuchKey"));
	}

	@Test
	public void phoneMacComesFromWifiUnlessItIsAPlaceholder() {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setMacAddress("12:34:56:78:9a:bc");
		// The shadow Wi-Fi manager then reports this connection info to the helper.
		shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
		assertEquals("12:34:56:78:9a:bc", Brasaria_PushServer_Statics.getPhoneMAC(context));

		shadowOf(info).setMacAddress("02:00:00:00:00:00");
		String mac = Brasaria_PushServer_Statics.getPhoneMAC(context);
		// 02:00:00:00:00:00 is the placeholder Android reports when the real MAC is hidden. The
		// helper must not return it; an empty string or another 17-character address passes.
		assertTrue(mac, mac.isEmpty() || mac.length() == 17 && !mac.equals("02:00:00:00:00:00"));
	}

	@Test
	public void notRootWithoutSu() {
		// Expects false on the test host.
		assertFalse(Brasaria_PushServer_Statics.isRoot());
	}

	@Test
	public void serviceWorksOnlyWhenRunning() {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// No running services gives false, a running service of another class gives false, and
		// only a matching class name gives true.
		assertFalse(Brasaria_PushServer_Statics.isServiceWork(context, Brasaria_PushServer_Statics.Brasaria_Push_Server_Name));

		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(context, "other.Service");
		shadowOf(manager).setServices(List.of(running));
		assertFalse(Brasaria_PushServer_Statics.isServiceWork(context, Brasaria_PushServer_Statics.Brasaria_Push_Server_Name));

		running.service = new ComponentName(context, Brasaria_PushServer_Statics.Brasaria_Push_Server_Name);
		assertTrue(Brasaria_PushServer_Statics.isServiceWork(context, Brasaria_PushServer_Statics.Brasaria_Push_Server_Name));
	}

	@Test
	public void channelIsWhatFollowsTheChannelAssetPrefix() {
		// The expected value is what follows the channel prefix in the test app's asset name.
		assertEquals("2002", Brasaria_PushServer_Statics.getChannel(context));
	}
}
