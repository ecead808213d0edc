/*
 * Swing panel that keeps a live view of one queue server and of the desks working its queues, and
 * sends the administrator's commands back through a Comunicaciones object. Incoming messages are
 * parsed and stored in shared collections: queues in colColas, desks in colMesas, operators in
 * mapaOperadores, and alert times in tiempoColas. Two tables, gridUbac for queues and gridTiempos
 * for desks, draw from these collections by row index through custom renderers. calcularOperadores
 * counts, for each queue, the connected operators and substitutes that can serve it; the red cells
 * and the no-operator alert both use those counts. Two Swing timers drive the panel: one closes
 * the connection after a long loss of focus, the other rechecks alerts and repaints every ten
 * seconds. prepararDatos must run before the grids and filters are set up, and it runs again on
 * every connect and disconnect, so the collections are rebuilt at those points.
 */
package administrador;

import administrador.datos.ColeccionMesas;
import administrador.datos.ColeccionRegistros;
import administrador.datos.DatosCapacidad;
import administrador.datos.MapaOperadores;
import administrador.datos.RegistroCandidatos;
import administrador.datos.RegistroCola;
import administrador.datos.RegistroMesa;
import administrador.datos.TModelTiempos;
import administrador.datos.TModelUbac;
import administrador.datos.TiemposColas;
import administrador.utiles.Fecha;
import administrador.utiles.Global;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.Timer;
import javax.swing.border.BevelBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.grid.CabeceraPulsadaListener;
import javax.swing.grid.CeldaPulsadaEvent;
import javax.swing.grid.JGrid;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

/**
 * Most commands start with a check that the socket is open, and the actions that change the server
 * also require soyLocal.
 */
public final class PanelServidor extends JPanel implements PanelBase {
	String nombreServidor;
	
        /**
         * presentesR adds up the people waiting in queues where esRenta is true, and presentesU
         * adds up all queues; lbPresentes and lbPresentesU show them. resumenRetrasos sets both to
         * zero before each delay summary is added in.
         */
        int presentesR=0, presentesU=0;
	Timer timerDesconexion, timerRefrescoRetraso;
	/**
	 * 1200000 ms is 20 minutes; perderFoco starts this timer and recibirFoco stops it.
	 */
	int tiempoDesconexion = 1200000; // tiempo de desconexion por inactividad
	/**
	 * 10000 ms, so the delay timer calls calcularSiAvisar and repaints every 10 seconds while it
	 * runs.
	 */
	int tiempoRefrescoRetraso = 10000;
	
                        

	Timestamp ultimoRetraso=null;
	
        /**
         * Indexed by the first digit of a desk state in renderCeldaEstado, so state "4" shows
         * "Trabajando"; the seven entries cover digits 0 to 6. States "0" and "5", shown here as
         * Desconectado and No disponible, are the ones calcularOperadores leaves out of the
         * counts.
         */
        static final String [] textoEstados = {"Desconectado","Conectado","Libre","En espera","Trabajando","No disponible","??"};
	
	/**
	 * These four collections are replaced by prepararDatos on each connect and close. Code must
	 * read them through the fields at the moment of use and not keep older references.
	 */
	MapaOperadores mapaOperadores;	
	ColeccionMesas colMesas;
	ColeccionRegistros colColas;	
	Comunicaciones comu;
	TiemposColas tiempoColas;
	/**
	 * Shared singleton of favourite queues; registroColas uses it to decide which queues of this
	 * server are visible.
	 */
	ListaColasFavoritas listaColas;
	
	// formularios de informacion y estado de transmisiones
	FormTransmisiones recepcionForm=null, envioForm=null;
	FormOtrosDatos otrosDatosForm = null;
	FormInformacionTiemposAviso formInformacionAviso = null;
	
	/**
	 * ahora holds seconds since the epoch. repintaGrids sets it, and the date renderers subtract
	 * cell timestamps from it, so all cells of one repaint use the same reference time.
	 */
	int presentes,ahora;
	/**
	 * True once the no-operator alert has been sent. It stays true until a check finds no queue
	 * that needs an alert, which stops the same condition from sending a message on every tick.
	 */
	boolean avisado=false;
	/**
	 * Set by activarInterfaz. registroColas and envioAcciones repaint only while it is true.
	 */
	boolean activo=false;
	/**
	 * Set only by hacerLocal. It enables closing and opening queues, changing thresholds, the
	 * capacities and appointments buttons, and the alerts.
	 */
	public boolean soyLocal=false;
	/**
	 * Taken from the first field of conexionAceptada. It is used as the sender id
	 * "administrador"+number and as the return address for administrator messages.
	 */
	String numeroDeAdministrador;
	/**
	 * Stays null until conexionAceptada fills it; the transmission forms refuse to open while it
	 * is null.
	 */
	public String servidorSql = null;
	
	/**
	 * A time in milliseconds. Both alert checks return before looking at the queues while the
	 * current time is below it. It is pushed ahead by 20 s after a queue selection or hacerLocal,
	 * by 30 s in calcularSiAvisarII and by 5 minutes after an alert is sent.
	 */
	long marcaHoraSeleccionColas=0;  // hasta esta hora no se emiten avisos
	
	/**
	 * prepararGrids builds new table models on every call, passing this panel to them.
	 */
	TModelTiempos tmTi;
	TModelUbac tmUbac;
	/**
	 * Holds the capacities form only while mostrarGestionCapacidades has it open. While it is set,
	 * cambioCapacidad and grabaRegistroOperadores refresh it.
	 */
	FormAsignacionCapacidades formCapacidades=null;
	/**
	 * The constructor and cambiadoGrid only ever assign gridUbac here; repintaGrids repaints it
	 * together with gridTiempos.
	 */
	JTable gridVisible;
	/**
	 * Kept after the first opening so mostrarGestioncitas can reuse the form; cerrarGestionCitas
	 * clears it.
	 */
	FormGestionCitas gestionCitas = null;
	
	/**
	 * Chooses the alert command in calcularSiAvisar: msg.exe when true, NET SEND when false.
	 */
	boolean windowsVista = false;
	String cadenaRangoHuecos = "";	
	/**
	 * These defaults stay in place unless conexionAceptada receives four fields.
	 */
	public String BaseDatos="ateneo", CodigoCentro="00000", path="";
			
