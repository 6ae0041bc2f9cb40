/*
 * Turns a 3GP audio file holding AMR data into a bare AMR file. The bytes are read whole, and a
 * file-type box and a media-data box header are parsed in sequence from one stream. Everything
 * after that header, up to its declared size, is copied behind a fixed magic header. Integers are
 * read big-endian, two bytes at a time.
 */
package com.belmevia.lib.android.friendcaller.util.converter;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class Converter3gp {
	private final static byte[] AMR_MAGIC_HEADER = new byte[] {0x23, 0x21, 0x41, 0x4D, 0x52, 0x0A};
	
	/**
	 * Combines two big-endian 16-bit reads, so bytes 00 00 00 18 give 0x0000 << 16 plus 0x0018 =
	 * 24, and the long keeps values above 2^31 positive.
	 */
	public static long readUint32(final ByteArrayInputStream bis){
		long result = 0L;
		result += (long) readUInt16(bis) << 16; 
		result += readUInt16(bis);
		return result;
	}
	
	public static int readUInt16(final ByteArrayInputStream bis){
		int result = 0; 
		try {
			result += bis.read() << 8;
			result += bis.read();
		}
		catch(Exception e){
			e.printStackTrace();
			result = 0;
		}
		return result;
	}
	
	public static boolean convert3gpToAMR(final String inPath, final String outPath){
		boolean success = false;
		try {
			final File file = new File(inPath);
			if(file.exists()){
				// The whole file is loaded into memory, sized by an int cast of its length.
				byte[] bytes = new byte[(int)file.length()];  
				InputStream is = null; 
				OutputStream os = null;
				try {
				is = new BufferedInputStream(new FileInputStream(file));  
				is.read(bytes); 
				bytes = convert3gpDataToAmr(bytes);
				
				final File outFile = new File(outPath);
				// Creates any missing output directories first. getParentFile() is null for a bare
				// file name, which throws and makes the method return false.
				outFile.getParentFile().mkdirs();
				os = new BufferedOutputStream(new FileOutputStream(outFile));  
				os.write(bytes);
				}
				finally {
					// The nested finally makes the output stream close even if closing the input
					// throws.
					try {
						if(is != null)
							is.close();
					}
					finally {
						if(os != null)
							os.close();
					}
				}
				success = true;
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return success;
	}
	
	public static byte[] convert3gpDataToAmr(final byte[] data){
		if(data == null)
			return null;
		ByteArrayInputStream bis = new ByteArrayInputStream(data);
		
		//------------ Read File Type Box
		final FileTypeBox ftyp = new FileTypeBox(bis);
		//------------ Read Media Data Box Header (rest is amr file)
		final MediaDataBox mdatHeader = new MediaDataBox(bis);
		
		// The box size counts its own 8-byte header, so a box declaring 1000 bytes yields 992 AMR
		// bytes.
		final int rawAmrDataLength = mdatHeader.getDataLength();
		final int fullAmrDataLength = AMR_MAGIC_HEADER.length + rawAmrDataLength;
		
		byte[] result = new byte[fullAmrDataLength];
		
		// write magic amr header
		System.arraycopy(AMR_MAGIC_HEADER, 0, result, 0, AMR_MAGIC_HEADER.length);
		
		// write raw amr data
		bis.read(result, AMR_MAGIC_HEADER.length, rawAmrDataLength);
		
		return result;
		
	}
	
	static class Box {
		protected long size; 
		protected long type;
		protected long boxSize = 0L;  
		
		public Box(final ByteArrayInputStream bis){
			size = readUint32(bis);
			boxSize += 4;
			
			type = readUint32(bis);
			boxSize += 4;
			
		}
		
		
	};
	
	private static class FileTypeBox extends Box {
		private static char[] HEADER_TYPE = {'f','t', 'y', 'p'};
		
		protected long	brand;
		protected long	minorVersion; 
		protected long[] compatibleBrands;
		
		public FileTypeBox(final ByteArrayInputStream bis) {
			super(bis);
		
			brand = readUint32(bis);
			boxSize += 4;
			
			minorVersion = readUint32(bis);
			boxSize += 4;
			
			// The bytes left after the 16 already read are whole 4-byte brand entries, so a size
			// of 24 leaves 8 bytes, which is two brands.
			int remainSize = (int)(size - boxSize);
			if(remainSize > 0){ 
				compatibleBrands = new long[remainSize / 4];
				for(int i = 0; i < compatibleBrands.length; ++i)
					compatibleBrands[i] = readUint32(bis);
			}
		}
		
	}
	
	private static class MediaDataBox extends Box {
		private static char[] HEADER_TYPE = {'m','d', 'a', 't'};
		protected byte[] data;
		
		public MediaDataBox(final ByteArrayInputStream bis) {
			super(bis);			
		}
		
		public int getDataLength(){
			return (int)(size - boxSize);
		}
	}
}
