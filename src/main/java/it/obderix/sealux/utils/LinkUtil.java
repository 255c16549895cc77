package it.obderix.sealux.utils;

import android.net.Uri;
import android.webkit.URLUtil;

import it.obderix.sealux.helpers.i18nmanager.LocaleManager;
import it.obderix.sealux.storage.PreferenceUtil;

import org.apache.commons.lang3.StringEscapeUtils;

public class LinkUtil {

    /**
     * Builds the full link, prefixing relative links with the server address
     */
    public static String getLink(String link, String filePath) {
        // Null or empty input gives "". Absolute URLs are kept, except the bare server root, which
        // becomes "".
        String result = "";
        if (link != null) {

            if(link.isEmpty()){
                return "";
            }

            if(!URLUtil.isNetworkUrl(link)){
                link = LocaleManager.prepareLink(link);
                // Relative link: prefix it with the port forwarding url or the server address
                if(PreferenceUtil.enablePortForwarding()) {
                    link = PreferenceUtil.portForwardingUrl() + link;
                } else {
                    link = "http://" + PreferenceUtil.getServerAddress() + link;
                }
            }else if(link .equals("http://"+PreferenceUtil.getServerAddress())){
                link = "";
            }

            link = StringEscapeUtils.unescapeJava(link);
            result = link;
        }

        return result;
    }

    /**
     * Encodes spaces in the link and parses it
     */
    public static Uri parseLink(String link){
        // Only spaces are encoded, as %20. A null link throws.
        return Uri.parse(link.replaceAll(" ", "%20"));
    }
}
