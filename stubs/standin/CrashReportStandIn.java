// Stands in for the crash-report server: the statistics SDK's upload address (path /upload, where
// com.sytadex.go.gostaticsdk.StatisticsManager.uploadData posts), to which CrashReportSender sends
// one report as a "||"-separated line. Accepts each well-formed line, logs it and keeps it in
// memory; anything else is refused.
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CrashReportStandIn implements StandInServer.Part {

	/** Fields of a line in the order CrashReportSender writes them; the report text comes last. */
	private static final int FIELDS = 18;

	/** One accepted report. */
	public static final class Report {
		public final String type;
		public final String contact;
		public final String tag;
		public final String channel;
		public final String versionName;
		public final String text;

		Report(String[] f) {
			type = f[3];
			contact = f[4];
			tag = f[5];
			channel = f[8];
			versionName = f[10];
			text = f[17];
		}
	}

	private final List<Report> reports = new ArrayList<Report>();

	@Override
	public String path() {
		return "/upload";
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		if (!"POST".equals(exchange.getRequestMethod())) {
			StandInServer.send(exchange, 405, "text/plain", new byte[0]);
			return;
		}
		String line = new String(StandInServer.readBody(exchange), StandInServer.UTF8);
		String[] fields = line.split("\\|\\|", FIELDS);
		if (fields.length < FIELDS || !"41".equals(fields[0])) {
			StandInServer.send(exchange, 400, "text/plain", "not a crash report".getBytes(StandInServer.UTF8));
			return;
		}
		Report report = new Report(fields);
		System.out.println("Crash report: " + report.tag + " from " + report.contact + " ("
				+ report.text.length() + " chars)");
		synchronized (reports) {
			reports.add(report);
			reports.notifyAll();
		}
		StandInServer.send(exchange, 200, "text/plain", "ok".getBytes(StandInServer.UTF8));
	}

	/** The reports accepted so far, waiting up to timeoutMs until there are at least count. */
	public List<Report> reports(int count, long timeoutMs) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMs;
		synchronized (reports) {
			for (long left; reports.size() < count && (left = end - System.currentTimeMillis()) > 0; ) {
				reports.wait(left);
			}
			return new ArrayList<Report>(reports);
		}
	}
}
