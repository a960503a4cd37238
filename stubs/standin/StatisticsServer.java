package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the app's statistics server (com.jb.safebox.statistics.StatisticsManager): takes
 * the form POST of one batch ("events": one event a line) at /api/v1/events, keeps the event
 * lines in memory and logs them, and answers 200 {"result":"ok"}.
 */
public class StatisticsServer implements StandInServer.Part {

    /** The event lines received so far, in order. */
    public static final List<String> EVENTS = new ArrayList<String>();

    @Override
    public String path() {
        return "/api/v1/events";
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            StandInServer.sendJson(exchange, 405, "{\"result\":\"error\"}");
            return;
        }
        String form = new String(StandInServer.readBody(exchange), StandInServer.UTF8);
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && "events".equals(URLDecoder.decode(pair.substring(0, eq), "UTF-8"))) {
                for (String line : URLDecoder.decode(pair.substring(eq + 1), "UTF-8").split("\n")) {
                    if (line.length() > 0) {
                        synchronized (EVENTS) {
                            EVENTS.add(line);
                        }
                        System.out.println("[statistics] " + line);
                    }
                }
            }
        }
        StandInServer.sendJson(exchange, 200, "{\"result\":\"ok\"}");
    }
}
