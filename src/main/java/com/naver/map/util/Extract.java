/*
 * Command-line entry point that deletes and recreates target/extract. It then hands each file
 * ending in .chunk in the bundle directory to ChunkHelper.extract, with an output file of the same
 * name. The bundle directory comes from the bundle.dir system property or a relative default.
 */
package com.naver.map.util;

import com.naver.map.data.ChunkHelper;
import com.naver.maroon.util.FileHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class Extract
{

	public static void main(String args[]) throws FileNotFoundException, IOException
	{
		final File bundle = new File(System.getProperty("bundle.dir", "../line-map/assets/bundle/data"));
		File out = new File("target/extract");
		FileHelper.delete(out);
		out.mkdirs();
		// listFiles returns null when the bundle path is not a readable directory, so that path
		// must exist before running.
		for (File file: bundle.listFiles())
		{
			if (file.getName().endsWith(".chunk"))
			{
				ChunkInputStream cis = new ChunkInputStream(new FileInputStream(file), (int) file.length());
				ChunkHelper.extract(cis, new File(out, file.getName()), null);
			}
		}
	}
	
}
