package sockets;

import java.util.EventListener;

/**
 * Receives what a MessageSocket reads: text messages, raw buffers in binary mode, and errors.
 */
public interface MessageSocketListener extends EventListener {

	public void mensajeRecibido(MensajeRecibidoEvent ev);

	public void errorSocket(MensajeRecibidoEvent ev);

	public void buferRecibido(BuferRecibidoEvent ev);
}
