package sockets;

import java.util.EventObject;

/**
 * Raw bytes read from a MessageSocket in binary mode; the array is valid only during the callback.
 */
public class BuferRecibidoEvent extends EventObject {

	private final byte[] bufer;
	private final int largo;

	public BuferRecibidoEvent(Object origen, byte[] bufer, int largo) {
		super(origen);
		this.bufer = bufer;
		this.largo = largo;
	}
}
