/*
 * Shows one ticket record at a time from an array of RegistroCandidatos in a fixed-size window,
 * with Anterior and Siguiente buttons to step through it. The caller passes the array with
 * copiardatos and then calls Rellenardatos with a start index. Rellenardatos fills every label and
 * sets pos, id and tabla, which the navigation buttons, the notes button and the script menu items
 * then read. Notes open from a local RTF file when one exists and are otherwise requested through
 * the shared Comunicaciones object. Configured scripts appear as menu items that launch an
 * external program with values taken from the labels on screen.
 */
package administrador;

import administrador.datos.RegistroCandidatos;
import administrador.utiles.Fecha;
import administrador.utiles.Global;
import administrador.utiles.ProgramaExterno;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

public final class FormInformacionTiket extends JFrame {

    /**
     * Records to browse, set by copiardatos; the array is held by reference, not copied.
     */
    RegistroCandidatos[] datos;
    /**
     * pos is the index shown now and total is the last valid index, not the count, so five records
     * give total 4.
     */
    int pos = 0, total = 0;
    /**
     * tabla names the table a note request goes to, and id holds the shown record's id as text;
     * Rellenardatos sets both and pedirUnaNota reads them.
     */
    String tabla, id = "";
    /**
     * Channel used to ask the server for a note when no local copy exists.
     */
    Comunicaciones comu;
    
    public FormInformacionTiket(Comunicaciones _comu)
    {
        // Must run before insertarMenusScript, because it creates barraMenu and menu, which that
        // method fills and shows.
        initComponents();
        comu = _comu;
        insertarMenusScript();
    }
    
    void insertarMenusScript()
    {
        // The bar stays hidden unless at least one script is configured, so no empty menu is ever
        // shown.
        barraMenu.setVisible(false);
        Configuracion conf = Configuracion.instanciaUnica();
        if (conf.scriptsCandidato.size() > 0) 
        {
            Iterator<Configuracion.ScriptCandidato> it = conf.scriptsCandidato.iterator();
            while (it.hasNext()) 
            {
                // Final so the anonymous listener below captures the script of this iteration, not
                // a shared loop variable.
                final Configuracion.ScriptCandidato sc = it.next();
                JMenuItem mit = new JMenuItem();

                mit.setText(sc.menuTxt);
                mit.addActionListener(new java.awt.event.ActionListener() 
                {
                    public void actionPerformed(java.awt.event.ActionEvent evt) 
                    {
                        // Existence is checked on each click rather than when the menu is built,
                        // so a program removed after start-up gets a message instead of a launch.
                        File fprog = new File(sc.path);
                        if(!fprog.exists())
                        {
                            Global.MsgBox("'" + sc.path + "'\nArchivo no encontrado");
                            return;
                        }
                        // Values are read from the labels at click time, so they always belong to
                        // the record on screen then; the start time passed on is the attended-time
                        // label.
                        String fecha = lbFecha.getText();
                        String cola = lCola.getText();
                        String nif = lNif.getText();
                        String nombre = lNombre.getText();
                        String horaInicio = lHoraAtendido.getText();
                        String horaFinalizado = lHoraFinalizado.getText();
                        String horaPresente = lHoraPresente.getText();
                        // Arguments go in this fixed order: path, date, queue, NIF, name, attended
                        // time, finished time, present time.
                        ProgramaExterno.run(sc.path, fecha, cola, nif, nombre, horaInicio, horaFinalizado, horaPresente);
                    }
                });
                menu.add(mit);
            }
            barraMenu.setVisible(true);
        }
    }
    
    // para copiar los datos de la tabla a nuestro array
    public void copiardatos(RegistroCandidatos[] dat)
    {
        datos = dat;
        // Callers should call this before Rellenardatos, which indexes into the array; an empty
        // array leaves total at -1.
        total = datos.length-1;
    }
    
