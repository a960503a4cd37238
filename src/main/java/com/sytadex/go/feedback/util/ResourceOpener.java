/*
 * Opens asset files through FeedbackConfig.assetManager as a stream, a compiled XML parser or a
 * pull parser. Any error is logged, and null is returned instead of throwing.
 */
package com.sytadex.go.feedback.util;

import android.content.res.XmlResourceParser;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import com.sytadex.go.feedback.common.FeedbackConfig;

public final class ResourceOpener
{
	public static InputStream openAsset(String assetFileName)
	{
		InputStream inputStream = null;
		
		try
		{
			inputStream = FeedbackConfig.assetManager.open(assetFileName);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return inputStream;
	}
	
	public static XmlResourceParser openXmlAsset(String assetFileName)
	{
		XmlResourceParser xmlResourceParser = null;
		
		try
		{
			xmlResourceParser = FeedbackConfig.assetManager.openXmlResourceParser(assetFileName);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return xmlResourceParser;
	}
	
	/**
	 * Builds on openAsset and returns null if the asset is missing or the parser cannot be
	 * created. The input encoding is passed as null, so the parser detects it from the document.
	 */
	public static XmlPullParser openXmlPullParser(String assetFileName)
	{
		XmlPullParser xmlPullParser = null;
		InputStream inputStream = openAsset(assetFileName);
		
		if (inputStream != null) {
			try {
				XmlPullParserFactory xmlPullParserFactory = XmlPullParserFactory.newInstance();
	
				xmlPullParser = xmlPullParserFactory.newPullParser();
				xmlPullParser.setInput(inputStream, null);
			} catch (Exception e) {
				e.printStackTrace();
				xmlPullParser = null;
			}
		}
		
		return xmlPullParser;
	}
}
