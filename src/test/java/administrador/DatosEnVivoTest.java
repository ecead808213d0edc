/*
 * Checks how the local panel applies live server messages to its grids and labels: desk updates
 * with 102, queue counts and delays with 103, capacity changes with 108, and a queue registry sent
 * as 114 followed by 404 lines. It also covers the Mostrar sólo activos filter, sorting desks by a
 * header click, the red marks for queues without operators and for long delays, and the
 * collections behind the grids. mesa and hace build desk lines and timestamps relative to now,
 * pulsarCabecera dispatches a click on a header, color reads the foreground a cell is painted
 * with, and label and visible search the component tree for a label by its opening text.
 */
package administrador;

import static administrador.Arnes.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.grid.JGrid;
import javax.swing.table.JTableHeader;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import administrador.datos.IRegistro;

/** J3: live data (102, 103, 108, 114/404), "Mostrar sólo activos", the desk sort and the red marks. */
class DatosEnVivoTest {

    /**
     * The saved alert times are deleted so none left by another test can change the red marks.
     */
    @BeforeEach
    void sinTiemposGuardados() {
        new File("TiemposColas.bin").delete();
    }

    @Test
    void lasMesasSeActualizanYLasDesconectadasSeOcultanSoloConElFiltro() throws Exception {
        try (ServidorFalso servidor = new ServidorFalso()) {
            PanelServidor panel = conectarLocal(servidor);
            // Of these three desks, M3 never appears, M2 with 0 stays hidden until the filter
            // button is pressed, and M1 with 1 shows at once in row 0 with queue B.
            servidor.enviar("102" + ServidorFalso.mesa("M3", "OPX", "4", "A"),
                    "102" + ServidorFalso.mesa("M2", "OP2", "0", "B"),
                    "102" + ServidorFalso.mesa("M1", "OP1", "1", "B"));
            esperar(() -> "1".equals(enEdt(() -> panel.tmTi.getValueAt(0, 0))));
            assertEquals(1, enEdt(() -> panel.tmTi.getRowCount()));
            assertEquals("B", enEdt(() -> panel.tmTi.getValueAt(0, 9)));

            // The button toggles: the first click shows M2 in row 1, the second hides it again.
            enEdt(() -> { boton(panel, "Mostrar s\u00f3lo activos").doClick(); return null; });
            assertEquals(2, enEdt(() -> panel.tmTi.getRowCount()));
            assertEquals("M2", enEdt(() -> panel.tmTi.getValueAt(1, 2)));

            enEdt(() -> { boton(panel, "Mostrar s\u00f3lo activos").doClick(); return null; });
            assertEquals(1, enEdt(() -> panel.tmTi.getRowCount()));
        }
    }

    @Test
    void cada103RecuentaPresentesYRetraso() throws Exception {
        try (ServidorFalso servidor = new ServidorFalso()) {
            PanelServidor panel = conectarLocal(servidor);
            Thread.sleep(2000); // the delay shown must be counted to the 103's arrival, not to the last repaint
            servidor.enviar("103A=4=" + hace(60) + "=13=null=2026-12-17 09:30:00|B=6==8=null=2026-12-17 09:00:00"
                    + "|C=1==3=null=2026-12-17 10:15:00");
            // The second fields of A, B and C (4, 6 and 1) add up to the 11 of the showing
            // Presentes label, while another Presentes label reads 4, A's own value; B's 6 lands
            // in column 2 of row 1.
            esperar(() -> "Presentes: 11".equals(enEdt(() -> visible(panel, "Presentes"))));
            assertEquals("Presentes: 4", enEdt(() -> etiqueta(panel, "Presentes")));
            assertEquals("6", enEdt(() -> panel.tmUbac.getValueAt(1, 2)));
            JLabel retraso = enEdt(() -> label(panel, "Retraso"));
            // A's time is 60 seconds old plus the time spent waiting, so up to three seconds of
            // slack are allowed.
            assertTrue(retraso.getText().matches("Retraso: 00:01:0[0-3]"), retraso.getText());
            assertEquals(Color.RED, retraso.getForeground());

            // The new totals are 2 + 0 + 0, and A no longer carries a time, so Tiempo reads zero.
            servidor.enviar("103A=2==14=null=2026-12-17 09:30:00|B=0==8=null=2026-12-17 09:00:00"
                    + "|C=0==3=null=2026-12-17 10:15:00");
            esperar(() -> "Presentes: 2".equals(enEdt(() -> visible(panel, "Presentes"))));
            assertEquals("Presentes: 2", enEdt(() -> etiqueta(panel, "Presentes")));
            assertEquals("Tiempo: 00:00:00", enEdt(() -> etiqueta(panel, "Tiempo")));
        }
    }

