package com.jb.utils.text;

import java.util.Locale;

/**
 * Reduces a web address, typed with or without a scheme, to comparable host forms. Each method
 * returns "" for an empty or host-less address.
 */
public class TextNormalizer {

	private static final String SECOND_LEVELS = ",ac,co,com,edu,go,gov,ne,net,or,org,";

	/**
	 * The host without a leading "www.", e.g. "https://www.Example.com/login" gives "example.com";
	 * the form of the site-icon list's site urls and domains.
	 */
	public static String normalize(String url) {
		String host = getHost(url);
		return host.startsWith("www.") ? host.substring(4) : host;
	}

	/**
	 * The full host in lower case, e.g. "m.example.com:8080/a" gives "m.example.com".
	 */
	public static String getHost(String url) {
		if (url == null) {
			return "";
		}
		String host = url.trim().toLowerCase(Locale.US);
		int scheme = host.indexOf("://");
		if (scheme >= 0) {
			host = host.substring(scheme + 3);
		}
		for (int i = 0; i < host.length(); i++) {
			char c = host.charAt(i);
			if (c == '/' || c == '?' || c == '#') {
				host = host.substring(0, i);
				break;
			}
		}
		host = host.substring(host.lastIndexOf('@') + 1);
		int port = host.indexOf(':');
		if (port >= 0) {
			host = host.substring(0, port);
		}
		return host;
	}

	/**
	 * The site's domain: the last two labels of the host, or three under a country code with a
	 * generic second level ("a.example.co.uk" gives "example.co.uk"); an IP address as it is.
	 */
	public static String getDomainName(String url) {
		String host = getHost(url);
		String[] labels = host.split("\\.");
		if (labels.length <= 2 || host.matches("[0-9.]+")) {
			return host;
		}
		int n = labels.length;
		int keep = 2;
		if (labels[n - 1].length() == 2 && SECOND_LEVELS.contains("," + labels[n - 2] + ",")) {
			keep = 3;
		}
		StringBuilder domain = new StringBuilder(labels[n - keep]);
		for (int i = n - keep + 1; i < n; i++) {
			domain.append('.').append(labels[i]);
		}
		return domain.toString();
	}
}
