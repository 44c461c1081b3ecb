/*
 * Serialises one configuration in full, as a furniture id plus its placed accessories and shades,
 * with each one's target id. The quantity is fixed at 1 through the superclass constructor.
 * `Quote.toSimpleMap` collects these maps under the "furnitures" key given by `attributeName`.
 */
package com.talrerel.osmose.core.model.objects.server.upload;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.talrerel.osmose.core.model.objects.runtime.Configuration;
import com.talrerel.osmose.core.model.objects.server.Accessory;
import com.talrerel.osmose.core.model.objects.server.Shade;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class QuoteFullConfiguration extends ConfigurationQuote {
    public QuoteFullConfiguration(final Configuration configuration) {
        super(configuration, 1L);
    }

    @Override
    public List<Map<String, Object>> toSimpleMaps() {
        // Always returns exactly one map. The nested lists are put into the map before they are
        // filled, which works because the map holds the same list objects that are filled
        // afterwards.
        final List<Map<String, Object>> maps = Lists.newArrayList();
        Map<String, Object> furnitureMap = Maps.newHashMap();
        maps.add(furnitureMap);
        furnitureMap.put("id", this.configuration.furniture().id());

        final List<Map<String, Object>> accessoryMaps = new ArrayList<>();
        furnitureMap.put("accessories", accessoryMaps);
        for (final Accessory accessory : this.configuration.accessories().values()) {
            final Map<String, Object> accessoryMap = Maps.newHashMap();
            accessoryMaps.add(accessoryMap);

            accessoryMap.put("id", accessory.id());
            // "location_id" is the accessory's compatibility target id, meaning the assembly
            // location it sits on.
            accessoryMap.put("location_id", accessory.relationship().compatibility().targetId);
        }

        final List<Map<String, Object>> shadeMaps = new ArrayList<>();
        furnitureMap.put("shades", shadeMaps);
        // An empty shades map still yields an empty "shades" list, never a missing key. The same
        // holds for accessories.
        for (final Shade shade : this.configuration.shades().values()) {
            final Map<String, Object> shadeMap = Maps.newHashMap();
            shadeMaps.add(shadeMap);

            shadeMap.put("id", shade.id());
            // "zone_id" is the shade's compatibility target id.
            shadeMap.put("zone_id", shade.relationship().compatibility().targetId);
        }
        return maps;
    }

    @Override
    public String attributeName() {
        return "furnitures";
    }
}
