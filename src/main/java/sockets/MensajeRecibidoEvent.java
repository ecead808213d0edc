package sockets;

import java.util.EventObject;

/**
 * A message read from a MessageSocket, or an error, with its code.
 */
public class MensajeRecibidoEvent extends EventObject {

	private final String mensaje;
	private final int codigo;

	public MensajeRecibidoEvent(Object origen, String mensaje, int codigo) {
		super(origen);
		this.mensaje = mensaje;
		this.codigo = codigo;
	}

	public String getMensaje() {
		return mensaje;
	}

	public int getCodigo() {
		return codigo;
	}
}
