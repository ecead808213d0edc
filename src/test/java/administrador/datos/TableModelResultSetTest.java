/*
 * These tests check TableModelResultSet.rellena against an in-memory HSQLDB table. A table model
 * receives the column names and every row of a query, while a combo model receives only the first
 * column's values. A null result set leaves either model empty.
 */
package administrador.datos;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import javax.swing.DefaultComboBoxModel;
import javax.swing.table.DefaultTableModel;

import org.junit.jupiter.api.Test;

/** The SQL views' models (J21, J22): columns and rows, the first column, and no database. */
class TableModelResultSetTest {

    @Test
    void llenaColumnasFilasYPrimeraColumna() throws Exception {
        try (Connection c = DriverManager.getConnection("jdbc:hsqldb:mem:modelo", "SA", "");
             Statement s = c.createStatement()) {
            s.execute("CREATE TABLE Productos (nombre VARCHAR(20), cantidad INT)");
            s.execute("INSERT INTO Productos VALUES ('uno', 1), ('dos', 2)");

            DefaultTableModel tabla = new DefaultTableModel();
            TableModelResultSet.rellena(s.executeQuery("SELECT nombre, cantidad FROM Productos ORDER BY cantidad"), tabla);
            assertEquals(2, tabla.getColumnCount());
            // HSQLDB stores unquoted identifiers in upper case, so the column is named CANTIDAD.
            assertEquals("CANTIDAD", tabla.getColumnName(1));
            assertEquals(2, tabla.getRowCount());
            // Ordering by cantidad puts 'dos', with quantity 2, in row 1.
            assertEquals("dos", tabla.getValueAt(1, 0));

            DefaultComboBoxModel<Object> combo = new DefaultComboBoxModel<>();
            // The query is run again because re-executing a statement closes its previous result
            // set, which the first call has already read.
            TableModelResultSet.rellena(s.executeQuery("SELECT nombre, cantidad FROM Productos ORDER BY cantidad"), combo);
            assertEquals(2, combo.getSize());
            // Only the first column reaches the combo, so its first element is 'uno', not its
            // quantity.
            assertEquals("uno", combo.getElementAt(0));
        }
    }

    @Test
    void sinBaseDeDatosElModeloQuedaVacio() {
        DefaultTableModel tabla = new DefaultTableModel();
        TableModelResultSet.rellena(null, tabla);
        assertEquals(0, tabla.getColumnCount());
        DefaultComboBoxModel<Object> combo = new DefaultComboBoxModel<>();
        TableModelResultSet.rellena(null, combo);
        assertEquals(0, combo.getSize());
    }
}
