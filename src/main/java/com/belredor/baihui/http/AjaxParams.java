/*
 * Collects multipart form fields for FinalHttp.upload, which reads both maps directly; linked maps
 * keep insertion order, and a repeated key replaces the earlier value.
 */
package com.belredor.baihui.http;

import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 表单参数：文字字段和文件字段
 */
public class AjaxParams {

	Map<String, String> textParams = new LinkedHashMap<String, String>();
	Map<String, FileParam> fileParams = new LinkedHashMap<String, FileParam>();

	public AjaxParams() {
	}

	public void put(String key, String value) {
		textParams.put(key, value);
	}

	/**
	 * The stream is read to its end and closed by the upload.
	 */
	public void put(String key, InputStream stream, String fileName) {
		fileParams.put(key, new FileParam(stream, fileName));
	}

	static class FileParam {
		InputStream stream;
		String fileName;

		FileParam(InputStream stream, String fileName) {
			this.stream = stream;
			this.fileName = fileName;
		}
	}
}
