/*
 * Static helpers that read device facts from Android system services and build properties:
 * telephony identifiers, a country guess, account and profile names, storage sizes, screen size
 * and density, a log dump and the vibrate setting. The methods keep no shared state and can be
 * called in any order. The internal chains are locationToCountry feeding getCountry, getCountry
 * feeding getDefaultCountry, and createInformationString pulling in the density and storage
 * helpers. Many methods catch Exception, print the trace and return null, an empty string or a
 * default instead of throwing.
 */
package com.belmevia.lib.android.friendcaller.util.extra;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.belmevia.app.android.friendcaller.backward.accounts.__Account;
import com.belmevia.app.android.friendcaller.backward.accounts.__AccountManager;
import com.belmevia.app.android.friendcaller.backward.contacts.__ContactsContract;
import com.belmevia.lib.android.cpufeatures.NativeCpuFeatures;
import com.belmevia.lib.android.friendcaller.phonenumber.numberprovider.Country;
import com.belmevia.lib.android.friendcaller.phonenumber.numberprovider.CountryCodeProvider;
import com.belmevia.lib.android.friendcaller.util.simpletypes.Dimension;
import com.belmevia.lib.android.friendcaller.util.simpletypes.Out;
import com.belmevia.lib.android.friendcaller.util.simpletypes.StringPair;
import com.belmevia.lib.androidlog.Ln;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Locale;

public class DeviceExtra {
	/**
	 * Records which source getCountry used. The accuracy numbers fall in the same order getCountry
	 * tries its sources (Sim 4, Network 3, LocNetwork 2, Locale 0), and None at -1 marks that no
	 * source was used.
	 */
	public enum LocationType {
		None(-1), Locale(0), LocNetwork(2), Network(3), Sim(4);
		private final int _accuracy;

		public int accuracy() {
			return _accuracy;
		}

		LocationType(int acu) {
			_accuracy = acu;
		}
	}

	public enum ScreenDensity {
		None(-1f), LDPI(.75f), MDPI(1f), HDPI(1.5f), XHDPI(2f);

		private final float _value;

		/**
		 * Maps a density multiplier to a bucket. Anything below 1.0, including values under 0.75,
		 * gives LDPI; [1.0, 1.5) gives MDPI; [1.5, 2.0) gives HDPI; 2.0 or more gives XHDPI. For
		 * example 1.33 gives MDPI and 3.0 gives XHDPI, and None is never returned.
		 */
		public static ScreenDensity create(float value) {
			return value < LDPI.value() ? LDPI :
				   value < MDPI.value() ? LDPI :
				   value >= MDPI.value() && value < HDPI.value() ? MDPI :
				   value >= HDPI.value() && value < XHDPI.value() ? HDPI :
				   XHDPI;
		}

		ScreenDensity(float value) {
			_value = value;
		}

		public float value() {
			return _value;
		}
	}

