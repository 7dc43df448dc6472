// Stands in for the hospital back-end (not reachable here): the HTTP server with the SOAP endpoint, the upload and the uploaded files.
package backend;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Element;
import org.xml.sax.InputSource;

// A plain socket server: the JDK's HttpServer refuses the "//hzfwh-web/..." request path the app sends for uploads.
public class HospitalServer {

	private static final String ENVELOPE = "http://schemas.xmlsoap.org/soap/envelope/";
	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static final Charset LATIN1 = Charset.forName("ISO-8859-1");

	private static boolean started;
	private static ServerSocket server;
	private static Rules rules;
	private static final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
	private static int fileCount;

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("baihui.port", 8088);
		start(port);
		System.out.println("Hospital back-end listening on http://127.0.0.1:" + port + "/ (Ctrl+C stops it)");
		Thread.currentThread().join();
	}

	// Listens on the loopback address; once per JVM, and a port already bound counts as already running.
	public static synchronized void start(int port) throws IOException {
		if (started) {
			return;
		}
		rules = new Rules(Seed.load());
		server = new ServerSocket();
		try {
			server.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
		} catch (BindException e) {
			server.close();
			server = null;
		}
		if (server != null) {
			final ServerSocket listening = server;
			daemon(new Runnable() {
				@Override
				public void run() {
					while (!listening.isClosed()) {
						try {
							final Socket s = listening.accept();
							daemon(new Runnable() {
								@Override
								public void run() {
									serve(s);
								}
							});
						} catch (IOException e) {
							// closed by stop()
						}
					}
				}
			});
		}
		started = true;
	}

	// Stops listening and drops the state; a later start begins again from the seed.
	public static synchronized void stop() throws IOException {
		if (server != null) {
			server.close();
			server = null;
		}
		files.clear();
		started = false;
	}

	// the feedback the back-end keeps, each { userId, content, time, type }
	public static List<String[]> feedback() {
		return rules.feedback();
	}

	private static void daemon(Runnable r) {
		Thread t = new Thread(r, "hospital-backend");
		t.setDaemon(true);
		t.start();
	}

	static final class Answer {
		final int status;
		final String type;
		final byte[] body;

		Answer(int status, String type, String body) {
			this(status, type, body.getBytes(UTF8));
		}

		Answer(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}
	}

	// one request per connection, answered with Connection: close
	private static void serve(Socket s) {
		try {
			InputStream in = new BufferedInputStream(s.getInputStream());
			OutputStream out = s.getOutputStream();
			String[] line = readLine(in).split(" ");
			Map<String, String> headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
			for (String h = readLine(in); !h.isEmpty(); h = readLine(in)) {
				int c = h.indexOf(':');
				if (c > 0) {
					headers.put(h.substring(0, c).trim(), h.substring(c + 1).trim());
				}
			}
			if ("100-continue".equalsIgnoreCase(headers.get("Expect"))) {
				out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(LATIN1));
				out.flush();
			}
			byte[] body = readBody(in, headers);
			Answer a;
			try {
				a = route(line[0], line.length > 1 ? line[1] : "/", headers, body, s.getLocalPort());
			} catch (RuntimeException e) {
				e.printStackTrace();
				a = new Answer(500, "text/plain;charset=utf-8", String.valueOf(e));
			}
			out.write(("HTTP/1.1 " + a.status + (a.status == 200 ? " OK" : " Error") + "\r\nContent-Type: " + a.type
					+ "\r\nContent-Length: " + a.body.length + "\r\nConnection: close\r\n\r\n").getBytes(LATIN1));
			out.write(a.body);
			out.flush();
		} catch (IOException e) {
			// the client went away
		} finally {
			try {
				s.close();
			} catch (IOException e) {
				// nothing left to do
			}
		}
	}

	private static Answer route(String verb, String target, Map<String, String> headers, byte[] body, int port) {
		String path = target.replaceFirst("^[a-zA-Z]+://[^/]*", "");
		if (path.indexOf('?') >= 0) {
			path = path.substring(0, path.indexOf('?'));
		}
		path = path.replaceAll("/{2,}", "/");
		if ("POST".equals(verb) && "/hzfwh-web/services/AppService".equals(path)) {
			return soap(body);
		} else if ("POST".equals(verb) && path.endsWith("/hzfwh-web/public/zhuhai/uploadFile")) {
			String host = headers.get("Host");
			return upload(headers.get("Content-Type"), body, host == null ? "127.0.0.1:" + port : host);
		} else if ("GET".equals(verb) && path.startsWith("/files/") && files.containsKey(path.substring(7))) {
			String type = URLConnection.guessContentTypeFromName(path);
			return new Answer(200, type == null ? "application/octet-stream" : type, files.get(path.substring(7)));
		}
		return new Answer(404, "text/plain;charset=utf-8", "not found");
	}

	// SOAP 1.1: getAppMesssage(message) answers one child holding the response XML
	private static Answer soap(byte[] body) {
		String ns, message;
		try {
			Element envelope = Seed.read(new InputSource(new ByteArrayInputStream(body))).getDocumentElement();
			Element op = null;
			Element b = ENVELOPE.equals(envelope.getNamespaceURI()) ? Seed.child(envelope, "Body") : null;
			if (b != null && !Seed.children(b).isEmpty()) {
				op = Seed.children(b).get(0);
			}
			if (op == null || !"getAppMesssage".equals(op.getLocalName())) {
				return fault("no getAppMesssage operation in the SOAP body");
			}
			ns = op.getNamespaceURI() == null ? "urn:AppService" : op.getNamespaceURI();
			Element m = Seed.child(op, "message");
			message = m == null ? "" : m.getTextContent();
		} catch (Exception e) {
			return fault("not a SOAP envelope");
		}
		String answer = rules.answer(message);
		return new Answer(200, "text/xml;charset=utf-8", "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + ENVELOPE
				+ "\"><soap:Body><ns:getAppMesssageResponse xmlns:ns=\"" + Rules.escape(ns).replace("\"", "&quot;") + "\"><return>"
				+ Rules.escape(answer) + "</return></ns:getAppMesssageResponse></soap:Body></soap:Envelope>");
	}

	private static Answer fault(String why) {
		return new Answer(500, "text/xml;charset=utf-8", "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + ENVELOPE
				+ "\"><soap:Body><soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + Rules.escape(why)
				+ "</faultstring></soap:Fault></soap:Body></soap:Envelope>");
	}

	// multipart/form-data with signature, nonceStr, hospitalId, openId and the file part multiFile;
	// the answer is the response XML in double quotes
	private static Answer upload(String type, byte[] body, String host) {
		String boundary = type == null ? null : param(type, "boundary");
		Map<String, String> fields = new HashMap<String, String>();
		byte[] data = null;
		String fileName = null;
		if (boundary != null) {
			byte[] delimiter = ("--" + boundary).getBytes(LATIN1);
			int at = indexOf(body, delimiter, 0);
			while (at >= 0) {
				int start = at + delimiter.length + 2;
				int next = indexOf(body, delimiter, start);
				int headEnd = indexOf(body, "\r\n\r\n".getBytes(LATIN1), start);
				if (next < 0 || headEnd < 0 || headEnd > next) {
					break;
				}
				String head = new String(body, start, headEnd - start, UTF8);
				byte[] value = new byte[Math.max(0, next - 2 - (headEnd + 4))];
				System.arraycopy(body, headEnd + 4, value, 0, value.length);
				String name = param(head, "name");
				if ("multiFile".equals(name)) {
					data = value;
					fileName = param(head, "filename");
				} else if (name != null) {
					fields.put(name, new String(value, UTF8));
				}
				at = next;
			}
		}
		String error = null;
		for (String f : new String[] { "signature", "nonceStr", "hospitalId", "openId" }) {
			if (error == null && !fields.containsKey(f)) {
				error = "缺少字段 " + f;
			}
		}
		if (error == null && !Rules.signed(fields.get("hospitalId"), "uploadFile", fields.get("nonceStr"), fields.get("openId"), fields.get("signature"))) {
			error = "签名错误";
		}
		if (error == null && data == null) {
			error = "缺少字段 multiFile";
		}
		String xml;
		if (error != null) {
			xml = "<response><returnCode>1</returnCode><returnMsg>" + error + "</returnMsg><pic></pic></response>";
		} else {
			Matcher ext = Pattern.compile("\\.[A-Za-z0-9]{1,5}$").matcher(fileName == null ? "" : fileName);
			String name;
			synchronized (HospitalServer.class) {
				name = "upload" + (++fileCount) + (ext.find() ? ext.group().toLowerCase() : ".jpg");
			}
			files.put(name, data);
			xml = "<response><returnCode>0</returnCode><returnMsg>上传成功</returnMsg><pic>http://" + host + "/files/" + name + "</pic></response>";
		}
		return new Answer(200, "text/plain;charset=utf-8", "\"" + xml + "\"");
	}

	// a parameter such as name="x" of a header value; name does not match filename
	private static String param(String header, String key) {
		Matcher m = Pattern.compile("(?:^|[;\\s])" + key + "=(?:\"([^\"]*)\"|([^;\\s]*))", Pattern.CASE_INSENSITIVE).matcher(header);
		return m.find() ? (m.group(1) != null ? m.group(1) : m.group(2)) : null;
	}

	private static int indexOf(byte[] data, byte[] part, int from) {
		outer:
		for (int i = Math.max(0, from); i <= data.length - part.length; i++) {
			for (int j = 0; j < part.length; j++) {
				if (data[i + j] != part[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		for (int c = in.read(); c != '\n'; c = in.read()) {
			if (c < 0) {
				throw new EOFException();
			}
			if (c != '\r') {
				line.write(c);
			}
		}
		return new String(line.toByteArray(), LATIN1);
	}

	// the body by Content-Length or in chunks
	private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		if ("chunked".equalsIgnoreCase(headers.get("Transfer-Encoding"))) {
			for (int size = Integer.parseInt(readLine(in).split(";")[0].trim(), 16); size > 0; size = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) {
				copy(in, body, size);
				readLine(in);
			}
			while (!readLine(in).isEmpty()) {
				// trailer lines
			}
		} else if (headers.containsKey("Content-Length")) {
			copy(in, body, Integer.parseInt(headers.get("Content-Length")));
		}
		return body.toByteArray();
	}

	private static void copy(InputStream in, ByteArrayOutputStream out, int size) throws IOException {
		byte[] buf = new byte[8192];
		while (size > 0) {
			int n = in.read(buf, 0, Math.min(buf.length, size));
			if (n < 0) {
				throw new EOFException();
			}
			out.write(buf, 0, n);
			size -= n;
		}
	}
}
