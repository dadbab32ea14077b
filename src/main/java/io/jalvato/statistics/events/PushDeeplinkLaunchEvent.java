package io.jalvato.statistics.events;

import io.jalvato.JalvaTo;
import io.jalvato.deeplink.DeepLink;
import io.jalvato.internal.Param;
import io.jalvato.statistics.Tracker;

/**
 * Launch event carrying a deeplink URI; before sending, it cancels other pending launch
 * categories.
 */
public class PushDeeplinkLaunchEvent extends Event {
    public static boolean trackJalvatoLinkOnly = false;
    private String deeplinkUri;
    private static final int LAUNCH_EVENT_CATEGORY = 9168;
    private Boolean timeOut;

    public PushDeeplinkLaunchEvent(String deeplinkUri) {
        this.deeplinkUri = deeplinkUri;
    }

    @Override
    public void onBeforeSendingEvent() {
        super.onBeforeSendingEvent();
        // Drop other pending launch events that this one replaces
        JalvaTo.getTracker().cancelSending(9160);
        JalvaTo.getTracker().cancelSending(9167);
        JalvaTo.getTracker().cancelSending(9166);
        JalvaTo.getTracker().cancelSending(9165);
    }

    @Override
    public Param getEventData(Tracker tracker) {
        return new Param().put("deeplink", deeplinkUri);
    }

    @Override
    public boolean canBeSent() {
        // Never sent while limit tracking is on. When DeepLink.trackJalvatoLinkOnly is set, it
        // is sent only if DeepLink.isFromJalvato accepts the URI.
        return !JalvaTo.getLimitTracking() && (!DeepLink.trackJalvatoLinkOnly || DeepLink.isFromJalvato(deeplinkUri));
    }

    @Override
    public int getCategory() {
        return LAUNCH_EVENT_CATEGORY;
    }
}
