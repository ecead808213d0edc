/*
 * Holds one candidate row parsed from a pipe-separated server message and exposes every field
 * through getters and setters. The constructor reads fields 0 to 19 and field 22 by position. It
 * converts the two numeric fields with Integer.parseInt and passes the time fields through
 * Global.nzt. Every String setter turns null or empty input into a single space, so String getters
 * never return null or empty, while Timestamp fields may hold null.
 */
package administrador.datos;

import administrador.utiles.Global;

import java.sql.Timestamp;

public final class RegistroCandidatos {

    /**
     * Defaults stand until the constructor overwrites them; String fields start as a single space,
     * matching what their setters store for missing input.
     */
    private int Id = 0;
    private String Nif = " ";
    private String Nombre = " ";
    private Timestamp HoraCita;
    private String Estado = " ";
    private Timestamp HoraCalculada;
    private Timestamp HoraAtendido;
    private Timestamp HoraPresente;
    private Timestamp HoraCalculada2;
    private String Turno = " ";
    /**
     * Defaults to 1; the constructor replaces it with field 10.
     */
    private int CitaMultiple = 1;
    private String NumeroTicket = " ";
    private String Cola = " ";
    private String Operador = " ";
    private Timestamp HoraFinalizado;
    private String CodigoEstadistico = " ";
    private String CitaVinculada = " ";
    private String CodigoGestor = " ";
    private String Niu = " ";
    private String Mesa = " ";  // CODIGO MESA [01B]
    private String NombreCola=" ";

    /**
     * Fields 20 and 21 aren't read. A message with fewer than 23 fields throws
     * ArrayIndexOutOfBoundsException, and a non-numeric field 0 or 10 throws
     * NumberFormatException, so no half-built object is returned.
     */
    public RegistroCandidatos(String datos) {
        String[] c = Global.split(datos, '|');
        setId(Integer.parseInt(c[0]));
        setNif(c[1]);
        setNombre(c[2]);
        // Each time field goes through Global.nzt, and its result is stored as is, so these fields
        // may be null.
        setHoraCita(Global.nzt(c[3]));
        setEstado(c[4]);
        setHoraCalculada(Global.nzt(c[5]));
        setHoraAtendido(Global.nzt(c[6]));
        setHoraPresente(Global.nzt(c[7]));
        setHoraCalculada2(Global.nzt(c[8]));
        setTurno(c[9]);
        setCitaMultiple(Integer.parseInt(c[10]));
        setNumeroTicket(c[11]);
        setCola(c[12]);
        setOperador(c[13]);
        setHoraFinalizado(Global.nzt(c[14]));
        setCodigoEstadistico(c[15]);
        setCitaVinculada(c[16]);
        setCodigoGestor(c[17]);
        setNiu(c[18]);
        setMesa(c[19]);
        setNombreCola(c[22]);
    }

    // Getters y Setters -------------------------------------------------------
    public int getId() {
        return Id;
    }

    public void setId(int Id) {
        this.Id = Id;
    }

    public String getNif() {
        return Nif;
    }

    public void setNif(String Nif) {
        // Null or "" become " "; any other text, including whitespace, is stored unchanged.
        if (Nif != null && !Nif.equals("")) {
            this.Nif = Nif;
        } else {
            this.Nif = " ";
        }
    }

    public String getNombre() {
        return Nombre;
    }

    public String getNombreCola() {
        return NombreCola;
    }
    
    public void setNombre(String Nombre) {
        if (Nombre != null && !Nombre.equals("")) {
            this.Nombre = Nombre;
        } else {
            this.Nombre = " ";
        }
    }

    /**
     * Same rule as setNombre, applied to the queue's display name from field 22.
     */
    public void setNombreCola(String Nombre) {
        if (Nombre != null && !Nombre.equals("")) {
            this.NombreCola = Nombre;
        } else {
            this.NombreCola = " ";
        }
    }

    public Timestamp getHoraCita() {
        return HoraCita;
    }

    public void setHoraCita(Timestamp HoraCita) {
        // The Timestamp setters have no null check and store whatever they receive.
        this.HoraCita = HoraCita;
    }

