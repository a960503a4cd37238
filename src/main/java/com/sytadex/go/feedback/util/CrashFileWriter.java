/*
 * Saves a crash's Properties as a key=value text file under CrashConfig.reportPath. It returns the
 * file's path, or null on any failure, for CrashHandler to pass on to CrashReportDialog.
 */
package com.sytadex.go.feedback.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Date;
import java.util.Map;
import java.util.Properties;

import com.sytadex.go.feedback.crash.CrashConfig;

public final class CrashFileWriter {
	public static String writeReportFile(Properties props) {
		String reportFileName = null;

		try {
			final long time = System.currentTimeMillis();
			String reportPath = CrashConfig.getInstance().reportPath;
			File reportDir = new File(reportPath);

			if (!reportDir.exists())
				reportDir.mkdirs();

			// reportPath is joined by plain concatenation, so it must end with a separator; for
			// example, a path ending in / with time 1000 gives .../stack-1000_stk.txt.
			reportFileName = reportPath + "stack-" + time + "_stk.txt";

			File reportFile = new File(reportFileName);
			FileOutputStream out = new FileOutputStream(reportFile, true);
			try {
				DebugLogger.trace();

				String source = props.getProperty("stack_trace_key");
				// Each newline followed by a tab becomes a bare newline, removing the indentation
				// of stack frames.
				String target = source.replaceAll("\\n\\t", "\n");
				props.setProperty("stack_trace_key", target);

				storeProperties(out, props);

				out.flush();
			} finally {
				out.close();
			}
		} catch (Exception e) {
			reportFileName = null;
			e.printStackTrace();
		}

		return reportFileName;
	}

	/**
	 * Writes a # date header, then one key=value line per entry with values unescaped, encoded as
	 * ISO-8859-1, so characters outside that set are replaced.
	 */
	private static synchronized void storeProperties(OutputStream out,
			Properties props) throws IOException {
		if (null != props) {
			String lineSeparator = System.getProperty("line.separator");
			if (lineSeparator == null)
				lineSeparator = "\n";

			StringBuilder buf = new StringBuilder(200);
			OutputStreamWriter osw = new OutputStreamWriter(out, "ISO8859_1");
			osw.write("#");
			osw.write(new Date().toString());
			osw.write(lineSeparator);

			for (Map.Entry<Object, Object> entry : props.entrySet()) {
				buf.append((String) entry.getKey());
				buf.append('=');
				buf.append(entry.getValue());
				buf.append(lineSeparator);
				osw.write(buf.toString());
				buf.setLength(0);
			}

			osw.flush();
		}
	}
}
