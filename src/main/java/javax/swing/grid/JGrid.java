package javax.swing.grid;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.Serializable;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.event.EventListenerList;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

public class JGrid extends JTable implements Serializable {

    private int cabeceraColumnaPulsada = -1;
    // Nº de fila de la celda pulsada en columna fija:
    private int celdaFilaPulsada = -1;
    // Nº de columna de la celda pulsada en columna fija:
    private int celdaColumnaPulsada = -1;
    
    private ArrayList<Integer> columnasBotones;
    // Etiqueta que emula un botón:
    private JLabel botonFila;
    
    private boolean cabeceraResaltada = false;
    private boolean cabeceraPulsable = false;
    private EventListenerList mlistenerList = new EventListenerList();
    // The header's own renderer and the one click listener, put back or taken off by preparaCabecera:
    private final TableCellRenderer rendererCabecera = tableHeader.getDefaultRenderer();
    private final HeaderMouseListener escuchaCabecera = new HeaderMouseListener();
        

    public JGrid() {
        super();
        columnasBotones = new ArrayList<>();
        preparaCabecera();
        preparaBotonFila();
    }
        
    void preparaCabecera() {
        // With both flags false the header keeps its own renderer and no click listener; the
        // setters call this again when a flag changes.
        if(cabeceraPulsable || cabeceraResaltada) {
            tableHeader.setDefaultRenderer(new BotonCabeceraRenderer());
        }
        else {
            tableHeader.setDefaultRenderer(rendererCabecera);
        }
        // Si es pulsable, añade escucha de evento ratón:
        tableHeader.removeMouseListener(escuchaCabecera);
        if(cabeceraPulsable) {
            tableHeader.addMouseListener(escuchaCabecera);
        }
    }
    
    void preparaBotonFila() {
        botonFila = new JLabel();
        // Copies the header colour so fixed cells look like header buttons; setOpaque below is
        // needed for a JLabel to paint it.
        botonFila.setBackground(tableHeader.getBackground());
        Font fuente = botonFila.getFont();
        botonFila.setFont(fuente.deriveFont(Font.PLAIN));
        botonFila.setOpaque(true);
    }
    
    /**
     * Devuelve la etiqueta que se usa para dibujar las celdas de las columnas fijas.
     * El usuario puede así definir el aspecto de los botones emulados en la 
     * columna fija.
     * @return JLabel botonFila
     */
    public JLabel etiquetaBoton() {
        // One label paints every fixed cell, so changes made here affect them all; border and text
        // are overwritten on each paint.
        return botonFila;
    }
    
