/*
 * Loads the face list once, in the constructor of a single lazily created instance, into an
 * ordered list for the face panel and a code-to-face map for lookups. getExpressionString scans
 * text for bracketed tokens and puts an image span on each one found in the map; addFace builds a
 * single code that already carries its span. Both draw through createSpan, which scales the
 * drawable to a fixed dp size. Lines with no code before the comma, or with a drawable name that
 * does not resolve, are skipped.
 */
package com.garmenia.view.face;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情转换. The face set comes from assets/emoji.txt, one face a line as "code,drawable name",
 * e.g. "[smile],face_smile". A message carries the codes as plain text; getExpressionString shows
 * each known code as its picture.
 */
public class FaceConversionUtil {

    private static final String EMOJI_FILE = "emoji.txt";
    /** Face size in dp. */
    private static final int FACE_SIZE_DP = 20;
    /**
     * Matches a '[' followed by one or more non-bracket characters and a ']'. So "[a][b]" gives
     * two tokens, and "[[a]]" matches only "[a]".
     */
    private static final Pattern FACE_PATTERN = Pattern.compile("\\[[^\\[\\]]+\\]");

    private static FaceConversionUtil instance;

    private List<ChatEmoji> emojis = new ArrayList<ChatEmoji>();
    private HashMap<String, ChatEmoji> emojiMap = new HashMap<String, ChatEmoji>();

    private FaceConversionUtil(Context context) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(context.getAssets().open(EMOJI_FILE), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                // Using lastIndexOf lets a code itself contain commas; the drawable name is
                // whatever follows the final comma.
                int comma = line.lastIndexOf(',');
                // A comma at index 0, or no comma at all, means there is no code, so the line is
                // skipped; this also drops blank lines.
                if (comma <= 0) {
                    continue;
                }
                String code = line.substring(0, comma).trim();
                String name = line.substring(comma + 1).trim();
                int resId = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
                if (resId == 0) {
                    continue;
                }
                ChatEmoji emoji = new ChatEmoji(resId, code, name);
                emojis.add(emoji);
                // A repeated code replaces the map entry but appears twice in the list the panel
                // shows.
                emojiMap.put(code, emoji);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
    }

    public static synchronized FaceConversionUtil getInstace(Context context) {
        if (instance == null) {
            // The instance is built from the application context, so which caller comes first does
            // not affect the loaded set.
            instance = new FaceConversionUtil(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * The text with each known face code shown as its picture.
     */
    public SpannableString getExpressionString(Context context, String str) {
        // A null string is treated as empty, giving an empty result.
        SpannableString spannableString = new SpannableString(str == null ? "" : str);
        Matcher matcher = FACE_PATTERN.matcher(spannableString);
        while (matcher.find()) {
            // Unknown bracketed tokens stay as plain text.
            ChatEmoji emoji = emojiMap.get(matcher.group());
            if (emoji != null) {
                spannableString.setSpan(createSpan(context, emoji.getId()), matcher.start(), matcher.end(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannableString;
    }

    /**
     * The face's code showing its picture, to insert into an edit box.
     */
    SpannableString addFace(Context context, ChatEmoji emoji) {
        SpannableString spannableString = new SpannableString(emoji.getCharacter());
        spannableString.setSpan(createSpan(context, emoji.getId()), 0, spannableString.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    List<ChatEmoji> getEmojis() {
        return emojis;
    }

    private ImageSpan createSpan(Context context, int resId) {
        Drawable drawable = context.getResources().getDrawable(resId);
        // This converts 20 dp to pixels with rounding; for example, it gives 60 at density 3.0,
        // and every face uses the same size.
        int size = (int) (FACE_SIZE_DP * context.getResources().getDisplayMetrics().density + 0.5f);
        drawable.setBounds(0, 0, size, size);
        return new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
    }
}
