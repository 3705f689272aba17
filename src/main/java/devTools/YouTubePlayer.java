package devTools;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Opens a YouTube video from its link, in the YouTube app when there is one, else in the browser.
 */
public class YouTubePlayer {

    private static final Pattern VIDEO_ID = Pattern.compile("(?:[?&]v=|youtu\\.be/|/embed/|/v/|/shorts/)([\\w-]{11})");

    /**
     * Takes the 11-character video id out of the link (watch?v=, youtu.be/, embed/, v/, shorts/)
     * and opens the video. Returns the id, or "" when the link has none (the link is then opened
     * as it is).
     */
    public String getVideoId(Activity act, String url) {
        Matcher m = VIDEO_ID.matcher(url);
        if (!m.find()) {
            act.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            return "";
        }
        String id = m.group(1);
        try {
            act.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + id)));
        } catch (ActivityNotFoundException e) {
            act.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=" + id)));
        }
        return id;
    }
}
