/*
 * Shows its layout and posts an empty message with what 0 to MyPageDelayHandler after an 800 ms
 * delay.
 */
package com.solrodex.smap;

import android.annotation.SuppressLint;
import android.os.Bundle;

/**
 * マイページへ遷移するActivity
 * 
 */
public class GoMyPageActivity extends SmapBaseActivity
{
    @SuppressLint("HandlerLeak")
    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.Layout.go_mypage_activity_layout);
        
        MyPageDelayHandler myPageHandler = new MyPageDelayHandler(this);
        myPageHandler.sendEmptyMessageDelayed(0, 800L);
    }
    
}
