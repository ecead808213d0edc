/*
 * Drives FormGestionCitas, opened by abrir from the local panel after the server adds a cita
 * previa queue D, through its three parts. The gaps panel asks with 117, fills from a 113 reply
 * and occupies marked gaps with 116. The generator editor checks its fields, asks for generation
 * with 115, and edits the GeneradorCitas rows that are then written to a ServidorSql on port 1433.
 * The range tab edits origin and destination queues and sends them with 128. The helpers build
 * today's timestamps, type into named fields, fill the editor, turn grid and SQL rows into
 * pipe-joined strings and switch tabs.
 */
package administrador;

import static administrador.Arnes.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.event.MouseEvent;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.grid.JGrid;

import org.junit.jupiter.api.Test;

import sqlserver.ServidorSql;

/** J12: appointment gaps per queue and shift, their generation, the SQL generators and the queue ranges. */
class GestionCitasTest {

    @Test
    void losHuecosSePidenSeMarcanYSeOcupan() throws Exception {
        try (ServidorFalso servidor = new ServidorFalso()) {
            FormGestionCitas form = abrir(servidor);
            pulsar(form, "Preguntar Huecos");
            assertEquals("117B|M", servidor.recibir("117"));
            // After the 117 for B and M, this 113 for the same pair fills the grid with two rows
            // whose free counts, 3 and 2, make the 5 available.
            servidor.enviar("113B|M|054003060002");
            JGrid grid = buscar(form, JGrid.class);
            esperar(() -> filas(grid).size() == 2);
            assertEquals(Arrays.asList("09:00|3|0|OCUPAR", "10:00|2|0|OCUPAR"), filas(grid));
            assertEquals("Citas disponibles: 5", enEdt(() -> etiqueta(form, "Citas")));
            // Each click on row 0's OCUPAR cell adds one mark to column 2, so two clicks give 2.
            pulsarCelda(grid, 0, 3, MouseEvent.BUTTON1);
            pulsarCelda(grid, 0, 3, MouseEvent.BUTTON1);
            assertEquals("09:00|3|2|OCUPAR", filas(grid).get(0));
            pulsar(form, "Ocupar Huecos");
            // After the Yes only row 0 is sent, as a 116 with today's 09:00 and 2; the next
            // message starting with 11 is the 117 that follows.
            pulsar(dialogo(), "Yes");
            assertEquals("116B|" + hoy("09:00") + "|2", servidor.recibir("11"));
            assertEquals("117B|M", servidor.recibir("11"), "a row without marks is not sent");
        }
    }

    @Test
    void lasMarcasDanLaVueltaYSinConfirmarNoSeEnvian() throws Exception {
        try (ServidorFalso servidor = new ServidorFalso()) {
            FormGestionCitas form = abrir(servidor);
            pulsar(form, "Preguntar Huecos");
            servidor.recibir("117");
            servidor.enviar("113B|M|054001060002");
            JGrid grid = buscar(form, JGrid.class);
            esperar(() -> filas(grid).size() == 2);
            // Row 0 has just 1 free, so its second click brings the marks back to 0; row 1,
            // selected and marked from the menu, gets all its 2 and a pink background.
            pulsarCelda(grid, 0, 3, MouseEvent.BUTTON1);
            pulsarCelda(grid, 0, 3, MouseEvent.BUTTON1);
            EventQueue.invokeAndWait(() -> grid.setRowSelectionInterval(1, 1));
            menu(grid, 1, "Marcar seleccion como ocupado");
            assertEquals(Arrays.asList("09:00|1|0|OCUPAR", "10:00|2|2|OCUPAR"), filas(grid));
            assertEquals(Color.PINK, enEdt(() -> grid.prepareRenderer(grid.getCellRenderer(1, 2), 1, 2).getBackground()));

            pulsar(form, "Ocupar Huecos");
            // The refused confirmation sends nothing, so the next message starting with 11 is the
            // 117 of the following ask.
            pulsar(dialogo(), "No");
            pulsar(form, "Preguntar Huecos");
            assertEquals("117B|M", servidor.recibir("11"), "a refused confirmation sends no 116");
        }
    }

