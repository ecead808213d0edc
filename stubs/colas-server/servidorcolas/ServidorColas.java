/*
 * Stand-in for the queue server that commands a site's service desks, displays and ticket
 * machines. It speaks the administrator client's line protocol (a line is a 3-digit code, the
 * text and "\n", fields joined by '|') over TCP and answers the client's UDP discovery, so the
 * administrator client can be run and tested on this machine. It listens on 127.0.0.1 only,
 * takes its data from a plain text file (datos.txt), keeps what the clients change in memory,
 * prints every line it receives, and sends each line typed on standard input to every client.
 */
package servidorcolas;

import java.io.*;
import java.net.*;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.time.LocalDate;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;

public class ServidorColas {

    /** The client's MessageSocket reads and writes windows-1252, one byte a character. */
    static final Charset CS = Charset.forName("windows-1252");

    final int puerto;
    final String ficheroDatos;
    String nombre = "SERVIDOR", nombreFijo, centro = "0", modo = "Automatico", detalleModo = "", rangos = "";
    // cola: the 10 fields of 404, then presentes, retraso, horaEstimada, horaCalculada2 (for 103)
    final Map<String, String[]> colas = new LinkedHashMap<>();
    // operador: code, name, capacities a-b, favourites, substitutions, centre
    final Map<String, String[]> operadores = new LinkedHashMap<>();
    final List<String> mesas = new ArrayList<>(), presentes = new ArrayList<>(),
            notificaciones = new ArrayList<>(), administradores = new ArrayList<>();
    final List<String[]> candidatos = new ArrayList<>(), historicos = new ArrayList<>(), notas = new ArrayList<>();
    // huecos: "cola|turno" -> minutes since midnight -> free places
    final Map<String, TreeMap<Integer, Integer>> huecos = new HashMap<>();

    final List<Cliente> clientes = new CopyOnWriteArrayList<>();
    ServerSocket servidor;
    DatagramSocket udp;
    int ultimoNumero = 0;

    public ServidorColas(int puerto, String ficheroDatos) {
        this.puerto = puerto;
        this.ficheroDatos = ficheroDatos;
    }

    // ---------------------------------------------------------------- data file

    /** A field that is just HH:MM:SS in a mesa, cola or candidato line means today at that time. */
    static String hoy(String s) {
        return s.matches("\\d\\d:\\d\\d:\\d\\d") ? LocalDate.now() + " " + s : s;
    }

    static String[] hoy(String[] f) {
        for (int i = 0; i < f.length; i++) f[i] = hoy(f[i]);
        return f;
    }

    void cargar() throws IOException {
        try (BufferedReader rd = new BufferedReader(new InputStreamReader(new FileInputStream(ficheroDatos), StandardCharsets.UTF_8))) {
            for (String l; (l = rd.readLine()) != null; ) {
                if (l.trim().isEmpty() || l.startsWith("#") || l.indexOf('|') < 0) continue;
                String tipo = l.substring(0, l.indexOf('|')), resto = l.substring(l.indexOf('|') + 1);
                String[] f = resto.split("\\|", -1);
                switch (tipo) {
                    case "nombre": nombre = f[0]; if (f.length > 1) centro = f[1]; break;
                    case "modo": modo = f[0]; detalleModo = f.length > 1 ? f[1] : ""; break;
                    case "rangos": rangos = resto; break;
                    case "cola": colas.put(f[1], hoy(f)); break;
                    case "operador": operadores.put(f[0], f); break;
                    case "mesa": mesas.add(String.join("|", hoy(f))); break;
                    case "candidato": candidatos.add(hoy(f)); break;
                    case "historico": historicos.add(f); break;
                    case "nota": notas.add(resto.split("\\|", 4)); break;
                    case "presente": presentes.add(resto); break;
                    case "notificacion": notificaciones.add(resto); break;
                    case "administrador": administradores.add(resto); break;
                    case "huecos":
                        String[] hm = f[2].split(":");
                        sumarHuecos(f[0] + "|" + f[1], Integer.parseInt(hm[0]) * 60 + Integer.parseInt(hm[1]), Integer.parseInt(f[3]));
                        break;
                    default: System.out.println("datos: linea no reconocida: " + l);
                }
            }
        }
        if (nombreFijo != null) nombre = nombreFijo;
    }

    void sumarHuecos(String clave, int minuto, int n) {
        TreeMap<Integer, Integer> m = huecos.computeIfAbsent(clave, k -> new TreeMap<>());
        int v = Math.max(0, Math.min(99, m.getOrDefault(minuto, 0) + n));
        if (v == 0) m.remove(minuto); else m.put(minuto, v);
    }