	public static String getPhoneNumber(Context context) {
		String ret = null;

		try {
			TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			ret = telManager.getLine1Number();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	public static int getApiLevel() {
		// Build.VERSION.SDK is a string, so it is parsed here; a non-numeric value would throw
		// NumberFormatException to the caller.
		return Integer.parseInt(android.os.Build.VERSION.SDK);
	}

	public static String getManufacturer() {
		return android.os.Build.MANUFACTURER;
	    
	}

	public static String getDeviceId(Context context) {
		// Starts as an empty string, so a failing lookup returns "" rather than null.
		String ALI = ""; // Android Like IMEI
		try {
			ALI = android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return ALI;
	}

	/**
	 * Not wrapped in try, so a missing permission or telephony service propagates to the caller.
	 */
	public static String getIMEI(Context context) {
		TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return telManager.getDeviceId();
	}

	/**
	 * Reverse-geocodes a location to its country code using the first Geocoder match. A null
	 * location, no match, or any failure such as geocoder I/O gives null.
	 */
	private static String locationToCountry(Context context, Location loc) {
		String ret = null;
		if (loc == null) {
			return null;
		}
		try {
			Geocoder gc = new Geocoder(context);
			List<Address> addresses = gc.getFromLocation(loc.getLatitude(), loc.getLongitude(), 1);
			if (addresses.size() > 0) {
				Address address = addresses.get(0);
				ret = address.getCountryCode();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Guesses the country as a lower-case code. It tries the SIM, then the network, then the
	 * reverse-geocoded last network location, then the default locale, and the first non-empty
	 * value wins. Example: empty SIM and network "DE" give "de" with type Network. If every source
	 * is empty, or anything throws, the result stays "us" with type None.
	 */
	public static String getCountry(Context context, Out<LocationType> type) {
		String ret = "us";
		LocationType retType = LocationType.None;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

			String bySim = tm.getSimCountryIso();
			String byNet = tm.getNetworkCountryIso();
			String byLocale = Locale.getDefault().getCountry();
			// Can be null when no fix is cached; locationToCountry returns null for that. All four
			// sources are fetched before choosing, so the geocoder lookup runs even when the SIM
			// decides.
			Location loc = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

			String byLocNet = locationToCountry(context, loc);
			Ln.d("fc_tmp", "--- Location heuristics (sim/net/locNet/locale/): %s / %s / %s / %s", bySim, byNet, byLocNet, byLocale);

			if (!StringExtra.isNullOrEmpty(bySim)) {
				retType = LocationType.Sim;
				ret = bySim.toLowerCase(Locale.US);
			}
			else if (!StringExtra.isNullOrEmpty(byNet)) {
				retType = LocationType.Network;
				ret = byNet.toLowerCase(Locale.US);
			}
			else if (!StringExtra.isNullOrEmpty(byLocNet)) {
				retType = LocationType.LocNetwork;
				ret = byLocNet.toLowerCase(Locale.US);
			}
			else if (!StringExtra.isNullOrEmpty(byLocale)) {
				retType = LocationType.Locale;
				ret = byLocale.toLowerCase(Locale.US);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			ret = "us";
			retType = LocationType.None;
		}
		finally {
			// Runs after both success and the catch, so a non-null type always receives the source
			// that matches the returned string.
			if (type != null) {
				type.value = retType;
			}
		}
		return ret;
	}

	public static Country getDefaultCountry(Context context, Out<LocationType> type) {
		String countryIso = getCountry(context, type);
		return CountryCodeProvider.instance().getCountryByIso2(context, countryIso);
	}

	/**
	 * True only when the email exactly and case-sensitively equals the name of an account on the
	 * device. A null or empty email, no accounts, or any exception gives false.
	 */
	public static boolean autoConfirmEmail(Context context, String email) {
		try {
			if (!StringExtra.isNullOrEmpty(email)) {
				Object[] accounts = __AccountManager.getAccounts(context);
				if (accounts != null && accounts.length != 0) {
					for (Object curAccount : accounts) {
						String curName = __Account.name(curAccount);
						if (email.equals(curName)) {
							return true;
						}
					}
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Considers only accounts whose name contains "@" and whose type is non-empty. The last such
	 * account of type "com.google" wins, otherwise the first qualifying one. Example: [a@x other,
	 * b@g google, c@g google] gives c@g. Returns null when nothing qualifies or on failure.
	 */
	public static String getDefaultAccount(Context context) {

		try {
			Object[] accounts = __AccountManager.getAccounts(context);
			String fallbackAccount = null;

			if (accounts == null || accounts.length == 0) {
				return null;
			}

			String googleAccount = null;
			for (Object curAccount : accounts) {
				String curName = __Account.name(curAccount);
				String curType = __Account.type(curAccount);
				if (!StringExtra.isNullOrEmpty(curName) && !StringExtra.isNullOrEmpty(curType) && curName.contains("@")) {
					if (fallbackAccount == null)
						fallbackAccount = curName;
					if (curType.equals("com.google"))
						googleAccount = curName;
				}
			}

			Ln.d("fc_tmp", "DeviceExtra.getDefaultAccount() - google: %s, fallback: %s", googleAccount, fallbackAccount);

			return googleAccount == null ? fallbackAccount : googleAccount;
		}
		catch (Exception e) {
			e.printStackTrace();

		}
		return null;
	}

	/**
	 * Reads the device owner's profile name from the sort_key_alt column. Returns null below Ice
	 * Cream Sandwich, when the profile URI is unavailable, when the column is missing, when the
	 * name is empty, or on any exception.
	 */
	public static StringPair getProfileName(Context context) {
		if (getApiLevel() < android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			return null;

		StringPair result = null;
		try {

			Uri uri = __ContactsContract.Profile_CONTENT_URI();
			if (uri == null) {
				Ln.d("fc_tmp", "DeviceExtra.getDefaultAccount() - Profile content not supported");
				return null;
			}
			Cursor c = context.getContentResolver().query(uri, null, null, null, null);
			String name;
			try {
				// The moveToFirst result is not checked; on an empty or null cursor the following
				// calls throw, and the outer catch turns that into null.
				c.moveToFirst();
				int idx = c.getColumnIndex("sort_key_alt");
				if (idx < 0)
					return null;
				Ln.d("fc_tmp", "DeviceExtra.getDefaultAccount() - sort_key_alt: %d", idx);
				name = c.getString(idx);
			}
			finally {
				// Closing in finally also releases the cursor on the early return when the column
				// is missing.
				c.close();
			}
			if (StringExtra.isNullOrEmpty(name))
				return null;

			Ln.d("fc_tmp", "DeviceExtra.getDefaultAccount() - name: %s", name);
			String[] prats = name.split(", ");
			Ln.d("fc_tmp", "DeviceExtra.getDefaultAccount() - name prats: %d", prats.length);

			// Splits on ", ": one part gives (part, null); otherwise "X, Y" becomes the pair (Y,
			// X), and any parts after the second are dropped.
			result = prats.length == 1 ? new StringPair(prats[0], null) : new StringPair(prats[1], prats[0]);
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	
	public static String getModel() {
		return android.os.Build.MODEL;
	}
	
    /**
     * Builds a multi-line "Label : value" diagnostic text from app version, package, files
     * directory, build fields, CPU flags, storage sizes, core count and density. The string grows
     * line by line, so if something throws, the text built so far is returned. That text is empty
     * when the failure comes before the first line is appended.
     */
    public static String createInformationString(Context context)
    {
        String returnVal = "";

        try
        {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);

            String versionName = pi.versionName;
            String packageName = pi.packageName;

            String androidVersion = android.os.Build.VERSION.RELEASE;

            String manufacturer = android.os.Build.MANUFACTURER;
            String board = android.os.Build.BOARD;
            String brand = android.os.Build.BRAND;
            String device = android.os.Build.DEVICE;
            String display = android.os.Build.DISPLAY;
            String fingerPrint = android.os.Build.FINGERPRINT;
            String host = android.os.Build.HOST;
            String id = android.os.Build.ID;
            String model = android.os.Build.MODEL;
            String product = android.os.Build.PRODUCT;
            String tags = android.os.Build.TAGS;
            long time = android.os.Build.TIME;
            String type = android.os.Build.TYPE;
            String user = android.os.Build.USER;

            String filePath = context.getFilesDir().getAbsolutePath();

            // Each CPU flag reports false when the native library did not load, without querying
            // the feature.
            boolean isNeon = NativeCpuFeatures.instance().isSuccessfullyLoaded() && NativeCpuFeatures.instance().isNEON();
            boolean isArm7 = NativeCpuFeatures.instance().isSuccessfullyLoaded() && NativeCpuFeatures.instance().isARMv7();
            boolean isVFPv3 = NativeCpuFeatures.instance().isSuccessfullyLoaded() && NativeCpuFeatures.instance().isVFPv3();
            int cores = PerformanceExtra.getCores();

            // Has its own try so that a density failure only omits that line instead of aborting
            // the whole report.
            ScreenDensity screenDensity = null;
            try {
            	screenDensity = getScreenDensity(context);
            }
            catch (Exception e) {
            	e.printStackTrace();
            }
            
            returnVal = returnVal + "Version : " + versionName + "\n";
            returnVal = returnVal + "Package : " + packageName + "\n";
            returnVal = returnVal + "FilePath : " + filePath + "\n";

            returnVal = returnVal + "Android Version : " + androidVersion + "\n";
            returnVal = returnVal + "Manufacturer : " + manufacturer + "\n";
            returnVal = returnVal + "Board : " + board + "\n";
            returnVal = returnVal + "Brand : " + brand + "\n";
            returnVal = returnVal + "Device : " + device + "\n";
            returnVal = returnVal + "Display : " + display + "\n";
            returnVal = returnVal + "Finger Print : " + fingerPrint + "\n";
            returnVal = returnVal + "Host : " + host + "\n";
            returnVal = returnVal + "ID : " + id + "\n";
            returnVal = returnVal + "Model : " + model + "\n";
            returnVal = returnVal + "Product : " + product + "\n";
            returnVal = returnVal + "Tags : " + tags + "\n";
            returnVal = returnVal + "Time : " + time + "\n";
            returnVal = returnVal + "Type : " + type + "\n";
            returnVal = returnVal + "User : " + user + "\n";
            returnVal = returnVal + "ARMv7 : " + isArm7 + "\n";
            returnVal = returnVal + "NEON : " + isNeon + "\n";
            returnVal = returnVal + "VFPv3 : " + isVFPv3 + "\n";
            returnVal = returnVal + "Total Internal memory : " + getTotalInternalMemorySize() + "\n";
            returnVal = returnVal + "Available Internal memory : " + getAvailableInternalMemorySize() + "\n";
            returnVal = returnVal + "Number Cores : " + cores + "\n";
            if (screenDensity != null)
            	returnVal = returnVal + "Screen Density : " + screenDensity + "\n";
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return returnVal;
    }

    /**
    * Calculates the free space of the device's data directory file system.
    *
    * @return Number of bytes available.
    */
    public static long getAvailableInternalMemorySize() {
      File path = Environment.getDataDirectory();
      StatFs stat = new StatFs(path.getPath());
      long blockSize = stat.getBlockSize();
      long availableBlocks = stat.getAvailableBlocks();
      // Multiplying as longs avoids int overflow. For example, 1,000,000 blocks of 4096 bytes give
      // 4,096,000,000, which is beyond the int range.
      return availableBlocks * blockSize;
    }

    /**
    * Calculates the total size of the device's data directory file system.
    *
    * @return Total number of bytes.
    */
    public static long getTotalInternalMemorySize() {
      File path = Environment.getDataDirectory();
      StatFs stat = new StatFs(path.getPath());
      long blockSize = stat.getBlockSize();
      long totalBlocks = stat.getBlockCount();
      // Same long multiplication as above, using the total block count instead of the available
      // blocks.
      return totalBlocks * blockSize;
    }
    
    /**
     * Runs "logcat -d", which dumps the current log buffer and exits, and collects its standard
     * output. Returns null if the process cannot start or reading fails.
     */
    public static String getLogCat() {
    	java.lang.Process process = null;
    	try {
			process = Runtime.getRuntime().exec(new String[]{ "logcat", "-d"});
		}
		catch (Exception e) {
			e.printStackTrace();
			return null;
		}
    	

        BufferedReader reader = null;
        try {
            reader = new BufferedReader(
                    new InputStreamReader(process.getInputStream()));
            StringBuilder log = new StringBuilder();
            String line;
            // Every line, including the last, is followed by the platform separator.
            String newLine = System.getProperty("line.separator");
            while ((line = reader.readLine()) != null) {
                log.append(line).append(newLine);
            }
            return log.toString();
        }
        catch (Exception e) {
        	e.printStackTrace();
        }
        finally
        {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                	e.printStackTrace();
                }
            }
        }
        return null;
    	
    }
    
    
    /**
     * Returns the smaller of the two sides, which is the portrait width whatever the current
     * rotation; a 1280x720 display gives 720.
     */
    public static int getSrceenWidth(Context context) {
    	WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		final Display display = wm.getDefaultDisplay();
		final int screenWidth = display.getWidth();
		final int screenHeight = display.getHeight();
		return Math.min(screenWidth,  screenHeight);
    }
	
	/**
	 * Unlike getSrceenWidth, the sides are kept in the order the display reports them, so they
	 * swap when the device rotates.
	 */
	public static Dimension getScreenDimension(Context context) {
    	WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		final Display display = wm.getDefaultDisplay();
		final int screenWidth = display.getWidth();
		final int screenHeight = display.getHeight();
        return new Dimension(screenWidth, screenHeight);
	}

	public static boolean isXlargeScreen(Context context) {
		return isSrceenAtLeast(context, Configuration.SCREENLAYOUT_SIZE_XLARGE);
	}

	public static boolean isLargeScreen(Context context) {
		return isSrceenAtLeast(context, Configuration.SCREENLAYOUT_SIZE_LARGE);
	}
	
	public static boolean isSrceenAtLeast(Context context, int sizeLevel) {
	    // Masks screenLayout down to its size bits and compares numerically, which works because
	    // the size constants increase from small to xlarge. An undefined size (0) is below every
	    // level.
	    return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= sizeLevel;
	}

    public static ScreenDensity getScreenDensity(Context context) {
    	DisplayMetrics metrics = context.getResources().getDisplayMetrics();
    	float density = metrics.density;
    	return ScreenDensity.create(density);
	}

    /** This method converts dp unit to equivalent pixels, depending on device density. 
     * 
     * @param dp A value in dp (density independent pixels) unit, which we need to convert into pixels
     * @param context Context to get resources and device specific display metrics
     * @return An int value to represent px equivalent to dp depending on device density
     */
    public static int dpToPx(Context context, int dp){
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        float logicalDensity = displayMetrics.density;
        // Adding 0.5 before truncating rounds to the nearest pixel for non-negative values. For
        // example, 3 dp at density 1.5 gives 4.5 + 0.5 = 5. Negative dp is truncated toward zero.
        return (int) (dp * logicalDensity + 0.5);
    }
    
    
    
    /**
     * Reports vibration as active in vibrate ringer mode, or in normal mode when the setting for
     * the given type is ON. Silent mode, and settings other than ON, give false.
     */
    public static boolean isVibrateActive(Context context, int audioManagerVibrateType) {
    	boolean doVibrate = false;
    	AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    	
    	int ringerMode = am.getRingerMode();
    	int vibrateType = am.getVibrateSetting(audioManagerVibrateType);
    	
    	if(ringerMode == AudioManager.RINGER_MODE_VIBRATE ||
    	   (ringerMode == AudioManager.RINGER_MODE_NORMAL && 
    	    vibrateType == AudioManager.VIBRATE_SETTING_ON ))
    		doVibrate = true; 
    	
    	return doVibrate;
    	
    }

}
