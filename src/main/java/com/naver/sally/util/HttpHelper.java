/*
 * Reads the whole body behind a URI into a heap ByteBuffer. It reads from the classpath for the
 * "resource" scheme and over HttpURLConnection otherwise, and can unpack the first entry of a zip
 * stream. Any exception is printed and gives a null result, and so does a 404 response.
 */
package com.naver.sally.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.zip.ZipInputStream;

public class HttpHelper 
{
	public static ByteBuffer read(URI uri,boolean zip)
	{
		try
		{
			InputStream is = null;
			String line = uri.toString();
			// The scheme test ignores case, and substring(9) drops the nine characters of
			// "resource:", so "resource:/a.txt" looks up "/a.txt".
			if("resource".equalsIgnoreCase(uri.getScheme()))
			{
				is = HttpHelper.class.getResourceAsStream(line.substring(9));
			}else
			{
				URL url = uri.toURL();
				HttpURLConnection httpURLConnection = (HttpURLConnection)url.openConnection();
				int responseCode = httpURLConnection.getResponseCode();
				// Only 404 is mapped to null here; other error codes make getInputStream throw,
				// and the catch turns that into null as well.
				if(responseCode == 404)
					return null;
				is = httpURLConnection.getInputStream();
			}
			
			if(zip)
			{
				ZipInputStream zis = new ZipInputStream(is);
				// Moves to the first entry; read returns -1 at the end of that entry, so later
				// entries are never read.
				zis.getNextEntry();
				
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				byte[] buffer = new byte[4192];
				
				int l = 0; 
				while((l=zis.read(buffer))!=-1)
				{
					baos.write(buffer, 0, l);
				}
				
				zis.closeEntry();
				zis.close();
				
				return ByteBuffer.wrap(baos.toByteArray());
			}else
			{
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				byte[] tempBuffer = new byte[4192];
				int bytesRead; 
				while((bytesRead=is.read(tempBuffer))!=-1)
				{
					baos.write(tempBuffer, 0, bytesRead);
				}
	            		return ByteBuffer.wrap(baos.toByteArray());
			}

		} catch (Exception e)
		{			
			e.printStackTrace();
		}
		return null;
	}
}