    static int minutos(String timestamp) {
        LocalDateTime t = Timestamp.valueOf(timestamp.trim()).toLocalDateTime();
        return t.getHour() * 60 + t.getMinute();
    }

    // ---------------------------------------------------------------- network

    public void iniciar() throws IOException {
        cargar();
        InetAddress lo = InetAddress.getByName("127.0.0.1");
        servidor = new ServerSocket();
        servidor.setReuseAddress(true);
        servidor.bind(new InetSocketAddress(lo, puerto));
        udp = new DatagramSocket(new InetSocketAddress(lo, puerto));
        hilo(this::aceptar);
        hilo(this::descubrimiento);
    }

    static void hilo(Runnable r) {
        Thread t = new Thread(r);
        t.setDaemon(true);
        t.start();
    }

    public void cerrar() {
        try { servidor.close(); } catch (Exception e) { }
        try { udp.close(); } catch (Exception e) { }
        for (Cliente c : clientes) c.cerrar();
    }

    public void enviarATodos(String linea) {
        for (Cliente c : clientes) c.enviar(linea);
    }

    void aceptar() {
        try {
            while (true) {
                Socket s = servidor.accept();
                s.setTcpNoDelay(true);
                Cliente c = new Cliente(s, ++ultimoNumero);
                clientes.add(c);
                System.out.println("[" + c.numero + "] conectado desde " + s.getRemoteSocketAddress());
                hilo(c::leer);
            }
        } catch (IOException e) { /* closed */ }
    }

