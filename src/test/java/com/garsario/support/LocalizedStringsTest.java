package com.garsario.support;

import static org.junit.Assert.*;

import android.content.res.Resources;
import java.io.InputStream;
import java.util.Locale;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocalizedStringsTest {
	/** LocalizedStrings fixes its file name from the default locale once, so each case loads it afresh. */
	private static String getString(Locale locale, String key) throws Exception {
		Locale.setDefault(locale);
		// Only LocalizedStrings is defined anew from its class bytes. Every other class comes from
		// the parent, so Resources is the application's own type, and the static file name starts
		// unset for each case.
		ClassLoader fresh = new ClassLoader(LocalizedStrings.class.getClassLoader()) {
			@Override protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
				if (!name.equals(LocalizedStrings.class.getName())) return super.loadClass(name, resolve);
				try (InputStream in = getParent().getResourceAsStream(name.replace('.', '/') + ".class")) {
					byte[] code = in.readAllBytes();
					return defineClass(name, code, 0, code.length);
				} catch (java.io.IOException e) {
					throw new ClassNotFoundException(name, e);
				}
			}
		};
		// Reflection is needed because the freshly defined class is not the LocalizedStrings this
		// test was compiled against.
		return (String) fresh.loadClass(LocalizedStrings.class.getName()).getMethod("getString", Resources.class, String.class)
				.invoke(null, RuntimeEnvironment.getApplication().getResources(), key);
	}

	@Test
	public void readsTheLocaleFileElseTheDefaultOne() throws Exception {
		assertEquals("\u65e0\u7f51\u7edc\u8fde\u63a5", getString(Locale.CHINA, "no_network"));
		// A locale with no file of its own falls back to the default file.
		assertEquals("No network connection", getString(Locale.FRANCE, "no_network"));
		// A key in neither file gives null.
		assertNull(getString(Locale.FRANCE, "no_such_key"));
	}
}
