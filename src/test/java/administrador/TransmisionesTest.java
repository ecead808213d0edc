/*
 * These tests cover FormTransmisiones in a panel connected to a ServidorFalso. The listed rows are
 * expected to come from the ServidorSql started on port 1433 before each test and closed after it.
 * Each test opens the form from the menu and checks its tabs and table through the Arnes helpers
 * and the helpers below. Repeat requests are confirmed in a dialog, and only the confirmed one
 * must reach the fake server as a 110 or 111 line. A panel on another server must show only the
 * list and detail tabs.
 */
package administrador;

import static administrador.Arnes.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Container;
import java.awt.EventQueue;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTable;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.toedter.calendar.JDateChooser;

import administrador.utiles.Global;
import sqlserver.ServidorSql;

/** J21: the received and sent transmissions of the last 7 days and the requests to repeat them. */
class TransmisionesTest {

    ServidorSql sql;

    @BeforeEach
    void arrancarSql() throws Exception {
        // The SQL server is started again for each test, on a fixed port. pararSql must close it,
        // or the next test could not bind that port.
        sql = new ServidorSql(1433);
        sql.iniciar();
    }

    @AfterEach
    void pararSql() {
        sql.cerrar();
    }

    @Test
    void lasRecibidasSeListanSeRecorrenYSePideRepetirLaRecepcion() throws Exception {
        try (ServidorFalso servidor = new ServidorFalso()) {
            conectarLocal(servidor);
            FormTransmisiones form = abrirDesdeMenu("Transmisiones recibidas", FormTransmisiones.class);
            assertEquals("Visor Transmisiones Recibidas", form.getTitle());
            JTabbedPane pestanas = buscar(form, JTabbedPane.class);
            // The third tab title ends with a space, and the comparison is exact.
            assertEquals(Arrays.asList("Lista", "Detalle", "Repetir Recepcion "), titulos(pestanas));
            JTable lista = buscar(form, JTable.class);
            // The detalle column is read by name, in the order the table shows its rows.
            assertEquals(Arrays.asList("Recibidas 42 citas previas", "Tiempo de espera agotado", "Recibidas 37 citas previas"),
                    columna(lista, "detalle"));

            // Selecting the second row before switching to Detalle makes the detail tab start at
            // "2 de 3".
            EventQueue.invokeAndWait(() -> {
                lista.setRowSelectionInterval(1, 1);
                pestanas.setSelectedIndex(1);
            });
            assertEquals("2 de 3 Tiempo de espera agotado", detalle(form));
            AbstractButton siguiente = campo(form, "jSiguiente"), anterior = campo(form, "jAnterior");
            pulsarBoton(siguiente);
            assertEquals("3 de 3 Recibidas 37 citas previas", detalle(form));
            // On the last record Siguiente is off; after going back twice to the first, Anterior
            // is off.
            assertFalse(siguiente.isEnabled());
            pulsarBoton(anterior);
            pulsarBoton(anterior);
            assertEquals("1 de 3 Recibidas 42 citas previas", detalle(form));
            assertFalse(anterior.isEnabled());

            EventQueue.invokeAndWait(() -> pestanas.setSelectedIndex(2));
            pulsar(form, "Recibir");
            pulsar(dialogo(), "Yes");
            // recibir("11") also matches a 110 line, so the full equality is what shows that a
            // reception repeat was requested.
            assertEquals("111", servidor.recibir("11"));
        }
    }

