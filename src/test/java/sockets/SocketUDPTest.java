/*
 * These tests run SocketUDP.buscarServidorEnLaRed against small datagram responders on the
 * loopback. A responder answers every datagram with a fixed name. The search returns the
 * responder's address only when that name matches the one asked for, compared without regard to
 * case. It returns "" for another name or for silence, within a bounded wait.
 */
package sockets;

import static org.junit.jupiter.api.Assertions.*;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import org.junit.jupiter.api.Test;

/** J2's discovery: only the server of the name asked for counts, and silence gives "". */
class SocketUDPTest {

    /** A server on the loopback that answers every datagram with the given name. */
    static DatagramSocket responder(String nombre) throws Exception {
        // Port 0 picks a free port, which the tests pass to SocketUDP.
        DatagramSocket s = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        Thread t = new Thread(() -> {
            try {
                while (true) {
                    DatagramPacket p = new DatagramPacket(new byte[512], 512);
                    // The request's content is ignored, and the name goes back to the sender's
                    // address. The loop ends when closing the socket makes receive throw.
                    s.receive(p);
                    byte[] r = nombre.getBytes("UTF-8");
                    s.send(new DatagramPacket(r, r.length, p.getSocketAddress()));
                }
            } catch (Exception fin) {
            }
        });
        // As a daemon, the thread cannot keep the JVM alive after the tests.
        t.setDaemon(true);
        t.start();
        return s;
    }

    @Test
    void devuelveLaDireccionDelServidorDeEseNombre() throws Exception {
        try (DatagramSocket servidor = responder("SEDE1")) {
            // The lower-case "sede1" still matches the reply SEDE1.
            assertEquals("127.0.0.1", new SocketUDP("sede1", servidor.getLocalPort()).buscarServidorEnLaRed(2000));
        }
    }

    @Test
    void otroNombreOSilencioDanCadenaVacia() throws Exception {
        try (DatagramSocket otro = responder("OTRA")) {
            long inicio = System.currentTimeMillis();
            // The reply names another server, so it does not count, and the search waits out its
            // 500 ms.
            assertEquals("", new SocketUDP("SEDE1", otro.getLocalPort()).buscarServidorEnLaRed(500));
            assertTrue(System.currentTimeMillis() - inicio < 2000, "the wait is bounded");
        }
        // This socket receives datagrams but never answers, so the search gets nothing and must
        // still return "".
        try (DatagramSocket mudo = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            assertEquals("", new SocketUDP("SEDE1", mudo.getLocalPort()).buscarServidorEnLaRed(300));
        }
    }
}
