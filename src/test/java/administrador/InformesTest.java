/*
 * Drives the administrator client through ServidorFalso to check report windows: the Presentes
 * list and its export, notifications opened as a tab-separated sheet, the "No hay datos" paths for
 * short replies, alert times per queue and the appointment counter. Most tests connect with
 * conectarLocal, trigger a menu, check the request code the server receives, then feed a reply and
 * inspect the resulting window or message. Exports are checked through a shared log file. abierto
 * reads only what was appended after a recorded length, so a test must capture LOG.length() before
 * the action that opens the file.
 */
package administrador;

import static administrador.Arnes.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JTable;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import administrador.datos.RegistroMesa;

/** J17, J18, J19, J20: presentes, notifications, alert times and the appointment counter. */
class InformesTest {

    /**
     * The path comes from the ORDENES_WINDOWS_LOG environment variable and defaults to
     * ordenes-windows.log in the working directory. The file is only read here and never
     * truncated, so tests compare against its length taken before each action.
     */
    static final File LOG = new File(System.getenv().getOrDefault("ORDENES_WINDOWS_LOG", "ordenes-windows.log"));

    @AfterEach
    void cerrarVentanas() throws Exception {
        // Windows left open by one test are disposed so they do not remain for the tests that
        // follow.
        desecharVentanas();
    }

    @Test
    void losPresentesSeListanYSeExportanAUnaHojaTabulada() throws Exception {
        try (ServidorFalso servidor = new ServidorFalso()) {
            conectarLocal(servidor);
            menu("Presentes");
            // Opening the menu must send code 127 followed by a space and no other payload.
            assertEquals("127 ", servidor.recibir("127"));
            // The 125 reply separates records with "!#" and fields with "|". The first field of
            // each record becomes the Orden column.
            servidor.enviar("1251|A|A-12|12345678Z|Ana Perez|09:30|09:05!#2|B|B-7|X1234567L|Luis Gil|09:45|09:10");
            FormPresentes form = ventana(FormPresentes.class);
            assertEquals(Arrays.asList(
                    Arrays.asList("1", "A", "A-12", "12345678Z", "Ana Perez", "09:30", "09:05"),
                    Arrays.asList("2", "B", "B-7", "X1234567L", "Luis Gil", "09:45", "09:10")), filas(buscar(form, JTable.class)));

            // The length is taken before pressing Exportar so abierto sees only the log output of
            // this export.
            long antes = LOG.length();
            pulsar(form, "Exportar");
            // The sheet has a header row and one line per table row, and every cell is followed by
            // a tab, including the last.
            assertEquals("Orden\tCola\tNumero\tIden.Fis\tNombre\tHoraCalculada\tHoraPresente\t\n"
                    + "1\tA\tA-12\t12345678Z\tAna Perez\t09:30\t09:05\t\n"
                    + "2\tB\tB-7\tX1234567L\tLuis Gil\t09:45\t09:10\t\n", abierto(antes, ".xls", "Luis Gil\t09:45\t09:10\t\n"));
        }
    }

    @Test
    void lasNotificacionesSeAbrenComoHojaTabulada() throws Exception {
        try (ServidorFalso servidor = new ServidorFalso()) {
            conectarLocal(servidor);
            // The length is captured before the menu because the reply alone, with no further
            // click, leads to the file being opened.
            long antes = LOG.length();
            menu("Notificaciones");
            assertEquals("126 ", servidor.recibir("126"));
            // The 124 reply uses "#" between records. The slashes in the date field come out as
            // dots in the sheet.
            servidor.enviar("1241|A|A-12|12345678Z|Ana Perez|17/12/2026 09:30#2|B|B-7|X1234567L|Luis Gil|17/12/2026 09:45");
            // Unlike the Presentes export, the header cells are padded with spaces and the lines
            // carry no trailing tab.
            assertEquals("Orden\t Cola \tNumero\t Nif \tNombre\t Hora \n"
                    + "1\tA\tA-12\t12345678Z\tAna Perez\t17.12.2026 09:30\n"
                    + "2\tB\tB-7\tX1234567L\tLuis Gil\t17.12.2026 09:45\n", abierto(antes, ".XLS", "Luis Gil\t17.12.2026 09:45\n"));
        }
    }

    @Test
    void conRespuestasCortasSeAvisaDeQueNoHayDatos() throws Exception {
        try (ServidorFalso servidor = new ServidorFalso()) {
            conectarLocal(servidor);
            // Bare text after codes 124 and 125 yields no records. For 124 this shows a message
            // box; for 125 it shows a label, disables Exportar and leaves the table empty.
            servidor.enviar("124sin nada");
            assertEquals("No hay datos", mensaje());
            servidor.enviar("125sin nada");
            FormPresentes form = ventana(FormPresentes.class);
            assertEquals("No hay datos", etiqueta(form, "No hay"));
            assertFalse(boton(form, "Exportar").isEnabled());
            assertEquals(0, filas(buscar(form, JTable.class)).size());
        }
    }

