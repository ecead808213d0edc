/*
 * These tests drive a PanelServidor connected to a ServidorFalso. Each test triggers a panel
 * action on the Swing event thread, answers the dialog that appears through the Arnes helpers, and
 * then asserts on the exact line the fake server received. Lines the fake server pushes back are
 * checked in the labels and messages of the GUI. invokeLater is used wherever the action opens a
 * modal dialog, because invokeAndWait would not return until that dialog was closed, and the test
 * could then never press its button.
 */
package administrador;

import static administrador.Arnes.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.EventQueue;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.JFileChooser;
import javax.swing.JMenuItem;

import org.junit.jupiter.api.Test;

import administrador.utiles.Global;

/** J23 to J27: server mode, all queues, graphics, certificate and another server. */
class ServidorTest {

    @Test
    void elModoSeCambiaTrasConfirmarYManualAvisa() throws Exception {
        // Closing the try-with-resources closes both the accepted client socket and the listening
        // socket, so every test starts on a fresh port.
        try (ServidorFalso servidor = new ServidorFalso()) {
            PanelServidor panel = conectarLocal(servidor);
            EventQueue.invokeLater(panel::pasarModoManual);
            pulsar(dialogo(), "Yes");
            // The line only arrives after Yes; recibir skips any received line that does not start
            // with 402.
            assertEquals("4020|false", servidor.recibir("402"));
            EventQueue.invokeLater(panel::intentarModoAutomatico);
            // The No answer sends no request, so the first line starting with 105 is expected to
            // come from the second, confirmed attempt.
            pulsar(dialogo(), "No");
            EventQueue.invokeLater(panel::intentarModoAutomatico);
            pulsar(dialogo(), "Yes");
            assertEquals("105", servidor.recibir("105"), "only the confirmed change is sent");

            // The server reports manual mode with a reason after the bar. That reason must appear
            // at the end of the warning, and the Modo label must follow the change.
            servidor.enviar("110Manual|Monitor 2 sin respuesta");
            assertTrue(mensaje().contains("modo Manual\nCompruebe el funcionamiento de los monitores:\nMonitor 2 sin respuesta"));
            assertEquals("Modo: Manual", enEdt(() -> etiqueta(panel, "Modo")));
        }
    }

    @Test
    void elPasoAutomaticoSeOcultaPorConfiguracion() throws Exception {
        // The option is set before abrirPrincipal builds the menus, because the item's visibility
        // is decided when they are built.
        configurar(1).ocultarPasoAutomatico = true;
        abrirPrincipal();
        // Entry 0 of soloLocal is expected to be the automatic-mode item, as its text confirms.
        JMenuItem automatico = Global.principal.soloLocal.get(0);
        assertEquals("Pasar a modo autom\u00e1tico", automatico.getText());
        assertFalse(automatico.isVisible());
    }

    @Test
    void cerrarYAbrirTodasRespetaLaCitaPrevia() throws Exception {
        try (ServidorFalso servidor = new ServidorFalso()) {
            PanelServidor panel = conectarLocal(servidor);
            EventQueue.invokeLater(panel::cerrarTodasLasColas);
            pulsar(dialogo(), "Yes");
            // Closing all queues sends one 109 line per queue for A and C. B is skipped as cita
            // previa, so the next 109 line after A must be C.
            assertEquals("109A|si| ", servidor.recibir("109"));
            assertEquals("109C|si| ", servidor.recibir("109"));
            EventQueue.invokeLater(panel::abrirTodasLasColas);
            pulsar(dialogo(), "Yes");
            // On reopening, only A is expected as the first 109 line.
            assertEquals("109A|no| ", servidor.recibir("109"), "B is cita previa and stays as it is");
        }
    }

    @Test
    void losGraficosSeLanzanConElServidorSqlYLaBase() throws Exception {
        // The log is deleted first, so the wait below can only be satisfied by the command written
        // during this test.
        File log = new File("ordenes-windows.log");
        log.delete();
        try (ServidorFalso servidor = new ServidorFalso()) {
            PanelServidor panel = conectarLocal(servidor);
            // invokeAndWait is enough here because opening the graphics shows no dialog.
            EventQueue.invokeAndWait(panel::abrirGraficos);
            esperar(() -> log.exists() && Files.size(log.toPath()) > 0);
            // The whole log must be exactly one command line: the jar name followed by the
            // address, the server name and the database.
            assertEquals(Arrays.asList("javaw -jar GraficAteneoIV.jar 127.0.0.1 local ateneo"), Files.readAllLines(log.toPath()));
        }
    }

    @Test
    void elCertificadoSeAnunciaYSeEnviaCuandoElServidorLoPide() throws Exception {
        // The content is 26 bytes including the newline, which is the size the 130 announcement
        // must carry after the file name.
        File certificado = File.createTempFile("certificado", ".p12");
        Files.write(certificado.toPath(), "CONTENIDO-DEL-CERTIFICADO\n".getBytes());
        try (ServidorFalso servidor = new ServidorFalso()) {
            PanelServidor panel = conectarLocal(servidor);
            EventQueue.invokeLater(panel::comienzaEnvioCertificado);
            JFileChooser selector = buscar(dialogo(), JFileChooser.class);
            EventQueue.invokeLater(() -> {
                selector.setSelectedFile(certificado);
                selector.approveSelection();
            });
            // Only the announcement is sent at first; the file content follows only once the
            // server answers with a bare 130.
            assertEquals("130" + certificado.getName() + "|26", servidor.recibir("130"));
            servidor.enviar("130");
            assertEquals("CONTENIDO-DEL-CERTIFICADO", servidor.recibir("CONTENIDO"));
        }
    }

    @Test
    void otroServidorAbreUnPanelNoLocal() throws Exception {
        // Two fake servers are used. The local panel connects to the first, and the second one's
        // loopback address and port are typed as the other server.
        try (ServidorFalso local = new ServidorFalso(); ServidorFalso otro = new ServidorFalso()) {
            conectarLocal(local);
            EventQueue.invokeLater(Global.principal::nuevoServidor);
            responder("127.0.0.1:" + otro.puerto());
            esperar(() -> Global.principal.pestanas.getTabCount() == 2);
            PanelServidor panel = (PanelServidor) Global.principal.panelSeleccionado;
            assertFalse(panel.soyLocal);
            EventQueue.invokeLater(panel::pulsadoConectar);
            // The accept blocks for up to ten seconds until the new panel, connecting after
            // pulsadoConectar, reaches the second fake server.
            otro.aceptarConDatos();
            // Three rows are expected, one for each queue in the handshake data.
            esperar(() -> enEdt(() -> panel.tmUbac.getRowCount()) == 3);
            assertTrue(Global.principal.conConexion.get(0).isEnabled());
            assertFalse(Global.principal.soloLocal.get(0).isEnabled(), "the local-only functions stay off");
        }
    }
}
