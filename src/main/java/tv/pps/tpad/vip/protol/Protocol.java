/*
 * Contract for a cancellable request sent with positional parameters, optionally with an uploaded
 * file.
 */
package tv.pps.tpad.vip.protol;

import java.io.File;

import tv.pps.tpad.vip.connector.KeyValuePair;

public interface Protocol {

	KeyValuePair<Integer, String> post(Object... parameters);

	KeyValuePair<Integer, String> postWithFile(File file, Object... parameters);

	void cancel();

}
