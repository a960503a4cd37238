/*
 * Maps URLs to site icons and supplies fallback colors and letters. getIconNameForUrl normalizes
 * the URL, collects every preset SiteIcon whose site URL or domain list equals it, and has
 * pickFirstMatch choose one, returning an icon URL or an empty string. loadUrlIcon opens a bundled
 * asset named after that string's last path part. When no icon is found, callers build a letter
 * badge from colorForId and firstLetter.
 */
package com.jb.safebox.main.password;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.jb.safebox.db.AppDataManager;
import com.jb.safebox.main.password.db.SiteIcon;
import com.jb.safebox.main.password.db.SiteIconStore;
import com.jb.utils.text.TextNormalizer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 网站图标及默认颜色相关的辅助方法
 */
public class UrlIconHelper {
    /**
     * Palette as packed ARGB ints; colorForId indexes it by account id.
     */
    public static final int[] colors = {-9862745, -10444908, -1651569, -9603212, -10371138, -6307158, -19272, -1073785, -1201581};

    public static Bitmap loadUrlIcon(Context context, String urlIconString) {
        AssetManager assetManager = context.getAssets();

        // Keeps only the text after the last separator, e.g. "x/y/icon.png" gives "icon.png"; with
        // no separator lastIndexOf is -1, so the whole string remains.
        urlIconString = urlIconString.substring(urlIconString.lastIndexOf(File.separator) + 1);

        Bitmap bitmap = null;
        InputStream in = null;

        try {
            in = assetManager.open("urlIcon" + File.separator + urlIconString);
            // A missing asset throws and is only logged, so the method returns null; decodeStream
            // can also return null for data it cannot decode.
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return bitmap;
    }


    /**
     * 根据url 获取对应站点图标的映射字符串
     */
    public static String getIconNameForUrl(final String urlString) {
    	// 预处理URL字符串
		String url = TextNormalizer.normalize(urlString);
		
    	// An empty normalized URL returns "" at once, which callers treat as no icon.
    	if (TextUtils.isEmpty(url))
    		return "";
    	
    	final SiteIconStore matchStore = AppDataManager.getInstance().getPasswordListManager();
    	// Iterates over a copy of the store's items rather than over the store's own list.
    	List<SiteIcon> siteIcons = new ArrayList<>(matchStore.getItems());
    	
    	// 根据已加载到内存的匹配库进行匹配，收集所有对应的模型
		List<SiteIcon> matchedResults = new ArrayList<SiteIcon>();
		for (SiteIcon icon: siteIcons) {
			// 判断当前SiteIcon是否为一个与传入URL对应的模型
			// 1) 若SiteIcon中的URL有效，且与传入URL相同，则该模型为对应模型
			String siteUrl = TextNormalizer.normalize(icon.getSiteUrl());
			if (!TextUtils.isEmpty(siteUrl) && url.equals(siteUrl))
			{
				matchedResults.add(icon);
				continue;
			}
			// 2) 否则，检查当前SiteIcon的域名列表中是否包含该url，若包含，该模型为对应模型
			if (matchesKeywords(icon, url))
				matchedResults.add(icon);
		}
		
		if (matchedResults.size() > 0)
			return pickFirstMatch(matchedResults, urlString);
		
		return "";
    }
    
    // 判断当前的SiteIcon模型是否是参数中url的对应模型
    private static boolean matchesKeywords(SiteIcon icon, String url) {
    	boolean result = false;

    	List<String> domains = icon.getDomains();
    	for (int i = 0; i < domains.size(); i++) {
    		// A domain must equal the normalized URL exactly; a domain that is only part of the
    		// URL does not count.
    		if (url.equals(domains.get(i))) {
    			result = true;
    			break;
    		}
    	}    		
    	return result;
    }
    
    // 针对多项匹配结果进一步处理，优先选择关键字包含在url中的图标地址
    private static String pickFirstMatch(List<SiteIcon> matchedResults, String url) {
		// Matches are scanned in store order, and the first icon with any key contained in url
		// wins; e.g. if no key of the first match fits but "mail" on the second does, the second
		// icon is returned.
		for (int i = 0; i < matchedResults.size(); i++) {
			SiteIcon icon = matchedResults.get(i);
			List<String> matchKeys = icon.getMatchKeys();
			for (String keyWord: matchKeys) 
				if (url.contains(keyWord))
					return icon.getIconUrl();
		}
		// 若没有其他匹配结果，返回第一项
		return matchedResults.get(0).getIconUrl();
	}

    /**
     * 根据id 获取对应的颜色
     */
    public static int colorForId(long accountId) {

        // Negative ids map to index 0; e.g. id 11 gives 11 % 9 = 2, and id -5 gives colors[0].
        final long index = accountId < 0 ? 0 : accountId;

        final int colorIndex = (int) (index % colors.length);

        return colors[colorIndex];
    }

    /**
     * 获取名称的大写首字母
     */
    public static String firstLetter(final String name) {
        String firstLetter = "";
        if (TextUtils.isEmpty(name)) {
            return firstLetter;
        }
        // Only the first character is upper-cased, e.g. "github" gives "G".
        firstLetter = name.substring(0, 1).toUpperCase();
        return firstLetter;
    }

}
