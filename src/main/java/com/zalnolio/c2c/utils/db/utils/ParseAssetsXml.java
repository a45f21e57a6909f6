/*
 * Reads the DBConfig.xml asset with an XML pull parser and fills the given DBInfo's table map with
 * one TableInfo per bean element, keyed by that bean's name attribute. It returns true only when
 * the document is read to its end and the stream then closes without error. Parse and I/O errors
 * are printed and yield false.
 */
package com.zalnolio.c2c.utils.db.utils;

import android.content.Context;
import android.util.Log;

import com.zalnolio.c2c.utils.db.modle.DBInfo;
import com.zalnolio.c2c.utils.db.modle.TableInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ParseAssetsXml {

	public static boolean parse(Context context, DBInfo dbInfo) {

		InputStream inputStream = null;
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();

			XmlPullParser xmlPullParser = factory.newPullParser();

			inputStream = context.getAssets().open("DBConfig.xml");
			xmlPullParser.setInput(inputStream, "UTF-8");

			int eventType = xmlPullParser.getEventType();
			String tagName = "";
			// Each pass handles the current event, then next() advances it; only START_TAG events
			// change dbInfo.
			while (XmlPullParser.END_DOCUMENT != eventType) {
				tagName = xmlPullParser.getName();
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					Log.d("dbsdk", "START_DOCUMENT===>>>" + tagName);
					break;
				case XmlPullParser.START_TAG:
					Log.d("dbsdk", "START_TAG===>>>" + tagName);
					if ("database".equals(tagName)) {

						xmlPullParser.getAttributeCount();
					} else if ("tables".equals(tagName)) {
						// A tables element replaces any existing map, so bean elements must come
						// after it unless the map was already set, or storing a bean finds a null
						// map.
						dbInfo.tableInfos = new HashMap<String, TableInfo>();
					} else if ("bean".equals(tagName)) {

						int attributeCount = xmlPullParser.getAttributeCount();
						if (attributeCount > 0) {
							TableInfo info = new TableInfo();
							for (int i = 0; i < attributeCount; i++) {
								String attributeName = xmlPullParser
										.getAttributeName(i);
								if ("name".equals(attributeName)) {
									info.clazzName = xmlPullParser
											.getAttributeValue(i);
								} else if ("maxCount".equals(attributeName)) {
									// maxCount must be decimal text that fits a long; other text
									// makes parseLong throw NumberFormatException, which none of
									// the catch blocks below handles.
									info.maxCount = Long
											.parseLong(xmlPullParser
													.getAttributeValue(i));
								}
							}
							// A bean with a repeated name replaces the earlier entry, and one
							// without a name attribute is stored under a null key.
							dbInfo.tableInfos.put(info.clazzName, info);
						}
					}
					break;

				default:
					break;
				}
				eventType = xmlPullParser.next();
			}
			return true;

		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		} finally {
			// This also runs after the return true above, and a close failure's return false
			// overrides that result.
			if (null != inputStream) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
					// a failed close counts as a failed parse
					return false;
				}
			}
		}
		return false;
	}
}