    void descubrimiento() {
        byte[] b = new byte[512];
        try {
            while (true) {
                DatagramPacket p = new DatagramPacket(b, b.length);
                udp.receive(p);
                String pedido = new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8).trim();
                boolean mio = pedido.equalsIgnoreCase(nombre) && p.getAddress().isLoopbackAddress();
                System.out.println("UDP " + p.getSocketAddress() + " busca '" + pedido + "'" + (mio ? ": respondo" : ": no es este"));
                if (mio) {
                    byte[] r = nombre.getBytes(StandardCharsets.UTF_8);
                    udp.send(new DatagramPacket(r, r.length, p.getSocketAddress()));
                }
            }
        } catch (IOException e) { /* closed */ }
    }

    class Cliente {
        final Socket s;
        final int numero;
        String nombre = "";
        OutputStream out;

        Cliente(Socket s, int numero) throws IOException {
            this.s = s;
            this.numero = numero;
            out = s.getOutputStream();
        }

        synchronized void enviar(String linea) {
            try {
                out.write((linea + "\n").getBytes(CS));
                out.flush();
            } catch (IOException e) { cerrar(); }
        }

        void cerrar() {
            try { s.close(); } catch (IOException e) { }
        }

        void leer() {
            try {
                InputStream in = new BufferedInputStream(s.getInputStream());
                for (String l; (l = leerLinea(in)) != null; ) {
                    if (l.isEmpty()) continue;
                    System.out.println("[" + numero + " " + nombre + "] " + l);
                    if (l.startsWith("130")) recibirCertificado(in, l.substring(3));
                    else atender(this, l);
                }
            } catch (Exception e) {
                System.out.println("[" + numero + "] error: " + e);
            }
            clientes.remove(this);
            cerrar();
            System.out.println("[" + numero + " " + nombre + "] desconectado");
        }

        /** 130 name|length: answer 130, then exactly length raw bytes follow on the socket. */
        void recibirCertificado(InputStream in, String t) throws IOException {
            String[] p = t.split("\\|", -1);
            long n;
            try { n = Long.parseLong(p[1].trim()); } catch (Exception e) { System.out.println("  130 sin longitud valida"); return; }
            String base = new File(p[0]).getName().replaceAll("[^A-Za-z0-9._-]", "_");
            File f = File.createTempFile("certificado_", "_" + base);
            enviar("130");
            try (OutputStream o = new FileOutputStream(f)) {
                byte[] b = new byte[8192];
                for (long falta = n; falta > 0; ) {
                    int r = in.read(b, 0, (int) Math.min(b.length, falta));
                    if (r < 0) throw new EOFException("certificado incompleto");
                    o.write(b, 0, r);
                    falta -= r;
                }
            }
            System.out.println("  certificado de " + n + " bytes guardado en " + f.getAbsolutePath());
        }
    }

    static String leerLinea(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int x;
        while ((x = in.read()) != -1 && x != '\n') b.write(x);
        if (x == -1 && b.size() == 0) return null;
        String s = new String(b.toByteArray(), CS);
        return s.endsWith("\r") ? s.substring(0, s.length() - 1) : s;
    }

    // ---------------------------------------------------------------- messages

    List<String> registroColas() {
        List<String> r = new ArrayList<>();
        r.add("114");
        for (String[] c : colas.values()) r.add("404" + String.join("|", Arrays.copyOf(c, 10)));
        r.add("404FIN_REGISTROS");
        return r;
    }

    String resumen() {
        StringJoiner j = new StringJoiner("|", "103", "");
        for (String[] c : colas.values()) j.add(c[1] + "=" + c[10] + "=" + c[11] + "=" + c[4] + "=" + c[12] + "=" + c[13]);
        return j.toString();
    }

    static String operador(String[] o) {
        return "105O|" + o[0] + "|" + o[1] + "|" + o[2] + "|1|" + o[3] + "|" + o[4] + "|0|" + o[5];
    }

    void colasCambiadas() {
        for (String l : registroColas()) enviarATodos(l);
        enviarATodos(resumen());
    }

    static List<String[]> buscar(List<String[]> regs, String clave) {
        List<String[]> r = new ArrayList<>();
        for (String[] f : regs) if (f[1].equalsIgnoreCase(clave) || f[11].equalsIgnoreCase(clave)) r.add(f);
        return r;
    }

    static String unir(List<String[]> regs) {
        if (regs.isEmpty()) return "TIQUE NO ENCONTRADO";
        StringJoiner j = new StringJoiner("##");
        for (String[] f : regs) j.add(String.join("|", f));
        return j.toString();
    }

    synchronized void atender(Cliente c, String l) {
        int cod;
        try { cod = Integer.parseInt(l.substring(0, 3)); } catch (Exception e) { System.out.println("  sin codigo"); return; }
        String t = l.substring(3);
        String[] p = t.split("\\|", -1);
        String[] cola = colas.get(p[0]);
        switch (cod) {
            case 101:
                c.nombre = t;
                c.enviar("101" + c.numero + "|localhost|ateneo|" + centro);
                for (String r : registroColas()) c.enviar(r);
                for (String[] o : operadores.values()) c.enviar(operador(o));
                for (String m : mesas) c.enviar("102" + m);
                c.enviar(resumen());
                c.enviar("126" + rangos);
                c.enviar("110" + modo + "|" + detalleModo);
                c.enviar("107");
                break;
            case 105: case 402:
                modo = cod == 105 ? "Automatico" : "Manual";
                detalleModo = "cambio pedido por el administrador " + c.numero + " (" + c.nombre + ")";
                enviarATodos("110" + modo + "|" + detalleModo);
                break;
            case 106: c.enviar("112" + unir(buscar(historicos, t.trim()))); break;
            case 107: c.enviar("111" + unir(buscar(candidatos, t.trim()))); break;
            case 108: {
                String[] o = operadores.get(p[0]);
                if (o != null) {
                    StringJoiner caps = new StringJoiner("-"), favs = new StringJoiner("-");
                    for (String d : (p.length > 1 ? p[1] : "").split("-")) {
                        int n = d.trim().length();
                        if (n <= 4) continue;
                        String nom = d.trim().substring(0, n - 4).trim();
                        if (d.trim().charAt(n - 3) != '0') caps.add(nom);
                        if (d.trim().charAt(n - 1) != '0') favs.add(nom);
                    }
                    o[2] = caps.toString(); o[3] = favs.toString(); o[4] = p.length > 2 ? p[2] : "";
                }
                enviarATodos("108" + t);
                break;
            }
            case 109:
                if (cola == null || p.length < 2) break;
                cola[8] = p[1].equalsIgnoreCase("si") ? "1" : "0";
                System.out.println("  cola " + p[0] + (cola[8].equals("1") ? " cerrada" : " abierta") + ", texto al publico: " + (p.length > 2 ? p[2] : ""));
                colasCambiadas();
                break;
            case 110: System.out.println("  (repetir envio de estadisticas: sin respuesta)"); break;
            case 111: System.out.println("  (repetir recepcion de cita previa: sin respuesta)"); break;
            case 112: for (String m : mesas) c.enviar("102" + m); break;
            case 113:
                if (cola == null || p.length < 2 || !p[1].trim().matches("-?\\d+")) break;
                cola[9] = p[1].trim();
                colasCambiadas();
                break;
            case 114: {
                if (p.length < 3) break;
                String[] o = {p[0], p[1], "", "", "", p[2]};
                operadores.put(p[0], o);
                enviarATodos(operador(o));
                break;
            }
            case 115: // cola|turno|inicio|fin|minutos|puestos
                try {
                    int ini = minutos(p[2]), fin = minutos(p[3]), dur = Integer.parseInt(p[4].trim()), n = Integer.parseInt(p[5].trim());
                    for (int m = ini; dur > 0 && m + dur <= fin; m += dur) sumarHuecos(p[0] + "|" + p[1], m, n);
                } catch (Exception e) { System.out.println("  115 no valido: " + e); }
                break;
            case 116: // cola|horaCita|cantidad
                try {
                    int m = minutos(p[1]), n = Integer.parseInt(p[2].trim());
                    for (Map.Entry<String, TreeMap<Integer, Integer>> e : huecos.entrySet())
                        if (e.getKey().startsWith(p[0] + "|") && e.getValue().containsKey(m)) { sumarHuecos(e.getKey(), m, -n); break; }
                } catch (Exception e) { System.out.println("  116 no valido: " + e); }
                break;
            case 117: {
                if (p.length < 2) break;
                StringBuilder sb = new StringBuilder();
                for (Map.Entry<Integer, Integer> e : huecos.getOrDefault(p[0] + "|" + p[1], new TreeMap<>()).entrySet())
                    sb.append(String.format("%04d%02d", e.getKey(), e.getValue()));
                c.enviar("113" + p[0] + "|" + p[1] + "|" + (sb.length() == 0 ? "sin huecos" : sb));
                break;
            }
            case 120: case 121: case 123:
                System.out.println("  (mensaje de " + p[0] + " para " + (p.length > 1 ? p[1] : "?") + ": sin respuesta)");
                break;
            case 122: {
                boolean entregado = false;
                if (t.startsWith("administrador"))
                    for (Cliente d : clientes)
                        if (t.substring(13).equals(String.valueOf(d.numero))) { d.enviar("122" + c.nombre); entregado = true; }
                if (!entregado) System.out.println("  (confirmacion de lectura para " + t + ")");
                break;
            }
            case 124: {
                Set<String> n = new LinkedHashSet<>(administradores);
                for (Cliente d : clientes) if (!d.nombre.isEmpty()) n.add(d.nombre);
                c.enviar("123" + String.join("\u00b7", n));
                break;
            }
            case 125: { // destinatario|retorno|texto|remitente
                if (p.length < 3) break;
                boolean entregado = false;
                for (Cliente d : clientes)
                    if (d.nombre.equalsIgnoreCase(p[0])) {
                        d.enviar("120administrador" + p[1] + "|" + (p.length > 3 ? p[3] : "") + "|" + p[2]);
                        entregado = true;
                    }
                if (!entregado) System.out.println("  (administrador '" + p[0] + "' no conectado)");
                break;
            }
            case 126: c.enviar("124" + String.join("#", notificaciones)); break;
            case 127: c.enviar("125" + String.join("!#", presentes)); break;
            case 128: rangos = t; enviarATodos("126" + t); break;
            case 131: {
                boolean hay = false;
                for (String[] n : notas)
                    if (p.length > 1 && n[0].equalsIgnoreCase(p[0]) && n[1].equals(p[1].trim())) {
                        c.enviar("127" + n[2] + "##" + n[1] + "##" + n[3]);
                        hay = true;
                        break;
                    }
                if (!hay) System.out.println("  (no hay nota " + t + ")");
                break;
            }
            default: System.out.println("  (codigo " + cod + " sin respuesta)");
        }
    }

    // ---------------------------------------------------------------- main

    public static void main(String[] args) throws Exception {
        int puerto = args.length > 0 ? Integer.parseInt(args[0]) : 5000;
        ServidorColas s = new ServidorColas(puerto, args.length > 1 ? args[1] : "stubs/colas-server/datos.txt");
        if (args.length > 2) s.nombreFijo = args[2];
        s.iniciar();
        System.out.println("Servidor de colas '" + s.nombre + "' escuchando en 127.0.0.1:" + puerto
                + " (TCP y UDP); cada linea escrita aqui se envia a todos los clientes");
        BufferedReader rd = new BufferedReader(new InputStreamReader(System.in));
        for (String l; (l = rd.readLine()) != null; )
            if (!l.isEmpty()) s.enviarATodos(l);
        Thread.currentThread().join(); // stdin closed: keep serving
    }
}
