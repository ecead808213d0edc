/*
 * Starts the whole program through Main.main after writing a ConfiguracionAdministrador.ini, a
 * ColasFavoritas.txt and one RTF note under Notas into the working directory. It then waits for
 * the main window and checks that its selected panel is the local server, with the name from the
 * ini, and that the favourites file has been rewritten.
 */
package administrador;

import static administrador.Arnes.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

import administrador.utiles.Global;

/** J1: the start through the loader stand-in. */
class ArranqueTest {

    @Test
    void arrancaConLaVentanaPrincipalYConvierteLasFavoritasAntiguas() throws Exception {
        Files.write(new File("ConfiguracionAdministrador.ini").toPath(),
                Arrays.asList("servidorLocal=127.0.0.1", "nombreServidorLocal=Sede Central"));
        // The favourites are written as a bare list of queue names with no server key; the last
        // assertion expects them rewritten as the single line Sede_Central=A,B.
        Files.write(new File("ColasFavoritas.txt").toPath(), Arrays.asList("A", "B"));
        File notas = new File("Notas");
        notas.mkdirs();
        File vieja = new File(notas, "X_1.rtf");
        Files.write(vieja.toPath(), Arrays.asList("{\\rtf1 vieja}"));

        Main.main(new String[0]);

        esperar(() -> Global.principal != null && Global.principal.isShowing());
        // The old note is waited for on its own, since its removal is not bound to the moment the
        // window shows.
        esperar(() -> !vieja.exists());
        PanelServidor local = (PanelServidor) Global.principal.panelSeleccionado;
        assertTrue(local.soyLocal);
        // The space in the ini's nombreServidorLocal becomes an underscore, both in the panel name
        // and in the favourites key.
        assertEquals("Sede_Central", local.nombreServidor);
        assertEquals(Arrays.asList("Sede_Central=A,B"), Files.readAllLines(new File("ColasFavoritas.txt").toPath()));
    }
}
