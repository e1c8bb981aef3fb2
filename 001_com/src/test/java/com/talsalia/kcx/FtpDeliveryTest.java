/*
 * Starts an embedded Apache FtpServer on a free local port and hands its host and port to the Mule
 * application as the ftp.host and ftp.port system properties before the application starts. Each
 * test then drops a file into one of the application's in folders and checks what lands in the
 * server's home folder. A ftplet appends each STOR, RNFR and RNTO to the shared commands list
 * together with its reply code. It also refuses any STOR whose argument starts with "refused", so
 * the tests can check both the order of commands and what follows a failed upload.
 */
package com.talsalia.kcx;

import static com.talsalia.kcx.KCXTestSupport.drop;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.commons.io.FileUtils;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.impl.DefaultFtpServer;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.DefaultFtpReply;
import org.apache.ftpserver.ftplet.DefaultFtplet;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.Ftplet;
import org.apache.ftpserver.ftplet.FtpletResult;
import org.apache.ftpserver.ftplet.FtpReply;
import org.apache.ftpserver.ftplet.FtpRequest;
import org.apache.ftpserver.ftplet.FtpSession;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * FTP delivery through FtpRenamingConnector, to an embedded Apache FtpServer that records the
 * uploads and renames it is asked for.
 */
public class FtpDeliveryTest
{
	/**
	 * Written by the server's session threads and read by the test thread, hence a Vector. It is
	 * never cleared, so tests select entries by file name instead of expecting the list to start
	 * empty.
	 */
	static final List<String> commands = new Vector<String>();
	/**
	 * Home folder of the single FTP user. It is wiped and recreated in start, so files from an
	 * earlier run cannot satisfy awaitOnServer.
	 */
	static File ftpHome = new File("target/ftp-home");
	static FtpServer server;

	@BeforeClass
	public static void start() throws Exception
	{
		// Binding port 0 lets the operating system choose a free port. The socket is closed at
		// once so the FtpServer listener can bind that same port.
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		FileUtils.deleteDirectory(ftpHome);
		ftpHome.mkdirs();

		FtpServerFactory serverFactory = new FtpServerFactory();
		ListenerFactory listenerFactory = new ListenerFactory();
		listenerFactory.setServerAddress("127.0.0.1");
		listenerFactory.setPort(port);
		serverFactory.addListener("default", listenerFactory.createListener());
		UserManager users = new PropertiesUserManagerFactory().createUserManager();
		BaseUser user = new BaseUser();
		user.setName("kcx");
		user.setPassword("kcx");
		user.setHomeDirectory(ftpHome.getAbsolutePath());
		// Gives the user write access, which the STOR, RNFR and RNTO commands recorded below need.
		user.setAuthorities(Arrays.asList(new Authority[] {new WritePermission()}));
		users.save(user);
		serverFactory.setUserManager(users);
		Map<String, Ftplet> ftplets = new HashMap<String, Ftplet>();
		ftplets.put("recorder", new DefaultFtplet()
		{
			// Answers 550 itself and returns SKIP, so the server does not carry out the STOR. The
			// refusal is recorded here with that code.
			public FtpletResult beforeCommand(FtpSession session, FtpRequest request) throws FtpException
			{
				if (request.getCommand().equals("STOR") && request.getArgument().startsWith("refused"))
				{
					session.write(new DefaultFtpReply(550, "refused"));
					commands.add("STOR " + request.getArgument() + " 550");
					return FtpletResult.SKIP;
				}
				return FtpletResult.DEFAULT;
			}

			// Records only the commands that an upload and a rename produce, as "command argument
			// code", for example STOR declaration.xml.part 226.
			public FtpletResult afterCommand(FtpSession session, FtpRequest request, FtpReply reply)
			{
				if (Arrays.asList("STOR", "RNFR", "RNTO").contains(request.getCommand()))
				{
					commands.add(request.getCommand() + " " + request.getArgument() + " " + reply.getCode());
				}
				return FtpletResult.DEFAULT;
			}
		});
		serverFactory.setFtplets(ftplets);
		server = serverFactory.createServer();
		server.start();

		// The host and the port chosen above reach the application as system properties, set
		// before Mule is started.
		System.setProperty("ftp.host", "127.0.0.1");
		System.setProperty("ftp.port", String.valueOf(port));
		KCXTestSupport.startMule("kcx-ftp");
	}

