package org.apache.http.impl.conn;

import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * Stand-in for httpclient's SchemeRegistryFactory, which DefaultHttpClient asks for its schemes.
 * Under Robolectric org.apache.http.conn.ssl.SSLSocketFactory is Android's (android-all wins over
 * httpclient), which has only the old socket factory interface; so https is registered through
 * that interface, as Android's own client and AsyncHttpClient do.
 */
@Deprecated
public final class SchemeRegistryFactory {

	public static SchemeRegistry createDefault() {
		SchemeRegistry registry = new SchemeRegistry();
		registry.register(new Scheme("http", 80, PlainSocketFactory.getSocketFactory()));
		registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		return registry;
	}

	/** The same schemes; the system's SSL properties are the default socket factory's anyway. */
	public static SchemeRegistry createSystemDefault() {
		return createDefault();
	}
}
