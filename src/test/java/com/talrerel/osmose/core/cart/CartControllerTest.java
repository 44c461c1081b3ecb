/*
 * Opens local data, stores the catalog endpoints and stops the stub content server. It then builds
 * a project holding configuration 100 and drives it through the cart and quote controllers that
 * ServiceLocator provides. Each cart call reports through a done flag or a failure slot, and the
 * test waits on these with settle. After every step stored() reads the cart back from the
 * database, so each assertion sees what was persisted.
 */
package com.talrerel.osmose.core.cart;

import static com.talrerel.osmose.android.database.LocalDataStart.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.common.base.Optional;
import com.talrerel.osmose.android.database.LocalDataStart;
import com.talrerel.osmose.core.app.modules.ServiceLocator;
import com.talrerel.osmose.core.cache.DataLayer;
import com.talrerel.osmose.core.controller.controllers.quote.QuoteController;
import com.talrerel.osmose.core.controller.utils.SubscriptionHelper;
import com.talrerel.osmose.core.database.Database;
import com.talrerel.osmose.core.model.enums.api.APIEndpoint;
import com.talrerel.osmose.core.model.objects.runtime.Configuration;
import com.talrerel.osmose.core.model.objects.runtime.Project;
import com.talrerel.osmose.core.model.objects.runtime.views.project.ProjectRecapView;
import com.talrerel.stubs.ContentServer;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The cart and the quote as ServiceLocator's controllers keep and price a configuration of the stored catalog. */
@RunWith(RobolectricTestRunner.class)
public class CartControllerTest {
    /**
     * Reads every cart item currently in storage, blocking until the query completes.
     */
    private static List<ProjectRecapView> stored() {
        return Database.storage().cart$mensodemo().items().toList().blockingGet();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aConfigurationAddedTwiceIsOneItemWhoseQuantityPricesTheTotalAndTheQuote() throws Exception {
        LocalDataStart.open();
        LocalDataStart.store(APIEndpoint.LANGS, APIEndpoint.CATALOG_LANG_LINKS, APIEndpoint.CATALOGS, APIEndpoint.CATEGORIES, APIEndpoint.COLLECTIONS, APIEndpoint.FURNITURES);
        ContentServer.stop();
        // Configuration 100 is fetched with the second argument absent and added to a project; the
        // copy the project returns is what the cart receives.
        Configuration table = DataLayer.configurationData().configurationFor(100, Optional.absent());
        Project project = new Project();
        project.setName("Living room");
        long instanceId = project.addConfiguration(table);
        Configuration inProject = project.getConfiguration(instanceId, false).get();

        // The same configuration sent twice is kept as one item of quantity 2.
        CartController cart = ServiceLocator.Companion.cart();
        // One-element arrays let the callbacks record their outcome from inside lambdas, which can
        // only capture effectively final locals.
        Throwable[] failure = new Throwable[1];
        boolean[] done = {false};
        cart.addToCart(new SubscriptionHelper(), () -> done[0] = true, error -> failure[0] = error,
            Arrays.asList(ProjectRecapView.classicUsage(inProject, project), ProjectRecapView.classicUsage(inProject, project)),
            Optional.absent(), false);
        // Waits until either callback has run; the null check then fails the test if the error
        // callback fired.
        settle(() -> done[0] || failure[0] != null);
        assertEquals(null, failure[0]);
        assertEquals(1, stored().size());
        assertEquals(2, stored().get(0).getQuantity());

        // The stored item is edited to quantity 3 and written back through updateItem. Done is
        // reset first, so settle waits for this call and not the previous one.
        ProjectRecapView item = stored().get(0);
        item.setQuantity(3);
        done[0] = false;
        cart.updateItem(new SubscriptionHelper(), () -> done[0] = true, error -> failure[0] = error, item);
        settle(() -> done[0] || failure[0] != null);
        assertEquals(3, stored().get(0).getQuantity());

        // The mail of the cart names the table and totals 3 x 200.
        CartController.EmailGenerationInfo info = new CartController.EmailGenerationInfo(CartController.UserInfoPlacement.CLASSIC,
            CartController.FamilyStyle.CLASSIC, CartController.EmailSubjectStyle.PRODUCT_NAMES);
        CartController.EmailContent mail = cart.emailContent(stored(), info);
        assertEquals("Oak table", mail.getSubject());
        assertTrue(mail.getBody(), mail.getBody().contains("<strong>Quantity:</strong> 3<br/>"));
        // Three items at a unit price of 200 give 600.00.
        assertTrue(mail.getBody(), mail.getBody().contains("<b>Total price: 600.00 EUR</b>"));

        // The quote of the item: its web form names the table by reference, the Ecolix quote sends its full configuration.
        QuoteController quotes = ServiceLocator.Companion.quotes();
        QuoteController.WebFormParameters form = quotes.generateWebFormParameters(stored());
        assertEquals("?product_ref=TAB-100+-+Oak+table&color_ref=", form.getUrl());
        assertEquals("Oak table", form.getTitle());
        // The tracking token and store code passed in come back unchanged under their own keys,
        // and the first furniture's id is the catalog id 100.
        Map<String, Object> quote = (Map<String, Object>) quotes.generateQuoteData(stored(), Optional.of("track-1"), "login", "pw", "S1").get("quote");
        assertEquals("track-1", quote.get("external_token_id"));
        assertEquals("S1", quote.get("ecolix_storecode"));
        assertEquals(100L, ((Number) ((List<Map<String, Object>>) quote.get("furnitures")).get(0).get("id")).longValue());
    }
}