   // se rellenan todos los formularios para poder verlos
   public void Rellenardatos(int i)
   {
        // hoy a la 1 de la madrugada
        GregorianCalendar gc = new GregorianCalendar();
        // Only the hour changes, so the cut-off is today at 1 o'clock with the current minutes,
        // seconds and milliseconds kept.
        gc.set(Calendar.HOUR_OF_DAY, 1);
        String cabecera="";
        
       // miramos si la cita es de un dia anterior
       if(datos[i].getHoraCita().before(gc.getTime()))
       {
           cabecera="OPERACIONES DE DIAS ANTERIORES: ";
           tabla = "HistoricoCandidatos";
       }
       else
       {
           cabecera="TIQUE: ";
           tabla = "Candidatos";
       }
        
        
        // The header is the prefix chosen above followed by the ticket number.
        jLabel1.setText(cabecera+datos[i].getNumeroTicket());
        // The date label and every time label are built with Fecha's formatters from the record's
        // stored Date values.
        lbFecha.setText(Fecha.formatoHoraDMA(datos[i].getHoraCita()));
        lHoraPresente.setText(Fecha.formatoHoraHMS(datos[i].getHoraPresente()));
        lHoraCita.setText(Fecha.formatoHoraHMS(datos[i].getHoraCita()));
        lHoraCalculada.setText(Fecha.formatoHoraHMS(datos[i].getHoraCalculada()));
        lHoraAtendido.setText(Fecha.formatoHoraHMS(datos[i].getHoraAtendido()));
        lHoraFinalizado.setText(Fecha.formatoHoraHMS(datos[i].getHoraFinalizado()));
        lMesa.setText(datos[i].getMesa());
        lOperador.setText(datos[i].getOperador());
        lNombre.setText(datos[i].getNombre());
        
         // Single-letter state codes are turned into readable text by ponerEstado.
         lEstado.setText(ponerEstado(datos[i].getEstado()));
        // Queue code and queue name are joined with a space.
        lCola.setText(datos[i].getCola()+" "+datos[i].getNombreCola());
        lNif.setText(datos[i].getNif());
        // One-based position over record count: index 0 with total 4 shows 1:5.
        lRegistros.setText((i+1)+":"+(total+1));
        // pos and id are refreshed here, so the navigation methods and pedirUnaNota always work on
        // the record just displayed.
        pos=i;
        id = "" + datos[i].getId();
        
        // Each button is enabled only when a neighbouring record exists, which keeps
        // BotonSiguiente and BotonAnterior inside 0..total.
        jBSiguiente.setEnabled(pos<total);
        jBAnterior.setEnabled(pos>0);
        
        // The notes button is active only for records whose niu starts with S.
        if(datos[i].getNiu().startsWith("S"))
        {
            jBNotas.setEnabled(true);
        }        
        else
        {
            jBNotas.setEnabled(false);
        }
   }

   // texto en funcion del estado
    String ponerEstado(String estado)
    {
        // An empty or single-space code both mean not present; any code not listed below gives a
        // single space.
        if(estado.equals("") || estado.equals(" "))
            return ("NO Presente");
        if(estado.equals("P"))
            return ("Presente");
        if(estado.equals("X"))
            return ("Vinculado NO Atendido");
        if(estado.equals("A"))
            return ("Siendo atendido");
        if(estado.equals("F"))
            return ("Finalizado con productos");
        if(estado.equals("S"))
            return ("Finalizado sin productos");
        if(estado.equals("D"))
            return ("En tránsito o Descartado");
        return (" ");
    }
    
    
    /**
     * Moves pos forward before redisplaying; it stays in range because jBSiguiente is disabled on
     * the last record.
     */
    void BotonSiguiente()
    {
        Rellenardatos(++pos);
    }
    
    /**
     * Moves pos back before redisplaying; jBAnterior is disabled on the first record, so pos never
     * goes below 0.
     */
    void BotonAnterior()
    {
        Rellenardatos(--pos);
    }
    
    void pedirUnaNota()
    {
        // The notes file name is the trimmed NIF, an underscore and the record id: NIF 12345678Z
        // with id 42 gives 12345678Z_42.
        String ficheroN = lNif.getText().trim()+"_"+id;
        // Comprobamos si se ha dejado una anotacion         
        File file = new File(Global.miPath()+File.separator+"Notas"+File.separator+ficheroN+".rtf");   
        // A local file under the program folder's Notas directory is shown directly with no server
        // request; only when it is absent is the note asked for by tabla and id.
        if(file.exists())
        {
            FormVerFichero fv = new FormVerFichero(ficheroN);
            fv.setVisible(true);
            return;
        }                
        // pedimos a través del servidor
        comu.pedirUnaNotaTicket(tabla, id);        
    }
    
