/*
 * Exercises the popup menus of the local panel's UBAC queue grid and desk grid over a
 * ServidorFalso connection: listing a queue's operators and substitutes, closing and opening
 * queues with 109, editing the alert time kept in TiemposColas.bin, changing the operator
 * threshold with 113, and the Capacidad Operador report. TiemposColas.bin is deleted before and
 * after each test so a saved time cannot pass from one test to another; guardado reads back the
 * map stored in it.
 */
package administrador;

import static administrador.Arnes.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** J8: the queue popup of the UBAC grid; J9: the desk popup "Capacidad Operador". */
class ColasTest {

    static final File TIEMPOS = new File("TiemposColas.bin");

    @BeforeEach
    @AfterEach
    void sinTiemposGuardados() {
        TIEMPOS.delete();
    }

    @Test
    void mostrarOperadoresListaLosQueAtiendenYLosSuplentes() throws Exception {
        try (ServidorFalso servidor = new ServidorFalso()) {
            PanelServidor panel = conectarLocal(servidor);
            JTable ubac = enEdt(() -> tabla(panel, panel.tmUbac));
            menu(ubac, 1, "Mostrar operadores");
            // Row 1 is Registro, attended by both operators; row 2, Informacion, has nobody
            // attending and Ana Lopez as substitute.
            assertEquals("Operando en 'Registro':\n  Ana Lopez\n  Luis Gil\n", mensaje());
            menu(ubac, 2, "Mostrar operadores");
            assertEquals("Operando en 'Informacion':\n  ---\nSuplentes: \n  Ana Lopez\n", mensaje());

            // A 102 for desk M2 with OP2 and 5 drops Luis Gil from the Registro list; the wait
            // watches column 0 of desk row 1 turn to 5.
            servidor.enviar("102" + ServidorFalso.mesa("M2", "OP2", "5", "B"));
            esperar(() -> "5".equals(enEdt(() -> panel.tmTi.getValueAt(1, 0))));
            menu(ubac, 1, "Mostrar operadores");
            assertEquals("Operando en 'Registro':\n  Ana Lopez\n", mensaje());
        }
    }

    @Test
    void cerrarColaConfirmaEnDialogoYAbrirColaEnviaDirectamente() throws Exception {
        try (ServidorFalso servidor = new ServidorFalso()) {
            PanelServidor panel = conectarLocal(servidor);
            JTable ubac = enEdt(() -> tabla(panel, panel.tmUbac));
            menu(ubac, 0, "Cerrar cola");
            JDialog d = dialogo();
            assertTrue(d instanceof DlgCierreCola);
            // The text's outer spaces are trimmed and the line break is sent as <br>, as the 109
            // below shows.
            enEdt(() -> { buscar(d, JTextArea.class).setText(" Cerrada\npor obras "); return null; });
            pulsar(d, "Confirmar");
            assertEquals("109A|si|Cerrada<br>por obras", servidor.recibir("109"));

            menu(ubac, 0, "Cerrar cola");
            pulsar(dialogo(), "Cancelar");
            menu(ubac, 1, "Cerrar cola");
            pulsar(dialogo(), "Confirmar");
            // Confirming with an empty text sends a single space as the reason; the cancelled
            // dialog on queue A sent nothing before it.
            assertEquals("109B|si| ", servidor.recibir("109"));

            // Opening a queue shows no dialog and sends a 109 with no and a blank reason at once.
            menu(ubac, 2, "Abrir cola");
            assertEquals("109C|no| ", servidor.recibir("109"));
        }
    }

    @Test
    void elTiempoDeAlertaSePideEnMinutosYSeGuardaEnSegundos() throws Exception {
        // 900 seconds makes the prompt show 15 minutes.
        Configuracion.instanciaUnica().tiempoAlerta = 900;
        try (ServidorFalso servidor = new ServidorFalso()) {
            PanelServidor panel = conectarLocal(servidor);
            JTable ubac = enEdt(() -> tabla(panel, panel.tmUbac));
            menu(ubac, 0, "Modificar tiempo de alerta");
            JDialog d = dialogo();
            assertEquals("15", enEdt(() -> buscar(d, JTextComponent.class).getText()));
            // 20 minutes is stored as 1200 seconds; the wait also needs the file to exist before
            // guardado can open it.
            responder("20");
            esperar(() -> TIEMPOS.exists() && guardado("A") == 1200);

            menu(ubac, 0, "Modificar tiempo de alerta");
            // A non-numeric answer is refused and leaves both the file and panel.tiempoColas at
            // 1200.
            responder("veinte");
            assertEquals("El valor introducido no es v\u00e1lido", mensaje());
            assertEquals(1200, guardado("A"));
            assertEquals(1200, enEdt(() -> panel.tiempoColas.get("A")));
        }
    }

    @Test
    void cambiarUmbralEnvia113YRechazaUnValorNoValido() throws Exception {
        try (ServidorFalso servidor = new ServidorFalso()) {
            PanelServidor panel = conectarLocal(servidor);
            JTable ubac = enEdt(() -> tabla(panel, panel.tmUbac));
            menu(ubac, 0, "Cambiar Umbral Operadores");
            // A non-numeric threshold is refused; the valid 3 is then sent with 113 and column 8
            // of queue A shows 3 *.
            responder("dos");
            assertEquals("El valor introducido no es v\u00e1lido", mensaje());
            menu(ubac, 0, "Cambiar Umbral Operadores");
            responder("3");
            assertEquals("113A|3", servidor.recibir("113"));
            assertEquals("3 *", enEdt(() -> panel.tmUbac.getValueAt(0, 8)));
        }
    }

    @Test
    void capacidadOperadorMuestraSusColasConPresentesYLasSuplenciasActivas() throws Exception {
        try (ServidorFalso servidor = new ServidorFalso()) {
            PanelServidor panel = conectarLocal(servidor);
            JTable mesas = enEdt(() -> tabla(panel, panel.tmTi));
            // Header shared by both reports of Ana Lopez, the operator of desk row 0.
            String cabecera = "Capacidades del Operador: Ana Lopez\n\nPresentes      Cola\n"
                    + "------------------------------------------------------------------------------\n";
            menu(mesas, 0, "Capacidad Operador");
            assertEquals(cabecera + "   3           Renta general\n   0           Registro\n"
                    + "   2           Informacion  (Supl. ACTIVA)\n", mensaje());

            // This 108 leaves OP1 with only A and B, so Informacion drops out of the report and
            // Registro is marked as a plain substitution; the wait watches Registro's column 5
            // turn to 1 +1.
            servidor.enviar("108OP1|A1100|B");
            esperar(() -> "1 +1".equals(enEdt(() -> panel.tmUbac.getValueAt(1, 5))));
            menu(mesas, 0, "Capacidad Operador");
            assertEquals(cabecera + "   3           Renta general\n   0           Registro  (Supl.)\n", mensaje());
        }
    }

    /**
     * Reads the whole map serialised in TiemposColas.bin and returns the seconds saved for cola; a
     * queue with no entry unboxes null and throws.
     */
    @SuppressWarnings("unchecked")
    private static int guardado(String cola) throws Exception {
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(TIEMPOS))) {
            return ((Map<String, Integer>) in.readObject()).get(cola);
        }
    }
}