	/** Creates new form PanelServidor */
	public PanelServidor(String nombre, String Ip) {
		// The communications object is created before initComponents and prepararDatos because
		// both timers, the grids and the data collections are set up afterwards around it.
		comu = new Comunicaciones(this);
		comu.configuraIp(Ip);
		
		nombreServidor = nombre;
		initComponents(); 
		
		// The timer is created here but not started; perderFoco starts it, so a panel without
		// focus is disconnected after tiempoDesconexion.
		timerDesconexion = new Timer(tiempoDesconexion,new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				tickTimerDesconexion();
			}
		});

		// conectar and resumenRetrasos start this timer and cerrarConexion stops it.
		// calcularOperadores and mostrarSeleccionColas stop and restart it, so each recount moves
		// the next tick a full 10 s later.
		timerRefrescoRetraso = new Timer(tiempoRefrescoRetraso,new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				tickTimerRetraso();
			}
		});
		
		// This must come before setFiltro and prepararGrids, because both work on colMesas and
		// colColas, and the models and renderers read those fields.
		prepararDatos();
		listaColas=ListaColasFavoritas.instanciaUnica();
		colMesas.setFiltro(true); colColas.setFiltro(true);
		comu.prepararSocket();
		prepararGrids(true);	
		gridVisible=gridUbac;
	}
        
        /**
         * Turns on the three queue menu items that initComponents leaves disabled, and holds off
         * alerts for the first 20 seconds.
         */
        public void hacerLocal() {
            soyLocal=true;
            menuCerrarCola.setEnabled( true );
            menuCambiarTiempo.setEnabled( true );
            menuCambiarUmbral.setEnabled( true );
            marcaHoraSeleccionColas=System.currentTimeMillis()+20000;
        }
	
	public void esWindowsVista( boolean esVista ){
            windowsVista = esVista;
        }
        
        public String getcadenaRangoHuecos() {
            return cadenaRangoHuecos;
        }
        
        /**
         * gestionCitas is told to refresh only when the value is accepted and the form is open.
         */
        public void setcadenaRangoHuecos(String cadena) {
            // solo se acepta este valor si somos local (local = el servidor actual de la sede)
            if (soyLocal) {
                cadenaRangoHuecos = cadena;

                if(gestionCitas!=null) {
                    gestionCitas.actualizarRangosenHuecos();
                }
            }
        }
        
	/**
	 * datos is split on "##": the first two fields name the file and the text is the last field.
	 * When "{\rtf" appears after position 0, everything from that point is taken as the text
	 * instead. For example, "A##B##{\rtf1 x}" has pos 6 and writes "{\rtf1 x}" to Notas/A_B.rtf.
	 * Fewer than two fields makes sregs[1] throw.
	 */
	public void grabarNotas(String datos)
        {
            String [] sregs = datos.split("##");
            String pathNotas= Global.miPath() + File.separator + "Notas";
            int pos = datos.indexOf("{\\rtf");
            String texto="";
            if(pos>0) {
                texto=datos.substring(pos);
            }
            else {
                texto = sregs[sregs.length-1];
            }           
            String ficheroNotas = pathNotas + File.separator + sregs[0]+"_"+sregs[1]+".rtf";
            // The file is written only if its canonical parent is exactly the Notas folder, so
            // names that contain separators or ".." and resolve somewhere else write nothing and
            // show nothing.
            if (!estaEnCarpeta(new File(pathNotas), new File(ficheroNotas))) {
                System.out.println("Error: nombre de fichero de notas no valido: " + sregs[0]+"_"+sregs[1]);
                return;
            }
            stringToFile(texto, ficheroNotas);
            
            // The viewer gets the same "first_second" name that was used to build the file name.
            FormVerFichero ffi = new FormVerFichero(sregs[0]+"_"+sregs[1]);
            ffi.setVisible(true);
        }

        // comprueba que el fichero queda directamente dentro de la carpeta indicada
        private boolean estaEnCarpeta(File carpeta, File fichero) {
            // getCanonicalFile resolves ".." and links before the comparison. A file in a
            // subfolder of Notas also fails because its parent differs, and any IOException gives
            // false.
            try {
                File padre = fichero.getCanonicalFile().getParentFile();
                return padre != null && padre.equals(carpeta.getCanonicalFile());
            }
            catch (IOException e) {
                return false;
            }
        }

	
	/**
	 * FileWriter without the append flag replaces any earlier content of the file. Errors are
	 * printed and not passed to the caller.
	 */
	public void stringToFile(String text, String fileName) {
	    try {
	      File file = new File(fileName);

	      // if file doesnt exists, then create it
	      if (!file.exists()) {
	        file.createNewFile();
	      }

	      FileWriter fw = new FileWriter(file.getAbsoluteFile());
	      BufferedWriter bw = new BufferedWriter(fw);
	      bw.write(text);
	      bw.close();

	    } 
            catch (IOException e) {
                System.out.println("Error: "+e);
                e.printStackTrace();
            }
	}

        
	public boolean conectado(){   return comu.estaAbierto(); }
	
	void aplicaLayout() {   }
	
	// inicializa y prepara las colecciones de datos
	void prepararDatos() {
		mapaOperadores = new MapaOperadores(this);
		colMesas=new ColeccionMesas(mapaOperadores);
		colColas=new ColeccionRegistros();
		tiempoColas=new TiemposColas(colColas);
            }
	
	public void setNumero(String num) {  numeroDeAdministrador = num;    }
	public void setCodigoCentro( String centro ) {  CodigoCentro = centro;  }
	public void setBaseDatos( String basedatos ) {  BaseDatos = basedatos;  }
	
	
	/**
	 * The three values are joined with spaces and passed to the single-string Runtime.exec, which
	 * splits on whitespace, so a value that contains a space becomes more than one argument.
	 */
	public void abrirGraficos(){ 
        	if(!comu.estaAbierto()) return; 
        	String parametros = servidorSql + " " + nombreServidor + " " + BaseDatos;		
                try { 
                    Runtime.getRuntime().exec("javaw -jar GraficAteneoIV.jar " + parametros );
                }
                catch(Exception e) { Global.MsgBox("No se pudo abrir el programa de gr\u00e1ficos"); } 
	}
	
		
		
	public void intentarModoAutomatico() {  
        	// The checks short-circuit, so the confirmation dialog appears only when the socket is
        	// open and the panel is local.
        	if( !comu.estaAbierto() || !soyLocal ||  !confirmarCambioModo( "AUTOMATICO" )  )
        		return;
        
                comu.enviar( Comunicaciones.COD_INICIAR_MODO_AUTOMATICO, "" ); 
        }

	public void pasarModoManual() {  
        	if( !comu.estaAbierto() || !soyLocal ||  !confirmarCambioModo( "MANUAL" ) )
        		return;
       	
        	// The manual switch is sent as a change request carrying "0" and "false".
        	comu.enviar( Comunicaciones.SOLICITO_CAMBIO_AUTOMATICO, "0", String.valueOf( false ) ); 
		} 
		
		boolean confirmarCambioModo( String nuevoModo ) {
			String mensaje = "Se va a cambiar el modo del Servidor ATENEO a " + nuevoModo + "\n\u00bfEst\u00e1 seguro?";
			return JOptionPane.showConfirmDialog( this, mensaje, "CAMBIO MODO SERVIDOR", JOptionPane.YES_NO_OPTION ) == JOptionPane.YES_OPTION;
		}
		
		/**
		 * msg is pipe-separated: administrator number, SQL server, and optionally database and
		 * centre code. When the SQL server is "localhost", or the connection host starts with it,
		 * the host that comu actually reached is used instead, so other programs given servidorSql
		 * can reach it. The database and centre are taken only when exactly four fields arrive.
		 */
		void conexionAceptada( String msg ) {
			String [] params = Global.split(msg,'|'); 
                        setNumero(params[0]);
                        servidorSql = params[1].toLowerCase();
                        String ipServidor = comu.getHost().toLowerCase();
                        if(servidorSql.equals("localhost") || ipServidor.startsWith(servidorSql))
                            servidorSql = ipServidor;
                        
                        if( params.length == 4 ) {
                            setBaseDatos( params[2] );
                            setCodigoCentro( params[3] );
                        }
			Global.principal.activarMenus(true,soyLocal);
		}
	
	// refresca el grid al cambiar si se muestran solo los conectados o todos
	void mostrarConectados(){   colMesas.setFiltro(ckbSoloConectados.isSelected());   repintaGrids();  }
	
	// Accion a realizar cuando se cambia el grid visible
	void cambiadoGrid() {
		JPanel panelVisible=(JPanel)tabPanelSuperior.getSelectedComponent();
		if (panelVisible==tabColas) {
			gridVisible=gridUbac;
                        lbPresentes.setVisible(false);
                        lbRetraso.setVisible(false);
                        lbPresentesU.setVisible(true);
                }
		else {
                        lbPresentes.setVisible(true);
                        lbRetraso.setVisible(true);
                        lbPresentesU.setVisible(false);
                }
	}
	
	// Refresca el grid visible y el de tiempos
	public void repintaGrids(){
		// One timestamp per repaint keeps every delay cell in step, and the renderers compute
		// their values from ahora when they draw.
		ahora=(int)(System.currentTimeMillis()/1000);
		gridVisible.revalidate();
		gridVisible.repaint();
		gridTiempos.revalidate();
		gridTiempos.repaint();
        }
	
            
	// Prepara los grids, algunas opciones solo si se trata de la 1a vez
	void prepararGrids(boolean conDatos) {
        	tmTi = new TModelTiempos(this);
        	tmUbac = new TModelUbac(this);
        	preparaGrid(gridTiempos,tmTi);
        	gridUbac.setModel(tmUbac);
        	if(conDatos) {
                    gridTiempos.getColumnModel().getColumn(4).setCellRenderer(new renderCeldaRojaTiempos());
                    gridTiempos.getColumnModel().getColumn(1).setCellRenderer(new renderCeldaGrisTiempos());
                    gridUbac.getColumnModel().getColumn(4).setCellRenderer(new renderCeldaRojaUbac());
                    

                    // renders de cola para marcar de rojo si hay presentes sin operadores
                    gridUbac.getColumnModel().getColumn(1).setCellRenderer(new renderCeldaRojaCola());
                    gridUbac.getColumnModel().getColumn(2).setCellRenderer(new renderCeldaRojaCola());
                    gridUbac.getColumnModel().getColumn(5).setCellRenderer(new renderCeldaRojaCola());

                    // ajustar anchos en grid UBAC
                    gridUbac.getColumnModel().getColumn(0).setMaxWidth(80);
                    gridUbac.getColumnModel().getColumn(0).setPreferredWidth(80);
                    gridUbac.getColumnModel().getColumn(1).setPreferredWidth(350);
		}
	}
	
	// prepara un grid, cambia el modelo y modifica un par de anchos de columna
	void preparaGrid(JTable grid, TableModel tm) {
		try
		{
			grid.setModel(tm);
		        grid.getColumnModel().getColumn(0).setPreferredWidth(110);
		        grid.getColumnModel().getColumn(1).setPreferredWidth(310);
		        // render de estado: texto e icono del estado de la mesa
		        grid.getColumnModel().getColumn(0).setCellRenderer(new renderCeldaEstado());
		}
		catch(Exception e){}
	}
	
	
	/**
	 * The capacities and appointments buttons change only on a local panel; otherwise they keep
	 * the disabled state set in initComponents.
	 */
	void activarInterfaz( boolean b ){
            prepararGrids( b );
		activo = b;
		ckbSoloConectados.setEnabled( b );
                if(soyLocal) {    
                    btCapacidades.setEnabled( b );
                    btGestionCitas.setEnabled( b );
                }
		repintaGrids();
	}
	
	
	/**
	 * The delay timer is paused while the selector is open. Afterwards the filter is applied
	 * again, the desk list is emptied and the server is asked to resend desk actions, so colMesas
	 * is rebuilt through envioAcciones. Alerts are held off for 20 s while the counts settle.
	 */
	public void mostrarSeleccionColas() {
        	if(!comu.estaAbierto()) return;
		timerRefrescoRetraso.stop();
		FormSelectorColasVisibles scv = new FormSelectorColasVisibles( Global.principal,nombreServidor);
		scv.setSize(400, 450);
		scv.cargarDatos( colColas );
		scv.setLocationRelativeTo(null);
		scv.setVisible(true);
		colColas.setFiltro(true);
		colMesas.clear();
		repintaGrids();
		marcaHoraSeleccionColas=System.currentTimeMillis()+20000; // prohibir avisos las siguientes 20 sec
		comu.enviar( Comunicaciones.COD_ENVIAR_ACCIONES, "" );
		timerRefrescoRetraso.start();
	}
		

	/**
	 * Returns true when any current capability (Actual) names a queue that is in colColas and not
	 * disconnected, or is the single-space name, which counts whatever the queues are. It also
	 * returns true for any substitution queue that is present and connected. For example, current
	 * capability A with A connected gives true, but a capability that is not current is ignored.
	 */
	boolean esOperadorConCapacidad( MapaOperadores.RegistroOperador op ) {
		for( DatosCapacidad dc : op.capacidades.values() ) {
                    RegistroCola cola = (RegistroCola)colColas.get( dc.nombre );
                    if( dc.Actual && ((cola != null && !cola.estaDesconectado())||dc.nombre.equals(" ")))
                        return true;
		}
                
		for( String s : op.suplencias ) {
			RegistroCola cola = (RegistroCola)colColas.get( s );
			if( cola != null && !cola.estaDesconectado() )
				return true;
		}
		
		return false;
	}
        
	/**
	 * The message is parsed into a desk record, and the operator's state is updated first. Unknown
	 * operators (null) are dropped. A desk is listed only when its operator serves a live queue or
	 * has no capacities at all, and only then is calcularSiAvisarII run.
	 */
	synchronized void envioAcciones( String msg ) {
		RegistroMesa reg = new RegistroMesa( msg );
		MapaOperadores.RegistroOperador op = mapaOperadores.actualizaEstado( reg.codigo ,reg.estado );
		if( op == null )
			return;
		
		if( esOperadorConCapacidad( op ) || op.sinCapacidades() ) {
			colMesas.add( reg );
			if( activo )
				repintaGrids();
		
			calcularSiAvisarII();
		}     	
	}
	
	public void enviarCambioCapacidad( String codigo, String cadenaCapacidad, String cadenaSuplencias ) {
		comu.enviarCambioCapacidad( codigo, cadenaCapacidad, cadenaSuplencias );
	}
	

	/**
	 * The operator map is updated before the recount so the per-queue counts and the open
	 * capacities form reflect the change.
	 */
	void cambioCapacidad( String msg ) {
		mapaOperadores.actualizaOperador( msg );
		calcularOperadores();
		repintaGrids();
		if( formCapacidades != null )
			formCapacidades.refrescarGrids();
	}
	

	/**
	 * The first step of a mark-and-sweep: every queue is marked as not updated, registroColas
	 * marks each one it receives, and FIN_REGISTROS removes the ones still unmarked. This must run
	 * before a new batch of queue records.
	 */
	void vaciarColas() { 
		// Actualizado se utiliza para comprobar que colas no envio el servidor
		// y sean eliminadas automaticamente
		Iterator it=colColas.iteradorValores();
		while(it.hasNext()) {
			RegistroCola reg = (RegistroCola)it.next();
			reg.actualizado=false;
		}
	}
	

    // carga los registros de colas en colColas
	void registroColas(String msg) {
		// Each record except the final marker adds or updates a queue and marks it as received.
		if(!msg.equals("FIN_REGISTROS")) {
			RegistroCola reg = new RegistroCola(msg);
			// The favourite queues saved for this server stay the visible ones.
			HashMap favoritas = listaColas.colasServidor(nombreServidor);
			// Visibility is taken from the favourites only when a list is saved for this server;
			// otherwise the record keeps the visibility it was parsed with.
			if(favoritas!=null) reg.setVisible(favoritas.containsKey(reg.getId()));
			colColas.add(reg);
			reg.actualizado=true;
			if(activo) repintaGrids();
		}
		else {
			// Queues to delete are collected first and removed after the loop, so colColas is not
			// changed while its iterator is in use.
			ArrayList<RegistroCola> borrables = new ArrayList<RegistroCola>();
			Iterator it=colColas.iteradorValores();
			while(it.hasNext()) {
				RegistroCola reg = (RegistroCola)it.next();
				if(!reg.actualizado) borrables.add(reg);
			}
			for(RegistroCola r : borrables)
				colColas.borrar(r);
			// The alert times are rebuilt for the new set of queues, and the stored times are
			// loaded only on a local panel.
			tiempoColas.crearDeNuevo();
			if (soyLocal)
				tiempoColas.cargar();
    		}
	}
	

	/**
	 * The order matters: the totals are cleared and the timer paused, the queues are updated, then
	 * the labels and operator counts, and only then the repaint and the alert check, so the alert
	 * sees fresh counts.
	 */
	void resumenRetrasos(String msg) {
                presentesR=0; presentesU=0;
		timerRefrescoRetraso.stop();
		actualizaColeccionColas(msg); 
		actualizarEtiquetasPresentes();
		calcularOperadores();
		repintaGrids();
		timerRefrescoRetraso.start();
		calcularSiAvisar();
	}
	

	void grabaRegistroOperadores( String reg ) {
		mapaOperadores.graba( reg );

		if( formCapacidades != null )
			formCapacidades.cargaInicial();
	}
	
        
	/**
	 * msg is "mode|detail". The pop-up appears only on a local panel entering Manual with at least
	 * two fields, and the detail is added when it is not empty; the label is always updated.
	 */
	void actualizaModo(String msg) {
		String []p=Global.split(msg,'|');
		if( this.soyLocal && p.length > 1 && p[0].equals( "Manual" ) ) {
			String msj = "El sistema pasa a modo Manual\nCompruebe el funcionamiento de los monitores";
			if( p[1].length() > 0 )
				msj += ":\n" + p[1]; 
			Global.MsgBox(msj);
		}
		
		lbModo.setText("Modo: " + p[0]);
	}

	
	void actualizarEtiquetasPresentes() {
		try {
                    lbPresentes.setForeground(Color.black); lbPresentesU.setForeground(Color.black);
                    lbPresentes.setText("Presentes: "+presentesR);
                    lbPresentesU.setText("Presentes: "+presentesU);
		}
		catch(Exception exc){exc.printStackTrace();}
        }
	

        // Actualiza la coleccion de colas con la informacion recibida en
        // el mensaje de retrasos: pares de Cola y Retraso
	void actualizaColeccionColas(String msg) {
		String[] infoCola=Global.split(msg,'|');
		long tmin=System.currentTimeMillis();
		boolean hayRetraso=false;
                presentesR=0;
		for(String entrada:infoCola) {
			String[] partes=Global.split(entrada,'=');
			RegistroCola reg = (RegistroCola)colColas.get(partes[0]);
			if(reg!=null) {
				reg.setPresentes(partes[1]);
				reg.setRetraso(partes[2]==null?"":partes[2]);
				reg.setTicket(partes[3]);
				reg.setHoraEstimada(partes[4]);

				// tiempo de hueco por planificar
				reg.setHoraCalculada2(partes[5]);
				if(reg.esRenta()) {
					presentesR+=reg.getPresentes();
					if(!reg.getRetraso().equals("")) {
						hayRetraso=true;
						// Timestamp.valueOf needs the JDBC form "yyyy-mm-dd hh:mm:ss[.f...]" and
						// throws IllegalArgumentException for any other non-empty delay text.
						long ts=Timestamp.valueOf(reg.getRetraso()).getTime();
						if(ts<tmin)
							tmin=ts;
					}
				}
				presentesU+=reg.getPresentes();
			}
		}
		escribeRetraso(tmin,hayRetraso);
	}
	
	// Muestra el tiempo de retraso desde la hora mas antigua recibida
	void escribeRetraso(long milisecs, boolean hayRetraso) {
		if(!hayRetraso) {
                    lbRetraso.setForeground(Color.BLACK);
                    lbRetraso.setText("Tiempo: "+"00:00:00");
		}
		else {
                    // Calculamos diferencia con hora actual
                    int dif = (int)(System.currentTimeMillis()/1000) -(int)(milisecs/1000);
                    String txt = Global.segundosAsString(dif);
                    if(txt.startsWith("-")) {
                        lbRetraso.setText("Anticipo: "+txt);
                        lbRetraso.setForeground(Color.BLUE);
                    }
                    else {
                        lbRetraso.setText("Retraso: "+txt);
                        lbRetraso.setForeground(Color.RED);
                    }
		}
	}
	
	
	// calcula si hay que avisar por colas con presentes y sin operadores
	void calcularSiAvisar() {
            if(!soyLocal || !Configuracion.instanciaUnica().alertaOperadores) 
		return;
		
            calcularOperadores();
		
            if(System.currentTimeMillis()<marcaHoraSeleccionColas) return;
		
            boolean avisar=false;

            Iterator it=colColas.iteradorValores();
            while(it.hasNext()) {
                RegistroCola reg = (RegistroCola)it.next();
                // A queue needs an alert when people are waiting and neither direct operators nor
                // substitutes are counted for it.
                if(reg.getPresentes() > 0 && (reg.operadores+reg.operadoresSup)==0 )
                {
                    avisar = true;
                    break;
                }
            }
            
            if (!avisar) {
			
                    // Clearing the flag lets the next queue left without operators send a new
                    // alert.
                    avisado=false;
            }
            else
            {
                if(!avisado)
                {
                        // avisa con msg.exe o net send dependiendo de que sistema sea windows xp
                            try
                            {
                                    InetAddress ie = InetAddress.getLocalHost();
                                    String nombreMaquina = ie.getHostName();

                                    // The message goes to the local host name through NET SEND, or
                                    // to all sessions through msg.exe. The sysnative path is how a
                                    // 32-bit process on 64-bit Windows reaches the real System32
                                    // when the redirected folder has no msg.exe.
                                    if( !windowsVista )
                                    Runtime.getRuntime().exec( "NET SEND " + nombreMaquina + " Hay colas con pendientes sin operador v\u00e1lido" );
                                    else
                                    {
                                            File f = new File( "C:\\windows\\System32\\msg.exe" );
                                            if(f.exists())
                                                Runtime.getRuntime().exec( "C:\\windows\\System32\\msg.exe * Hay colas con pendientes sin operador v\u00e1lido" );
                                            else
                                                Runtime.getRuntime().exec( "C:\\windows\\sysnative\\msg.exe * Hay colas con pendientes sin operador v\u00e1lido" );
                                    }

                            // Set only after the command is launched, so if exec throws, avisado
                            // stays false and the next tick tries again.
                            avisado=true;
                            marcaHoraSeleccionColas=System.currentTimeMillis()+300000; // prohibir avisos en los siguientes 5 min
                            }
                            catch(Exception e){}
                }
            }
	}
	

        // se ejecuta cada vez que cambia un operador, retrasa los avisos si alguna cola queda sin operador
	void calcularSiAvisarII() { // se llama al recibir mensaje de acciones
		if(!soyLocal || !Configuracion.instanciaUnica().alertaOperadores) 
			return;
		
		calcularOperadores();
		
		if(System.currentTimeMillis()<marcaHoraSeleccionColas) {
			return;
		}
		
		Iterator it=colColas.iteradorValores();
		while(it.hasNext()) {
			RegistroCola reg = (RegistroCola)it.next();
			if(reg.getPresentes() > 0 && reg.operadores==0) {
				marcaHoraSeleccionColas=System.currentTimeMillis()+30000; // prohibir avisos en los siguientes 30 sec
				break;
			}
		}
	}
	

	public void recibirFoco() {
		if(timerDesconexion.isRunning()) timerDesconexion.stop();
	}

	
	public void perderFoco() { if(comu.estaAbierto()) timerDesconexion.start(); }
	
	// al pulsar se selecciona la fila del grid donde haya cursor
	void seleccionarFilaGrid(JTable grid, Point p) {
		int r=grid.rowAtPoint(p);
		if(r!=-1)
			gridTiempos.changeSelection(r, 0, false,false);
	}
	
	void cambiarOrdenGridTiempos(int columna) {
		colMesas.ordenar(columna);
		repintaGrids();
	}
	
	/**
	 * Selects the row in gridUbac on mouse press, so the popup shown on release acts on the
	 * clicked row.
	 */
	void seleccionarFilaGridUbac(JTable grid, Point p) {
		int r=grid.rowAtPoint(p);
		if(r!=-1)
			gridUbac.changeSelection(r, 0, false, false);
	}	

	/**
	 * Mouse press has already selected the row, so a right-click on any row shows the menu, and a
	 * click below the last row shows nothing.
	 */
	void mostrarMenuPopupGrid(JTable grid, int x, int y) {
		if(grid.getSelectedRowCount()>0)
			popupMenuGrid.show(grid, x, y);
	}

        // Muestra menú de opciones sobre la cola seleccionada en el grid UBAC
	void mostrarMenuSuperior(JTable grid, int x, int y) {
		if(grid.getSelectedRowCount()<1)
			return;

		int idx = grid.getSelectedRow();
		// Column 6 holds a Boolean; when it is true the item offers to open the queue, otherwise
		// to close it.
		Boolean b = (Boolean)grid.getValueAt(idx,6);
		if(b)
			menuCerrarCola.setText("Abrir cola");
		else
			menuCerrarCola.setText("Cerrar cola");

		popupMenuSuperior.show(grid, x, y);
	}

	/**
	 * For each queue, every listed desk is checked against its operator's state in mapaOperadores,
	 * not the desk record's state. States "0" and "5" are skipped, capability adds to ops and
	 * substitution adds to sup. For example, desks in states 4, 5 and 1 where the first has
	 * capability A and the third substitutes for A give A 1 operator and 1 substitute.
	 */
	public void calcularOperadores() {
	        timerRefrescoRetraso.stop();
		int numColas=colColas.size();
		int numConectados=colMesas.size();
		
		for(int i=0; i<numColas; i++) {
			int ops=0, sup=0; // cantidad de operadores que dan el servicio y con suplencia
			RegistroCola cola=(RegistroCola)colColas.getRegistro(i);
			for(int j=0; j<numConectados; j++) {
				RegistroMesa regMe = (RegistroMesa)colMesas.getRegistro(j);
				MapaOperadores.RegistroOperador regOp = mapaOperadores.get(regMe.codigo);
				if(!regOp.estado.equals("0") && !regOp.estado.equals("5")) {
					if(regOp.tieneCapacidad(cola.getId()) )
						ops++;
					if(regOp.esSuplente(cola.getId()) )
						sup++;
				}
			}
			cola.operadores=ops;
			cola.operadoresSup=sup;
		}
		timerRefrescoRetraso.start();
	}
	
	
	/**
	 * The selected row index is used directly as an index into colMesas, the same mapping the
	 * renderers use.
	 */
	void MostrarCapacidades() {
		int f = gridTiempos.getSelectedRow();
		if(f==-1) return;
		String nombre = (String)gridTiempos.getValueAt(f, 1);
		RegistroMesa reg=(RegistroMesa)colMesas.getRegistro(f);
		
		String texto = "Capacidades del Operador: "+nombre +"\n\n"+"Presentes      Cola"+"\n";
		texto+="------------------------------------------------------------------------------\n";
		String codigo = reg.codigo;		
		ArrayList <String>capac = mapaOperadores.getCapacidades(codigo);
		 // Capabilities whose queue is not in colColas are left out of the list.
		 for(String capacidad:capac) { 
             RegistroCola cola = (RegistroCola)colColas.get(capacidad);
             if( cola != null )
             {
             	String linea = Global.formatea( cola.getPresentes(), cola.getDescripcion() );
                texto += linea + "\n";
             }
         }
		
		String [] supls = mapaOperadores.getSuplencias( codigo );	
		if( supls != null && supls.length > 0 ){
			for( String supl : supls ) {
            	RegistroCola cola = (RegistroCola)colColas.get( supl );
                if( cola != null ) {
                	String linea = Global.formatea( cola.getPresentes(), cola.getDescripcion() + "  (Supl." );
                	// A substitution is marked ACTIVA when the queue's threshold is above its
                	// current operator count, for example threshold 2 with 1 operator.
                	if( cola.getUmbralSuplencia() > cola.operadores )
                		linea += " ACTIVA";
                    texto += linea + ")" + "\n";
                }
            }
		}
		
		Global.MsgBox(texto);
	}
	
	
	/**
	 * Desks whose state is contained in "05" are skipped: "0", "5", and also "05" or an empty
	 * state. The first list uses the capability list, the second uses esSuplente, and the
	 * substitutes heading is added only when someone qualifies.
	 */
	void mostrarOperadoresPorCola() {
		int r=gridUbac.getSelectedRow();
		StringBuilder texto=new StringBuilder("Operando en '").append((String)gridUbac.getValueAt(r, 1)).append("':\n");
		String codigoCola=(String)gridUbac.getValueAt(r,0);
		
		int numConectados=colMesas.size();
		
		StringBuilder operando=new StringBuilder();
		for(int i=0; i<numConectados; i++) {
			RegistroMesa reg = (RegistroMesa)colMesas.getRegistro(i);
			if(!"05".contains(reg.estado)) {
				ArrayList<String>capac=mapaOperadores.getCapacidades(reg.codigo);
				if(capac.contains(codigoCola))
					operando.append("  ").append(mapaOperadores.getNombre(reg.codigo)).append("\n");
			}
		}
		if(operando.length()==0)
			operando.append("  ---\n");
		texto.append(operando);
		
		StringBuilder suplentes=new StringBuilder();
		for(int i=0; i<numConectados; i++) {
			RegistroMesa reg = (RegistroMesa)colMesas.getRegistro(i);
			if(!"05".contains(reg.estado)) {
				MapaOperadores.RegistroOperador regOp = mapaOperadores.get(reg.codigo);
				if(regOp.esSuplente(codigoCola))
					suplentes.append("  ").append(regOp.nombre).append("\n");
			}
		}
		if(suplentes.length()>0) 
			texto.append("Suplentes: \n").append(suplentes);
		
		Global.MsgBox(texto.toString());
	}
	

	/**
	 * Local only. After the form is closed and disposed, the desk list is emptied and the server
	 * is asked to resend actions, so desks are listed again under the new capabilities.
	 */
	void mostrarGestionCapacidades(){
		if(!soyLocal)
			return;
		
		formCapacidades = new FormAsignacionCapacidades(this);
		formCapacidades.setSize( 600, 400 );
		formCapacidades.setLocationRelativeTo( PanelServidor.this );
		formCapacidades.setVisible( true );
		formCapacidades.dispose();
                formCapacidades = null;
		colMesas.clear();
		comu.enviar( Comunicaciones.COD_ENVIAR_ACCIONES, "" );
	}

	
	public void enviarAltaOperador(String codigo, String nombre, String centro){
        	comu.enviar(Comunicaciones.COD_NUEVO_OPERADOR, codigo, nombre, centro );
	}


	void MostrarFichaInformacion( RegistroCandidatos[] regs ) {
		FormInformacionTiket formInformacionT = new FormInformacionTiket(comu);
		// The form is made 20 pixels taller when candidate scripts are configured.
		if( Configuracion.instanciaUnica().scriptsCandidato.size() > 0 )
			formInformacionT.setSize( 560, 384 );
		else
			formInformacionT.setSize( 560, 364);
		formInformacionT.setLocationRelativeTo( PanelServidor.this );
		// The records are copied into the form before Rellenardatos(0) shows the first one.
		formInformacionT.copiardatos( regs );
                formInformacionT.Rellenardatos(0);
		formInformacionT.setVisible( true );
	}
	
	
	/**
	 * Each queue that is not a cita previa queue gets a close command with "si" and a blank
	 * reason; abrirTodasLasColas sends "no" and skips the same queues.
	 */
	public void cerrarTodasLasColas() {
		if( !soyLocal || !comu.estaAbierto() )  
        		return;
        		
		if(JOptionPane.showConfirmDialog(this, "Se van a cerrar TODAS las colas, excepto las de CITA PREVIA\n" +
        		"No se podr\u00e1n emitir mas tiques para estos servicios.\n" +
        		"  \u00bf Est\u00e1 COMPLETAMENTE seguro ?", "CIERRE DE COLAS",JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)              
        		return;
        
        	for (int i = 0; i < colColas.size(); i++) {
        		RegistroCola cola = (RegistroCola)colColas.getRegistro(i);                
        		if (!cola.esCitaPrevia()) 
        			comu.enviar(Comunicaciones.COD_CERRAR_COLA, cola.getId(), "si", " ");
        	}
        }

        public void abrirTodasLasColas() {
            if(!soyLocal || !comu.estaAbierto()) 
                return;
        	
            if(JOptionPane.showConfirmDialog(this, "Se van a abrir TODAS las colas\n" +
                    "Se volver\u00e1n a emitir tiques para estos servicios.\n" +
                    "  \u00bf Est\u00e1 COMPLETAMENTE seguro ?", "APERTURA DE COLAS",JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)    
                return;
        
            for (int i = 0; i < colColas.size(); i++) {
                    RegistroCola cola = (RegistroCola)colColas.getRegistro(i);                
                    if (!cola.esCitaPrevia()) 
                            comu.enviar(Comunicaciones.COD_CERRAR_COLA, cola.getId(), "no", " ");
	}
}

        // Pide si confirma ante la petición del menu de cerrar la cola, o envia la
        // orden directamente si se trata de la reactivación de la cola
	void cambiarEstadoCola() {
		int idx = gridUbac.getSelectedRow();
                TModelUbac mUbac = (TModelUbac)gridUbac.getModel();
		RegistroCola cola = mUbac.colaSeleccionada(idx);
	
		if(cola.estaCerrada())
                    comu.enviar(Comunicaciones.COD_CERRAR_COLA, cola.getId(), "no", " ");
		else
                    confirmarCierreCola( cola );
		}
		
	// Pide para cambiar el número de operadores necesarios para que se activen las colas suplentes
	void cambiarUmbralSustitutos(){
    		int idx = gridUbac.getSelectedRow();
    		TModelUbac mUbac = (TModelUbac)gridUbac.getModel();
    		RegistroCola rCola = mUbac.colaSeleccionada(idx);
    
    		String valor = String.valueOf( rCola.getUmbralSuplencia() );
    		String nValor = JOptionPane.showInputDialog(this,"Introduzca numero minimo de operadores para " +
				"activar SUSTITUCIONES, para esta cola",valor);
		
                if( nValor == null)                  return;
		
		if( !valor.equals( nValor ) )
			try { 
				int nuevoValor = Integer.parseInt(nValor);    
				rCola.setUmbralSuplencia(nuevoValor);
				gridUbac.repaint();
                                
				comu.enviar(Comunicaciones.COD_MODIFICAR_UMBRAL_SUSTITUTOS, rCola.getId(), "" + nuevoValor);
			}
			catch(Exception exc) { JOptionPane.showMessageDialog(this,"El valor introducido no es v\u00e1lido"); }
	}

	// Pide nuevo tiempo de alerta de retraso para una cola
	void cambiarTiempoCola() {
            int idx = gridUbac.getSelectedRow();                            // row in grid 
            TModelUbac mUbac = (TModelUbac)gridUbac.getModel();
            RegistroCola rCola = mUbac.colaSeleccionada(idx);               // cola
            String cola = rCola.getId();                                    // código cola
            String valor = String.valueOf( tiempoColas.get(cola)/60 );      // residencia máxima
            String nValor = JOptionPane.showInputDialog(this,"Introduzca tiempo en minutos para " +
                            "mostrar alerta de retraso para esta cola",valor);
            if( nValor == null )   return;

            if( !valor.equals( nValor ) )
                try { 
                        int nuevoTiempo = Integer.parseInt(nValor);    
                        tiempoColas.set(cola, nuevoTiempo*60);
                        gridUbac.repaint();
                }
                catch(Exception exc) { JOptionPane.showMessageDialog(this,"El valor introducido no es v\u00e1lido"); }
	}
	
	void confirmarCierreCola( RegistroCola cola ) {
	DlgCierreCola dlg = new DlgCierreCola( Global.principal, cola.getDescripcion() );
		dlg.setVisible(true);
		// The reason typed in the dialog goes with the close command, and nothing is sent when the
		// dialog is not confirmed.
		if (dlg.confirmado) comu.enviar(Comunicaciones.COD_CERRAR_COLA, cola.getId(), "si", dlg.texto);
	}
	

	/**
	 * The first three pipe-separated fields go to the appointments form, and the message is
	 * ignored while that form is closed.
	 */
	public void cargarListaHuecos( String msg ) {
		String [] p = Global.split( msg,'|' );    
		if( gestionCitas != null )
			gestionCitas.incorporarCitas( p[0], p[1], p[2] );
	}

	
	// Metodos refrente a la conexion, recepcion y envio de datos
	
	// cierra el socket y limpia los datos
	void cerrarConexion() {
		comu.cerrar();             
                timerRefrescoRetraso.stop();
		prepararDatos();
		activarInterfaz(false);
	}
	
	void tickTimerDesconexion() {
		cerrarConexion();
		btConectar.setText("Conectar");
	}
	
	void tickTimerRetraso() {
		calcularSiAvisar();
		repintaGrids();
	}
	
	/**
	 * The button text holds the connection state. The collections are emptied before opening so a
	 * new session starts clean. If the socket is already open, only the button text changes.
	 */
	void pulsadoConectar() {
		if(btConectar.getText().equals("Conectar")) {
			prepararDatos();
                        if(!comu.estaAbierto()) {
                            if(!comu.abrir()) {
                                // A local panel using UDP reports the configured server name, and
                                // otherwise the IP that could not be reached.
                                if (this.soyLocal && Configuracion.instanciaUnica().usandoUDP)
                                    Global.MsgBox("No se localiza al servidor " + Configuracion.instanciaUnica().nombreServidor );
                                else
                                    Global.MsgBox("No se pudo abrir el socket con " + comu.Ip );
				return;
                            }
                            conectar();
			}
			btConectar.setText("Desconectar");
		}
		else
			desconectar();
	}

	/**
	 * Icons are loaded once before the first connection, then the login is sent and the delay
	 * timer starts.
	 */
	void conectar() {
            if( !Global.principal.iconosCargados)
                Global.principal.cargarIconos();
            String nombre = Global.miNombre();
            comu.enviarCodigoConexion(nombre);
            timerRefrescoRetraso.start();
        }
	
	void desconectar() {
		btConectar.setText("Conectar");
                cerrarConexion();
		Global.principal.activarMenus(false,false);
	}
	
	
	/**
	 * The dialog appears only when this panel is the selected one and the error text starts with
	 * "Connection reset". The connection is always closed and the labels turn red.
	 */
	void errorEnSocket(String msg) {
		if(Global.principal.panelSeleccionado==this){
                    if(msg.startsWith("Connection reset") )
			JOptionPane.showMessageDialog(null, "Se ha perdido la conexi\u00f3n con el servidor");
                }
		cerrarConexion();
		btConectar.setText("Conectar");
		lbPresentes.setForeground(Color.red); lbPresentesU.setForeground(Color.red);
		lbPresentes.setText("No Conectado");
		lbPresentesU.setText("No Conectado");
	}

        // Envia mensaje al operador seleccionado en el grid de TIEMPOS/Operadores
	void enviarMensajeALaMesa() {
		int f = gridTiempos.getSelectedRow();
		if(f==-1) return;
		// Column 2 of gridTiempos holds the desk identifier used as the message target.
		String mesa=(String)gridTiempos.getValueAt(f,2);
		enviarMensaje(mesa);
	}
	
        // Mensaje a TODOS los operadores
	void enviarMensajeATodosOperadores() {
            enviarMensaje("operadores");
        }
        
        // Mensaje a los gestores
        void enviarMensajeAGestores() {   enviarMensaje("gestores");   }
	
        // Pide al servidor la lista de administradores para enviarles un mensaje
        void enviarMensajeAAdministradores() {
            if(!comu.estaAbierto()) return;
            comu.enviar( Comunicaciones.COD_ENVIAR_LISTA_ADMINISTRADORES, numeroDeAdministrador );
        }
        
        void pedirficheroPresentes() {
            if(!comu.estaAbierto()) return;
            comu.enviar( Comunicaciones.COD_ENVIO_FICHERO_PRESENTES, " " ); 
        }
        
        void pedirFicheroNotificaciones() {
            if(!comu.estaAbierto()) return;
            comu.enviar( Comunicaciones.COD_ENVIO_FICHERO_NOTIFICACIONES, " " );
        }

        /**
         * The list is split on the middle dot. With several recipients the return address is
         * "noretorno", and with one it is this administrator's number. mensajeDeMesa skips the
         * read receipt when the sender is "administradornoretorno".
         */
        void abrirMensajeAAdministradores( String msg )	{
            String[] admin = Global.split( msg,'\u00b7' );
		
            if( admin.length < 1 ) {
                JOptionPane.showMessageDialog(null, "No hay administradores que puedan recibir mensajes");
                return;
            }
		
            FormMensajeAdministradores formAdminis = new FormMensajeAdministradores(Global.principal,admin);
            formAdminis.setVisible(true);
		
            if(formAdminis.enviar) {
            	String retorno;
			
            	if( formAdminis.marcados.size() > 1 )
                    retorno = "noretorno";
            	else
                    retorno = numeroDeAdministrador;
			
                for( String destinatario : formAdminis.marcados )
                    comu.enviar( Comunicaciones.COD_ENVIO_MENSAJE_PARA_ADMINISTRADORES, destinatario, retorno, formAdminis.mensaje,Global.miNombre());
            }
            formAdminis.dispose();
        }
        
        void abrirFicheroPresentes( String msg ) {
          FormPresentes prese = new FormPresentes( msg );
          prese.setVisible( true );
        }

        /**
         * A message shorter than 10 characters counts as empty. Pipes become tabs, slashes dots
         * and "#" new lines, which turns the data into tab-separated rows for crearFicheroXLS.
         */
        void abrirFicheroNotificaciones( String msg ) {
            if( msg.length() < 10 ) {
                JOptionPane.showMessageDialog(null, "No hay datos");
                return;
            }
            msg = msg.replaceAll("\\|","\t");
            msg = msg.replaceAll("\\/",".");
            msg = msg.replaceAll("#","\n");
            ExportaAHojaExcel(msg);
        }

        /**
         * rundll32 with ShellExec_RunDLL opens the file with whatever program Windows associates
         * with its extension.
         */
        public void ExportaAHojaExcel(String msj){
            String message = crearFicheroXLS(msj);
            try {
                Runtime.getRuntime().exec("rundll32 shell32.dll,ShellExec_RunDLL \"" + message + "\"");
            }
            catch(IOException ex) {  ex.printStackTrace(); }
        }
		
	/**
	 * The file is tab-separated text with an .XLS extension, a header row and then the data. It is
	 * a temp file that is not deleted, and the method returns null when writing fails.
	 */
	public String crearFicheroXLS(String msj){		
           try {
		File temp = File.createTempFile("Presentes", ".XLS");
		PrintWriter out = new PrintWriter(new FileWriter(temp));
		StringBuilder sb = new StringBuilder();			
		sb.append("Orden\t Cola \tNumero\t Nif \tNombre\t Hora \n");
		sb.append(msj);
		out.println(sb.toString());
		out.close();
		return temp.getAbsolutePath();
           } 
           catch (IOException e) { return null; }
        }

	/**
	 * The title depends on the target: "gestores", "operadores", or a desk id. The message is sent
	 * only when the dialog sets enviar, with "administrador"+number as the sender.
	 */
	void enviarMensaje(String destino) {
            if(!comu.estaAbierto()) return;
		
            DlgMensaje dlg = new DlgMensaje(Global.principal);
            if(destino.equals("gestores"))
                dlg.setTitle("Mensaje a los Gestores");
            else if(destino.equals("operadores"))
                dlg.setTitle("Mensaje a los TODOS los operadores");
            else
                dlg.setTitle("Mensaje a la mesa "+destino);
		
            dlg.setSize(415,200);
            dlg.setLocationRelativeTo(this);
            dlg.setVisible(true);
		
            if(dlg.enviar)
                comu.enviarMensaje("administrador"+numeroDeAdministrador,destino,dlg.getMensaje());
		
            dlg.dispose();
	}
        
	/**
	 * msg is "origin|id|text". Administrator messages are always shown; others need a local panel
	 * with recibirMensajes turned on. "#" becomes a new line.
	 */
	void mensajeDeMesa( String msg ) {
            String[] partes = Global.split( msg, '|' );
		
            if( !partes[0].startsWith("administrador") && (!soyLocal || !Configuracion.instanciaUnica().recibirMensajes))
		return;
			
            String texto = partes[2].replaceAll("#", "\n") + "\n";
            String titulo = "";
	
            if (partes[0].equals( "servidor" ))
                titulo = "ATENCI\u00d3N: MENSAJE DEL SERVIDOR";
            else if (partes[0].equalsIgnoreCase ( "autoServicio" )) {
            	// Self-service messages need their own setting and return without a read receipt
            	// when it is off.
            	if( !Configuracion.instanciaUnica().recibirMensajesAutoservicio) return;
            	titulo = "AVISO DESDE EL AUTOSERVICIO";
            }
            else if( partes[0].startsWith("gestor") )
            	titulo = "Mensaje desde el gestor "+partes[1];
            else if( partes[0].startsWith("administrador") ){
                titulo = "Mensaje de Administrador ";
                texto = "Origen: " + partes[1] + "\n\n" + texto;
            }
            else {
		// Desk messages are shown only when the operator is known and serves a live queue.
		MapaOperadores.RegistroOperador op = mapaOperadores.get(partes[1]);
                if(op == null || !esOperadorConCapacidad(op))
                    return;
                String nombre = mapaOperadores.getNombre(partes[1]);
                titulo = "Mensaje desde la mesa "+partes[0];
                texto = "-- Mensaje de " + nombre + " --\n" + texto;
            }
			
            Global.principal.hacerVisible();
            Toolkit.getDefaultToolkit().beep();
            JOptionPane.showMessageDialog(null, texto, titulo, JOptionPane.PLAIN_MESSAGE);
			
            // A read receipt goes back to each origin except the server and
            // "administradornoretorno".
            if(!partes[0].equals("administradornoretorno") && !partes[0].equals("servidor"))
                comu.confirmarLecturaMensaje(partes[0]);
	}
        // Metodo para anadir guion al tique
	String arreglaTicket(String ticket) {
            try
            {
		Pattern regexp = Pattern.compile ("([A-Z]*)[\\W]*([0-9]*)");
		Matcher match = regexp.matcher(ticket);
		
		if (!match.matches()) return ticket;
			return match.group(1)+"-"+match.group(2);
            } 
            catch (Exception e) { return ticket; }
	}
	
        // Método para pedir la informacion de ticket.
	public void pedirTicket() {
            // The Notas folder is emptied of files before the connection check, so earlier notes
            // are removed even when nothing is requested.
            try
            {
                String dir = Global.miPath() + File.separator + "Notas";
                File saveDir = new File(dir);
                if(!saveDir.exists()) 					saveDir.mkdirs(); 					

                for (File file : saveDir.listFiles()) {
                    if (!file.isDirectory()) 			 file.delete();
                }

                if(!comu.estaAbierto()) return;
				
                String ticket = JOptionPane.showInputDialog("Introduzca Identificaci\u00f3n fiscal / ticket del que se solicitar\u00e1n datos al servidor");
                if(ticket != null) {  
                    ticket = ticket.trim().toUpperCase();  
                    // Only non-empty entries shorter than 8 characters get the hyphen form; longer
                    // ones, such as a tax id, are sent as typed after trimming and upper-casing.
                    if(ticket.length()>0 && ticket.length()<8)	ticket=arreglaTicket(ticket);
                    if(ticket.length()>0)					comu.pedirTicket(ticket);
                }		
            }
            catch(Exception e){}
	}
	
	public void pedirListaTiempos() {
            if(!comu.estaAbierto()) return;
		
            DefaultTableModel modelo = new DefaultTableModel() {
                // The table is read-only; each row lists a queue with its alert time shown in
                // whole minutes.
                @Override
                public boolean isCellEditable(int row, int col) {  return false;  }        
            };
            modelo.addColumn(" Cola ");
            modelo.addColumn(" Descripcion ");
            modelo.addColumn( "<html>Tiempo<BR>(minutos)</html>" ) ;
		
            for(int i=0;i<colColas.size();i++) {
                Object[] datosFila = new Object[3];
                RegistroCola cola = (RegistroCola)colColas.getRegistro(i);                
                datosFila[0] = cola.getId();
                datosFila[1] = cola.getDescripcion();
                datosFila[2] = String.valueOf( tiempoColas.get(cola.getId()) / 60 );
                modelo.addRow(datosFila);
            }		
            formInformacionAviso = new FormInformacionTiemposAviso();
            formInformacionAviso.nuevoModelo(modelo);
            formInformacionAviso.setSize(500,480);
            formInformacionAviso.setLocationRelativeTo(this);
            formInformacionAviso.setVisible(true);
	}
	
	/**
	 * Tickets issued are the sum of each queue's last ticket number, so last tickets 40 and 25
	 * give 65. Appointments handled are the sum of numeroCitas over the listed desks.
	 */
	public void mostrarContadorCitas() {
            if(!comu.estaAbierto()) return;
		
            // tiques emitidos: suma del ultimo tique de cada cola
            int numTickets=0;
            Iterator it=colColas.iteradorValores();
            while(it.hasNext()) {
                RegistroCola rc = (RegistroCola)it.next();
                numTickets+=rc.getUltimoTicket();
            }
		
            // citas gestionadas
            int numTratados=0;
            Iterator itMesas=colMesas.iteradorValores();
            while(itMesas.hasNext()) {
                RegistroMesa rm = (RegistroMesa)itMesas.next();
                numTratados+=rm.numeroCitas;
            }
		
            String msj = "<html><U>Resumen de citas tratadas</U><BR><BR>Tiques emitidos:&nbsp;&nbsp;&nbsp;"+numTickets+"<BR>"
                        +"Citas atendidas:&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;"+numTratados;
            String titulo="";
            Global.MsgBox(msj, titulo);
        }
    
        /**
         * Unlike pedirTicket, this checks the connection before emptying Notas, does not add a
         * hyphen, and sends even an empty id.
         */
        public void pedirHistoricoTickets() {
            if(!comu.estaAbierto()) return;
            try
            {
                // limpiar directorio de notas
                String dir = Global.miPath() + File.separator + "Notas";
                File saveDir = new File(dir);
                if(!saveDir.exists()) saveDir.mkdirs(); 

                for (File file : saveDir.listFiles())
                {
                    if (!file.isDirectory()) file.delete();
                } 

                // pedir ID al servidor	
                String nif = JOptionPane.showInputDialog("Introduzca la Identificaci\u00f3n fiscal del que se solicitar\u00e1n datos al servidor");
                if(nif == null)
                    return;

                nif = nif.trim().toUpperCase();    				

                comu.pedirHistoricoTicket(nif);
            }
            catch(Exception e){}
	}
	

        /**
         * Set by comienzaEnvioCertificado and read by enviarCertificado. While it is null, opening
         * the stream fails and the exception is swallowed.
         */
        File fichCerti = null;
        
	// The server answers 130 when it is ready, and enviarCertificado then streams the file; the
	// name and length tell it where the stream ends.
	public void comienzaEnvioCertificado() {
            if(!comu.estaAbierto()) return;
            JFileChooser selector = new JFileChooser();
            if(selector.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) return;
            fichCerti = selector.getSelectedFile();
            comu.enviar( Comunicaciones.COD_ENVIO_CERTIFICADO, fichCerti.getName(), fichCerti.length() );
	}		
        
        /**
         * The file is streamed through comu and closed after the send returns; any failure is
         * swallowed.
         */
        public void enviarCertificado() {
            try
            {
                FileInputStream fis = new FileInputStream( fichCerti );
                comu.enviar( fis );
                fis.close();
            }
            catch(Exception e){}
        }
	
	
	public void cerrarGestionCitas() { gestionCitas = null; }
	
	// Muestra el formulario de Gestion de Citas Previas
	void mostrarGestioncitas() {
            if(!comu.estaAbierto()) return;
		
            // One instance is kept, so a second request shows the existing form and gives it
            // focus.
            if(gestionCitas == null)  {
                gestionCitas=new FormGestionCitas( this );
                gestionCitas.setVisible( true );
            }
            else {
                gestionCitas.setVisible( true );
                gestionCitas.requestFocusInWindow();
            }
	}
        
        /**
         * Each "##"-separated record becomes one candidate, and all of them are shown in one
         * information form.
         */
        void mostrarDatosTicket(String datos) {
            if( datos.equals("TIQUE NO ENCONTRADO") ) {
                Global.MsgBox("La Identificaci\u00f3n /tique solicitado no est\u00e1 registrado en el servidor");
                return;
            }
            String [] sregs = datos.split("##");
            RegistroCandidatos [] regs = new RegistroCandidatos[sregs.length];
            for(int i=0; i<sregs.length; i++)
                regs[i] = new RegistroCandidatos( sregs[i] );
		
            MostrarFichaInformacion( regs );
        }

        /**
         * The transmission forms are created once with type 2, 3 or 4 and reused. cerradaVentana
         * clears them: 4 for other data, 3 for sent, and any other value for received.
         */
        void fichaRecibidas() {
            if( comu.estaAbierto() ) {
                if( this.servidorSql == null ) return;
		if(recepcionForm==null)       recepcionForm = new FormTransmisiones(this, 2);
                recepcionForm.setLocationRelativeTo( this );
                recepcionForm.setVisible(true);
            }
        }

        void fichaEnviadas() {
		if( comu.estaAbierto() ) {
                    if( this.servidorSql == null ) return;
                    if(envioForm==null)       envioForm = new FormTransmisiones(this, 3);
                    envioForm.setLocationRelativeTo( this );
                    envioForm.setVisible(true);
                }
        }

	void fichaOtrosDatos() {
            if( comu.estaAbierto() ) {
                if( this.servidorSql == null ) return;
                if(otrosDatosForm==null)   otrosDatosForm = new FormOtrosDatos(this, 4);
                otrosDatosForm.setLocationRelativeTo( this );
                otrosDatosForm.setVisible(true);
            }
        }
        
        public void cerradaVentana(int cual) { 
            if(cual==4)  otrosDatosForm=null; 
            else if(cual==3) envioForm=null;
            else recepcionForm=null;            
        }

        /**
         * Queue ids are matched ignoring case. An unknown queue gives "" and no one waiting gives
         * "0". Otherwise the first five characters of the second space-separated token of the
         * planned time are used, so 4 waiting with "<date> 09:45:12" gives "4  Ultimo presente:
         * 09:45".
         */
        public String pedirPresentes( String cola ) {
           Iterator it=colColas.iteradorValores();
           while(it.hasNext()){
               RegistroCola reg = (RegistroCola)it.next();
               if(reg.getId().equalsIgnoreCase(cola))
               {
                   if(reg.getPresentes() == 0 )  return "0";
                    int p=reg.getPresentes();
                    String hora = reg.getHoraCalculada2();
                    String[] horaPart = Global.split( hora,' ' );
                   return p + "  Ultimo presente: "+(horaPart[1].substring(0, 5));
                }
           }
           return "";
        }
        
        /**
         * Returns null for an unknown queue or one with no one waiting; otherwise the planned time
         * is converted by Fecha.
         */
        public Date pedirHoraValida(String cola) {
            Iterator it=colColas.iteradorValores();
 
            while(it.hasNext()) {
                RegistroCola reg = (RegistroCola)it.next();
                if(reg.getId().equalsIgnoreCase(cola)) {
                    if(reg.getPresentes() == 0 )  return null;
                    String hora = reg.getHoraCalculada2();
                    return Fecha.convertirHora( hora );
                }
             }
            return null;
        }
	

	/** This method is called from within the constructor to
	 * initialize the form. */
	private void initComponents() {

		popupMenuGrid = new JPopupMenu();
		menuMensaje = new JMenuItem();
		jSeparator1 = new JSeparator();
		menuCapacidad = new JMenuItem();
		popupMenuSuperior = new JPopupMenu();
		menuMostrarOperadores = new JMenuItem();
		menuCerrarCola = new JMenuItem();
		menuCambiarTiempo = new JMenuItem();
		menuCambiarUmbral = new JMenuItem();
		panelSuperior = new JPanel();
		btConectar = new JButton();
		ckbSoloConectados = new JCheckBox();
		lbPresentes = new JLabel();
		lbRetraso = new JLabel();
		lbPresentesU=new JLabel();
		lbModo = new JLabel();
		btCapacidades = new JButton();
		btColasFavoritas = new JButton();
		btGestionCitas = new JButton();
		panelCentral = new JPanel();
		jSplitPane1 = new JSplitPane();
		tabPanelSuperior = new JTabbedPane();
		tabColas = new JPanel();
		jScrollPane1 = new JScrollPane();
		gridUbac = new JTable();
		scroll2 = new JScrollPane();
		gridTiempos = new JGrid();
		
		menuMensaje.setText("Enviar mensaje a la mesa");
		menuMensaje.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				menuMensajeActionPerformed(evt);
			}
		});

		
		popupMenuGrid.add(menuMensaje);
			
		popupMenuGrid.add(jSeparator1);
		
		
		menuCapacidad.setText( "Capacidad Operador" );
		menuCapacidad.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				MostrarCapacidad(evt);
			}
		});
		popupMenuGrid.add( menuCapacidad );

		menuMostrarOperadores.setText("Mostrar operadores");
		menuMostrarOperadores.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				menuMostrarOperadoresActionPerformed(evt);
			}
		});
		popupMenuSuperior.add(menuMostrarOperadores);

		menuCerrarCola.setText("Cerrar cola");
		// The three queue actions start disabled and hacerLocal enables them.
		menuCerrarCola.setEnabled(false);
		menuCerrarCola.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				menuCerrarColaActionPerformed(evt);
			}
		});

		popupMenuSuperior.add(menuCerrarCola);

		menuCambiarTiempo.setText("Modificar tiempo de alerta");
		menuCambiarTiempo.setEnabled(false);
		menuCambiarTiempo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				menuCambiarTiempoActionPerformed(evt);
			}
		});

		popupMenuSuperior.add(menuCambiarTiempo);

		menuCambiarUmbral.setText("Cambiar Umbral Operadores");
		menuCambiarUmbral.setEnabled(false);
		menuCambiarUmbral.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				menuCambiarUmbralActionPerformed(evt);
			}
		});

		popupMenuSuperior.add(menuCambiarUmbral);

		setLayout(new BorderLayout());

		panelSuperior.setBorder(BorderFactory.createEtchedBorder());
		panelSuperior.setLayout(new FlowLayout(FlowLayout.LEFT, 10, 4));

		btConectar.setText("Conectar");
		btConectar.setIconTextGap(2);
		btConectar.setMargin(new Insets(2, 12, 2, 12));
		btConectar.setMaximumSize(new Dimension(85, 28));
		btConectar.setMinimumSize(new Dimension(85, 28));
		btConectar.setPreferredSize(new Dimension(105, 28));
		btConectar.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				btConectarActionPerformed(evt);
			}
		});

		panelSuperior.add(btConectar);

		// Starts selected, which matches the setFiltro(true) the constructor applies to colMesas;
		// the checkbox stays disabled until activarInterfaz(true).
		ckbSoloConectados.setSelected(true);
		ckbSoloConectados.setText("Mostrar s\u00f3lo activos");
		ckbSoloConectados.setEnabled(false);
		ckbSoloConectados.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				ckbSoloConectadosActionPerformed(evt);
			}
		});

		panelSuperior.add(ckbSoloConectados);

		lbPresentes.setText("No Conectado");
		panelSuperior.add(lbPresentes);

		lbRetraso.setText("Retraso");
		panelSuperior.add(lbRetraso);

		lbPresentesU.setForeground(new Color(51, 51, 51));
		lbPresentesU.setText("No Conectado");
		panelSuperior.add(lbPresentesU);

		lbModo.setText("Modo ????");
		panelSuperior.add(lbModo);

		btCapacidades.setText("Gestion Capacidades");
		btCapacidades.setEnabled(false);
		btCapacidades.setMargin(new Insets(2, 4, 2, 4));
		btCapacidades.setPreferredSize(new Dimension(125, 23));
		btCapacidades.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				btCapacidadesActionPerformed(evt);
			}
		});

		panelSuperior.add(btCapacidades);

		btColasFavoritas.setText("Colas Favoritas");
		btColasFavoritas.setMargin(new Insets(2, 4, 2, 4));
		btColasFavoritas.setPreferredSize(new Dimension(125, 23));
		btColasFavoritas.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				btColasFavoritasActionPerformed(evt);
			}
		});

		panelSuperior.add(btColasFavoritas);

		this.btGestionCitas.setText("Gesti\u00f3n Citas");
		this.btGestionCitas.setEnabled(false);
		this.btGestionCitas.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				btGestionCitasActionPerformed(evt);
			}
			});
		panelSuperior.add(this.btGestionCitas);

		add(panelSuperior, BorderLayout.NORTH);

		panelCentral.setLayout(new BorderLayout());

		jSplitPane1.setDividerSize(3);
		jSplitPane1.setOrientation(JSplitPane.VERTICAL_SPLIT);
		// A resize weight of 0.5 gives extra height equally to the queue tab and the desk table.
		jSplitPane1.setResizeWeight(0.5);
		tabPanelSuperior.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent evt) {
				tabPanelSuperiorStateChanged(evt);
			}
		});

		tabColas.setLayout(new BorderLayout());

		// This placeholder model is replaced by TModelUbac in prepararGrids.
		gridUbac.setModel(new DefaultTableModel(
				new Object[][] {
					{null, null, null, null},
					{null, null, null, null},
					{null, null, null, null},
					{null, null, null, null}
				},
				new String [] {
					"Title 1", "Title 2", "Title 3", "Title 4"
				}
				));
			// Press selects the row and release with the right button opens the menu, so the menu
			// acts on the row just clicked.
			gridUbac.addMouseListener(new MouseAdapter() {
				public void mousePressed(MouseEvent evt){
					gridUbacMousePressed(evt);
				}
				public void mouseReleased(MouseEvent evt){
					gridUbacMouseReleased(evt);
				}
			});
			jScrollPane1.setViewportView(gridUbac);

			tabColas.add(jScrollPane1, BorderLayout.CENTER);

			tabPanelSuperior.addTab("UBAC", tabColas);
			jSplitPane1.setLeftComponent(tabPanelSuperior);
			gridTiempos.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
			gridTiempos.setModel(new DefaultTableModel(
					new Object[][] {
						{null, null, null, null},
						{null, null, null, null},
						{null, null, null, null},
						{null, null, null, null}
					},
					new String [] {
						"Title 1", "Title 2", "Title 3", "Title 4"
					}
					));
					gridTiempos.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
					// Header clicks sort colMesas through cambiarOrdenGridTiempos and repaint, so
					// row indices keep matching the collection order.
					gridTiempos.setCabeceraPulsable(true);
					gridTiempos.addCabeceraPulsadaListener(new CabeceraPulsadaListener() {
						public void cabeceraPulsada(CeldaPulsadaEvent evt){
							gridTiemposCabeceraPulsada(evt);
						}
					});
					gridTiempos.addMouseListener(new MouseAdapter() {
						public void mousePressed(MouseEvent evt){
							gridTiemposMousePressed(evt);
						}
						public void mouseReleased(MouseEvent evt){
							gridTiemposMouseReleased(evt);
						}
					});
					scroll2.setViewportView(gridTiempos);

					jSplitPane1.setRightComponent(scroll2);

					panelCentral.add(jSplitPane1, BorderLayout.CENTER);

					add(panelCentral, BorderLayout.CENTER);

				}

				private void btColasFavoritasActionPerformed(ActionEvent evt){
					mostrarSeleccionColas();
				}

				private void gridTiemposCabeceraPulsada(CeldaPulsadaEvent evt){
					cambiarOrdenGridTiempos(evt.getColumna());
				}

				private void menuCambiarTiempoActionPerformed(ActionEvent evt){
					cambiarTiempoCola();
				}

				private void gridUbacMousePressed(MouseEvent evt){
					seleccionarFilaGridUbac(gridUbac, evt.getPoint());
				}

				private void menuCerrarColaActionPerformed(ActionEvent evt){
					cambiarEstadoCola();
				}

				private void gridUbacMouseReleased(MouseEvent evt){
					if (evt.getButton()==MouseEvent.BUTTON3) {
						mostrarMenuSuperior(gridUbac, evt.getPoint().x, evt.getPoint().y);
					}
				}


				private void menuMostrarOperadoresActionPerformed(ActionEvent evt){
					mostrarOperadoresPorCola();
				}


				private void MostrarCapacidad(ActionEvent evt){
					MostrarCapacidades();
				}


				private void btCapacidadesActionPerformed(ActionEvent evt){
					mostrarGestionCapacidades();
				}

				private void tabPanelSuperiorStateChanged(ChangeEvent evt){
					cambiadoGrid();
				}

				private void gridTiemposMousePressed(MouseEvent evt){
					seleccionarFilaGrid(gridTiempos, evt.getPoint());
				}

				private void menuMensajeActionPerformed(ActionEvent evt){
					enviarMensajeALaMesa();
				}

				private void gridTiemposMouseReleased(MouseEvent evt){
					if (evt.getButton()==MouseEvent.BUTTON3) {
						mostrarMenuPopupGrid(gridTiempos, evt.getPoint().x, evt.getPoint().y);
					}
				}

				private void ckbSoloConectadosActionPerformed(ActionEvent evt){
					mostrarConectados();
				}

				private void btConectarActionPerformed(ActionEvent evt){
					pulsadoConectar();
				}

				private void menuCambiarUmbralActionPerformed(ActionEvent evt){
					cambiarUmbralSustitutos();
				}

				private void btGestionCitasActionPerformed(ActionEvent evt){
					mostrarGestioncitas();
				}

				private JButton btCapacidades;
				private JButton btColasFavoritas;
				private JButton btConectar;
				private JButton btGestionCitas;
				private JCheckBox ckbSoloConectados;
				private JGrid gridTiempos;
				private JTable gridUbac;
				private JScrollPane jScrollPane1;
				private JSeparator jSeparator1;
				private JSplitPane jSplitPane1;
				private JLabel lbModo;
				private JLabel lbPresentes,lbPresentesU;
				private JLabel lbRetraso;
				private JMenuItem menuCambiarTiempo;
				private JMenuItem menuCambiarUmbral;
				private JMenuItem menuCapacidad;
				private JMenuItem menuCerrarCola;
				private JMenuItem menuMensaje;
				private JMenuItem menuMostrarOperadores;
				private JPanel panelCentral;
				private JPanel panelSuperior;
				private JPopupMenu popupMenuGrid;
				private JPopupMenu popupMenuSuperior;
				private JScrollPane scroll2;
				private JPanel tabColas;
				private JTabbedPane tabPanelSuperior;

				/**
				 *
				* 
				@return the mapaOperadores
				 */
				public MapaOperadores getMapaOperadores() {
					return mapaOperadores;
				}

				/**
				 *
				* 
				@return the colecciones de mesas
				 */
				public ColeccionRegistros getColeccionMesas() {
					// ColeccionMesas is returned under its ColeccionRegistros type.
					return colMesas;
				}

				/**
				 *
				* 
				@return the colecciones de colas
				 */
				public ColeccionRegistros getColeccionColas() {
					return colColas;
				}


				/**
				 * Closes the socket and resets data and grids, the same as a disconnect but
				 * without changing the button text.
				 */
				public void cerrar(){
					cerrarConexion();			
                                    }

        // Renderizador para la columna de estado del grid de TIEMPOS
		class renderCeldaEstado extends DefaultTableCellRenderer
		{
			public renderCeldaEstado() { 
				setIconTextGap(15);
			}
			
			@Override
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
			{		
				// Row indices map straight onto colMesas. A missing record, or a state that does
				// not index textoEstados, makes the cell render as null.
				RegistroMesa reg = (RegistroMesa)colMesas.getRegistro(row);
				if (reg==null) return null;
				try
				{
					// charAt(0)-'0' turns the digit character into its index, for example "5"
					// becomes 5. A state above 6 throws, and the cell then renders as null.
					int estado = reg.estado.charAt(0)-'0';
					setText(textoEstados[estado]);
					// The icon is looked up with the same index as the text.
					setIcon(Global.principal.getIconoEstado(estado));

					return this;
				} catch(Exception exc){exc.printStackTrace();}
				return null;
			}
		}
		
		public class renderCeldaRojaFecha extends DefaultTableCellRenderer  // base para las columnas de fecha en los grids
		{
			/**
			 * rojo and lapso are recomputed for each cell. compruebaRojo in the subclasses reads
			 * lapso and sets rojo, and the base version leaves rojo unchanged.
			 */
			boolean rojo;
			int lapso; 
			void compruebaRojo(JTable table, int row){}
			@Override
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
			{
				if (value==null) return null;
				try {
					// An empty value counts as zero elapsed time. Otherwise lapso is ahora minus
					// the timestamp in seconds, so a cell at 10:00:00 drawn when ahora is 10:05:30
					// gives 330.
					if(((String)value).equals("")) lapso=0;
					else {
						Timestamp ts=Timestamp.valueOf((String)value);
						lapso=ahora-(int)(ts.getTime()/1000);
					}
					setText(Global.segundosAsString(lapso));
					compruebaRojo(table, row);
					setForeground(rojo?Color.red:Color.black);

					if(isSelected)
						setBackground(table.getSelectionBackground());
					else
						setBackground(table.getBackground());
                                        return this;
				}
				catch(Exception exc){exc.printStackTrace();}
				return null;
			}

		}



		// Renderizador para la columna 1 del grid de TIEMPOS, resalta en gris los operadores sin capacidades
		public class renderCeldaGrisTiempos extends DefaultTableCellRenderer
		{
			@Override
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
			{
				try {
					if (value==null) return null;
					// The operator is looked up through the desk at the same row index; operators
					// without capabilities are shown in light grey.
					RegistroMesa reg = (RegistroMesa)colMesas.getRegistro(row);
					MapaOperadores.RegistroOperador regOp = mapaOperadores.get(reg.codigo);
					if(regOp.sinCapacidades()) setForeground(java.awt.Color.lightGray);
					else setForeground(java.awt.Color.black);
					setText((String)value);
					if(isSelected) setBackground(table.getSelectionBackground());
					else setBackground(table.getBackground());
					
                                        return this;
				}
				catch(Exception exc){exc.printStackTrace();}
				return null;
			}
		}



		// Renderizador para la columna de retraso del grid de TIEMPOS, marca de rojo cuando sobrepasa el tiempo lim
		public class renderCeldaRojaTiempos extends renderCeldaRojaFecha
		{
			@Override
			void compruebaRojo(JTable table, int row) {
				// Column 0 holds the desk state and column 9 the queue id; a blank or missing
				// queue never turns red.
				String estado=(String)table.getValueAt(row, 0);
				rojo=false;

				String cola=(String)table.getValueAt(row,9);
				if(cola==null || cola.equals(" ") || cola.equals("")) return;

				int maximo=tiempoColas.get(cola); // tiempo máximo en la cola
				// For example, with a maximum of 900 s, a lapso of 1000 s turns red for states "1"
				// and "4". State "5" uses a separate limit of tiempoAlerta plus 1800.
				if(lapso>maximo &&( estado.equals("1")||estado.equals("4"))) { // mayor que máximo y 'conectado' o 'trabajando'
					rojo=true;
				}
				else if(estado.equals("5") && lapso>Configuracion.instanciaUnica().tiempoAlerta+1800) {
					rojo=true;
				}
			}
		}

		// Renderizador para la columna de retraso del grid de UBAC, marca de rojo cuando sobrepasa el tiempo limite seleciona
		   
		public class renderCeldaRojaUbac extends renderCeldaRojaFecha 
		{
			@Override
			void compruebaRojo(JTable table, int row) {
				rojo=false;
				// Column 0 of gridUbac holds the queue id, and the cell turns red once lapso
				// exceeds that queue's alert time.
				String cola=(String)table.getValueAt(row, 0);
				int maximo=tiempoColas.get(cola);
				if(lapso>maximo) {
					rojo=true;
				}

			}
		}


		// Renderizador para las celdas de la Cola en el grid de UBAC, marca en rojo cuando hya pendientes y
		// no hay ningún operador válido conectado para la cola
		
		public class renderCeldaRojaCola extends DefaultTableCellRenderer
		{
			@Override
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
			{
				try {
					if (value==null) return null;
					boolean rojo=false;
					int presentes=0, operadores=0;
					try 
					{
						// Row indices map onto colColas. This is the same test as
						// calcularSiAvisar: people waiting with zero operators and substitutes. If
						// the lookup fails, presentes stays 0 and the cell is not red.
						RegistroCola reg = (RegistroCola)colColas.getRegistro(row);
						presentes=reg.getPresentes();
						operadores=reg.operadores+reg.operadoresSup;
					}
					catch(Exception exc){
						exc.printStackTrace();
					}
					
					if (presentes>0 && operadores==0) // hay que marcar de rojo
						rojo=true;


					setText((String)value);
					setForeground(rojo?Color.red:Color.black);
					if(isSelected)
						setBackground(table.getSelectionBackground());
					else
						setBackground(table.getBackground());
					
                                        return this;
				}
				catch(Exception exc){exc.printStackTrace();}
				return null;
			}
		}


	}
