/*
 * Immutable result of an update check; when success is false, CheckUpdateTask leaves title,
 * description and url null.
 */
package org.zx.update;

/** The update server's answer: a newer version's title, description and download address. */
public class ExternalLinks {
	/**
	 * False when the server could not be asked or gave no usable answer.
	 */
	private final boolean success;
	private final String title;
	private final String description;
	private final String url;

	public ExternalLinks(boolean success, String title, String description, String url) {
		this.success = success;
		this.title = title;
		this.description = description;
		this.url = url;
	}

	public boolean isSuccess() {
		return success;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getUrl() {
		return url;
	}
}
