/*
 * Polls a directory like the parent file receiver, but caps how many listed entries are handled in
 * each poll. The cap is re-read from a properties resource on every poll. Files are optionally
 * sorted with the receiver's comparator, so the cap keeps the first entries in that order. Any
 * exception, including a failed load or a non-numeric cap value, is passed to handleException.
 */
package org.mule.transport.file;

import com.talsalia.kcx.util.KCXProperties;

import edu.emory.mathcs.backport.java.util.Arrays;

import java.io.File;
import java.io.InputStream;
import java.util.Comparator;
import java.util.Properties;

import org.mule.api.endpoint.InboundEndpoint;
import org.mule.api.lifecycle.CreateException;
import org.mule.api.service.Service;
import org.mule.api.transport.Connector;
import org.mule.util.IOUtils;

public class ThrottledFileMessageReceiver extends FileMessageReceiver {

	public ThrottledFileMessageReceiver(final Connector connector, final Service service,
			final InboundEndpoint endpoint, final String readDir, final String moveDir,
			final String moveToPattern, final long frequency) throws CreateException {

		super(connector, service, endpoint, readDir, moveDir, moveToPattern, frequency);
	}

	@Override
	public void poll() {

		try {
			File[] files = super.listFiles();

			if (logger.isDebugEnabled()) {
				logger.debug("Files: " + files);
			}

			final Comparator comparator = getComparator();
			if (comparator != null) {
				Arrays.sort(files, comparator);
			}

			// limit the number of files processed per poll to the configured throttle value
			final Properties props = new Properties();
			final InputStream in = ClassLoader.getSystemResourceAsStream(KCXProperties.PROPERTY_LOCATION_FILE_NAME);
			try {
				props.load(in);
			} finally {
				IOUtils.closeQuietly(in);
			}

			// Defaults to every listed file when the throttle property is absent; for example, 10
			// files with a value of 3 handle files[0..2], and a value of 20 is lowered to 10
			// below.
			int readCount = files.length;
			if (props != null) {
				final String userInputValue = (String) props
						.get(KCXProperties.PROPERTY_LOCATION_FILE_INPUT_THROTTLE);
				if (userInputValue != null) {
					readCount = Integer.valueOf(userInputValue);
				}
			}

			// if there are fewer files than the throttle value, then simply process all
			if (files.length < readCount) {
				readCount = files.length;
			}

			// Non-file entries among the first readCount are skipped but still count toward the
			// cap.
			for (int i = 0; i < readCount; i++) {
				if (files[i].isFile()) {
					processFile(files[i]);
				}
			}

		} catch (final Exception e) {
			handleException(e);
		}
	}

}
