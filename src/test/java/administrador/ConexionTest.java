package administrador;

import static administrador.Arnes.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.EventQueue;
import java.net.ServerSocket;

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
            assertTrue(enEdt(() -> Global().soloLocal.get(0).isEnabled()));
        }
    }

    static FormPrincipal Global() {
        return administrador.utiles.Global.principal;
    }

    @Test
    void sinServidorSeAvisaDeQueNoSePudoAbrir() throws Exception {
        int libre;
        try (ServerSocket s = new ServerSocket(0)) {
            libre = s.getLocalPort();
        }
        configurar(libre);
        abrirPrincipal();
        PanelServidor panel = (PanelServidor) Global().panelSeleccionado;
        EventQueue.invokeLater(panel::pulsadoConectar);
        assertEquals("No se pudo abrir el socket con 127.0.0.1", mensaje());
        assertFalse(panel.conectado());
    }
}
