package administrador;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.assertNotNull;

/**
 * Test helper: a queue server played line by line. It accepts one client on a free loopback port,
 * keeps every line the client sends and sends what the test tells it to.
 */
class ServidorFalso implements AutoCloseable {

    final ServerSocket escucha;
    Socket cliente;
    final LinkedBlockingQueue<String> recibidos = new LinkedBlockingQueue<>();

    ServidorFalso() throws Exception {
        escucha = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        escucha.setSoTimeout(10000);
    }

    int puerto() {
        return escucha.getLocalPort();
    }

    /** Waits for the client, then reads its lines on a thread of its own. */
    void aceptar() throws Exception {
        cliente = escucha.accept();
        Thread lector = new Thread(() -> {
            try {
                BufferedReader in = new BufferedReader(new InputStreamReader(cliente.getInputStream(), "windows-1252"));
                String linea;
                while ((linea = in.readLine()) != null) recibidos.add(linea);
            } catch (Exception fin) {
            }
        });
        lector.setDaemon(true);
        lector.start();
    }

    /** The next line the client sent, skipping those that start otherwise. */
    String recibir(String inicio) throws Exception {
        long limite = System.currentTimeMillis() + 10000;
        while (true) {
            String linea = recibidos.poll(limite - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
            assertNotNull(linea, "the client sent no line starting with " + inicio);
            if (linea.startsWith(inicio)) return linea;
        }
    }

    void enviar(String... lineas) throws Exception {
        OutputStream out = cliente.getOutputStream();
        for (String linea : lineas) out.write((linea + "\n").getBytes("windows-1252"));
        out.flush();
    }

    /** The handshake and the data of a small site: three queues, two operators at two desks. */
    void aceptarConDatos() throws Exception {
        aceptar();
        recibir("101");
        enviar("1011|localhost|ateneo|28001",
                "114",
                "404x|A|Renta general|0|12|1|5|0|0|1",
                "404x|B|Registro|0|7|1|3|1|0|1",
                "404x|C|Informacion|0|3|1|3|0|1|2",
                "404FIN_REGISTROS",
                "105x|OP1|Ana Lopez|A-B|1|A|C|x|28001",
                "105x|OP2|Luis Gil|B|1|||x|28001",
                "102" + mesa("M1", "OP1", "4", "A"),
                "102" + mesa("M2", "OP2", "2", "B"),
                "103A=3==12=null=2026-12-17 09:30:00|B=0==7=null=2026-12-17 09:00:00|C=2==3=null=2026-12-17 10:15:00",
                "110Automatico|",
                "107");
    }

    /** A desk line of 19 fields. */
    static String mesa(String puesto, String operador, String estado, String cola) {
        String hora = "2026-12-17 09:00:00";
        return "D|" + puesto + "|" + operador + "|M|10|20|30|" + hora + "|" + hora + "|28001|4|0|" + estado + "|" + cola + "|x|x|x|x|x";
    }

    @Override
    public void close() throws Exception {
        if (cliente != null) cliente.close();
        escucha.close();
    }
}
