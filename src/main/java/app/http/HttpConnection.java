/*
 * Builds and sends one HTTP request, then exposes the response body. Callers set the URL and add
 * GET parameters, POST fields and file streams, then call run. run appends the GET parameters to
 * the URL. When there are files it sends a multipart POST, when there are only fields it sends a
 * form-encoded POST, and otherwise it sends a GET. On a 200 response the body stream is kept in
 * resultStream, which getResultHtml and toString read. Cookies can optionally be shared with
 * Android's CookieManager for one URL.
 */
package app.http;

import android.content.Context;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;

public class HttpConnection {
	private String url;
	/**
	 * This is the URL whose CookieManager cookies are sent and updated. It is set only through
	 * setCookieSync and cleared by unsetCookieSync.
	 */
	private String cookieUrl;
	private final String logTag = "HttpConn";
	
	private Context context;
	/**
	 * Each multipart delimiter line is "--" plus the boundary, and the closing line adds a second
	 * "--".
	 */
	private String boundaryPrefix = "--";
	private String lineEnd = "\r\n";
	private String boundary = "-----------123";
	
	/**
	 * These maps are null until the first add or set call. Whether postParams and files are null
	 * decides the method and body format in run. Insertion order fixes the order in which
	 * parameters and parts are written.
	 */
	private LinkedHashMap getParams;
	private LinkedHashMap postParams;
	private LinkedHashMap files;
	private String charset = "UTF-8";
	
	/**
	 * The value is in milliseconds and is used as both the connect timeout and the read timeout.
	 */
	private int timeout = 30000;
	private boolean cookieSync = false;
	private boolean gzip = true;
	private boolean debug = false;
	
	private InputStream resultStream;
	
	public HttpConnection(Context context) {
		this.context = context;
	}
	
	/**
	 * Reads chunks until read returns -1. It closes the reader and with it the stream, so a
	 * response body can be read only once. Any error gives "".
	 */
	private String readStream(InputStream is) {
		if(is == null) return "";
		try {
			char buf[] = new char[65536];
			StringBuilder ss = new StringBuilder();
			Reader r = new InputStreamReader(is, this.charset);
			int i = 0;
			while(true) {
				i = r.read(buf, 0, buf.length);
				if(i > 0) {
					ss.append(buf, 0, i);
				}
				if(i < 0) {
					break;
				}
			}
			r.close();
			return ss.toString();
		} catch(Exception e) {
			if(this.debug) {
				e.printStackTrace();
			}
			return "";
		}
	}
	
	/**
	 * The key has the form "fieldName,fileName". run closes the stream after copying it.
	 */
	public void addFile(String name, InputStream stream) {
		if(this.files == null) {
			this.files = new LinkedHashMap<String, InputStream>();
		}
		this.files.put(name, stream);
	}
	
	public void addGet(String name, String value) {
		if(this.getParams == null) {
			this.getParams = new LinkedHashMap<String, String>();
		}
		this.getParams.put(name, value);
	}
	
	public void addPost(String name, String value) {
		if(this.postParams == null) {
			this.postParams = new LinkedHashMap<String, String>();
		}
		this.postParams.put(name, value);
	}
	
	public String getCharset() {
		return this.charset;
	}
	
	/**
	 * Returns the live map, not a copy, or null if nothing was added.
	 */
	@SuppressWarnings("unchecked")
	public HashMap<String , InputStream> getFile() {
		return this.files;
	}
	
	@SuppressWarnings("unchecked")
	public HashMap<String, String> getGet() {
		return this.getParams;
	}
	
	@SuppressWarnings("unchecked")
	public HashMap<String, String> getPost() {
		return this.postParams;
	}
	
	/**
	 * This consumes resultStream.
	 */
	public String getResultHtml() {
		return this.readStream(this.resultStream);
	}
	
	public InputStream getResultInputStream() {
		return this.resultStream;
	}
	
	public int getTimeout() {
		return this.timeout;
	}
	
	public String getUrl() {
		return this.url;
	}
	
	public boolean isCookieSync() {
		return this.cookieSync;
	}
	
	public boolean isDebug() {
		return this.debug;
	}
	
	public boolean isGZip() {
		return this.gzip;
	}
	
