// Stand-in for the game's point server (a game's server is not rebuilt): point_up.php, point_use.php and
// point_refer.php as the plug-in calls them, on loopback, with each appuuid's balance kept in memory.
// Run: PointServer PORT [KEY_PREFIX KEY_SUFFIX]; the keys default to the plug-in's own.
package pointserver;

import com.meltario.unity.meltarioUnityPlugin2.meltarioUnityPlugin2Controller;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class PointServer implements HttpHandler
{
	private final String keyPrefix;
	private final String keySuffix;
	private final Map<String, Integer> balances = new HashMap<String, Integer>();

	private PointServer(String keyPrefix, String keySuffix){
		this.keyPrefix = keyPrefix;
		this.keySuffix = keySuffix;
	}

	public static HttpServer start(int port, String keyPrefix, String keySuffix) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", new PointServer(keyPrefix, keySuffix));
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		int port = Integer.parseInt(args[0]);
		HttpServer server = args.length >= 3 ? start(port, args[1], args[2])
				: start(port, meltarioUnityPlugin2Controller.keyPrefix, meltarioUnityPlugin2Controller.keySuffix);
		System.out.println("point server on http://127.0.0.1:" + server.getAddress().getPort() + "/");
	}

	@Override
	public synchronized void handle(HttpExchange exchange) throws IOException {
		Map<String, String> query = new HashMap<String, String>();
		String rawQuery = exchange.getRequestURI().getQuery();
		for(String pair : (rawQuery == null ? "" : rawQuery).split("&")){
			int eq = pair.indexOf('=');
			if(eq > 0) query.put(pair.substring(0, eq), pair.substring(eq + 1));
		}
		String path = exchange.getRequestURI().getPath();
		String answer;
		try{
			if(path.equals("/point_up.php")) answer = pointUp(query);
			else if(path.equals("/point_use.php")) answer = pointUse(query);
			else if(path.equals("/point_refer.php")) answer = pointRefer(query);
			else answer = null;
		}catch(Exception e){
			answer = "0";
		}
		byte[] body = (answer == null ? "not found" : answer).getBytes("UTF-8");
		exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static String md5(String source){
		return meltarioUnityPlugin2Controller.getMD5Strings(source);
	}

	private static String hour(){
		return new SimpleDateFormat("yyyyMMddHH", Locale.US).format(new Date());
	}

	private int balance(String appuuid){
		Integer balance = balances.get(appuuid);
		return balance == null ? 0 : balance;
	}

	// c = appuuid;point;unixtime;appuuid+random;extra (EUtils の方式で暗号化)
	private String pointUp(Map<String, String> query) throws Exception {
		String a = query.get("a");
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(MessageDigest.getInstance("MD5").digest((keyPrefix + a + keySuffix).getBytes("UTF-8")), "AES"));
		String[] fields = new String(cipher.doFinal(meltarioUnityPlugin2Controller.asByteArray(query.get("c"))), "UTF-8").split(";", -1);
		if(!fields[0].equals(a) || !fields[3].equals(a + query.get("b")) || !md5(fields[2]).equals(query.get("key"))) return "0";
		long skew = Long.parseLong(fields[2]) - System.currentTimeMillis() / 1000L;
		if(skew < -600) return "2";
		if(skew > 600) return "3";
		balances.put(a, balance(a) + Integer.parseInt(fields[1]));
		return "1";
	}

	private String pointUse(Map<String, String> query){
		String appuuid = query.get("appuuid");
		int point = Integer.parseInt(query.get("point"));
		String values = "";
		for(int i = 1; query.containsKey("value" + i); i++) values += query.get("value" + i);
		if(!md5(appuuid + (point * 213) + values + hour()).equals(query.get("hash")) || balance(appuuid) < point) return "0";
		balances.put(appuuid, balance(appuuid) - point);
		return "1";
	}

	private String pointRefer(Map<String, String> query){
		String appuuid = query.get("appuuid");
		int point = Integer.parseInt(query.get("point"));
		if(!md5(appuuid + (point * 441) + hour()).equals(query.get("hash"))) return "NG";
		if(!balances.containsKey(appuuid)) balances.put(appuuid, point);
		return String.valueOf(balances.get(appuuid));
	}
}