    @Test
    void sinHuecosSeAvisaYLasRespuestasAjenasSeIgnoran() throws Exception {
        try (ServidorFalso servidor = new ServidorFalso()) {
            FormGestionCitas form = abrir(servidor);
            pulsar(form, "Preguntar Huecos");
            // This 113 for B and M gives a single row, 09:00 with 3 free.
            servidor.enviar("113B|M|054003");
            JGrid grid = buscar(form, JGrid.class);
            esperar(() -> filas(grid).size() == 1);
            // The replies for shift T and for queue D are dropped; only the B and M reply without
            // gaps raises the message.
            servidor.enviar("113B|T|060002", "113D|M|060002", "113B|M|sin huecos");
            // The grid still holds its row while the message dialog is open, and it empties, with
            // the available label, only afterwards.
            dialogo();
            assertEquals(Arrays.asList("09:00|3|0|OCUPAR"), filas(grid), "replies for another shift or queue are dropped");
            assertEquals("No hay citas disponibles para la cola y turno especificado", mensaje());
            esperar(() -> filas(grid).isEmpty());
            assertNull(enEdt(() -> etiqueta(form, "Citas disponibles")));
        }
    }

    @Test
    void generarCitasPideConfirmacionYEnvia115() throws Exception {
        try (ServidorFalso servidor = new ServidorFalso()) {
            FormGestionCitas form = abrir(servidor);
            // From 08:00 to 10:00 at 15 minutes there are 8 slots, and with 2 desks the
            // confirmation asks about 16 appointments.
            editor(form, "D Padron", "T", "08:00", "10:00", "15", "2");
            pulsar(form, "Generar Citas");
            JDialog confirmacion = dialogo();
            assertEquals("<html>\u00bf Desea crear  16  citas para la cola<br>- D Padron -<br> entre las 08:00 y las 10:00?</html>",
                    buscar(confirmacion, JOptionPane.class).getMessage());
            // The refused confirmation sends nothing; after puestos changes to 3, the confirmed
            // 115 carries D, T, today's times, 15 and 3.
            pulsar(confirmacion, "No");
            escribir(form, "edNumPuestos", "3");
            pulsar(form, "Generar Citas");
            pulsar(dialogo(), "Yes");
            assertEquals("115D|T|" + hoy("08:00") + "|" + hoy("10:00") + "|15|3", servidor.recibir("11"), "only the confirmed one is sent");
            assertEquals("117D|T", servidor.recibir("11"), "the upper panel follows the generated queue and shift");
        }
    }

    @Test
    void laGeneracionRechazaDatosIncompletosOIncoherentes() throws Exception {
        try (ServidorFalso servidor = new ServidorFalso()) {
            FormGestionCitas form = abrir(servidor);
            // Each invalid field is reported in turn, and each fix is committed before the next
            // attempt so only one check fails at a time.
            editor(form, "B Registro", "M", "08:00", "07:00", "15", "3");
            assertEquals("La hora final debe ser posterior a la inicial", generarYLeer(form));
            escribir(form, "edHoraFin", "10:00");
            escribir(form, "edDuracion", "0");
            assertEquals("Debe especificar la duraci\u00f3n de cada cita", generarYLeer(form));
            // 2.5 is not taken as a whole duration and gives the generic input error.
            escribir(form, "edDuracion", "2.5");
            assertEquals("Error en entrada de datos", generarYLeer(form));
            escribir(form, "edDuracion", "15");
            escribir(form, "edNumPuestos", "0");
            assertEquals("Debe especificar el n\u00famero de puestos", generarYLeer(form));
            // Clearing the start value last shows the missing-start message once all other fields
            // are valid.
            EventQueue.invokeAndWait(() -> ((JFormattedTextField) campo(form, "edHoraInicio")).setValue(null));
            assertEquals("Debe especificar la hora inicial", generarYLeer(form));
        }
    }

