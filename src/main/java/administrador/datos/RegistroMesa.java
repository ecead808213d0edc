/*
 * Parses one desk record from a pipe-separated message into public fields. It keeps the split
 * fields so they can be rejoined or read by column. The desk Id is built from the post and the
 * first field. A state of "0" marks the desk as disconnected for IRegistro users.
 */
package administrador.datos;

import administrador.utiles.Global;

/**
 * Registro de MESA
 */
public class RegistroMesa implements IRegistro {

    /**
     * Holds the uppercased fields, with index 0 overwritten by the built Id.
     */
    private final String[] partes; // con los campos del registro de la mesa 

    public String Id;
    public String puesto;
    public String codigo;
    public String turno;
    public int tiempoLibre;
    public int tiempoOcupado;
    public int tiempoDescanso;
    public String horaUltimoMovimiento;
    public String horaPrimeraConexion;
    public String codigoCentro;
    public int numeroCitas;
    public String citaMultiple;
    public String estado = "";
    public String cola;    
    boolean desconectado;

    /**
     * Crea un nuevo elemento RegistroMesa a partir de un texto con los datos separados por |
     *
     * @param msg con los datos de la mesa
     */
    public RegistroMesa(String msg) {
        // Uppercasing the whole message affects every text field, including names and queue codes.
        partes = Global.split(msg.toUpperCase(), '|');
        // Pads a one-character post with a leading zero. Example: post "1" and first field "B"
        // give Id "01B", while post "12" gives "12B".
        partes[0] = (partes[1].length() > 1 ? "" : "0") + partes[1] + partes[0];
        this.Id = partes[0];
        this.puesto = partes[1];
        this.codigo = partes[2];
        this.turno = partes[3];
        // A non-numeric time or count field throws NumberFormatException out of the constructor.
        this.tiempoLibre = Integer.parseInt(partes[4]);
        this.tiempoOcupado = Integer.parseInt(partes[5]);
        this.tiempoDescanso = Integer.parseInt(partes[6]);
        this.horaUltimoMovimiento = partes[7];
        this.horaPrimeraConexion = partes[8];
        this.codigoCentro = partes[9];
        this.numeroCitas = Integer.parseInt(partes[10]);
        this.citaMultiple = partes[11];
        this.estado = partes[12];
        this.cola = partes[13];
        desconectado = partes[12].equals("0");
    }

    public String registro(String sep) {
        // Starts at index 1, so the built Id is left out and the remaining fields are joined with
        // sep.
        StringBuilder s = new StringBuilder(partes[1]);
        for (int i = 2; i < partes.length; i++) {
            s.append(sep).append(partes[i]);
        }
        return s.toString();
    }

    public String columna(int n) {
        // Column 19 reports "NO"; any other index reads the stored field and throws if it is out
        // of range.
        if (n == 19) {
            return "NO";
        }
        return partes[n];
    }

    @Override
    public boolean estaDesconectado() {
        return desconectado;
    }

    @Override
    public String getId() {
        return Id;
    }

}
