/*
 * Static file helpers that read files and assets into a ByteBuffer or a String, and that move,
 * copy, check and delete files by path. Most of them catch exceptions and print them, then return
 * what they have so far: a partial buffer or string, null, or false. The string readers append
 * LINE_FEED after every line, so their text always ends with a separator even when the file does
 * not.
 */
package com.belmevia.lib.android.friendcaller.util.extra;

import android.content.Context;
import android.webkit.MimeTypeMap;

import com.belmevia.lib.androidlog.Ln;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Scanner;

public class FileExtra {
	/**
	 * The platform line separator, read from system properties once when the class loads.
	 */
	public static String LINE_FEED = System.getProperty("line.separator");
	
	
    public static ByteBuffer readFile(String filename){
		File file = new File(filename);
    	ByteBuffer buffer = null;
        if(file.exists() == false)
        	return null;
    	// The buffer is sized from the file length before reading, so the file must fit in an
    	// int-sized buffer.
    	buffer = ByteBuffer.allocate((int) file.length());
    	try {
			FileInputStream fin = new FileInputStream(file);
			try {
			FileChannel fileChannel = fin.getChannel();
	        int bytesReaded = 0;
	        int bytesLeft = (int) file.length();
    		// A channel read can return fewer bytes than requested, so the loop runs until no
    		// bytes are left or read returns -1 at end of stream.
    		do{
    			bytesReaded =  fileChannel.read(buffer);
    			bytesLeft -= bytesReaded;
    		}
    		while(bytesReaded >= 0 && bytesLeft > 0);
			} finally {
				fin.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}     
		// Rewinds so the caller reads from the first byte; after a read failure the partly filled
		// buffer is still returned.
		buffer.position(0);
        return buffer;
    }
    
    
    /**
     * Returns the asset's lines, each followed by LINE_FEED. A missing asset or a read error gives
     * the text gathered so far, which may be an empty string but is never null.
     */
    public static String readAsset(Context context, String filename){
    	StringBuilder result = new StringBuilder();
    	try{
    		InputStream inputStream = context.getAssets().open(filename);
    		Scanner scanner = new Scanner(inputStream );
    		while(scanner.hasNextLine()){
    			String line = scanner.nextLine();
    			result.append(line).append(LINE_FEED);
    		}
    		inputStream.close();
    	} 
    	catch(Exception e){
    		e.printStackTrace();
    	}
    	return result.toString();
    }
    

    /**
     * Reads line by line like readAsset, but returns null for a null or absent file.
     */
    public static String fileToString(File file){
    	if(null == file || false == file.exists())
    		return null;
    	StringBuilder result = new StringBuilder();
    	try{
    		InputStream inputStream = new FileInputStream(file);
    		Scanner scanner = new Scanner(inputStream );
    		while(scanner.hasNextLine()){
    			String line = scanner.nextLine();
    			result.append(line).append(LINE_FEED);
    		}
    		inputStream.close();
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    	return result.toString();
    }
    

	
	/**
	 * Null for a null or empty name; otherwise whatever MimeTypeMap gives for the extension, which
	 * is null when the extension is unknown.
	 */
	public static String getMimeType(String filename){
		String mimetype = null;
		if(!StringExtra.isNullOrEmpty(filename)){
			String extension = MimeTypeMap.getFileExtensionFromUrl(filename);
			if(extension.length() >= 0)
				mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
		}
		return mimetype;
	}
	
	public static boolean moveFile(String srcPath, String dstPath){
		boolean result = false;
		
		if(StringExtra.isNullOrEmpty(srcPath) || StringExtra.isNullOrEmpty(dstPath)){
			return result;
		}
		try{
			File src = new File(srcPath);
			if(src.exists() && src.isFile()){
				File dst = new File(dstPath);
				// The destination is deleted before the rename, so if renameTo then fails, the old
				// destination stays deleted.
				if(dst.exists()){
					dst.delete();
				}
				result = src.renameTo(dst);
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return result;
	}

	
	/**
	 * Returns the text from the last dot onward, dot included: "photo.tar.gz" gives ".gz". A name
	 * with no dot, or a null or empty name, gives "".
	 */
	public static String getExtension(String filename){
		if(StringExtra.isNullOrEmpty(filename))
			return "";
		int p = filename.lastIndexOf(".");
		if(p >= 0)
			return filename.substring(p);
		return "";
	}

	
	public static boolean copyfile(String srFile, String dtFile){
		try{
		  File f1 = new File(srFile);
		  File f2 = new File(dtFile);
		  // A missing source throws FileNotFoundException here; the catch logs both paths and
		  // returns false.
		  InputStream in = new FileInputStream(f1);
		  return copyInputStreamToFile(in, f2);
		}
		catch(IOException e){
		  Ln.e("fc_error","* * * Error: FileExtra.copyFile() - %s -> %s", srFile, dtFile);
		  e.printStackTrace();
		}
		return false;
	  }


	/**
	 * Creates or overwrites file with the stream's contents through StreamExtra; an IOException
	 * during the copy returns false.
	 */
	public static boolean copyInputStreamToFile(InputStream inStream,File file) throws FileNotFoundException, IOException
	{
	  try{	
		  OutputStream out = new FileOutputStream(file);
		  StreamExtra.inputToOutput(inStream, out);
	  }
	  catch(IOException e)
	  {
		  e.printStackTrace();
		  return false;
	  }  
	  return true;
	}
	

	public static boolean doesFileExistNotEmpty(String filePath) {
		boolean fileExists = false;
		if(!StringExtra.isNullOrEmpty(filePath)){
			try{
				File file = new File(filePath);
				// True only for an existing regular file of at least one byte; directories and
				// empty files count as absent.
				if(file.exists() && file.isFile() && file.length() > 0)
					fileExists = true;
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}

		return fileExists;
	}
	


	public static boolean deleteFile(String filePath) {
		boolean deleted = false;
		if(!StringExtra.isNullOrEmpty(filePath)){
			try{	
				File file = new File(filePath);
				// Only regular files are deleted; a directory path returns false.
				if(file.exists() && file.isFile())
					deleted = file.delete();
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
		return deleted;
	}
}