    @Test
    void lasColasNoReenviadasDesaparecen() throws Exception {
        try (ServidorFalso servidor = new ServidorFalso()) {
            PanelServidor panel = conectarLocal(servidor);
            // The new registry has only A and a new queue D, so B and C, not sent again, leave the
            // grid and D appears as row 1.
            servidor.enviar("114", "404x|A|Renta general|0|12|1|5|0|0|1", "404x|D|Nueva|0|0|1|3|0|0|1",
                    "404FIN_REGISTROS");
            esperar(() -> enEdt(() -> panel.tmUbac.getRowCount()) == 2);
            assertEquals("A", enEdt(() -> panel.tmUbac.getValueAt(0, 0)));
            assertEquals("Nueva", enEdt(() -> panel.tmUbac.getValueAt(1, 1)));
        }
    }

    @Test
    void elCambioDeCapacidadRecuentaOperadoresYMarcaEnRojoLaColaSinNinguno() throws Exception {
        try (ServidorFalso servidor = new ServidorFalso()) {
            PanelServidor panel = conectarLocal(servidor);
            JTable ubac = enEdt(() -> tabla(panel, panel.tmUbac));
            // Queue C, row 2, starts at 0 +1 in column 5 and is painted black.
            assertEquals("0 +1", enEdt(() -> panel.tmUbac.getValueAt(2, 5)));
            assertEquals(Color.BLACK, color(ubac, 2, 1));

            // OP1 is left with A and B only, so C loses its +1, shows 0 and turns red in columns 1
            // and 5, while A stays black.
            servidor.enviar("108OP1|A1100-B1100");
            esperar(() -> "0".equals(enEdt(() -> panel.tmUbac.getValueAt(2, 5))));
            assertEquals(Color.RED, color(ubac, 2, 1));
            assertEquals(Color.RED, color(ubac, 2, 5));
            assertEquals(Color.BLACK, color(ubac, 0, 1));

            // OP2 now lists C, so C shows 1 and turns black again.
            servidor.enviar("108OP2|B1100-C0100|");
            esperar(() -> "1".equals(enEdt(() -> panel.tmUbac.getValueAt(2, 5))));
            assertEquals(Color.BLACK, color(ubac, 2, 1));
        }
    }

    @Test
    void losRetrasosSobreElTiempoDeAlertaSeMarcanEnRojo() throws Exception {
        // With a 600-second alert time, A's delay of an hour is over it and red, B's 60 seconds is
        // not.
        Configuracion.instanciaUnica().tiempoAlerta = 600;
        try (ServidorFalso servidor = new ServidorFalso()) {
            PanelServidor panel = conectarLocal(servidor);
            servidor.enviar("103A=3=" + hace(3600) + "=12=null=2026-12-17 09:30:00|B=1=" + hace(60)
                    + "=7=null=2026-12-17 09:00:00|C=2==3=null=2026-12-17 10:15:00",
                    "102" + mesa("M1", "OP1", "4", "A", 10, 0, hace(3600)),
                    "102" + mesa("M2", "OP2", "2", "B", 10, 0, hace(3600)));
            esperar(() -> "1".equals(enEdt(() -> panel.tmUbac.getValueAt(1, 2))));
            JTable ubac = enEdt(() -> tabla(panel, panel.tmUbac));
            JTable mesas = enEdt(() -> tabla(panel, panel.tmTi));
            assertEquals(Color.RED, color(ubac, 0, 4));
            assertEquals(Color.BLACK, color(ubac, 1, 4));
            assertEquals(Color.RED, color(mesas, 0, 4));
            assertEquals(Color.BLACK, color(mesas, 1, 4));

            // Both desks share an hour-old last move, yet M2 was black with 2 and turns red with
            // 5, so that field counts for the mark as well as the time.
            servidor.enviar("102" + mesa("M2", "OP2", "5", "B", 10, 0, hace(3600)));
            esperar(() -> "5".equals(enEdt(() -> panel.tmTi.getValueAt(1, 0))));
            assertEquals(Color.RED, color(mesas, 1, 4));
        }
    }

