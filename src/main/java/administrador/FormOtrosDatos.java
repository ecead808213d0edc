/*
 * Shows a window that queries the Productos table for rows inside a date range with one chosen
 * nombreProcedimiento, lists them in a table, and can write them to a tab-separated temp file that
 * the Windows shell then opens. The constructor builds the Swing components first, then fills the
 * combo box through prepararDatos, and presets the range to the last five days. The Ejecutar
 * button runs ejecutarConsulta, which builds the SQL from PedirFechaInicial, PedirFechaFinal and
 * PedirTipo, stores the result in modelo and enables Exportar only when rows came back. Exportar
 * then exports that same modelo. Closing the window reports tipoVentana back to the owning
 * PanelServidor.
 */
package administrador;

import administrador.datos.BaseDeDatos;
import administrador.datos.TableModelResultSet;

import com.toedter.calendar.JDateChooser;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableModel;

public final class FormOtrosDatos extends JFrame 
{
    /**
     * Created for each database operation and set back to null once its connection is closed, so
     * it is only non-null inside prepararDatos or ejecutarConsulta.
     */
    private BaseDeDatos bd;
    /**
     * Holds the result of the last query for the export. Exportar starts disabled and is enabled
     * only after a query fills this with rows, so the export never sees it null.
     */
    private DefaultTableModel modelo;
    private DefaultComboBoxModel modelo2;
    /**
     * Server name copied from panel.servidorSql and passed to every estableceConexion call.
     */
    private final String maquina;
    private final PanelServidor panel;
    /**
     * Received as panelMuerto and handed back unchanged to panel.cerradaVentana when the window
     * closes.
     */
    private final int tipoVentana;
    private JDateChooser fecha1;
    private JDateChooser fecha2;
    private JComboBox jComboBox1;
    private JButton jEjecutar;
    private JButton jExportar;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JPanel jPanel1;
    private JScrollPane jScrollPane1;
    private JTable jTable1;

    public FormOtrosDatos(PanelServidor panel, int panelMuerto) 
    {
        maquina = panel.servidorSql;
        tipoVentana = panelMuerto;
        this.panel = panel;
        // Must run first, because prepararDatos and the date setters below use the components it
        // creates.
        initComponents();
        prepararDatos();
        setLocationRelativeTo(null);
        setSize(700,550);
        fecha2.setDate(new Date());
        GregorianCalendar gcal = new GregorianCalendar();
        // The start date is five days before today; opened on day 10 of a month, the range is day
        // 5 to day 10. The time of day is ignored later because PedirFechaInicial formats only the
        // date.
        gcal.add(Calendar.DAY_OF_MONTH, -5);
        fecha1.setDate(gcal.getTime());
        fecha1.getJCalendar().setWeekOfYearVisible(false);
        fecha2.getJCalendar().setWeekOfYearVisible(false);  
    }
    
    /**
     * Replaces the placeholder items from initComponents with the distinct nombreProcedimiento
     * values, using its own connection that is opened and closed here.
     */
    public void prepararDatos()
    {
       bd = new BaseDeDatos();
       modelo2 = new DefaultComboBoxModel();
       bd.estableceConexion(maquina);
       ResultSet rs = bd.dameLista("SELECT DISTINCT nombreProcedimiento from Productos");
       TableModelResultSet.rellena(rs,modelo2);
       jComboBox1.setModel(modelo2);
       bd.cierraConexion();
       bd = null;
    }
    
    /**
     * Formats only the day and appends midnight, returning a finished comparison fragment: a
     * chosen day D gives " >= CONVERT(DATETIME,'D 00:00:00', 102)", which ejecutarConsulta appends
     * after "Fecha".
     */
    public String PedirFechaInicial()
    {
        SimpleDateFormat dateFormatAMD = new SimpleDateFormat("yyyy-MM-dd");
        String f1 = dateFormatAMD.format(fecha1.getDate()) + " 00:00:00";
        return " >= CONVERT(DATETIME,'" + f1 + "', 102)";
    }
    
    /**
     * The upper bound is 23:59:00 of the chosen end day, so the range covers the whole start day
     * through that minute of the end day.
     */
    public String PedirFechaFinal()
    {
        SimpleDateFormat dateFormatAMD = new SimpleDateFormat("yyyy-MM-dd");
        String f1 = dateFormatAMD.format(fecha2.getDate()) + " 23:59:00";
        return " <= CONVERT(DATETIME,'" + f1 + "', 102)";
    }
    
