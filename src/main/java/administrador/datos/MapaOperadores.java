/*
 * Keeps the operators known to the administrator in a HashMap keyed by uppercase code. The map is
 * filled from pipe-separated records through graba and add, and updated later by
 * actualizaOperador, actualizaEstado and the RegistroOperador load methods. Lookups through get
 * fall back to the uppercase form of the code, while getNombre uppercases first. Each
 * RegistroOperador holds a capacity map and a set of substitute queues. It can turn these back
 * into dash-separated text and hand them to the owning PanelServidor through enviarCapacidad.
 */
package administrador.datos;

import administrador.PanelServidor;
import administrador.utiles.Global;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

public class MapaOperadores implements Iterable<MapaOperadores.RegistroOperador> {

    /**
     * Keyed by RegistroOperador.codigo, which add stores in uppercase; a second add with the same
     * code replaces the earlier record.
     */
    HashMap<String, RegistroOperador> mapa = new HashMap<>();
    PanelServidor miPanel;

    public MapaOperadores(PanelServidor panel) {
        miPanel = panel;
    }

    @Override
    public Iterator<RegistroOperador> iterator() {
        // Iterates the map's values, so the order follows the HashMap rather than insertion or
        // name; sort with compareTo where order matters.
        return mapa.values().iterator();
    }

    public void add(String codigo, String nombre, String capacidad, String favoritas, String suplencias, String centro) {

        // Capacities are loaded before suplencias, and each loader clears its own collection
        // first, so the record reflects only these arguments.
        RegistroOperador op = new RegistroOperador();
        op.codigo = codigo.toUpperCase();
        op.nombre = nombre;
        op.centro = centro;
        op.cargaCapacidadSinTipo(capacidad, favoritas);
        op.cargaSuplencias(suplencias);
        mapa.put(op.codigo, op);

    }

    /**
     * Record fields by index: 1 code, 2 name, 3 capacities, 4 active flag, 5 favourites, 6
     * substitutions, 8 centre. Only a flag of exactly "1" adds the operator. Any exception while
     * reading, such as a record with fewer than nine fields, is caught; a message is printed and
     * the record is skipped.
     */
    public void graba(String reg) {
        try {
            String[] cs = Global.split(reg, '|');
            if (cs[4].equals("1")) {
                String favs = "";
                if (cs.length > 5) {
                    favs = cs[5];
                }
                String supl = "";
                if (cs.length > 6) {
                    supl = cs[6];
                }
                add(cs[1], cs[2], cs[3], favs, supl, cs[8]);
            }
        } catch (Exception exc) {
            System.out.println("Error al grabar registro de Operadores");
        }
    }

    public RegistroOperador get(String codigo) {
        // Tries the exact key first, so a code already in uppercase costs a single lookup.
        RegistroOperador op = mapa.get(codigo);
        if (op == null) {
            // las claves del mapa se guardan en mayusculas
            op = mapa.get(codigo.toUpperCase());
        }
        return op;
    }

    public String getNombre(String codigo) {
        String nombre = null;
        try {
            // A null code or an unknown one throws here; the empty catch absorbs it so that nombre
            // stays null.
            nombre = mapa.get(codigo.toUpperCase()).nombre;
        }
        catch (Exception e) {}
        if (nombre==null) return "C\u00d3DIGO no identificado"; // comprueba si no existe el operador en el mapa
        return nombre;
    }

    public ArrayList<String> getCapacidades(String codigo) {
        RegistroOperador op = get(codigo);
        ArrayList<String> al = new ArrayList<>();
        if (op == null) {
            return al;
        }
        // Lists only capacities whose Actual flag is set and whose name isn't a single space; an
        // unknown code yields an empty list, not null.
        for (DatosCapacidad dc : op.capacidades.values()) {
            if (!dc.nombre.equals(" ") && dc.Actual) {
                al.add(dc.nombre);
            }
        }
        return al;
    }

    // Devuelve una array de Strings con las suplencias
    public String[] getSuplencias(String codigo) {
        // Unlike getCapacidades, an unknown code returns null here, while a known operator with no
        // substitutions returns an empty array.
        RegistroOperador op = get(codigo);
        if (op == null) {
            return null;
        }
        String[] ret = new String[op.suplencias.size()];
        return op.suplencias.toArray(ret);
    }

    // Actualiza el estado del operador
    public RegistroOperador actualizaEstado(String codigo, String estado) {

        // Looks up the code exactly as given, without the uppercase retry used by get, so the
        // caller must pass the stored uppercase code.
        RegistroOperador op = mapa.get(codigo);
        if (op == null) {
            return null;
        }
        op.estado = estado;
        return op;
    }

    public void actualizaOperador(String msj) {
        // formato msj ->  CODIGO|CAPACIDAD|SUPLENCIAS (capacidad y suplencias opcionales)
        String[] partes = Global.split(msj, '|');
        // A message with only the code clears both capacities and substitutions. With code and
        // capacities, it replaces the capacities and clears the substitutions. Unknown codes are
        // ignored.
        RegistroOperador op = get(partes[0]);        
        if (op != null) {
            if (partes.length <2) {op.borraCapacidades();} // si no se envia ninguna capacidad borra todas
            else
                op.cargaCapacidad(partes[1]);
            if (partes.length <3) { op.borraSuplencias();} // si no se envia ninguna suplencia las borra todas
            else
                op.cargaSuplencias(partes[2]);
        }
        
    }

    /**
     * Inner, non-static class so that enviarCapacidad can reach the enclosing map's PanelServidor.
     */
    public class RegistroOperador implements Comparable<RegistroOperador> {

