package sockets;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

/**
 * Finds a server by name on the network: the name is sent in a datagram to the server's port, and
 * the server of that name answers with its name. The datagram goes to the limited broadcast
 * address unless the system property sockets.udp.destino names another address.
 */
public class SocketUDP {

	private final String nombreServidor;
	private final int puerto;

	public SocketUDP(String nombreServidor, int puerto) {
		this.nombreServidor = nombreServidor;
		this.puerto = puerto;
	}

	/**
	 * Returns the address of the server that answers, or "" when none answers within msEspera.
	 */
	public String buscarServidorEnLaRed(int msEspera) {
		try (DatagramSocket udp = new DatagramSocket()) {
			udp.setBroadcast(true);
			byte[] nombre = nombreServidor.getBytes(StandardCharsets.UTF_8);
			InetAddress destino = InetAddress.getByName(System.getProperty("sockets.udp.destino", "255.255.255.255"));
			udp.send(new DatagramPacket(nombre, nombre.length, destino, puerto));
			long limite = System.currentTimeMillis() + msEspera;
			byte[] bufer = new byte[512];
			while (true) {
				int espera = (int) (limite - System.currentTimeMillis());
				if (espera <= 0) return "";
				udp.setSoTimeout(espera);
				DatagramPacket respuesta = new DatagramPacket(bufer, bufer.length);
				udp.receive(respuesta);
				String texto = new String(respuesta.getData(), 0, respuesta.getLength(), StandardCharsets.UTF_8).trim();
				// Only the server with the name asked for counts.
				if (texto.equalsIgnoreCase(nombreServidor.trim()))
					return respuesta.getAddress().getHostAddress();
			}
		} catch (Exception exc) {
			// A timeout, or no network to send on: no server answered.
			return "";
		}
	}
}
