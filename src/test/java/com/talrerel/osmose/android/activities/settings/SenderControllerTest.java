/*
 * Builds a one-item cart from the locally stored catalog and opens a host activity that starts the
 * sender controller. It then runs the cart send through the email dialog, types an address and
 * confirms. Finally it checks the mail intent that was launched and which of the two end callbacks
 * ran. The steps follow the order the code needs: data stored before the configuration is read,
 * controller initialised before the send, and pending fragments and main-looper tasks run before
 * the dialog is looked up.
 */
package com.talrerel.osmose.android.activities.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.google.common.base.Optional;
import com.talrerel.osmose.android.activities.BaseActivity;
import com.talrerel.osmose.android.activities.dialogs.EmailDialog;
import com.talrerel.osmose.android.activities.screenshotator.BaseFragment;
import com.talrerel.osmose.android.database.LocalDataStart;
import com.talrerel.osmose.android.interfaces.controllers.BaseView.ViewKey;
import com.talrerel.osmose.android.interfaces.controllers.SenderController;
import com.talrerel.osmose.android.mensodemo.R;
import com.talrerel.osmose.android.util.TalrerelPreferences;
import com.talrerel.osmose.core.cache.DataLayer;
import com.talrerel.osmose.core.model.enums.api.APIEndpoint;
import com.talrerel.osmose.core.model.objects.runtime.Configuration;
import com.talrerel.osmose.core.model.objects.runtime.Project;
import com.talrerel.osmose.core.model.objects.runtime.views.project.ProjectRecapView;
import com.talrerel.stubs.ContentServer;

import kotlin.Unit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SenderControllerTest {
    /** A screen that starts the sender, as the cart screen does. */
    public static class SenderHost extends BaseActivity {
        /**
         * Extends the base class's controller list in place, so that list must accept additions;
         * without the extra key, controllerFor in the test would find no sender.
         */
        @Override
        public List<ViewKey> startedControllers() {
            List<ViewKey> keys = super.startedControllers();
            keys.add(ViewKey.SENDER_IN_ACTIVITY);
            return keys;
        }
    }

    @Test
    public void theCartGoesByMailToTheAddressTyped() throws Exception {
        // The local data is opened and the listed endpoints stored before DataLayer is queried,
        // because configurationFor reads from that store.
        LocalDataStart.open();
        TalrerelPreferences.INSTANCE.init(RuntimeEnvironment.getApplication());
        LocalDataStart.store(APIEndpoint.LANGS, APIEndpoint.CATALOG_LANG_LINKS, APIEndpoint.CATALOGS, APIEndpoint.CATEGORIES, APIEndpoint.COLLECTIONS, APIEndpoint.FURNITURES);
        ContentServer.stop();
        Configuration configuration = DataLayer.configurationData().configurationFor(100, Optional.absent());
        Project project = new Project();
        // addConfiguration returns the instance id that the next line uses to read the project's
        // copy back.
        long instanceId = project.addConfiguration(configuration);
        ProjectRecapView item = ProjectRecapView.classicUsage(project.getConfiguration(instanceId, false).get(), project);
        // With a quantity of 2 the item is not the default single unit.
        item.setQuantity(2);

        SenderHost host = Robolectric.buildActivity(SenderHost.class).setup().get();
        SenderController sender = (SenderController) host.controllerFor(ViewKey.SENDER_IN_ACTIVITY);
        // The controller is initialised before startCartSendProcess, as a fragment opening in
        // NORMAL mode would do.
        sender.initController(BaseFragment.FragmentOpeningMode.NORMAL);
        List<String> ends = new ArrayList<>();
        // The first callback records "error" and the second records "sent". Each returns
        // Unit.INSTANCE because the parameters are Kotlin function types.
        sender.startCartSendProcess(Collections.singletonList(item), () -> { ends.add("error"); return Unit.INSTANCE; },
            () -> { ends.add("sent"); return Unit.INSTANCE; });
        // Committing pending transactions and idling the looper attaches the email dialog
        // fragment, so it can be read as the last fragment below.
        host.getSupportFragmentManager().executePendingTransactions();
        ShadowLooper.idleMainLooper();
        EmailDialog dialog = (EmailDialog) host.getSupportFragmentManager().getFragments().get(host.getSupportFragmentManager().getFragments().size() - 1);
        AlertDialog alert = (AlertDialog) dialog.getDialog();
        ((EditText) alert.findViewById(R.id.fragment_email_dialog_input)).setText("client@example.com");
        // Confirming with the positive button starts the mail, which the next idle lets run.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        Intent mail = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        assertEquals("text/html", mail.getType());
        assertArrayEquals(new String[] {"client@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // The mail body names the configured furniture.
        assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains(configuration.furniture().name()));
        // Exactly one end ran, and it was the success callback.
        assertEquals(List.of("sent"), ends);
    }
}
