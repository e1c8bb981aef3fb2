/*
 * Uploads files over FTP, optionally to a temporary name first, then renames them to the final
 * name once the stream is closed. getOutputStream resolves both names through getFilename, opens a
 * store stream on the temporary name when one resolves, and wraps it in a CallbackOutputStream.
 * The stream's onClose finishes the transfer, performs the rename and releases the FTP client.
 * Callers must close the returned stream, because only that completes the upload and returns the
 * client; if opening fails, the client is released in the catch block instead.
 */
package com.talsalia.kcx.transport.ftprename;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.net.ftp.FTPClient;
import org.mule.api.MuleException;
import org.mule.api.MuleMessage;
import org.mule.api.endpoint.EndpointURI;
import org.mule.api.endpoint.ImmutableEndpoint;
import org.mule.api.transport.DispatchException;
import org.mule.config.i18n.CoreMessages;
import org.mule.model.streaming.CallbackOutputStream;
import org.mule.transport.ftp.FtpConnector;

/**
 * FTP connector that can upload to a temporary file name first and rename it
 * to the final file name once the transfer has completed.
 */
public class FtpRenamingConnector extends FtpConnector
{
    /**
     * Connector-wide fallback pattern for the temporary name; while it is null and neither the
     * endpoint nor the message supplies one, uploads go straight to the final name.
     */
    private String tempPattern = null;

    public static final String PROPERTY_TEMP_PATTERN = "tempPattern";
    public static final String PROPERTY_TEMP_FILENAME = "tempFilename";

    public String getTempPattern()
    {
        return tempPattern;
    }

    public void setTempPattern(String tempPattern)
    {
        this.tempPattern = tempPattern;
    }

    public OutputStream getOutputStream(final ImmutableEndpoint endpoint, final MuleMessage message) throws MuleException {
        try {
            final EndpointURI uri = endpoint.getEndpointURI();

            final String filename = getFilename(endpoint, message, PROPERTY_FILENAME, PROPERTY_OUTPUT_PATTERN, getOutputPattern(), true);
            // Passing false lets this return null, which selects the direct upload path below.
            final String tempFilename = getFilename(endpoint, message, PROPERTY_TEMP_FILENAME, PROPERTY_TEMP_PATTERN, getTempPattern(), false);

            final FTPClient client = createFtpClient(endpoint);
            try
            {
                OutputStream out = client.storeFileStream(tempFilename == null ? filename : tempFilename);
                // a refused store gives no stream; the server's reply becomes the exception message
                if (out == null) {
                    throw new IOException(client.getReplyString());
                }
                return new CallbackOutputStream(out, new CallbackOutputStream.Callback()
                {
                    public void onClose() throws Exception {
                        try
                        {
                            if (tempFilename != null) {
                                // the upload must have finished before the temporary file is renamed
                                if (! client.completePendingCommand()) {
                                    throw new IOException(client.getReplyString());
                                }

                                logger.info("Renaming " + tempFilename + " to: " + filename);
                                if (! client.rename(tempFilename, filename)) {
                                    throw new IOException(client.getReplyString());
                                }
                            } else {
                                // Without a temporary file a failed transfer also logs out and
                                // disconnects the client before it is released in the finally
                                // block.
                                if (!client.completePendingCommand()) {
                                    client.logout();
                                    client.disconnect();
                                    throw new IOException("FTP Stream failed to complete pending request");
                                }
                            }
                        }
                        finally
                        {
                            // Runs after success or failure, so each stream closed releases its
                            // client exactly once.
                            FtpRenamingConnector.this.releaseFtp(uri, client);
                        }
                    }
                });
            }
            catch (Exception e)
            {
                logger.debug("Error getting output stream: ", e);
                releaseFtp(uri, client);
                // Rethrown so the outer handler wraps it in a DispatchException together with the
                // message and endpoint.
                throw e;
            }
        }
        catch (Exception e) {
            throw new DispatchException(CoreMessages.streamingFailedNoStream(), message, endpoint, e);
        }
    }

    /**
     * An endpoint pattern takes precedence over the message property, and the connector pattern is
     * used only when the endpoint has none. For example, with message property tempFilename set to
     * a.tmp and no endpoint tempPattern, a.tmp is returned without parsing.
     */
    private String getFilename(ImmutableEndpoint endpoint, MuleMessage message, String filenameProperty, String patternProperty, String connectorPattern, boolean errorResult)
            throws IOException
    {
        String filename = (String) message.getProperty(filenameProperty);
        String outputPattern = (String) endpoint.getProperty(patternProperty);

        if (outputPattern != null || filename == null) {
            if (outputPattern == null) {
                outputPattern = connectorPattern;
            }

            // Without any pattern the parser would make up a name; that is wanted for the final
            // name only.
            if (outputPattern != null || errorResult) {
                filename = getFilenameParser().getFilename(message, outputPattern);
            }
        }
        // Only the final name is mandatory, so a null temporary name passes through.
        if (filename == null && errorResult) {
            throw new IOException("Filename is null");
        }

        return filename;
    }
}
