package administrador;

import administrador.utiles.Global;

import java.io.InputStream;

import javax.swing.SwingUtilities;

import sockets.BuferRecibidoEvent;
import sockets.MensajeRecibidoEvent;
import sockets.MessageSocket;
import sockets.MessageSocketListener;
import sockets.SocketUDP;

/**
 * Client side of the link to the colas-server. It wraps one MessageSocket, holds the message codes
 * for each direction and frames outgoing fields joined by '|'. The two code sets share numbers
 * (101, 105, 107 to 110, 120, 123 to 127, 130), so a code is read by its direction.
 */
public class Comunicaciones {

  //mensajes del servidor al cliente
  static public final int CONEXION_ACEPTADA = 101; //Todo correcto
  static public final int MSG_ENVIO_ACCIONES=102;
  static public final int MSG_ENVIO_RESUMEN_RETRASOS=103;
  static public final int MSG_ENVIO_REGISTRO_OPERADORES=105;
  static public final int MSG_COMENZAR_OPERACION=107;
  static public final int MSG_CAMBIO_CAPACIDAD=108;
  static public final int MSG_CAMBIO_NAVEGACION=109;
  static public final int MSG_CAMBIO_AUTOMATICO=110;
  static public final int MSG_DATOS_TICKET=111;
  static public final int MSG_DATOS_HISTORICO_TICKET=112;
  static public final int MSG_HUECOS_POR_COLA=113;
  static public final int MSG_COMIENZO_ENVIO_COLAS=114;
  static public final int MSG_CIERRE_URGENTE=80;
  static final public int MSG_ENVIO_REGISTRO_COLAS = 404;
  static final public int MSG_MENSAJE_DE_MESA = 120;
  static public final int MSG_ENVIO_LISTA_ADMINISTRADORES=123;
  static public final int MSG_ENVIO_FICHERO_NOTIFICACIONES=124;
  static public final int MSG_ENVIO_FICHERO_PRESENTES=125;
  static public final int MSG_RANGO_HUECOS=126;
  static public final int MSG_ENVIO_FICHERO_NOTAS=127;
  static public final int MSG_COMENZAR_ENVIO_CERTIFICADO=130;

   //mesajes del cliente al servidor
  static public final int COD_CONECTAR=101;
  static public final int COD_INICIAR_MODO_AUTOMATICO=105;
  static public final int COD_PEDIR_HISTORICO_TICKET=106;
  static public final int COD_PEDIR_DATOS_TICKET=107;
  static public final int COD_CAMBIAR_CAPACIDAD=108;
  static final public int COD_CERRAR_COLA = 109;
  static final public int COD_REPETIR_ENVIO = 110;  //pide repetir el envio de un mensaje al servidor
  static final public int COD_REPETIR_RECEPCION = 111;  //pide repetir la recepción de un mensaje enviado del servidor
  public static final int COD_ENVIAR_ACCIONES = 112; //envio del fichero acciones
  public static final int COD_MODIFICAR_UMBRAL_SUSTITUTOS=113;
  public static final int COD_NUEVO_OPERADOR=114; //un nuevo operador enviando el registro completo
  public static final int COD_GENERAR_HUECOS = 115;
  public static final int COD_OCUPAR_HUECOS = 116;
  final static public int COD_SOLICITO_HUECOS_COLA = 117;
  static final public int COD_MENSAJE_A_MESA = 120;
  static final public int COD_MENSAJE_A_GESTORES = 121;
  static final public int COD_MENSAJE_RECIBIDO = 122;
  static final public int COD_MENSAJE_A_OPERADORES = 123;
  static final public int COD_ENVIAR_LISTA_ADMINISTRADORES = 124;
  static final public int COD_ENVIO_MENSAJE_PARA_ADMINISTRADORES = 125;
  static final public int COD_ENVIO_FICHERO_NOTIFICACIONES = 126;
  static final public int COD_ENVIO_FICHERO_PRESENTES = 127;
  static final public int COD_ENVIO_MODI_RANGO = 128;
  static final public int COD_ENVIO_CERTIFICADO = 130;
  static final public int COD_ENVIO_FICHERO_NOTAS = 131;

  //mensajes de avisos en la red del SAE
  static final public int SOLICITO_CAMBIO_AUTOMATICO = 402;


  MessageSocket sock;
  String Ip;
  int puertoIp;  //puerto a utilizar sino se cambia el puerto por defecto
  PanelServidor panel;
  boolean local=false;
  Configuracion conf;
  
  public Comunicaciones(PanelServidor panel) {
    this.panel = panel;
    conf=Configuracion.instanciaUnica();
    sock=new MessageSocket();
  }

  public String getHost(){
    return Ip;
  }
  
