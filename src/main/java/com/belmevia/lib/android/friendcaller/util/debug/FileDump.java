/*
 * Writes debug output to a single file through a buffered stream: text lines via dumpLine, and
 * arrays of 16-bit samples as byte pairs via dump. If the file cannot be opened, both streams stay
 * null, and dumpLine and dump skip writing with a log message. Buffered bytes reach the file only
 * on flush or close.
 */
package com.belmevia.lib.android.friendcaller.util.debug;

import com.belmevia.lib.androidlog.Ln;

import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileDump
{
	private FileOutputStream 	_fileStream; 
	private BufferedOutputStream	_dataStream;
	
	public FileDump(String file) {
		try {
			 _fileStream = new FileOutputStream(file);
			_dataStream = new BufferedOutputStream(_fileStream);
		}
		catch(FileNotFoundException ex) {
			// An open failure is only printed, so the object is still constructed with null
			// streams.
			ex.printStackTrace();
		}
	}
	
	public void close() {
		try {
			// The buffered stream is flushed and closed first so that its pending bytes pass into
			// the file stream before that stream closes.
			_dataStream.flush();
			_dataStream.close();

			_fileStream.flush();
			_fileStream.close();
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public void dumpLine(String msg) {
		if(msg == null)
			return;
		
		try {
			if(_dataStream != null)
				_dataStream.write((msg + "\n").getBytes());
			else
				Ln.d("fc_tmp", "FileDump: dataStream is null");
		}
		catch(IOException ex) {
			ex.printStackTrace();
		}
	}
	
	public void dump(short[] data) {
		dump(data, data.length);
	}
	
	public void dump(short[] data, int size) {
		if(data == null)
			return;
		
		if(_dataStream == null) {
			Ln.d("fc_tmp", "FileDump: dataStream is null");
			return;
		}
		
		try {
			// size is clamped to the array length, so a larger size writes the whole array.
			int cnt2 = Math.min(data.length, size);
			for(int k = 0; k < cnt2; k++) {
				// Each sample becomes two bytes, low byte first; for example, 0x1234 writes 0x34
				// and then 0x12.
				_dataStream.write(data[k] & 255);
				_dataStream.write(data[k] >>> 8);
			}
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public void flush() {
		try {
			_dataStream.flush(); 
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
}
