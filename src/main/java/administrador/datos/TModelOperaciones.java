/*
 * Table model that shows one row per desk from the panel's desk collection, resolving each
 * operator's name through MapaOperadores. Only the first four of its eight columns carry data; the
 * rest show empty text.
 */
package administrador.datos;

import administrador.PanelServidor;

import javax.swing.table.AbstractTableModel;

public class TModelOperaciones extends AbstractTableModel {

    PanelServidor panel;
    MapaOperadores operadores;
    ColeccionRegistros acciones;

    private static final String[] titulos = {"ESTADO", "NOMBRE","MESA","IMPRESAS","INTRANET","BORR.CONF",
                                            "BORR.RECT.","MULTIPLE"};

    public TModelOperaciones(PanelServidor panel) {
        this.panel = panel;
        this.operadores = panel.getMapaOperadores();
        this.acciones = panel.getColeccionMesas();
    }

    @Override
    public String getColumnName(int column) {
        return titulos[column];
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {

        // Rows come from the desk collection, so every entry there must be a RegistroMesa or the
        // cast fails.
        RegistroMesa reg = (RegistroMesa) acciones.getRegistro(rowIndex);
        if (reg == null) {
        	return null;
        }
        switch (columnIndex) {
            case 0:
                return reg.estado;
            case 1:
                // Unknown codes show the placeholder text from getNombre rather than a blank.
                return operadores.getNombre(reg.codigo);
            case 2:
                return reg.puesto;
            case 3:
                return reg.citaMultiple;
            default:
            	return "";
        }
        
    }

    @Override
    public int getRowCount() {
    	return acciones.size();
    }

    @Override
    public int getColumnCount() {
        return 8;
    }
    
}
