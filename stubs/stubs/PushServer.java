package stubs;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the push socket server, on 127.0.0.1 and the port of stubs/stub.properties. Packets
 * are "type|content#". On each connection it sends the push-add request (1), keeps the device id
 * of the answer (2) and sends the heartbeat interval (3); it answers each ping (6) with a pong
 * (5), sends the notifications (7) that its caller queues for a device id, and records every packet
 * it receives, acknowledgements (4, 8) included.
 */
public class PushServer {

	private final ServerSocket serverSocket;
	private final int heartbeat;
	private final Map<String, Socket> devices = new ConcurrentHashMap<String, Socket>();
	private final List<String> received = Collections.synchronizedList(new ArrayList<String>());
	private volatile boolean answerPings = true;

	PushServer(int port, int heartbeat) throws IOException {
		this.heartbeat = heartbeat;
		serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		Thread acceptor = new Thread(() -> {
			while (true) {
				try {
					Socket socket = serverSocket.accept();
					Thread reader = new Thread(() -> serve(socket), "push server connection");
					reader.setDaemon(true);
					reader.start();
				} catch (IOException e) {
					return;
				}
			}
		}, "push server");
		acceptor.setDaemon(true);
		acceptor.start();
	}

	int getPort() {
		return serverSocket.getLocalPort();
	}

	private void serve(Socket socket) {
		String deviceId = null;
		try {
			send(socket, "1#");
			InputStream in = socket.getInputStream();
			StringBuilder packet = new StringBuilder();
			byte[] buffer = new byte[1024];
			int n;
			while ((n = in.read(buffer)) != -1) {
				packet.append(new String(buffer, 0, n, StandardCharsets.UTF_8));
				int end;
				while ((end = packet.indexOf("#")) >= 0) {
					String text = packet.substring(0, end);
					packet.delete(0, end + 1);
					received.add(text);
					if (text.startsWith("2|")) {
						deviceId = text.substring(2);
						devices.put(deviceId, socket);
						send(socket, "3|" + heartbeat + "#");
					} else if (text.equals("6") && answerPings) {
						send(socket, "5#");
					}
				}
			}
		} catch (IOException e) {
			// the connection is gone
		} finally {
			if (deviceId != null) {
				devices.remove(deviceId, socket);
			}
		}
	}

	private static void send(Socket socket, String packet) throws IOException {
		OutputStream out = socket.getOutputStream();
		synchronized (socket) {
			out.write(packet.getBytes(StandardCharsets.UTF_8));
			out.flush();
		}
	}

	/** The device ids connected now. */
	public java.util.Set<String> devices() {
		return devices.keySet();
	}

	/** Every packet received, without its "#", oldest first. */
	public List<String> received() {
		synchronized (received) {
			return new ArrayList<String>(received);
		}
	}

	/**
	 * Sends a notification (JSON: type, id, title, content, detail, cert = the app's package) to a
	 * connected device.
	 */
	public void sendNotification(String deviceId, String json) throws IOException {
		Socket socket = devices.get(deviceId);
		if (socket == null) {
			throw new IOException("device " + deviceId + " is not connected");
		}
		send(socket, "7|" + json + "#");
	}

	/** Whether pings get their pong. */
	public void answerPings(boolean answer) {
		answerPings = answer;
	}

	/** Closes a device's connection, as a server that goes away. */
	public void drop(String deviceId) throws IOException {
		Socket socket = devices.remove(deviceId);
		if (socket != null) {
			socket.close();
		}
	}
}
