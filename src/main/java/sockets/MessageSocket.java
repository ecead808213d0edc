/*
 * Keeps one TCP connection to host:puerto, writes text to it in windows-1252 and reads it on a
 * background thread. In text mode, received bytes build up in sb and are cut at each '\n',
 * dropping a '\r' just before it. Each non-empty line goes to the listeners, either as it is or
 * after splitting off a three-digit code. In binary mode, each raw chunk is passed on instead.
 * Errors are sent to listeners and kept for ultimoError. Host and port must be set before open;
 * changing either while open reconnects.
 */
package sockets;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;
import java.text.NumberFormat;

import javax.swing.event.EventListenerList;

public class MessageSocket {
	// One byte a character, as on the client's own Windows systems, so that procesaBufer's byte
	// positions are also positions in the text.
	static final Charset CODIFICACION = Charset.forName("windows-1252");
	private int puerto;
	private boolean procesarMensajes;
	private String host;
        private String separador = "\n";
	private String errorSocket;
	private boolean _abierto;
	private Socket socket = null;
	private PrintWriter out = null;
	private Thread hiloSocket;
	private StringBuffer sb;
	private EventListenerList listenerList;
        private NumberFormat nf;
        private boolean modoBin = false;
        	
	public MessageSocket() {
		sb = new StringBuffer(4096);	
		listenerList = new EventListenerList();
		
                nf = NumberFormat.getInstance();
                nf.setGroupingUsed(false);
                nf.setMinimumIntegerDigits(3);
	}	

