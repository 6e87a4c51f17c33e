/*
 * Finds MathML <math> elements inside the string values of a key/value map and turns each one into
 * a MathmlImage. Each image is named by the MD5 hex of the element's markup and holds that markup,
 * with a black color attribute set, URL-encoded as UTF-8. processContentForMathmlImages walks the
 * map, and extractMathmlIntoList parses each value through getMathmlElements and names each
 * element through getMD5Hash. The remaining helpers recolor SVG text, look up a server base URL by
 * key and build a local SVG path.
 */
package com.qualadex.android.mathml;

import android.content.Context;

import com.qualadex.android.Utils;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class MathmlUtils {
    public static final String DEFAULT_COLOR = "#000000";
    /**
     * Public and mutable, so any code can change what getMathmlServerUrl returns; a key not in the
     * map gives null.
     */
    public static HashMap<String, String> sMathmlUrlTypes;

    static {
        sMathmlUrlTypes = new HashMap<>();
        sMathmlUrlTypes.put("production", "https://mathml-production.example/");
        sMathmlUrlTypes.put("staging", "https://mathml-staging.example/");
        sMathmlUrlTypes.put("development", "https://mathml-development.example/");
    }

    /**
     * Non-string or null values and strings without <math> add nothing; the same equation found
     * twice is added twice under one name.
     */
    public static void extractMathmlIntoList(Map.Entry<String, Object> json, ArrayList<MathmlImage> mathmlImages) throws IOException {
        String value;
        String extractedMD5Hash;
        MathmlImage mathmlImage;

        Object object = json.getValue();
        if (object instanceof String) {
            value = (String) json.getValue();
            Elements mathml = getMathmlElements(value);
            if ((mathml != null) && (mathml.size() > 0)) {
                for (Element mathmlElement : mathml) {
                    // The hash is taken before attr sets the color, and attr replaces any color
                    // the element already had.
                    extractedMD5Hash = getMD5Hash(mathmlElement.toString());
                    if (extractedMD5Hash != null) {
                        mathmlImage = new MathmlImage();
                        mathmlImage.name = extractedMD5Hash;
                        mathmlImage.url_content =
                                URLEncoder.encode(mathmlElement.attr("color", DEFAULT_COLOR).toString(), "UTF-8");
                        mathmlImages.add(mathmlImage);
                    }
                }
            }
        }
    }



    /**
     * Returns 32 lowercase hex characters, two per digest byte, or null if MD5 is unavailable; the
     * bytes come from the platform default charset.
     */
    public static final String getMD5Hash(final String key) {
        String result = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(key.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                String h = Integer.toHexString(0xFF & aMessageDigest);
                // Pads each byte to two digits: byte 10 gives "a", kept as "0a", and byte -1 masks
                // to 255, giving "ff".
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            result = hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static Elements getMathmlElements(String html) {
        Elements elements = null;
        if (html != null) {
            org.jsoup.nodes.Document doc = Utils.createJsoupDocument(html);
            elements = doc.getElementsByTag("math");
        }
        return elements;
    }

    public static ArrayList<MathmlImage> processContentForMathmlImages(Map<String, Object> jsonMap) throws IOException {
        ArrayList<MathmlImage> mathmlImages = new ArrayList<>();
        Iterator<Map.Entry<String,Object>> iterator = jsonMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Object> entry = iterator.next();
            extractMathmlIntoList(entry, mathmlImages);
        }
        return mathmlImages;
    }

    /**
     * Replaces every DEFAULT_COLOR occurrence, so fill="#000000" with color "#ff0000" becomes
     * fill="#ff0000"; null input is returned as null.
     */
    public static String getColoredImage(String svg, String color) {
        if (svg != null) {
            return svg.replaceAll(MathmlUtils.DEFAULT_COLOR, color);
        } else {
            return svg;
        }
    }

    public static String getMathmlServerUrl(String key) {
        return sMathmlUrlTypes.get(key);
    }

    /**
     * @return the file that keeps the image (SVG) of the equation named {@code name}
     */
    public static File getImageFile(Context context, String name) {
        return new File(new File(context.getFilesDir(), "mathml"), name + ".svg");
    }
}
