package com.norvatix.app.service;

/**
 * The older video screen's download service: the same downloads as VideoDownloadService (whose
 * task list it shares), with the VideoLoad in the "videoload" extra.
 */
public class M3U8DownLoadService extends VideoDownloadService {

	@Override
	protected String extraName() {
		return "videoload";
	}
}