    @Test
    void losGeneradoresSeEditanYSeVuelcanEnSql() throws Exception {
        ServidorSql sql = new ServidorSql(1433);
        sql.iniciar();
        try (ServidorFalso servidor = new ServidorFalso()) {
            // COLAS_DEL_SQL sends queues P and R2 before the form opens, so the generators read
            // from SQL have their queues.
            FormGestionCitas form = abrir(servidor, COLAS_DEL_SQL);
            JTable tabla = pestana(form, 1);
            assertEquals(GENERADORES_DEL_SQL, filas(tabla));
            // Switching to tab 2 and back must bring back the editor and its dump button.
            pestana(form, 2);
            pestana(form, 1);
            assertTrue(enEdt(() -> boton(form, "Volcar datos al Servidor").isShowing()), "the editor and dump button are back");

            // Editing takes the selected row: row 0 shows P with M, row 1 R2 with T, and R2's
            // puestos then becomes 4.
            EventQueue.invokeAndWait(() -> tabla.setRowSelectionInterval(0, 0));
            menu(tabla, 0, "Editar seleccionado");
            assertEquals("P Cita previa general|M", colaYTurno(form), "the editor shows the generator's own queue and shift");
            EventQueue.invokeAndWait(() -> tabla.setRowSelectionInterval(1, 1));
            menu(tabla, 0, "Editar seleccionado");
            assertEquals("R2 Renta cita previa|T", colaYTurno(form), "the editor shows the generator's own queue and shift");
            escribir(form, "edNumPuestos", "4");
            pulsar(form, "Confirmar cambios");
            // A generator for D is added and then row 0, P, is deleted, leaving R2 with 4 and the
            // new D.
            menu(tabla, 0, "A\u00f1adir uno nuevo");
            editor(form, "D Padron", "M", "10:00", "12:00", "30", "1");
            pulsar(form, "Confirmar cambios");
            EventQueue.invokeAndWait(() -> tabla.setRowSelectionInterval(0, 0));
            menu(tabla, 0, "Eliminar seleccionado");
            List<String> vistas = filas(tabla);
            assertEquals(Arrays.asList("R2|T|16:00|19:30|15|4", "D|M|10:00|12:00|30|1"), vistas);

            try (Connection con = conectarSql()) {
                // The CHECK makes the D row, with duration 30, fail on insert, while R2's 15
                // passes; the message says the table is unchanged and enSql still returns the
                // original rows.
                con.createStatement().execute("ALTER TABLE GeneradorCitas ADD CONSTRAINT corta CHECK (duracion < 30)");
                pulsar(form, "Volcar datos al Servidor");
                assertEquals("ERROR al volcar los datos en la tabla GeneradorCitas\nLa tabla no se ha modificado", mensaje());
                assertEquals(GENERADORES_DEL_SQL, enSql(), "a failed insert leaves the table as it was");
                con.createStatement().execute("ALTER TABLE GeneradorCitas DROP CONSTRAINT corta");
            }
            // Without the constraint the dump succeeds, and the table holds the grid's rows,
            // compared after both are sorted.
            pulsar(form, "Volcar datos al Servidor");
            assertEquals("Modificacion realizada", mensaje());
            Collections.sort(vistas);
            assertEquals(vistas, enSql());
        } finally {
            sql.cerrar();
        }
    }

    @Test
    void confirmarSinEdicionActualizaLaColaOAnadeAunTrasCancelar() throws Exception {
        ServidorSql sql = new ServidorSql(1433);
        sql.iniciar();
        try (ServidorFalso servidor = new ServidorFalso()) {
            FormGestionCitas form = abrir(servidor, COLAS_DEL_SQL);
            JTable tabla = pestana(form, 1);
            // Confirming for R2, which already has a generator, with no row being edited, rewrites
            // R2's row in place.
            editor(form, "R2 Renta cita previa", "T", "17:00", "20:00", "15", "2");
            pulsar(form, "Confirmar cambios");
            assertEquals(2, filas(tabla).size(), "the queue's generator is updated, not repeated");
            assertEquals("R2|T|17:00|20:00|15|2", filas(tabla).get(1));

            // A blank row is added and row 0 selected; Cancelar edición removes only the blank
            // row.
            menu(tabla, 0, "A\u00f1adir uno nuevo");
            EventQueue.invokeAndWait(() -> tabla.setRowSelectionInterval(0, 0));
            pulsar(form, "Cancelar edici\u00f3n");
            assertEquals(Arrays.asList("P|M|09:00|14:00|10|3", "R2|T|17:00|20:00|15|2"), filas(tabla), "only the blank row goes");

            // A blank row left behind by editing another generator while it was new.
            menu(tabla, 0, "A\u00f1adir uno nuevo");
            EventQueue.invokeAndWait(() -> tabla.setRowSelectionInterval(0, 0));
            menu(tabla, 0, "Editar seleccionado");
            pulsar(form, "Confirmar cambios");
            editor(form, "D Padron", "M", "10:00", "12:00", "30", "1");
            pulsar(form, "Confirmar cambios");
            // D has no generator, so confirming it appends a new last row, while the blank row
            // left earlier is still in the table.
            List<String> filas = filas(tabla);
            assertEquals("D|M|10:00|12:00|30|1", filas.get(filas.size() - 1), "a queue without generator gets a new one");
            pulsar(form, "Volcar datos al Servidor");
            assertEquals("Modificacion realizada", mensaje());
            assertEquals(Arrays.asList("D|M|10:00|12:00|30|1", "P|M|09:00|14:00|10|3", "R2|T|17:00|20:00|15|2"), enSql(),
                    "the rows after the blank one are written too");
        } finally {
            sql.cerrar();
        }
    }

