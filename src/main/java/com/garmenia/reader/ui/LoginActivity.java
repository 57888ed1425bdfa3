/*
 * Each tab tap calls switchToFrag with the other page first and the tapped tab's page second. Both
 * pages are placed in one container, and login is the default page.
 */
package com.garmenia.reader.ui;

import android.os.Bundle;
import android.view.View;

import com.garmenia.reader.R;
import com.garmenia.reader.abase.ui.BaseCommonFragment;
import com.garmenia.reader.abase.ui.BaseCommonFragmentActivity;
import com.garmenia.reader.ui.loginrigster.LoginFragment;
import com.garmenia.reader.ui.loginrigster.RigisterFragment;

/**
 * Hosts the login and register pages, switched by the two tabs above them.
 */
public class LoginActivity extends BaseCommonFragmentActivity {
    /**
     * Both pages are created with the activity and reused for every switch, so tapping the tabs
     * never builds new page objects.
     */
    private LoginFragment loginFragment = new LoginFragment();
    private RigisterFragment rigisterFragment = new RigisterFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setShowToolBar(false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        findViewById(R.id.tv_tab_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchToFrag(rigisterFragment, loginFragment);
            }
        });
        findViewById(R.id.tv_tab_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchToFrag(loginFragment, rigisterFragment);
            }
        });
    }

    @Override
    public BaseCommonFragment getDefaultFragment() {
        return loginFragment;
    }

    @Override
    public String getDefaultFragmentTag() {
        return null;
    }

    @Override
    public int getFragContainerId() {
        // The single container both pages are placed in.
        return R.id.fl_login_container;
    }
}
