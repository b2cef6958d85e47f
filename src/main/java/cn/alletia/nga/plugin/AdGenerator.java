/*
 * Turns the ad data held in the properties into a visible ad. generate parses the first ad of the
 * first seatbid, or reports "fetch_fail" and calls onErrorAd; show builds a title plus a "Close"
 * button and puts it in the container, or in a Dialog when there is none. Clicks and closing
 * report stats, fire tracking URLs and notify the listener. Subclasses may override show and call
 * close on their own.
 */
package cn.alletia.nga.plugin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.alletia.nga.channel.AdTracker;
import cn.alletia.nga.data.AdData;
import cn.alletia.nga.plugin.model.AdInfo;
import cn.alletia.nga.properties.NGAProperties;
import cn.alletia.nga.stat.task.StatManager;

import org.json.JSONObject;

/**
 * Shows the first ad of the first seatbid: its title on a plain view with a "Close" button, in the
 * container, or in a Dialog when there is none.
 */
public class AdGenerator<P extends NGAProperties> {

    private P props;
    private View view;
    /**
     * Set only when there was no container; close uses it to choose between dismissing and
     * removing.
     */
    private Dialog dialog;

    public void generate(P props) {
        this.props = props;
        AdInfo adInfo;
        try {
            // Unlike the opt getters in AdData, these throw when a level is missing, which sends
            // control to the catch block.
            JSONObject seatbid = AdData.from(props).getJson().getJSONObject("data").getJSONArray("seatbids").getJSONObject(0);
            adInfo = AdJsonParser.parse(seatbid.getJSONArray("ads").getJSONObject(0));
        } catch (Exception e) {
            // Falls back to a fixed text when the exception carries no message.
            String errMsg = !TextUtils.isEmpty(e.getMessage()) ? e.getMessage() : "Receive Ad Failed";
            StatManager.getInstance().report(props, "fetch_fail", "10002_" + errMsg);
            // The listener always gets 13001 with "No Ad Data", whatever the cause was.
            props.getListener().onErrorAd(13001, "No Ad Data");
            return;
        }
        show(adInfo);
    }

    protected void show(final AdInfo adInfo) {
        Activity activity = props.getActivity();
        LinearLayout layout = new LinearLayout(activity);
        TextView title = new TextView(activity);
        title.setText(adInfo.title);
        title.setTextColor(Color.WHITE);
        title.setBackgroundColor(Color.rgb(0x15, 0x65, 0xC0));
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                click(adInfo);
            }
        });
        Button close = new Button(activity);
        close.setText("Close");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        // A width of 0 with weight 1 lets the title take all the space the button leaves.
        layout.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        layout.addView(close);
        view = layout;
        if (props.getContainer() != null) {
            props.getContainer().addView(view);
        } else {
            dialog = new Dialog(activity);
            dialog.setContentView(view);
            dialog.show();
        }
        // The impression is reported only after the view is on screen.
        StatManager.getInstance().report(props, "imp");
        AdTracker.track(AdData.from(props).getImpTrack());
        props.getListener().onShowAd();
    }

    private void click(AdInfo adInfo) {
        // The stat, the tracking and the listener all run before the browser intent starts.
        StatManager.getInstance().report(props, "click");
        AdTracker.track(AdData.from(props).getClickTrack(adInfo));
        props.getListener().onClickAd();
        // An empty clickUrl still builds an intent; whether it starts depends on what can handle
        // it.
        AdJsonParser.launch(props.getActivity(), new Intent(Intent.ACTION_VIEW, Uri.parse(adInfo.clickUrl)));
    }

    /** Removes the ad; does nothing once it is closed. */
    protected void close() {
        // Clearing view below makes a second call, such as the welcome timer after a manual close,
        // do nothing.
        if (view == null) {
            return;
        }
        if (dialog != null) {
            dialog.dismiss();
        } else {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        view = null;
        StatManager.getInstance().report(props, "close");
        props.getListener().onCloseAd();
    }
}
