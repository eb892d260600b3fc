// Stand-in for the Wi-Fi lamps, which these machines lack: it plays each lamp named on its command
// line (a loopback address and a 10-character ASCII id) on UDP port 50000.
// Run: java stubs/LampStandIn.java 127.0.0.2=LAMP000001 127.0.0.3=LAMP000002
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

public class LampStandIn {

	static final Map<InetAddress, String> lamps = new LinkedHashMap<>();

	public static void main(String[] args) throws Exception {
		for (String arg : args) {
			String[] parts = arg.split("=", 2);
			InetAddress address = InetAddress.getByName(parts[0]);
			if (parts.length != 2 || !address.isLoopbackAddress() || parts[1].length() != 10)
				throw new IllegalArgumentException("expected LOOPBACK_ADDRESS=TEN_CHARID, got " + arg);
			lamps.put(address, parts[1]);
		}
		// broadcasts (probes, time packets) reach the wildcard socket; resets reach a lamp's own
		for (InetAddress lamp : lamps.keySet())
			serve(lamp);
		serve(null);
	}

	static void serve(InetAddress lamp) throws Exception {
		DatagramSocket socket = new DatagramSocket(null);
		socket.setReuseAddress(true);
		socket.bind(new InetSocketAddress(lamp, 50000));
		new Thread(() -> {
			try {
				while (true) {
					DatagramPacket packet = new DatagramPacket(new byte[64], 64);
					socket.receive(packet);
					if (packet.getAddress().isLoopbackAddress())
						handle(lamp, Arrays.copyOf(packet.getData(), packet.getLength()), packet);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}).start();
	}

	static void handle(InetAddress lamp, byte[] data, DatagramPacket from) throws Exception {
		if (lamp == null && Arrays.equals(data, new byte[] { 0x01, 0x55, (byte) 0xAA })) {
			for (Map.Entry<InetAddress, String> entry : lamps.entrySet()) {
				byte[] reply = ("\u0001" + entry.getValue()).getBytes(StandardCharsets.US_ASCII);
				try (DatagramSocket out = new DatagramSocket(new InetSocketAddress(entry.getKey(), 0))) {
					out.send(new DatagramPacket(reply, reply.length, from.getSocketAddress()));
				}
			}
		} else if (lamp == null && data.length == 8 && data[0] == 0x02) {
			int sum = 0;
			for (int i = 0; i < 7; i++)
				sum += data[i];
			System.out.printf("time set to 20%02d-%02d-%02d %02d:%02d:%02d, checksum %s%n", data[1], data[2], data[3],
					data[4], data[5], data[6], (sum & 0xff) == (data[7] & 0xff) ? "right" : "wrong");
		} else if (lamp != null && Arrays.equals(data, new byte[] { 0x09, 0x00, 0x5A })) {
			System.out.println("reset lamp " + lamps.get(lamp) + " at " + lamp.getHostAddress());
		}
	}
}
