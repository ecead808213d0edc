/*
 * Checks how the administrator client sends and receives messages through ServidorFalso. Outgoing
 * messages are typed into a dialog's text area, with each line break sent as "#". The codes are
 * 120 for a desk, 121 for gestores, 123 for all operators and 125 once per chosen administrator.
 * Incoming 120 messages appear in an option pane titled by sender type, and for some senders a 122
 * line with the sender id confirms reading. aviso waits for exactly one pane, reads it and closes
 * it, so each pane must be consumed before the next is expected.
 */
package administrador;

import static administrador.Arnes.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.checkbox.CheckBoxList;
import javax.swing.grid.JGrid;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;


/** J5, J6, J7: messages to desks, operators, gestores and administrators, and messages received. */
class MensajesTest {

    @AfterEach
    void cerrarVentanas() throws Exception {
        // One test switches recibirMensajesAutoservicio off on the shared configuration instance.
        // It is switched back on here so the following tests start with it enabled.
        Configuracion.instanciaUnica().recibirMensajesAutoservicio = true;
        desecharVentanas();
    }

    @Test
    void elMensajeALaMesaSaleConLosSaltosComoAlmohadillaYSeConfirmaSuRecepcion() throws Exception {
        try (ServidorFalso servidor = new ServidorFalso()) {
            PanelServidor panel = conectarLocal(servidor);
            // The message is reached from the desk's context menu in the desks grid, not from the
            // main menu.
            menuDeMesa(panel, "M2", "Enviar mensaje a la mesa");
            JDialog dlg = dialogo();
            assertEquals("Mensaje a la mesa M2", dlg.getTitle());
            escribir(dlg, "Hola\nque tal");
            pulsar(dlg, "Enviar");
            // The format is 120, the sender id, "|", the desk, "|", then the text with each line
            // break replaced by "#".
            assertEquals("120administrador1|M2|Hola#que tal", servidor.recibir("120"));
            // A 122 line naming the desk produces the uppercase receipt notice.
            servidor.enviar("122M2");
            assertEquals("EL MENSAJE HA SIDO RECIBIDO", mensaje());
        }
    }

    @Test
    void losMenusAvisanATodosLosOperadoresYALosGestoresSinEnviarTextoVacioNiCancelado() throws Exception {
        try (ServidorFalso servidor = new ServidorFalso()) {
            conectarLocal(servidor);
            menu("Mensaje a todos los operadores");
            JDialog vacio = dialogo();
            assertEquals("Mensaje a los TODOS los operadores", vacio.getTitle());
            // Text made only of spaces and line breaks counts as empty, so a warning is shown and
            // nothing is sent.
            escribir(vacio, "  \n ");
            pulsar(vacio, "Enviar");
            assertEquals("Mensaje sin texto.\nNo se enviar\u00e1.", aviso()[1]);
            // The dialog closes once the warning is dismissed, so the next menu opens a fresh
            // dialog.
            esperar(() -> !vacio.isShowing());

            menu("Mensaje a los gestores");
            JDialog dlg = dialogo();
            escribir(dlg, "No sale");
            // Cancelling sends nothing. That is why the next line received with prefix 12 must be
            // the operators message.
            pulsar(dlg, "Cancelar");

            menu("Mensaje a todos los operadores");
            escribir(dialogo(), "Cierre a las 14");
            pulsar(dialogo(), "Enviar");
            assertEquals("123administrador1|operadores|Cierre a las 14", servidor.recibir("12"));

            menu("Mensaje a los gestores");
            dlg = dialogo();
            assertEquals("Mensaje a los Gestores", dlg.getTitle());
            escribir(dlg, "Revisen\nla cola B");
            pulsar(dlg, "Enviar");
            assertEquals("121administrador1|gestores|Revisen#la cola B", servidor.recibir("12"));
        }
    }

    @Test
    void elMensajeDeUnaMesaSeMuestraYSeConfirmaSuLectura() throws Exception {
        try (ServidorFalso servidor = new ServidorFalso()) {
            conectarLocal(servidor);
            servidor.enviar("120M1|OP1|Necesito ayuda#con un NIF");
            // The incoming line names the desk and the operator code. The pane shows the
            // operator's name from the client's desk data, followed by the text with "#" turned
            // back into line breaks.
            assertArrayEquals(new String[] {"Mensaje desde la mesa M1", "-- Mensaje de Ana Lopez --\nNecesito ayuda\ncon un NIF\n"}, aviso());
            // Reading is confirmed with 122 plus the sender id, here the desk.
            assertEquals("122M1", servidor.recibir("122"));
        }
    }

