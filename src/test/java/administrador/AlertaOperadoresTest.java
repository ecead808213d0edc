/*
 * Drives a connected local panel with protocol lines from ServidorFalso and counts the NET SEND
 * alerts written to a log. presentes sends queue counts in which only queue C (table row 2)
 * varies, and waits until the panel shows them. The tests switch alerting on and zero
 * marcaHoraSeleccionColas to check when an alert is sent or held back.
 */
package administrador;

import static administrador.Arnes.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** J4: the NET SEND alert for a queue with people present and no operator. */
class AlertaOperadoresTest {

    /**
     * avisos reads alerts from this log file.
     */
    static final File LOG = new File("ordenes-windows.log");

    @BeforeEach
    void sinOrdenes() {
        // Deleted before each test, so every count starts at zero.
        LOG.delete();
    }

    @Test
    void unaColaConPresentesSinOperadorAvisaUnaVezPorEpisodio() throws Exception {
        try (ServidorFalso servidor = new ServidorFalso()) {
            PanelServidor panel = conectarLocal(servidor);
            // Zeroing this timestamp lets the next alert check go ahead.
            enEdt(() -> panel.marcaHoraSeleccionColas = 0);
            servidor.enviar("108OP1|A1100-B1100");
            presentes(servidor, panel, 1);
            // Configuration starts with alerts off, so nothing is logged.
            assertEquals(0, avisos());

            Configuracion.instanciaUnica().alertaOperadores = true;
            presentes(servidor, panel, 3);
            // Alerts now on, three present in C: one alert.
            esperar(() -> avisos() == 1);

            enEdt(() -> panel.marcaHoraSeleccionColas = 0);
            presentes(servidor, panel, 4);
            // Still the same episode, so there is no second alert.
            assertEquals(1, avisos());
            // Dropping to zero ends the episode, so five present raise a new alert.
            presentes(servidor, panel, 0);
            presentes(servidor, panel, 5);
            esperar(() -> avisos() == 2);
        }
    }

    @Test
    void losPeriodosDeSilencioRetienenElAviso() throws Exception {
        try (ServidorFalso servidor = new ServidorFalso()) {
            PanelServidor panel = conectarLocal(servidor);
            Configuracion.instanciaUnica().alertaOperadores = true;
            servidor.enviar("108OP1|A1100-B1100");
            presentes(servidor, panel, 1);
            assertFalse(enEdt(() -> panel.avisado));

            enEdt(() -> panel.marcaHoraSeleccionColas = 0);
            // This 102 message pushes marcaHoraSeleccionColas more than 25 s ahead, as the
            // assertion below checks.
            servidor.enviar("102" + ServidorFalso.mesa("M2", "OP2", "1", "B"));
            esperar(() -> "1".equals(enEdt(() -> panel.tmTi.getValueAt(1, 0))));
            assertTrue(enEdt(() -> panel.marcaHoraSeleccionColas) > System.currentTimeMillis() + 25000);
            presentes(servidor, panel, 3);
            // During that silence three present raise no alert and leave avisado false.
            assertFalse(enEdt(() -> panel.avisado));
            assertEquals(0, avisos());
        }
    }

    /** Sends a 103 with that many people in queue C (no one elsewhere) and waits until it is shown. */
    private static void presentes(ServidorFalso servidor, PanelServidor panel, int enC) throws Exception {
        // Queues A and B keep fixed values; only C's count comes from enC.
        servidor.enviar("103A=0==12=null=2026-12-17 09:30:00|B=0==7=null=2026-12-17 09:00:00|C=" + enC
                + "==3=null=2026-12-17 10:15:00");
        esperar(() -> ("" + enC).equals(enEdt(() -> panel.tmUbac.getValueAt(2, 2))));
        // The pause gives an alert raised by this update time to reach the log before counting.
        Thread.sleep(300);
    }

    private static int avisos() throws Exception {
        if (!LOG.exists()) return 0;
        int n = 0;
        // Counts only lines that start with "NET SEND " and carry the alert text.
        for (String linea : Files.readAllLines(LOG.toPath(), java.nio.charset.StandardCharsets.ISO_8859_1))
            if (linea.startsWith("NET SEND ") && linea.contains("Hay colas con pendientes sin operador")) n++;
        return n;
    }
}
