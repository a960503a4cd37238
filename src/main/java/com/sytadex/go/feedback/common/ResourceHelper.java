/*
 * Builds view trees from XML layout files in the assets folder feedback/, and serves texts and
 * images from the same folder. loadLayout walks the parser events, creates each element by
 * reflection in createView, and applies its attributes in applyAttributes, which turns sizes and
 * gravities into pixels and flags through size and gravity. Each view is nested under the
 * innermost element still open. getString parses strings.xml once into a shared map.
 * FeedbackConfig.init must run first, because views, pixel sizes and drawables all use
 * FeedbackConfig.context.
 */
package com.sytadex.go.feedback.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

import com.sytadex.go.feedback.util.ResourceOpener;

/**
 * Layouts, texts and images of the feedback module, read from the assets folder "feedback/"
 * (the module ships no Android resources). Layouts are plain XML that this class builds into
 * views itself: element names are view classes (android.widget.* unless fully named), and it
 * reads the attributes tag, layout_width, layout_height, layout_weight, layout_gravity,
 * layout_margin, orientation, gravity, padding, text, hint, textSize, textColor, background and
 * visibility. Texts come from feedback/strings.xml.
 */
public final class ResourceHelper
{
	private static final String ASSET_DIR = "feedback/";
	
	private static Map<String, String> strings;
	
