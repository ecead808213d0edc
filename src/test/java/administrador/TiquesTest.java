/*
 * These tests cover the ticket and NIF lookup. A menu entry asks for a ticket or a NIF, and the
 * normalised value goes to the fake server as a 107 line, or as a 106 line for a NIF's history.
 * The 111 or 112 reply holds records joined by "##" and opens a FormInformacionTiket, whose labels
 * and buttons are then checked. Notes are requested with a 131 line and arrive as 127 lines of the
 * form NIF##id##RTF. They are written to Notas/NIF_id.rtf and shown in a FormVerFichero. After
 * each test the singleton's candidate scripts are cleared and all windows are disposed, so that
 * neither carries into the next test.
 */
package administrador;

import static administrador.Arnes.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;


/** J13, J14, J15, J16: ticket information, its notes, candidate scripts and a NIF's history. */
class TiquesTest {

    /**
     * HOY has today's date, so a record with it counts as today's ticket. ANTES is a past date, so
     * such a record appears under "OPERACIONES DE DIAS ANTERIORES".
     */
    static final String HOY = LocalDate.now() + " 12:00:00";
    static final String ANTES = "2020-03-10 10:00:00";

    @AfterEach
    void cerrarVentanas() throws Exception {
        // Configuracion is a singleton shared by every test. A script left in it would make the
        // ficha's menu bar visible in later tests.
        Configuracion.instanciaUnica().scriptsCandidato.clear();
        desecharVentanas();
    }

    @Test
    void unTiqueCortoSeNormalizaYLaFichaRecorreSusRegistros() throws Exception {
        try (ServidorFalso servidor = new ServidorFalso()) {
            conectarLocal(servidor);
            menu("Informaci\u00f3n de tique / NIF");
            // " a12 " is expected to be trimmed, upper-cased and split with a hyphen, giving A-12.
            responder(" a12 ");
            assertEquals("107A-12", servidor.recibir("107"));
            // Two records are sent, today's first. The ficha opens on it, showing position 1:2.
            servidor.enviar("111" + registro(101, HOY, "P", "A-12", "S1") + "##" + registro(87, ANTES, "F", "A-3", "N1"));
            FormInformacionTiket ficha = ventana(FormInformacionTiket.class);
            assertTrue(textos(ficha).containsAll(Arrays.asList("TIQUE: A-12", "1:2", "Presente", "Ana Perez", "12345678Z",
                    "A Renta general", "12:00:00", "M1", "OP1")), textos(ficha).toString());
            // On the first record Anterior is off, while Siguiente and Ver Notas are on.
            assertEquals("[false, true, true]", activos(ficha));
            // With no candidate scripts configured, the menu bar stays hidden.
            assertFalse(ficha.getJMenuBar().isVisible());

            pulsar(ficha, "Siguiente");
            // Status F is shown as "Finalizado con productos", and the past date is shown as
            // day/month/year.
            assertTrue(textos(ficha).containsAll(Arrays.asList("OPERACIONES DE DIAS ANTERIORES: A-3", "2:2",
                    "Finalizado con productos", "10/03/2020")), textos(ficha).toString());
            // On the last record Siguiente is off. With N1 in the record's nineteenth field, Ver
            // Notas is off too, whereas the notes test uses S2 and gets a request.
            assertEquals("[true, false, false]", activos(ficha));

            pulsar(ficha, "Anterior");
            assertTrue(textos(ficha).containsAll(Arrays.asList("TIQUE: A-12", "1:2")), textos(ficha).toString());
        }
    }

    @Test
    void cancelarODejarVacioNoPideNadaYUnTiqueDesconocidoSeAvisa() throws Exception {
        try (ServidorFalso servidor = new ServidorFalso()) {
            conectarLocal(servidor);
            menu("Informaci\u00f3n de tique / NIF");
            // A cancelled prompt, a blank answer and the cancelled history prompt must send
            // nothing. Since recibir("10") matches both 106 and 107, any such request would be
            // returned first and fail the check below.
            pulsar(dialogo(), "Cancel");
            menu("Informaci\u00f3n de tique / NIF");
            responder("  ");
            menu("Hist\u00f3rico de tiques de un NIF");
            pulsar(dialogo(), "Cancel");
            menu("Informaci\u00f3n de tique / NIF");
            responder("12345678z");
            // A NIF is upper-cased and sent without a hyphen.
            assertEquals("10712345678Z", servidor.recibir("10"));
            // A reply of plain text instead of records produces the warning below.
            servidor.enviar("111TIQUE NO ENCONTRADO");
            assertEquals("La Identificaci\u00f3n /tique solicitado no est\u00e1 registrado en el servidor", mensaje());
        }
    }

