package net.jalnedor.appdriver.sdk;

import net.jalnedor.appdriver.sdk.compress.PromotionOptionTask;

/** The promotion option; making it fetches its tracking data in the background. */
public class AppDriverPromotionOption {

    public AppDriverPromotionOption() {
        // Construction alone starts the fetch; every new option starts another.
        new PromotionOptionTask(this).execute();
    }
}
