/*
 * Shows a caller-supplied table model of alert times in a scrollable table that is disposed on
 * close.
 */
package administrador;

import java.awt.BorderLayout;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * Window listing each queue's alert time in minutes; the table is read-only.
 */
public class FormInformacionTiemposAviso extends JFrame {

    /**
     * The table starts with its default empty model until nuevoModelo is called.
     */
    JTable tabla = new JTable();

    public FormInformacionTiemposAviso() {
        setTitle("Tiempos de aviso por cola");
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        getContentPane().add(new JScrollPane(tabla), BorderLayout.CENTER);
    }

    public void nuevoModelo(DefaultTableModel modelo) {
        tabla.setModel(modelo);
    }
}
