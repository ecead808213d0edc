package administrador.datos;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

import javax.swing.DefaultComboBoxModel;
import javax.swing.table.DefaultTableModel;

/**
 * Fills Swing models from a query's ResultSet. A null ResultSet (no database) leaves the model
 * empty; a read error keeps the rows read until then.
 */
public class TableModelResultSet {

    /** The column names, then one row per record. */
    public static void rellena(ResultSet rs, DefaultTableModel modelo) {
        if (rs == null) return;
        try {
            ResultSetMetaData md = rs.getMetaData();
            int n = md.getColumnCount();
            for (int i = 1; i <= n; i++)
                modelo.addColumn(md.getColumnLabel(i));
            while (rs.next()) {
                Object[] fila = new Object[n];
                for (int i = 1; i <= n; i++)
                    fila[i - 1] = rs.getObject(i);
                modelo.addRow(fila);
            }
        } catch (SQLException exc) {
            exc.printStackTrace();
        }
    }

    /** The first column of every record. */
    public static void rellena(ResultSet rs, DefaultComboBoxModel modelo) {
        if (rs == null) return;
        try {
            while (rs.next())
                modelo.addElement(rs.getString(1));
        } catch (SQLException exc) {
            exc.printStackTrace();
        }
    }
}