    public String getEstado() {
        return Estado;
    }

    public void setEstado(String Estado) {
        if (Estado != null && !Estado.equals("")) {
            this.Estado = Estado;
        } else {
            this.Estado = " ";
        }
    }

    public Timestamp getHoraCalculada() {
        return HoraCalculada;
    }

    public void setHoraCalculada(Timestamp HoraCalculada) {
        this.HoraCalculada = HoraCalculada;
    }

    public Timestamp getHoraAtendido() {
        return HoraAtendido;
    }

    public void setHoraAtendido(Timestamp HoraAtendido) {
        this.HoraAtendido = HoraAtendido;
    }

    public Timestamp getHoraPresente() {
        return HoraPresente;
    }

    public void setHoraPresente(Timestamp HoraPresente) {
        this.HoraPresente = HoraPresente;
    }

    public Timestamp getHoraCalculada2() {
        return HoraCalculada2;
    }

    public void setHoraCalculada2(Timestamp HoraCalculada2) {
        this.HoraCalculada2 = HoraCalculada2;
    }

    public String getTurno() {
        return Turno;
    }

    public void setTurno(String Turno) {
        if (Turno != null && !Turno.equals("")) {
            this.Turno = Turno;
        } else {
            this.Turno = " ";
        }
    }

    public int getCitaMultiple() {
        return CitaMultiple;
    }

    /**
     * Stored as given with no range check, so zero or negative counts pass through.
     */
    public void setCitaMultiple(int CitaMultiple) {
        this.CitaMultiple = CitaMultiple;
    }

    public String getNumeroTicket() {
        return NumeroTicket;
    }

    public void setNumeroTicket(String NumeroTicket) {
        if (NumeroTicket != null && !NumeroTicket.equals("")) {
            this.NumeroTicket = NumeroTicket;
        } else {
            this.NumeroTicket = " ";
        }
    }

    public String getCola() {
        return Cola;
    }

    public void setCola(String Cola) {
        if (Cola != null && !Cola.equals("")) {
            this.Cola = Cola;
        } else {
            this.Cola = " ";
        }
    }

    public String getOperador() {
        return Operador;
    }

    public void setOperador(String Operador) {
        if (Operador != null && !Operador.equals("")) {
            this.Operador = Operador;
        } else {
            this.Operador = " ";
        }
    }

    public Timestamp getHoraFinalizado() {
        return HoraFinalizado;
    }

    public void setHoraFinalizado(Timestamp HoraFinalizado) {
        this.HoraFinalizado = HoraFinalizado;
    }

    public String getCodigoEstadistico() {
        return CodigoEstadistico;
    }

    public void setCodigoEstadistico(String CodigoEstadistico) {
        if (CodigoEstadistico != null && !CodigoEstadistico.equals("")) {
            this.CodigoEstadistico = CodigoEstadistico;
        } else {
            this.CodigoEstadistico = " ";
        }
    }

    public String getCitaVinculada() {
        return CitaVinculada;
    }

    public void setCitaVinculada(String CitaVinculada) {
        if (CitaVinculada != null && !CitaVinculada.equals("")) {
            this.CitaVinculada = CitaVinculada;
        } else {
            this.CitaVinculada = " ";
        }
    }

    public String getCodigoGestor() {
        return CodigoGestor;
    }

    public void setCodigoGestor(String CodigoGestor) {
        if (CodigoGestor != null && !CodigoGestor.equals("")) {
            this.CodigoGestor = CodigoGestor;
        } else {
            this.CodigoGestor = " ";
        }
    }

    public String getNiu() {
        return Niu;
    }

    public void setNiu(String Niu) {
        if (Niu != null && !Niu.equals("")) {
            this.Niu = Niu;
        } else {
            this.Niu = " ";
        }
    }

    public String getMesa() {
        return Mesa;
    }
    
    public void setMesa(String mesa) {
        // Same single-space rule as the other String setters, written with length() instead of
        // equals("").
        if (mesa == null || mesa.length()==0) Mesa=" ";
        else Mesa = mesa;
    }
    
}