    /**
     * Builds every widget with placeholder text that Rellenardatos replaces, wires the three
     * buttons to their handlers and places everything with fixed pixel sizes.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jLabel2 = new JLabel();
        lHoraCita = new JLabel();
        jLabel3 = new JLabel();
        lHoraPresente = new JLabel();
        jLabel4 = new JLabel();
        lHoraCalculada = new JLabel();
        jBSiguiente = new JButton();
        jBAnterior = new JButton();
        jLabel7 = new JLabel();
        lHoraAtendido = new JLabel();
        jLabel8 = new JLabel();
        lHoraFinalizado = new JLabel();
        jLabel9 = new JLabel();
        lMesa = new JLabel();
        jLabel10 = new JLabel();
        lOperador = new JLabel();
        jLabel5 = new JLabel();
        lEstado = new JLabel();
        jLabel6 = new JLabel();
        lCola = new JLabel();
        lNombre = new JLabel();
        lNif = new JLabel();
        jLabel1 = new JLabel();
        lRegistros = new JLabel();
        jLabel11 = new JLabel();
        lbFecha = new JLabel();
        jBNotas = new JButton();
        barraMenu = new JMenuBar();
        menu = new JMenu();

        // Closing disposes only this window, and resizing is off because the layout uses fixed
        // widths.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Informacion");
        setForeground(Color.white);
        setResizable(false);

        jLabel2.setFont(new Font("Microsoft Sans Serif", Font.BOLD, 11));
        jLabel2.setText("Hora de la Cita");

        lHoraCita.setFont(new Font("Dialog", Font.PLAIN, 12));
        lHoraCita.setText("lHoraCita");

        jLabel3.setFont(new Font("Microsoft Sans Serif", Font.BOLD, 11));
        jLabel3.setText("Hora Presente");

        lHoraPresente.setFont(new Font("Dialog", Font.PLAIN, 12));
        lHoraPresente.setText("LHoraPresente");

        jLabel4.setFont(new Font("Microsoft Sans Serif", Font.BOLD, 11));
        jLabel4.setText("Hora Asignada ");

        lHoraCalculada.setFont(new Font("Dialog", Font.PLAIN, 12));
        lHoraCalculada.setText("lHoraCalculada");

        jBSiguiente.setText("Siguiente");
        jBSiguiente.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jBSiguienteActionPerformed(evt);
            }
        });

        jBAnterior.setText("Anterior");
        jBAnterior.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jBAnteriorActionPerformed(evt);
            }
        });

        jLabel7.setFont(new Font("Microsoft Sans Serif", Font.BOLD, 11));
        jLabel7.setText("Hora Atendido");

        lHoraAtendido.setFont(new Font("Dialog", Font.PLAIN, 12));
        lHoraAtendido.setText("lHoraAtendido");

        jLabel8.setFont(new Font("Microsoft Sans Serif", Font.BOLD, 11));
        jLabel8.setText("Hora Finalizado");

        lHoraFinalizado.setFont(new Font("Dialog", Font.PLAIN, 12));
        lHoraFinalizado.setText("lHoraFinalizado");

        jLabel9.setFont(new Font("Microsoft Sans Serif", Font.BOLD, 11));
        jLabel9.setText("Mesa Atendido");

        lMesa.setFont(new Font("Dialog", Font.PLAIN, 12));
        lMesa.setText("lMesa");

        jLabel10.setFont(new Font("Microsoft Sans Serif", Font.BOLD, 11));
        jLabel10.setText("Usuario");

        lOperador.setFont(new Font("Dialog", Font.PLAIN, 12));
        lOperador.setText("lOperador");

        jLabel5.setFont(new Font("Microsoft Sans Serif", Font.BOLD, 11));
        jLabel5.setText("Estado");

        lEstado.setFont(new Font("Dialog", Font.PLAIN, 12));
        lEstado.setText("lEstado");

        jLabel6.setFont(new Font("Microsoft Sans Serif", Font.BOLD, 11));
        jLabel6.setText("Cola");

        lCola.setFont(new Font("Dialog", Font.PLAIN, 12));
        lCola.setText("lCola");

        lNombre.setFont(new Font("Microsoft Sans Serif", Font.PLAIN, 11));
        lNombre.setHorizontalAlignment(SwingConstants.LEFT);
        lNombre.setText("Nombre");

        lNif.setFont(new Font("Microsoft Sans Serif", Font.PLAIN, 11));
        lNif.setHorizontalAlignment(SwingConstants.LEFT);
        lNif.setText("lNif");

        jLabel1.setFont(new Font("Microsoft Sans Serif", Font.BOLD, 12));
        jLabel1.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel1.setText("Titulo");

        lRegistros.setFont(new Font("Microsoft Sans Serif", Font.PLAIN, 11));
        lRegistros.setText("Regs");

        jLabel11.setFont(new Font("Dialog", Font.BOLD, 14));
        jLabel11.setText("Fecha: ");

        lbFecha.setFont(new Font("Dialog", Font.BOLD, 14));
        lbFecha.setText("jLabel12");

        // Enabled or disabled per record by Rellenardatos.
        jBNotas.setText("Ver Notas");
        jBNotas.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jBNotasActionPerformed(evt);
            }
        });

        // This one menu receives the script items added by insertarMenusScript.
        menu.setText("Opciones instaladas");
        barraMenu.add(menu);

        setJMenuBar(barraMenu);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Horizontally: header, then a NIF, name and counter row, a date row and two columns of
        // times, then button, mesa/estado and usuario/cola rows aligned to the right.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(jLabel1, GroupLayout.PREFERRED_SIZE, 484, GroupLayout.PREFERRED_SIZE)
                    .add(layout.createSequentialGroup()
                        .add(12, 12, 12)
                        .add(lNif, GroupLayout.PREFERRED_SIZE, 114, GroupLayout.PREFERRED_SIZE)
                        .add(10, 10, 10)
                        .add(lNombre, GroupLayout.PREFERRED_SIZE, 267, GroupLayout.PREFERRED_SIZE)
                        .add(9, 9, 9)
                        .add(lRegistros, GroupLayout.PREFERRED_SIZE, 50, GroupLayout.PREFERRED_SIZE))
                    .add(layout.createSequentialGroup()
                        .add(152, 152, 152)
                        .add(jLabel11, GroupLayout.PREFERRED_SIZE, 58, GroupLayout.PREFERRED_SIZE)
                        .add(6, 6, 6)
                        .add(lbFecha, GroupLayout.PREFERRED_SIZE, 109, GroupLayout.PREFERRED_SIZE))
                    .add(layout.createSequentialGroup()
                        .add(16, 16, 16)
                        .add(layout.createParallelGroup(GroupLayout.LEADING)
                            .add(jLabel2, GroupLayout.PREFERRED_SIZE, 90, GroupLayout.PREFERRED_SIZE)
                            .add(jLabel3, GroupLayout.PREFERRED_SIZE, 88, GroupLayout.PREFERRED_SIZE)
                            .add(jLabel4, GroupLayout.PREFERRED_SIZE, 93, GroupLayout.PREFERRED_SIZE))
                        .add(7, 7, 7)
                        .add(layout.createParallelGroup(GroupLayout.LEADING)
                            .add(lHoraCita, GroupLayout.PREFERRED_SIZE, 105, GroupLayout.PREFERRED_SIZE)
                            .add(lHoraPresente, GroupLayout.PREFERRED_SIZE, 133, GroupLayout.PREFERRED_SIZE)
                            .add(lHoraCalculada, GroupLayout.PREFERRED_SIZE, 134, GroupLayout.PREFERRED_SIZE))
                        .add(34, 34, 34)
                        .add(layout.createParallelGroup(GroupLayout.LEADING)
                            .add(jLabel7, GroupLayout.PREFERRED_SIZE, 83, GroupLayout.PREFERRED_SIZE)
                            .add(jLabel8))
                        .add(16, 16, 16)
                        .add(layout.createParallelGroup(GroupLayout.LEADING)
                            .add(lHoraAtendido, GroupLayout.PREFERRED_SIZE, 96, GroupLayout.PREFERRED_SIZE)
                            .add(lHoraFinalizado, GroupLayout.PREFERRED_SIZE, 97, GroupLayout.PREFERRED_SIZE))))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
            .add(GroupLayout.TRAILING, layout.createSequentialGroup()
                .add(layout.createParallelGroup(GroupLayout.TRAILING)
                    .add(layout.createSequentialGroup()
                        .add(84, 84, 84)
                        .add(jBAnterior, GroupLayout.PREFERRED_SIZE, 118, GroupLayout.PREFERRED_SIZE)
                        .add(97, 97, 97)
                        .add(jBSiguiente, GroupLayout.PREFERRED_SIZE, 118, GroupLayout.PREFERRED_SIZE)
                        .add(39, 39, 39)
                        .add(jBNotas)
                        .add(0, 0, Short.MAX_VALUE))
                    .add(layout.createSequentialGroup()
                        .add(16, 16, 16)
                        .add(jLabel9, GroupLayout.PREFERRED_SIZE, 91, GroupLayout.PREFERRED_SIZE)
                        .add(13, 13, 13)
                        .add(lMesa, GroupLayout.PREFERRED_SIZE, 116, GroupLayout.PREFERRED_SIZE)
                        .add(48, 48, 48)
                        .add(jLabel5, GroupLayout.PREFERRED_SIZE, 54, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(lEstado, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .add(GroupLayout.LEADING, layout.createSequentialGroup()
                        .add(16, 16, 16)
                        .add(jLabel10, GroupLayout.PREFERRED_SIZE, 56, GroupLayout.PREFERRED_SIZE)
                        .add(48, 48, 48)
                        .add(lOperador, GroupLayout.PREFERRED_SIZE, 113, GroupLayout.PREFERRED_SIZE)
                        .add(51, 51, 51)
                        .add(jLabel6, GroupLayout.PREFERRED_SIZE, 42, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.UNRELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .add(lCola, GroupLayout.PREFERRED_SIZE, 240, GroupLayout.PREFERRED_SIZE)))
                .add(110, 110, 110))
        );
        // Vertically, the same rows run top to bottom; the gap above the buttons is at least 29
        // pixels and can stretch.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .add(24, 24, 24)
                .add(jLabel1, GroupLayout.PREFERRED_SIZE, 19, GroupLayout.PREFERRED_SIZE)
                .add(5, 5, 5)
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(lRegistros, GroupLayout.PREFERRED_SIZE, 19, GroupLayout.PREFERRED_SIZE)
                    .add(layout.createSequentialGroup()
                        .add(4, 4, 4)
                        .add(layout.createParallelGroup(GroupLayout.LEADING)
                            .add(lNif, GroupLayout.PREFERRED_SIZE, 17, GroupLayout.PREFERRED_SIZE)
                            .add(lNombre, GroupLayout.PREFERRED_SIZE, 19, GroupLayout.PREFERRED_SIZE))))
                .add(9, 9, 9)
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(jLabel11)
                    .add(lbFecha))
                .add(13, 13, 13)
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(layout.createSequentialGroup()
                        .add(4, 4, 4)
                        .add(jLabel2, GroupLayout.PREFERRED_SIZE, 13, GroupLayout.PREFERRED_SIZE)
                        .add(7, 7, 7)
                        .add(jLabel3, GroupLayout.PREFERRED_SIZE, 13, GroupLayout.PREFERRED_SIZE)
                        .add(7, 7, 7)
                        .add(jLabel4, GroupLayout.PREFERRED_SIZE, 13, GroupLayout.PREFERRED_SIZE))
                    .add(layout.createSequentialGroup()
                        .add(lHoraCita, GroupLayout.PREFERRED_SIZE, 19, GroupLayout.PREFERRED_SIZE)
                        .add(1, 1, 1)
                        .add(lHoraPresente, GroupLayout.PREFERRED_SIZE, 19, GroupLayout.PREFERRED_SIZE)
                        .add(1, 1, 1)
                        .add(lHoraCalculada, GroupLayout.PREFERRED_SIZE, 19, GroupLayout.PREFERRED_SIZE))
                    .add(layout.createSequentialGroup()
                        .add(12, 12, 12)
                        .add(jLabel7, GroupLayout.PREFERRED_SIZE, 13, GroupLayout.PREFERRED_SIZE)
                        .add(7, 7, 7)
                        .add(jLabel8, GroupLayout.PREFERRED_SIZE, 19, GroupLayout.PREFERRED_SIZE))
                    .add(layout.createSequentialGroup()
                        .add(8, 8, 8)
                        .add(lHoraAtendido, GroupLayout.PREFERRED_SIZE, 19, GroupLayout.PREFERRED_SIZE)
                        .add(5, 5, 5)
                        .add(lHoraFinalizado, GroupLayout.PREFERRED_SIZE, 19, GroupLayout.PREFERRED_SIZE)))
                .add(29, 29, 29)
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(lMesa, GroupLayout.PREFERRED_SIZE, 19, GroupLayout.PREFERRED_SIZE)
                    .add(layout.createSequentialGroup()
                        .add(3, 3, 3)
                        .add(layout.createParallelGroup(GroupLayout.LEADING)
                            .add(jLabel9, GroupLayout.PREFERRED_SIZE, 13, GroupLayout.PREFERRED_SIZE)
                            .add(layout.createParallelGroup(GroupLayout.BASELINE)
                                .add(jLabel5, GroupLayout.PREFERRED_SIZE, 13, GroupLayout.PREFERRED_SIZE)
                                .add(lEstado, GroupLayout.PREFERRED_SIZE, 13, GroupLayout.PREFERRED_SIZE)))))
                .add(8, 8, 8)
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(jLabel10, GroupLayout.PREFERRED_SIZE, 19, GroupLayout.PREFERRED_SIZE)
                    .add(lOperador, GroupLayout.PREFERRED_SIZE, 19, GroupLayout.PREFERRED_SIZE)
                    .add(jLabel6, GroupLayout.PREFERRED_SIZE, 19, GroupLayout.PREFERRED_SIZE)
                    .add(lCola, GroupLayout.PREFERRED_SIZE, 19, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED, 29, Short.MAX_VALUE)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jBAnterior, GroupLayout.PREFERRED_SIZE, 44, GroupLayout.PREFERRED_SIZE)
                    .add(jBSiguiente, GroupLayout.PREFERRED_SIZE, 44, GroupLayout.PREFERRED_SIZE)
                    .add(jBNotas))
                .add(22, 22, 22))
        );

        // Sizes the frame to the preferred size of the layout.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * The button handlers only delegate, so the navigation and notes logic can also be called
     * without an event.
     */
    private void jBAnteriorActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jBAnteriorActionPerformed
        BotonAnterior();
    }//GEN-LAST:event_jBAnteriorActionPerformed

   private void jBSiguienteActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jBSiguienteActionPerformed
        BotonSiguiente();
   }//GEN-LAST:event_jBSiguienteActionPerformed

    private void jBNotasActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jBNotasActionPerformed
       pedirUnaNota();
    }//GEN-LAST:event_jBNotasActionPerformed


    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JMenuBar barraMenu;
    /**
     * Enabled only when a previous record exists.
     */
    private JButton jBAnterior;
    private JButton jBNotas;
    /**
     * Enabled only when a later record exists.
     */
    private JButton jBSiguiente;
    /**
     * Header label showing the prefix and ticket number.
     */
    private JLabel jLabel1;
    private JLabel jLabel10;
    private JLabel jLabel11;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JLabel jLabel6;
    private JLabel jLabel7;
    private JLabel jLabel8;
    private JLabel jLabel9;
    private JLabel lCola;
    private JLabel lEstado;
    private JLabel lHoraAtendido;
    private JLabel lHoraCalculada;
    private JLabel lHoraCita;
    private JLabel lHoraFinalizado;
    private JLabel lHoraPresente;
    private JLabel lMesa;
    private JLabel lNif;
    private JLabel lNombre;
    private JLabel lOperador;
    /**
     * Shows position:count for the current record.
     */
    private JLabel lRegistros;
    private JLabel lbFecha;
    private JMenu menu;

}
