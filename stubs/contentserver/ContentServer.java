/*
 * Stand-in for the museum's content server (not to be had): an HTTP server on 127.0.0.1 that
 * answers GET /<DIR>/<name>.zip with a zip of the sample content folder stubs/content/<DIR>/<name>.
 * Where a file <name>.sql stands beside that folder, the zip also holds qin.db, an SQLite database
 * built from the app's schema (src/main/resources/schema.sql) and that file's rows. Any other path
 * answers 404. It builds the database through android.database.sqlite, so it runs in the app's
 * host (Robolectric).
 */
package contentserver;

import android.database.sqlite.SQLiteDatabase;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ContentServer {

    private static final Pattern ZIP_PATH = Pattern.compile("/([A-Za-z]+)/([A-Za-z0-9_]+)\\.zip");

    private final File root;
    private final HttpServer server;

    public ContentServer(File root) throws IOException {
        this.root = root;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        server.start();
    }

    /** The base URL to set as HD_PublicClass.ADD_NET. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        Matcher m = ZIP_PATH.matcher(exchange.getRequestURI().getPath());
        File folder = m.matches() ? new File(new File(root, m.group(1)), m.group(2)) : null;
        if (folder == null || !folder.isDirectory()) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] body = zip(folder, new File(folder.getParentFile(), m.group(2) + ".sql"));
        exchange.getResponseHeaders().set("Content-Type", "application/zip");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private byte[] zip(File folder, File rows) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            add(zip, folder, "");
            if (rows.isFile()) {
                zip.putNextEntry(new ZipEntry("qin.db"));
                zip.write(buildDatabase(rows));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private void add(ZipOutputStream zip, File dir, String prefix) throws IOException {
        for (File file : dir.listFiles()) {
            String name = prefix + file.getName();
            if (file.isDirectory()) {
                zip.putNextEntry(new ZipEntry(name + "/"));
                zip.closeEntry();
                add(zip, file, name + "/");
            } else {
                zip.putNextEntry(new ZipEntry(name));
                zip.write(Files.readAllBytes(file.toPath()));
                zip.closeEntry();
            }
        }
    }

    private byte[] buildDatabase(File rows) throws IOException {
        File db = File.createTempFile("qin", ".db");
        db.delete();
        SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(db, null);
        try {
            run(database, new String(Files.readAllBytes(new File("src/main/resources/schema.sql")
                    .toPath()), StandardCharsets.UTF_8));
            run(database, new String(Files.readAllBytes(rows.toPath()), StandardCharsets.UTF_8));
        } finally {
            database.close();
        }
        byte[] data = Files.readAllBytes(db.toPath());
        db.delete();
        return data;
    }

    private static void run(SQLiteDatabase database, String sql) {
        for (String statement : sql.split(";")) {
            if (statement.trim().length() > 0) {
                database.execSQL(statement);
            }
        }
    }
}
