/*
 * Opens the favourite-queue selector of the local panel, checks the Todas and Ninguna buttons and
 * accepts only queue B. It then checks that the choice is written to ColasFavoritas.txt under the
 * server name local, that the UBAC grid keeps only B, and that a new queue registry from the
 * server does not undo that filter.
 */
package administrador;

import static administrador.Arnes.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.EventQueue;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.JDialog;
import javax.swing.checkbox.CheckBoxList;

import org.junit.jupiter.api.Test;

/** J10: the favourite queues of a server. */
class ColasFavoritasTest {

    @Test
    void lasColasElegidasSeGuardanFiltranElGridYPidenLasMesas() throws Exception {
        try (ServidorFalso servidor = new ServidorFalso()) {
            PanelServidor panel = conectarLocal(servidor);
            // invokeLater leaves the test thread free to find and drive the selector dialog.
            EventQueue.invokeLater(panel::mostrarSeleccionColas);
            JDialog selector = dialogo();
            CheckBoxList lista = buscar(selector, CheckBoxList.class);
            pulsar(selector, "Todas");
            assertTrue(enEdt(() -> lista.getChecked(0) && lista.getChecked(1) && lista.getChecked(2)));
            pulsar(selector, "Ninguna");
            // invokeAndWait makes sure B is ticked before Aceptar is pressed.
            EventQueue.invokeAndWait(() -> lista.setChecked(1, true));
            pulsar(selector, "Aceptar");

            // Accepting is expected to send a 112, taken here before the file and the grid are
            // checked.
            servidor.recibir("112");
            assertEquals(Arrays.asList("local=B"), Files.readAllLines(new File("ColasFavoritas.txt").toPath()));
            assertEquals(1, enEdt(() -> panel.tmUbac.getRowCount()));
            assertEquals("B", enEdt(() -> panel.tmUbac.getValueAt(0, 0)));

            servidor.enviar("114", "404x|A|Renta general|0|12|1|5|0|0|1", "404x|B|Registro|0|7|1|3|1|0|1", "404FIN_REGISTROS");
            // A fixed pause, because when the filter holds there is no change to wait for.
            Thread.sleep(300);
            assertEquals(1, enEdt(() -> panel.tmUbac.getRowCount()), "a new registry keeps the saved selection");
        }
    }
}