        public String codigo;
        public String nombre;
        /**
         * Starts as "0" until actualizaEstado stores a value.
         */
        public String estado = "0";
        public String centro = "";
        /**
         * Keyed by capacity name; the values hold the flags read by getCapacidades and
         * tieneCapacidad.
         */
        public HashMap<String, DatosCapacidad> capacidades = new HashMap<>();
        public HashSet<String> suplencias = new HashSet<>();
        
        public void borraCapacidades() {
            capacidades.clear();
        }
        
        public void borraSuplencias() {
            suplencias.clear();
        }

        boolean buscarEnArray(String[] arr, String val) {
            int i;
            for (i = 0; i < arr.length; i++) {
                if (arr[i].equals(val)) {
                    return true;
                }
            }
            return false;
        }

        // Carga de capacidad, la recibida en formato solo string, no de capacidad en la VOP (para favoritas)
        public void cargaCapacidadSinTipo(String cap, String fav) {
            // Example: cap "A, B-C" with fav "B" becomes "A- B-C", splits on '-' into A, B and C
            // after trimming, and only B is marked favourite. An empty or blank cap leaves the map
            // empty.
            capacidades.clear();
            cap = cap.trim();
            if (cap.length() == 0) {
                return;
            }
            cap = cap.replace(',', '-');
            String[] caps = Global.split(cap, '-');

            // Favourites only mark entries that are also present in cap; a favourite not listed as
            // a capacity is ignored.
            fav = fav.replace(',', '-');
            String[] favs = Global.split(fav, '-');

            for (int i = 0; i < caps.length; i++) {
                caps[i] = caps[i].trim();
                if (caps[i].length() > 0) {
                    boolean esFav = false;
                    if (buscarEnArray(favs, caps[i])) {
                        esFav = true;
                    }
                    capacidades.put(caps[i],
                            new DatosCapacidad(caps[i], true, true, false, esFav));
                }
            }
        }

        public void cargaSuplencias(String supl) {
            // Blank pieces are dropped, and repeats collapse because suplencias is a set.
            suplencias.clear();
            String[] caps = Global.split(supl, '-');
            for (int i = 0; i < caps.length; i++) {
                caps[i] = caps[i].trim();
                if (caps[i].length() > 0) {
                    suplencias.add(caps[i]);
                }
            }
        }

        // true si la cola (lo que le pasa) es suplencia
        public boolean esSuplente(String cola) {
            return suplencias.contains(cola);
        }

        // true si el operador puede atender (segun capacidad) a esa cola
        public boolean tieneCapacidad(String cola) {
            // comprueba si existe en el mapa el registro de DatosCapacidad y Actual sea true
           return capacidades.containsKey(cola) && capacidades.get(cola).Actual;
           
        }

        // Leo la capacidad en tipo cadena
        // (DatosCapacidad completos, separados por - entre ellos)
        public void cargaCapacidad(String cap) {
            // Each piece is a full DatosCapacidad text, and its key is the piece minus its last
            // four characters, trimmed, so every non-blank piece needs at least four characters.
            // For example, a seven-character piece gives a key from its first three characters.
            // Pieces whose key would be blank are skipped.
            capacidades.clear();
            String[] caps = Global.split(cap, '-');
            for (int i = 0; i < caps.length; i++) {
                caps[i] = caps[i].trim();
                if (caps[i].length() > 0) {
                    String ncap = caps[i].substring(0, caps[i].length() - 4).trim();
                    if (ncap.length() > 0) {
                        capacidades.put(ncap, new DatosCapacidad(caps[i]));
                    }
                }
            }
        }

        // cargo la capacidad en tipo DatosCapacidad
        public void cargaCapacidad(DatosCapacidad dc, boolean suplente) {
            // Stores a copy of dc, so later changes to the caller's object don't reach this map. A
            // capacity with none of the three flags set is removed instead.
            if (dc.Permanente || dc.Actual || dc.DeMesa) {
                capacidades.put(dc.nombre, new DatosCapacidad(dc));
            } else {
                capacidades.remove(dc.nombre);
            }
            // The substitution flag is applied whether the capacity itself was kept or removed.
            if (suplente) {
                suplencias.add(dc.nombre);
            } else {
                suplencias.remove(dc.nombre);
            }
        }
        
        @Override
        public int compareTo(RegistroOperador op) {
            // Orders by name only, so two operators with the same name compare as equal.
            return nombre.compareTo(op.nombre);
        }

        String cadenaCapacidad() {
            StringBuilder s = new StringBuilder();
            for (DatosCapacidad dc : capacidades.values()) {
                // Entries with blank names are skipped. The trailing dash is then cut, so "X-Y-"
                // becomes "X-Y", and an empty map gives "".
                if (dc.nombre.trim().length() > 0) {
                    s.append(dc.toString()).append("-");
                }
            }
            if (s.length() > 0) {
                s.setLength(s.length() - 1);
            }
            return s.toString();
        }

        String cadenaSuplencias() {
            StringBuilder s = new StringBuilder();

            // Follows set order, so the order of substitutions in the text isn't fixed.
            for (String cola : suplencias) {
                s.append(cola).append("-");
            }
            if (s.length() > 0) {
                s.setLength(s.length() - 1);
            }
            return s.toString();
        }
        
        public void enviarCapacidad() {
            // Sends the current state as text, so call it once every load method for the change
            // has run.
            miPanel.enviarCambioCapacidad(codigo, cadenaCapacidad(), cadenaSuplencias());
        }

        public boolean sinCapacidades() {
            // True only when the operator has neither capacities nor substitutions.
            return capacidades.isEmpty() && suplencias.isEmpty();
        }

    }
}
