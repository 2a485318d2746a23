/*
 * Reads the ADID property from the adid.cfg file in the Activity's assets. A null Activity gives
 * an empty string, and a missing or unreadable file is logged and also gives an empty string.
 */
package com.dranemex.helper;

import android.app.Activity;

import com.dranemex.helper.utils.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class AdHelper {

	public static final String FILE_NAME = "adid.cfg";

	/**
	 * Get the information of the AD configuration file
	 */
	public String getAdId(Activity activity) {
		String key = "";
		if (null == activity) {
			Logger.d("Please pass in Context is available !");
			return "";
		}

		try (InputStream input = activity.getAssets().open(FILE_NAME)) {
			
			Properties p = new Properties();
			p.load(input);

			// Properties.getProperty returns null when the file has no ADID entry, so callers can
			// get null as well as an empty string.
			key = p.getProperty("ADID");
		} catch (IOException e) {
			Logger.e("adid.properties is not exist !");
			e.printStackTrace();
		}

		return key;
	}

}
