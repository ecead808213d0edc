/*
 * Runs the Datos de scripts form against a ServidorSql on port 1433, which is started before each
 * test and closed after it, while the client is connected to ServidorFalso. One test picks a date
 * range and the Empadronamiento type, checks the queried rows by id and datos, and reads the
 * exported sheet back from ordenes-windows.log. The other test shows that a query returning no
 * rows disables Exportar. The expected rows depend on the data ServidorSql serves relative to
 * today's date.
 */
package administrador;

import static administrador.Arnes.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.EventQueue;
import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JTable;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;


import sqlserver.ServidorSql;

/** J22: the scripts data of SQL table Productos, queried by dates and type and exported. */
class OtrosDatosTest {

    ServidorSql sql;

    @BeforeEach
    void arrancarSql() throws Exception {
        // The port is fixed, so each test's server must be closed in pararSql before the next test
        // starts one.
        sql = new ServidorSql(1433);
        sql.iniciar();
    }

    @AfterEach
    void pararSql() {
        sql.cerrar();
    }

    @Test
    void losDatosSeConsultanPorFechasYTipoYSeExportan() throws Exception {
        File log = new File("ordenes-windows.log");
        log.delete();
        try (ServidorFalso servidor = new ServidorFalso()) {
            conectarLocal(servidor);
            FormOtrosDatos form = abrirDesdeMenu("Datos de scripts", FormOtrosDatos.class);
            JComboBox<?> tipos = buscar(form, JComboBox.class);
            // The items are sorted before comparing, so their order in the combo does not matter.
            assertEquals(Arrays.asList("Certificados", "Empadronamiento", "Registro"), ordenados(tipos));

            LocalDate hoy = LocalDate.now();
            // A range from three days ago to yesterday returns two Empadronamiento rows.
            elegir(campo(form, "fecha1"), hoy.minusDays(3));
            elegir(campo(form, "fecha2"), hoy.minusDays(1));
            // The selection is made on the EDT and finishes before Ejecutar is pressed.
            EventQueue.invokeAndWait(() -> tipos.setSelectedItem("Empadronamiento"));
            pulsar(form, "Ejecutar");
            JTable tabla = buscar(form, JTable.class);
            esperar(() -> enEdt(tabla::getRowCount) == 2);
            assertEquals(Arrays.asList("2|9#2#0", "3|15#4#2"), filas(tabla));

            pulsar(form, "Exportar");
            // Waits for the opening line, the header and both data rows.
            esperar(() -> log.exists() && Files.readAllLines(log.toPath()).size() >= 4);
            List<String> lineas = Files.readAllLines(log.toPath());
            assertTrue(lineas.get(0).matches("rundll32: abrir .*Ateneo.*\\.xls"), lineas.get(0));
            assertEquals("id\tFecha\tnombreProcedimiento\tcola\tcantidad\tdatos\t", lineas.get(1));
            // Each row holds id, date, procedure name, queue and quantity. The datos value
            // follows, split on "#" into separate cells, so 9#2#0 becomes 9, 2 and 0.
            assertTrue(lineas.get(2).startsWith("2\t" + hoy.minusDays(3)), lineas.get(2));
            assertTrue(lineas.get(2).endsWith("\tEmpadronamiento\tA\t9\t9\t2\t0"), lineas.get(2));
            assertTrue(lineas.get(3).endsWith("\tEmpadronamiento\tB\t15\t15\t4\t2"), lineas.get(3));
        }
    }

    @Test
    void unaConsultaSinFilasNoDejaExportar() throws Exception {
        try (ServidorFalso servidor = new ServidorFalso()) {
            conectarLocal(servidor);
            FormOtrosDatos form = abrirDesdeMenu("Datos de scripts", FormOtrosDatos.class);
            JComboBox<?> tipos = buscar(form, JComboBox.class);
            EventQueue.invokeAndWait(() -> tipos.setSelectedItem("Certificados"));
            pulsar(form, "Ejecutar");
            JTable tabla = buscar(form, JTable.class);
            // With the form's default dates, three Certificados rows come back and Exportar is
            // enabled.
            esperar(() -> enEdt(tabla::getRowCount) == 3);
            assertTrue(boton(form, "Exportar").isEnabled());

            // Moving the start date to today leaves no rows, which disables Exportar.
            elegir(campo(form, "fecha1"), LocalDate.now());
            pulsar(form, "Ejecutar");
            esperar(() -> !boton(form, "Exportar").isEnabled());
        }
    }

    private static List<String> ordenados(JComboBox<?> combo) throws Exception {
        return enEdt(() -> {
            List<String> items = new ArrayList<>();
            for (int i = 0; i < combo.getItemCount(); i++) items.add(String.valueOf(combo.getItemAt(i)));
            // A null comparator sorts the strings in natural order.
            items.sort(null);
            return items;
        });
    }

    /** The id and datos of each row. */
    private static List<String> filas(JTable tabla) throws Exception {
        return enEdt(() -> {
            List<String> filas = new ArrayList<>();
            // Columns are found by header name in the column model, so their position in the view
            // does not matter.
            int id = tabla.getColumnModel().getColumnIndex("id"), datos = tabla.getColumnModel().getColumnIndex("datos");
            for (int f = 0; f < tabla.getRowCount(); f++) filas.add(tabla.getValueAt(f, id) + "|" + tabla.getValueAt(f, datos));
            return filas;
        });
    }
}
