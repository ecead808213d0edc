/*
 * ServidorSql: a stand-in for the SQL Server that the client's SQL views read (Transmisiones,
 * Productos, GeneradorCitas). It speaks the part of TDS (protocol 7.1, "TDS 8.0" in jTDS terms)
 * that jTDS 1.3.1 uses: PRELOGIN, LOGIN7, SQL batches and the RPCs sp_prepare, sp_execute,
 * sp_unprepare and sp_executesql. Every statement is handed to an in-memory HSQLDB opened with
 * sql.syntax_mss=true;sql.syntax_ora=true, plus a GETDATE() function, so the client's SQL runs as
 * written. The schema and sample rows come from stubs/sqlserver/esquema.sql (or the file named by
 * the system property sqlserver.esquema). It listens on 127.0.0.1 only, accepts any user and
 * password, and sends every result column as nvarchar (NULL as NULL, timestamps as
 * yyyy-MM-dd HH:mm:ss.SSS), which jTDS converts for getTimestamp/getInt/getString. Column names
 * go out as written in esquema.sql (HSQLDB itself reports them in upper case).
 */
package sqlserver;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ServidorSql {

    private static final AtomicInteger INSTANCIAS = new AtomicInteger();
    private static final byte[] COLACION = {0x09, 0x04, (byte) 0xD0, 0x00, 0x34}; // Latin1, cp1252
    private static final int PAQUETE = 4096;

    private final int puerto;
    private final List<Sesion> sesiones = new CopyOnWriteArrayList<>();
    private volatile ServerSocket servidor;
    private Connection base;   // keeps the in-memory database alive
    private String url;
    private final Map<String, String> nombres = new HashMap<>(); // TABLE.COLUMN -> column name as written in esquema.sql

    public ServidorSql(int puerto) {
        this.puerto = puerto;
    }

    public void iniciar() throws Exception {
        Class.forName("org.hsqldb.jdbc.JDBCDriver");
        url = "jdbc:hsqldb:mem:sqlserver" + INSTANCIAS.incrementAndGet() + "_" + System.nanoTime()
                + ";sql.syntax_mss=true;sql.syntax_ora=true";
        base = DriverManager.getConnection(url, "SA", "");
        try (Statement st = base.createStatement()) {
            st.execute("CREATE FUNCTION GETDATE() RETURNS TIMESTAMP RETURN LOCALTIMESTAMP");
            for (String sql : sentencias(new String(Files.readAllBytes(esquema()), StandardCharsets.UTF_8))) {
                st.execute(sql);
                Matcher tabla = Pattern.compile("(?i)^CREATE TABLE\\s+(\\w+)").matcher(sql);
                if (tabla.find()) {
                    Matcher m = Pattern.compile("[(,]\\s*([A-Za-z_]\\w*)\\s+[A-Za-z]").matcher(sql);
                    while (m.find()) nombres.put((tabla.group(1) + "." + m.group(1)).toUpperCase(Locale.ROOT), m.group(1));
                }
            }
        }
        ServerSocket ss = new ServerSocket();
        ss.setReuseAddress(true);
        ss.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), puerto));
        servidor = ss;
        Thread t = new Thread(this::aceptar, "sqlserver-" + puerto);
        t.setDaemon(true);
        t.start();
    }

    public void cerrar() {
        try { if (servidor != null) servidor.close(); } catch (IOException e) { /* closing */ }
        for (Sesion s : sesiones) s.cerrar();
        try (Statement st = base.createStatement()) {
            st.execute("SHUTDOWN");
        } catch (Exception e) { /* already closed */ }
        try { base.close(); } catch (Exception e) { /* already closed */ }
    }

    public static void main(String[] args) throws Exception {
        int p = args.length > 0 ? Integer.parseInt(args[0]) : 1433;
        ServidorSql s = new ServidorSql(p);
        s.iniciar();
        Runtime.getRuntime().addShutdownHook(new Thread(s::cerrar));
        System.out.println("ServidorSql (TDS sobre HSQLDB) escuchando en 127.0.0.1:" + p);
        Thread.currentThread().join();
    }

    private void aceptar() {
        while (!servidor.isClosed()) {
            try {
                Socket so = servidor.accept();
                Sesion s = new Sesion(so);
                sesiones.add(s);
                Thread t = new Thread(s, "sqlserver-cliente");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /** sqlserver.esquema, else stubs/sqlserver/esquema.sql in the working directory or a parent. */
    private static Path esquema() {
        String propia = System.getProperty("sqlserver.esquema");
        if (propia != null) return Paths.get(propia);
        Path dir = Paths.get("").toAbsolutePath();
        for (Path d = dir; d != null; d = d.getParent()) {
            Path f = d.resolve("stubs/sqlserver/esquema.sql");
            if (Files.exists(f)) return f;
        }
        return dir.resolve("stubs/sqlserver/esquema.sql");
    }

    /** Splits the schema file on ';' outside quotes, dropping "--" comment lines. */
    static List<String> sentencias(String texto) {
        StringBuilder sb = new StringBuilder();
        for (String linea : texto.split("\r?\n")) {
            if (!linea.trim().startsWith("--")) sb.append(linea).append('\n');
        }
        List<String> res = new ArrayList<>();
        StringBuilder act = new StringBuilder();
        boolean comilla = false;
        for (char c : sb.toString().toCharArray()) {
            if (c == '\'') comilla = !comilla;
            if (c == ';' && !comilla) {
                if (act.toString().trim().length() > 0) res.add(act.toString().trim());
                act.setLength(0);
            } else {
                act.append(c);
            }
        }
        if (act.toString().trim().length() > 0) res.add(act.toString().trim());
        return res;
    }

    /** Token buffer with the little-endian writers TDS needs. */
    static final class Tokens extends ByteArrayOutputStream {
        void b(int v) { write(v); }
        void s(int v) { write(v); write(v >> 8); }
        void i(int v) { s(v); s(v >> 16); }
        void u(String t) { for (int k = 0; k < t.length(); k++) s(t.charAt(k)); }
        void bvar(String t) { b(t.length()); u(t); }
        void done(int token, int estado, int cuenta) { b(token); s(estado); s(0); i(cuenta); }
        void envchange(int tipo, String nuevo, String viejo) {
            b(0xE3); s(3 + 2 * (nuevo.length() + viejo.length())); b(tipo); bvar(nuevo); bvar(viejo);
        }
    }

    /** A statement prepared through sp_prepare, with the @Pn order of its '?' markers. */
    static final class Preparada {
        final PreparedStatement ps;
        final List<Integer> orden;
        Preparada(PreparedStatement ps, List<Integer> orden) { this.ps = ps; this.orden = orden; }
    }

    /** One client connection: its socket, its HSQLDB connection and its prepared handles. */
    final class Sesion implements Runnable {
        private final Socket so;
        private Connection db;
        private final Map<Integer, Preparada> preparadas = new HashMap<>();
        private int siguiente = 1;
        private int tipo;

        Sesion(Socket so) { this.so = so; }

        void cerrar() {
            try { so.close(); } catch (IOException e) { /* closing */ }
            try { if (db != null) db.close(); } catch (SQLException e) { /* closing */ }
        }

        public void run() {
            try {
                db = DriverManager.getConnection(url, "SA", "");
                DataInputStream in = new DataInputStream(so.getInputStream());
                OutputStream out = so.getOutputStream();
                byte[] msg;
                while ((msg = leerMensaje(in)) != null) {
                    Tokens t = new Tokens();
                    switch (tipo) {
                        case 0x12: prelogin(t); break;
                        case 0x10: login(t, msg); break;
                        case 0x01: lote(t, new String(msg, StandardCharsets.UTF_16LE)); break;
                        case 0x03: rpc(t, msg); break;
                        // An attention packet is answered at once with a DONE carrying the
                        // attention-acknowledged bit (0x20), and nothing is cancelled; SQL Server
                        // first stops the request in progress, but here each message is fully
                        // answered before the next one is read.
                        case 0x06: t.done(0xFD, 0x20, 0); break;
                        default: t.done(0xFD, 0, 0);
                    }
                    enviar(out, t.toByteArray());
                }
            } catch (Exception e) {
                // client gone or protocol broken: drop the connection
            } finally {
                cerrar();
                sesiones.remove(this);
            }
        }

        private byte[] leerMensaje(DataInputStream in) throws IOException {
            ByteArrayOutputStream msg = new ByteArrayOutputStream();
            byte[] cab = new byte[8];
            while (true) {
                try {
                    in.readFully(cab);
                } catch (IOException e) {
                    return null;
                }
                tipo = cab[0] & 0xFF;
                int largo = ((cab[2] & 0xFF) << 8) | (cab[3] & 0xFF);
                byte[] datos = new byte[largo - 8];
                in.readFully(datos);
                msg.write(datos, 0, datos.length);
                if ((cab[1] & 0x01) != 0) return msg.toByteArray();
            }
        }

        private void enviar(OutputStream out, byte[] datos) throws IOException {
            int pos = 0, id = 1;
            do {
                int n = Math.min(PAQUETE - 8, datos.length - pos);
                boolean ultimo = pos + n >= datos.length;
                byte[] p = new byte[n + 8];
                p[0] = 0x04;
                p[1] = (byte) (ultimo ? 1 : 0);
                p[2] = (byte) ((n + 8) >> 8);
                p[3] = (byte) (n + 8);
                // Every packet of every session carries server process id 53, where SQL Server
                // gives each connection its own spid.
                p[5] = 0x35; // spid 53
                p[6] = (byte) id++;
                System.arraycopy(datos, pos, p, 8, n);
                out.write(p);
                pos += n;
            } while (pos < datos.length);
            out.flush();
        }

        private void prelogin(Tokens t) {
            // VERSION at offset 11 (6 bytes), ENCRYPTION at 17 (1 byte: 2 = not supported)
            t.b(0); t.b(0); t.b(11); t.b(0); t.b(6);
            t.b(1); t.b(0); t.b(17); t.b(0); t.b(1);
            t.b(0xFF);
            t.b(8); t.b(0); t.b(0x07); t.b(0xF7); t.b(0); t.b(0);
            t.b(2);
        }

        private void login(Tokens t, byte[] m) {
            ByteBuffer bb = ByteBuffer.wrap(m).order(ByteOrder.LITTLE_ENDIAN);
            int off = bb.getShort(68) & 0xFFFF, len = bb.getShort(70) & 0xFFFF;
            // Only the database name is taken from LOGIN7, and the database change reported for it
            // is only echoed: every session works on the same HSQLDB database whatever name is
            // given, unlike SQL Server, which switches to the named database or fails the login.
            String bd = len == 0 ? "master" : new String(m, off, len * 2, StandardCharsets.UTF_16LE);
            t.envchange(1, bd, "master");
            t.b(0xE3); t.s(8); t.b(7); t.b(5); t.write(COLACION, 0, 5); t.b(0);
            t.envchange(4, String.valueOf(PAQUETE), String.valueOf(PAQUETE));
            String producto = "ServidorSql";
            t.b(0xAD); t.s(10 + 2 * producto.length()); t.b(1);
            t.b(0x07); t.b(0x01); t.b(0); t.b(0); // TDS 7.1
            t.bvar(producto);
            t.b(8); t.b(0); t.b(0x07); t.b(0xF7);
            t.done(0xFD, 0, 0);
        }

        /** A SQL batch: jTDS housekeeping is answered here, anything else goes to HSQLDB. */
        private void lote(Tokens t, String sql) {
            String l = sql.trim().toLowerCase(Locale.ROOT);
            try {
                if (l.startsWith("select @@max_precision")) {
                    t.b(0x81); t.s(1); columna(t, "");
                    t.b(0xD1); valor(t, "38");
                    t.done(0xFD, 0x10, 1);
                } else if (l.startsWith("exec sp_unprepare")) {
                    Matcher m = Pattern.compile("\\d+").matcher(l);
                    while (m.find()) liberar(Integer.parseInt(m.group()));
                    t.done(0xFD, 0, 0);
                } else if (l.startsWith("set ") || l.startsWith("if @@trancount") || l.startsWith("begin tran")
                        || l.startsWith("commit") || l.startsWith("rollback") || l.startsWith("use ")) {
                    // Only rollback, commit and implicit_transactions reach HSQLDB; BEGIN TRAN,
                    // USE and every other SET option get an empty DONE and change nothing, unlike
                    // SQL Server, which applies them.
                    if (l.contains("rollback")) db.rollback();
                    else if (l.contains("commit") && !db.getAutoCommit()) db.commit();
                    if (l.contains("implicit_transactions on")) db.setAutoCommit(false);
                    if (l.contains("implicit_transactions off")) db.setAutoCommit(true);
                    t.done(0xFD, 0, 0);
                } else {
                    try (Statement st = db.createStatement()) {
                        resultados(t, st, st.execute(sql), false);
                    }
                }
            } catch (SQLException e) {
                error(t, e, 0xFD, 0);
            }
        }

        /** One or more RPCs (jTDS sends the TDS 8 numeric ids for the sp_ procedures). */
        private void rpc(Tokens t, byte[] m) {
            ByteBuffer bb = ByteBuffer.wrap(m).order(ByteOrder.LITTLE_ENDIAN);
            while (bb.hasRemaining()) {
                int id;
                try {
                    int nl = bb.getShort() & 0xFFFF;
                    if (nl == 0xFFFF) {
                        id = bb.getShort();
                    } else {
                        String nombre = texto(bb, nl * 2).toLowerCase(Locale.ROOT);
                        // Only these four system procedures are known; any other name becomes id
                        // -1 and gets an error from procedimiento, where SQL Server would run the
                        // named procedure.
                        id = nombre.endsWith("sp_executesql") ? 10 : nombre.endsWith("sp_prepare") ? 11
                                : nombre.endsWith("sp_execute") ? 12 : nombre.endsWith("sp_unprepare") ? 15 : -1;
                    }
                    bb.getShort(); // option flags
                    List<Object> p = new ArrayList<>();
                    while (bb.hasRemaining() && (bb.get(bb.position()) & 0xFF) != 0x80) {
                        bb.position(bb.position() + 1 + 2 * (bb.get(bb.position()) & 0xFF) + 1); // name, status
                        p.add(leerValor(bb));
                    }
                    if (bb.hasRemaining()) bb.get(); // 0x80 between batched RPCs
                    procedimiento(t, id, p, bb.hasRemaining());
                } catch (SQLException e) {
                    error(t, e, 0xFE, bb.hasRemaining() ? 1 : 0);
                } catch (RuntimeException e) {
                    error(t, new SQLException("RPC no soportada: " + e), 0xFE, 0);
                    return;
                }
            }
        }

        private void procedimiento(Tokens t, int id, List<Object> p, boolean mas) throws SQLException {
            int salida = -1;
            switch (id) {
                case 10: { // sp_executesql @stmt, @params, values...
                    Preparada pr = preparar((String) p.get(0));
                    try {
                        ejecutar(t, pr, p.subList(2, p.size()));
                    } finally {
                        pr.ps.close();
                    }
                    break;
                }
                case 11: { // sp_prepare @handle OUTPUT, @params, @stmt, @options
                    Preparada pr = preparar((String) p.get(2));
                    salida = siguiente++;
                    preparadas.put(salida, pr);
                    break;
                }
                case 12: { // sp_execute @handle, values...
                    Preparada pr = preparadas.get(((Number) p.get(0)).intValue());
                    if (pr == null) throw new SQLException("Could not find prepared statement with handle " + p.get(0));
                    ejecutar(t, pr, p.subList(1, p.size()));
                    break;
                }
                case 15: // sp_unprepare @handle
                    liberar(((Number) p.get(0)).intValue());
                    break;
                default:
                    throw new SQLException("Procedimiento no soportado (id " + id + ")");
            }
            t.b(0x79); t.i(0); // RETURNSTATUS
            if (salida >= 0) { // RETURNVALUE: the handle, as int
                t.b(0xAC); t.s(0); t.bvar("@handle"); t.b(1); t.s(0); t.s(0);
                t.b(0x26); t.b(4); t.b(4); t.i(salida);
            }
            t.done(0xFE, mas ? 1 : 0, 0);
        }

        private Preparada preparar(String sql) throws SQLException {
            List<Integer> orden = new ArrayList<>();
            StringBuilder sb = new StringBuilder();
            boolean comilla = false;
            for (int k = 0; k < sql.length(); k++) {
                char c = sql.charAt(k);
                if (c == '\'') comilla = !comilla;
                if (!comilla && c == '@' && k + 2 < sql.length() && (sql.charAt(k + 1) == 'P' || sql.charAt(k + 1) == 'p')
                        && Character.isDigit(sql.charAt(k + 2))) {
                    int j = k + 2;
                    while (j < sql.length() && Character.isDigit(sql.charAt(j))) j++;
                    orden.add(Integer.parseInt(sql.substring(k + 2, j)));
                    sb.append('?');
                    k = j - 1;
                } else {
                    sb.append(c);
                }
            }
            return new Preparada(db.prepareStatement(sb.toString()), orden);
        }

        private void ejecutar(Tokens t, Preparada pr, List<Object> valores) throws SQLException {
            for (int k = 0; k < pr.orden.size(); k++) {
                pr.ps.setObject(k + 1, valores.get(pr.orden.get(k)));
            }
            resultados(t, pr.ps, pr.ps.execute(), true);
        }

        private void liberar(int handle) throws SQLException {
            Preparada pr = preparadas.remove(handle);
            if (pr != null) pr.ps.close();
        }

        /** Writes the result set or update count of an executed statement. */
        private void resultados(Tokens t, Statement st, boolean hayFilas, boolean enProc) throws SQLException {
            int token = enProc ? 0xFF : 0xFD, mas = enProc ? 1 : 0;
            if (!hayFilas) {
                // A statement without rows always has the DONE_COUNT bit set, with HSQLDB's -1
                // sent as a count of 0, where SQL Server leaves the bit clear when there is no
                // count.
                t.done(token, 0x10 | mas, Math.max(st.getUpdateCount(), 0));
                return;
            }
            try (ResultSet rs = st.getResultSet()) {
                ResultSetMetaData md = rs.getMetaData();
                int n = md.getColumnCount(), filas = 0;
                t.b(0x81); t.s(n);
                for (int k = 1; k <= n; k++) {
                    String c = md.getColumnLabel(k);
                    columna(t, nombres.getOrDefault(md.getTableName(k) + "." + c, c));
                }
                SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                while (rs.next()) {
                    t.b(0xD1);
                    for (int k = 1; k <= n; k++) {
                        Object o = rs.getObject(k);
                        valor(t, o == null ? null : o instanceof Timestamp ? f.format((Timestamp) o)
                                : o instanceof Boolean ? ((Boolean) o ? "1" : "0")
                                : o instanceof java.math.BigDecimal ? ((java.math.BigDecimal) o).toPlainString()
                                : o.toString());
                    }
                    filas++;
                }
                t.done(token, 0x10 | mas, filas);
            }
        }

        private void columna(Tokens t, String nombre) {
            t.s(0); t.s(0x01); // user type, flags: nullable
            t.b(0xE7); t.s(8000); t.write(COLACION, 0, 5); // nvarchar(4000)
            t.bvar(nombre);
        }

        private void valor(Tokens t, String v) {
            if (v == null) {
                t.s(0xFFFF);
            } else {
                // Strings longer than 4000 characters are cut to 4000 here, while SQL Server would
                // send the whole value in the column's own type.
                if (v.length() > 4000) v = v.substring(0, 4000);
                t.s(v.length() * 2);
                t.u(v);
            }
        }

        private void error(Tokens t, SQLException e, int token, int mas) {
            String msg = String.valueOf(e.getMessage()), srv = "ServidorSql";
            // A failure for which HSQLDB gives no positive code is sent as error number 50000, and
            // every error goes out with state 1 and severity 16, rather than the number, state and
            // severity SQL Server would give for the same failure.
            int num = e.getErrorCode() > 0 ? e.getErrorCode() : 50000;
            t.b(0xAA); t.s(4 + 1 + 1 + 2 + 2 * msg.length() + 1 + 2 * srv.length() + 1 + 2);
            t.i(num); t.b(1); t.b(16);
            t.s(msg.length()); t.u(msg);
            t.bvar(srv); t.b(0); t.s(1);
            t.done(token, 0x02 | mas, 0);
        }
    }

    private static String texto(ByteBuffer bb, int bytes) {
        byte[] a = new byte[bytes];
        bb.get(a);
        return new String(a, StandardCharsets.UTF_16LE);
    }

    /** Reads one RPC parameter value (the types jTDS sends for String, int, Timestamp, etc.). */
    private static Object leerValor(ByteBuffer bb) {
        int tipo = bb.get() & 0xFF;
        switch (tipo) {
            case 0x26: case 0x68: case 0x6D: case 0x6F: { // INTN, BITN, FLTN, DATETIMN
                bb.get(); // max length
                int n = bb.get() & 0xFF;
                if (n == 0) return null;
                if (tipo == 0x68) return bb.get() != 0;
                if (tipo == 0x6D) return n == 4 ? (Object) (double) bb.getFloat() : (Object) bb.getDouble();
                if (tipo == 0x6F) {
                    int dias = n == 4 ? bb.getShort() & 0xFFFF : bb.getInt();
                    long ms = n == 4 ? (bb.getShort() & 0xFFFF) * 60000L : Math.round((bb.getInt() & 0xFFFFFFFFL) * 10 / 3.0);
                    return Timestamp.valueOf(LocalDateTime.of(1900, 1, 1, 0, 0).plusDays(dias).plusNanos(ms * 1000000L));
                }
                return n == 1 ? (Object) (bb.get() & 0xFF) : n == 2 ? (Object) (int) bb.getShort()
                        : n == 4 ? (Object) bb.getInt() : (Object) bb.getLong();
            }
            case 0xE7: case 0xEF: case 0xA7: case 0xAF: { // NVARCHAR, NCHAR, VARCHAR, CHAR
                bb.getShort();
                bb.position(bb.position() + 5); // collation
                int n = bb.getShort() & 0xFFFF;
                if (n == 0xFFFF) return null;
                return tipo >= 0xE7 ? texto(bb, n) : cp1252(bb, n);
            }
            case 0x63: case 0x23: { // NTEXT, TEXT
                bb.getInt();
                bb.position(bb.position() + 5);
                int n = bb.getInt();
                if (n == 0) return null;
                return tipo == 0x63 ? texto(bb, n) : cp1252(bb, n);
            }
            default:
                // Any other parameter type, such as decimal, money or binary, ends the whole RPC
                // message with an error through rpc, though SQL Server accepts these types.
                throw new IllegalArgumentException("tipo de parámetro 0x" + Integer.toHexString(tipo));
        }
    }

    private static String cp1252(ByteBuffer bb, int n) {
        byte[] a = new byte[n];
        bb.get(a);
        return new String(a, java.nio.charset.Charset.forName("windows-1252"));
    }
}