	public boolean open() {
		// Opening again first closes the current connection, which also ends its reader thread.
		if(_abierto) close();

		try {
			socket = new Socket();
			socket.setReceiveBufferSize(32000); 

			socket.connect(new InetSocketAddress(getHost(), getPuerto()));

			// A timeout of zero makes reads wait for data with no limit; ponerSocketTimeout can
			// change this later.
			socket.setSoTimeout(0);

			_abierto = true;
			out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), CODIFICACION));

			return iniciarHiloLectura();
		} catch(IOException ioexc) {
			fireErrorSocket(ioexc.getMessage(), 0);			
			return false;
		} 		
		
	}

	public boolean close() {
		
        try
        {
        	if(!_abierto) return true;
	 		// Closing the socket is what makes the reader's blocked read fail, so its thread ends
	 		// through the IOException branch and reports an error with code 0.
	 		hiloSocket.interrupt();
			socket.close();

			_abierto = false;
			return true;
        } catch(IOException ioexc) {
			return false;
		}

	}

	public void ponerSocketTimeout(int msegs) {
		try {
			// Any failure here is ignored, including a call made before open, when socket is still
			// null.
			socket.setSoTimeout(msegs);
		} catch(Exception e) {}
	}
	
	public void quitarSocketTimeout() {
		try {
			socket.setSoTimeout(0);
		} catch(Exception e) {}
	}
	
	boolean iniciarHiloLectura() {

		hiloSocket = new ThreadLecturaSocket();
		hiloSocket.start();
		
		return true;
	}
	
		class ThreadLecturaSocket extends Thread
		{
			public ThreadLecturaSocket()
			{				
			}
		
			@Override
			public void run()
			{
				byte bufer[] = new byte[4096]; 
				int leidos;	
				

				// En un bucle infinito, leo desde el socket.
				// La lectura es bloqueante, por lo que el bucle
				// se detendrá hasta que haya algo en el socket para leer.
				try {        
					InputStream inStr = socket.getInputStream();
					for(;;)
					{
						// A return of -1 means the server closed the connection; the thrown
						// SocketException is caught below and reported with code 0.
						if((leidos = inStr.read(bufer)) == -1)			       			
							throw new SocketException("Connection: Desconectado del servidor");

						if(modoBin) {
							enviaBufer(bufer, leidos);
						} else {
							procesaBufer(bufer, leidos);
						}
					}
		
				} catch(SocketTimeoutException texc) {
					// The 5000 is used only if the timeout can't be read back; code 1 marks a
					// timeout, unlike the code 0 of other errors.
					int timeout = 5000;
					try {
						timeout = socket.getSoTimeout();
					} catch(Exception e) {
					}					
					
					fireErrorSocket("Se excedió el tiempo máximo de espera en lectura de socket (" + (timeout/1000) + " seg.)", 1);
				} catch(IOException ioexc) {
					fireErrorSocket(ioexc.getMessage(), 0);
				}catch(Exception exc) {					
					exc.printStackTrace();
				}				
			} 

		}
		
		void enviaBufer(byte[] bufer, int leidos) {
			fireBuferRecibido(bufer, leidos);
		}
		
		/**
		 * Example: sb holds "AB" and bufer holds "C\r\nD" (leidos 4); at i=2 posFinal is 4, then 3
		 * for the '\r', so "ABC" is sent, posInicio becomes 5 and sb is left with "D". Empty lines
		 * are not sent.
		 */
		void procesaBufer(byte[] bufer, int leidos) {
			int largoInicial = sb.length();
			sb.append(new String(bufer, 0, leidos, CODIFICACION));				
			int posInicio = 0;
			// El bufer se recorre desde 0, pero en sb puede haber restos de una lectura anterior.
			for(int i=0; i<leidos; i++) {
				if(bufer[i] == '\n') {
					int posFinal = largoInicial+i;
					if(i > 0 && bufer[i-1] == '\r') posFinal--;
					if((posFinal-posInicio) > 0) nuevoMensaje(sb.substring(posInicio, posFinal));
					posInicio = largoInicial + i + 1;
				}
			}
			if(posInicio > 0) {
				sb.delete(0, posInicio);	
			}
		}
		
		void nuevoMensaje(String msj) {
			if(procesarMensajes) procesaMensaje(msj);
			else fireMensajeRecibido(msj, 0);					
		}
		
		// Los tres primeros caracteres son el código del mensaje; 999 si no lo tiene.
		void procesaMensaje(String msj) {
			// Example: "123HOLA" gives code 123 and text "HOLA"; a message shorter than three
			// characters or not starting with digits keeps 999 and is sent whole.
			int numMensaje = 999;
			try { 
				numMensaje = Integer.parseInt(msj.substring(0, 3)); 
			} catch(Exception e) { }
			String mensaje;
			
			if(numMensaje == 999) {
				mensaje = msj;
			} else {
				mensaje = msj.substring(3);
			}
			
			fireMensajeRecibido(mensaje, numMensaje);		
		}
		
		// EVENTOS:
        public void addMessageSocketListener(MessageSocketListener listener) {

        	listenerList.add(MessageSocketListener.class, listener);
    	}

	    public void removeMessageSocketListener(MessageSocketListener listener) {

    	    listenerList.remove(MessageSocketListener.class, listener);
    	}
    
	    void fireMensajeRecibido(String msj, int codigo) {
		// Called from the reader thread, so listeners run on that thread, not on the Swing event
		// thread.
		MensajeRecibidoEvent ev = new MensajeRecibidoEvent(this, msj, codigo);
    		MessageSocketListener[] listeners = listenerList.getListeners(MessageSocketListener.class);
    		for(int i=0; i<listeners.length; i++) {
    		    MessageSocketListener listener = listeners[i];
    		    listener.mensajeRecibido(ev);
    		}	
    	}

	    void fireBuferRecibido(byte[] bufer, int largo) {
		// bufer is the reader thread's own array and is overwritten by the next read; only its
		// first largo bytes hold data.
		BuferRecibidoEvent ev = new BuferRecibidoEvent(this, bufer, largo);
    		MessageSocketListener[] listeners = listenerList.getListeners(MessageSocketListener.class);
    		for(int i=0; i<listeners.length; i++) {
    		    MessageSocketListener listener = listeners[i];    		    
    		    listener.buferRecibido(ev);
    		}	
    	}    
    	
    	void fireErrorSocket(String msj, int codigo) {
		// Kept so that ultimoError can return it later.
		errorSocket = msj;
		MensajeRecibidoEvent ev = new MensajeRecibidoEvent(this, msj, codigo);
    		MessageSocketListener[] listeners = listenerList.getListeners(MessageSocketListener.class);
    		for(int i=0; i<listeners.length; i++) {
    		    MessageSocketListener listener = listeners[i];    		    
    		    listener.errorSocket(ev);
    		}	
    	}
        
        public void enviar(InputStream data) {
            try {
                // Writes straight to the socket stream, bypassing out; copying stops when read
                // returns 0 or -1, and any exception is only printed.
                OutputStream os = socket.getOutputStream();
            
                byte[] bufer = new byte[1024];
                int leidos;
                while((leidos = data.read(bufer)) > 0) {
                    os.write(bufer, 0, leidos);
                    os.flush();
                }
            } catch(Exception exc) {
                exc.printStackTrace();
            }
        }
        
        public void enviar(String mensaje, int codigo) {
            String data;
            // Example: codigo 7 sends "007" + mensaje + separador; grouping is off, so 1234 gives
            // "1234" with no separator.
            if(codigo == 999) data = mensaje + separador;
            else data = nf.format(codigo) + mensaje + separador;    
            enviar(data);
        }
        
        public void enviar(String mensaje) {
            // No separator is added here; callers wanting a line ending must include it.
            out.print(mensaje);
            out.flush();
        }

	public int getPuerto() {
		return puerto;
	}

	public void setPuerto(int puerto) {
            // A change made while connected closes the connection and opens a new one to the new
            // port.
            boolean reabrir = _abierto;
            if(reabrir) {
                close();
            }
            this.puerto = puerto;
            if(reabrir) {
                open();
            }
	}
        
        public void setProcesaMensajes(boolean procesaMensajes) {
            this.procesarMensajes = procesaMensajes;
        }

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
            boolean reabrir = _abierto;
            if(reabrir) {
                close();
            }
            this.host = host;
            if(reabrir) {
                open();
            }
	}


	public Socket getSocket() {
		return socket;
	}

	public String ultimoError() {
		// Returns the last error once and then clears it; before any error it returns null.
		String s = errorSocket;
		errorSocket = "";
		return s;
	}


	public boolean abierto() {
		return _abierto;
	}
        
        public void setModoBin(boolean v) {
            // The reader thread checks this on every read, so a switch applies from the next chunk
            // on; text already in sb stays there until the next text-mode read.
            modoBin = v;
        }
        
        public boolean isModoBin() {
            return modoBin;
        }
}