    @Test
    void servidorGestorAutoservicioYAdministradoresTienenSuTituloYSoloSeConfirmaAQuienEspera() throws Exception {
        try (ServidorFalso servidor = new ServidorFalso()) {
            conectarLocal(servidor);
            // The sender id chooses the title. The servidor message gets no confirmation, since
            // the first 122 received afterwards is gestor5's.
            servidor.enviar("120servidor|servidor|Parada a las 15");
            assertArrayEquals(new String[] {"ATENCI\u00d3N: MENSAJE DEL SERVIDOR", "Parada a las 15\n"}, aviso());
            servidor.enviar("120gestor5|Marta|Abran la B");
            assertArrayEquals(new String[] {"Mensaje desde el gestor Marta", "Abran la B\n"}, aviso());
            assertEquals("122gestor5", servidor.recibir("122"));
            // An administrator id ending in noretorno gets no 122 line: the next confirmation
            // received is the autoServicio one. administrador3 below does get one.
            servidor.enviar("120administradornoretorno|Pepe Sanz|A todos");
            assertArrayEquals(new String[] {"Mensaje de Administrador ", "Origen: Pepe Sanz\n\nA todos\n"}, aviso());
            servidor.enviar("120autoServicio|kiosco|Sin papel");
            assertArrayEquals(new String[] {"AVISO DESDE EL AUTOSERVICIO", "Sin papel\n"}, aviso());
            assertEquals("122autoServicio", servidor.recibir("122"));
            servidor.enviar("120administrador3|Pepe Sanz|Solo a ti");
            assertArrayEquals(new String[] {"Mensaje de Administrador ", "Origen: Pepe Sanz\n\nSolo a ti\n"}, aviso());
            assertEquals("122administrador3", servidor.recibir("122"));
        }
    }

    @Test
    void seIgnoranMesasSinOperadorValidoYLoQueLaConfiguracionNoQuiereRecibir() throws Exception {
        try (ServidorFalso servidor = new ServidorFalso()) {
            conectarLocal(servidor);
            Configuracion conf = Configuracion.instanciaUnica();
            conf.recibirMensajesAutoservicio = false;
            // Only the last of these five lines may produce a pane, because aviso fails if more
            // than one is showing. The M9, M8 and autoServicio messages must therefore be ignored,
            // the last because recibirMensajesAutoservicio is off.
            servidor.enviar("105x|OP3|Eva Ruiz|Z|1|||x|28001",
                    "120M9|OP3|Sin capacidad valida",
                    "120M8|OPX|Operador desconocido",
                    "120autoServicio|kiosco|Sin papel",
                    "120M2|OP2|Visible");
            assertArrayEquals(new String[] {"Mensaje desde la mesa M2", "-- Mensaje de Luis Gil --\nVisible\n"}, aviso());
            assertEquals("122M2", servidor.recibir("122"));

            // With recibirMensajes off, gestor and desk messages are ignored, but an administrator
            // message still shows and is confirmed.
            conf.recibirMensajes = false;
            servidor.enviar("120gestor5|Marta|No llega", "120M1|OP1|No llega", "120administrador3|Pepe Sanz|Llega");
            assertArrayEquals(new String[] {"Mensaje de Administrador ", "Origen: Pepe Sanz\n\nLlega\n"}, aviso());
            assertEquals("122administrador3", servidor.recibir("122"));
        }
    }

    @Test
    void elMensajeAVariosAdministradoresSaleUnoPorDestinatarioSinRetorno() throws Exception {
        try (ServidorFalso servidor = new ServidorFalso()) {
            conectarLocal(servidor);
            menu("Mensaje a administradores");
            // Opening the form first requests the administrators list with code 124 and payload 1.
            assertEquals("1241", servidor.recibir("124"));
            // The 123 reply separates names with a middle dot, U+00B7.
            servidor.enviar("123Pepe Sanz\u00b7Juan Mora\u00b7Ana Gil");
            JDialog form = dialogo();
            CheckBoxList lista = buscar(form, CheckBoxList.class);
            assertEquals(Arrays.asList("Pepe Sanz", "Juan Mora", "Ana Gil"), filas(lista));
            marcar(lista, 0);
            marcar(lista, 2);
            escribir(form, "Reunion\na las 9");
            pulsar(form, "Enviar");
            // One 125 line is sent per checked name, in list order. With more than one recipient
            // the second field is noretorno, and "|Prueba" follows the text.
            assertEquals("125Pepe Sanz|noretorno|Reunion#a las 9|Prueba", servidor.recibir("125"));
            assertEquals("125Ana Gil|noretorno|Reunion#a las 9|Prueba", servidor.recibir("125"));
        }
    }