	/**
	 * Returns null on any exception or on any status other than 200.
	 */
	public InputStream run() {
		try {
			//process GET params
			String target = this.url;
			if(this.getParams != null) {
				StringBuffer sb = new StringBuffer();
				String hash = null;
				if(this.url.indexOf("#") > -1) {
					String[] matches = target.split("#");
					target = matches[0];
					hash = matches[1];
				}
				sb.append(target);
				sb.append(target.indexOf("?") > -1 ? "&" : "?");
				Iterator it = this.getParams.entrySet().iterator();
				while(it.hasNext()) {
					Map.Entry pairs = (Map.Entry)it.next();
					// Null values are replaced by "" in the caller's map itself.
					if(pairs.getValue() == null) {
						pairs.setValue("");
					}
					sb.append(URLEncoder.encode((String)pairs.getKey() , this.charset));
					sb.append("=");
					sb.append(URLEncoder.encode((String)pairs.getValue() , this.charset));
					if(it.hasNext()) {
						sb.append("&");
					}
				}
				if(hash != null) {
					sb.append("#");
					sb.append(hash);
				}
				target = sb.toString();
				if(this.debug) {
					Log.e(logTag , "GET: " + target);
				}
			}
			URL uri = new URL(target);
			HttpURLConnection conn = (HttpURLConnection)uri.openConnection();
			conn.setConnectTimeout(this.timeout);
			conn.setReadTimeout(this.timeout);
			conn.setDoInput(true);
			// Output is enabled only when a request body will be written.
			conn.setDoOutput(this.postParams != null || this.files != null);
			conn.setUseCaches(false);
			conn.setRequestProperty("Connection", "Keep-Alive");
			//get cookies
			if(this.context != null && this.cookieSync && this.cookieUrl != null) {
				CookieSyncManager.createInstance(this.context);
				CookieManager cookie = CookieManager.getInstance();
				String cookies = cookie.getCookie(this.cookieUrl);
				if(cookies != null) {
					conn.setRequestProperty("Cookie", cookies);
					if(this.debug) {
						Log.e(logTag , "SETCOOKIE");
					}
				}
			}

			if(this.postParams == null && this.files == null) {
				conn.setRequestMethod("GET");
				if(this.debug) {
					Log.e(logTag , "CONNECTION METHOD: GET");
				}
			} else {
				conn.setRequestMethod("POST");
				if(this.debug) {
					Log.e(logTag , "CONNECTION METHOD: POST");
				}
			}

			if(this.gzip) {
				conn.setRequestProperty("Accept-Encoding", "gzip");
				if(this.debug) {
					Log.e(logTag , "G-ZIP ENABLED");
				}
			}

			// With no files, the POST fields are sent form-encoded. Otherwise everything goes as
			// multipart, with the fields first and then the files.
			if(this.files == null) {
				if(this.postParams != null) {
					if(this.debug) {
						Log.e(logTag , "START TO SEND POST");
					}
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					// URLEncoder output is ASCII, so the writer's default charset does not change
					// the bytes.
					OutputStreamWriter out = new OutputStreamWriter(conn.getOutputStream());
					Iterator it = this.postParams.entrySet().iterator();
					while(it.hasNext()) {
						Map.Entry pairs = (Map.Entry)it.next();
						if(pairs.getValue() == null) {
							pairs.setValue("");
						}
						out.write(URLEncoder.encode((String)pairs.getKey() , this.charset));
						out.write("=");
						out.write(URLEncoder.encode((String)pairs.getValue() , this.charset));
						if(it.hasNext()) {
							out.write("&");
						}
					}
					out.flush();
					out.close();
					if(this.debug) {
						Log.e(logTag , "END OF SEND POST");
					}
				}
			} else {
				if(this.debug) {
					Log.e(logTag , "START TO SEND FILES");
				}
				//send files
				conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + this.boundary);
				DataOutputStream out = new DataOutputStream(conn.getOutputStream());

				//output POST form
				if(this.postParams != null) {
					Set<Map.Entry<String, String>> entrySet = this.postParams.entrySet();
					for(Map.Entry<String, String> entry : entrySet) {
						if(entry.getValue() == null) {
							entry.setValue("");
						}
						// Each field part is written as "--boundary\r\nContent-Disposition:
						// form-data; name=\"key\"\r\n\r\nvalue\r\n", with the value encoded in
						// charset.
						out.writeBytes(this.boundaryPrefix);
						out.writeBytes(this.boundary);
						out.writeBytes(this.lineEnd);
						out.writeBytes("Content-Disposition: form-data; name=\"");
						out.writeBytes(URLEncoder.encode(entry.getKey() , this.charset));
						out.writeBytes("\"");
						out.writeBytes(this.lineEnd);
						out.writeBytes(this.lineEnd);
						out.write(entry.getValue().getBytes(this.charset));
						out.writeBytes(this.lineEnd);
					}
				}
				//file keys have the form "fieldName,fileName"
				for(String key : (Set<String>)this.files.keySet()) {
					// For example, the key "avatar,me.png" gives name="avatar" and
					// filename="me.png".
					String[] names = key.split(",");
					if(names[0] == null) {
						names[0] = "uploaded";
					}
					if(names[1] == null) {
						names[1] = "fileName";
					}
					names[0] = URLEncoder.encode(names[0] , this.charset);
					names[1] = URLEncoder.encode(names[1] , this.charset);
					out.writeBytes(this.boundaryPrefix);
					out.writeBytes(this.boundary);
					out.writeBytes(this.lineEnd);
					out.writeBytes("Content-Disposition: form-data; name=\"");
					out.writeBytes(names[0].trim());
					out.writeBytes("\"; filename=\"");
					out.writeBytes(names[1].trim());
					out.writeBytes("\"");
					out.writeBytes(this.lineEnd);
					out.writeBytes("Content-Type: application/octet-stream");
					out.writeBytes(this.lineEnd);
					out.writeBytes(this.lineEnd);

					InputStream fin = (InputStream)this.files.get(key);
					byte[] buffer = new byte[1024];
					int available;
					// The file is copied in chunks of up to 1024 bytes until end of stream.
					while((available = fin.read(buffer, 0, buffer.length)) != -1) {
						out.write(buffer, 0, available);
					}
					fin.close();
					out.writeBytes(this.lineEnd);
				}
				// This writes the closing delimiter "--" + boundary + "--\r\n".
				out.writeBytes(this.boundaryPrefix);
				out.writeBytes(this.boundary);
				out.writeBytes(this.boundaryPrefix);
				out.writeBytes(this.lineEnd);
				if(this.debug) {
					Log.e(logTag , "END OF SEND FILES");
				}
			}

			// For a POST, getOutputStream has already opened the connection, so this call matters
			// mainly for a GET.
			conn.connect();
			// Other 2xx codes also fall through to return null.
			if(conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				if(this.debug) {
					Log.e(logTag , "HTTP_OK");
				}
				//set cookies
				if(this.context != null && this.cookieSync && this.cookieUrl != null) {
					if(this.debug) {
						Log.e(logTag , "START TO GET COOKIE");
					}
					try {
						List<String> headerCookies = conn.getHeaderFields().get("Set-Cookie");
						if(headerCookies != null) {
							for(int i = 0 ; i < headerCookies.size() ; i++) {
								// Only the name=value part before the first ';' is kept, so
								// attributes such as Path are dropped. For example, "sid=abc;
								// Path=/; HttpOnly" is stored as "sid=abc;".
								CookieManager.getInstance().setCookie(this.cookieUrl, headerCookies.get(i).split(";\\s*")[0] + ";");
								if(this.debug) {
									Log.e(logTag , "GET COOKIE");
								}
							}
						} else {
							if(this.debug) {
								Log.e(logTag , "GET COOKIE: NULL");
							}
						}
					} catch(Exception e) {
						if(this.debug) {
							e.printStackTrace();
						}
					}
					if(this.debug) {
						Log.e(logTag , "END OF GET COOKIE");
					}
				}

				//receive result
				InputStream is = conn.getInputStream();
				// The body is unwrapped only when gzip was requested and the server reports gzip
				// content encoding.
				this.resultStream = (this.gzip && "gzip".equalsIgnoreCase(conn.getContentEncoding())) ? new GZIPInputStream(is) : is;
				if(this.debug) {
					Log.e(logTag , "END OF HTTP CONNECTION");
				}
				return this.resultStream;
			}
		} catch(Exception e) {
			if(this.debug) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	public void setCharset(String charset) {
		this.charset = charset;
	}
	
	public void setCookieSync(String url) {
		this.cookieSync = true;
		this.cookieUrl = url;
	}
	
	public void setDebuggable(boolean b) {
		this.debug = b;
	}
	
	/**
	 * The map is kept by reference, so later addFile calls change the caller's map. setGet and
	 * setPost work the same way.
	 */
	public void setFile(LinkedHashMap<String, InputStream> files) {
		this.files = files;
	}
	
	public void setGZip(boolean b) {
		this.gzip = b;
	}
	
	public void setGet(LinkedHashMap<String, String> params) {
		this.getParams = params;
	}
	
	public void setPost(LinkedHashMap<String, String> params) {
		this.postParams = params;
	}
	
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}
	
	public void setUrl(String url) {
		// When the system property "app.server" is set (e.g. "http://127.0.0.1:8080"), it replaces
		// the scheme and host of every URL, so the app talks to that server instead.
		String server = System.getProperty("app.server");
		this.url = (server == null || url == null) ? url : url.replaceFirst("^[A-Za-z]+://[^/]+", server);
	}
	
	/**
	 * This reads and consumes resultStream in the same way as getResultHtml.
	 */
	@Override
	public String toString() {
		return this.readStream(this.resultStream);
	}
	
	public void unsetCookieSync() {
		this.cookieSync = false;
		this.cookieUrl = null;
	}
}