    public String PedirTipo()
    {
        // Index -1 means nothing is selected, for example when prepararDatos found no values;
        // returning null lets ejecutarConsulta stop before connecting.
        if(jComboBox1.getSelectedIndex() < 0)
          return null;
        return (String) jComboBox1.getSelectedItem();      
    }
    
    public void ejecutarConsulta() 
   {
        String hora1 = PedirFechaInicial();
        String hora2 = PedirFechaFinal();
        String tipo = PedirTipo();
        
        if(tipo == null)
            return;
        
        bd = new BaseDeDatos();
        bd.estableceConexion(maquina);
        
        // Single quotes are doubled so the value stays inside the SQL literal
        String SQL ="SELECT *  FROM Productos  WHERE Fecha " + hora1 + " AND Fecha " + hora2 + " AND nombreProcedimiento = '" + tipo.replace("'", "''") + "' ORDER BY Fecha ";
        ResultSet rs = bd.dameLista(SQL);

        // A new model on each run, so the columns follow whatever SELECT * returns.
        modelo = new DefaultTableModel();
        TableModelResultSet.rellena(rs, modelo);
        bd.cierraConexion();
        bd = null;
        
        // Export is disabled first and re-enabled only when rows came back. With zero rows the
        // table keeps showing the previous model, while modelo holds the empty one and cannot be
        // exported.
        jExportar.setEnabled(false);
        
        if (modelo.getRowCount() > 0) 
        {
            jExportar.setEnabled(true);
            jTable1.setModel(modelo);
        }
    }
    
    public void ExportaAHojaExcel()  
    {
        try 
        {
            // The path is quoted and passed to rundll32 ShellExec_RunDLL, which opens it with the
            // program associated with .xls. If file creation failed, the string "error" is passed
            // instead.
            String ficheroExcel = crearFicheroXLS(modelo);
            Runtime.getRuntime().exec("rundll32 shell32.dll,ShellExec_RunDLL " + "\"" + ficheroExcel + "\"");
        } 
        catch (IOException ex)  
        {         
            ex.printStackTrace();
        }       
    }
    
