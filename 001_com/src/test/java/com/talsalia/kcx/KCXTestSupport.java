package com.talsalia.kcx;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.mule.MuleServer;

/**
 * Starts the KCX application as the README does, with its folders under target/, and drops and
 * awaits its files.
 */
public class KCXTestSupport
{
	public static File home;

	public static void startMule(String name) throws Exception
	{
		// Each test class gets its own home under target/, emptied first, so files from earlier
		// runs are never counted.
		home = new File("target/" + name);
		FileUtils.deleteDirectory(home);
		// Set before the server starts, so that this run's configuration uses this home.
		System.setProperty("kcx.home", home.getAbsolutePath());
		new MuleServer("mule-config.xml").start(false, false);
	}

	public static void stopMule()
	{
		MuleServer.getMuleContext().dispose();
	}

	public static File drop(String folder, String name, String content) throws IOException
	{
		File file = new File(home, "in/" + folder + "/" + name);
		// written beside the in folder, then moved in whole
		File part = new File(home, name);
		FileUtils.writeStringToFile(part, content);
		file.getParentFile().mkdirs();
		part.renameTo(file);
		return file;
	}

	/**
	 * The files in the folder once there are at least count of them; fails after 20 seconds.
	 */
	public static File[] await(String folder, int count) throws Exception
	{
		File dir = new File(home, folder);
		// At most 200 × 100 ms = 20 s, then it fails.
		for (int i = 0; i < 200; i++)
		{
			File[] files = dir.listFiles(new FileFilter()
			{
				public boolean accept(File file)
				{
					return file.isFile();
				}
			});
			if (files != null && files.length >= count)
			{
				// The short pause lets files that are still being written finish. All entries are
				// returned, folders too, unlike the count above.
				Thread.sleep(200);
				return dir.listFiles();
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no " + count + " files in " + dir);
	}

	/**
	 * The content of the first file in the folder that contains the text; fails after 20 seconds.
	 */
	public static String awaitContaining(String folder, String text) throws Exception
	{
		for (int i = 0; i < 200; i++)
		{
			File[] files = new File(home, folder).listFiles();
			// listFiles gives null while the folder does not exist yet, and the loop then retries.
			for (int j = 0; files != null && j < files.length; j++)
			{
				String content = read(files[j]);
				// The first match is taken in the order the file system lists the folder.
				if (content.contains(text))
				{
					return content;
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no file with " + text + " in " + folder);
	}

	public static String read(File file) throws IOException
	{
		return FileUtils.readFileToString(file);
	}
}