	public static View loadLayout(String layoutFileName)
	{
		XmlPullParser parser = ResourceOpener.openXmlPullParser(ASSET_DIR + layoutFileName);
		// When no parser is returned, no view is built and the caller gets null.
		if (parser == null) {
			return null;
		}
		try {
			View root = null;
			// A stack of elements whose end tag has not come yet; its last entry is the parent of
			// the next start tag. For <LinearLayout><TextView/><Button/></LinearLayout> the
			// TextView is pushed, then popped at its end tag, so the Button also goes into the
			// LinearLayout.
			ArrayList<View> open = new ArrayList<View>();
			int event;
			while ((event = parser.next()) != XmlPullParser.END_DOCUMENT) {
				if (event == XmlPullParser.START_TAG) {
					// The cast needs every element that has children to be a ViewGroup; otherwise
					// it throws and the whole load returns null.
					ViewGroup parent = open.isEmpty() ? null : (ViewGroup) open.get(open.size() - 1);
					View view = createView(parser.getName());
					// Attributes are read while the parser still sits on the start tag.
					ViewGroup.LayoutParams params = applyAttributes(parser, view, parent);
					if (parent != null) {
						parent.addView(view, params);
					} else {
						// The root has no parent, so it gets plain MarginLayoutParams holding its
						// width, height and margin.
						view.setLayoutParams(params);
						root = view;
					}
					open.add(view);
				} else if (event == XmlPullParser.END_TAG) {
					open.remove(open.size() - 1);
				}
			}
			return root;
		} catch (Exception e) {
			// Any parse or reflection failure drops the partly built tree and returns null.
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * The text of the name in feedback/strings.xml, or "" when there is none.
	 */
	public static synchronized String getString(String name)
	{
		// Filled once under the class lock; if strings.xml is missing or fails partway, the map
		// keeps what was read and is not reloaded, so other names give "".
		if (strings == null) {
			strings = new HashMap<String, String>();
			XmlPullParser parser = ResourceOpener.openXmlPullParser(ASSET_DIR + "strings.xml");
			try {
				int event;
				while (parser != null && (event = parser.next()) != XmlPullParser.END_DOCUMENT) {
					if (event == XmlPullParser.START_TAG && "string".equals(parser.getName())) {
						String key = parser.getAttributeValue(null, "name");
						// nextText leaves the parser on the element's end tag. A backslash
						// followed by n becomes a newline, and a backslash before an apostrophe is
						// dropped.
						strings.put(key, parser.nextText().replace("\\n", "\n").replace("\\'", "'"));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		String text = strings.get(name);
		return text != null ? text : "";
	}
	
	/**
	 * The image of that file name in feedback/, or null when there is none.
	 */
	public static Drawable getDrawable(String imageFileName)
	{
		InputStream in = ResourceOpener.openAsset(ASSET_DIR + imageFileName);
		if (in == null) {
			return null;
		}
		try {
			return Drawable.createFromResourceStream(FeedbackConfig.context.getResources(), null, in, imageFileName);
		} finally {
			try {
				// Runs whether decoding succeeds or throws.
				in.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private static View createView(String name) throws Exception
	{
		// E.g. "com.x.MyView" is used as is, "View" becomes android.view.View and "TextView"
		// becomes android.widget.TextView, so other android.view classes must be named in full.
		String className = name.indexOf('.') >= 0 ? name
				: ("View".equals(name) ? "android.view.View" : "android.widget." + name);
		// Each class needs a public constructor taking just a Context.
		Constructor<?> constructor = Class.forName(className).getConstructor(android.content.Context.class);
		return (View) constructor.newInstance(FeedbackConfig.context);
	}
	
	private static ViewGroup.LayoutParams applyAttributes(XmlPullParser parser, View view, ViewGroup parent)
	{
		int width = ViewGroup.LayoutParams.WRAP_CONTENT;
		int height = ViewGroup.LayoutParams.WRAP_CONTENT;
		float weight = 0;
		// -1 means no layout gravity, the default that LinearLayout and FrameLayout params use.
		int layoutGravity = -1;
		int margin = 0;
		for (int i = 0; i < parser.getAttributeCount(); i++) {
			String attr = parser.getAttributeName(i);
			// Drops any namespace prefix, so "android:text" and "text" both match.
			attr = attr.substring(attr.indexOf(':') + 1);
			String value = parser.getAttributeValue(i);
			if ("tag".equals(attr)) {
				view.setTag(value);
			} else if ("layout_width".equals(attr)) {
				width = size(value);
			} else if ("layout_height".equals(attr)) {
				height = size(value);
			} else if ("layout_weight".equals(attr)) {
				weight = Float.parseFloat(value);
			} else if ("layout_gravity".equals(attr)) {
				layoutGravity = gravity(value);
			} else if ("layout_margin".equals(attr)) {
				margin = size(value);
			} else if ("orientation".equals(attr) && view instanceof LinearLayout) {
				((LinearLayout) view).setOrientation("vertical".equals(value)
						? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
			} else if ("gravity".equals(attr)) {
				// On a FrameLayout, gravity sets only the foreground gravity, not where children
				// sit.
				if (view instanceof LinearLayout) {
					((LinearLayout) view).setGravity(gravity(value));
				} else if (view instanceof FrameLayout) {
					((FrameLayout) view).setForegroundGravity(gravity(value));
				} else if (view instanceof TextView) {
					((TextView) view).setGravity(gravity(value));
				}
			} else if ("padding".equals(attr)) {
				int padding = size(value);
				view.setPadding(padding, padding, padding, padding);
			} else if ("text".equals(attr) && view instanceof TextView) {
				((TextView) view).setText(value);
			} else if ("hint".equals(attr) && view instanceof TextView) {
				((TextView) view).setHint(value);
			} else if ("textSize".equals(attr) && view instanceof TextView) {
				((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_PX, size(value));
			} else if ("textColor".equals(attr) && view instanceof TextView) {
				((TextView) view).setTextColor(Color.parseColor(value));
			} else if ("background".equals(attr)) {
				// A value starting with "#", e.g. "#80000000", is a color; any other value names
				// an image in feedback/, and a missing image gives a null background.
				view.setBackgroundDrawable(value.startsWith("#")
						? new ColorDrawable(Color.parseColor(value)) : getDrawable(value));
			} else if ("visibility".equals(attr)) {
				// Any value other than gone or invisible counts as visible.
				view.setVisibility("gone".equals(value) ? View.GONE
						: ("invisible".equals(value) ? View.INVISIBLE : View.VISIBLE));
			}
		}
		ViewGroup.MarginLayoutParams params;
		// The params type follows the parent, so weight and layout gravity take effect only under
		// a LinearLayout (gravity also under a FrameLayout); under other parents only size and
		// margin are kept.
		if (parent instanceof LinearLayout) {
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height, weight);
			lp.gravity = layoutGravity;
			params = lp;
		} else if (parent instanceof FrameLayout) {
			params = new FrameLayout.LayoutParams(width, height, layoutGravity);
		} else {
			params = new ViewGroup.MarginLayoutParams(width, height);
		}
		// The single layout_margin value applies to all four sides.
		params.setMargins(margin, margin, margin, margin);
		return params;
	}
	
	/**
	 * match_parent, fill_parent, wrap_content, or a number ending in dp, sp or px, in px.
	 */
	private static int size(String value)
	{
		if ("match_parent".equals(value) || "fill_parent".equals(value)) {
			return ViewGroup.LayoutParams.MATCH_PARENT;
		}
		if ("wrap_content".equals(value)) {
			return ViewGroup.LayoutParams.WRAP_CONTENT;
		}
		int unit = TypedValue.COMPLEX_UNIT_PX;
		// E.g. "16dp" at density 2.0 gives 32 px, "12sp" also scales with the font size setting,
		// and "5" or "5px" stay 5.
		if (value.endsWith("dp") || value.endsWith("dip")) {
			unit = TypedValue.COMPLEX_UNIT_DIP;
		} else if (value.endsWith("sp")) {
			unit = TypedValue.COMPLEX_UNIT_SP;
		}
		// All lowercase letters are stripped before parsing, so an unlisted suffix such as "10pt"
		// is read as 10 px.
		float number = Float.parseFloat(value.replaceAll("[a-z]", ""));
		// Rounds to the nearest pixel, e.g. 1.5dp at density 1.5 is 2.25 and gives 2.
		return Math.round(TypedValue.applyDimension(unit, number,
				FeedbackConfig.context.getResources().getDisplayMetrics()));
	}
	
	private static int gravity(String value)
	{
		// Parts joined by "|" are ORed, e.g. "center_vertical|right" gives CENTER_VERTICAL |
		// RIGHT; unknown parts add nothing, so a value of only unknown parts gives 0.
		int gravity = 0;
		for (String part : value.split("\\|")) {
			if ("center".equals(part)) {
				gravity |= Gravity.CENTER;
			} else if ("center_vertical".equals(part)) {
				gravity |= Gravity.CENTER_VERTICAL;
			} else if ("center_horizontal".equals(part)) {
				gravity |= Gravity.CENTER_HORIZONTAL;
			} else if ("left".equals(part)) {
				gravity |= Gravity.LEFT;
			} else if ("right".equals(part)) {
				gravity |= Gravity.RIGHT;
			} else if ("top".equals(part)) {
				gravity |= Gravity.TOP;
			} else if ("bottom".equals(part)) {
				gravity |= Gravity.BOTTOM;
			}
		}
		return gravity;
	}
}