    /**
     * Writes a header line of column names, each followed by a tab, then one line per row. For
     * each row, all columns but the last are written tab-terminated, then the value at column
     * index 5 closes the line with each '#' turned into a tab. For example, "a#b#c" becomes three
     * cells a, b and c.
     */
    public String crearFicheroXLS(DefaultTableModel modelo) 
    {
        try 
        {
            // The file goes to the default temp directory under a generated name and is not
            // deleted here.
            File temp = File.createTempFile("Ateneo", ".xls");
            int cab = modelo.getColumnCount();
            int row = modelo.getRowCount();
            String texto = "";
            PrintWriter out = new PrintWriter(new FileWriter(temp));
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < cab; i++) 
                sb.append(modelo.getColumnName(i)).append("\t");
            out.println(sb.toString());

            for (int i = 0; i < row; i++) 
            {
                sb = new StringBuilder();
                for (int col = 0; col < cab-1; col++) 
                {
                    sb.append(modelo.getValueAt(i,col)).append("\t");
                }
                texto = String.valueOf(modelo.getValueAt(i,5)).replaceAll("#","\t");
                sb.append(texto);
                out.println(sb.toString());
            }

            out.close();
            return temp.getAbsolutePath();
        } 
        catch (IOException e) 
        {
            // On an I/O failure the caller receives the literal "error" instead of a path.
            return "error";
        }
    }
    
    /**
     * Checks column 5 of row 0 for '#'; if found, widens the model to cab + pieces - 1 columns and
     * copies each '#'-separated piece into column 5 onward, so the first piece overwrites column
     * 5. With 6 columns and "x#y#z" the model gets 8 columns: x in 5, y in 6 and z in 7. The added
     * columns get null labels.
     */
    public void tieneSeparador(DefaultTableModel modelo)
    {
       int cab = modelo.getColumnCount();
       int row = modelo.getRowCount();
       String valor = (String)modelo.getValueAt(0, 5);

       if (valor.indexOf('#') < 0)
          return;

       String[] campos = valor.split("#"); 
       Object etiquetas[] = new Object[cab + campos.length - 1];

       for (int i = 0; i < cab; i++)
           etiquetas[i] = modelo.getColumnName(i);

      // In DefaultTableModel this resizes every row to the new column count, which the setValueAt
      // calls below rely on.
      modelo.setColumnIdentifiers(etiquetas);
      for (int i = 0; i  < row; i++)
       {
           valor = (String)modelo.getValueAt(i, 5);
           campos = valor.split("#");
           for (int j = 0;j < campos.length;j++)
           {  
              modelo.setValueAt(campos[j], i,cab+j-1);
           }
       }   
    }
    
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents()
    {
        jPanel1 = new JPanel();
        jLabel1 = new JLabel();
        jLabel2 = new JLabel();
        fecha1 = new JDateChooser();
        jLabel3 = new JLabel();
        fecha2 = new JDateChooser();
        jComboBox1 = new JComboBox<>();
        jLabel4 = new JLabel();
        jEjecutar = new JButton();
        jExportar = new JButton();
        jScrollPane1 = new JScrollPane();
        jTable1 = new JTable();
        // Disposing on close fires windowClosed, which is the event the listener below turns into
        // formWindowClosed.
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        setTitle("Resultados de Scripts");
        addWindowListener(new WindowAdapter()
        {
            public void windowClosed(WindowEvent evt)
            {
                formWindowClosed(evt);
            }
        });
        jPanel1.setBackground(new Color(255, 255, 255));
        jPanel1.setMaximumSize(new Dimension(32767, 100));
        jPanel1.setMinimumSize(new Dimension(650, 100));
        jPanel1.setPreferredSize(new Dimension(650, 100));
        // A null layout, so every component is placed by the absolute setBounds calls that follow.
        jPanel1.setLayout(null);
        jLabel1.setFont(new Font("Tahoma", Font.BOLD, 14));
        jLabel1.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel1.setText("Consulta Datos de Scripts");
        jPanel1.add(jLabel1);
        jLabel1.setBounds(4, 10, 680, 20);
        jLabel2.setText("Desde");
        jPanel1.add(jLabel2);
        jLabel2.setBounds(20, 40, 50, 20);
        jPanel1.add(fecha1);
        fecha1.setBounds(70, 40, 140, 20);
        jLabel3.setText("Tipo");
        jPanel1.add(jLabel3);
        jLabel3.setBounds(480, 40, 40, 20);
        jPanel1.add(fecha2);
        fecha2.setBounds(300, 40, 130, 20);
        // Placeholder items, replaced by prepararDatos right after construction.
        jComboBox1.setModel(new DefaultComboBoxModel<>(new String[] { "Uno", "Dos" }));
        jPanel1.add(jComboBox1);
        jComboBox1.setBounds(530, 40, 150, 22);
        jLabel4.setText("Hasta");
        jPanel1.add(jLabel4);
        jLabel4.setBounds(250, 40, 40, 20);
        jEjecutar.setText("Ejecutar");
        jEjecutar.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                jEjecutarActionPerformed(evt);
            }
        });
        jPanel1.add(jEjecutar);
        jEjecutar.setBounds(240, 70, 150, 23);
        jExportar.setIcon(new ImageIcon(getClass().getResource("/recursos/EXCEL.gif")));
        jExportar.setText("Exportar");
        jExportar.setEnabled(false);
        jExportar.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                jExportarActionPerformed(evt);
            }
        });
        jPanel1.add(jExportar);
        jExportar.setBounds(480, 70, 110, 25);
        getContentPane().add(jPanel1, BorderLayout.NORTH);
        jScrollPane1.setBackground(new Color(255, 255, 204));
        jTable1.setModel(new DefaultTableModel(new Object [][] {}, new String [] {}));
        jScrollPane1.setViewportView(jTable1);
        getContentPane().add(jScrollPane1, BorderLayout.CENTER);
        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void jEjecutarActionPerformed(ActionEvent evt)//GEN-FIRST:event_jEjecutarActionPerformed
    {//GEN-HEADEREND:event_jEjecutarActionPerformed
        ejecutarConsulta();
    }//GEN-LAST:event_jEjecutarActionPerformed

    private void jExportarActionPerformed(ActionEvent evt)//GEN-FIRST:event_jExportarActionPerformed
    {//GEN-HEADEREND:event_jExportarActionPerformed
        ExportaAHojaExcel();
    }//GEN-LAST:event_jExportarActionPerformed

    private void formWindowClosed(WindowEvent evt)//GEN-FIRST:event_formWindowClosed
    {//GEN-HEADEREND:event_formWindowClosed
        // Tells the owning panel this window is gone, passing back the value received as
        // panelMuerto.
        panel.cerradaVentana(tipoVentana);
    }//GEN-LAST:event_formWindowClosed
}
