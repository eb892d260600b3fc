/*
 * Keeps the app-wide static state that the screens share: the current context, the chosen date
 * separator and index, the lamp list and a UDP socket. The socket is opened once when the class is
 * first used and is set for broadcast with a 500 ms receive timeout. getBroadcastAddress works out
 * the subnet broadcast address from the Wi-Fi DHCP info, so g_curContext must be set before it is
 * called. getLampInfo_JSON and loadLampInfo_JSON turn the lamp list into JSON and back, with each
 * IP address stored as dotted text.
 */
package com.cyrelio.guangdianpad;

import android.app.AlertDialog;
import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * State shared by the screens: the date format, the lamps and the UDP socket that talks to them.
 */
class GlobalInstance {

	/**
	 * getBroadcastAddress dereferences this, so it must hold a live context before any broadcast
	 * is sent.
	 */
	static Context g_curContext;
	static String g_Separator = "-";
	static int g_Index = 0;
	static ArrayList<LampInfo> lampinfo_array = new ArrayList<LampInfo>();
	static final Object lock_mutex = new Object();

	// Each command is sent g_repeatTime times, g_repeatInterval ms apart.
	static int g_repeatTime = 3;
	static int g_repeatInterval = 100;

	/**
	 * Holds null if the socket could not be opened, because openSocket returns null instead of
	 * throwing during class initialization.
	 */
	static DatagramSocket comm_sock = openSocket();

	private static DatagramSocket openSocket() {
		try {
			DatagramSocket sock = new DatagramSocket();
			sock.setBroadcast(true);
			// Short, so the search loop's receive returns and its countdown moves.
			sock.setSoTimeout(500);
			return sock;
		} catch (SocketException ex) {
			ex.printStackTrace();
			return null;
		}
	}

	static InetAddress getBroadcastAddress() throws IOException {
		WifiManager wifi = (WifiManager) g_curContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		DhcpInfo dhcp = wifi.getDhcpInfo();
		int broadcast = (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask;
		// DhcpInfo holds the address low byte first.
		byte[] quads = new byte[4];
		for (int k = 0; k < 4; k++)
			quads[k] = (byte) (broadcast >> (k * 8));
		return InetAddress.getByAddress(quads);
	}

	static void showAlert(Context context, String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton("OK", null);
		builder.show();
	}

	static JSONObject getLampInfo_JSON() throws JSONException, IOException {
		JSONArray lamps = new JSONArray();
		for (LampInfo lamp : lampinfo_array) {
			JSONObject obj = new JSONObject();
			obj.put("name", lamp.name);
			obj.put("id", lamp.id);
			// getByAddress accepts only 4- or 16-byte arrays; any other length throws
			// UnknownHostException, which is an IOException.
			obj.put("ip", InetAddress.getByAddress(lamp.ip).getHostAddress());
			obj.put("port", lamp.port);
			obj.put("checked", lamp.checked);
			lamps.put(obj);
		}
		// A single top-level "lamps" array, which is the shape loadLampInfo_JSON reads back.
		return new JSONObject().put("lamps", lamps);
	}

	static void loadLampInfo_JSON(JSONObject root) throws JSONException, IOException {
		JSONArray lamps = root.getJSONArray("lamps");
		ArrayList<LampInfo> array = new ArrayList<LampInfo>();
		for (int i = 0; i < lamps.length(); i++) {
			JSONObject obj = lamps.getJSONObject(i);
			LampInfo lamp = new LampInfo();
			lamp.name = obj.getString("name");
			lamp.id = obj.getString("id");
			// Turns the dotted text back into raw bytes, so that saving and then loading gives the
			// same address.
			lamp.ip = InetAddress.getByName(obj.getString("ip")).getAddress();
			lamp.port = obj.getInt("port");
			lamp.checked = obj.getBoolean("checked");
			array.add(lamp);
		}
		// The list is swapped in only after every entry has parsed, so a malformed entry throws
		// and leaves lampinfo_array as it was.
		lampinfo_array = array;
	}
}
