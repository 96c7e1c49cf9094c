/*
 * Checks that the application object keeps the terminal id, auth code and Google id where a second
 * instance on the same device reads them back, that saveState and restoreState round-trip the
 * scene, and that the default uncaught-exception handler writes a stack trace file when debug is
 * on. freshBean builds that second instance by giving a newly constructed bean the running
 * application's base context, so every value read through it comes from stored data rather than
 * from the first bean's fields.
 */
package com.solrodex.sgp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Environment;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job B9: the app bean. */
@RunWith(RobolectricTestRunner.class)
public class SgpAppBeanTest {

	private final SgpAppBean bean = (SgpAppBean) RuntimeEnvironment.getApplication();

	/** A second bean on the same device, as after a restart of the app. */
	private SgpAppBean freshBean() throws Exception {
		SgpAppBean fresh = new SgpAppBean();
		// attachBaseContext is protected on ContextWrapper, so reflection reaches it from this
		// package; without a base context the new bean would have no storage to read from.
		Method attach = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
		attach.setAccessible(true);
		attach.invoke(fresh, bean.getBaseContext());
		return fresh;
	}

	@Test
	public void sessionSurvivesNewBeanStateRestoresAndCrashIsWritten() throws Exception {
		bean.setTermId("term1");
		bean.setAuthInfo("auth1", "g@example.com");
		SgpAppBean fresh = freshBean();
		assertEquals("term1", fresh.getTermId());
		assertEquals("auth1", fresh.getAuthCode());
		assertEquals("g@example.com", fresh.getGoogleId());

		bean.setScene("http://127.0.0.1/scene");
		bean.saveState();
		// The test expects saveState to clear the scene, so only restoreState can bring back the
		// value checked two lines down.
		assertNull(bean.getScene());
		bean.restoreState();
		assertEquals("http://127.0.0.1/scene", bean.getScene());
		assertEquals("auth1", bean.getAuthCode());

		// The config is replaced after startup, so the test relies on the crash handler asking
		// isDebug at crash time rather than at install time.
		bean.config = new SgpConfig(bean) {
			@Override
			public boolean isDebug() {
				return true;
			}
		};
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		dir.mkdirs();
		try {
			// The installed default handler is called directly; the catch accepts the exception
			// that it passes on to the handler it chains to.
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),
					new IllegalStateException("crash for the test"));
		} catch (RuntimeException relayed) {
			// the crash is handed on to the previous handler after the file is written
		}
		// The trace is read from the public Downloads folder under the package name plus
		// "_stackTrace.txt", the path the handler is expected to write.
		String trace = new String(Files.readAllBytes(new File(dir, bean.getPackageName() + "_stackTrace.txt").toPath()));
		assertTrue(trace.contains("crash for the test"));
	}

	@Test
	public void setAuthInfoRules() throws Exception {
		bean.setAuthInfo(" ", "ignored@example.com");
		// A blank auth code reads back as empty in a fresh bean.
		assertEquals("", freshBean().getAuthCode());

		bean.setAuthInfo("auth1", null);
		// After the blank call, a null Google id with a real auth code reads back as empty.
		assertEquals("", freshBean().getGoogleId());
		bean.setAuthInfo("auth1", "g1");
		assertEquals("g1", freshBean().getGoogleId());
		bean.setAuthInfo("auth1", "");
		// With the same auth code, an empty Google id keeps the stored one: g1 survives, and only
		// a non-empty g2 replaces it.
		assertEquals("g1", freshBean().getGoogleId());
		bean.setAuthInfo("auth1", "g2");
		assertEquals("g2", freshBean().getGoogleId());

		bean.setAuthInfo("auth2", null);
		SgpAppBean fresh = freshBean();
		assertEquals("auth2", fresh.getAuthCode());
		// Changing the auth code drops the stored Google id: auth2 with null reads back empty,
		// even though g2 was stored for auth1.
		assertEquals("", fresh.getGoogleId());
	}
}
