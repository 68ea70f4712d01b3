package com.renratia.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringSystem;
import com.renratia.Logging;
import com.renratia.activity.RenraTiaNativeActivity;
import com.renratia.utils.ViewUtil;
import com.unity3d.player.UnityPlayer;

public class Tile {

    public ImageView tile;
    public Spring spring;
    public SpringSystem springSystem;

    public Activity activity;

    protected Boolean activityIsAlive = true;

    public Tile() {
        Activity l_activity = UnityPlayer.currentActivity;
        if (l_activity instanceof RenraTiaNativeActivity) {
            ((RenraTiaNativeActivity) l_activity).addLifecycleEventListener(new RenraTiaNativeActivity.LifecycleEventListener() {
                @Override
                public void onActivityDestroy() {
                    activityIsAlive = false;
                    tile = null;
                    activity = null;
                }

                @Override
                public void onActivityPause() {
                    activityIsAlive = false;
                }

                @Override
                public void onActivityResume() {
                    activityIsAlive = true;
                }
            });
        } else {
            Logging.log(this.getClass().getSimpleName(), "Failed to set LifeCycleEventListener for Activity. Class name: " + UnityPlayer.currentActivity.getClass().getSimpleName());
        }
    }

    @SuppressLint("ResourceType")
    public ViewGroup getRootContainer() {
        ViewGroup rootContent = (ViewGroup) activity.findViewById(android.R.id.content);
        View childView = ViewUtil.getLeafView(rootContent);
        return (ViewGroup) (childView.getParent());
    }

    @SuppressLint("WrongConstant")
    public void logState(String tag) {
        StringBuilder logStringBuilder = new StringBuilder(String.format("Activity is alive: %s, tile: %s, isVisible: %s, ",
                activityIsAlive ? "true" : "false",
                tile == null ? "null" : "exists",
                tileIsVisible() ? "true" : "false"));

        logStringBuilder.append(String.format("ScreenDimension x: %s, y: %s",
                ViewUtil.getScreenDimension(UnityPlayer.currentActivity).x,
                ViewUtil.getScreenDimension(UnityPlayer.currentActivity).y));

        if (tile != null) {
            logStringBuilder.append(String.format("Tile x: %s, y: %s, h: %s, w: %s, visible: %s, alpha: %s",
                    tile.getX(),
                    tile.getY(),
                    tile.getHeight(),
                    tile.getWidth(),
                    tile.getVisibility() == View.VISIBLE,
                    tile.getAlpha()
            ));
        } else {
            logStringBuilder.append("Tile is null.");
        }

        Logging.log(tag, logStringBuilder.toString());
    }

    @SuppressLint("WrongConstant")
    public Boolean tileIsVisible() {
        return (tile != null && tile.getVisibility() == View.VISIBLE) &&
                (tile.getY() < ViewUtil.getViewDimension(getRootContainer()).y);
    }
}