 /**
 * configura la Ip y el puerto del servidor
 * el formato es Ip:puerto (el puerto es opcional)
 **/
  public void configuraIp(String Ip_) {
    // With UDP and an empty argument, Ip and puertoIp stay unchanged, because abrir finds the
    // server itself on the local post. A null argument throws here.
    if (Ip_.equals("")) {
      if (!conf.usandoUDP){
        Ip=conf.IpServidorLocal;
        puertoIp=conf.puertoServidor;
      }
    } else {
      int pos = Ip_.indexOf(':');
      if (pos >= 0) {
        Ip = Ip_.substring(0, pos);
        puertoIp = Integer.parseInt(Ip_.substring(pos + 1));
      }
      else {
        Ip = Ip_;
        puertoIp=conf.puertoServidor;
      }
    }
  }

  public void cerrar(){
    sock.close();
  }

  public boolean estaAbierto(){
    return sock.abierto();
  }

  /** Abrimos un socket para conectarnos al colas-server
   * si estamos en el puesto local y usamos UDP detecto el SAE en la red
   * */
  public boolean abrir(){
     // The remote path uses whatever configuraIp last stored, so configuraIp must run before this.
     if (!panel.soyLocal){  //usamos el host y puerto configurados en configuraIp
       sock.setHost(Ip);
       sock.setPuerto(puertoIp);
       return sock.open();  //abrimos el MessageSocket
     }
     else { //puesto local ->preferencia por UDP
       if (conf.usandoUDP){
         SocketUDP udp=new SocketUDP(conf.nombreServidor,conf.puertoServidor);
         // An empty string means no server answered within the 2000 wait. Nothing is opened and
         // false is returned.
         String ip=udp.buscarServidorEnLaRed(2000);
         if (!ip.equals("")){
           Ip=ip;
           sock.setHost(ip);
           sock.setPuerto(conf.puertoServidor);
           return sock.open();  //abrimos el MessageSocket
         }
         else
           return false;
       }
       else {//conectamos a la Ip fija configurada y, si falla, a la secundaria
         // Ip is set before each attempt, so getHost reports the last host tried even if the open
         // fails. When no secondary is configured, Configuracion copies the primary into it, so
         // the retry goes to the same address.
         Ip=conf.IpServidorLocal;
         sock.setHost(Ip);
         sock.setPuerto(conf.puertoServidor);
         if (!sock.open()){
           Ip=conf.IpServidorLocalSec;
           sock.setHost(Ip);
           sock.setPuerto(conf.puertoServidorSec);
           return sock.open();  //abrimos el MessageSocket
         }
         else return true;
       }
     }
  }

  /** comunica al servidor la intención de conectarse*/
  public void enviarCodigoConexion(String nombre){
    enviar(Comunicaciones.COD_CONECTAR,nombre);
  }

  /**
   * "gestores" and "operadores" are broadcast targets. Any other value is treated as a table name,
   * and mesa is sent as the second field in every case.
   */
  public void enviarMensaje(String origen,String mesa,String mensaje){
    int codigo=0;
    if (mesa.equals("gestores"))
      codigo=Comunicaciones.COD_MENSAJE_A_GESTORES;
    else if (mesa.equals("operadores"))
      codigo=Comunicaciones.COD_MENSAJE_A_OPERADORES;
    else codigo=Comunicaciones.COD_MENSAJE_A_MESA;
    enviar(codigo,origen,mesa,mensaje);
  }

  /** envio confirmación de que ha leido el mensaje */
  public void confirmarLecturaMensaje(String mesaOrigen){
    enviar(Comunicaciones.COD_MENSAJE_RECIBIDO,mesaOrigen);
  }

  /** enviamso la petición de un ticket concreto */
  public void pedirTicket(String ticket){
    enviar(Comunicaciones.COD_PEDIR_DATOS_TICKET,ticket);
  }

  /** enviamso la petición de una nota concreta */
  public void pedirUnaNotaTicket(String tabla,String id){
    enviar(Comunicaciones.COD_ENVIO_FICHERO_NOTAS,tabla,id);
  }

  /** comunicar al servidor la necesidad de obtener los datos de un histórico */
  public void pedirHistoricoTicket(String nif){
    enviar(Comunicaciones.COD_PEDIR_HISTORICO_TICKET,nif);
  }

  /** comunica los cambios de capacidad realizados al servidor
   * debido al cierre / apertura de una cola
   */
  public void enviarCambioCapacidad(String codigo,String cadenaCapacidad,String cadenaSuplencias){
    enviar(Comunicaciones.COD_CAMBIAR_CAPACIDAD,codigo,cadenaCapacidad,cadenaSuplencias);
  }

  /** fallo de transmisión por el socket */
  void errorEnSocket(String msg){
    try{
      sock.close();
      panel.errorEnSocket(msg);
    }
    catch (Exception exc){
      exc.printStackTrace();
    }
  }

