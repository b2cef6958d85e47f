/*
 * Plays the first video of the first seatbid in the "content" extra and posts each event through
 * MessageCenter. Every message carries this page's videoId in arg1, so the listening loader can
 * tell which video it came from. arg2 holds a code, which is the player's error code on errors,
 * and obj holds text or the video JSON.
 */
package cn.alletia.nga.plugin.tit.video;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.VideoView;

import cn.alletia.nga.activity.ProxyActivity;
import cn.alletia.nga.message.MessageCenter;
import cn.alletia.nga.plugin.AdJsonParser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plays the video of the extra "content" inside ProxyActivity and tells the loader whose videoId
 * it carries what happens: 0 start, 2 completion, 5 error, 10 tap, 4 close.
 */
public class VideoActivity implements ProxyActivity.Page {

    /**
     * Read from the extras and put into every message so that handlers can match this video.
     */
    private int videoId;
    private VideoView videoView;

    @Override
    public void onCreate(final Activity activity, Bundle extras) {
        videoId = extras.getInt("videoId");
        final JSONObject video;
        try {
            // A missing level or bad JSON throws here, before any view is built.
            video = new JSONObject(extras.getString("content")).getJSONObject("data").getJSONArray("seatbids")
                    .getJSONObject(0).getJSONArray("videos").getJSONObject(0);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        videoView = new VideoView(activity);
        videoView.setOnPreparedListener(mp -> {
            // Playback starts only once the player is prepared, and type 0 goes out just after.
            videoView.start();
            send(0, 0, null);
        });
        videoView.setOnCompletionListener(mp -> send(2, 0, null));
        videoView.setOnErrorListener((mp, what, extra) -> {
            send(5, what, "Video Play Error " + extra);
            // Returning true marks the error as handled, so VideoView shows none of its own error
            // UI.
            return true;
        });
        videoView.setOnClickListener(v -> {
            // The tap sends the whole video JSON as obj before the click URL is opened.
            send(10, 0, video.toString());
            AdJsonParser.launch(activity, new Intent(Intent.ACTION_VIEW, Uri.parse(video.optString("clickUrl"))));
        });
        Button close = new Button(activity);
        close.setText("Close");
        close.setOnClickListener(v -> {
            // The close message goes out before the activity finishes.
            send(4, 0, null);
            activity.finish();
        });
        FrameLayout root = new FrameLayout(activity);
        root.addView(videoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        root.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        activity.setContentView(root);
        // The URI is set last, after every listener is in place, so no early callback can be
        // missed.
        videoView.setVideoURI(Uri.parse(video.optString("url")));
    }

    @Override
    public void onDestroy() {
        videoView.stopPlayback();
    }

    private void send(int what, int code, Object obj) {
        // The message has no target Handler; it reaches only MessageCenter's handlers.
        MessageCenter.getInstance().send(Message.obtain(null, what, videoId, code, obj));
    }
}
