// Stand-in for the ad service's SDK (not the real one): a plain label where the AdChoices icon
// would go.
package com.facebook.ads;

import android.content.Context;
import android.widget.TextView;

public class AdChoicesView extends TextView {

    public AdChoicesView(Context context, NativeBannerAd ad, boolean expandable) {
        super(context);
        setText("AdChoices");
    }
}
