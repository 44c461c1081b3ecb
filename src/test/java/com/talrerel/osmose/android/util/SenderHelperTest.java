/*
 * Reads from the app's resources, through the application context, which sender this build uses,
 * the send label for two sender versions, and that direct send is off everywhere.
 */
package com.talrerel.osmose.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.talrerel.osmose.android.mensodemo.R;
import com.talrerel.osmose.core.controller.projects.SenderVersion;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SenderHelperTest {

    @Test
    public void theStyleResourcesPickTheSenderItsLabelAndNoDirectSend() {
        // The application context carries the resources that SenderHelper and DirectSendHelper
        // read.
        Context context = RuntimeEnvironment.getApplication();

        // The resources select mail as the sender.
        assertEquals(SenderVersion.MAIL, SenderHelper.INSTANCE.getSenderVersion(context));
        // The label follows the version passed in: MAIL gives send_by_mail and WEBVIEW_FORM gives
        // request_quote, even though MAIL is the configured sender.
        assertEquals(context.getString(R.string.send_by_mail),
                SenderHelper.INSTANCE.getFlavorString(context, SenderVersion.MAIL, SenderHelper.SenderStrings.SEND));
        assertEquals(context.getString(R.string.request_quote),
                SenderHelper.INSTANCE.getFlavorString(context, SenderVersion.WEBVIEW_FORM, SenderHelper.SenderStrings.SEND));
        // With the mode DISABLED, the remaining checks must agree: not enabled, and no main or
        // secondary direct send.
        assertEquals(DirectSendHelper.DirectSendMode.DISABLED, DirectSendHelper.INSTANCE.getDirectSendMode(context));
        assertFalse(DirectSendHelper.INSTANCE.isEnabled(context));
        assertNull(DirectSendHelper.INSTANCE.getMainDirectSend(context));
        assertNull(DirectSendHelper.INSTANCE.getSecondaryDirectSend(context));
    }
}