	@AfterClass
	public static void stop()
	{
		KCXTestSupport.stopMule();
		server.stop();
	}

	/**
	 * Polls every 100 ms, for up to 200 tries (20 seconds), until the file appears in the FTP
	 * home, then waits 200 ms more so the recorder's last entries can be added. It does not fail
	 * on timeout; the assertions that follow do.
	 */
	private static void awaitOnServer(String name) throws Exception
	{
		for (int i = 0; i < 200 && !new File(ftpHome, name).exists(); i++)
		{
			Thread.sleep(100);
		}
		Thread.sleep(200);
	}

	@Test
	public void uploadedUnderTheTemporaryNameThenRenamed() throws Exception
	{
		drop("ftp", "declaration.xml", "<declaration/>");
		awaitOnServer("declaration.xml");
		assertEquals("<declaration/>", FileUtils.readFileToString(new File(ftpHome, "declaration.xml")));
		// A single entry shows that the temporary .part file did not remain after the upload.
		assertEquals(1, ftpHome.list().length);
		// Upload under the .part name (226, transfer complete), then RNFR accepted and waiting for
		// RNTO (350), then RNTO done (250).
		assertEquals(Arrays.asList("STOR declaration.xml.part 226", "RNFR declaration.xml.part 350", "RNTO declaration.xml 250"),
				filter("declaration.xml"));
	}

	@Test
	public void withoutTempPatternUploadedUnderTheFinalName() throws Exception
	{
		drop("ftpDirect", "direct.xml", "<direct/>");
		awaitOnServer("direct.xml");
		assertEquals("<direct/>", FileUtils.readFileToString(new File(ftpHome, "direct.xml")));
		// The ftpDirect folder is delivered with a single STOR under the final name and no rename.
		assertEquals(Arrays.asList("STOR direct.xml 226"), filter("direct.xml"));
	}

	private static int logins()
	{
		// The cast to DefaultFtpServer gives access to the server context, whose statistics hold
		// the current number of logged-in sessions.
		return ((DefaultFtpServer) server).getServerContext().getFtpStatistics().getCurrentLoginNumber();
	}

	/**
	 * Works like awaitOnServer but waits for an entry in the recorded commands, then 500 ms more
	 * so the failed upload has time to hand its client back.
	 */
	private static void awaitCommand(String command) throws Exception
	{
		for (int i = 0; i < 200 && !commands.contains(command); i++)
		{
			Thread.sleep(100);
		}
		Thread.sleep(500);
	}

	@Test
	public void failedUploadsReleaseTheClient() throws Exception
	{
		drop("ftp", "first.xml", "<first/>");
		awaitOnServer("first.xml");
		// The baseline is taken after a successful upload. If a failed upload kept its client, the
		// next upload would need a new login and the count would grow.
		int logins = logins();
		// a folder in the way of the temporary name fails the upload after it began
		new File(ftpHome, "occupied.xml.part").mkdir();
		drop("ftp", "occupied.xml", "<occupied/>");
		// Waits for the STOR to the .part name to be answered 551, since the folder created above
		// stands in its way.
		awaitCommand("STOR occupied.xml.part 551");
		drop("ftp", "refused.xml", "<refused/>");
		// This refusal comes from the recorder ftplet before the server handles the STOR.
		awaitCommand("STOR refused.xml.part 550");
		drop("ftp", "after.xml", "<after/>");
		awaitOnServer("after.xml");
		// each failed upload handed its client back, and the next upload took it again
		assertEquals(logins, logins());
		// The failed upload was never renamed to its final name.
		assertFalse(new File(ftpHome, "occupied.xml").exists());
	}

	/**
	 * Matches on a space before the name, so both "declaration.xml.part" and "declaration.xml"
	 * entries match, but "STOR indirect.xml" does not match " direct.xml".
	 */
	private static List<String> filter(String name)
	{
		List<String> filtered = new Vector<String>();
		for (String command : commands)
		{
			if (command.contains(" " + name))
			{
				filtered.add(command);
			}
		}
		return filtered;
	}
}