    @Test
    void laNotaSePideAlServidorSeGuardaEnNotasYDespuesSeAbreDelDisco() throws Exception {
        try (ServidorFalso servidor = new ServidorFalso()) {
            conectarLocal(servidor);
            File nota = new File("Notas", "12345678Z_101.rtf");
            nota.getParentFile().mkdirs();
            // A stale file with other content is written first, so the check below proves the
            // server's note overwrote it.
            Files.write(nota.toPath(), "{\\rtf1 de otra consulta}".getBytes(StandardCharsets.UTF_8));
            menu("Informaci\u00f3n de tique / NIF");
            responder("A-12");
            servidor.recibir("107");
            servidor.enviar("111" + registro(101, HOY, "P", "A-12", "S1") + "##" + registro(87, ANTES, "F", "A-3", "S2"));
            FormInformacionTiket ficha = ventana(FormInformacionTiket.class);

            pulsar(ficha, "Ver Notas");
            // For today's record the request names Candidatos with id 101. For a previous-day
            // record it names HistoricoCandidatos, as checked at the end.
            assertEquals("131Candidatos|101", servidor.recibir("131"));
            // The RTF itself contains "##". Only the first two separators may split the line, or
            // the note text would be cut.
            servidor.enviar("12712345678Z##101##{\\rtf1\\ansi Llamar ## por la tarde}");
            FormVerFichero visor = ventana(FormVerFichero.class);
            assertEquals("Visor Nota 12345678Z_101", visor.getTitle());
            assertTrue(enEdt(() -> {
                javax.swing.text.Document doc = buscar(visor, JEditorPane.class).getDocument();
                return doc.getText(0, doc.getLength());
            }).contains("Llamar ## por la tarde"));
            assertEquals("{\\rtf1\\ansi Llamar ## por la tarde}", new String(Files.readAllBytes(nota.toPath()), StandardCharsets.UTF_8));

            // The second press opens another viewer from the file on disk without a new request.
            // Otherwise the next recibir("131") would return a second Candidatos line instead of
            // the historic one.
            pulsar(ficha, "Ver Notas");
            esperar(() -> visores().size() == 2);
            pulsar(ficha, "Siguiente");
            pulsar(ficha, "Ver Notas");
            assertEquals("131HistoricoCandidatos|87", servidor.recibir("131"));
        }
    }

    @Test
    void unaNotaCuyoNombreSaldriaDeLaCarpetaNotasSeRechaza() throws Exception {
        try (ServidorFalso servidor = new ServidorFalso()) {
            conectarLocal(servidor);
            new File("Notas").mkdirs();
            new File("fuera_1.rtf").delete();
            // Of the three notes, the first has "../" in its NIF part and the second has a
            // subfolder. Only the third may produce a viewer or a file.
            servidor.enviar("127../fuera##1##{\\rtf1 x}", "127sub/nota##2##{\\rtf1 x}", "12712345678Z##7##{\\rtf1 buena}");
            esperar(() -> !visores().isEmpty());
            assertEquals(Arrays.asList("Visor Nota 12345678Z_7"), visores());
            assertFalse(new File("fuera_1.rtf").exists());
            assertFalse(new File("Notas", "sub").exists());
        }
    }

