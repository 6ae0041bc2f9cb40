/*
 * Manages several FileDump instances keyed by integer id, each bound to a file name given at
 * construction. The constructor only records id-to-name stubs, and no file is opened until
 * initAllFileDumps or initFileDumps creates the dumps. Both init methods close any dump already
 * open for an id before replacing it. dumpLine and dump forward to the dump for an id and return
 * false when none exists.
 */
package com.belmevia.lib.android.friendcaller.util.debug;

import com.belmevia.lib.android.friendcaller.util.simpletypes.KeyValuePair;

import java.util.HashMap;
import java.util.Map;

public class MultiDump {
	
	private Map<Integer, FileDump> 		_fileDumps 			= new HashMap<Integer , FileDump>();
	/**
	 * Maps each id to its file name. It is filled only by the constructor, and a duplicate id
	 * keeps the last name.
	 */
	private Map<Integer, String>		_fileDumpStubs		= new HashMap<Integer, String>();

	
	public MultiDump(KeyValuePair<Integer, String>... args) {
		// A null varargs array is rejected, while an empty one leaves no stubs.
		if(args == null) 
			throw new IllegalArgumentException();

		for(KeyValuePair<Integer, String> curFile : args) {
			_fileDumpStubs.put(curFile.key, curFile.value);
		}
	}

	
	public void initAllFileDumps() {
		assert(_fileDumpStubs != null);
		
		for(Map.Entry<Integer, String> curFile : _fileDumpStubs.entrySet()) {
			try {
				FileDump existingDump = _fileDumps.get(curFile.getKey());
				if(existingDump != null) {
					existingDump.close();
				}
				FileDump curFileDump = new FileDump(curFile.getValue());
				_fileDumps.put(curFile.getKey(), curFileDump);
			}
			catch(Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	
	public void initFileDumps(int... args) {
		
		if(args == null)
			return;
		
		for(Integer curKey : args) {
			
			String filename = _fileDumpStubs.get(curKey);
			// Ids that have no stub are skipped silently.
			if(filename == null) {
				continue;
			}
			
			FileDump existingDump = _fileDumps.get(curKey);
			if(existingDump != null) {
				existingDump.close();
			}
				
			FileDump newDump = new FileDump(filename);
			_fileDumps.put(curKey, newDump);
		}
	}
	
	public void closeFileDumps(int... args) {
		
		if(args == null)
			return;
		
		for(Integer curKey : args) {
			
			// Closing leaves the entry in _fileDumps; only a later init call replaces it.
			FileDump existingDump = _fileDumps.get(curKey);
			if(existingDump != null) {
				existingDump.close();
			}
		}
	}
	
	public boolean dumpLine(int fileid, String msg) {
		
		FileDump existingDump = _fileDumps.get(fileid);
		// The method returns false only when no dump has been created for this id.
		if(existingDump == null) {
			return false;
		}
		
		existingDump.dumpLine(msg);
		return true;
	}

	public boolean dump(int fileid, short[] msg) {
		return dump(fileid, msg, msg.length);
	}

	public boolean dump(int fileid, short[] msg, int len) {
		
		FileDump existingDump = _fileDumps.get(fileid);
		if(existingDump == null) {
			return false;
		}
		
		existingDump.dump(msg, len);
		return true;
	}

}
