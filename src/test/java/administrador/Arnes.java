package administrador;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.text.JTextComponent;

import com.toedter.calendar.JDateChooser;

import administrador.utiles.Global;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

/**
 * Test helper: opens the main window as the program does and plays the user in its dialogs.
 */
class Arnes {

    /** The settings of a site whose server listens on this machine at the given port. */
    static Configuracion configurar(int puerto) {
        // Favourites left by an earlier test would hide queues.
        new java.io.File("ColasFavoritas.txt").delete();
        Configuracion conf = Configuracion.instanciaUnica();
        conf.IpServidorLocal = conf.IpServidorLocalSec = "127.0.0.1";
        conf.puertoServidor = conf.puertoServidorSec = puerto;
        conf.nombreServidorLocal = "local";
        conf.nombreParaMostrar = "Prueba";
        conf.recibirMensajes = true;
        conf.alertaOperadores = false;
        return conf;
    }

    static FormPrincipal abrirPrincipal() throws Exception {
        return enEdt(() -> {
            FormPrincipal fp = new FormPrincipal();
            fp.setVisible(true);
            return fp;
        });
    }

    /** Opens the main window and connects its local panel to the fake server. */
    static PanelServidor conectarLocal(ServidorFalso servidor) throws Exception {
        configurar(servidor.puerto());
        abrirPrincipal();
        PanelServidor panel = (PanelServidor) Global.principal.panelSeleccionado;
        EventQueue.invokeLater(panel::pulsadoConectar);
        servidor.aceptarConDatos();
        esperar(() -> panel.activo && enEdt(() -> panel.colMesas.size()) == 2);
        return panel;
    }

    static <T> T enEdt(Callable<T> accion) throws Exception {
        AtomicReference<T> resultado = new AtomicReference<>();
        AtomicReference<Exception> error = new AtomicReference<>();
        EventQueue.invokeAndWait(() -> {
            try {
                resultado.set(accion.call());
            } catch (Exception exc) {
                error.set(exc);
            }
        });
        if (error.get() != null) throw error.get();
        return resultado.get();
    }

    interface Condicion {
        boolean cumple() throws Exception;
    }

    /** Waits for the condition, then for the event thread to end what it is doing. */
    static void esperar(Condicion condicion) throws Exception {
        long limite = System.currentTimeMillis() + 10000;
        while (!condicion.cumple()) {
            if (System.currentTimeMillis() > limite) fail("condition not met in 10 s");
            Thread.sleep(50);
        }
        EventQueue.invokeAndWait(() -> { });
    }

    /** The newest modal dialog showing now, waited for. */
    static JDialog dialogo() throws Exception {
        return dialogo(JComponent.class);
    }

