package cargador;

/**
 * Stand-in for the loader's settings: which jar to bring from the server, for which kind of
 * client, and how to reach the server (a name found by UDP, or fixed addresses and ports).
 */
public class Configuracion {

	public String fichero;
	public String tipoCliente;
	public boolean usandoUDP;
	public String nombreServidor;
	public String ipServidor;
	public String ipServidorSec;
	public int ipPort;
	public int ipPortSec;
}
