package administrador.datos;

import administrador.utiles.Fecha;
import administrador.utiles.Global;

import java.sql.Timestamp;
import java.util.Date;

/**
 * Clase que almacena todos los datos de la Vop y los accesos a los mismos
 */
public class RegistroCola implements IRegistro {

    String codigo = "";
    String descripcion = "";
    int ultimoTicket;
    int bonificacion;
    String estado = "";
    String tipoNavegacion = "";
    String colaEstadistica = "";
    boolean citaPrevia = false;
    int pendientes;
    String retraso = "";
    boolean cerrada = false;
    int umbralSuplencia;
    public int operadores;
    public int operadoresSup; // numero de operadores con suplencia en esta cola
    public String strOperadores; // los operadores que la atienden
    String horaEstimada = "";
    boolean visible = true;
    String horaCalculada2 = "";
    public boolean actualizado=false;

    /**
     * Carga los datos de la vop a partir del mensaje del servidor
     *
     * @param msg string con los datos de la vop
     */
    public RegistroCola(String msg) {
        // Field 0 is not read. On a parse error the fields assigned before the failure keep their
        // values, and the rest keep their defaults.
        String[] partes = Global.split(msg, '|');
        try {
            codigo = partes[1];
            descripcion = partes[2];
            // Arrives in minutes and is stored in milliseconds. For example, 5 becomes 300000.
            bonificacion = Integer.parseInt(partes[3]) * 60 * 1000;
            ultimoTicket = Integer.parseInt(partes[4]);
            estado = partes[5];
            colaEstadistica = partes[6];
            citaPrevia = partes[7].equals("1");  // convierte el dato recibido en si es cita previa a un booleano
            cerrada = partes[8].equals("1"); // convierte el dato recibido en si está cerrada o no a un booleano
            umbralSuplencia = Integer.parseInt(partes[9]);  // umbral por el que se coge los operadores que suplen
            horaCalculada2 = partes[9];
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    @Override
    public String getId() {
        return codigo;
    }

    /**
     * Devuelve el estado de la cola
     *
     * @return
     */
    public String getEstado() {
        return estado;
    }

    /**
     * Devuelve la descripción de la cola
     *
     * @return
     */
    public String getDescripcion() {
        return descripcion;
    }

    public String getCodigo() {
        return codigo;
    }

    public int getPresentes() {
        return pendientes;
    }

    public int getBonificacion() {
        return bonificacion;
    }

    public String getRetraso() {
        return retraso;
    }

    public int getUmbralSuplencia() {
        return umbralSuplencia;
    }

    /**
     * Devuelve true si la cola es de renta
     *
     * @return
     */
    public boolean esRenta() {
        // Compares the statistics code textually; " 5" or "05" do not match.
        return colaEstadistica.equals("5");
    }

    /**
     *
     * Devuelve true si la cola esta cerrada
     *
     * @return
     */
    public boolean estaCerrada() {
        return cerrada;
    }

    @Override
    public boolean estaDesconectado() {
        return !visible;
    }

    /**
     * Cambia el estado de la cola para marcarla como desconectada
     *
     * @param v
     */
    public void setVisible(boolean v) {
        visible = v;
    }

    /**
     * Devuelve true si la cola trabaja con citas
     *
     * @return
     */
    public boolean esCitaPrevia() {
        return citaPrevia;
    }

    /**
     * Actualiza el valor del ultimo ticket para la cola
     *
     * @param ticket string con el ultimo ticket llamado
     */
    public void setTicket(String ticket) {
        // Throws NumberFormatException when the ticket is not an integer.
        this.ultimoTicket = Integer.parseInt(ticket);
    }

    /**
     * Guarda el texto con el tiempo de retraso de la cola para mostrarlo en la pantalla
     *
     * @param retr String con el retraso a mostrar
     */
    public void setRetraso(String retr) {
        this.retraso = retr;
    }

    /**
     * Actualiza el numero de personas presentes en cola
     *
     * @param pres String con el numero de presentes en cola
     */
    public void setPresentes(String pres) {
        // Throws NumberFormatException when the value is not an integer.
        this.pendientes = Integer.parseInt(pres);
    }

    public String getHoraEstimada() {
        return horaEstimada;
    }

    /**
     * Devuelve el valor del ultimo ticket llamado
     *
     * @return
     */
    public int getUltimoTicket() {
        return ultimoTicket;
    }

    /**
     *
     * Guarda la hora calculada
     *
     * @param horacal String con la hora calculada
     */
    public void setHoraCalculada2(String horacal) {
        horaCalculada2 = horacal;
    }

    public String getHoraCalculada2() {
        return horaCalculada2;
    }

    public void setHoraEstimada(String hest) {
        // The literal text "null" clears the estimate. Other text must follow Timestamp.valueOf's
        // yyyy-mm-dd hh:mm:ss[.f] form or it throws IllegalArgumentException.
        if (hest.equals("null")) {
            horaEstimada = "";
            return;
        }
        Timestamp ts = Timestamp.valueOf(hest);
        horaEstimada = Fecha.formatoHoraHM(new Date(ts.getTime()));
    }

    public void setUmbralSuplencia(String umbralSup) {
        this.umbralSuplencia = Integer.parseInt(umbralSup);
    }

    public void setUmbralSuplencia(int umbralSup) {
        this.umbralSuplencia = umbralSup;
    }

}
