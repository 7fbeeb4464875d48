// Stand-in for com.umeng.update.UpdateResponse of the Umeng update SDK (not served by any
// registry): the published version and where its package is.
package com.umeng.update;

public class UpdateResponse {
	public String version;
	public String path;

	public UpdateResponse(String version, String path) {
		this.version = version;
		this.path = path;
	}
}