    @Test
    void pulsarUnaCabeceraOrdenaLasMesasPorEsaColumna() throws Exception {
        try (ServidorFalso servidor = new ServidorFalso()) {
            PanelServidor panel = conectarLocal(servidor);
            // M1 has 100 free and 3 appointments, M2 9 and 1; a LIBRE click puts M2 first and a
            // NOMBRE click puts M1 first.
            servidor.enviar("102" + mesa("M1", "OP1", "2", "A", 100, 3, hace(60)),
                    "102" + mesa("M2", "OP2", "4", "B", 9, 1, hace(60)));
            esperar(() -> "4".equals(enEdt(() -> panel.tmTi.getValueAt(1, 0))));
            JGrid grid = enEdt(() -> buscar(panel, JGrid.class));

            pulsarCabecera(grid, "LIBRE");
            assertEquals("M2", enEdt(() -> panel.tmTi.getValueAt(0, 2)));
            pulsarCabecera(grid, "NOMBRE");
            assertEquals("M1", enEdt(() -> panel.tmTi.getValueAt(0, 2)));

            // Once the header is no longer clickable, a LIBRE click must leave M1 first.
            enEdt(() -> { grid.setCabeceraPulsable(false); return null; });
            pulsarCabecera(grid, "LIBRE");
            assertEquals("M1", enEdt(() -> panel.tmTi.getValueAt(0, 2)), "a header no longer clickable sorts nothing");
        }
    }

    @Test
    void lasColeccionesNoGuardanLoBorradoNiLoVaciado() throws Exception {
        try (ServidorFalso servidor = new ServidorFalso()) {
            PanelServidor panel = conectarLocal(servidor);
            // Run on the EDT, where the panel's collections are also updated.
            enEdt(() -> {
                IRegistro primera = panel.colMesas.getRegistro(0);
                // Deleting the first desk leaves one: the former second moves to index 0 and index
                // 1 returns null.
                panel.colMesas.borrar(primera);
                assertEquals(1, panel.colMesas.size());
                assertNotSame(primera, panel.colMesas.getRegistro(0));
                assertNull(panel.colMesas.getRegistro(1));
                panel.colColas.clear();
                assertEquals(0, panel.colColas.size());
                return null;
            });
        }
    }

    /** A desk line of 19 fields with its free time, appointments and last move. */
    private static String mesa(String puesto, String operador, String estado, String cola, int libre, int citas,
            String ultimoMovimiento) {
        // Free time goes into field 5 and appointments into field 11; field 9 is always two hours
        // ago and the last five fields are x.
        return "D|" + puesto + "|" + operador + "|M|" + libre + "|20|30|" + ultimoMovimiento + "|" + hace(7200)
                + "|28001|" + citas + "|0|" + estado + "|" + cola + "|x|x|x|x|x";
    }

    private static String hace(int segundos) {
        // Formats now minus the given seconds in the local time zone; 1000L keeps the product in
        // long.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - segundos * 1000L));
    }

    private static void pulsarCabecera(JGrid grid, String titulo) throws Exception {
        enEdt(() -> {
            JTableHeader cabecera = grid.getTableHeader();
            Rectangle r = cabecera.getHeaderRect(grid.getColumnModel().getColumnIndex(titulo));
            // The click lands at the centre of the header cell found by the column's title, so it
            // hits that column.
            int x = r.x + r.width / 2, y = r.y + r.height / 2;
            long t = System.currentTimeMillis();
            // A press with button 1 down and a release at the same point are dispatched straight
            // to the header, so no real mouse is needed.
            cabecera.dispatchEvent(new MouseEvent(cabecera, MouseEvent.MOUSE_PRESSED, t, InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1));
            cabecera.dispatchEvent(new MouseEvent(cabecera, MouseEvent.MOUSE_RELEASED, t, 0, x, y, 1, false, MouseEvent.BUTTON1));
            return null;
        });
    }

    private static Color color(JTable tabla, int fila, int columna) throws Exception {
        // prepareRenderer applies the table's renderer to that cell, so the colour is the one the
        // cell would be painted with.
        return enEdt(() -> tabla.prepareRenderer(tabla.getCellRenderer(fila, columna), fila, columna).getForeground());
    }

    /**
     * Depth-first search for the first JLabel whose text starts with inicio, hidden ones included,
     * unlike visible; String.valueOf keeps a null text from throwing.
     */
    private static JLabel label(Container c, String inicio) {
        for (Component hijo : c.getComponents()) {
            if (hijo instanceof JLabel && String.valueOf(((JLabel) hijo).getText()).startsWith(inicio)) return (JLabel) hijo;
            if (hijo instanceof Container) {
                JLabel l = label((Container) hijo, inicio);
                if (l != null) return l;
            }
        }
        return null;
    }

    /** The text of the first showing label whose text starts so. */
    private static String visible(Container c, String inicio) {
        for (Component hijo : c.getComponents()) {
            // Skipping a component that is not showing also skips all its children.
            if (!hijo.isShowing()) continue;
            if (hijo instanceof JLabel && String.valueOf(((JLabel) hijo).getText()).startsWith(inicio))
                return ((JLabel) hijo).getText();
            if (hijo instanceof Container) {
                String t = visible((Container) hijo, inicio);
                if (t != null) return t;
            }
        }
        return null;
    }
}