    @Test
    void sinAdministradoresDestinatariosOTextoNoSeEnviaYUnoSoloLlevaElRetorno() throws Exception {
        try (ServidorFalso servidor = new ServidorFalso()) {
            conectarLocal(servidor);
            // An empty 123 reply shows a message and opens no form.
            servidor.enviar("123");
            assertEquals("No hay administradores que puedan recibir mensajes", mensaje());

            servidor.enviar("123Pepe Sanz\u00b7Juan Mora");
            JDialog form = dialogo();
            CheckBoxList lista = buscar(form, CheckBoxList.class);
            // Sending with nothing checked shows a warning and sends nothing.
            pulsar(form, "Enviar");
            assertEquals("No se han marcado destinatarios.\nEl mensaje no se enviar\u00e1.", aviso()[1]);
            marcar(lista, 1);
            escribir(form, " \n");
            pulsar(form, "Enviar");
            assertEquals("Mensaje sin texto.\nNo se enviar\u00e1.", aviso()[1]);
            // Warnings leave the form open, so the user can correct it and send again.
            assertTrue(form.isShowing());
            escribir(form, "Hola");
            pulsar(form, "Enviar");
            // With a single recipient, the second field is 1 instead of noretorno.
            assertEquals("125Juan Mora|1|Hola|Prueba", servidor.recibir("125"));
        }
    }

    /** Right-clicks the desk's row in the desks grid and clicks that item of the popup. */
    private static void menuDeMesa(PanelServidor panel, String mesa, String opcion) throws Exception {
        JTable grid = enEdt(() -> buscar(panel, JGrid.class));
        int fila = enEdt(() -> {
            // Column 2 holds the desk id. If several rows match, the last one wins; if none does,
            // -1 is passed on.
            int f = -1;
            for (int i = 0; i < grid.getRowCount(); i++)
                if (mesa.equals(grid.getValueAt(i, 2))) f = i;
            return f;
        });
        menu(grid, fila, opcion);
    }

    private static void escribir(JDialog dlg, String texto) throws Exception {
        enEdt(() -> {
            // Replaces the text of the first text area found in the dialog, on the EDT.
            buscar(dlg, JTextArea.class).setText(texto);
            return null;
        });
    }

    private static List<String> filas(JList<?> lista) throws Exception {
        return enEdt(() -> {
            List<String> filas = new ArrayList<>();
            // Entries are converted with String.valueOf, so the comparison is on their text.
            for (int i = 0; i < lista.getModel().getSize(); i++) filas.add(String.valueOf(lista.getModel().getElementAt(i)));
            return filas;
        });
    }

    /** Clicks the row of the check box list as the user does. */
    private static void marcar(CheckBoxList lista, int fila) throws Exception {
        enEdt(() -> {
            Rectangle r = lista.getCellBounds(fila, fila);
            // A real MOUSE_CLICKED event, 5 pixels from the row's left edge at mid-height, goes
            // through the list's own mouse handling rather than setting the selection directly.
            lista.dispatchEvent(new MouseEvent(lista, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
                    r.x + 5, r.y + r.height / 2, 1, false, MouseEvent.BUTTON1));
            return null;
        });
    }

    /** Title and text of the only option pane showing, even over another modal dialog; it is then closed. */
    private static String[] aviso() throws Exception {
        // The pause gives a second pane time to appear, so the count check below catches extra
        // messages.
        esperar(() -> !avisos().isEmpty());
        Thread.sleep(200);
        List<JDialog> avisos = avisos();
        assertEquals(1, avisos.size(), "messages showing");
        JDialog d = avisos.get(0);
        String[] aviso = enEdt(() -> new String[] {d.getTitle(), String.valueOf(buscar(d, JOptionPane.class).getMessage())});
        pulsar(d, null);
        // Waiting until the pane is gone stops the next call from counting it again.
        esperar(() -> !d.isShowing());
        return aviso;
    }

    private static List<JDialog> avisos() throws Exception {
        return enEdt(() -> {
            List<JDialog> avisos = new ArrayList<>();
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && w.isShowing() && buscar((JDialog) w, JOptionPane.class) != null)
                    avisos.add((JDialog) w);
            return avisos;
        });
    }
}
