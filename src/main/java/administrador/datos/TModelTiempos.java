/*
 * Table model listing each desk's connection times and activity counters. It reads rows from the
 * panel's desk collection and operator names from MapaOperadores. Time amounts are formatted with
 * Global.segundosAsString.
 */
package administrador.datos;

import administrador.PanelServidor;
import administrador.utiles.Global;

import javax.swing.table.AbstractTableModel;

public class TModelTiempos extends AbstractTableModel {
    PanelServidor panel;
    MapaOperadores operadores;
    ColeccionRegistros acciones;

    private static final String[] titulos = {"ESTADO", "NOMBRE", "MESA", "1ªCONEXION", "ULTIMO MOV","LIBRE",
                                             "NO DISPO.","OCUPADO","CITAS","COLA"};
    public TModelTiempos(PanelServidor panel) {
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

        // A missing record leaves the whole row's cells without a value.
        RegistroMesa reg = (RegistroMesa) acciones.getRegistro(rowIndex);
        if (reg == null) {
            return null;
        }
        switch (columnIndex) {
            case 0:
                return reg.estado;
            case 1:
                return operadores.getNombre(reg.codigo);
                
            case 2:
                return reg.puesto;
            case 3:
                // Takes characters 11 to 18. For text shaped as date, space, then hh:mm:ss, that
                // is the time part; text shorter than 19 characters throws.
                return reg.horaPrimeraConexion.substring(11,19);
            case 4:
                return reg.horaUltimoMovimiento;
            case 5:
                // Column 6, "NO DISPO.", shows tiempoDescanso, and column 7 shows tiempoOcupado.
                return Global.segundosAsString(reg.tiempoLibre);
            case 6:
                return Global.segundosAsString(reg.tiempoDescanso);
            case 7:
                return Global.segundosAsString(reg.tiempoOcupado);
            case 8:
            	return ""+reg.numeroCitas;
            case 9:
                return reg.cola;
            case 10:
                return "NO";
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
        // Ten columns, matching the ten titles, indexed 0 to 9.
        return 10;
    }
    
}
