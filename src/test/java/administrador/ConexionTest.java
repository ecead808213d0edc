/*
 * Covers the panel's connection life: a handshake with ServidorFalso that fills both grids and
 * enables the menus, a connection refused on a port just freed, finding the server by name over
 * UDP against a ServidorColas started for the test, and three ways to end a connection: a 080
 * message, a reset socket and the idle timer after losing focus. Global() is a short way for the
 * tests to reach the shared main window.
 */
package administrador;

import static administrador.Arnes.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.EventQueue;
import java.net.ServerSocket;

import servidorcolas.ServidorColas;

import org.junit.jupiter.api.Test;

/** J2: connection, handshake, refusal, loss, urgent close and idle disconnection. */
class ConexionTest {

    @Test
    void laAceptacionHabilitaMenusYLlenaLosGrids() throws Exception {
        try (ServidorFalso servidor = new ServidorFalso()) {
            PanelServidor panel = conectarLocal(servidor);
            assertEquals(3, enEdt(() -> panel.tmUbac.getRowCount()));
            assertEquals(2, enEdt(() -> panel.tmTi.getRowCount()));
            assertEquals("127.0.0.1", panel.servidorSql);
            assertEquals("Modo: Automatico", enEdt(() -> etiqueta(panel, "Modo")));
            // soloLocal holds items that must be enabled once the local server has accepted.
            assertTrue(enEdt(() -> Global().soloLocal.get(0).isEnabled()));
        }
    }

    static FormPrincipal Global() {
        return administrador.utiles.Global.principal;
    }

    @Test
    void sinServidorSeAvisaDeQueNoSePudoAbrir() throws Exception {
        // Binding port 0 lets the system pick a free port; closing it at once leaves nothing
        // listening there, so the connect is refused.
        int libre;
        try (ServerSocket s = new ServerSocket(0)) {
            libre = s.getLocalPort();
        }
        configurar(libre);
        abrirPrincipal();
        PanelServidor panel = (PanelServidor) Global().panelSeleccionado;
        EventQueue.invokeLater(panel::pulsadoConectar);
        // The message names the host, while ultimoError keeps the socket's own Connection refused
        // text.
        assertEquals("No se pudo abrir el socket con 127.0.0.1", mensaje());
        assertFalse(panel.conectado());
        assertEquals("Connection refused", panel.comu.sock.ultimoError());
    }

    @Test
    void porUdpSeEncuentraElServidorDeEseNombre() throws Exception {
        int puerto;
        try (ServerSocket s = new ServerSocket(0)) {
            puerto = s.getLocalPort();
        }
        // The data file path is built from the basedir system property, which must be set when the
        // test runs.
        ServidorColas servidor = new ServidorColas(puerto, System.getProperty("basedir") + "/stubs/colas-server/datos.txt");
        servidor.iniciar();
        try {
            Configuracion conf = configurar(puerto);
            conf.IpServidorLocal = conf.IpServidorLocalSec = "127.0.0.9";
            conf.usandoUDP = true;
            conf.nombreServidor = "SEDEPRUEBA";
            abrirPrincipal();
            PanelServidor panel = (PanelServidor) Global().panelSeleccionado;
            EventQueue.invokeLater(panel::pulsadoConectar);
            esperar(() -> panel.activo && enEdt(() -> panel.tmUbac.getRowCount()) > 1);
            assertEquals("127.0.0.1", panel.comu.getHost());

            // With another name the search fails and the message names OTRA.
            conf.nombreServidor = "OTRA";
            // invokeAndWait makes the disconnect finish before the next connect is queued.
            EventQueue.invokeAndWait(panel::desconectar);
            EventQueue.invokeLater(panel::pulsadoConectar);
            assertEquals("No se localiza al servidor OTRA", mensaje());
        } finally {
            // Closed in finally so the port is freed even when an assertion fails.
            servidor.cerrar();
        }
    }

    @Test
    void laPerdidaElCierreUrgenteYLaInactividadDesconectan() throws Exception {
        try (ServidorFalso servidor = new ServidorFalso()) {
            PanelServidor panel = conectarLocal(servidor);
            servidor.enviar("080");
            esperar(() -> !panel.conectado());
            assertFalse(enEdt(() -> Global().conConexion.get(0).isEnabled()));

            EventQueue.invokeLater(panel::pulsadoConectar);
            // Each reconnect is queued first and then accepted by the server, after which
            // panel.activo is awaited.
            servidor.aceptarConDatos();
            esperar(() -> panel.activo);
            // SO_LINGER on with zero time makes close send a reset instead of a normal close,
            // which the panel reports as a lost connection.
            servidor.cliente.setSoLinger(true, 0);
            servidor.cliente.close();
            assertEquals("Se ha perdido la conexi\u00f3n con el servidor", mensaje());
            esperar(() -> "No Conectado".equals(enEdt(() -> etiqueta(panel, "No Conectado"))));

            EventQueue.invokeLater(panel::pulsadoConectar);
            servidor.aceptarConDatos();
            esperar(() -> panel.activo);
            EventQueue.invokeAndWait(() -> {
                // Cutting the timer's initial delay to 100 ms lets the idle disconnection after
                // perderFoco happen within the wait.
                panel.timerDesconexion.setInitialDelay(100);
                panel.perderFoco();
            });
            esperar(() -> !panel.conectado());
        }
    }
}
