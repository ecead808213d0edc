/*
 * Drives FormAsignacionCapacidades, opened from the local panel's Gestion Capacidades button, over
 * a connection to ServidorFalso. The first test ticks grid cells and checks the 108 lines sent,
 * then feeds a 108 and a 105 from the server and checks that the grid and the operator list
 * refresh while the selection is kept, and that Cerrar sends 112. The second test checks that
 * Nuevo operador refuses a blank code and sends a 114 with the code upper-cased.
 */
package administrador;

import static administrador.Arnes.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.EventQueue;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;

/** J11: capacity management in FormAsignacionCapacidades (108, 114, refresh on 105 and 108, 112 on closing). */
class CapacidadesTest {

    @Test
    void marcarCasillasEnvia108YElFormularioSeRefrescaCon105Y108() throws Exception {
        try (ServidorFalso servidor = new ServidorFalso()) {
            PanelServidor panel = conectarLocal(servidor);
            JDialog form = abrirGestion(panel);
            JList<?> lista = buscar(form, JList.class);
            JTable grid = buscar(form, JTable.class);
            // Index 1 selects the second operator, which the next assertion expects to be Luis Gil
            // with code OP2; his grid row 1 already has column 2 ticked.
            enEdt(() -> { lista.setSelectedIndex(1); return null; });
            assertEquals("Luis Gil (OP2)", enEdt(() -> lista.getSelectedValue()));
            assertEquals(true, enEdt(() -> grid.getValueAt(1, 2)));

            // Each tick sends the whole capacity line of OP2: the second 108 keeps the content of
            // the first and adds C at the end.
            enEdt(() -> { grid.setValueAt(true, 0, 2); return null; });
            assertEquals("108OP2|A0100-B1100|", servidor.recibir("108"));
            enEdt(() -> { grid.setValueAt(true, 2, 6); return null; });
            assertEquals("108OP2|A0100-B1100|C", servidor.recibir("108"));

            // The listener is added on the EDT before the server sends anything, so any model
            // event after the 108 counts and the wait ends on the first one.
            AtomicInteger refrescos = new AtomicInteger();
            enEdt(() -> { grid.getModel().addTableModelListener(e -> refrescos.incrementAndGet()); return null; });
            // A 108 from the server replaces the local ticks: with only B1100 the cells ticked at
            // row 0 column 2 and row 2 column 6 read false again.
            servidor.enviar("108OP2|B1100");
            esperar(() -> refrescos.get() > 0);
            assertEquals(false, enEdt(() -> grid.getValueAt(0, 2)));
            assertEquals(false, enEdt(() -> grid.getValueAt(2, 6)));

            // A 105 with a third operator grows the list to 3, yet the selected operator and his
            // ticked cell stay as they were.
            servidor.enviar("105x|OP3|Berta Ruiz|A|1|||x|28001");
            esperar(() -> enEdt(() -> lista.getModel().getSize()) == 3);
            assertEquals("Luis Gil (OP2)", enEdt(() -> lista.getSelectedValue()));
            assertEquals(true, enEdt(() -> grid.getValueAt(1, 2)));

            pulsar(form, "Cerrar");
            assertEquals("112", servidor.recibir("112"));
            assertFalse(form.isShowing());
            assertEquals(0, enEdt(() -> panel.tmTi.getRowCount()));
        }
    }

    @Test
    void nuevoOperadorEnvia114YRechazaElCodigoVacio() throws Exception {
        try (ServidorFalso servidor = new ServidorFalso()) {
            PanelServidor panel = conectarLocal(servidor);
            JDialog form = abrirGestion(panel);
            pulsar(form, "Nuevo operador");
            // Two spaces are refused as an empty code.
            responder("  ");
            assertEquals("El c\u00f3digo no puede estar vac\u00edo", mensaje());

            pulsar(form, "Nuevo operador");
            responder("op9");
            responder("Eva Sanz");
            JDialog centro = dialogo(JOptionPane.class);
            // The centre prompt comes prefilled with 28001, and the answer replaces it with 28002.
            assertEquals("28001", enEdt(() -> buscar(centro, JTextComponent.class).getText()));
            responder("28002");
            // The code typed as op9 arrives as OP9, followed by the name and the centre that was
            // answered.
            assertEquals("114OP9|Eva Sanz|28002", servidor.recibir("114"));
            pulsar(form, "Cerrar");
        }
    }

    /**
     * The click is queued with invokeLater so the test thread is not held by it; the wait then
     * reads panel.formCapacidades on the EDT until it is showing.
     */
    private static JDialog abrirGestion(PanelServidor panel) throws Exception {
        EventQueue.invokeLater(() -> boton(panel, "Gestion Capacidades").doClick());
        esperar(() -> enEdt(() -> panel.formCapacidades != null && panel.formCapacidades.isShowing()));
        return panel.formCapacidades;
    }
}
