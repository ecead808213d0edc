package administrador;

import administrador.utiles.ConfiguracionBase;
import administrador.utiles.Global;

import java.util.ArrayList;

/**
 * Single settings instance read from ConfiguracionBase's ini file. The fields hold defaults until
 * cargar runs.
 */
public class Configuracion extends ConfiguracionBase {

  private final String nombreFichero = "ConfiguracionAdministrador.ini";  //nombre del fichero de datos
  public String nombreServidor; //nombre del servidor al que se conecta
  public boolean usandoUDP=false; //indica si cargo datos para una Ip Fija o para nombre Servidor (UDP)
  public String IpServidorLocal = "";  //usar la ip fija (en caso de no estar UDP)
  public int puertoServidor; //puerto en que escucha el servidor colas-server
  public String IpServidorLocalSec = "";  //usar la ip fija (en caso de no estar UDP) en caso de que fallara la primaria
  public int puertoServidorSec; //puerto en que escucha el servidor colas-server en caso de que fallara la primaria
  public String nombreServidorLocal; //nombre que tiene en el puesto local
  public int tiempoAlerta; //pasados cuantos minutos se destacan en la lista para facilitar su localización en forma de serie
  public boolean recibirMensajes;  //determina si se reciben mensajes en el pc o no
  public boolean recibirMensajesAutoservicio=true;  //determina si se reciben mensajes de autoservicio
  public boolean alertaOperadores=true; //determina si se muestra la pantalla de alerta de manquedad de operadores
  private static Configuracion _yo=null;
  public String nombreParaMostrar; //nombre que se muestra en la aplicación

  public boolean ocultarPasoAutomatico=false; //determina si se oculta el botón a modo automatico

  //Scripts candidatos para lanza en el menu Arhchivo/Ejecutar
  public ArrayList<ScriptCandidato> scriptsCandidato=new ArrayList<>();

  /**
   * Created on the first call. Every caller shares the same object and its loaded values.
   */
  static public Configuracion instanciaUnica(){
    if (_yo==null)
      _yo=new Configuracion();
    return _yo;
  }

  private Configuracion(){

  }

  public boolean cargar(){
    super.cargar(nombreFichero);

    nombreServidor = valor("nombreServidor", "");
    // A non-empty server name switches to UDP discovery. cargar never sets usandoUDP back to
    // false.
    if (!nombreServidor.equals(""))
      usandoUDP=true; //si se establece un nombre de servidor uso el procedimiento UDP para su localización
    IpServidorLocal = valor("servidorLocal", IpServidorLocal); //usado sino via UDP
    puertoServidor=valor("puerto", 5000);
    IpServidorLocalSec = valor("servidorLocalSec", ""); //usado en casi de que falle el anterior
    // A blank or missing secondary address and port, and a secondary port of 0, fall back to the
    // primary values.
    if (IpServidorLocalSec.equals(""))
      IpServidorLocalSec=IpServidorLocal;
    puertoServidorSec=valor("puertoSec", puertoServidor);
    if (puertoServidorSec==0)
      puertoServidorSec=puertoServidor;

    nombreServidorLocal = valor("nombreServidorLocal", "").trim();
    recibirMensajes = valor("recibirMensajes", true);
    recibirMensajesAutoservicio = valor("recibirMensajesAutoservicio",recibirMensajesAutoservicio);
    // Trimmed first, then spaces become '_'. For example " Sala A " becomes "Sala_A".
    nombreServidorLocal = nombreServidorLocal.replaceAll(" ", "_");
    // Stored in seconds; the default of 15 minutes gives 900.
    tiempoAlerta = valor("tiempoAlerta", 15) * 60;
    alertaOperadores = valor("mostrarAlertaOperadores", alertaOperadores);
    nombreParaMostrar = valor("nombreParaMostrar", "");
    ocultarPasoAutomatico=valor("OcultarPasoAutomatico",ocultarPasoAutomatico);
    // Keys starting with "script" are matched case-insensitively. The value must hold at least two
    // ';'-separated parts, menu text first and path second. Running cargar again appends
    // duplicates to scriptsCandidato.
    for (Dato d : data.values()) {
      String clave = d.clave.toLowerCase();
      if (clave.startsWith("script")) {
        String[] p = Global.split(d.valor, ';');
        scriptsCandidato.add(new ScriptCandidato(p[1], p[0]));
      }
    }

    // Returns true whatever the file contained.
    return true;
  }

  public class ScriptCandidato {
    public String path;
    public String menuTxt;
    public ScriptCandidato(String p,String m){
      path=p;menuTxt=m;
    }
  }

} //final de clase