    @Test
    void losRangosDelServidorSeMuestranSeEditanYSeEnvianCon128() throws Exception {
        try (ServidorFalso servidor = new ServidorFalso()) {
            // 126B=D arrives before the form opens, so the range label shows D at once and the
            // range tab lists B to D.
            FormGestionCitas form = abrir(servidor, "126B=D");
            assertEquals("Cola en el rango D Padron", enEdt(() -> etiqueta(form, "Cola en el rango")), "shown as the form opens");
            JTable tabla = pestana(form, 2);
            AbstractButton confirmar = boton(form, "Confirmar");
            assertEquals(Arrays.asList("B Registro|D Padron"), filas(tabla));
            // Confirmar stays disabled while the list matches what the server sent.
            assertFalse(confirmar.isEnabled());

            // Adding B to B changes the destination of the existing B row; D to B is a new row.
            anadirRango(form, "B Registro", "B Registro");
            anadirRango(form, "D Padron", "B Registro");
            assertEquals(Arrays.asList("B Registro|B Registro", "D Padron|B Registro"), filas(tabla), "an origin already there changes its destination");
            assertTrue(confirmar.isEnabled());
            // Reiniciar brings back the server's list and disables Confirmar again.
            pulsar(form, "Reiniciar");
            assertEquals(Arrays.asList("B Registro|D Padron"), filas(tabla));
            assertFalse(confirmar.isEnabled());

            anadirRango(form, "D Padron", "B Registro");
            EventQueue.invokeAndWait(() -> tabla.setRowSelectionInterval(0, 0));
            // After row 0, the B row, is deleted, only D to B is sent in the 128 and Confirmar is
            // disabled again.
            menu(tabla, 0, "Eliminar");
            assertEquals(Arrays.asList("D Padron|B Registro"), filas(tabla));
            pulsar(form, "Confirmar");
            assertEquals("128D=B", servidor.recibir("128"));
            assertFalse(confirmar.isEnabled());
        }
    }

    /** The GeneradorCitas rows of stubs/sqlserver/esquema.sql, as the grid shows them. */
    private static final List<String> GENERADORES_DEL_SQL = Arrays.asList("P|M|09:00|14:00|10|3", "R2|T|16:00|19:30|15|2");

    /** The cita previa queues of the GeneradorCitas rows in stubs/sqlserver/esquema.sql. */
    private static final String[] COLAS_DEL_SQL = {"404x|P|Cita previa general|0|12|1|2|1|0|0", "404x|R2|Renta cita previa|0|9|1|5|1|0|0"};

    /** Connects the local panel, adds a second cita previa queue D and opens the form with its button. */
    private static FormGestionCitas abrir(ServidorFalso servidor, String... antes) throws Exception {
        PanelServidor panel = conectarLocal(servidor);
        // The extra lines are sent before queue D, so they reach the panel before the form can
        // open.
        servidor.enviar(antes);
        servidor.enviar("404x|D|Padron|0|1|1|3|1|0|1");
        // The wait needs queue D in the panel's collection so the form opens with it.
        esperar(() -> enEdt(() -> panel.getColeccionColas().get("D")) != null);
        pulsar(panel, "Gesti\u00f3n Citas");
        esperar(() -> panel.gestionCitas != null && panel.gestionCitas.isShowing());
        return panel.gestionCitas;
    }