    @Test
    void laRepeticionDelEnvioExigeDesdeNoPosteriorAHastaYConfirmacion() throws Exception {
        try (ServidorFalso servidor = new ServidorFalso()) {
            conectarLocal(servidor);
            FormTransmisiones form = abrirDesdeMenu("Transmisiones enviadas", FormTransmisiones.class);
            JTabbedPane pestanas = buscar(form, JTabbedPane.class);
            assertEquals(Arrays.asList("Lista", "Detalle", "Repetir Envio Transmision"), titulos(pestanas));
            assertEquals(Arrays.asList("Enviados 310 registros", "Enviados 287 registros"), columna(buscar(form, JTable.class), "detalle"));
            EventQueue.invokeAndWait(() -> pestanas.setSelectedIndex(2));
            JDateChooser desde = campo(form, "fecha1");
            LocalDate hoy = LocalDate.now(), ayer = hoy.minusDays(1);

            // Hasta is expected to start at yesterday. A Desde of today is therefore later than it
            // and refused with a message.
            elegir(desde, hoy);
            pulsar(form, "Enviar");
            assertEquals("La fecha 'Desde' debe ser inferior o igual a la fecha 'Hasta'", mensaje());

            // Desde set to yesterday equals Hasta and is accepted, bringing up the confirmation
            // dialog.
            elegir(desde, ayer);
            pulsar(form, "Enviar");
            JDialog confirmacion = dialogo();
            assertEquals("REPETICI\u00d3N ENVIO", confirmacion.getTitle(), "the same day in both is accepted");
            // Answering No cancels the request, so nothing is sent.
            pulsar(confirmacion, "No");

            elegir(desde, hoy.minusDays(3));
            pulsar(form, "Enviar");
            pulsar(dialogo(), "Yes");
            DateTimeFormatter dma = DateTimeFormatter.ofPattern("dd/MM/yyyy");
            // The line puts Hasta before Desde: with Desde three days ago, it is "110" plus
            // yesterday and the date three days ago, both as dd/MM/yyyy. Any earlier send would be
            // returned first here.
            assertEquals("110" + ayer.format(dma) + "|" + hoy.minusDays(3).format(dma), servidor.recibir("11"),
                    "neither the refused nor the cancelled request is sent");
        }
    }

    @Test
    void enOtroServidorSoloHayListaYDetalle() throws Exception {
        try (ServidorFalso servidor = new ServidorFalso()) {
            // The local panel is configured for this port but never connects. The single accept
            // below therefore serves the new, non-local panel.
            configurar(servidor.puerto());
            PanelBase local = abrirPrincipal().panelSeleccionado;
            EventQueue.invokeLater(Global.principal::nuevoServidor);
            responder("127.0.0.1:" + servidor.puerto());
            // The wait lasts until nuevoServidor has added and selected a new panel.
            esperar(() -> Global.principal.panelSeleccionado != local);
            PanelServidor otro = (PanelServidor) Global.principal.panelSeleccionado;
            assertFalse(otro.soyLocal);
            EventQueue.invokeLater(otro::pulsadoConectar);
            servidor.aceptarConDatos();
            // The panel is expected to become active once the handshake data has been processed.
            esperar(() -> otro.activo);
            FormTransmisiones form = abrirDesdeMenu("Transmisiones recibidas", FormTransmisiones.class);
            assertEquals(Arrays.asList("Lista", "Detalle"), titulos(buscar(form, JTabbedPane.class)));
        }
    }

    private static List<String> titulos(JTabbedPane pestanas) throws Exception {
        return enEdt(() -> {
            List<String> t = new ArrayList<>();
            for (int i = 0; i < pestanas.getTabCount(); i++) t.add(pestanas.getTitleAt(i));
            return t;
        });
    }

    private static List<String> columna(JTable tabla, String nombre) throws Exception {
        return enEdt(() -> {
            List<String> valores = new ArrayList<>();
            int c = tabla.getColumnModel().getColumnIndex(nombre);
            for (int f = 0; f < tabla.getRowCount(); f++) valores.add(String.valueOf(tabla.getValueAt(f, c)));
            return valores;
        });
    }

    /** The "n de m" label and the detalle field of the record shown in the detail tab. */
    private static String detalle(FormTransmisiones form) throws Exception {
        // The table inside the selected tab is searched for the row whose first column is
        // "detalle". If no such row exists, the value reads "null".
        return enEdt(() -> {
            JTable ficha = buscar((Container) buscar(form, JTabbedPane.class).getSelectedComponent(), JTable.class);
            String valor = null;
            for (int f = 0; f < ficha.getRowCount(); f++)
                if ("detalle".equals(ficha.getValueAt(f, 0))) valor = String.valueOf(ficha.getValueAt(f, 1));
            return ((JLabel) campo(form, "LRegistros")).getText() + " " + valor;
        });
    }

    private static void pulsarBoton(AbstractButton b) throws Exception {
        // The button is checked for being enabled first, because a click on a disabled button
        // would do nothing and could hide a failure.
        assertTrue(b.isEnabled());
        EventQueue.invokeAndWait(b::doClick);
    }
}
