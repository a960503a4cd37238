package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Stand-in for the app's file server (files.example, /soft/app/File/...), from which the app
 * refreshes access.js, the script run on each page of its browser, and url_icon.json, the list of
 * preset sites, and loads site icons. It serves the files kept under stubs/standin/files/ (or the
 * folder named by the system property "safebox.files") at their path below /soft/app/File/.
 */
public class FileServer implements StandInServer.Part {

    private final File root = new File(System.getProperty("safebox.files", "stubs/standin/files"));

    @Override
    public String path() {
        return "/soft/app/File/";
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(path().length());
        File file = new File(root, name);
        boolean inside = file.getCanonicalPath().startsWith(root.getCanonicalPath() + File.separator);
        if (!"GET".equals(exchange.getRequestMethod()) || !inside || !file.isFile()) {
            StandInServer.send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        String type = name.endsWith(".json") ? "application/json"
                : name.endsWith(".js") ? "application/javascript"
                : name.endsWith(".png") ? "image/png" : "application/octet-stream";
        StandInServer.send(exchange, 200, type, Files.readAllBytes(file.toPath()));
    }
}
