/*
 * Table model for the queue monitor: each row is a RegistroCola from the panel's queue collection.
 * A row shows the queue's presents, last ticket, delay, operators and threshold. colaSeleccionada
 * lets the view map a selected row back to its queue.
 */
package administrador.datos;

import administrador.PanelServidor;

import javax.swing.table.AbstractTableModel;

public class TModelUbac extends AbstractTableModel {

    PanelServidor panel;
    ColeccionRegistros colas;

    private static final String[] titulos = {"COLA", "DESCRIPCIÓN", "PRESENTES", "ACTUAL", "RETRASO","OPERADORES","CERRADA", "H.ESTIMADA","UMBRAL OPERADOR"};

    public TModelUbac(PanelServidor panel) {
        this.panel = panel;
        colas = panel.getColeccionColas();
    }

    @Override
    public String getColumnName(int column) {
        return titulos[column];
    }

    @Override
    public Class getColumnClass(int c) {
        // Uses the value in row 0 to pick each column's class, so the CERRADA column reports
        // Boolean and a JTable can draw it as a check box.
        return getValueAt(0, c).getClass();
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        RegistroCola reg = (RegistroCola) colas.getRegistro(rowIndex);
        if (reg == null) {
            return null;
        }
        switch (columnIndex) {
            case 0:
                return reg.codigo;
            case 1:
                return reg.descripcion;
            case 2:
                return "" + reg.pendientes;
            case 3:
                return "" + reg.ultimoTicket;
            case 4:
                return reg.retraso;
            case 5:
                // Adds substitute operators after a plus sign. Example: 3 operators and 2
                // substitutes show "3 +2", and with no substitutes just "3".
                return reg.operadores + (reg.operadoresSup >0 ? " +"+ reg.operadoresSup:"");
            case 6:
                return reg.estaCerrada();
            case 7:
                return reg.getHoraEstimada();
            case 8:
                // Marks thresholds above the operator count. Threshold 4 with 3 operators shows "4
                // *"; otherwise the number is followed by two spaces.
                return reg.getUmbralSuplencia() + (reg.getUmbralSuplencia()>reg.operadores ? " *":"  ");
            default:
                return "";
        }
    }

    @Override
    public int getRowCount() {
        return colas.size();
    }

    @Override
    public int getColumnCount() {
        return 9;
    }

    public RegistroCola colaSeleccionada(int fila) {
        // Returns whatever getRegistro gives for that row, cast to RegistroCola.
        return (RegistroCola) colas.getRegistro(fila);
    }

}