    @Test
    void lasOpcionesInstaladasAvisanDeUnScriptQueNoExiste() throws Exception {
        Configuracion conf = Configuracion.instanciaUnica();
        // ScriptCandidato is an inner class, so it is created through the instance. The path is
        // relative and does not exist on disk.
        conf.scriptsCandidato.add(conf.new ScriptCandidato("scripts/expediente.bat", "Ver expediente"));
        try (ServidorFalso servidor = new ServidorFalso()) {
            conectarLocal(servidor);
            menu("Informaci\u00f3n de tique / NIF");
            responder("A-12");
            servidor.recibir("107");
            servidor.enviar("111" + registro(101, HOY, "P", "A-12", "S1"));
            FormInformacionTiket ficha = ventana(FormInformacionTiket.class);
            JMenuBar barra = ficha.getJMenuBar();
            assertTrue(barra.isVisible());
            JMenu opciones = barra.getMenu(0);
            assertEquals("Opciones instaladas", opciones.getText());
            JMenuItem script = opciones.getItem(0);
            assertEquals("Ver expediente", script.getText());
            EventQueue.invokeLater(script::doClick);
            // Clicking an entry whose script file is missing shows its quoted path and a not-found
            // message.
            assertEquals("'scripts/expediente.bat'\nArchivo no encontrado", mensaje());
        }
    }

    @Test
    void elHistoricoDeUnNifAbreSusTiquesEnLaFicha() throws Exception {
        try (ServidorFalso servidor = new ServidorFalso()) {
            conectarLocal(servidor);
            menu("Hist\u00f3rico de tiques de un NIF");
            responder(" 12345678z ");
            // The history request uses prefix 106 with the trimmed, upper-cased NIF.
            assertEquals("10612345678Z", servidor.recibir("106"));
            // The history reply uses prefix 112. Status S is shown as "Finalizado sin productos".
            servidor.enviar("112" + registro(87, ANTES, "S", "B-4", "N1"));
            FormInformacionTiket ficha = ventana(FormInformacionTiket.class);
            assertTrue(textos(ficha).containsAll(Arrays.asList("OPERACIONES DE DIAS ANTERIORES: B-4", "1:1",
                    "Finalizado sin productos", "12345678Z")), textos(ficha).toString());
            // With a single record both navigation buttons are off, and N1 keeps Ver Notas off.
            assertEquals("[false, false, false]", activos(ficha));
        }
    }

    /** A candidate record of 23 fields for Ana Perez, NIF 12345678Z, queue A, desk M1, operator OP1. */
    private static String registro(int id, String hora, String estado, String tique, String niu) {
        // The record has 23 fields. Only the id, the four date/time fields, the status, the ticket
        // and the nineteenth field vary; the seventeenth and eighteenth are empty.
        return id + "|12345678Z|Ana Perez|" + hora + "|" + estado + "|" + hora + "|" + hora + "|" + hora + "|" + hora
                + "|M|1|" + tique + "|A|OP1|" + hora + "|5|||" + niu + "|M1|x|x|Renta general";
    }

    /**
     * This collects the titles of the notes viewers currently showing, read on the event thread.
     */
    private static List<String> visores() throws Exception {
        return enEdt(() -> {
            List<String> titulos = new ArrayList<>();
            for (Window w : Window.getWindows())
                if (w instanceof FormVerFichero && w.isShowing()) titulos.add(((FormVerFichero) w).getTitle());
            return titulos;
        });
    }

    private static List<String> textos(Container c) throws Exception {
        return enEdt(() -> {
            List<String> textos = new ArrayList<>();
            recoger(c, textos);
            return textos;
        });
    }

    /**
     * The walk is depth-first and collects label texts in component order. It descends into every
     * nested container, including the labels themselves.
     */
    private static void recoger(Container c, List<String> textos) {
        for (Component hijo : c.getComponents()) {
            if (hijo instanceof JLabel) textos.add(((JLabel) hijo).getText());
            if (hijo instanceof Container) recoger((Container) hijo, textos);
        }
    }

    /** Whether Anterior, Siguiente and Ver Notas can be pressed. */
    private static String activos(FormInformacionTiket ficha) throws Exception {
        // The three states are joined as a string such as "[false, true, true]" for a one-line
        // comparison.
        return enEdt(() -> Arrays.asList(boton(ficha, "Anterior").isEnabled(), boton(ficha, "Siguiente").isEnabled(),
                boton(ficha, "Ver Notas").isEnabled()).toString());
    }
}
