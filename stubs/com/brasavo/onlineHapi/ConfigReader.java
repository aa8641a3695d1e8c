// Stand-in for the Brasavo ad kit's com.brasavo.onlineHapi.ConfigReader (not served): reads the host
// app's res/xml/brasavo_config.xml, one element per setting (<adServerURL>http://...</adServerURL>).
package com.brasavo.onlineHapi;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

public class ConfigReader {
	private static ConfigReader instance = null;
	private HashMap<String, String> values = new HashMap<String, String>();

	public static synchronized ConfigReader getInstance(Context context) {
		if (instance == null)
			instance = new ConfigReader(context);
		return instance;
	}

	private ConfigReader(Context context) {
		int id = context.getResources().getIdentifier("brasavo_config", "xml", context.getPackageName());
		XmlResourceParser parser = context.getResources().getXml(id);
		try {
			String name = null;
			for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
				if (type == XmlPullParser.START_TAG)
					name = parser.getName();
				else if (type == XmlPullParser.TEXT && name != null)
					values.put(name, parser.getText().trim());
				else if (type == XmlPullParser.END_TAG)
					name = null;
			}
		} catch (Exception e) {
			Log.e("ConfigReader", "brasavo_config: " + e);
		} finally {
			parser.close();
		}
	}

	public String getValue(String key, String defaultValue) {
		String value = values.get(key);
		return value == null ? defaultValue : value;
	}
}