  /** reservo y configuro el socket para enviar y recibir mensajes sin problemas
   *  y proceso cada mensaje haciendo cola si lo hubiera en la ejecución del EDT
   */
  void prepararSocket(){
    // Must be called before messages arrive; without the listener, incoming messages reach no
    // handler.
    sock.setProcesaMensajes(true); //proceso los mensajes que se envian y reciben
    sock.addMessageSocketListener(new MessageSocketListener() {
      public void mensajeRecibido(final MensajeRecibidoEvent ev){
        // The code and text are copied into finals so the Runnable can capture them. Each message
        // is then handled on the EDT, in arrival order.
        final int codigo=ev.getCodigo(); final String msj=ev.getMensaje();
        Runnable runnable = new Runnable() {
          public void run() {
            mensajeDelServidor(codigo,msj);
          }};
          try{SwingUtilities.invokeLater(runnable);}catch (Exception ex){}
      }
      public void errorSocket(MensajeRecibidoEvent ev){
        errorEnSocket(ev.getMensaje());
      }

      // Buffer events are ignored here; only text messages are routed.
      public void buferRecibido(BuferRecibidoEvent evt) {
      }
    });
  }

  /**Proceso los mensajes recibidos desde el servidor y que son enviados cada uno de forma individual
   */
  void mensajeDelServidor(int codigo, String msg) {
    // Runs on the EDT. Codes without a case are dropped silently. Case labels must be distinct, so
    // a new code that equals an existing label will not compile.
    switch (codigo){
      case Comunicaciones.MSG_CIERRE_URGENTE:
        panel.desconectar();
        break;
      case CONEXION_ACEPTADA:
        panel.conexionAceptada(msg);
        break;
      case Comunicaciones.MSG_ENVIO_ACCIONES:
        panel.envioAcciones(msg);
        break;
      case Comunicaciones.MSG_ENVIO_RESUMEN_RETRASOS:
        panel.resumenRetrasos(msg);
        break;
      case Comunicaciones.MSG_ENVIO_REGISTRO_OPERADORES:
        panel.grabaRegistroOperadores(msg);
        break;
      // Operators are computed before the interface is enabled, so the user never acts on stale
      // figures.
      case Comunicaciones.MSG_COMENZAR_OPERACION:
        panel.calcularOperadores();
        panel.activarInterfaz(true);
        break;
      case Comunicaciones.MSG_CAMBIO_CAPACIDAD:
        panel.cambioCapacidad(msg);
        break;
      case Comunicaciones.MSG_CAMBIO_AUTOMATICO:
        panel.actualizaModo(msg);
        break;
      case Comunicaciones.MSG_DATOS_TICKET:  //recibidos los datos de un ticket
      case Comunicaciones.MSG_DATOS_HISTORICO_TICKET:
        panel.mostrarDatosTicket(msg);
        break;
      case Comunicaciones.MSG_HUECOS_POR_COLA:
        panel.cargarListaHuecos(msg);
        break;
      case Comunicaciones.MSG_COMIENZO_ENVIO_COLAS:
        panel.vaciarColas();
        break;
      case Comunicaciones.MSG_MENSAJE_DE_MESA:
        panel.mensajeDeMesa(msg);
        break;
      // The acknowledgement arrives carrying the client-side code 122.
      case Comunicaciones.COD_MENSAJE_RECIBIDO:
        Global.MsgBox("EL MENSAJE HA SIDO RECIBIDO");
        break;
      case Comunicaciones.MSG_ENVIO_LISTA_ADMINISTRADORES:
        panel.abrirMensajeAAdministradores(msg);
        break;
      case Comunicaciones.MSG_ENVIO_FICHERO_NOTIFICACIONES:
        panel.abrirFicheroNotificaciones(msg);
        break;
      case Comunicaciones.MSG_ENVIO_FICHERO_PRESENTES:
        panel.abrirFicheroPresentes(msg);
        break;
      case Comunicaciones.MSG_RANGO_HUECOS:
        panel.setcadenaRangoHuecos(msg);
        break;
      case Comunicaciones.MSG_ENVIO_FICHERO_NOTAS:
        panel.grabarNotas(msg);
        break;
      case Comunicaciones.MSG_COMENZAR_ENVIO_CERTIFICADO:
        panel.enviarCertificado();
        break;
      case Comunicaciones.MSG_ENVIO_REGISTRO_COLAS:
        panel.registroColas(msg);
        break;
    }
  }




/**
 * enviarMensaje un mensaje al servidor
 * @param codigo int tipo de mensaje
 * @param vars vector que contiene las cadenas con que se montará el mensaje
 */
public void enviar(int codigo,Object...vars) {
  // Joins the fields with '|'. For example enviar(120,"A","mesa3","hola") sends "A|mesa3|hola".
  // Fields are not escaped, so a value holding '|' adds a separator. A null element throws, and
  // with no fields an empty text is sent.
  StringBuilder sb=new StringBuilder();
  for (int i=0;i<vars.length;i++){
    sb.append(vars[i].toString());
    if ((i+1)<vars.length)
      sb.append('|');
  }
  sock.enviar(sb.toString(), codigo);
}

/**
 * Sends the stream as is, with no code or framing added here.
 */
public void enviar(InputStream data) {
  sock.enviar(data);
}

}
