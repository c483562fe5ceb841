package org.cocos2dx.javascript;

import android.os.Bundle;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AppActivity extends Cocos2dxActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The game's JS reaches the SDK through the bridge, which needs this activity.
        DordavexUNativeAssist.getInstance().setAppActivity(this);
        DordavexUNativeAssist.getInstance().dordavexLoginOut();
    }
}
