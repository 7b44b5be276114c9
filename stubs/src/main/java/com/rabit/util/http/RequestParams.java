// Stand-in for the Rabit TA async HTTP library (com.rabit.util.http.RequestParams): the file
// parts of a multipart upload.
package com.rabit.util.http;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.LinkedHashMap;
import java.util.Map;

public class RequestParams {
	final Map<String, File> fileParams = new LinkedHashMap<String, File>();

	public void put(String key, File file) throws FileNotFoundException {
		if (file == null || !file.isFile()) {
			throw new FileNotFoundException(String.valueOf(file));
		}
		fileParams.put(key, file);
	}
}