    private static String hoy(String hora) {
        // Timestamp.toString gives the text the 115 and 116 lines are compared with; 08:00 becomes
        // today's date, 08:00:00.0.
        return Timestamp.valueOf(LocalDate.now() + " " + hora + ":00").toString();
    }

    /** Types into a field of the generator editor as the user does, committing the text. */
    private static void escribir(FormGestionCitas form, String nombre, String texto) throws Exception {
        enEdt(() -> {
            JFormattedTextField f = campo(form, nombre);
            f.setText(texto);
            // Without commitEdit the field's value would keep the old one while only the text
            // changed.
            f.commitEdit();
            return null;
        });
    }

    private static void editor(FormGestionCitas form, String cola, String turno, String inicio, String fin, String duracion, String puestos) throws Exception {
        // The combo items are selected by their shown text, such as D Padron and T.
        enEdt(() -> {
            ((JComboBox<?>) campo(form, "comboColas2")).setSelectedItem(cola);
            ((JComboBox<?>) campo(form, "comboTurno2")).setSelectedItem(turno);
            return null;
        });
        escribir(form, "edHoraInicio", inicio);
        escribir(form, "edHoraFin", fin);
        escribir(form, "edDuracion", duracion);
        escribir(form, "edNumPuestos", puestos);
    }

    private static Connection conectarSql() throws Exception {
        // The jTDS URL gives no port, so its default 1433 is used, the port the ServidorSql tests
        // start on.
        return DriverManager.getConnection("jdbc:jtds:sqlserver://127.0.0.1/ateneo;user=prueba;password=prueba");
    }

    /** The rows of GeneradorCitas in the SQL stand-in, as the grid shows them, sorted. */
    private static List<String> enSql() throws Exception {
        List<String> enSql = new ArrayList<>();
        try (Connection con = conectarSql(); ResultSet rs = con.createStatement().executeQuery("SELECT * FROM GeneradorCitas")) {
            // Only hours and minutes of the two timestamps are kept, matching the grid's format.
            SimpleDateFormat hm = new SimpleDateFormat("HH:mm");
            while (rs.next())
                enSql.add(rs.getString(1) + "|" + rs.getString(2) + "|" + hm.format(rs.getTimestamp(3)) + "|"
                        + hm.format(rs.getTimestamp(4)) + "|" + rs.getInt(5) + "|" + rs.getInt(6));
        }
        // Sorted so the comparison does not depend on the order the select returns rows in.
        Collections.sort(enSql);
        return enSql;
    }

    private static String colaYTurno(FormGestionCitas form) throws Exception {
        return enEdt(() -> ((JComboBox<?>) campo(form, "comboColas2")).getSelectedItem() + "|"
                + ((JComboBox<?>) campo(form, "comboTurno2")).getSelectedItem());
    }

    private static String generarYLeer(FormGestionCitas form) throws Exception {
        pulsar(form, "Generar Citas");
        return mensaje();
    }

    /**
     * Joins each row's cells with | through getValueAt, so values and order are those the table
     * shows.
     */
    private static List<String> filas(JTable tabla) throws Exception {
        return enEdt(() -> {
            List<String> filas = new ArrayList<>();
            for (int f = 0; f < tabla.getRowCount(); f++) {
                StringBuilder sb = new StringBuilder();
                for (int c = 0; c < tabla.getColumnCount(); c++)
                    sb.append(c == 0 ? "" : "|").append(tabla.getValueAt(f, c));
                filas.add(sb.toString());
            }
            return filas;
        });
    }

    /** Selects that tab as a click on it does and returns the table it shows. */
    private static JTable pestana(FormGestionCitas form, int indice) throws Exception {
        return enEdt(() -> {
            JTabbedPane pestanas = buscar(form, JTabbedPane.class);
            // Setting the index makes the same change as a click on the tab; the tab's component
            // is then searched for its JTable.
            pestanas.setSelectedIndex(indice);
            return buscar((Container) pestanas.getSelectedComponent(), JTable.class);
        });
    }

    private static void anadirRango(FormGestionCitas form, String origen, String destino) throws Exception {
        enEdt(() -> {
            ((JComboBox<?>) campo(form, "comboColasOrigen")).setSelectedItem(origen);
            ((JComboBox<?>) campo(form, "comboColasDestino")).setSelectedItem(destino);
            return null;
        });
        pulsar(form, "A\u00f1adir");
    }
}
