package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Stands in for the file server that the app fetches its site config from every 24 hours
 * (UrlAccountHelper.scheduleRefresh): access.js, the script run on login pages, and
 * 20160630/url_icon.json, the site-icon list. Serves the files under stubs/standin/files/ by
 * their path below /soft/app/File/; anything else is 404.
 */
public class SiteConfigFiles implements StandInServer.Part {

    public static final String PATH = "/soft/app/File/";

    static final File FOLDER = new File("stubs/standin/files");

    @Override
    public String path() {
        return PATH;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(PATH.length());
        File file = new File(FOLDER, name);
        if (!"GET".equals(exchange.getRequestMethod()) || name.contains("..") || !file.isFile()) {
            StandInServer.send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        String type = name.endsWith(".json") ? "application/json" : "application/javascript";
        StandInServer.send(exchange, 200, type + "; charset=utf-8", Files.readAllBytes(file.toPath()));
    }
}