    /** The newest modal dialog showing now that holds a component of that class, waited for. */
    static JDialog dialogo(Class<? extends JComponent> con) throws Exception {
        AtomicReference<JDialog> encontrado = new AtomicReference<>();
        esperar(() -> {
            encontrado.set(null);
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && w.isShowing() && ((JDialog) w).isModal() && buscar((JDialog) w, con) != null)
                    encontrado.set((JDialog) w);
            return encontrado.get() != null;
        });
        return encontrado.get();
    }

    /** The message of the option pane showing now; the pane is then closed with its first button. */
    static String mensaje() throws Exception {
        JDialog d = dialogo(JOptionPane.class);
        JOptionPane pane = buscar(d, JOptionPane.class);
        assertNotNull(pane, "the dialog is no option pane");
        String texto = String.valueOf(pane.getMessage());
        pulsar(d, null);
        esperar(() -> !d.isShowing());
        return texto;
    }

    /** Types into the first text field of the input dialog showing now and accepts it. */
    static void responder(String texto) throws Exception {
        JDialog d = dialogo(JOptionPane.class);
        EventQueue.invokeAndWait(() -> buscar(d, JTextComponent.class).setText(texto));
        pulsar(d, "OK");
        esperar(() -> !d.isShowing());
    }

    /** Clicks the button with that text (the first button when null) in the container; returns when
     * the click has run or the modal dialog it opens is pumping events. */
    static void pulsar(Container c, String texto) throws Exception {
        AbstractButton b = boton(c, texto);
        assertNotNull(b, "no button " + texto);
        EventQueue.invokeLater(b::doClick);
        EventQueue.invokeAndWait(() -> { });
        Thread.sleep(100);
    }

    static AbstractButton boton(Container c, String texto) {
        for (Component hijo : c.getComponents()) {
            if (hijo instanceof AbstractButton && (texto == null || texto.equals(((AbstractButton) hijo).getText())))
                return (AbstractButton) hijo;
            if (hijo instanceof Container) {
                AbstractButton b = boton((Container) hijo, texto);
                if (b != null) return b;
            }
        }
        return null;
    }

    /** The text of the first label in the container whose text starts so. */
    static String etiqueta(Container c, String inicio) {
        for (Component hijo : c.getComponents()) {
            if (hijo instanceof JLabel && ((JLabel) hijo).getText() != null && ((JLabel) hijo).getText().startsWith(inicio))
                return ((JLabel) hijo).getText();
            if (hijo instanceof Container) {
                String t = etiqueta((Container) hijo, inicio);
                if (t != null) return t;
            }
        }
        return null;
    }

    static <T> T buscar(Container c, Class<T> tipo) {
        for (Component hijo : c.getComponents()) {
            if (tipo.isInstance(hijo)) return tipo.cast(hijo);
            if (hijo instanceof Container) {
                T t = buscar((Container) hijo, tipo);
                if (t != null) return t;
            }
        }
        return null;
    }

    /** Clicks the item of the main window's menu bar with that text, which must be enabled. */
    static void menu(String texto) throws Exception {
        JMenuItem item = enEdt(() -> {
            JMenuBar barra = Global.principal.getJMenuBar();
            for (int i = 0; i < barra.getMenuCount(); i++)
                for (Component c : barra.getMenu(i).getMenuComponents())
                    if (c instanceof JMenuItem && texto.equals(((JMenuItem) c).getText())) return (JMenuItem) c;
            return null;
        });
        assertNotNull(item, "no menu item " + texto);
        assertTrue(item.isEnabled(), texto + " is disabled");
        EventQueue.invokeLater(item::doClick);
    }

    /** Right-clicks the row of the table and clicks that item of the popup menu that shows. */
    static void menu(JTable tabla, int fila, String texto) throws Exception {
        pulsarCelda(tabla, fila, 0, MouseEvent.BUTTON3);
        AtomicReference<AbstractButton> item = new AtomicReference<>();
        esperar(() -> enEdt(() -> {
            for (MenuElement e : MenuSelectionManager.defaultManager().getSelectedPath())
                if (e instanceof JPopupMenu) item.set(boton((JPopupMenu) e, texto));
            return item.get() != null;
        }));
        EventQueue.invokeLater(() -> {
            MenuSelectionManager.defaultManager().clearSelectedPath();
            item.get().doClick();
        });
        EventQueue.invokeAndWait(() -> { });
    }

    /** A press and release of that mouse button in the middle of the cell, and its click. */
    static void pulsarCelda(JTable tabla, int fila, int columna, int boton) throws Exception {
        EventQueue.invokeAndWait(() -> {
            Rectangle r = tabla.getCellRect(fila, columna, true);
            int x = r.x + r.width / 2, y = r.y + r.height / 2;
            long t = System.currentTimeMillis();
            int mascara = boton == MouseEvent.BUTTON1 ? MouseEvent.BUTTON1_DOWN_MASK : MouseEvent.BUTTON3_DOWN_MASK;
            tabla.dispatchEvent(new MouseEvent(tabla, MouseEvent.MOUSE_PRESSED, t, mascara, x, y, 1, boton == MouseEvent.BUTTON3, boton));
            tabla.dispatchEvent(new MouseEvent(tabla, MouseEvent.MOUSE_RELEASED, t, 0, x, y, 1, false, boton));
            tabla.dispatchEvent(new MouseEvent(tabla, MouseEvent.MOUSE_CLICKED, t, 0, x, y, 1, false, boton));
        });
    }

    /** Clicks the item of the main window's menu bar and waits for the new window of that class. */
    static <T extends Window> T abrirDesdeMenu(String item, Class<T> tipo) throws Exception {
        List<Window> antes = Arrays.asList(Window.getWindows());
        menu(item);
        return ventana(tipo, antes);
    }

    /** The newest showing window of that class, waited for. */
    static <T extends Window> T ventana(Class<T> tipo) throws Exception {
        return ventana(tipo, Collections.emptyList());
    }

    /** The newest showing window of that class that is not one of those, waited for. */
    static <T extends Window> T ventana(Class<T> tipo, List<Window> antes) throws Exception {
        AtomicReference<T> encontrada = new AtomicReference<>();
        esperar(() -> enEdt(() -> {
            for (Window w : Window.getWindows())
                if (tipo.isInstance(w) && w.isShowing() && !antes.contains(w)) encontrada.set(tipo.cast(w));
            return encontrada.get() != null;
        }));
        return encontrada.get();
    }

    /** Disposes of every window, the main one too. */
    static void desecharVentanas() throws Exception {
        EventQueue.invokeAndWait(() -> {
            for (Window w : Window.getWindows()) w.dispose();
        });
    }

    /** A private field of the object. */
    @SuppressWarnings("unchecked")
    static <T> T campo(Object objeto, String nombre) {
        try {
            Field f = objeto.getClass().getDeclaredField(nombre);
            f.setAccessible(true);
            return (T) f.get(objeto);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Sets the day of a date chooser. */
    static void elegir(JDateChooser selector, LocalDate dia) throws Exception {
        EventQueue.invokeAndWait(() -> {
            Calendar c = selector.getCalendar();
            c.set(dia.getYear(), dia.getMonthValue() - 1, dia.getDayOfMonth());
            selector.setCalendar(c);
        });
    }

    /** The table in the container that shows that model. */
    static JTable tabla(Container c, Object modelo) {
        for (Component hijo : c.getComponents()) {
            if (hijo instanceof JTable && ((JTable) hijo).getModel() == modelo) return (JTable) hijo;
            if (hijo instanceof Container) {
                JTable t = tabla((Container) hijo, modelo);
                if (t != null) return t;
            }
        }
        return null;
    }
}
