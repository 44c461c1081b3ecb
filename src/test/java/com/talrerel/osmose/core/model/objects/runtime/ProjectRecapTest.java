/*
 * Builds a two-configuration project with a customer-name tag: a wardrobe with a structure, one
 * shade and one accessory, and a chair. It then checks the recap view and the quote map built from
 * it. A second test checks that a copied project's configurations and tags change without touching
 * the original. setUp sets the static ModelConfiguration.displayAccessoriesInRecap flag, which is
 * not reset here.
 */
package com.talrerel.osmose.core.model.objects.runtime;

import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.talrerel.osmose.core.model.configuration.ModelConfiguration;
import com.talrerel.osmose.core.model.enums.furniture.AccessoryConfig;
import com.talrerel.osmose.core.model.enums.furniture.ShadeConfig;
import com.talrerel.osmose.core.model.objects.runtime.views.configuration._ConfigurationViewItem;
import com.talrerel.osmose.core.model.objects.runtime.views.configuration._ConfigurationViewType;
import com.talrerel.osmose.core.model.objects.runtime.views.project.ProjectRecapView;
import com.talrerel.osmose.core.model.objects.server.Structure;
import com.talrerel.osmose.core.model.objects.server.upload.Quote;

import org.junit.Before;
import org.junit.Test;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;

public class ProjectRecapTest {
    private Project project;
    private Configuration wardrobe;

    @Before
    public void setUp() {
        ModelFixtures.initModel(AccessoryConfig.MULTIPLE_ACCESSORIES, ShadeConfig.MULTIPLE_THEME);
        // Turned on so the recap expected below includes the accessory header and row.
        ModelConfiguration.displayAccessoriesInRecap = true;
        wardrobe = new Configuration();
        wardrobe.setFurniture(ModelFixtures.furniture(ModelFixtures.catalog(null), 1, "WARDROBE", "300"));
        wardrobe.setStructure(new Structure(new Structure.StructureTempData()));
        wardrobe.storeDisplayedShade(ModelFixtures.shade(10, "20", "0", ModelFixtures.placement(0, -1, "door", 1)));
        wardrobe.storeDisplayedAccessory(ModelFixtures.accessory(20, "40", ModelFixtures.placement(1, -1, "slot1", 5)));
        final Configuration chair = new Configuration();
        chair.setFurniture(ModelFixtures.furniture(ModelFixtures.catalog(null), 2, "CHAIR", "50"));

        project = new Project();
        project.setName("Flat");
        project.addConfiguration(wardrobe);
        project.addConfiguration(chair);
        // The category is given twice: as the tag's database value and as the category argument.
        project.addTagOfCategory(new LocalTag("Mrs Smith", LocalTag.ProjectTagCategory.CUSTOMER_NAME.dbValue),
                LocalTag.ProjectTagCategory.CUSTOMER_NAME);
    }

    @Test
    public void recapListsTheConfigurationUnderHeadersAndQuoteCarriesTheProject() {
        // The tests expect configuration 1 to be the wardrobe and 2 the chair, in the order they
        // were added.
        final ProjectRecapView wardrobeRecap = ProjectRecapView.classicUsage(project.getConfiguration(1, false).get(), project);
        wardrobeRecap.setQuantity(2);

        final List<_ConfigurationViewType> types = Lists.newArrayList();
        for (final _ConfigurationViewItem item : wardrobeRecap.getItems()) {
            types.add(item.getType());
        }
        // The furniture row comes first, then accessories under their header, then shades under
        // theirs.
        assertEquals(Lists.newArrayList(_ConfigurationViewType.FURNITURE, _ConfigurationViewType.ACCESSORY_HEADER,
                _ConfigurationViewType.ACCESSORY, _ConfigurationViewType.SHADE_HEADER, _ConfigurationViewType.SHADE), types);
        // (300 + 40 + 20) × 2 = 720. compareTo is used because equals would also compare scales.
        assertEquals(0, new BigDecimal("720").compareTo(wardrobeRecap.totalPrice()));

        final ProjectRecapView chairRecap = ProjectRecapView.classicUsage(project.getConfiguration(2, false).get(), project);
        // The quote is built from the recaps in list order. It takes its customer from the
        // project's tag and its quantity from each recap, and passes the token through as
        // external_token_id.
        final Map<String, Object> quote = Quote.quoteByReferences(Lists.newArrayList(wardrobeRecap, chairRecap), "token")
                .toSimpleMap();

        @SuppressWarnings("unchecked") final Map<String, Object> body = (Map<String, Object>) quote.get("quote");
        assertEquals("Mrs Smith", body.get("customer"));
        assertEquals("token", body.get("external_token_id"));
        @SuppressWarnings("unchecked") final List<Map<String, Object>> references = (List<Map<String, Object>>) body.get("references");
        assertEquals(2, references.size());
        assertEquals("WARDROBE", references.get(0).get("reference"));
        // The quantity set on the recap comes back as a Long.
        assertEquals(2L, references.get(0).get("quantity"));
        assertEquals("CHAIR", references.get(1).get("reference"));
    }

    @Test
    public void aCopiedProjectKeepsItsConfigurationsApartFromTheOriginal() {
        final Project copy = project.copy();
        // Removing the accessory on the copy, by the original's instance id, must leave the
        // original wardrobe with its accessory, which shows the copy holds its own configurations.
        copy.getConfiguration(1, false).get().cleanAnchorConfiguration(
                wardrobe.accessories().values().iterator().next().relationship().id());
        // Replacing with absent removes the customer-name tag from the copy only.
        copy.replaceUniqueTagOfCategory(Optional.<LocalTag>absent(), LocalTag.ProjectTagCategory.CUSTOMER_NAME);

        assertEquals(1, wardrobe.accessories().size());
        assertEquals(0, copy.getConfiguration(1, false).get().accessories().size());
        assertEquals(2, copy.basicConfigurations().size());
        assertEquals("Mrs Smith", project.firstTagOfCategory(LocalTag.ProjectTagCategory.CUSTOMER_NAME).get().name());
        assertEquals(Optional.<LocalTag>absent(), copy.firstTagOfCategory(LocalTag.ProjectTagCategory.CUSTOMER_NAME));
    }
}
