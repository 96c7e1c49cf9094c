package a.a.a;

import android.os.Build;

import java.util.UUID;

/**
 * Stand-in for an obfuscated device-identifier helper (a.a.a.a_2) that the app calls. a() fills the
 * fields: b holds the device's serial when the system reports one and c counts them; d is an id
 * derived from the device's build name, the fallback the app uses when c is 0.
 */
public class a_2 {
	public static int c;
	public static String d;
	public static String[] b = new String[0];

	public static void a() {
		String serial = Build.SERIAL;
		b = (serial == null || serial.length() == 0 || Build.UNKNOWN.equals(serial)) ? new String[0] : new String[] { serial };
		c = b.length;
		d = UUID.nameUUIDFromBytes((Build.MANUFACTURER + "/" + Build.MODEL + "/" + Build.FINGERPRINT).getBytes()).toString();
	}
}
