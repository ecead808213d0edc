/*
 * Builds the menu bar, where each item runs an action on whichever server panel's tab is selected
 * when it is clicked. Items go into two groups that activarMenus enables: conConexion needs a
 * connection, and soloLocal also needs the local panel. Changing tabs moves focus between panels
 * and reapplies that enablement. Closing the window runs cerrar on every tab, then ends the
 * program.
 */
package administrador;

import administrador.utiles.Global;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;

/**
 * Main window: one tab per server panel, the first for this site's own server, and the menus that
 * act on the selected panel. It owns the program's dialogs through Global.principal.
 */
public class FormPrincipal extends JFrame {

    public PanelBase panelSeleccionado;
    public boolean iconosCargados = false;
    /**
     * One icon per state text, indexed by state number.
     */
    ImageIcon[] iconosEstado = new ImageIcon[PanelServidor.textoEstados.length];

    JTabbedPane pestanas = new JTabbedPane();
    // Items that need a connection, and those that also need the local server.
    ArrayList<JMenuItem> conConexion = new ArrayList<>(), soloLocal = new ArrayList<>();

    public FormPrincipal() {
        // This is set first, so that anything built below that reads Global.principal finds this
        // window.
        Global.principal = this;
        Configuracion conf = Configuracion.instanciaUnica();
        setTitle("Administrador - " + Global.miNombre());
        // The close button does nothing by itself; the listener sends it through cerrar so every
        // panel is closed first.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent evt) {
                cerrar();
            }
        });
        crearMenus(conf);
        getContentPane().add(pestanas);

        // The local panel gets an empty second argument, while remote panels get their address in
        // it.
        PanelServidor local = new PanelServidor(conf.nombreServidorLocal, "");
        local.hacerLocal();
        String os = System.getProperty("os.name");
        // True for Windows names outside the older list. Example: "Windows 10" gives true, while
        // "Windows XP" and "Linux" give false.
        local.esWindowsVista(os.startsWith("Windows") && !os.matches("Windows (95|98|Me|NT|2000|XP|2003).*"));
        panelSeleccionado = local;
        pestanas.addTab(conf.nombreServidorLocal, local);
        pestanas.addChangeListener(evt -> cambiadoPanel());
        // Every grouped item starts disabled until a panel reports a connection.
        activarMenus(false, false);
        setSize(1024, 700);
    }

    void crearMenus(Configuracion conf) {
        JMenuBar barra = new JMenuBar();
        JMenu archivo = new JMenu("Archivo");
        // With a null group the item is never disabled by activarMenus.
        item(archivo, "Conectar con otro servidor...", null, p -> nuevoServidor());
        archivo.addSeparator();
        item(archivo, "Salir", null, p -> cerrar());

        JMenu mensajes = new JMenu("Mensajes");
        item(mensajes, "Mensaje a todos los operadores", conConexion, p -> p.enviarMensajeATodosOperadores());
        item(mensajes, "Mensaje a los gestores", conConexion, p -> p.enviarMensajeAGestores());
        item(mensajes, "Mensaje a administradores", conConexion, p -> p.enviarMensajeAAdministradores());

        JMenu informacion = new JMenu("Informaci\u00f3n");
        item(informacion, "Informaci\u00f3n de tique / NIF", conConexion, p -> p.pedirTicket());
        item(informacion, "Hist\u00f3rico de tiques de un NIF", conConexion, p -> p.pedirHistoricoTickets());
        item(informacion, "Presentes", conConexion, p -> p.pedirficheroPresentes());
        item(informacion, "Notificaciones", conConexion, p -> p.pedirFicheroNotificaciones());
        item(informacion, "Tiempos de aviso", conConexion, p -> p.pedirListaTiempos());
        item(informacion, "Contador de citas", conConexion, p -> p.mostrarContadorCitas());
        informacion.addSeparator();
        item(informacion, "Transmisiones recibidas", conConexion, p -> p.fichaRecibidas());
        item(informacion, "Transmisiones enviadas", conConexion, p -> p.fichaEnviadas());
        item(informacion, "Datos de scripts", conConexion, p -> p.fichaOtrosDatos());
        item(informacion, "Gr\u00e1ficos", conConexion, p -> p.abrirGraficos());

        JMenu servidor = new JMenu("Servidor");
        JMenuItem automatico = item(servidor, "Pasar a modo autom\u00e1tico", soloLocal, p -> p.intentarModoAutomatico());
        // Hiding the item leaves it in the soloLocal group.
        automatico.setVisible(!conf.ocultarPasoAutomatico);
        item(servidor, "Pasar a modo manual", soloLocal, p -> p.pasarModoManual());
        servidor.addSeparator();
        item(servidor, "Cerrar todas las colas", soloLocal, p -> p.cerrarTodasLasColas());
        item(servidor, "Abrir todas las colas", soloLocal, p -> p.abrirTodasLasColas());
        servidor.addSeparator();
        item(servidor, "Enviar certificado", soloLocal, p -> p.comienzaEnvioCertificado());

        barra.add(archivo);
        barra.add(mensajes);
        barra.add(informacion);
        barra.add(servidor);
        setJMenuBar(barra);
    }

    interface Accion {
        void sobre(PanelServidor panel);
    }

    JMenuItem item(JMenu menu, String texto, ArrayList<JMenuItem> grupo, Accion accion) {
        JMenuItem item = new JMenuItem(texto);
        // The panel is read when the item is clicked, not when the item is built, so each item
        // follows the current tab.
        item.addActionListener(evt -> accion.sobre((PanelServidor) panelSeleccionado));
        menu.add(item);
        if (grupo != null) grupo.add(item);
        return item;
    }

    public void activarMenus(boolean conectado, boolean local) {
        for (JMenuItem item : conConexion) item.setEnabled(conectado);
        // Example: a connected remote panel (true, false) enables conConexion items and disables
        // soloLocal ones.
        for (JMenuItem item : soloLocal) item.setEnabled(conectado && local);
    }

    void cambiadoPanel() {
        PanelServidor nuevo = (PanelServidor) pestanas.getSelectedComponent();
        // Reselecting the same panel would otherwise make it lose and regain focus.
        if (nuevo == panelSeleccionado) return;
        panelSeleccionado.perderFoco();
        panelSeleccionado = nuevo;
        nuevo.recibirFoco();
        // The menus follow the new panel's connection and locality.
        activarMenus(nuevo.conectado(), nuevo.soyLocal);
    }

    // A panel for another server, given as Ip[:puerto]; the local-only functions stay off there.
    void nuevoServidor() {
        String ip = JOptionPane.showInputDialog(this, "Servidor (Ip[:puerto])");
        // A cancelled or blank entry adds no tab.
        if (ip == null || ip.trim().length() == 0) return;
        // The trimmed text serves as both the name and the address, and it is also the tab title.
        PanelServidor panel = new PanelServidor(ip.trim(), ip.trim());
        pestanas.addTab(ip.trim(), panel);
        pestanas.setSelectedComponent(panel);
    }

    public void cargarIconos() {
        for (int i = 0; i < iconosEstado.length; i++)
            iconosEstado[i] = new ImageIcon(getClass().getResource("/recursos/estado" + i + ".gif"));
        // The flag is set only after every icon has loaded.
        iconosCargados = true;
    }

    public ImageIcon getIconoEstado(int estado) {
        // estado must lie in 0 .. iconosEstado.length - 1.
        return iconosEstado[estado];
    }

    public void hacerVisible() {
        // Only the iconified bit is cleared, so a maximized state survives.
        if ((getExtendedState() & ICONIFIED) != 0)
            setExtendedState(getExtendedState() & ~ICONIFIED);
        setVisible(true);
        toFront();
    }

    void cerrar() {
        for (int i = 0; i < pestanas.getTabCount(); i++)
            ((PanelBase) pestanas.getComponentAt(i)).cerrar();
        System.exit(0);
    }
}
