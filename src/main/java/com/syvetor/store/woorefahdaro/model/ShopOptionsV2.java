package com.syvetor.store.woorefahdaro.model;

import java.util.List;
import java.util.Map;

/**
 * The shop's settings: its language, which plugins are active, and the custom checkout fields by
 * section ("billing", ...).
 */
public class ShopOptionsV2 {

    private String defaultLang;
    private boolean hasEditCheckoutFieldsPlugin;
    private boolean hasGetShippingOnMapPlugin;
    private Map<String, List<CheckoutField>> customCheckoutFields;

    public String getDefaultLang() {
        return defaultLang;
    }

    public boolean isHasEditCheckoutFieldsPlugin() {
        return hasEditCheckoutFieldsPlugin;
    }

    public boolean isHasGetShippingOnMapPlugin() {
        return hasGetShippingOnMapPlugin;
    }

    public Map<String, List<CheckoutField>> getCustomCheckoutFields() {
        return customCheckoutFields;
    }
}
