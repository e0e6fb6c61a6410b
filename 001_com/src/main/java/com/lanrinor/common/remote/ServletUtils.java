/*
 * Sends HTTP GET and POST requests to a remote server and returns the response body as one string,
 * going either directly or through a configured proxy. Settings are read once in the static block
 * and shared by every call: connect timeout, proxy host, port and credentials, and the certificate
 * validation switch. getServlet keeps a lock-guarded flag saying whether the last successful GET
 * used the proxy, tries that route first, and falls back once to the other route; postServlet
 * always tries direct first. Both catch exceptions, log them and return an empty or partial
 * string, and both prepare the optional certificate handling before opening a connection.
 */
package com.lanrinor.common.remote;

import com.lanrinor.drm.config.EConfigFactory;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLKeyException;
import javax.net.ssl.SSLSession;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ServletUtils {

	/**
	 * Guards reads and writes of isLastProxy, which concurrent getServlet calls share.
	 */
	private static Object lock_isProxy = new Object();
	
	private static int SOCKET_TIMEOUT;

	private static boolean SET_SOCKET_TIMEOUT;
	
	private static String PROXY_NAME;

	private static int PROXY_PORT;

	private static boolean VALIDATE_SSL_CERTIFICATE;
	
	private static String PROXY_USER;

	private static String PROXY_PASSWORD;

	private static volatile javax.net.ssl.SSLSocketFactory trustAllSocketFactory;

	private static volatile HostnameVerifier trustAllHostnameVerifier;

	private static final Log logger = LogFactory
			.getLog(ServletUtils.class);

	static {
		// Connect timeout in milliseconds. Zero or negative config values fall back to 60000, and
		// the timeout is applied only when SET_SOCKET_TIMEOUT is true. Only the connect timeout is
		// set, so a slow response after connecting is not bounded by it.
		SOCKET_TIMEOUT = EConfigFactory.getSingleton().getIntegerProperty(
				"com.lanrinor.drm.remote.http_connect_timeout", 60000);
		if (SOCKET_TIMEOUT <= 0)
			SOCKET_TIMEOUT = 60000;

		SET_SOCKET_TIMEOUT = EConfigFactory.getSingleton().getBooleanProperty(
				"com.lanrinor.drm.remote.set_http_timeout", false);

		// Proxy routing is enabled only when this name is non-empty (see isProxy).
		PROXY_NAME = EConfigFactory.getSingleton().getStringProperty(
				"com.lanrinor.drm.remote.gas.proxy-name", null);
		
		// The default of -1 makes java.net.URL use the protocol's default port, for example 80 for
		// http.
		PROXY_PORT = EConfigFactory.getSingleton().getIntegerProperty(
				"com.lanrinor.drm.remote.gas.proxy-port", -1);
		
		VALIDATE_SSL_CERTIFICATE = EConfigFactory.getSingleton().getBooleanProperty(
				"com.lanrinor.drm.remote.server.validate-ssl-certificate", true);
		
		// Basic proxy credentials, sent only when both user and password are non-empty.
		PROXY_USER = EConfigFactory.getSingleton().getStringProperty(
				"com.lanrinor.drm.remote.gas.proxy-user", null);
		
		PROXY_PASSWORD = EConfigFactory.getSingleton().getStringProperty(
				"com.lanrinor.drm.remote.gas.proxy-pwd", null);
	}
	
	/**
	 * Starts false, so the first GET in the JVM goes direct. It is updated after each successful
	 * GET attempt.
	 */
	private static boolean isLastProxy = false;
	
	private static boolean isLastProxy() {
		boolean isLastProxy = false;
		synchronized (lock_isProxy) {
			isLastProxy = ServletUtils.isLastProxy;
		}
		return isLastProxy;
	}

	private static void setLastProxy(boolean isProxy) {
		synchronized (lock_isProxy) {
			ServletUtils.isLastProxy = isProxy;
		}
	}

	public static String getServlet(String proto, String hostName, int port,
			String path, Map query) {
		if (logger.isDebugEnabled())
			logger.debug("getServlet(" + proto + "," + hostName + "," + port
					+ "," + path + "," + query + ")");
		StringBuilder server = new StringBuilder();
		server.append(proto);
		server.append("://");
		server.append(hostName);
		server.append(":");
		server.append(port);
		return getServlet(server.toString(), path, query);
	}

	/**
	 * On any exception the result is "" or whatever was read before the failure, so callers cannot
	 * tell an empty body from an error.
	 */
	public static String getServlet(String server, String path, Map query) {

		StringBuilder response = new StringBuilder();

		// Must run before a connection is opened, so applySSLValidation finds the prepared factory
		// and verifier.
		setTrastedSSLValidater();
		
		InputStream is = null;
		BufferedReader buffer = null;
		URL url = null;
		URLConnection con = null;

		try {
			if (logger.isDebugEnabled())
				logger.debug("getServlet(" + server + "," + path + "," + query
						+ ")");

			StringBuilder location = new StringBuilder();
			location.append(server);

			// A slash is added only when the path lacks one. An empty path throws
			// StringIndexOutOfBoundsException here, which the last catch logs, and the method
			// returns "".
			if (path.charAt(0) != '/')
				location.append("/");
			location.append(path);

			// The query map must be non-null. An empty map adds no "?".
			if (query.size() > 0) {
				location.append("?");
				location.append(createQuery(query));
			}
			if (logger.isDebugEnabled())
				logger.debug("getServlet() location = " + location);
			
			boolean isProxyConnected = false;
			if (logger.isDebugEnabled())
				logger.debug("getServlet: Is proxy present = " + isProxy());

			boolean proxy = false;
			try {
				// The proxy is tried first only when the last successful GET used it and a proxy
				// is still configured; every other case goes direct.
				if(isLastProxy() && isProxy()) {

					if (logger.isDebugEnabled())
						logger.debug("getServlet: Trying to connect through proxy server:");

					url = connectToProxy(location.toString());
					proxy = true;
					
				} else {
					if (logger.isDebugEnabled())
						logger.debug("getServlet: Trying to connect directly to " + location.toString());
					url = new URL(location.toString());
				}
				con = url.openConnection();
				// Credentials are attached only to proxy connections.
				if(proxy) {
					// URL username for proxy purposes.
					setProxyAuthentication(con);
				}
				applySSLValidation(con);

				if (SET_SOCKET_TIMEOUT)
					con.setConnectTimeout(SOCKET_TIMEOUT);
				
				// An HTTP error status surfaces from getInputStream as an IOException
				// (FileNotFoundException for 404), which sends control to the retry below.
				con.connect();
				is = con.getInputStream();
				buffer = new BufferedReader(new InputStreamReader(is));
				
				// Records the route that worked, so the next call starts with it.
				if(proxy) {
					isProxyConnected = true;
					setLastProxy(true);
				} else {
					// 	URL OK using non proxy URL open connection
					setLastProxy(false);
				}
			} catch (Exception e) {
				if (e instanceof SSLKeyException) {
					logger.error("Found Exception when communicating to the GAS via SSL ");
					logger.error(e);
				}
				if (e instanceof FileNotFoundException)
					logger
							.debug("getServlet: distination does not exists ! "
									+ location.toString() + ", "
									+ e.getMessage());

				// Try to reconnect if last attempt failed ! URL or access
				// problems

				if (proxy)
					setLastProxy(false);

				// The retry takes the proxy route only when the first try was direct and a proxy
				// exists. A failed proxy try, or a failed direct try with no proxy configured, is
				// retried directly. Anything thrown here is not retried and reaches the outer
				// catches.
				if(!proxy && isProxy()) {
					
					if (logger.isDebugEnabled())
						logger.debug("getServlet: Trying to connect through proxy server:");

					url = connectToProxy(location.toString());

				} else {
					if (logger.isDebugEnabled())
						logger.debug("getServlet: Trying to connect directly to " + location.toString());
					url = new URL(location.toString());
				}

				con = url.openConnection();

				if(!proxy && isProxy()) {
					setProxyAuthentication(con);
				}
				applySSLValidation(con);

				if (SET_SOCKET_TIMEOUT)
					con.setConnectTimeout(SOCKET_TIMEOUT);
				
				con.connect();
				is = con.getInputStream();
				buffer = new BufferedReader(new InputStreamReader(is));

				if(!proxy && isProxy()) {
					isProxyConnected = true;
					setLastProxy(true);
				} else {
					// 	URL OK using non proxy URL open connection
					setLastProxy(false);
				}

			}
			
			if (logger.isDebugEnabled())
				logger.debug("getServlet: Is connected through proxy ?: " + isProxyConnected);

			String data;
			// Lines are appended without separators, so a body "a\nb" comes back as "ab".
			while ((data = buffer.readLine()) != null)
				response.append(data);

			if (logger.isDebugEnabled())
				logger.debug("getServlet() result: " + response);

		} catch (FileNotFoundException fnf) {
			logger.error("getServlet(" + server + "," + path
					+ "): distination does not exists ! " + fnf.getMessage());
		} catch (ConnectException ce) {
			if (logger.isDebugEnabled())
				logger.debug("getServlet(" + server + "," + path + ") error: "
						+ ce.getMessage());
		} catch (UnknownHostException uhe) {
			if (logger.isDebugEnabled())
				logger.debug("getServlet(" + server + "," + path + ") error: "
						+ uhe.getMessage());
		} catch (SocketException se) {
			if (logger.isDebugEnabled())
				logger.debug("getServlet(" + server + "," + path + ") error: "
						+ se.getMessage());
		} catch (IOException ioe) {
			if (logger.isDebugEnabled())
				logger.debug("getServlet(" + server + "," + path + ") error: "
						+ ioe.getMessage());
		} catch (Exception e) {
			logger.error("getServlet(" + server + "," + path + ") error: "
					+ e.getMessage(), e);
		} finally {
			if (buffer != null)
				try {
					buffer.close();
				} catch (Exception e) {
				}
			if (is != null)
				try {
					is.close();
				} catch (Exception e) {
				}
		}
		con = null;
		url = null;

		if (logger.isDebugEnabled())
			logger.debug("getServlet() response: " + response);

		return response.toString();
	}

	/**
	 * Prepares the shared socket factory and hostname verifier only when validation is switched
	 * off. If preparing them fails, the stack trace is printed and connections keep the platform
	 * defaults, because applySSLValidation skips null fields.
	 */
	private static void setTrastedSSLValidater() {
		// certificates are only blindly trusted when validation is switched off
		if(!VALIDATE_SSL_CERTIFICATE) {
			try {
				trustAllHttpsCertificates();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Changes only this connection, not the JVM-wide defaults. When validation is on, or the
	 * connection is not HTTPS, the connection is left untouched.
	 */
	private static void applySSLValidation(URLConnection con) {
		if (!VALIDATE_SSL_CERTIFICATE && con instanceof HttpsURLConnection) {
			HttpsURLConnection https = (HttpsURLConnection) con;
			if (trustAllSocketFactory != null)
				https.setSSLSocketFactory(trustAllSocketFactory);
			if (trustAllHostnameVerifier != null)
				https.setHostnameVerifier(trustAllHostnameVerifier);
		}
	}

	/**
	 * Synchronized with an early return, so concurrent callers build the pair only once. The
	 * fields are volatile, so applySSLValidation sees each one once it is written. The factory is
	 * published before the verifier, which is why each is null-checked separately.
	 */
	private static synchronized void trustAllHttpsCertificates() throws Exception {
		if (trustAllSocketFactory != null && trustAllHostnameVerifier != null)
			return;
		javax.net.ssl.TrustManager[] trustAllCerts = new javax.net.ssl.TrustManager[1];
		javax.net.ssl.TrustManager tm = new miTM();
		trustAllCerts[0] = tm;
		javax.net.ssl.SSLContext sc = javax.net.ssl.SSLContext.getInstance("SSL");
		sc.init(null, trustAllCerts, null);
		trustAllSocketFactory = sc.getSocketFactory();
		HostnameVerifier hv = new HostnameVerifier() {
			public boolean verify(String urlHostName, SSLSession session) {
				if (!urlHostName.equalsIgnoreCase(session.getPeerHost())) {
		             if(logger.isWarnEnabled())
						logger.warn("Warning: SSL Connection: URL Host: " + urlHostName
									+ " vs. " + session.getPeerHost());
		        }
				return true;
			}
		};
		trustAllHostnameVerifier = hv;
	}

	public static class miTM implements javax.net.ssl.TrustManager,
			javax.net.ssl.X509TrustManager {
		public X509Certificate[] getAcceptedIssuers() {
			return null;
		}

		public boolean isServerTrusted(X509Certificate[] certs) {
			return true;
		}

		public boolean isClientTrusted(X509Certificate[] certs) {
			return true;
		}

		public void checkServerTrusted(X509Certificate[] certs, String authType)
				throws CertificateException {
		}

		public void checkClientTrusted(X509Certificate[] certs, String authType)
				throws CertificateException {
		}
	}

	private static void clearProxy() {
		Properties properties = System.getProperties();
		properties.remove("proxySet");
		properties.remove("proxyHost");
		properties.remove("proxyPort");
		properties.remove("http.proxyHost");
		properties.remove("http.proxyPort");
	}

	public static String postServlet(String proto, String hostName, int port,
			String path, String query, String data) {
		if (logger.isDebugEnabled())
			logger.debug("postServlet(" + proto + "," + hostName + "," + port
					+ "," + path + "," + query + "," + data + ");");
		StringBuilder server = new StringBuilder();
		server.append(proto);
		server.append("://");
		server.append(hostName);
		server.append(":");
		server.append(port);
		return postServlet(server.toString(), path, query, data);
	}

	public static String postServlet(String server, String path, String query,
			String data) {

		setTrastedSSLValidater();
		
		StringBuilder response = new StringBuilder(256);
		String location = server + path + query;
		URL url = null;
		URLConnection con = null;
		OutputStream os = null;
		BufferedReader reader = null;

		try {

			if (logger.isDebugEnabled())
				logger.debug("postServlet() location: " + location);
			
			boolean isProxyConnected = false;
			if (logger.isDebugEnabled())
				logger.debug("postServlet: Is proxy present = " + isProxy());
			
			try {
				
				if (logger.isDebugEnabled())
					logger.debug("postServlet: Trying to connect directly to " + location.toString());
				
				url = new URL(location.toString());
				con = url.openConnection();
				openPOSTConnection(con);
				
			} catch (Exception e) {
				
				if (e instanceof FileNotFoundException)
					logger
							.debug("postServlet: distination does not exists ! "
									+ location.toString() + ", "
									+ e.getMessage());
				// Falls back to the proxy only when one is configured. Otherwise the original
				// exception is rethrown, so the outer catches log it under its own type.
				if(isProxy()) {
					if (logger.isDebugEnabled())
						logger.debug("postServlet: Trying to connect through proxy server:");
	
					url = connectToProxy(location.toString());
	
					con = url.openConnection();
					
					setProxyAuthentication(con);
					
					openPOSTConnection(con);
					isProxyConnected = true;
				} else {
					throw e;
				}

			}	

			if (logger.isDebugEnabled())
				logger.debug("postServlet: Is connected through proxy ?: " + isProxyConnected);

			// The body is sent as UTF-8 bytes. A null data throws NullPointerException, which the
			// last catch logs.
			byte[] utfData = data.getBytes("UTF-8");
			os = con.getOutputStream();
			os.write(utfData, 0, utfData.length);
			os.flush();

			// The cast assumes an http or https URL. Another protocol throws ClassCastException,
			// which is caught by the generic handler.
			int result = ((HttpURLConnection) con).getResponseCode();
			if (result == HttpURLConnection.HTTP_OK) {
				reader = new BufferedReader(new InputStreamReader(con
						.getInputStream()));
				String line;
				do {
					line = reader.readLine();
					if (line != null)
						response.append(line);
				} while (line != null);
			}
		} catch (FileNotFoundException fnf) {
			logger.error("postServlet(" + server + "," + path
					+ "): distination does not exists ! " + fnf.getMessage());
		} catch (ConnectException ce) {
			if (logger.isDebugEnabled())
				logger.debug(
						"postServlet: ConnectException occured trying to Post: "
								+ location + ": ", ce);
			else
				logger.warn("postServlet: ConnectException occured trying to Post: "
						+ location + ": ");
		} catch (UnknownHostException uhe) {
			logger.warn(
					"postServlet: UnknownHostException occured trying to Post: "
							+ location + ": ", uhe);
		} catch (SocketException se) {
			logger.warn(
					"postServlet: SocketException occured trying to Post: "
							+ location + ": ", se);
		} catch (IOException io) {
			logger.warn(
					"postServlet: IOException occured trying to Post: "
							+ location + ": ", io);
		} catch (Exception e) {
			logger.error("postServlet: Error occured trying to Post: "
					+ location, e);
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception e) {
				}
			}

			if (os != null) {
				try {
					os.close();
				} catch (Exception e) {
				}
			}
		}

		con = null;
		url = null;

		if (logger.isDebugEnabled())
			logger.debug("postServlet() to " + location + "; response => "
					+ response);

		return response.toString();
	}

	/**
	 * setDoOutput(true) is what makes HttpURLConnection send a POST; the "method" entry goes out
	 * as an ordinary request header.
	 */
	private static void openPOSTConnection(URLConnection con)
			throws IOException, ConnectException {
		applySSLValidation(con);
		con.setDoOutput(true);
		con.setDoInput(true);
		con.setRequestProperty("method", "POST");
		con.setRequestProperty("Content-Type", "application/octet-stream");
		con.setRequestProperty("Connection", "keep-alive");

		if (SET_SOCKET_TIMEOUT)
			con.setConnectTimeout(SOCKET_TIMEOUT);
		// Connecting here makes a bad host or a refused connection fail inside postServlet's inner
		// try, which triggers the proxy fallback before any body is written.
		con.connect();
	}

	private static URL connectToProxy(String location)
			throws MalformedURLException {
		if (logger
				.isDebugEnabled())
			logger.debug("Trying to use proxy connection thrugh proxy server: "
							+ PROXY_NAME + ":" + PROXY_PORT);

		// URL OK
		URL url = new URL(location);
		url = new URL(url.getProtocol(), PROXY_NAME, PROXY_PORT, location);
		return url;
	}

	private static void setProxy() {
		Properties properties = System.getProperties();
		properties.put("proxySet", "true");
		properties.put("proxyHost", ServletUtils.PROXY_NAME);
		properties.put("proxyPort", "" + ServletUtils.PROXY_PORT);
		properties.put("http.proxyHost", ServletUtils.PROXY_NAME);
		properties.put("http.proxyPort", "" + ServletUtils.PROXY_PORT);
	}

	/**
	 * For example, user "u" and password "p" encode "u:p" as "Basic dTpw". getBytes() uses the
	 * platform default charset, so the encoding of non-ASCII credentials depends on it.
	 */
	private static void setProxyAuthentication(URLConnection con) {
		if(isProxy() && PROXY_USER != null && PROXY_USER.length() > 0
				&& PROXY_PASSWORD != null && PROXY_PASSWORD.length() > 0) {
			String authString = PROXY_USER + ":" + PROXY_PASSWORD;
			String auth = "Basic "
					+ java.util.Base64.getEncoder().encodeToString(authString
							.getBytes());
			con.setRequestProperty("Proxy-Authorization", auth);
		}
	}
	
	private static boolean isProxy() {
		if (ServletUtils.PROXY_NAME != null
				&& ServletUtils.PROXY_NAME.length() > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Keys are appended unescaped, and only String values are URL-encoded; other values go through
	 * String.valueOf. So {a="x y", n=5} gives "a=x+y&n=5", in the map's iteration order, and a
	 * null value prints "null". An empty map gives "".
	 */
	public static String createQuery(Map query) {
		StringBuilder queryBuffer = new StringBuilder();
		Iterator i = query.entrySet().iterator();
		while (i.hasNext()) {
			Map.Entry entry = (Map.Entry) i.next();
			if (logger.isDebugEnabled())
				logger.debug("adding [" + entry.getKey() + ":"
						+ entry.getValue() + "] to query");
			if (queryBuffer.length() > 0)
				queryBuffer.append("&");
			queryBuffer.append(entry.getKey());
			queryBuffer.append("=");
			Object value = entry.getValue();
			if (value instanceof String)
				value = escape((String) value);
			queryBuffer.append(value);
		}
		return queryBuffer.toString();
	}

	public static String getHostURL(HttpServletRequest request) {
		return getHostURL(request, true);
	}

	public static String getHostURL(HttpServletRequest request,
			boolean withSchema) {
		int port = request.getServerPort();
		String scheme = request.getScheme();
		String serverName = request.getServerName();
		String hostName = serverName + ":" + port;
		if (withSchema)
			hostName = scheme + "://" + hostName;
		return hostName;
	}

	/**
	 * Form-encodes the value, so a space becomes "+". The JVM always supports UTF-8, so the
	 * fallback to the raw value is not reached in practice.
	 */
	public static String escape(String value) {
		String result = null;
		try {
			result = URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException ex) {
			result = value;
		}
		return result;
	}

	/**
	 * Private so the class is used only through its static methods.
	 */
	private ServletUtils() {
	}

}