    /** RENDERER DE CABECERA:
     */
    class BotonCabeceraRenderer extends DefaultTableCellRenderer
    {
        Border bordeNormal;
        Border bordePresionado;
        public BotonCabeceraRenderer() {
            // The border pair is fixed when the renderer is built. Changing the flag later goes
            // through preparaCabecera, which builds a new one.
            if(cabeceraResaltada) {
                bordeNormal = BorderFactory.createBevelBorder(BevelBorder.RAISED);
                bordePresionado = null;
            }
            else {
                bordeNormal = BorderFactory.createEtchedBorder();
                bordePresionado = BorderFactory.createBevelBorder(BevelBorder.LOWERED);
            }
        } 
        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			
            // With cabeceraResaltada the pressed column gets a null border, i.e. none.
            if(column == cabeceraColumnaPulsada) setBorder(bordePresionado);
            else setBorder(bordeNormal);
			setHorizontalAlignment(SwingConstants.CENTER);
            setValue(value);
            return this;
		} 
	}
        
    /** RENDERER DE CELDAS DE COLUMNA FIJA:
     */
    class BotonFilaRenderer extends DefaultTableCellRenderer
    {
        Border bordeNormal = BorderFactory.createBevelBorder(BevelBorder.RAISED);
        Border bordePresionado = null;
        public BotonFilaRenderer() 
        {} 
        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			
            // The pressed cell is drawn with no border and the rest raised. Every fixed cell
            // shares botonFila, so border and text are set again on each call.
            if(row == celdaFilaPulsada && column == celdaColumnaPulsada) botonFila.setBorder(bordePresionado);
            else botonFila.setBorder(bordeNormal);
            // Values in fixed columns must be String or null; any other type fails this cast.
            botonFila.setText((String) value);
            return botonFila; 
		} 
	}
    
    @Override
    protected void processMouseEvent(MouseEvent e) {
        int colTabla = columnAtPoint(e.getPoint());
        int colModel = convertColumnIndexToModel(colTabla);
        // Si la columna es una columna fija:
        if(columnasBotones.contains(colModel)) {
            int fila = rowAtPoint(e.getPoint());
            switch(e.getID()) {
                // Si se presionó el botón, se refleja en primer plano:
                case MouseEvent.MOUSE_PRESSED:
                    celdaFilaPulsada = fila;
                    celdaColumnaPulsada = colTabla;
                    repaint();
                    break;
                // Si se soltó el botón, se emula una pulsación de celda:
                case MouseEvent.MOUSE_RELEASED:
                    // Clearing the row is enough to draw the cell unpressed, since no row matches
                    // -1.
                    celdaFilaPulsada = -1;
                    // Fires for the cell under the pointer on release, even if the press began
                    // elsewhere. fila is -1 below the last row and is passed on as is.
                    lanzaCeldaPulsada(fila, colModel);
                    repaint();
                    break;
            }
        }
        // Called after the fixed-column handling, so selection and other mouse listeners still see
        // every event.
        super.processMouseEvent(e);
    }
        
    // Marca una columna como fija, con celdas que emulan botones:
    public void ponColumnaFija(int v) {
        if(columnasBotones.contains(v)) return;
        columnasBotones.add(v);
        columnModel.getColumn(v).setCellRenderer(new BotonFilaRenderer());
    }
    
    public void quitaColumnaFija(int v) {
        if(!columnasBotones.contains(v)) return;
        // Boxing picks remove(Object); remove(int) would drop the entry at position v instead of
        // the value v.
        columnasBotones.remove(Integer.valueOf(v));
        columnModel.getColumn(v).setCellRenderer(new DefaultTableCellRenderer());
    }

    
    class HeaderMouseListener extends MouseAdapter {
        @Override
        public void mousePressed(MouseEvent ev) {
            int col = tableHeader.columnAtPoint(ev.getPoint());
            cabeceraColumnaPulsada = col;
            tableHeader.repaint();
        }
        @Override
        public void mouseReleased(MouseEvent ev) {
            // -1 means the press fell outside any column, so no event is fired.
            if(cabeceraColumnaPulsada != -1) {
                int sePulso = cabeceraColumnaPulsada;
                // Cleared before firing so listeners and the repaint see no pressed column.
                cabeceraColumnaPulsada = -1;
                lanzaCabeceraPulsada(sePulso);
                tableHeader.repaint();
            }
        }
    }

    /**
     * @return the cabeceraResaltada
     */
    public boolean isCabeceraResaltada() {
        return cabeceraResaltada;
    }

    /**
     * @param cabeceraResaltada the cabeceraResaltada to set
     */
    public void setCabeceraResaltada(boolean cabeceraResaltada) {
        if(this.cabeceraResaltada != cabeceraResaltada) {
            this.cabeceraResaltada = cabeceraResaltada;
            preparaCabecera();
        }
    }

    /**
     * @return the cabeceraPulsable
     */
    public boolean isCabeceraPulsable() {
        return cabeceraPulsable;
    }

    /**
     * @param cabeceraPulsable the cabeceraPulsable to set
     */
    public void setCabeceraPulsable(boolean cabeceraPulsable) {
        if(cabeceraPulsable != this.cabeceraPulsable) {
            this.cabeceraPulsable = cabeceraPulsable;
            preparaCabecera();
        }
    }
    
    // EVENTOS:
    public void addCabeceraPulsadaListener(CabeceraPulsadaListener listener) {
	
	mlistenerList.add(CabeceraPulsadaListener.class, listener); 
    }

    public void removeCabeceraPulsadaListener(CabeceraPulsadaListener listener) {

	mlistenerList.remove(CabeceraPulsadaListener.class, listener);
    }
	
    public void lanzaCabeceraPulsada(int columna) {
		
	// The header event reuses CeldaPulsadaEvent with row fixed at 0; only the column carries
	// meaning.
	CeldaPulsadaEvent evt = new CeldaPulsadaEvent(this, 0, columna);
	CabeceraPulsadaListener[] listeners = mlistenerList.getListeners(CabeceraPulsadaListener.class);
	for(int i=0; i<listeners.length; i++) {
            CabeceraPulsadaListener listener = listeners[i];
            listener.cabeceraPulsada(evt);
        }	
    }
	
    public void addCeldaPulsadaListener(CeldaPulsadaListener listener) {
	
	mlistenerList.add(CeldaPulsadaListener.class, listener); 
    }
	
    public void removeCeldaPulsadaListener(CeldaPulsadaListener listener) {

	mlistenerList.remove(CeldaPulsadaListener.class, listener);
    }
	
    public void lanzaCeldaPulsada(int fila, int columna) {
		
	CeldaPulsadaEvent evt = new CeldaPulsadaEvent(this, fila, columna);
            CeldaPulsadaListener[] listeners = mlistenerList.getListeners(CeldaPulsadaListener.class);
	for(int i = 0; i < listeners.length; i++) {
            CeldaPulsadaListener listener = listeners[i];
            listener.celdaPulsada(evt);
        }
    }

}
