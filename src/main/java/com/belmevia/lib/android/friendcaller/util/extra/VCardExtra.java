/*
 * Reads the display name out of vCard text or a vCard file, and hands vCard data to the system for
 * import. The file variant of extractDisplayName reads the file through FileExtra and delegates to
 * the string variant. importVCard writes the text to a fixed file in app storage and then calls
 * importVCardFile, which starts an ACTION_VIEW activity for it. Every method reports failure by
 * returning null or false instead of throwing.
 */
package com.belmevia.lib.android.friendcaller.util.extra;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.belmevia.lib.androidlog.Ln;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.Scanner;

public class VCardExtra {
	
	/**
	 * Fixed name, so each importVCard call overwrites the same file; the import methods are static
	 * synchronized, so two imports on the class lock cannot write it at once.
	 */
	private static final String __tmpVCardFile = "ae6dd544-0bc6-4797-ae7e-e0abe606c776.vcf";
	
	/**
	 * Returns the trimmed text after the first "FN:" on the first line that contains it, or null
	 * for null or empty input or when no line has it; for example "BEGIN:VCARD\nFN: Ann Lee
	 * \nEND:VCARD" gives "Ann Lee".
	 */
	public static String extractDisplayName(String vcard)
	{
		String res = null;
		
		if(!StringExtra.isNullOrEmpty(vcard))
		{
			Scanner sc = new Scanner(vcard);
			int pos = -1;
			String str;
			final String FN = "FN:";
			
			while(sc.hasNextLine())
			{
				str = sc.nextLine();
				pos = str.indexOf(FN);
				
				if(pos >= 0)
				{
					res = str.substring(pos + FN.length()).trim();
					break;
				}
				
			}
		}
		
		return res;
	}
	
	/**
	 * Returns null when the file cannot be read (logged) or when anything throws (stack trace
	 * printed, not rethrown).
	 */
	public static String extractDisplayName(File vcardFile)
	{
		String res = null;
		
		try{
			String vcardString = FileExtra.fileToString(vcardFile);
			
			if(vcardString == null)
				Ln.e("fc_error", "* * * Error: VcardExtra.extractDisplayName() - unable to read vcardFile: %s", vcardFile.toString());
			else
				res = extractDisplayName(vcardString);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
		return res;
	}
	

	/**
	 * Returns true as soon as startActivity does not throw, which says nothing about whether the
	 * user actually imports the contact; a null context or file gives false.
	 */
	public static synchronized boolean importVCardFile(Context context, File fileVCardTmp) {
		Ln.d("fc_tmp", "VCardExtra.importVCardFile()");
		boolean res = false;
		
		if(fileVCardTmp != null && context != null){
			try{
				// build intent and import the vcard file into contact-book
				Intent i = new Intent(Intent.ACTION_VIEW);
				// The text/x-vcard type lets the system pick an activity that handles vCards.
				i.setDataAndType(Uri.fromFile(fileVCardTmp), "text/x-vcard");
				context.startActivity(i);
				
				res = true;
			}
			catch(Exception ex){
				ex.printStackTrace();
			}
		}
		return res;
	}
    
	public static synchronized boolean importVCard(Context context, String vcardString){
		
		Ln.d("fc_tmp", "VCardExtra.importVCardString()");
		
		boolean res = false;
		
			if(!StringExtra.isNullOrEmpty(vcardString) && context != null){
			try{
				// Write temp VCF file to local storage
				FileOutputStream vcardFileOutputStream = context.openFileOutput(__tmpVCardFile, Context.MODE_WORLD_READABLE);
				// Path of the file just opened above, needed to build a file Uri for the viewer.
				File f = context.getFileStreamPath(__tmpVCardFile);
				
				Ln.d("fc_tmp", "importVCardString.importVCard() - File: %s", f.getAbsolutePath());
				
				// write contacts as VCARD-String into file
				OutputStreamWriter osw = new OutputStreamWriter(vcardFileOutputStream);
				osw.write(vcardString);
				osw.flush();
				osw.close();
				
				res = importVCardFile(context, f);
				
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
		
		return res; 
	}
}