    @Test
    void losTiemposDeAvisoSeListanEnMinutosPorCola() throws Exception {
        // Saved alert times are read from TiemposColas.bin in the working directory as a
        // serialized map from queue to seconds. The finally block deletes the file so later tests
        // start without saved times.
        File guardados = new File("TiemposColas.bin");
        HashMap<String, Integer> segundos = new HashMap<>();
        segundos.put("A", 300);
        segundos.put("B", 1230);
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(guardados))) {
            out.writeObject(segundos);
        }
        // Queues missing from the map fall back to this default of 600 seconds. Times are shown in
        // minutes: A gives 300/60 = 5, B gives 1230/60 = 20.5, shown as 20, and C, which is
        // absent, gives 600/60 = 10.
        Configuracion.instanciaUnica().tiempoAlerta = 600;
        try (ServidorFalso servidor = new ServidorFalso()) {
            conectarLocal(servidor);
            menu("Tiempos de aviso");
            FormInformacionTiemposAviso form = ventana(FormInformacionTiemposAviso.class);
            assertEquals(Arrays.asList(
                    Arrays.asList("A", "Renta general", "5"),
                    Arrays.asList("B", "Registro", "20"),
                    Arrays.asList("C", "Informacion", "10")), filas(form.tabla));
        } finally {
            guardados.delete();
        }
    }

    @Test
    void elContadorSumaLosUltimosTiquesYLasCitasDeLasMesas() throws Exception {
        try (ServidorFalso servidor = new ServidorFalso()) {
            PanelServidor panel = conectarLocal(servidor);
            // The M2 desk line built by ServidorFalso.mesa is sent with its "|28001|4|" segment
            // replaced by "|28001|9|", which changes the appointment count to 9.
            servidor.enviar("102" + ServidorFalso.mesa("M2", "OP2", "2", "B").replace("|28001|4|", "|28001|9|"));
            // The panel keys this record as M2D. Polling on the EDT until numeroCitas reads 9
            // ensures the update is applied before the counter opens.
            esperar(() -> enEdt(() -> ((RegistroMesa) panel.colMesas.get("M2D")).numeroCitas) == 9);
            menu("Contador de citas");
            // The counter is HTML with non-breaking spaces for alignment. The appointment total of
            // 13 includes the 9 set for M2 above.
            assertEquals("<html><U>Resumen de citas tratadas</U><BR><BR>Tiques emitidos:&nbsp;&nbsp;&nbsp;22<BR>"
                    + "Citas atendidas:&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;13", mensaje());
        }
    }

    /**
     * Waits for the rundll32 stand-in to log, after that log length, the opening of a file with that
     * extension, and returns the first lines it logged of the file, which must exist.
     */
    private static String abierto(long antes, String extension, String ultimaLinea) throws Exception {
        // Holds the latest log tail so the text computed inside the polling lambda is still
        // available after polling ends.
        AtomicReference<String> nuevo = new AtomicReference<>("");
        esperar(() -> {
            // A missing log counts as empty content.
            byte[] todo = LOG.exists() ? Files.readAllBytes(LOG.toPath()) : new byte[0];
            // Only the bytes after the earlier length are decoded. Polling stops once that tail
            // ends with the expected last line, so a partly written export is never compared.
            nuevo.set(new String(todo, (int) antes, todo.length - (int) antes, StandardCharsets.UTF_8));
            return nuevo.get().endsWith(ultimaLinea);
        });
        // The opening line has the form "rundll32: abrir <path>". The captured path must end with
        // the expected extension, with the same case, and must name an existing file.
        Matcher m = Pattern.compile("rundll32: abrir (.*)\n").matcher(nuevo.get());
        assertTrue(m.find(), nuevo.get());
        assertTrue(m.group(1).endsWith(extension) && new File(m.group(1)).isFile(), m.group(1));
        // The returned text is everything logged after the opening line.
        return nuevo.get().substring(m.end());
    }

    /**
     * Every cell is read from the model rather than the view, on the EDT, so column reordering or
     * sorting in the table does not change the result.
     */
    private static List<List<Object>> filas(JTable tabla) throws Exception {
        return enEdt(() -> {
            List<List<Object>> filas = new ArrayList<>();
            for (int f = 0; f < tabla.getModel().getRowCount(); f++) {
                List<Object> fila = new ArrayList<>();
                for (int c = 0; c < tabla.getModel().getColumnCount(); c++) fila.add(tabla.getModel().getValueAt(f, c));
                filas.add(fila);
            }
            return filas;
        });
    }
}
