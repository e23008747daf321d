package com.syvetor.store.woorefahdaro.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.syvetor.store.woorefahdaro.AppContainer;
import com.syvetor.store.woorefahdaro.model.ShopOptionsV2;

/**
 * Hands every screen what the app container shares, before the screen's own onCreate body runs.
 */
public class BaseActivity extends AppCompatActivity {

    protected AppContainer mAppContainer;
    protected ShopOptionsV2 mShopOptionsV2;
    /**
     * Never null: "fa" when the shop names no language.
     */
    protected String mDefaultLang;
    protected ObjectMapper mObjectMapper;
    protected Activity mActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        mAppContainer = (AppContainer) getApplication();
        mShopOptionsV2 = mAppContainer.getShopOptionsV2();
        mObjectMapper = mAppContainer.getObjectMapper();
        mDefaultLang = mAppContainer.getDefaultLang() != null ? mAppContainer.getDefaultLang() : "fa";
    }
}
